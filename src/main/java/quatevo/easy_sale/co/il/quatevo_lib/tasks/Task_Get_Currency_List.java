/*
 * Retrieves the currency list from the server in the background for the launching activity. The
 * constructor reads the base URL from "Parameters" and the API token from "settings_preferences".
 * doInBackground then POSTs the token as JSON to "Currency.List". onPostExecute hands the response
 * text, or "Fail", to on_Get_Currency_List_Finished. Progress values are published, but this class
 * does not override onProgressUpdate, so the views are only sized here.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Currency_List extends AsyncTask<String, Integer, String> {

    //region Fields
    private String SERVER_URL;
    private ProgressBar pBar;
    private Activity activity;
    private TextView percent;
    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    private final int maxProgress = 5;
    /**
     * Token read from "settings_preferences", with Const_Lib.TOKEN as the default, and sent as
     * "api_token".
     */
    private String TOKEN;
    //endregion

    //region Constructors


    public Task_Get_Currency_List(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = pBar;
        // The bar is given its maximum here; the percent view is stored but not written by this
        // class.
        pBar.setMax(maxProgress);
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        SharedPreferences settings_preferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The token is read once at construction, so a later change to the stored token needs a
        // new task instance.
        TOKEN =  settings_preferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }


    //endregion

    //region Pre & Post  & onProgressUpdate

    @Override
    protected void onPostExecute(String s) {
        // Called on the UI thread with the body text or "Fail".
        callback.on_Get_Currency_List_Finished(s);
    }

    //endregion

    @Override
    protected String doInBackground(String... params) {
        try {
            // AsyncTask's default onProgressUpdate does nothing, so these published steps have no
            // visible effect.
            publishProgress(1);
            URL url =
                    new URL(SERVER_URL + "Currency.List");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Four-minute connect and read timeouts; exceeding them throws an IOException, which
            // the outer catch turns into "Fail".
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject payload = new JSONObject();
            try {
                // The JSON body contains only the token.
                payload.put("api_token", TOKEN);

            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(payload.toString().getBytes());
            os.flush();
            // Only a 200 status proceeds to read the body.
            if (urlConnection.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // The body is rebuilt line by line with line breaks removed.
            while ((inputLine = in.readLine()) != null) {
                publishProgress(2);
                sb.append(inputLine);
            }
            publishProgress(5);
            urlConnection.disconnect();
            publishProgress(5);
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    /**
     * The launching activity must implement this interface, because the constructor casts it.
     */
    public interface Post_Run_Callback {
        void on_Get_Currency_List_Finished(String result);
    }


}
