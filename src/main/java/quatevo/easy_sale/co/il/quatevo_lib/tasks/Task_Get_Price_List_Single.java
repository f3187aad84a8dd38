/*
 * Loads the items of one price list from "PriceList.Items" and passes the raw response to the
 * activity through Post_Run_Callback. The constructor shows a cancelable loading dialog
 * immediately, stores the list code and flag, and reads the URL and token. doInBackground sends
 * the request with printed_only set to the flag. If the parsed reply has error_code 204, it sends
 * the same request again with printed_only false and returns that second body. getPriceList
 * performs each POST, and onPostExecute dismisses the dialog before calling back.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Task_Get_Price_List_Single extends AsyncTask< String, Integer, String >
{
	public interface Post_Run_Callback
	{
		void  on_Get_Price_List_Single_Finished(String result);
	}

	private Post_Run_Callback callback;
    private ProgressDialog progress;
	private Activity 	activity;
	private String 		SERVER_URL;
	private String      TOKEN;
	/**
	 * Sent as the value of "printed_only" in the first request.
	 */
	private boolean 	is_all_items;
	private String 		priceListCode;

	public Task_Get_Price_List_Single(Activity activity,String priceListCode,boolean is_all_items)
	{

	    progress = new ProgressDialog(activity);
        progress.setCancelable(true);
        progress.setMessage("טוען...");
        progress.show();

		this.activity 		= activity;
		this.callback 		= (Post_Run_Callback) activity;
		this.priceListCode 	= priceListCode;
		this.is_all_items 	= is_all_items;

		SharedPreferences prefs = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SharedPreferences settings_prefs = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		SERVER_URL = prefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
		TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
	}

	@Override
	protected String doInBackground(String... params)
	{
		String result = "Fail";

		// compose the JSON object in order to transform it into a string
		JSONObject price_list_single_Json = new JSONObject();
		final JSONObject price_list_all_Json = new JSONObject();
		// Holds the latest response: the first body, or the retry body after a 204.
		String back_Up_for_all = "";
		try
		{
			price_list_single_Json.put("api_token",     	TOKEN);
			price_list_single_Json.put("price_list_id", 	priceListCode);
			price_list_single_Json.put("printed_only", 		is_all_items);

			// The first reply is parsed immediately. A "Fail" or non-JSON body throws
			// JSONException, so the method returns "Fail".
			back_Up_for_all = getPriceList(price_list_single_Json.toString());
            JSONObject json = new JSONObject(back_Up_for_all);
            // getInt throws when error_code is absent, which also ends in "Fail".
            int error_code = json.getInt("error_code");
            // on 204 the request is sent again with printed_only off
            if(error_code == 204)
            {
                price_list_all_Json.put("api_token", 	TOKEN);
                price_list_all_Json.put("price_list_id", priceListCode);
                // The retry reuses price_list_single_Json with only printed_only overwritten.
                // Example: with a flag of true and a 204 reply, the second request sends false;
                // with a flag of false, the retry is identical to the first request.
                price_list_single_Json.put("printed_only", false);

                // The retry body is returned without parsing, so it may be "Fail" or an error
                // reply.
                back_Up_for_all = getPriceList(price_list_single_Json.toString());
            }
		}

		catch (JSONException e)
		{
			// building the request or parsing the response failed
			return result;
		}
		return back_Up_for_all;
	}

	private String getPriceList(String request_json)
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
            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setReadTimeout(4 * 60 * 1000);

            OutputStream os = conn.getOutputStream();
            os.write(request_json.getBytes());
            os.flush();

            // Any non-200 status yields "Fail" without the error body being read.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Fail";

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();

            String line = "";
            try {
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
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
	protected void onPostExecute(String result)
	{

		try {
			// Dismissal is wrapped so that an exception, for example when the dialog's window is
			// gone, is only logged and the callback still runs.
			progress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		callback.on_Get_Price_List_Single_Finished(result);
	}
}
