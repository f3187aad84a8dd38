/*
 * Downloads the contact person list in the background and returns the raw response to the
 * launching activity. The caller supplies the token as the first execute argument and may pass a
 * sync-from date as the second. doInBackground POSTs these as JSON to "ContactPersonList" with
 * four-minute timeouts and publishes progress steps 1, 2 and 5. onProgressUpdate draws those steps
 * only when a progress bar and label were supplied. onPostExecute delivers the body or "Fail"
 * through Post_Run_Callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Contacts_List extends AsyncTask<String, Integer, String> {

    //region Fields
    private String SERVER_URL;
    private ProgressBar pBar;
    private Activity activity;
    private TextView percent;
    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    /**
     * Progress scale shared by the bar, the dialog maximum and the percent calculation.
     */
    private final int maxProgress = 5;
    //endregion

    //region Constructors

    public Task_Get_Contacts_List(Activity activity) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        // This constructor builds a dialog but sets no ProgressBar or TextView, so
        // onProgressUpdate skips the view updates when it is used.
        mDialog = new ProgressDialog(this.activity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        // The dialog uses the same maximum as the progress bar, so progress values mean the same
        // thing on both.
        mDialog.setMax(maxProgress);
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    public Task_Get_Contacts_List(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = pBar;
        // Sizes the bar to maxProgress so that a final step of 5 reads as full.
        pBar.setMax(maxProgress);
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }


    //endregion

    //region Pre & Post  & onProgressUpdate

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Unlike Task_Get_Cards, this has no try/catch, so null views are skipped here.
        if (pBar == null || percent == null) {
            return;
        }
        // Step values are 1 at start, 2 per line read and 5 at the end.
        pBar.setProgress(values[0]);
        // Example: a value of 1 gives 1/5*100 = 20 percent; a value of 5 gives 100.
        int y = (int) ((Double.valueOf(values[0]) / maxProgress) * 100);
        percent.setText("מוריד בלוק " + values[0] + " מיתוך " + maxProgress + "               %" + y + " ");
    }

    @Override
    protected void onPostExecute(String s) {
        callback.on_Get_Contacts_List_Finished(s);
    }

    //endregion

    @Override
    protected String doInBackground(String... params) {
        try {
            publishProgress(1);
            URL url =
                    new URL(SERVER_URL + "ContactPersonList");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, which is four minutes, for connecting and for each
            // read.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject payload = new JSONObject();
            try {
                // params[0] must always be given as the token; Sync_From_Date is added only when a
                // second argument is passed, otherwise the full list is requested.
                payload.put("Token", params[0]);
               if (params.length > 1)
                    payload.put("Sync_From_Date", params[1]);
            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(payload.toString().getBytes());
            os.flush();
            // A non-200 status returns "Fail"; I/O errors anywhere in the exchange also end in
            // "Fail" through the outer catch.
            if (urlConnection.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // Lines are appended without their line breaks, and each one republishes step 2.
            while ((inputLine = in.readLine()) != null) {
                publishProgress(2);
                sb.append(inputLine);
            }
            // Step 5 is published both before and after the disconnect.
            publishProgress(5);
            urlConnection.disconnect();
            publishProgress(5);
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    /**
     * Implemented by the activity given to the constructor; result is the joined response body or
     * "Fail".
     */
    public interface Post_Run_Callback {
        void on_Get_Contacts_List_Finished(String result);
    }


}
