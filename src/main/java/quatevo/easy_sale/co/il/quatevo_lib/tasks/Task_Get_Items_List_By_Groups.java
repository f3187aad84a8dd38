/*
 * Fetches the item list once per item group selected in settings and collects each raw response
 * into a list that is handed to the activity through Post_Run_Callback. doInBackground reads the
 * group ids from shared preferences and calls getItemsListByGroup for each one in turn. Each
 * response, or "Fail", is appended to item_list_groups_json_array, which onPostExecute then passes
 * on. The activity must implement the callback, and the progress views are only present with the
 * three-argument constructor.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncTask
 * This class is retrieving the items of each selected item group from the Web API Server by token,
 * the raw JSON response of each group is collected into a list
 *
 **/

public class Task_Get_Items_List_By_Groups extends AsyncTask<String, Integer, String> {
    private String SERVER_URL;
    private String TOKEN;

    private ProgressDialog mDialog;
    private Activity activity;
    private final int maxProgress = 5;
    private Post_Run_Callback callback;
    private SharedPreferences permissions_prefrences;
    private SharedPreferences settings_pref;
    private TextView message, percent;
    private ProgressBar pBar;
    /**
     * Filled on the background thread and read in onPostExecute. AsyncTask runs onPostExecute only
     * after doInBackground returns, so the two never overlap.
     */
    private ArrayList<String> item_list_groups_json_array;

    public interface Post_Run_Callback {
        void on_Get_Items_List_By_Groups_Finished(ArrayList<String> result);
    }//Post_Run_Callback

    public Task_Get_Items_List_By_Groups(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        mDialog = new ProgressDialog(this.activity);
        this.percent = percent;
        this.pBar = pBar;
        // This constructor requires a non-null pBar, because setMax is called on it immediately.
        pBar.setMax(maxProgress);
        SharedPreferences Parameters_prefrences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters_prefrences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        permissions_prefrences = this.activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        settings_pref = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        item_list_groups_json_array = new ArrayList<>();
    }//constractor


    /**
     * Leaves pBar and percent null, so onProgressUpdate skips all progress display.
     */
    public Task_Get_Items_List_By_Groups(Activity activity) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        mDialog = new ProgressDialog(this.activity);
        SharedPreferences Parameters_prefrences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters_prefrences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        permissions_prefrences = this.activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        settings_pref = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        item_list_groups_json_array = new ArrayList<>();
    }//constractor

    @Override
    protected void onPreExecute() {

        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
    }//onPreExecute

    @Override
    protected void onProgressUpdate(Integer... value) {

        // the constructor without progress views leaves them unset
        if (pBar == null || percent == null) {
            return;
        }
        pBar.setProgress(value[0]);
        // Uses the same percentage as the item-list task: step 2 of 5 gives 40.
        int txt = (int) ((Double.valueOf(value[0]) / (double) maxProgress) * (double) 100);

        percent.setText("מוריד בלוק " + value[0] + " מיתוך " + maxProgress + "               %" + txt + " ");

    }//onProgressUpdate

    @Override
    protected String doInBackground(String... params) {
        String Output_Result = "";
        HashSet<String> output = new HashSet<>();
        // When no groups are saved the set is null, and iterator() throws NullPointerException.
        // That exception is caught below and the list stays empty.
        Set<String> group_set = settings_pref.getStringSet("item_group_selected", null);

        try {
            Iterator<String> iterator = group_set.iterator();
            // Requests run one after another in the set's iteration order. A request that returns
            // "Fail" is still appended and the loop continues, so three groups with the second
            // failing give [json, "Fail", json].
            while(iterator.hasNext()){
                String group_id = String.valueOf(iterator.next());
                String get_items_list_result = getItemsListByGroup(group_id);
                item_list_groups_json_array.add(get_items_list_result);
            }
            Output_Result = "Success";
        } catch (Exception e) {
            // Any uncaught exception from a request stops the loop here. Groups already fetched
            // remain in the list.
            Output_Result = "Fail " + e.getMessage();
        }

        return Output_Result;

    }//doInBackground

    /**
     * Posts the token and one item_group_id to Item.List and returns the raw body or "Fail".
     * Progress restarts at step 1 for each group, so the bar cycles 1, 2, 5 per group instead of
     * tracking the whole run.
     */
    private String getItemsListByGroup(String Group_ID){
        String Output_Result = "";
        try {
            publishProgress(1);
            URL url = new URL(SERVER_URL + "Item.List");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("api_token", TOKEN);
                post_dict.put("item_group_id", Group_ID);

            } catch (JSONException e) {

                return "Fail";
            }
            String post_dict_String = post_dict.toString();
            OutputStream os = connection.getOutputStream();
            os.write(post_dict_String.getBytes());
            os.flush();
            // A non-200 status returns "Fail" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                publishProgress(2);
                sb.append(line);
            }
            publishProgress(5);
            connection.disconnect();
            Output_Result = sb.toString();

        } catch (MalformedURLException e) {
            Log.d("TAG", "Fail MalformedURLException" + e.getMessage());
            return "Fail";
        } catch (UnsupportedEncodingException e) {
            Log.d("TAG", "Fail UnsupportedEncodingException" + e.getMessage());
            return "Fail";
        } catch (IllegalStateException e) {
            Log.d("TAG", "Fail IllegalStateException" + e.getMessage());
            return "Fail";
        } catch (IOException e) {
            Log.d("TAG", "Fail IOException" + e.getMessage());
            return "Fail";
        }

        return Output_Result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The string returned by doInBackground is ignored. Failures reach the callback only as
        // "Fail" entries or as a shorter list, for example an empty list when no groups are
        // selected.
        callback.on_Get_Items_List_By_Groups_Finished(item_list_groups_json_array);
    }
}//class
