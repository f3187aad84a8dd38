/*
 * Posts a JSON body carrying only a token to the server's BankList endpoint in the background and
 * delivers the raw response text, or "Fail", to the hosting Activity. The request is a POST with
 * JSON headers and 240-second timeouts, and all response lines are read and joined on HTTP 200. A
 * JSON error, a non-200 status or an IOException each produce the literal "Fail".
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

public class Task_Get_Bank_List extends AsyncTask<String, Integer, String> {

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


    public Task_Get_Bank_List(Activity activity) {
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

        // Assigned the joined response text on the HTTP 200 path.
        String data = null;

        try {
            publishProgress(1);
            //Connect
            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(SERVER_URL + "/BankList").openConnection()));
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
                // Only the first argument, the token, is read; calling execute() with no arguments
                // throws ArrayIndexOutOfBoundsException, which is not caught here.
                jsonParam.put("Token", params[0]);
            } catch (JSONException e) {
                return "Fail";
            }



            //Write
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() encodes the body with the platform's default charset.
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
                // The connection is disconnected on this success path.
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
        publishProgress(5);
        return data;
    }

    @Override
    protected void onPostExecute(String completed_path) {
        // Forwards the response text or "Fail" unchanged; the parameter name does not describe its
        // content.
        callback.on_Get_Bank_List_Finished(completed_path);
    }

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
        void on_Get_Bank_List_Finished(String response);
    }
}
