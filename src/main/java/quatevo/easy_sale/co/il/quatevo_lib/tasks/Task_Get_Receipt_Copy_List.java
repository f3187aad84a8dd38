/*
 * Queries the server's "Receipt.List" endpoint for receipts in a date range and returns the raw
 * response to the activity through Post_Run_Callback. The constructor reads the URL and token and
 * casts the activity to the callback. The params are: index 1 an optional customer id, indexes 2
 * and 3 the from and to dates, and index 4 an optional agent id; index 0 is not read. The result
 * is the body on HTTP 200, or "Fail" on any other status or any exception.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Receipt_Copy_List extends AsyncTask< String, Integer, String >
{
	public interface Post_Run_Callback
	{
		void  on_Receipt_Copy_List_Finished(String result);
	}

	private Post_Run_Callback callback;
	private Activity 	activity;
	private String 		SERVER_URL;
	private String 		TOKEN;

	public Task_Get_Receipt_Copy_List(Activity activity)
	{
		this.activity = activity;
		this.callback = (Post_Run_Callback) activity;
		SharedPreferences prefs = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SharedPreferences settings_prefs = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		SERVER_URL = prefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
		TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
	}

	@Override
	protected String doInBackground(String... params)
	{
		String                  result = "Fail";
		HttpURLConnection       conn;
		BufferedReader          br;
		StringBuilder           sb;

		try
		{
			// There is no onProgressUpdate override, so this value is never shown.
			publishProgress(1);
			conn = (HttpURLConnection) (new URL(SERVER_URL + "Receipt.List")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(4 * 60 * 1000);
			conn.setReadTimeout(4 * 60 * 1000);

			JSONObject price_list_item = new JSONObject();
			try
			{
				price_list_item.put("api_token", TOKEN);

				// One id fills both bounds, which narrows the query to exactly that customer. A
				// null or empty id sends no customer filter.
				if (params[1] != null && !params[1].isEmpty()) {
					price_list_item.put("from_customer_id", params[1]);
					price_list_item.put("to_customer_id", params[1]);
				}

				price_list_item.put("from_date", params[2]);
				price_list_item.put("to_date", params[3]);
				// The receipt type is fixed at 1 for both bounds.
				price_list_item.put("from_receipt_type", 1);
				price_list_item.put("to_receipt_type", 1);
				// The length check lets callers pass only four params. Fewer than four throws
				// ArrayIndexOutOfBoundsException, which escapes the JSONException handler and
				// reaches the outer catch, returning "Fail".
				if(params.length >= 5)
				{
					if(params[4] != null && !params[4].isEmpty())
					{
						price_list_item.put("from_agent_id",params[4]);
						price_list_item.put("to_agent_id",params[4]);
					}
				}
			}
			catch (JSONException e)
			{
				return "Fail";
			}

			OutputStream os = conn.getOutputStream();
			os.write(price_list_item.toString().getBytes());
			os.flush();

			// Any non-200 status returns "Fail" without the error body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return result;

			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			sb = new StringBuilder();

			String line = "";

			while ((line = br.readLine()) != null)
				sb.append(line);

			conn.disconnect();
		} catch (Exception e) {
			return result;
		}

		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Runs on the main thread with either the response body or "Fail".
		callback.on_Receipt_Copy_List_Finished(result);
	}
}
