/*
 * Sends a document given as JSON text to the server's Document.New endpoint while a modal wait
 * dialog is shown, then reacts to the server's answer. doInBackground adds the api_token to the
 * caller's JSON, logs the request and returns the raw body, or "Fail". onPostExecute parses
 * error_code: 0 passes the response and customer ID to the context, which must implement
 * Post_Run_Callback. Any other code shows the server's client_message, and an unparsable response
 * shows a generic failure alert.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.R;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Create_Document extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    /**
     * Not sent to the server; it is handed back to the callback with the response.
     */
    private String customer_id;


    public Task_Create_Document(Context context, String customerID) {

        mWeakReference = new WeakReference<>(context);
        customer_id = customerID;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... jsonObject) {

        URL url = null;
        try {
            // Server URL and token are read from the context at request time, not in the
            // constructor.
            url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "Document.New");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // 480000 ms gives eight minutes each for connecting and reading, twice the other
            // tasks' timeout.
            connection.setConnectTimeout(480000);
            connection.setReadTimeout(480000);
            JSONObject jsonObject1;
            try {
                // jsonObject[0] must be a JSON object string. api_token is added or overwrites an
                // existing key. Invalid JSON returns "Fail" before anything is written.
                jsonObject1 = new JSONObject(jsonObject[0]);
                jsonObject1.put("api_token", AppUtils.getToken(mWeakReference.get()));
            } catch (JSONException e) {
                return "Fail";
            }
            // The log gets the caller's original string, which lacks the added api_token.
            AppUtils.insertLog(mWeakReference.get(), jsonObject[0], url);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject1.toString().getBytes());
            outputStream.flush();
            String line, bpJSONObject = "";

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    bpJSONObject += line;
                }
            } else {
                // 2xx codes other than 200 are read from the input stream, others from the error
                // stream.
                BufferedReader reader = new BufferedReader(new InputStreamReader((connection.getResponseCode() / 100 == 2) ? connection.getInputStream() : connection.getErrorStream()));
                while ((line = reader.readLine()) != null) {
                    bpJSONObject += line;
                }
            }
            connection.disconnect();
            return bpJSONObject;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // any other failure also reports "Fail"
        }
        return "Fail";
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }
        JSONObject jsonObject;
        try {
            // "Fail" is not valid JSON, so a failed request falls through to the JSONException
            // handler, which tells the user.
            jsonObject = new JSONObject(jsonResponse);
            // A missing error_code also throws JSONException and ends in the generic failure
            // alert.
            if (jsonObject.getInt("error_code") == 0) {
                ((Post_Run_Callback) context).on_Create_Document_Finished(jsonResponse, customer_id);
            } else {
                // A missing client_message throws JSONException, so the generic alert is shown
                // instead.
                AppUtils.showAlertDialog(context, jsonObject.getString("client_message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showAlertDialog(context, context.getString(R.string.sales_toast_failed_to_creat_document));
        }
    }


    /**
     * Implemented by the context given to the task; onPostExecute casts to it only when error_code
     * is 0.
     */
    public interface Post_Run_Callback {
        void on_Create_Document_Finished(String jsonResult, String customerID);
    }
}
