/*
 * Posts a token to the ServiceCallsTypesList endpoint on a background thread and passes the raw
 * reply text to the launching activity. It passes "Fail" instead when any IO step or the status
 * check fails. The base URL comes from saved preferences, falling back to a built-in address.
 * After the initial 1, no progress is published, and that value is ignored anyway.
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

public class Task_Get_Service_Call_Typs extends AsyncTask<String,Integer,String>
{



    /**
     * Implemented by the activity passed to the constructor, which is cast to this type.
     */
    public interface Post_Run_Callback
    {
        void on_Get_Service_Call_Types_List_Finished(String result);
    }

    private Post_Run_Callback callback;
    private Activity activity;
    private String SERVER_URL;


    public Task_Get_Service_Call_Typs(Activity inActivity)
    {
        activity=inActivity;
        callback=(Post_Run_Callback) inActivity;
        SharedPreferences sharedPref = activity.getSharedPreferences("Parameters",
                Context.MODE_PRIVATE);
        // Saved preferences override the built-in base URL.
        SERVER_URL = sharedPref.getString("SERVER_BASE_URL",
                "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }



    @Override
    protected String doInBackground(String... strings)
    {
        HttpURLConnection conn;

        URL url;
        String Token;

        try {
            publishProgress(1);
            // The endpoint name is appended without a slash, so the base must end in one, as the
            // fallback does.
            url = new URL(SERVER_URL+"ServiceCallsTypesList");

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject inputJsonObj = new JSONObject();


            try {
                // The first execute argument is the token; execute must be given at least one
                // argument.
                Token = strings[0];
                inputJsonObj.put("Token", Token);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(inputJsonObj.toString().getBytes());
            os.flush();

            // Anything but 200 returns "Fail" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }


            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder sb = new StringBuilder();
            String line;


            // Reply lines are concatenated without separators.
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }



            conn.disconnect();


            return sb.toString();

        } catch (IOException e) {


            return "Fail";

        }
    }


    @Override
    protected void onPostExecute(String result)
    {
        // The callback receives the raw body or "Fail"; it does no parsing itself.
        callback.on_Get_Service_Call_Types_List_Finished(result);
    }

}
