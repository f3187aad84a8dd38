/*
 * Posts a token to the GetImageList endpoint on a background thread and hands the raw reply text,
 * or "Fail", to the launching activity. The base URL comes from saved preferences, with a built-in
 * fallback. A horizontal progress dialog is configured in onPreExecute but first appears on the
 * first progress update, which doInBackground publishes before connecting. onPostExecute calls
 * back and then dismisses the dialog.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Task_Get_Server_Image_List extends AsyncTask<String, Integer, String>
{

    public interface Post_Run_Callback
    {
        void on_Get_Server_Image_List_Finished(String result);
    }

    private Post_Run_Callback callback;
    private Activity activity;
    private String SERVER_URL;

    /**
     * Dialog maximum; progress is published as 1 before connecting, 0 after each line read, then
     * 5, and finally 50.
     */
    private final int maxProgress=5;
    private ProgressDialog mDialog;

    public Task_Get_Server_Image_List(Activity activity)
    {
        this.activity=activity;
        callback=(Post_Run_Callback) activity;
        mDialog = new ProgressDialog(this.activity);

        SharedPreferences sharedPref = this.activity.getSharedPreferences("Parameters",
                Context.MODE_PRIVATE);
        SERVER_URL=sharedPref.getString("SERVER_BASE_URL",
                "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

    }

    @Override
    protected void onPreExecute()
    {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);

        mDialog.setMessage("מוריד רשימת תמונות...");

        mDialog.setProgress(0);

        // show() is not called here; the dialog becomes visible in onProgressUpdate.
        mDialog.setMax(maxProgress);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // The first update, value 1, is what makes the dialog appear.
        mDialog.show();
        mDialog.setProgress(values[0]);

    }

    @Override
    protected String doInBackground(String... strings)
    {
        HttpURLConnection conn;
        URL url;
        String Token;

        try
        {
            publishProgress(1);
            // The endpoint path is joined to the stored base with a leading slash.
            url = new URL(SERVER_URL + "/GetImageList");

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject inputJsonObj = new JSONObject();


            try
            {
                // The first execute argument is the token, sent in the body under the key "Token";
                // with no arguments this throws an exception that is not caught here.
                Token = strings[0];
                inputJsonObj.put("Token", Token);
            }
            catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(inputJsonObj.toString().getBytes());
            os.flush();

            // Any non-200 reply ends with "Fail" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return "Fail";
            }


            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder sb = new StringBuilder();
            String line;


            while ((line = br.readLine()) != null)
            {
                sb.append(line);
                // Each line resets the bar to 0, so it does not grow with the amount read.
                publishProgress(0);
            }
            publishProgress(maxProgress);


            conn.disconnect();

            // maxProgress * 10 publishes 50, ten times the dialog maximum of 5.
            publishProgress(maxProgress * 10);
            return sb.toString();

        }
        catch (IOException e)
        {
            return "Fail";
        }
    }



    @Override
    protected void onPostExecute(String s)
    {
        // The callback gets either the joined body or "Fail", which callers must check for before
        // parsing.
        callback.on_Get_Server_Image_List_Finished(s);
        mDialog.dismiss();
    }
}
