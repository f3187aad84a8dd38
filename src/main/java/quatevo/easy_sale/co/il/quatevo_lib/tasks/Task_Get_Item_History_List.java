/*
 * Posts a JSON request built by the caller to the item history endpoint and hands the response
 * text, or "Fail", to the activity. The constructor casts the activity to Post_Run_Callback, so
 * the activity must implement that interface. It also reads the base URL from the "Parameters"
 * preferences, with a built-in fallback. The request runs on the background thread, and the result
 * is delivered in onPostExecute on the UI thread.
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

public class Task_Get_Item_History_List extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private boolean is_first_time;
    private String SERVER_URL;

    public interface Post_Run_Callback {
        public void on_Get_Item_History_Finished(String query_result);
    }

    public Task_Get_Item_History_List(Activity activity, boolean is_first_time) {
        this.activity = activity;
        this.is_first_time = is_first_time;
        this.callback = (Post_Run_Callback) activity;

        SharedPreferences mp_Params = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = mp_Params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

    }

    @Override
    protected String doInBackground(String... strings) {

        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL(SERVER_URL + "Item.History");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            // the first argument is the ready-made JSON request body
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which on Android is UTF-8. A call with
            // no arguments throws ArrayIndexOutOfBoundsException, which is not caught here.
            os.write(strings[0].getBytes());
            os.flush();
            int status = conn.getResponseCode();

            // Any non-200 status yields "Fail" without reading the error body.
            if (status != HttpURLConnection.HTTP_OK) {

                return "Fail";

            } else {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined with their line breaks removed.
                    response.append(inputLine);
                }
                conn.disconnect();

            }

        } catch (IOException e) {

            // Network failures map to the same "Fail" as a bad status.
            return "Fail";

        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        callback.on_Get_Item_History_Finished(result);
    }
}
