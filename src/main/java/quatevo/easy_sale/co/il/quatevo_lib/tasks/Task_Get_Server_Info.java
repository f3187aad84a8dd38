/*
 * Posts a token to the Information endpoint on a background thread and passes the raw reply text
 * to the launching activity. It returns "Fail" instead when the connection, the write or the
 * status check fails. The base URL is read from saved preferences, with a built-in fallback.
 * Progress values are published, but onProgressUpdate ignores them and no dialog is shown.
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

public class Task_Get_Server_Info extends AsyncTask<String,Integer,String>
{


    /**
     * The activity passed to the constructor must implement this, because it is cast to it.
     */
    public interface Post_Run_Callback
    {
        void on_Get_Server_Info_Finished(String result);
    }

    private Post_Run_Callback callback;
    private Activity activity;
    private String SERVER_URL;

    /**
     * Used only for the values published after reading, 5 and then 50, which nothing displays.
     */
    private final int maxProgress=5;


    public Task_Get_Server_Info(Activity inActivity)
    {
        activity=inActivity;
        callback=(Post_Run_Callback) inActivity;
        SharedPreferences sharedPref = activity.getSharedPreferences("Parameters",
                Context.MODE_PRIVATE);
        // Without a saved value the built-in base is used, and "/Information" is appended to it.
        SERVER_URL = sharedPref.getString("SERVER_BASE_URL",
                "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {

    }

    @Override
    protected String doInBackground(String... strings)
    {
        HttpURLConnection conn;

        URL url;
        String Token;

        try {
            publishProgress(1);
            url = new URL(SERVER_URL+"/Information");

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject inputJsonObj = new JSONObject();


            try {
                // The first execute argument is the token, sent under the key "Token"; calling
                // execute with no arguments throws an exception that is not caught here.
                Token = strings[0];
                inputJsonObj.put("Token", Token);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(inputJsonObj.toString().getBytes());
            os.flush();

            // A non-200 status returns "Fail" before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }


            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder sb = new StringBuilder();
            String line;


            // Lines are concatenated with no separator, which keeps a JSON reply intact.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                publishProgress(0);
            }
            publishProgress(maxProgress );


            conn.disconnect();

            publishProgress(maxProgress*10);
            return sb.toString();

        } catch (IOException e) {


            return "Fail";

        }
    }


    @Override
    protected void onPostExecute(String result)
    {
        // The result is the raw body or "Fail"; it is not parsed here.
        callback.on_Get_Server_Info_Finished(result);
    }

}
