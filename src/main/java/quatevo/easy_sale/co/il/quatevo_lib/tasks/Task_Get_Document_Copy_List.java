/*
 * Fetches a document list from the server's Document.List endpoint on a background thread and
 * passes the raw JSON text to the hosting activity. The constructor reads the base URL and API
 * token from shared preferences, and onPreExecute shows a horizontal progress dialog.
 * doInBackground either sends one POST for the type in params[2] or, when that slot holds "-123",
 * sends three POSTs for types 1, 2 and 3 and merges their document_list arrays into a response of
 * the same shape. onPostExecute hands the text and instance_of to Post_Run_Callback, then closes
 * the dialog.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_Copy_List extends AsyncTask<String, Integer, String> {

    /**
     * Maximum of the dialog bar: the fetch methods publish 1 when starting, 0 after each response
     * line and 5 once the body is read, so the bar falls back to empty while reading.
     */
    private final int maxProgress = 5;
    private Activity activity;
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mDialog;
    private Post_Run_Callback callback;
    private int instance_of;
    public Task_Get_Document_Copy_List(Activity activity, int instance_of) {
        this.activity = activity;
        // Unchecked cast: an activity that does not implement Post_Run_Callback makes this
        // constructor throw ClassCastException.
        this.callback = (Post_Run_Callback) activity;
        this.instance_of = instance_of;

        mDialog = new ProgressDialog(this.activity);
        // Both values are read once here, each with a fallback when its key is absent, so a
        // preference change only affects tasks created afterwards.
        SharedPreferences mPrefs = this.activity.getSharedPreferences("Parameters", 0);
        SharedPreferences mSettings = this.activity.getSharedPreferences("settings_preferences", 0);
        SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = mSettings.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mDialog.setProgress(values[0]);
    }

    /**
     * Both paths read params as [1] customer id, [2] document type, [3] from date, [4] to date and
     * [5] an optional agent id; [0] is not read, and fewer than six entries throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected String doInBackground(String... params) {
        // if there is no document type so this is a multiple request.
        if(params[2]!=null && params[2].equals("-123")){
            JSONObject jso = new JSONObject();
            try {
                // error_code is 0 whatever the sub-requests return; a failed sub-request adds
                // nothing, so if all three fail the callback gets an empty document_list.
                jso.put("error_code", 0);
                // Arguments are evaluated left to right, so the three requests run in sequence and
                // documents of type 1 come first, then 2, then 3.
                JSONArray jsoData = concatArray(
                        getMultipleDocCopyList(params,1),
                        getMultipleDocCopyList(params,2),
                        getMultipleDocCopyList(params,3)
                        );
                JSONObject tmp = new JSONObject();
                // Nesting under data.document_list matches the path getMultipleDocCopyList reads
                // from server replies, so the callback can parse both paths the same way.
                tmp.put("document_list", jsoData);
                jso.put("data", tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jso.toString();
        }
        return getDocCopyList(params);
    }

    @Override
    protected void onPostExecute(String s) {
        if (s == null) return;
        callback.on_Document_Copy_List_Finished(s, instance_of);

        try {
            // An exception from dismiss, for example once the activity's window is gone, is logged
            // and ignored; the callback has already run.
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Single-type request: returns the body text, or "Fail" when building the JSON fails, when the
     * status is not 200, or on any IOException, timeouts included.
     */
    private String getDocCopyList(String... params) {
        StringBuilder jsonString;
        HttpURLConnection connection;

        try {
            publishProgress(1);
            // The endpoint name is appended directly, so a stored SERVER_BASE_URL must end with a
            // slash, as the default does.
            connection = (HttpURLConnection) (new URL(SERVER_URL + "Document.List")).openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);//4min
            connection.setReadTimeout(240000);//4min

            JSONObject jso = new JSONObject();
            try {
                jso.put("api_token", TOKEN);
                jso.put("from_customer_id", params[1]);
                jso.put("to_customer_id", params[1]);
                jso.put("from_document_type", params[2]);
                jso.put("to_document_type", params[2]);
                jso.put("from_date", params[3]);
                jso.put("to_date", params[4]);
                // The agent range is added only for a non-empty id; otherwise both agent keys are
                // left out of the body.
                if(params[5] != null && !params[5].isEmpty()){
                    jso.put("from_agent_id", params[5]);
                    jso.put("to_agent_id", params[5]);
                }

            } catch (JSONException e) {
                return "Fail";

            }
            OutputStream os = connection.getOutputStream();
            os.write(jso.toString().getBytes());
            os.flush();
            // getResponseCode completes the exchange; any other status, including other 2xx codes,
            // returns "Fail" without reading the body.
            int i = connection.getResponseCode();
            if (i != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            jsonString = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                jsonString.append(line);
                publishProgress(0);
            }
            publishProgress(5);
            connection.disconnect();
        } catch (IOException e1) {
            return "Fail";
        }
        publishProgress(50);
        return jsonString.toString();
    }

    /**
     * Sends the same request as getDocCopyList but with the numeric docType as both ends of the
     * type range, then parses the body and returns data.document_list; every failure returns null
     * instead of "Fail".
     */
    private JSONArray getMultipleDocCopyList(String[] params, int docType){

        StringBuilder jsonString;
        HttpURLConnection connection;
        publishProgress(1);
        try {
            connection = (HttpURLConnection) (new URL(SERVER_URL + "Document.List")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jso = new JSONObject();
            try {
                jso.put("api_token", TOKEN);
                jso.put("from_customer_id", params[1]);
                jso.put("to_customer_id", params[1]);
                jso.put("from_document_type", docType);
                jso.put("to_document_type", docType);
                jso.put("from_date", params[3]);
                jso.put("to_date", params[4]);
                if(params[5] != null && !params[5].isEmpty()){
                    jso.put("from_agent_id", params[5]);
                    jso.put("to_agent_id", params[5]);
                }

            } catch (JSONException e) {
                return null;

            }
            OutputStream os = connection.getOutputStream();
            os.write(jso.toString().getBytes());
            os.flush();
            int i = connection.getResponseCode();
            if (i != 200) {
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            jsonString = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                jsonString.append(line);
                publishProgress(0);
            }
            publishProgress(5);
            connection.disconnect();

        } catch (IOException e0) {
            return null;
        }
        publishProgress(50);

        //parse json
        try {
            JSONObject jsonObject = new JSONObject(jsonString.toString());
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null) {
                return null;
            }
           return dataObj.optJSONArray("document_list");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the elements of each non-null array, in argument order, into a new array; for example
     * inputs of sizes 2, null and 3 give five elements, and three nulls give an empty array.
     */
    private JSONArray concatArray(JSONArray... arrs)
            throws JSONException {

        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            if(arr!=null) {
                for (int i = 0; i < arr.length(); i++) {
                    result.put(arr.get(i));
                }
            }
        }
        return result;
    }

    /**
     * The activity passed to the constructor must implement this; s is the server text, the merged
     * response, or "Fail", and instance is the constructor's instance_of.
     */
    public interface Post_Run_Callback{
        void on_Document_Copy_List_Finished(String s, int instance);
    }
}
