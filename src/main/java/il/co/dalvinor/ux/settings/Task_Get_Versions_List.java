/*
 * Fetches the list of available APK versions for one folder by posting a JSON body to the server's
 * APKsList endpoint, with a spinner dialog shown meanwhile. doInBackground returns either the raw
 * response text or the literal "Fail". onPostExecute parses that result and passes the raw JSON
 * and the isOldFolder flag to OnFinish only when the response's Error object has ErrorCode 0. In
 * every other case it calls onError. isOldFolder is not sent in the request; it is only carried
 * through to the callback.
 */
package il.co.dalvinor.ux.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import il.co.dalvinor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// need folder name and if this folder is not current folder
public class Task_Get_Versions_List extends AsyncTask<String, Integer, String> {
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private OnFinish callback;
    private String folderName;
    /**
     * Passed unchanged to onFinishTaskGetVersionList so the caller can tell which kind of folder
     * the returned list belongs to.
     */
    private boolean isOldFolder;

    public Task_Get_Versions_List(Activity mActivity,String folderName,boolean isOldFolder, OnFinish callback) {
        this.mActivity = mActivity;
        this.callback = callback;
        this.folderName = folderName;
        this.isOldFolder = isOldFolder;
    }

    public interface OnFinish{
        void onFinishTaskGetVersionList(String jsonList,boolean isOldFolder);
        void onError(String error);
    }


    @Override
    protected void onPreExecute() {
        if (mActivity != null) {
            mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            URL url = new URL(mActivity.getSharedPreferences("Parameters", 0).getString("VERSIONS_SERVER_URL", "http://203.0.113.10:555/") + "Store.svc/APKsList");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // setDoOutput must be set before getOutputStream is called, so that the JSON body of
            // this POST can be sent.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Both the connect and read timeouts are four minutes: 1000 ms × 60 × 4 = 240000 ms.
            connection.setConnectTimeout(1000 * 60 * 4);
            connection.setReadTimeout(1000 * 60 * 4);


            JSONObject JsonObject = new JSONObject();
            try {
                JsonObject.put("Token", "YOUR_SUPPORT_TOKEN");
                JsonObject.put("FolderName", folderName);
            } catch (JSONException ex) {
                // Every failure path returns the same "Fail" string, which does not parse as JSON,
                // so onPostExecute routes it to onError.
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(JsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200 counts as failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder response = new StringBuilder();
            String s;
            // Lines are joined without separators, which keeps the JSON valid because newlines in
            // JSON are only whitespace.
            while ((s = br.readLine()) != null) {
                response.append(s);
            }
            connection.disconnect();
            return response.toString();

        } catch (IOException e) {
            return "Fail";
        }


    }


    @Override
    protected void onPostExecute(String result) {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
        try {
            JSONObject object = new JSONObject(result);
            // A response that lacks an "Error" object, or an "ErrorCode" inside it, throws
            // JSONException and goes to the error branch. For example, {"Error":{"ErrorCode":0}}
            // succeeds, while an ErrorCode of 3 calls onError.
            JSONObject error = object.getJSONObject("Error");
            int c = error.getInt("ErrorCode");
            if(c == 0){
                // The caller receives the full unparsed string and must extract the list from it
                // itself.
                callback.onFinishTaskGetVersionList(result,isOldFolder);
            }else{
                callback.onError("Error to get information from server");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("Error to get information from server");
        }
    }
}
