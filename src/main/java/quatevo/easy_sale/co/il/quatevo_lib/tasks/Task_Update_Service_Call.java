/*
 * Posts a service call update as one JSON object to the ServiceCallUpdate endpoint on a background
 * thread, then hands the server's reply to the Activity that started it. Both constructors cast
 * that Activity to Post_Run_Callback, so it must implement the interface. The JSON fields come
 * from the key/value list given to the second constructor or, when no list was given, from fifteen
 * positional strings passed to execute. The callback gets the response body, or the literal "Fail"
 * on a non-200 status or an I/O error.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.objects.RequestValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Sends the edited service call details to the server
public class Task_Update_Service_Call extends AsyncTask<String, Integer, String> {
    private Activity activity;
    /**
     * Read from the "Parameters" preferences when the task is built. Endpoint names are appended
     * directly to it, so a stored value needs its trailing slash.
     */
    private String SERVER_URL;
    /**
     * Null when the task is built with the one-argument constructor, which makes doInBackground
     * use the positional request array.
     */
    private ArrayList<RequestValues> requestValues;
    private Task_Update_Service_Call.Post_Run_Callback callback;

    public Task_Update_Service_Call(Activity myAct) {
        this.activity = myAct;
        // Throws ClassCastException if the Activity does not implement Post_Run_Callback.
        this.callback = (Task_Update_Service_Call.Post_Run_Callback)this.activity;
        SharedPreferences mPrefs = this.activity.getSharedPreferences("Parameters", 0);
        this.SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    public Task_Update_Service_Call(Activity myAct, ArrayList<RequestValues> requestValues) {
        this.activity = myAct;
        this.requestValues = requestValues;
        this.callback = (Task_Update_Service_Call.Post_Run_Callback)this.activity;
        SharedPreferences mPrefs = this.activity.getSharedPreferences("Parameters", 0);
        this.SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    protected void onPreExecute() {
    }

    protected String doInBackground(String... requests) {
        try {
            // Reports progress value 1, but onProgressUpdate ignores it.
            this.publishProgress(new Integer[]{Integer.valueOf(1)});
            URL url = new URL(this.SERVER_URL + "ServiceCallUpdate");
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both the connect and the read timeout are 240000 ms, which is four minutes.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);
            JSONObject jsonParam = new JSONObject();
            // Each RequestValues pair becomes one JSON field. JSONObject.put replaces an existing
            // key, so for a repeated key the last pair wins.
            if (this.requestValues != null) {
                try {
                    for(int OUT = 0; OUT < this.requestValues.size(); ++OUT) {
                        jsonParam.put(this.requestValues.get(OUT).getKey(), this.requestValues.get(OUT).getValue());
                    }
                } catch (JSONException e) {
                    // Only prints the trace. The fields added before the failure are still sent.
                    e.printStackTrace();
                }
            } else {
                try {
                    // requests must hold at least fifteen entries in this fixed order, from
                    // CardCode at index 0 to StatusID at index 14. The keys go out spelled exactly
                    // as written.
                    jsonParam.put("CardCode", requests[0]);
                    jsonParam.put("EndDate", requests[1]);
                    jsonParam.put("EndTime", requests[2]);
                    jsonParam.put("StartDate", requests[3]);
                    jsonParam.put("StartTime", requests[4]);
                    jsonParam.put("callID", requests[5]);
                    jsonParam.put("contctCode", requests[6]);
                    jsonParam.put("createDate", requests[7]);
                    jsonParam.put("custmrName", requests[8]);
                    jsonParam.put("descrption", requests[9]);
                    jsonParam.put("internalSN", requests[10]);
                    jsonParam.put("itemCode", requests[11]);
                    jsonParam.put("itemName", requests[12]);
                    jsonParam.put("subject", requests[13]);
                    jsonParam.put("StatusID", requests[14]);
                } catch (JSONException e) {
                    return "Fail";
                }
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            // Any status other than 200 returns "Fail" without reading the body.
            if (urlConnection.getResponseCode() != 200) {
                return "Fail";
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line;
                // readLine strips line breaks, so a multi-line reply reaches the callback as one
                // joined string.
                while((line = in.readLine()) != null) {
                    sb.append(line);
                }

                urlConnection.disconnect();
                return sb.toString();
            }
        } catch (IOException e) {
            return "Fail";
        }
    }

    protected void onPostExecute(String result) {
        // Runs on the UI thread. The callback can tell failure from a real reply only by the
        // literal "Fail".
        this.callback.on_Update_Service_Call_Finished(result);
    }

    protected void onProgressUpdate(Integer... values) {
    }

    public interface Post_Run_Callback {
        void on_Update_Service_Call_Finished(String result);
    }
}
