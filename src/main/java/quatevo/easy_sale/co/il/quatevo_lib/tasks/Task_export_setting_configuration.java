/*
 * Posts a settings payload to the ExportSetting endpoint of a fixed server address and toasts
 * whether the server accepted it. The payload is an already-serialized JSON string passed at index
 * 0 of execute. A progress dialog is shown before the request and dismissed once the result
 * arrives. Unlike the upload tasks, this one does not read the base URL from shared preferences.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_export_setting_configuration extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private String SERVER_URL;
    private ProgressDialog mProgressDialog;

    public Task_export_setting_configuration(Activity myAct) {
        this.activity = myAct;
        // A fixed address; the SERVER_BASE_URL preference is not read here.
        this.SERVER_URL = "http://203.0.113.10:9557/SrvRivhit.svc/";
    }

    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground starts, so the dialog stays up
        // for the whole request.
        mProgressDialog = new ProgressDialog(this.activity,  android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage("Please wait..");
        mProgressDialog.show();
    }

    protected String doInBackground(String... settingConfiguration) {
        try {
            URL url = new URL(SERVER_URL + "ExportSetting");
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setDoOutput(true);
            httpCon.setRequestMethod("POST");
            httpCon.setRequestProperty("Content-Type", "application/json");
            httpCon.setRequestProperty("Accept", "application/json");
            httpCon.setConnectTimeout(240000);
            httpCon.setReadTimeout(240000);

            OutputStream os = httpCon.getOutputStream();
            // The string is encoded as UTF-8 to match the JSON content type and is sent without
            // any checks.
            os.write(settingConfiguration[0].getBytes(Charset.forName("UTF-8")));
            os.flush();

            int responseCode = httpCon.getResponseCode();

            // A non-200 status and an IOException both return "Fail". onPostExecute cannot parse
            // that as JSON, so it shows "failed".
            if (responseCode != 200)
                return "Fail";

            BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                sb.append(line);

            httpCon.disconnect();
            return sb.toString();

        } catch (IOException ex) {
            return "Fail";
        }
    }

    protected void onPostExecute(String result) {
        // The dialog is dismissed before parsing, so it closes whatever the outcome.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);

            // ErrorCode 0 shows "success" and any other value shows "failed". A reply without
            // ErrorCode throws and reaches the catch.
            Toast.makeText(activity, (jsonObject.getInt("ErrorCode") == 0) ? "success" : "failed", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "failed", Toast.LENGTH_SHORT).show();
        }

    }
}
