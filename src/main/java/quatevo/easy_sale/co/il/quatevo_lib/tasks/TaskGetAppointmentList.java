/*
 * AsyncTask that requests the appointments of one CRM user by posting the API token and the user
 * id to the "Appointment.List" endpoint. As in the other appointment tasks, the constructor
 * captures the token and URL, onPreExecute shows a progress dialog, doInBackground returns the
 * reply body or an exception message, and onPostExecute either alerts or passes the reply on. The
 * Callback gets the raw JSON text, which it parses itself.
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

public class TaskGetAppointmentList extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    /**
     * Weak so the Context can be collected while the request is in flight; every use checks for
     * null.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * Null when no Context was available in onPreExecute, hence the null check before dismissing.
     */
    private ProgressDialog mProgressDialog;

    public TaskGetAppointmentList(Context context, Callback listener) {
        super();
        mWeakReference = new WeakReference<Context>(context);
        // Captured once, so a token or URL changed after construction is not used by this task.
        TOKEN = AppUtils.getToken(context);
        SERVER_URL = AppUtils.getServerURL(context);
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if(mWeakReference.get() != null) {
            mProgressDialog = new ProgressDialog(mWeakReference.get(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage("\u05d0\u05e0\u05d0 \u05d4\u05de\u05ea\u05df...");
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... param) {

        int responseCode;
        StringBuilder sb = new StringBuilder();

        try {
            // The endpoint is appended as-is, so the base URL must end with its separator.
            URL url = new URL(SERVER_URL + "Appointment.List");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Each limit is 240000 ms, that is four minutes.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject json = new JSONObject();
            try {
                json.put("api_token", TOKEN);
                // The first argument is sent as the user id and is written as a JSON string, not a
                // number; an empty argument list throws, and the exception's message becomes the
                // result.
                json.put("crm_user_id", param[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(json.toString().getBytes());

            // The request is sent when the status is read; the body uses the platform default
            // charset.
            responseCode = conn.getResponseCode();
            BufferedReader br;
            // On a 200 status the input stream is read; otherwise the error stream is read, or the
            // input stream if there is none, which for an error status throws into the catch.
            if (responseCode == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                if (conn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                } else {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }
            }

            String output;
            // Lines are concatenated without line breaks into one string.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            conn.disconnect();

        } catch (Exception e) {
            // After an exception the result is the message text, and JSON parsing then fails;
            // the text is shown as it is.
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String string) {

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // Only an empty reply body leads here; the task ends silently with no callback.
        if (string.isEmpty())
            return;

        Context context = mWeakReference.get();
        // No alert and no callback once the Context has been collected.
        if (context == null)
            return;

        try {
            JSONObject json = new JSONObject(string);
            // Only error_code 0 counts as success; for example error_code 5 shows client_message
            // and debug_message on two lines. A reply lacking one of these keys throws
            // JSONException and is shown raw.
            if (json.getInt("error_code") != 0) {
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(String.format("%s\n%s", json.getString("client_message"), json.getString("debug_message")))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                if (mListener != null) {
                    // The full reply string is passed unparsed; the listener handles its parsing.
                    mListener.onTaskFinished(string);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setMessage(string)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Receives the reply on the UI thread only when error_code is 0.
     */
    public interface Callback {
        void onTaskFinished(String response);
    }
}
