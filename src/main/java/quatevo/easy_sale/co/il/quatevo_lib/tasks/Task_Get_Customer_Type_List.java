/*
 * Fetches the customer type list from the server in the background. The constructor reads the base
 * URL and the API token from shared preferences and binds the activity as the callback.
 * doInBackground POSTs the token to "Customer.TypeList" and collects the response, and
 * onPostExecute passes the text, or "Fail", to on_Get_Customer_Type_List_Finished. This task
 * reports no progress.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Customer_Type_List extends AsyncTask<String, Integer, String> {

    //region Fields
    private String SERVER_URL;
    private Activity activity;
    private Post_Run_Callback callback;
    /**
     * API token from "settings_preferences", falling back to Const_Lib.TOKEN.
     */
    private String TOKEN;

    //endregion

    //region Constructors


    public Task_Get_Customer_Type_List(Activity activity) {
        this.activity = activity;
        // The cast requires the activity to implement Post_Run_Callback; otherwise construction
        // fails with ClassCastException.
        callback = (Post_Run_Callback) activity;
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        SharedPreferences settings_preferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The base URL and the token come from two different preference files, "Parameters" and
        // "settings_preferences".
        TOKEN =  settings_preferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }


    //endregion

    //region Pre & Post  & onProgressUpdate

    @Override
    protected void onPostExecute(String s) {
        // Delivers the doInBackground result on the UI thread, either the response text or "Fail".
        callback.on_Get_Customer_Type_List_Finished(s);
    }

    //endregion

    @Override
    protected String doInBackground(String... params) {
        try {


            // The request goes to the base URL with "Customer.TypeList" appended, so the stored
            // base URL must end with a path separator.
            URL url =
                    new URL(SERVER_URL + "Customer.TypeList");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 240000 ms means four minutes for both connecting and reading.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject payload = new JSONObject();
            try {
                // The body is a JSON object with the single key "api_token".
                payload.put("api_token", TOKEN);

            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(payload.toString().getBytes());
            os.flush();
            // A non-200 response returns "Fail" and leaves the connection open without reading it.
            if (urlConnection.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // readLine strips newlines, so a multi-line body becomes one continuous string.
            while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine);
            }
            urlConnection.disconnect();
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    /**
     * Callback implemented by the activity; receives the body or "Fail".
     */
    public interface Post_Run_Callback {
        void on_Get_Customer_Type_List_Finished(String result);
    }


}
