/*
 * Charges a swiped card by posting the JSON from createJSONObjectToMagneticCard to the gateway's
 * ChargeMagneticCard method on a background thread, then passes the reply text to the launching
 * activity on the main thread. URL source, timeouts and failure handling match the simple-charge
 * task; only the body builder, the endpoint and the callback method differ, so one activity can
 * implement both callbacks and tell the replies apart by which method is called.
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
 * Sends a swiped card charge (ICredit_ChargeSample.createJSONObjectToMagneticCard) to the card
 * gateway at "Parameters"/iCREDIT_URL + "ChargeMagneticCard". The reply body, or "Fail", goes to
 * the activity.
 */
public class Task_iCredit_Magnetic_Card extends AsyncTask<String, Integer, String> {

    private ICredit_ChargeSample chargeSample;
    private Post_Run_Callback callback;
    private String ICREDIT_URL;

    public Task_iCredit_Magnetic_Card(Activity activity, ICredit_ChargeSample chargeSample) {
        this.chargeSample = chargeSample;
        this.callback = (Post_Run_Callback) activity;
        // Read once here; a URL changed in the preferences after construction does not affect this
        // task.
        ICREDIT_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("iCREDIT_URL", "");
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Encoded as UTF-8 explicitly, so the bytes do not depend on the device's default
            // charset.
            byte[] body = chargeSample.createJSONObjectToMagneticCard().toString().getBytes("UTF-8");
            URL url = new URL(ICREDIT_URL + "ChargeMagneticCard");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Connect and read each wait up to 240000 ms, four minutes, before the timeout's
            // IOException turns into "Fail".
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            // A non-200 status returns "Fail" before the input stream is opened, so any error body
            // from the gateway is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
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
        callback.on_iCredit_Magnetic_Card_Finished(result);
    }

    public interface Post_Run_Callback {
        void on_iCredit_Magnetic_Card_Finished(String result);
    }
}
