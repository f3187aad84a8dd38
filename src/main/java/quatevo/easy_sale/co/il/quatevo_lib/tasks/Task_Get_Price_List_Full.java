/*
 * Downloads the items of every price list recorded in the local database, sending one POST to
 * "PriceList.Items" per list, and hands the collected bodies to the activity. The constructor
 * loads the price-list table through DB_QuateVo_Handler, sizes the progress bar to its row count
 * and reads the URL and token. The activity must implement Post_Run_Callback, or the cast throws
 * ClassCastException. doInBackground fetches the lists one after another, publishing the index
 * after each. The result keeps table order, with "Fail" in place of any list whose request failed.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// This class downloads the items of every price list stored in the local table,
// returning one JSON string per price list
public class Task_Get_Price_List_Full extends AsyncTask< String, Integer, ArrayList< String > >
{
    public interface Post_Run_Callback
    {
        void  on_Get_Price_List_Full_Finished(ArrayList<String> result);
    }

    /**
     * Placeholder total of 5; doInBackground overwrites it with the price-list count before the
     * first progress update is published.
     */
    private int maxProgress = 5;
    private Post_Run_Callback callback;
    private Activity activity;
    private String SERVER_URL;
    private String TOKEN;
    private TextView percent;
    private ProgressBar pBar;

    private ArrayList<String> prs_lst;
    private ArrayList<PriceListListObject> p_list_list;

    public Task_Get_Price_List_Full(Activity activity, ProgressBar pBar, TextView percent)
    {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        prs_lst = new ArrayList<>();
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(activity);
        p_list_list = db.getPriceListListTable();

        this.percent = percent;
        this.pBar = pBar;
        this.pBar.setMax(p_list_list.size());

        SharedPreferences prefs = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_prefs = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = prefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The bar shows index + 1. With 4 lists, updates 0..3 set it to 1..4, and the final
        // publishProgress(4) sets 5, which ProgressBar clamps to its max of 4.
        pBar.setProgress(values[0] + 1);

        // The percentage uses the raw index: with 4 lists, the first update shows 0% and the final
        // one 4/4 = 100%. With no lists, the final update computes 0.0 / 0 = NaN, which the int
        // cast turns into 0.
        double percent_temp = Double.valueOf(values[0]) / maxProgress;
        int percent_show = (int)(percent_temp * 100.0);

        // Hebrew label showing the current index, the total and the percentage.
        percent.setText("מוריד מחירון " + values[0] + " מיתוך " + maxProgress + "               %" +  percent_show + " ");
    }

    @Override
    protected ArrayList<String> doInBackground(String... params)
    {
        maxProgress = p_list_list.size();
        for(int i=0; i < p_list_list.size(); i++)
        {
            // The requests run sequentially on the background thread, so total time grows with the
            // number of price lists.
            prs_lst.add(getPriceListJson(p_list_list.get(i).getPriceListCode(), params[0]));
            publishProgress(i);
        }
        publishProgress(maxProgress);
        return prs_lst;
    }

    private String getPriceListJson(String price_list_id,String time_interval)
    {
        HttpURLConnection conn;
        BufferedReader br;
        StringBuilder sb;

        try {
            conn = (HttpURLConnection) (new URL(SERVER_URL + "PriceList.Items")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Timeouts are 8 * 60 * 1000 = 480000 ms, eight minutes each, which is double the
            // other tasks.
            conn.setConnectTimeout(8 * 60 * 1000);
            conn.setReadTimeout(8 * 60 * 1000);

            JSONObject price_list_item = new JSONObject();
            try {
                price_list_item.put("api_token", TOKEN);
                price_list_item.put("price_list_id", price_list_id);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            // getBytes() without an argument encodes the body with the platform default charset.
            os.write(price_list_item.toString().getBytes());
            os.flush();

            // Any non-200 status gives "Fail" without the error body being read.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Fail";

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();

            String line = "";
            try {
                while ((line = br.readLine()) != null)
                    sb.append(line);
            } catch (IOException e) {
                return "Fail";
            }

            conn.disconnect();

        }
        catch(IOException e)
        {
            return "Fail";
        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(ArrayList<String> result)
    {
        // Runs on the main thread; the list holds one string per price-list row, in table order.
        callback.on_Get_Price_List_Full_Finished(result);
    }

}
