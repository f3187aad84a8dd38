/*
 * Posts an Item as UTF-8 JSON to the server's Item.Update method on a background thread and passes
 * the reply text and the item to a Callback given at construction. The Context is held only
 * through a WeakReference, so if it has been collected by onPreExecute no progress dialog is
 * built, and onPostExecute then skips the dismiss. Replies with a non-200 status are read from the
 * error stream when one exists, so the caller receives the server's error body; "Fail" comes only
 * from an exception.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an edited Item to Item.Update and returns the raw response body, or "Fail" on any
 * exception. The caller sets is_edit_item; it is cleared once the request body is built.
 */
public class Task_Update_Item extends AsyncTask<String, Integer, String> {

    public static String TOKEN;
    /**
     * Cleared in doInBackground only after createRequestJSONObject has run, so the body is built
     * while the caller's value still holds.
     */
    public static Boolean is_edit_item = false;
    private Item item;
    private Callback mListener;
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;

    public Task_Update_Item(Context context, Item item, Callback callback) {
        this.mWeakReference = new WeakReference<>(context);
        this.item = item;
        this.mListener = callback;
        this.SERVER_URL = AppUtils.getServerURL(context);
        // Static, so each new task overwrites the token left by the previous one.
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context);
            // Neither the back key nor a touch outside closes the dialog, so it stays up until
            // onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("\u05d0\u05e0\u05d0 \u05d4\u05de\u05ea\u05df...");
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... ref) {
        StringBuilder jsonString = new StringBuilder();
        try {
            // Encoded as UTF-8 explicitly, so the bytes sent do not depend on the device's default
            // charset.
            byte[] bytes = item.createRequestJSONObject().toString().getBytes("UTF-8");
            is_edit_item = false;
            URL url = new URL(SERVER_URL + "Item.Update");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(240000);
            connection.setConnectTimeout(240000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(bytes);
            // On 200 the body comes from getInputStream; on any other status the error stream is
            // used when present, otherwise getInputStream, which throws for 4xx and 5xx codes and
            // so ends in "Fail".
            BufferedReader reader = new BufferedReader(new InputStreamReader((connection.getResponseCode() == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
        } catch (Exception e) {
            // Catches every exception, including JSON and URL errors, so the callback always
            // receives a string.
            return "Fail";
        }
        return jsonString.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // The null check covers the case where onPreExecute found the context gone and built no
        // dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (mListener != null)
            mListener.onTaskCompleted(result, item);
    }

    public interface Callback {
        void onTaskCompleted(String jsonResult, Item it);
    }
}
