/*
 * Posts a JSON body with a token and a card code to the server's ActivityList endpoint in the
 * background and hands the raw response text to the hosting Activity. doInBackground returns the
 * response lines joined together on HTTP 200. It returns the literal "Fail" on a JSON error, a
 * non-200 status or an IOException. onPostExecute forwards either string unchanged, so the
 * Activity must check for "Fail" itself.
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

public class Task_Get_BP_Activities extends AsyncTask<String, Integer, String> {

    /*************************************************************************
     ************************** Private Members ******************************
     ***********************************************************************/

    private Activity activity;
    /**
     * The hosting Activity cast to the callback interface; the constructor throws
     * ClassCastException if it does not implement Post_Run_Callback.
     */
    private Post_Run_Callback callback;
    private String SERVER_URL;
    /**
     * Matches the final publishProgress(5), but onProgressUpdate is empty, so no progress is
     * shown.
     */
    private final int maxProgress = 5;

    /*************************************************************************
     ************************* Constructor & Init  ***************************
     ***********************************************************************/


    public Task_Get_BP_Activities(Activity activity) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences shared_params = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared_params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    /*************************************************************************
     **************************** Async Task *********************************
     ***********************************************************************/

    @Override
    protected String doInBackground(String... params) {

        // Stays null only if no path assigns it; on success it holds the response text.
        String data = null;

        try {
            publishProgress(1);
            //Connect
            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(SERVER_URL + "/ActivityList").openConnection()));
            // setDoOutput together with POST makes the connection send the JSON body written
            // below.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes, for connecting and for each read.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            //Write

            JSONObject jsonParam = new JSONObject();
            try {
                // The first argument is the token and the second the card code; missing arguments
                // throw ArrayIndexOutOfBoundsException, which is not an IOException and is not
                // caught here.
                jsonParam.put("Token", params[0]);
                jsonParam.put("CardCode", params[1]);
            } catch (JSONException e) {
                return "Fail";
            }

            //Write
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() encodes with the platform's default charset.
            os.write(jsonParam.toString().getBytes());
            os.flush();

            //Get the response

            if (urlConnection.getResponseCode() == 200) {
                //Read
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line = null;
                StringBuilder sb = new StringBuilder();

                // readLine drops line breaks, so a multi-line response is joined without newlines.
                while ((line = bufferedReader.readLine()) != null) {
                    publishProgress(2);
                    sb.append(line);
                }
                publishProgress(5);
                data = sb.toString();
                urlConnection.disconnect();
            } else //fail to connect
            {
                // Any status other than 200, including other 2xx codes, is reported as "Fail".
                return "Fail";
            }

        } catch (IOException e) {
            // Covers connection errors, timeouts and the IOException that getInputStream throws
            // for error statuses.
            return "Fail";
        }
        // Reached only on the HTTP 200 path, since every other path returned already.
        publishProgress(5);
        return data;
    }

    @Override
    protected void onPostExecute(String completed_path) {
        // Forwards the response text or "Fail" as it is; the parameter name does not describe its
        // content.
        callback.on_Get_BP_Activity_List_Finished(completed_path);
    }

    /**
     * Progress values from doInBackground are received here but not displayed.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    /************************************************************************
     **************************** Callback Interface ************************
     ***********************************************************************/
    public interface Post_Run_Callback {
        /**
         * response is either the raw server text or the literal "Fail".
         */
        void on_Get_BP_Activity_List_Finished(String response);
    }
}
