/*
 * Requests documents from the server's Document.List endpoint in the background and delivers the
 * raw JSON text to the activity through on_Document_Copy_List_For_Lock_Finished. Connection
 * settings come from shared preferences at construction, and a horizontal progress dialog is shown
 * during the work. A type of "-123" in params[2] runs three requests, for types 1, 2 and 3, and
 * concatenates their document_list arrays. Any other type sends a single request whose body, or
 * "Fail", is returned unchanged. The tagging value instance_of travels unchanged from the
 * constructor to the callback.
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

public class Task_Get_Document_Copy_List_For_Lock extends AsyncTask<String, Integer, String> {

    private final int maxProgress = 5;
    private Activity activity;
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mDialog;
    private Post_Run_Callback callback;
    /**
     * Returned as-is in the callback so the activity can tell which of its requests finished.
     */
    private int instance_of;
    public Task_Get_Document_Copy_List_For_Lock(Activity activity, int instance_of) {
        this.activity = activity;
        // The activity must implement this file's Post_Run_Callback, or the cast throws
        // ClassCastException during construction.
        this.callback = (Post_Run_Callback) activity;
        this.instance_of = instance_of;

        mDialog = new ProgressDialog(this.activity);
        // Mode 0 is Context.MODE_PRIVATE; the base URL and the token each have a default, so a
        // missing key never leaves them null.
        SharedPreferences mPrefs = this.activity.getSharedPreferences("Parameters", 0);
        SharedPreferences mSettings = this.activity.getSharedPreferences("settings_preferences", 0);
        SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = mSettings.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // No cancel listener is set, so cancelling only hides the dialog; the request keeps
        // running and the callback still fires.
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
     * params[1] is the customer id, [3] and [4] the date range and [5] an optional agent id, in
     * both branches; params[2] selects the branch.
     */
    @Override
    protected String doInBackground(String... params) {
        // if there is no document type so this is a multiple request.
        if(params[2]!=null && params[2].equals("-123")){
            JSONObject jso = new JSONObject();
            try {
                // Fixed at 0: failed sub-requests return null and are skipped by concatArray
                // rather than reported.
                jso.put("error_code", 0);
                JSONArray jsoData = concatArray(
                        getMultipleDocCopyList(params,1),
                        getMultipleDocCopyList(params,2),
                        getMultipleDocCopyList(params,3)
                        );
                JSONObject tmp = new JSONObject();
                tmp.put("document_list", jsoData);
                // The merged array sits under data.document_list, the same path parsed from each
                // sub-response, so readers of the result need not care which branch ran.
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
        // A null result skips both the callback and the dismissal.
        if (s == null) return;
        callback.on_Document_Copy_List_For_Lock_Finished(s, instance_of);

        try {
            // Exceptions from dismissing, such as when the window has already gone, are caught so
            // they cannot crash the UI thread.
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getDocCopyList(String... params) {
        StringBuilder jsonString;
        HttpURLConnection connection;

        try {
            publishProgress(1);
            connection = (HttpURLConnection) (new URL(SERVER_URL + "Document.List")).openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // 240000 ms for connecting and again for reading; an expiry raises an IOException,
            // which the outer catch turns into "Fail".
            connection.setConnectTimeout(240000);//4min
            connection.setReadTimeout(240000);//4min

            JSONObject jso = new JSONObject();
            try {
                jso.put("api_token", TOKEN);
                // Customer and type are each sent as both ends of their ranges, narrowing the
                // query to one customer and one type between from_date and to_date.
                jso.put("from_customer_id", params[1]);
                jso.put("to_customer_id", params[1]);
                jso.put("from_document_type", params[2]);
                jso.put("to_document_type", params[2]);
                jso.put("from_date", params[3]);
                jso.put("to_date", params[4]);
                if(params[5] != null && !params[5].isEmpty()){
                    jso.put("from_agent_id", params[5]);
                    jso.put("to_agent_id", params[5]);
                }

            } catch (JSONException e) {
                return "Fail";

            }
            OutputStream os = connection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(jso.toString().getBytes());
            os.flush();
            // Only exactly 200 proceeds to reading the body; anything else returns "Fail".
            int i = connection.getResponseCode();
            if (i != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            jsonString = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, which keeps valid JSON intact.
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
     * Returns null on a JSON build error, a non-200 status, an IOException, an unparseable body or
     * a body without a data object, so one type's failure does not stop the others.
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
           // optJSONArray gives null when document_list is missing or not an array.
           return dataObj.optJSONArray("document_list");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skips null inputs and appends elements in order; sizes 4, 0 and null, for example, merge to
     * four elements.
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
     * s is the server text, the merged response, or "Fail"; instance echoes the constructor's
     * instance_of.
     */
    public interface Post_Run_Callback{
        void on_Document_Copy_List_For_Lock_Finished(String s, int instance);
    }
}
