/*
 * Fetches the list of price lists from "PriceList.List" and passes the raw result string to the
 * calling activity through Post_Run_Callback. Both constructors read the URL and token and cast
 * the activity to the callback; the second also attaches a ProgressBar and TextView and sets the
 * bar's max to 5. doInBackground returns the body, the HTTP reason phrase for a non-200 status
 * whose phrase is not "No Content", or "Fail" on I/O errors. onProgressUpdate is empty, so the
 * published values change nothing, and only onPreExecute touches the bar.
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

public class Task_Get_Price_List_List extends AsyncTask< String, Integer, String >
{
    /**
     * A fixed scale of 5, matching the final publishProgress(5).
     */
    private final int maxProgress = 5;
    private ProgressDialog mDialog;
    private ProgressBar pBar;
    private TextView percent;
    public interface Post_Run_Callback
    {
        void  on_Get_Price_List_List_Finished(String result);
    }

    private Post_Run_Callback callback;
    private Activity activity;
    private String SERVER_URL;
    private String TOKEN;

    public Task_Get_Price_List_List(Activity activity)
    {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;

        SharedPreferences prefs = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_prefs = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = prefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    /**
     * pBar must not be null here, since setMax is called on it directly.
     */
    public Task_Get_Price_List_List(Activity activity, ProgressBar pBar , TextView percent)
    {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;

        this.percent = percent;
        this.pBar = pBar;
        this.pBar.setMax(maxProgress);

        SharedPreferences prefs = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_prefs = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = prefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected void onPreExecute()
    {
        // The null check is needed because the single-argument constructor leaves pBar unset.
        if (pBar != null)
            pBar.setProgress(1);
    }

    @Override
    protected String doInBackground(String... params)
    {
        StringBuilder sb;
        HttpURLConnection conn;
        BufferedReader br;

        try
        {
            publishProgress(1);
            conn = (HttpURLConnection) (new URL(SERVER_URL + "PriceList.List")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setReadTimeout(4 * 60 * 1000);

            JSONObject price_list_item = new JSONObject();
            try {
                price_list_item.put("api_token", TOKEN);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(price_list_item.toString().getBytes());
            os.flush();

            // For a non-200 status, the reason phrase itself is returned as the result. When the
            // phrase is "No Content", execution falls through and reads the response body instead.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)  // HTTP_OK = 200
            {
                String response_msg;
                response_msg = conn.getResponseMessage();
                if (!response_msg.equals("No Content"))
                    return response_msg;
            }

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();

            String line = "";
            try {
                while ((line = br.readLine()) != null)
                {
                    // Publishes 2 for each line read and 5 after the last line; neither value
                    // reaches the UI.
                    publishProgress(2);
                    sb.append(line);
                }
                publishProgress(5);

            } catch (IOException e) {
                return "Fail";
            }

            conn.disconnect();

        }
            catch(IOException e)
            {
                return "Fail";
            }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result)
    {
        // The callback receives a JSON body, an HTTP reason phrase or "Fail", and must tell these
        // apart itself.
        callback.on_Get_Price_List_List_Finished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
    }
}
