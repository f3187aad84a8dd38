/*
 * Fetches one document's details by POSTing the document number (params[1]) and type (params[2])
 * to the server's Document.Details endpoint and returns the raw body, or "Fail" on any error. Base
 * URL and token are read from shared preferences at construction. When a Callback listener is
 * given, the result goes only to that listener; otherwise it goes to the activity's
 * Post_Run_Callback along with the is_doc_copy_to flag.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_Details extends AsyncTask<String, Integer, String> {

    private final int maxProgress = 5;
    private Activity activity;
    private String SERVER_URL;
    private String TOKEN;
    private Post_Run_Callback callback;
    /**
     * Passed back unchanged to on_Get_Document_Details_Finished; it is not used when a listener is
     * set.
     */
    private boolean is_doc_copy_to = false;
    private Callback mListener;
    public Task_Get_Document_Details(Activity activity, boolean copy,Callback mListener) {
        this.mListener = mListener;
        this.is_doc_copy_to = copy;
        this.activity = activity;
        // The cast happens even when a listener is supplied, so the activity must implement
        // Post_Run_Callback in every case.
        this.callback = (Post_Run_Callback) activity;

        SharedPreferences mPrefs = activity.getSharedPreferences("Parameters", 0);
        SharedPreferences mSettings = this.activity.getSharedPreferences("settings_preferences", 0);
        SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = mSettings.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

    }
    /**
     * Without a listener, results always go to the activity's Post_Run_Callback.
     */
    public Task_Get_Document_Details(Activity activity, boolean copy){
        this(activity,copy,null);
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder jsonString;
        HttpURLConnection connection;

        try {
            // With no dialog and no onProgressUpdate override, the publishProgress calls in this
            // method show nothing.
            publishProgress(1);
            connection = (HttpURLConnection) (new URL(SERVER_URL + "Document.Details")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jso = new JSONObject();
            try {
                jso.put("api_token", TOKEN);
                jso.put("document_number", params[1]);
                jso.put("document_type", params[2]);

            } catch (JSONException e) {
                return "Fail";

            }
            OutputStream os = connection.getOutputStream();
            os.write(jso.toString().getBytes());
            os.flush();
            int i = connection.getResponseCode();
            // Any status other than 200 returns "Fail" without reading the body.
            if (i != 200) {
                return "Fail";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            jsonString = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                publishProgress(2);
                jsonString.append(line);
            }
            publishProgress(5);
            connection.disconnect();
        } catch (IOException e1) {
            return "Fail";
        }
        publishProgress(5);
        return jsonString.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener takes precedence; in both routes the string may be the literal "Fail" and
        // must be checked before parsing as JSON.
        if(mListener!=null)mListener.OnDocumentDetailsFinishListener(s);
        else callback.on_Get_Document_Details_Finished(s, is_doc_copy_to);
    }

    public interface Post_Run_Callback{
        void on_Get_Document_Details_Finished(String s, boolean copy);
    }

    public interface Callback{
        void OnDocumentDetailsFinishListener(String json);
    }
}
