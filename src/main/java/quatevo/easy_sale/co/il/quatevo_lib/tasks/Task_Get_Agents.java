/*
 * Collects the agent cards by requesting the customer list twice, once for type 60 and once for
 * type 61, and merges both replies into one list of BPCard entries for the launching Activity.
 * doInBackground runs the two requests in order and parses them into the employee_names field.
 * onPostExecute then passes that list to Post_Run_Callback; the string result is always "Success"
 * and is not used. A failure in either request only shortens the list and is never reported as an
 * error.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Agents extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    /**
     * Filled on the background thread and read in onPostExecute. AsyncTask finishes doInBackground
     * before onPostExecute runs, so the callback sees the finished list. A new list replaces it on
     * each run.
     */
    private ArrayList<BPCard> employee_names;
    private Context context;
    private String TOKEN;

    public Task_Get_Agents(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the Activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;
        SharedPreferences Parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_pref = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        this.TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected String doInBackground(String... params) {

        String BPJSONS[] = new String[2];

        // customer types 60 and 61 are the agent card types
        for (int i = 60; i < 62; i++) {
            // i = 60 is stored at index 0 and i = 61 at index 1. A failed request stores "Fail",
            // which concutJSONs cannot parse and so skips.
            BPJSONS[i - 60] = getJsonByCardType(String.valueOf(i));
        }

        concutJSONs(BPJSONS[0], BPJSONS[1]);

        // Always "Success", even when both requests failed. Callers see failures only as a shorter
        // or empty list.
        return "Success";
    }

    /**
     * Parses both responses into a fresh list. A nonzero error_code or a parse error in the first
     * only skips to the second.
     */
    private void concutJSONs(String s, String s1) {

        employee_names = new ArrayList<>();
        JSONArray jsonArray;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(s);
            if(!(jsonObject.getInt("error_code")==0))
                throw new JSONException("error_code");
            jsonObject = jsonObject.getJSONObject("data");
            jsonArray = jsonObject.getJSONArray("customer_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_tmp = jsonArray.getJSONObject(i);
                // Entries are filtered by type again, so only types 60 and 61 are kept even if the
                // server returns others.
                if (json_tmp.getString("customer_type").equals("60") || json_tmp.getString("customer_type").equals("61")) {
                    // The display name is the last name, a space, then the first name. A missing
                    // field throws JSONException, which drops the rest of that response but keeps
                    // the entries already added.
                    BPCard bp = new BPCard(json_tmp.getString("last_name") + " " + json_tmp.getString("first_name"), json_tmp.getString("customer_id"), json_tmp.getString("customer_type"));
                    employee_names.add(bp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject = new JSONObject(s1);
            // A nonzero error_code here returns with the entries from the first response already
            // in the list.
            if(!(jsonObject.getInt("error_code")==0))
                return;
            jsonObject = jsonObject.getJSONObject("data");
            jsonArray = jsonObject.getJSONArray("customer_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_tmp = jsonArray.getJSONObject(i);
                if (json_tmp.getString("customer_type").equals("60") || json_tmp.getString("customer_type").equals("61")) {
                    BPCard bp = new BPCard(json_tmp.getString("last_name") + " " + json_tmp.getString("first_name"), json_tmp.getString("customer_id"), json_tmp.getString("customer_type"));
                    employee_names.add(bp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one Customer.List request for card_type and returns the body lines joined together. It
     * returns "Fail" on a JSON build error, a status other than 200 or an I/O error. No timeouts
     * are set, so the platform defaults apply.
     */
    private String getJsonByCardType(String card_type) {
        URL url;
        HttpURLConnection conn;

        StringBuilder response = new StringBuilder();
        BufferedReader br;

        try {
            url = new URL(SERVER_URL + "Customer.List");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                jsonObject.put("customer_type", card_type);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String t;

                while ((t = br.readLine()) != null) {
                    response.append(t);
                }
            } else {
                return "Fail";
            }
            conn.disconnect();

        } catch (IOException e) {
            return "Fail";
        }

        return response.toString();

    }

    @Override
    protected void onPostExecute(String result) {

        // Passes the field filled in doInBackground rather than the result string, which is always
        // "Success".
        callback.on_Get_Agents_Finished(employee_names);

    }

    public interface Post_Run_Callback {
        void on_Get_Agents_Finished(ArrayList<BPCard> employee_names);
    }

}
