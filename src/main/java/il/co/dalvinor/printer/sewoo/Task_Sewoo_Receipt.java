/*
 * Fetches receipt details from a web API off the UI thread and passes the raw response to the
 * activity. The constructor reads the server base URL and the API token from shared preferences.
 * doInBackground posts a JSON body and returns the response text or the string Fail. onPostExecute
 * then hands that string to the activity's Post_Run_Callback.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Sewoo_Receipt extends AsyncTask<String, Intent, String> {


    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL,TOKEN;

    public interface Post_Run_Callback {
        void on_Get_Sewoo_Receipt_Finished(String o) throws UnsupportedEncodingException;
    }

    public Task_Sewoo_Receipt(Activity activity) {


        this.activity = activity;
        // The activity must implement Post_Run_Callback, or the constructor throws
        // ClassCastException.
        callback = (Post_Run_Callback) activity;

        SharedPreferences settings_base = activity.getSharedPreferences("Parameters", 0);
        SharedPreferences settings_prefs = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        SERVER_URL = settings_base.getString("SERVER_BASE_URL","https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        // Falls back to Const_Lib.TOKEN when no token has been stored under Const_Lib.API_TOKEN.
        TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    @Override
    protected String doInBackground(String... params) {
        try {

            URL url = new URL(SERVER_URL+"Receipt.Details");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes, for both connecting and reading.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jo = new JSONObject();
            try {
                jo.put("api_token", TOKEN);
                // Callers must pass at least three strings: params[1] is the receipt number and
                // params[2] is the receipt type. Fewer strings throw
                // ArrayIndexOutOfBoundsException, which is not caught.
                jo.put("receipt_type", params[2]);
                jo.put("receipt_number", params[1]);

            } catch (JSONException e1) {
                return "Fail";
            }
            String body = jo.toString();
            OutputStream os = connection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(body.getBytes());
            os.flush();

            int responseCode;
            responseCode = connection.getResponseCode();

            // Any status other than 200 yields Fail, so callers must check for that string rather
            // than expect an exception or null.
            if (responseCode != 200)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));

            StringBuilder sb = new StringBuilder();
            String output;

            // readLine strips line breaks, so a response of several lines is joined into one line.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            connection.disconnect(); //For closing connection
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String str) {
        try {

            callback.on_Get_Sewoo_Receipt_Finished(str);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
