/*
 * Sends a new-receipt request to the server on a background thread and hands the server's reply
 * text back to the launching Activity. The constructor reads the base URL and API token from
 * shared preferences. doInBackground adds the token to the caller's JSON, can log the payload to
 * the local database, POSTs it to the Receipt.New endpoint and reads the reply body. A horizontal
 * progress dialog is set up before the request, appears on the first progress update and is
 * dismissed after the callback runs in onPostExecute. The Activity must implement
 * Post_Run_Callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Logs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Create_Receipt extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    /**
     * Maximum of the dialog. doInBackground reports 1 at the start, 2 for each body line read and
     * 5 at the end, so the bar only fills once the whole body has arrived.
     */
    private final int maxProgress = 5;
    private SharedPreferences settings_pref;
    private String SERVER_URL;
    private ProgressDialog mDialog;
    private String TOKEN;

    public Task_Create_Receipt(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the Activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;
        mDialog = new ProgressDialog(this.activity);
        SharedPreferences Parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // The stored base URL is joined directly to the endpoint name, so it must end with a
        // slash.
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        settings_pref = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The token is read once, here. The value in preferences at construction time is the one
        // sent, even if it changes before the task executes.
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // show() is called on every update. The dialog first appears here, with the first
        // publishProgress(1), rather than in onPreExecute.
        mDialog.show();
        mDialog.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        HttpURLConnection conn;
        String payload = "";
        StringBuilder result = new StringBuilder();

        try {
            publishProgress(1);
            url = new URL(SERVER_URL + "Receipt.New");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, which is four minutes each for connecting and for
            // reading.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject jsonObject;
            try {
                // params[0] must be a JSON object string. put replaces any api_token already in it
                // with the token taken from preferences.
                jsonObject = new JSONObject(params[0]);
                jsonObject.put("api_token", TOKEN);
                payload = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When logging is on, each request is recorded before any network traffic. The record
            // holds the payload, the epoch-millisecond time, a dd/MM/yyyy date in the device
            // locale and the full endpoint URL.
            if (settings_pref.getBoolean("enable_log", false)) {
                Logs logs = new Logs(payload, String.valueOf(System.currentTimeMillis()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), url.toString());
                new DB_QuateVo_Handler(activity).insertLog(logs);
            }
            OutputStream os = conn.getOutputStream();
            os.write(payload.toString().getBytes());
            os.flush();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    publishProgress(2);
                    result.append(line);
                }
            } else {
                // Reached for any status other than 200. A 2xx code such as 201 gives 201/100 = 2
                // and reads the normal stream. A code such as 400 or 500 gives 4 or 5 and reads
                // the error stream, so error bodies reach the caller as ordinary text.
                final InputStream in = conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
                if (in == null) {
                    conn.disconnect();
                    return "Fail";
                }
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String output;
                while ((output = reader.readLine()) != null) {
                    publishProgress(2);
                    result.append(output);
                }
            }
            publishProgress(5);
            conn.disconnect();
        } catch (IOException e) {
            // I/O errors and error responses without a body map to "Fail", so callers get either "Fail" or the server's body
            // text.
            return "Fail";
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback runs before the dialog is dismissed, so the dialog is still showing while
        // it executes.
        callback.on_Create_Receipt_Finished(result);
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Implemented by the launching Activity. result is the response body with its lines joined, or
     * "Fail".
     */
    public interface Post_Run_Callback {
        void on_Create_Receipt_Finished(String result);
    }

}
