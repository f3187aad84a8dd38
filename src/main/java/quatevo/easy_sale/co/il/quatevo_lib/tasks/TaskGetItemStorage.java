/*
 * Requests the storage report for a single item by sending its id as both the start and the end of
 * the item range, while a modal progress dialog is shown. doInBackground returns the raw reply
 * body or an exception message. onPostExecute dismisses the dialog, then shows the server's
 * client_message in an alert when error_code is nonzero, or passes the raw reply to the listener
 * when it is 0. Replies that are not JSON are only logged. The constructor reads the token and URL
 * from AppUtils once.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.AlertDialog;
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

public class TaskGetItemStorage extends AsyncTask<String, Integer, String> {

    /**
     * Null when the context was gone at onPreExecute; onPostExecute checks for this before
     * dismissing.
     */
    private ProgressDialog         mProgressDialog;
    private WeakReference<Context> mWeakReference;
    private Callback               mListener;

    private String TOKEN;
    private String SERVER_URL;

    public TaskGetItemStorage(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        TOKEN = AppUtils.getToken(context);
        SERVER_URL = AppUtils.getServerURL(context);
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mWeakReference.get() != null) {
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
            URL url = new URL(SERVER_URL + "Item.StorageReport");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("api_token", TOKEN);
                // Using the same id for from_item_id and to_item_id limits the range to that one
                // item, so id 100 asks for items 100 through 100.
                requestBody.put("from_item_id", strings[0]);
                requestBody.put("to_item_id", strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(requestBody.toString().getBytes());

            BufferedReader bufferedReader;

            // For error codes the error stream is read when present, so the server's error JSON,
            // with its client_message, can be shown.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                bufferedReader = urlConnection.getErrorStream() != null ?
                        new BufferedReader(new InputStreamReader(urlConnection.getErrorStream())) :
                        new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            // The exception message becomes the result; it fails JSON parsing in onPostExecute and
            // is only logged there.
            result.append(e.getMessage());
        }
        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Checked before the context so an empty reply does nothing, not even an alert.
        if (result.isEmpty()) return;

        Context context = mWeakReference.get();
        if (context == null) return;

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A nonzero error_code shows the server message to the user and skips the listener; if
            // client_message is missing, the JSONException is caught and nothing is shown.
            if (jsonObject.getInt("error_code") != 0) {
                // The alert has a single OK button with no handler, which just closes it.
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(jsonObject.getString("client_message"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

            } else {
                if (mListener != null) {
                    mListener.OnGetItemStorageListener(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface Callback {

        /**
         * Receives the raw reply JSON only on success, so callers parse the report data from it.
         */
        void OnGetItemStorageListener(String result);
    }
}
