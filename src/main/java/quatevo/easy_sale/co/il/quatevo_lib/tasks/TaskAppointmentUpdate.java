/*
 * AsyncTask that updates an existing appointment by posting a Data record's fields, including its
 * appointment_id, with the API token, to the "Appointment.Update" endpoint. Control runs from the
 * constructor, which captures the token and URL, through onPreExecute's progress dialog and
 * doInBackground's request, to onPostExecute. There the dialog is closed and the reply is checked:
 * a non-zero error_code or unparsable text is shown in an alert, and only a zero error_code
 * reaches the Callback. The Context is referenced weakly so the task never keeps it alive.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.objects.tracks.AppointmentList;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAppointmentUpdate extends AsyncTask<AppointmentList.Data, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    /**
     * Weak reference; each access checks for null because the Context may be collected before the
     * reply arrives.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * Stays null when the Context was already gone in onPreExecute; the dismiss step checks for
     * that.
     */
    private ProgressDialog mProgressDialog;

    public TaskAppointmentUpdate(Context context, Callback listener) {
        super();
        mWeakReference = new WeakReference<Context>(context);
        // Read once at construction; a later change of token or URL does not reach this task.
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
    protected String doInBackground(AppointmentList.Data... param) {

        int responseCode;
        StringBuilder sb = new StringBuilder();

        try {
            // No separator is inserted between the base URL and the endpoint name.
            URL url = new URL(SERVER_URL + "Appointment.Update");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Four-minute limits for connecting and for each read.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            // Only the first Data passed to execute is used; an empty call throws here, and that
            // exception's message becomes the result.
            AppointmentList.Data data = param[0];

            // Unlike the create request, the body includes appointment_id, which identifies the
            // appointment to change; end_time and end_date are still not sent.
            JSONObject json = new JSONObject();
            try {
                json.put("api_token", TOKEN);
                json.put("appointment_id", data.appointment_id);
                json.put("customer_id", data.customer_id);
                json.put("start_time", data.start_time);
                json.put("start_date", data.start_date);
                json.put("duration", data.duration);
                json.put("crm_user_id", data.crm_user_id);
                // Null address or description values are dropped from the body, since put with a
                // null value removes the key.
                json.put("address", data.address);
                json.put("description", data.description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(json.toString().getBytes());

            // Asking for the status sends the request and waits for the reply headers.
            responseCode = conn.getResponseCode();
            BufferedReader br;
            // Non-200 replies are read from the error stream when there is one; otherwise the
            // input stream is tried, and for an error status that throws into the catch.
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
            // Reply lines are appended without their line breaks.
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            conn.disconnect();

        } catch (Exception e) {
            // A failure leaves only the message text, which then fails JSON parsing and is shown in an alert.
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String string) {

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // Only an empty reply body gives an empty string; nothing is shown and the listener is not
        // told.
        if (string.isEmpty())
            return;

        Context context = mWeakReference.get();
        // Without a live Context there is nowhere to show an alert, so both the alert and the
        // callback are skipped.
        if (context == null)
            return;

        try {
            JSONObject json = new JSONObject(string);
            // Any non-zero error_code is treated as failure; for example error_code 2 shows
            // client_message, a newline, then debug_message. If a key is missing, getInt or
            // getString throws and the raw reply is shown instead.
            if (json.getInt("error_code") != 0) {
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(String.format("%s\n%s", json.getString("client_message"), json.getString("debug_message")))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                if (mListener != null) {
                    // The listener receives the unparsed reply string and has to parse it itself.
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
     * Invoked on the UI thread only when error_code is 0.
     */
    public interface Callback {
        void onTaskFinished(String response);
    }
}
