/*
 * Downloads the full item list in one POST carrying the API token and returns the raw JSON body,
 * or "Fail", to the activity via Post_Run_Callback. Progress is drawn on a ProgressBar and a
 * TextView supplied by the caller rather than on the dialog. mergeItemListWithStoreQuantity
 * requests a storage report for one storage and writes each item's stock quantity into a given
 * item-list JSON. The base address and token come from shared preferences read in the constructor.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncTask
 * This class is retrieving the list of all items from the Web API Server by token, the result is the raw JSON response
 *
 **/

public class Task_Get_Items_List extends AsyncTask<String, Integer, String> {
    private String SERVER_URL;
    private String TOKEN;

    private ProgressDialog mDialog;
    private  Activity activity;
    /**
     * maxProgress is both the top of the bar and the denominator of the percentage. The steps
     * published are 1, 2 and 5.
     */
    private  final int maxProgress = 5;
    private Post_Run_Callback callback;
    private SharedPreferences permissions_prefrences;
    private SharedPreferences settings_pref;
    private TextView message , percent;
    private ProgressBar pBar;

    public interface Post_Run_Callback{
        void on_Get_Items_List_Finished(String result);
    }//Post_Run_Callback

    public Task_Get_Items_List(Activity activity , ProgressBar pBar , TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback)activity;
        mDialog = new ProgressDialog(this.activity);
        this.percent = percent;
        this.pBar =  pBar;
        // pBar must be non-null, because setMax is called on it immediately. percent is only
        // touched in onProgressUpdate.
        pBar.setMax(maxProgress);
        SharedPreferences Parameters_prefrences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters_prefrences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        permissions_prefrences = this.activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        settings_pref = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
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

        pBar.setProgress(value[0]);
        // The step becomes a percentage of maxProgress: step 2 gives 2/5*100 = 40, step 5 gives
        // 100, and the cast truncates any fraction.
        int txt = (int)((Double.valueOf(value[0] )/(double)maxProgress ) * (double)100);

        // The label combines the current step, maxProgress and the computed percentage.
        percent.setText("מוריד בלוק " + value[0] + " מיתוך " +maxProgress +  "               %"+ txt +  " ");

    }//onProgressUpdate

    @Override
    protected String doInBackground(String... params) {

        String Output_Result;
        try{
            publishProgress(1);
            // Unlike the storage-report request in this class, no timeouts are set here, so
            // HttpURLConnection defaults apply.
            URL url = new URL(SERVER_URL +"Item.List");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            JSONObject post_dict = new JSONObject();
            try {
                post_dict.put("api_token", TOKEN);

            } catch (JSONException e) {

                return "Fail";
            }
            String post_dict_String = post_dict.toString();
            OutputStream os = connection.getOutputStream();
            os.write(post_dict_String.getBytes());
            os.flush();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Step 2 is repeated for every line, so the bar holds at 40% until the read ends
                // and then jumps to 100%.
                publishProgress(2);
                sb.append(line);
            }
            publishProgress(5);
            connection.disconnect();
            Output_Result = sb.toString();

        }
        catch (MalformedURLException e){
                    // MalformedURLException and UnsupportedEncodingException extend IOException,
                    // so their catches must come before the IOException one. Every branch logs
                    // under "TAG" and returns the same "Fail".
                    Log.d("TAG", "Fail MalformedURLException" + e.getMessage());
                    return "Fail";
        }
        catch (UnsupportedEncodingException e){

                Log.d("TAG", "Fail UnsupportedEncodingException" + e.getMessage());
                return "Fail";

        }
        catch (IllegalStateException e){

                // IllegalStateException is unchecked. Catching it means it reaches the callback as
                // "Fail" instead of ending the task with an exception.
                Log.d("TAG", "Fail IllegalStateException" + e.getMessage());
                return "Fail";

        }
        catch(IOException e){

                    Log.d("TAG", "Fail IOException" + e.getMessage());
                    return "Fail";
        }
        return Output_Result;
    }//doInBackground

    /**
     * Fetches the storage report for Store_ID and merges each reported quantity into the items of
     * Item_List_Data, returning the updated item-list JSON text or "Fail". Item_List_Data must
     * contain data.item_list, and the report must contain data.item_storage_report, with each
     * element carrying an integer item_id.
     */
    private String mergeItemListWithStoreQuantity(String Item_List_Data , String Store_ID){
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
                // Both range ends equal Store_ID, so the report covers that single storage.
                post_dict.put("from_storage_id", Store_ID);
                post_dict.put("to_storage_id", Store_ID);
            } catch (JSONException e) {

                return "Fail";
            }
            OutputStream os = connection.getOutputStream();
            os.write(post_dict.toString().getBytes());
            os.flush();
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

        // A response body that is literally "Fail" is treated the same as a failed request.
        if(Output_Result.equals("Fail")){
            return "Fail";
        }
        else{
            JSONObject Item_List_Obj = null;
            try {
                Item_List_Obj = new JSONObject(Item_List_Data);
                JSONObject store_report_obj = new JSONObject(Output_Result);
                // getJSONObject and getJSONArray throw JSONException when a key is missing, which
                // ends the merge before any item is changed.
                JSONArray item_list_array = Item_List_Obj.getJSONObject("data").getJSONArray("item_list");
                JSONArray item_store_report_array = store_report_obj.getJSONObject("data").getJSONArray("item_storage_report");


                for (int i=0 ; i < item_list_array.length() ; i ++){


                    // The element is parsed into a new object from its text, so changes to it do
                    // not reach the array until they are written back below.
                    JSONObject item_list_json = new JSONObject(item_list_array.get(i).toString());
                    int item_id = item_list_json.getInt("item_id");

                    for( int j = 0 ; j < item_store_report_array.length() ; j++){

                        JSONObject item_store_report_json = new JSONObject(item_store_report_array.get(j).toString());
                        double num = item_store_report_json.getDouble("quantity");
                        int store_item_id = item_store_report_json.getInt("item_id");

                        // For example, item_id 7 matching a report entry with quantity 3.5 adds
                        // "quantity": 3.5 to item 7. Items with no matching entry get no quantity
                        // key, and only the first matching entry is used.
                        if(store_item_id ==  item_id ){
                            item_list_json = item_list_json.put("quantity" , num);
                            // Writes the modified copy back at index i; without this step the
                            // quantity would be lost.
                            item_list_array.put(i , item_list_json);
                            // Removing the matched entry shortens later scans, so a second item
                            // with the same item_id will not find that entry.
                            item_store_report_array.remove(j);
                            break ;
                        }

                    }
                }

            } catch (JSONException e) {
                // A parse failure only prints the stack trace. Items updated before the failure
                // keep their quantity in the returned text.
                e.printStackTrace();
            }

            Item_List_Data = Item_List_Obj.toString();
            return Item_List_Data;
        }
    }


    @Override
    protected void onPostExecute (String result){
        // The result passes straight through: either raw JSON or "Fail".
        callback.on_Get_Items_List_Finished(result);
    }
}
