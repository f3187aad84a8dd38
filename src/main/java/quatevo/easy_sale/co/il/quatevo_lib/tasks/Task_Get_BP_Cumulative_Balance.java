/*
 * Makes two sequential JSON POST requests for one customer code, Customer.Balance then
 * Customer.Obligo, each carrying the stored API token, and delivers both raw responses to the
 * hosting Activity. The results travel in the balance and obligo fields, not through
 * doInBackground's return value, which is always "" and unused. Each request independently yields
 * the response body on HTTP 200 or "Fail", so one can succeed while the other fails. The second
 * constructor only adds a flag that is handed back untouched in the callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_BP_Cumulative_Balance extends AsyncTask<String, Integer, String> {

    /*************************************************************************
     ************************** Private Members ******************************
     ***********************************************************************/

    private Activity mActivity;
    /**
     * The hosting Activity cast to the callback interface; both constructors throw
     * ClassCastException if it does not implement Post_Run_Callback.
     */
    private Post_Run_Callback callback;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground returns, so both values are set by then.
     */
    private String balance, obligo;
    private String SERVER_URL;
    /**
     * Read once at construction from "settings_preferences" under Const_Lib.API_TOKEN, falling
     * back to Const_Lib.TOKEN; a later change is not seen by this instance.
     */
    private String TOKEN;
    /**
     * Matches the final publishProgress(5), but onProgressUpdate is empty, so progress is not
     * shown.
     */
    private final int maxProgress = 5;
    /**
     * Stays false when the one-argument constructor is used.
     */
    private boolean sales_payment_notification = false;
    /*************************************************************************
     ************************* Constructor & Init  ***************************
     ***********************************************************************/


    public Task_Get_BP_Cumulative_Balance(Activity activity) {
        mActivity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences shared_params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared_params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        SharedPreferences shared_settings = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        TOKEN = shared_settings.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    /**
     * Same setup as the other constructor, plus the flag returned in the callback.
     */
    public Task_Get_BP_Cumulative_Balance(Activity activity, boolean sales_payment_notification) {
        this.sales_payment_notification = sales_payment_notification;
        mActivity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences shared_params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared_params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        SharedPreferences shared_settings = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        TOKEN = shared_settings.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    /*************************************************************************
     **************************** Async Task *********************************
     ***********************************************************************/

    @Override
    protected String doInBackground(String... params) {
        // Only the second argument, the customer code, is read; at least two arguments must be
        // passed or this throws.
        balance = getBalance(params[1]);

        // Starts only after the balance request has finished, so the total wait can reach both
        // requests' timeouts combined.
        obligo = getObligo(params[1]);
        // The return value is ignored; onPostExecute reads the fields instead.
        return "";

    }

    /**
     * Returns the response body on HTTP 200 and "Fail" on a JSON error, a non-200 status or an
     * IOException.
     */
    private String getBalance(String CardCode) {
        String data = null;

        try {
            publishProgress(1);
            //Connect
            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(SERVER_URL+"Customer.Balance").openConnection()));
            // setDoOutput together with POST makes the connection send the JSON body written
            // below.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 30000 ms, thirty seconds, for connecting and for each read, shorter than the Obligo
            // request's limits.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            //Write

            JSONObject jsonParam = new JSONObject();
            try {
                // The body has two keys, api_token and customer_id.
                jsonParam.put("api_token", TOKEN);
                jsonParam.put("customer_id", CardCode);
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
                urlConnection.disconnect();
            } else //fail to connect
            {
                // Any status other than 200 is reported as "Fail".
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

    /**
     * Follows the same request and response flow as getBalance against Customer.Obligo, with the
     * same body keys.
     */
    private String getObligo(String CardCode) {
        String data = null;

        try {
            publishProgress(1);
            //Connect
            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(SERVER_URL+"Customer.Obligo").openConnection()));
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 240000 ms, four minutes, for connecting and for each read.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            //Write

            JSONObject jsonParam = new JSONObject();
            try {
                // Uses the same token and customer code as the balance request.
                jsonParam.put("api_token", TOKEN);
                jsonParam.put("customer_id", CardCode);
            } catch (JSONException e) {
                return "Fail";
            }

            //Write
            OutputStream os = urlConnection.getOutputStream();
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
                // Any status other than 200 is reported as "Fail" for this value alone; the
                // balance result is kept.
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
        // Passes both stored results and the constructor's flag; either string may be "Fail".
        callback.on_Get_BP_Cumulative_Balance_Finished(balance, obligo, sales_payment_notification);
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
         * balance and obligo are each the raw response text or "Fail"; sales_payment_notification
         * is false unless the two-argument constructor set it.
         */
        void on_Get_BP_Cumulative_Balance_Finished(String balance, String obligo, boolean sales_payment_notification);
    }
}
