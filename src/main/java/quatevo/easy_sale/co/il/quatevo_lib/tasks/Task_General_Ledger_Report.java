/*
 * Fetches a customer's journal report for all years and, when the reply carries error_code 0,
 * hands the raw JSON text to the Context that started the task. The Context is weakly referenced.
 * The constructor reads the base URL and API token from shared preferences. doInBackground always
 * returns text: the response body, the error body or an exception message. onPostExecute dismisses
 * the wait dialog and parses that text. If error_code is nonzero it shows the server's
 * client_message in an alert, and otherwise it calls Post_Run_Callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_General_Ledger_Report extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private String TOKEN;
    private String SERVER_URL;

    public Task_General_Ledger_Report(Context context) {
        mWeakReference = new WeakReference<>(context);
        SharedPreferences Parameters = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_pref = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        // The token is read at construction, so later changes in preferences do not affect a task
        // already created.
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected void onPreExecute() {
        if (mWeakReference.get() != null) {
            // The dialog exists only if the Context was reachable here, which is why onPostExecute
            // checks it for null.
            mProgressDialog = new ProgressDialog(mWeakReference.get(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage("אנא המתן...");
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        URL url;
        HttpURLConnection conn;
        InputStreamReader isr;
        InputStream inputStream;
        StringBuilder result = new StringBuilder();
        BufferedReader br;
        String line;

        try {
            url = new URL(SERVER_URL + "Customer.JournalReport");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                // strings[0] is the customer id. all_years set to true asks for every year rather
                // than a single one.
                jsonObject.put("customer_id", strings[0]);
                jsonObject.put("all_years", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            // For a status other than 200, the error stream is preferred so that the server's
            // error JSON, with its error_code and client_message, reaches onPostExecute. If there
            // is no error stream, getInputStream is tried; for an error status that throws and
            // lands in the catch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                if (conn.getErrorStream() != null) {
                    inputStream = conn.getErrorStream();
                } else {
                    inputStream = conn.getInputStream();
                }
            }
            isr = new InputStreamReader(inputStream);
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            conn.disconnect();
        } catch (Exception e) {
            // The exception message is appended to whatever was read so far, and a null message
            // appends the text "null". The result then fails JSON parsing in onPostExecute and
            // nothing is shown to the user.
            result.append(e.getMessage());
        }
        return result.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // An empty body ends silently, before the Context is checked.
        if (response.isEmpty())
            return;

        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {

            // Throws JSONException for non-JSON text, such as an exception message. The catch
            // prints it, and neither the alert nor the callback happens.
            JSONObject jsonObject = new JSONObject(response);
            // getInt needs error_code to be present. A missing key also throws JSONException and
            // ends in the catch.
            if (jsonObject.getInt("error_code") != 0) {
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(jsonObject.getString("client_message"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }

            Post_Run_Callback callback = (Post_Run_Callback) context;
            // The callback receives the unparsed response string and must parse it again itself.
            callback.on_General_Ledger_Report_Finished(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface Post_Run_Callback {
        void on_General_Ledger_Report_Finished(String response);
    }

}
