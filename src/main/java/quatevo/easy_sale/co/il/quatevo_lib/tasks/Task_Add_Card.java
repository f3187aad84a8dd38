/*
 * Posts a new customer card, serialized by BPCard, to the server's Customer.New endpoint and hands
 * the raw response to the launching Activity. The constructor reads the server URL and token from
 * shared preferences and casts the Activity to Post_Run_Callback. Progress moves from 1 when the
 * request starts, to 2 for each response line, to 5 when done. The dialog first appears on the
 * first progress update.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Add new customer to the server
 */

public class Task_Add_Card extends AsyncTask<String, Integer, String> {


    public static String TOKEN;
    public static volatile Boolean is_new_contact = false;
    /**
     * Progress max; the bar jumps 1 → 2 → 5 and never shows 3 or 4.
     */
    private final int maxProgress = 5;
    private ProgressDialog mDialog;
    private Activity activity;
    private String SERVER_URL;
    private Post_Run_Callback callback;
    private BPCard bpCard;


    public Task_Add_Card(Activity a, BPCard bp) {
        this.activity = a;
        this.bpCard = bp;
        // The Activity must implement Post_Run_Callback, or this cast throws ClassCastException in
        // the constructor.
        this.callback = (Post_Run_Callback) a;
        this.mDialog = new ProgressDialog(activity);
        // Falls back to a built-in base URL when the "Parameters" preferences have no
        // SERVER_BASE_URL.
        SERVER_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("מוסיף לקוח...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);

    }

    /**
     * The dialog is shown here rather than in onPreExecute, so it appears once doInBackground
     * publishes its first step.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {

        mDialog.show();
        mDialog.setProgress(values[0]);

    }

    @Override
    protected String doInBackground(String... params) {


        try {
            publishProgress(1);
            URL url = new URL(SERVER_URL + "Customer.New");
            String jsonString = "";
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bpCard.createJSONObject().toString().getBytes());
            outputStream.flush();

            String line;

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    publishProgress(2);
                    jsonString += line;
                }
            } else {
                // 2xx codes other than 200 are read from the input stream, others from the error
                // stream. A null stream leaves an empty string as the result.
                InputStream stream = (connection.getResponseCode() / 100 == 2) ? connection.getInputStream() : connection.getErrorStream();
                BufferedReader reader = stream == null ? null : new BufferedReader(new InputStreamReader(stream));
                while (reader != null && (line = reader.readLine()) != null) {
                    publishProgress(2);
                    jsonString += line;
                }
            }

            publishProgress(maxProgress);
            connection.disconnect();
            return jsonString;

        } catch (IOException e) {
            // Only IOException is caught. The callback then receives the text "Fail" instead of a
            // JSON response.
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String s) {


        callback.on_Add_Card_Finished(s, bpCard);
        mDialog.dismiss();

    }


    public interface Post_Run_Callback {
        void on_Add_Card_Finished(String jsonRes, BPCard bp);
    }
}
