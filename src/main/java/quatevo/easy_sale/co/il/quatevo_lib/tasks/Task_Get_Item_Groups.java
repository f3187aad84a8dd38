/*
 * Fetches item groups from the server and passes the response text, or "Fail", to the activity
 * that started the task. Both constructors read the same base URL and token from preferences. The
 * second constructor also takes a progress bar and a text view and sets the bar's max to 5. The
 * activity must implement Post_Run_Callback, because both constructors cast it. doInBackground
 * publishes progress values 1, 2 and 5. This class has no onProgressUpdate override, so those
 * values go to AsyncTask's empty default.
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

public class Task_Get_Item_Groups extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;

    public interface Post_Run_Callback {
        public void on_Get_Item_Groups_Finished(String groups);
    }

    private ProgressDialog mDialog;

    /**
     * Set only by the second constructor; it stays null when the one-argument constructor is used.
     */
    private ProgressBar pBar;
    private final int maxProgress = 5;
    private String TOKEN;
    private String SERVER_URL;
    private TextView percent;

    public Task_Get_Item_Groups(Activity activity) {
        this.activity = activity;
        this.callback = (Post_Run_Callback) activity;

        SharedPreferences mp_Params = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // The base URL comes from the "Parameters" file and the token from "settings_preferences",
        // each with a fallback default.
        SharedPreferences sp = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        this.SERVER_URL = mp_Params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        this.TOKEN = sp.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    public Task_Get_Item_Groups(Activity activity, ProgressBar progressBar, TextView percent) {
        this.activity = activity;
        this.callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = progressBar;
        // progressBar must not be null, because setMax is called on it at once. The range 0 to 5
        // matches the values 1, 2 and maxProgress that doInBackground publishes.
        pBar.setMax(maxProgress);

        SharedPreferences mp_Params = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences sp = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        this.SERVER_URL = mp_Params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        this.TOKEN = sp.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {

        StringBuilder response = new StringBuilder();
        try {
            publishProgress(1);
            URL url = new URL(SERVER_URL + "Item.Groups");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);


            JSONObject jsonParam = new JSONObject();
            try {

                // The request body carries only the api token.
                jsonParam.put("api_token", TOKEN);

            } catch (JSONException e) {
                // The same "Fail" stands for JSON errors, non-200 statuses and IO errors, so the
                // callback cannot tell them apart.
                return "Fail";
            }

            String json_params = jsonParam.toString();

            OutputStream os = conn.getOutputStream();
            os.write(json_params.getBytes());

            os.flush();
            // getResponseCode sends the request and waits for the status, bounded by the 240000 ms
            // timeouts set above.
            int status = conn.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK) {

                return "Fail";

            } else {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String inputLine;

                // readLine strips line breaks, so a multi-line response reaches the callback
                // joined into one line.
                while ((inputLine = in.readLine()) != null) {

                    publishProgress(2);
                    response.append(inputLine);

                }
                publishProgress(maxProgress);

                conn.disconnect();

            }

        } catch (IOException e) {

            // Only IOException is caught here; it maps to "Fail".
            return "Fail";

        }
        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        callback.on_Get_Item_Groups_Finished(result);

    }
}
