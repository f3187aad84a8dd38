/*
 * Fetches the customer list from the server in the background and hands the raw response text to
 * the launching activity. The constructor reads the server base URL and the API token from shared
 * preferences and casts the activity to Post_Run_Callback. doInBackground POSTs a JSON body
 * holding the token to the "Customer.List" endpoint and publishes progress steps 1, 2 and 5.
 * onProgressUpdate shows those steps on the optional progress bar and percent label. onPostExecute
 * passes either the response body or "Fail" to on_Get_Cards_Finished.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Cards extends AsyncTask<String, Integer, String> {

    //region Fields
    private String SERVER_URL;
    /**
     * API token sent in the request body. The one-argument constructor reads it from the
     * "Parameters" preferences, and the other two read it from "settings_preferences". Both fall
     * back to Const_Lib.TOKEN when the key is absent.
     */
    private String TOKEN;
    private ProgressBar pBar;
    private Activity activity;
    private TextView percent;
    /**
     * The launching activity itself, cast in every constructor, so the activity must implement
     * Post_Run_Callback or construction throws ClassCastException.
     */
    private Post_Run_Callback callback;
    /**
     * Denominator for the progress bar and the percent label; doInBackground publishes values up
     * to this number.
     */
    private final int maxProgress = 5;
    private BPCard currently_active_user;
    //endregion

    //region Constructors

    public Task_Get_Cards(Activity activity) {
        // Builds the task with no progress views, so pBar and percent stay null and
        // onProgressUpdate's view calls throw inside its try block.
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences Parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = Parameters.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    public Task_Get_Cards(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = pBar;
        // Sets the bar's maximum before the task runs, so that publishing 5 fills it completely.
        pBar.setMax(maxProgress);
        SharedPreferences Parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_preferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        // The token comes from "settings_preferences", unlike the one-argument constructor, which
        // reads "Parameters".
        TOKEN = settings_preferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    public Task_Get_Cards(Activity activity, ProgressBar pBar, TextView percent, BPCard currently_active_user) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = pBar;
        pBar.setMax(maxProgress);
        SharedPreferences Parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_preferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = settings_preferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        // The caller's card is kept on the task instance alongside the same setup as the
        // three-argument constructor.
        this.currently_active_user = currently_active_user;
    }

    //endregion

    //region Pre & Post  & onProgressUpdate
    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            // Any exception here, including a null pBar or percent from the one-argument
            // constructor, is caught and ignored, so progress display never stops the download.
            pBar.setProgress(values[0]);
            // Percent is the step over maxProgress times 100, truncated; for example step 2 gives
            // 2/5*100 = 40.
            int y = (int) ((Double.valueOf(values[0]) / maxProgress) * 100);
            percent.setText("מוריד בלוק " + values[0] + " מיתוך " + maxProgress + "               %" + y + " ");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground and forwards its result unchanged: the joined
        // response body, or the literal "Fail".
        callback.on_Get_Cards_Finished(s);
    }

    //endregion

    @Override
    protected String doInBackground(String... params) {

        try {
            // Step 1 marks the start; each line read publishes 2, and completion publishes 5.
            publishProgress(1);
            URL url =
                    new URL(SERVER_URL + "Customer.List");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream so the JSON body can be written with
            // the POST.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            JSONObject payload = new JSONObject();
            try {
                // The body is a single-field JSON object; a JSONException here ends the task with
                // "Fail" before any bytes are sent.
                payload.put("api_token", TOKEN);
            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset to encode the JSON text.
            os.write(payload.toString().getBytes());
            os.flush();
            // Any status other than 200 yields "Fail" without reading the response body.
            if (urlConnection.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so the lines are concatenated with no separators;
            // an empty body returns an empty string, not "Fail".
            while ((inputLine = in.readLine()) != null) {
                publishProgress(2);
                sb.append(inputLine);
            }
            // The bar is set to its maximum of 5 both before and after disconnecting.
            publishProgress(5);
            urlConnection.disconnect();
            publishProgress(5);
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }

    }

    /**
     * Implemented by the activity passed to the constructor; receives the response body or "Fail".
     */
    public interface Post_Run_Callback {
        void on_Get_Cards_Finished(String result);
    }


}
