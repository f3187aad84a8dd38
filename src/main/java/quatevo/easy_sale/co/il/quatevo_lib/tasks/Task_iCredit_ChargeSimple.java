/*
 * Runs one charge request off the main thread: the constructor fixes the gateway base URL and the
 * callback, doInBackground builds and posts the body and reads the reply, and onPostExecute
 * delivers the reply text to the activity on the main thread. No progress dialog is shown while
 * the request runs.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_ChargeSample;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a typed-in card charge (ICredit_ChargeSample.createJSONObject) to the card gateway at
 * "Parameters"/iCREDIT_URL + "ChargeSimple". The reply body, or "Fail", goes to the activity.
 */
public class Task_iCredit_ChargeSimple extends AsyncTask<String, Integer, String> {

    private ICredit_ChargeSample chargeSample;
    private Post_Run_Callback callback;
    private String ICREDIT_URL;

    public Task_iCredit_ChargeSimple(Activity activity, ICredit_ChargeSample chargeSample) {
        this.chargeSample = chargeSample;
        // Throws ClassCastException here if the activity does not implement this class's
        // Post_Run_Callback.
        this.callback = (Post_Run_Callback) activity;
        // An unset key yields an empty base, so the URL becomes just "ChargeSimple", which new URL
        // rejects with MalformedURLException, an IOException, and the task then reports "Fail".
        ICREDIT_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("iCREDIT_URL", "");
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            byte[] body = chargeSample.createJSONObject().toString().getBytes("UTF-8");
            URL url = new URL(ICREDIT_URL + "ChargeSimple");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            // Only status 200 counts as success; other codes return "Fail" and the body, including
            // any gateway error text, is discarded.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, so the callback gets the reply on a single
            // line; an empty 200 reply yields an empty string rather than "Fail".
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            connection.disconnect();
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground, so the activity may update its views here.
        callback.on_iCredit_ChargeSimple_Finished(result);
    }

    public interface Post_Run_Callback {
        void on_iCredit_ChargeSimple_Finished(String result);
    }
}
