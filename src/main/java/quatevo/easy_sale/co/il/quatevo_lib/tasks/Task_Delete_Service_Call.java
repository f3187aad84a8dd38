/*
 * Asks the server, on a background thread, to delete a service call and hands the reply text to
 * the launching Activity. The request is a POST to the ServiceCallDelete endpoint whose JSON body
 * holds only a token supplied by the caller. The reply is returned when the status is 200, and
 * "Fail" is returned otherwise. The Activity must implement Post_Run_Callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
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

public class Task_Delete_Service_Call extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;

    private String SERVER_URL;

    public Task_Delete_Service_Call(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the Activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;
        SharedPreferences Parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected String doInBackground(String... params) {

        URL url;
        HttpURLConnection conn = null;

        StringBuilder response = new StringBuilder();
        BufferedReader br = null;

        try {
            publishProgress(1);
            url = new URL(SERVER_URL + "ServiceCallDelete");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Each timeout is 240000 ms, or four minutes.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject paramsJson = new JSONObject();
            try {
                // Only params[0] is sent, under the key Token. Any further execute arguments are
                // ignored.
                paramsJson.put("Token", params[0]);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = conn.getOutputStream();
            os.write(paramsJson.toString().getBytes());
            os.flush();
            // Only status 200 reads the body. Every other status returns "Fail" at once.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String t;

                // readLine strips line terminators, so a multi-line body reaches the callback as
                // one joined string.
                while ((t = br.readLine()) != null) {
                    response.append(t);
                }
            } else {
                return "Fail";
            }
            conn.disconnect();

        } catch (IOException e) {
            return "Fail";
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // result is the joined body or "Fail". No error details are passed on.
        callback.on_Delete_Service_Call_Finished(result);
    }

    public interface Post_Run_Callback {
        void on_Delete_Service_Call_Finished(String result);
    }

}
