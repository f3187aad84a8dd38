/*
 * Posts a token as JSON to a server address built from two caller-supplied path segments and hands
 * the raw response text, or "Fail", to the launching activity. The constructor reads the base
 * address from shared preferences and creates a progress dialog. onPreExecute configures the
 * dialog, the first publishProgress call from the background thread shows it, and onPostExecute
 * dismisses it before invoking the callback. The activity must implement Post_Run_Callback,
 * because the constructor casts it.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncTask
 * This class is retrieving the price of item by token,
 * first param is the token
 * second and third params are appended to the server URL as path segments
 **/

public class Task_Get_Item_Price extends AsyncTask<String, Integer, String> {
    private String SERVER_URL;
    private ProgressDialog mDialog;
    private  Activity activity;
    private  final int maxProgress = 5;
    private Post_Run_Callback callback;
    public interface Post_Run_Callback{
        void on_Get_Item_Price_Finished(String result);
    }
    public Task_Get_Item_Price(Activity activity) {
        this.activity = activity;
        // Because of this cast, an activity that does not implement Post_Run_Callback fails with
        // ClassCastException at construction, before any request is made.
        callback = (Post_Run_Callback)activity;
        mDialog = new ProgressDialog(this.activity);
        SharedPreferences Parameters_prefrences =this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // A saved preference value replaces the built-in base address. It is concatenated with no
        // separator, so it must end with "/".
        SERVER_URL = Parameters_prefrences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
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
    protected void onProgressUpdate(Integer... value) {

        // show() is called on every update, so the dialog only appears once doInBackground
        // publishes its first step.
        mDialog.show();
        mDialog.setProgress(value[0]);

    }

    @Override
    protected String doInBackground(String... params) {
        String Output_Result;

        try{
            publishProgress(1);
            // params[0] goes into the body and params[1] and params[2] form the path, so segments
            // "a" and "b" give base + "a/b". Fewer than three params throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            URL url = new URL(SERVER_URL +params[1]+"/"+params[2]);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("Token", params[0]);

            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = connection.getOutputStream();
            os.write(post_dict.toString().getBytes());
            os.flush();
            // Any status other than 200 yields "Fail" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Each line read reports step 2, so the bar stays at 2 of 5 while reading and
                // jumps to 5 when the read ends.
                publishProgress(2);
                sb.append(line);
            }
            publishProgress(5);
            connection.disconnect();
            publishProgress(5);
            // readLine drops line breaks, so the lines are joined with no separator.
            Output_Result = sb.toString();

        }catch(IOException e){
            return "Fail";
        }
        return Output_Result;
    }
    @Override
    protected void onPostExecute (String result){
        // The dialog is dismissed before the callback runs, so it is already gone when the
        // activity reacts to the result.
        mDialog.dismiss();
        callback.on_Get_Item_Price_Finished(result);
    }
}
