/*
 * Posts a token and an attachment entry to the server's attachments endpoint, then passes the
 * response text, or "Fail", to the activity that started the task. The constructor casts the
 * activity to Post_Run_Callback, so the activity must implement it. It also reads the base URL
 * from the "Parameters" preferences. Progress values 1, 2 and 5 are published at stages of the
 * request, and the empty onProgressUpdate override ignores them.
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

public class Task_Get_Item_Attachment_Files_List extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private Post_Run_Callback callback;
    public interface Post_Run_Callback {
        public void on_Get_Item_Attachment_Files_List_Finished(String result);
    }

    /**
     * The value published once the response has been fully read.
     */
    private final int maxProgress = 5;
    private String SERVER_URL;

    public Task_Get_Item_Attachment_Files_List(Activity activity) {
        this.mActivity = activity;
        this.callback = (Post_Run_Callback) mActivity;
        SharedPreferences mp_Params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = mp_Params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }


    @Override
    protected String doInBackground(String... strings) {

        StringBuilder response = new StringBuilder();
        try {

            publishProgress(1);
            URL url = new URL(SERVER_URL + "AttachmentsFiles");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {

                // The caller supplies the token as strings[0] and the entry as strings[1]. With
                // fewer than two arguments an ArrayIndexOutOfBoundsException is thrown, and the
                // IOException catch below does not handle it.
                jsonParam.put("Token", strings[0]);
                jsonParam.put("AttachmentEntry", strings[1]);

            } catch (JSONException e) {
                // JSON build errors, non-200 statuses and IO errors all collapse into the same
                // "Fail" string.
                return "Fail";
            }
            OutputStream os = conn.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                return "Fail";
            else {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // Published once per line read, always with the same value 2.
                    publishProgress(2);
                    response.append(inputLine);
                }
                // maxProgress is published here and again after the try block, so a successful run
                // reports it twice.
                publishProgress(maxProgress);

                conn.disconnect();

            }

        } catch (IOException e) {

            // Network and stream failures reach the callback as "Fail".
            return "Fail";

        }
        publishProgress(maxProgress);
        return response.toString();
    }


    @Override
    protected void onPostExecute(String result) {
        callback.on_Get_Item_Attachment_Files_List_Finished(result);
    }
}
