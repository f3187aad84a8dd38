/*
 * Asks the server for one customer's balance on a background thread while a modal progress dialog
 * is shown, and passes the raw JSON reply to a callback only when it parses and carries error_code
 * 0. The constructor reads the server URL and token from AppUtils once, and execute must get the
 * customer id as its first argument. onPreExecute shows the dialog, and doInBackground posts the
 * request and returns the reply body or an exception message. onPostExecute dismisses the dialog
 * before deciding whether to call back.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetCustomerBalance extends AsyncTask<String, Void, String> {

    /**
     * Held weakly so a queued or running task does not keep a finished screen alive; every use
     * checks for null.
     */
    private WeakReference<Context> mWeakReference;
    private Callback               mListener;
    private ProgressDialog         mProgressDialog;

    private String SERVER_URL;
    private String TOKEN;

    public TaskGetCustomerBalance(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        // Read once on the constructing thread, so a later change to the stored URL or token does
        // not affect this task.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        if (mWeakReference.get() != null) {
            // Created only if the context is still reachable; otherwise mProgressDialog stays null
            // and onPostExecute skips dismissing it.
            mProgressDialog = new ProgressDialog(mWeakReference.get(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage("אנא המתן...");
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection;
        StringBuilder result = new StringBuilder();

        try {
            // The endpoint name is appended directly, so the stored server URL must end with a
            // separator such as a slash.
            URL url = new URL(SERVER_URL + "Customer.Balance");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Both the connect and read timeouts are 240000 ms, which is four minutes each.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("api_token", TOKEN);
                // strings[0] is the customer id; with no arguments the resulting exception is
                // caught by the outer catch and its message becomes the result.
                requestBody.put("customer_id", strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(requestBody.toString().getBytes());


            BufferedReader bufferedReader;
            // For non-200 codes the body is read from the error stream when the server supplied
            // one, so error JSON still reaches onPostExecute.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                bufferedReader = urlConnection.getErrorStream() != null ?
                        new BufferedReader(new InputStreamReader(urlConnection.getErrorStream())) :
                        new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, so any newlines in the reply are dropped.
                result.append(line);
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            // On any failure the exception message is returned in place of JSON; it fails to parse
            // in onPostExecute, so the callback is not invoked.
            result.append(e.getMessage());
        }
        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // An empty reply leaves nothing to parse, and the dialog has already been dismissed.
        if (result.isEmpty()) return;

        Context context = mWeakReference.get();
        if (context == null) return;

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only error_code 0 reaches the listener; a nonzero code or a missing key is dropped
            // without any message to the user.
            if (jsonObject.getInt("error_code") == 0) {
                if (mListener != null) {
                    mListener.OnTaskFinished(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the full reply string rather than a parsed object, so callers parse the JSON again.
     */
    public interface Callback {
        void OnTaskFinished(String result);
    }
}
