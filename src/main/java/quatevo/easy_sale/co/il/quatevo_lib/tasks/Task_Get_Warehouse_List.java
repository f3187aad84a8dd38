/*
 * Fetches the warehouse list on a background thread and reports the outcome to the launching
 * activity. The constructor reads the server URL and token and sets the bar's maximum.
 * doInBackground posts the token and reads the reply while publishing progress, and onPostExecute
 * passes the text and a success flag to the activity's callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the stored API token to Storage.List and hands the raw reply, or "Fail", to the activity
 * together with whether the request succeeded.
 */
public class Task_Get_Warehouse_List extends AsyncTask<String, Integer, String> {

    /**
     * Read once in the constructor, so a later change to the stored settings does not affect a
     * running task.
     */
    private String SERVER_URL;
    private String TOKEN;
    private ProgressBar pBar;
    private TextView percent;
    private Post_Run_Callback callback;
    private final int maxProgress = 5;

    public Task_Get_Warehouse_List(Activity activity, ProgressBar pBar, TextView percent) {
        // The cast throws ClassCastException at construction unless the activity implements
        // Post_Run_Callback.
        this.callback = (Post_Run_Callback) activity;
        this.pBar = pBar;
        this.percent = percent;
        pBar.setMax(maxProgress);
        SERVER_URL = AppUtils.getServerURL(activity);
        TOKEN = AppUtils.getToken(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        pBar.setProgress(values[0]);
        // Converts the step to a percentage, for example step 2 gives 2 / 5 * 100 = 40.
        int y = (int) ((Double.valueOf(values[0]) / maxProgress) * 100);
        percent.setText("מוריד בלוק " + values[0] + " מיתוך " + maxProgress + "               %" + y + " ");
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress(1);
            // The method name is appended directly, so the stored URL must already end where a
            // method name can follow.
            URL url = new URL(SERVER_URL + "Storage.List");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, that is four minutes each.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject payload = new JSONObject();
            try {
                payload.put("api_token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(payload.toString().getBytes());
            os.flush();
            // Any status other than 200 counts as failure and the body is not read.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators; progress stays at 2 for every line and jumps to
            // 5 only after the last one.
            while ((inputLine = in.readLine()) != null) {
                publishProgress(2);
                sb.append(inputLine);
            }
            publishProgress(maxProgress);
            urlConnection.disconnect();
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Success is judged only by comparing with "Fail", so a server reply that is exactly that
        // text is also reported as failure.
        callback.on_Get_Warehouse_List_Finished(result, !result.equals("Fail"));
    }

    public interface Post_Run_Callback {
        /**
         * temp is true when result holds the server reply and false when it is "Fail".
         */
        void on_Get_Warehouse_List_Finished(String result, Boolean temp);
    }
}
