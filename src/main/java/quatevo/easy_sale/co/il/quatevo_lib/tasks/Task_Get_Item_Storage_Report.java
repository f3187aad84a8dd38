/*
 * Requests a stock-by-storage report in one POST and delivers the raw JSON text, or "Fail", to the
 * launching activity through Post_Run_Callback. The constructor reads the base address and the API
 * token from two shared-preference files. doInBackground builds a filter body from its params and
 * posts it, and onPostExecute passes the result on. No progress UI is shown.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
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

/**
 * Extends AsyncTask
 * This class is retrieving the storage report of specific item by token,
 *
 * The AsyncTask reads these parameters:
 * Second - Item Id ("-1" for all items)
 * Third  - Storage Id (null for all storages)
 **/
public class Task_Get_Item_Storage_Report extends AsyncTask<String, Void, String> {
    private String SERVER_URL;
    private String TOKEN;
    private Activity mActivity;

    public interface Post_Run_Callback{
        void On_Get_Item_Storage_Report_Finished(String result);
    }
    private Post_Run_Callback callback;

    public Task_Get_Item_Storage_Report(Activity activity) {
        this.mActivity = activity;
        this.callback = (Post_Run_Callback)activity;
        SharedPreferences Parameters_prefrences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_pref = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = Parameters_prefrences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        // The token is read from settings_preferences under Const_Lib.API_TOKEN, falling back to
        // Const_Lib.TOKEN when unset. It is read once here, so a later change only affects tasks
        // constructed afterwards.
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected String doInBackground(String... params) {
        String Output_Result;
        try{
            URL url = new URL(SERVER_URL +"Item.StorageReport");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("api_token", TOKEN);
                // params[0] is not read. params[1] must be non-null, since calling equals on null
                // throws NullPointerException, and only IOException is caught below.
                if(!params[1].equals("-1")) {
                    // Setting both range ends to the same id limits the report to that one item.
                    // With "-1", neither key is sent and the request carries no item filter.
                    post_dict.put("from_item_id", params[1]);
                    post_dict.put("to_item_id", params[1]);
                }
                // Storage uses the same range approach: an id such as "3" sends from_storage_id
                // and to_storage_id both as "3", while null sends neither.
                if(params[2] != null) {
                    post_dict.put("from_storage_id", params[2]);
                    post_dict.put("to_storage_id", params[2]);
                }
            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = connection.getOutputStream();
            os.write(post_dict.toString().getBytes());
            os.flush();
            // A non-200 response returns "Fail" without reading the body. Network errors caught
            // below also return "Fail", so the callback cannot tell the two cases apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {

                sb.append(line);
            }

            connection.disconnect();

            Output_Result = sb.toString();

        }catch(IOException e){
            return "Fail";
        }
        return Output_Result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The callback receives either the concatenated body lines or "Fail".
        callback.On_Get_Item_Storage_Report_Finished(result);
    }

}
