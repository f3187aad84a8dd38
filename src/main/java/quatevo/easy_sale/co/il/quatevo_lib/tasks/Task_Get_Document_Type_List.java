/*
 * Fetches the list of document types from the server while a "please wait" dialog is shown, and
 * hands the raw response text to the activity. The constructor reads the base URL and api token
 * from two preference files. onPreExecute shows the dialog on the UI thread, doInBackground posts
 * the token as JSON, and onPostExecute dismisses the dialog and delivers the result. The activity
 * is cast to Callback only at delivery, so it must implement that interface or a
 * ClassCastException is thrown then.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_Type_List extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String TOKEN;
    private String SERVER_URL;

    public interface Callback {
        void On_Get_Document_Type_List_Finished(String json_document_type_list);
    }

    public Task_Get_Document_Type_List(Activity activity) {
        this.mActivity = activity;
        SharedPreferences mp_Params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences sp = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Falls back to a built-in base URL when the "Parameters" preferences hold none.
        SERVER_URL = mp_Params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        // Falls back to Const_Lib.TOKEN when no token is saved under Const_Lib.API_TOKEN.
        TOKEN = sp.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built each time the task executes, on the UI thread, just before the request starts.
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL(SERVER_URL + "Document.TypeList");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");


            JSONObject jsonParam = new JSONObject();

            try {
                jsonParam.put("api_token", TOKEN);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is encoded explicitly as UTF-8. getBytes with a charset name declares
            // UnsupportedEncodingException, which the outer catch handles.
            byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);

            // Non-200 responses still produce text: the error body is read when present; otherwise
            // getInputStream is tried, which throws and lands in the catch.
            InputStream input = (conn.getResponseCode() == HttpURLConnection.HTTP_OK) ?
                    conn.getInputStream() : (conn.getErrorStream() != null) ?
                    conn.getErrorStream() : conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));

            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

        } catch (Exception e) {

            // On any failure the text read so far is returned, which is empty if the failure comes
            // before reading. The callback cannot tell that apart from an empty reply.
            return response.toString();
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Covers a dialog that was never created or has already been closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Callback mCallback = (Callback) mActivity;
        mCallback.On_Get_Document_Type_List_Finished(result);

    }
}
