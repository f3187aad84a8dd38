/*
 * Requests the list of attachment files for a document entry and returns the raw response to the
 * launching activity. The caller passes the token and the attachment entry as the two execute
 * arguments. doInBackground POSTs them as JSON to "AttachmentsFiles" and reads the whole body, and
 * onPostExecute delivers it, or "Fail", through Post_Run_Callback. Progress steps are published,
 * but onProgressUpdate is empty, so nothing is shown.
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

public class Task_Get_Document_Attachment_Files_List extends AsyncTask<String, Integer, String> {

    //region Fields
    private String SERVER_URL;
    private Activity mActivity;
    private Post_Run_Callback callback;
    private final int maxProgress = 5;
    //endregion

    //region Constructors

    public Task_Get_Document_Attachment_Files_List(Activity activity) {
        // Only the base URL is read from preferences; the token comes from the execute arguments
        // instead.
        mActivity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences Parameters = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    //endregion

    //region Pre & Post  & onProgressUpdate

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread with the joined response body or "Fail".
        callback.on_Get_Document_Attachment_Files_List_Finished(s);
    }

    /**
     * Left empty, so the steps published in doInBackground have no visible effect.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    //endregion

    @Override
    protected String doInBackground(String... params) {
        try {
            // Steps follow the same 1, 2, 5 pattern as the other list tasks.
            publishProgress(1);
            URL url =
                    new URL(SERVER_URL + "AttachmentsFiles");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Four-minute connect and read timeouts; a timeout surfaces as an IOException and
            // becomes "Fail".
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject payload = new JSONObject();
            try {
                // Both params[0] (token) and params[1] (attachment entry) must be supplied to
                // execute.
                payload.put("Token",params[0]);
                payload.put("AttachmentEntry",params[1]);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(payload.toString().getBytes());
            os.flush();
            // Any non-200 status is reported as "Fail" without reading the body.
            if (urlConnection.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuilder sb = new StringBuilder();
            // Lines are concatenated without line breaks; an empty body yields an empty string.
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
     * The activity must implement this interface; it receives the response text or "Fail".
     */
    public interface Post_Run_Callback {
        void on_Get_Document_Attachment_Files_List_Finished(String result);
    }


}
