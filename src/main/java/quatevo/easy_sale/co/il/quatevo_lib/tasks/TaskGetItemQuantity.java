/*
 * Fetches the current stock quantity of one item from the server and, when the reply has
 * error_code 0, writes it into the local database before returning. Both the request and the
 * database update run in doInBackground. The listener in onPostExecute is therefore called after
 * the local row is updated, and it gets the raw reply whether that is success JSON, error JSON or
 * an exception message. No progress dialog is shown, and the item id is the first argument to
 * execute.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetItemQuantity extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    private String SERVER_URL;
    private String TOKEN;

    public TaskGetItemQuantity(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection;
        StringBuilder result = new StringBuilder();

        try {
            URL url = new URL(SERVER_URL + "Item.Quantity");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject jsonMain = new JSONObject();
            try {
                jsonMain.put("api_token", TOKEN);
                // strings[0] is the item id, and it is also used as the database key below.
                jsonMain.put("item_id", strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonMain.toString().getBytes());

            BufferedReader bufferedReader;
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                bufferedReader = urlConnection.getErrorStream() != null ?
                        new BufferedReader(new InputStreamReader(urlConnection.getErrorStream())) :
                        new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            result.append(e.getMessage());
        }

        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            // A nonzero code, missing fields or a non-JSON reply skips the database update; the
            // reply is still returned unchanged.
            if (jsonObject.getInt("error_code") == 0) {
                // Quantity is read as a double and stored in its String form, so a quantity of 5
                // is stored as 5.0.
                double quantity = jsonObject.getJSONObject("data").getDouble("quantity");
                // The database handler needs a live context; if the caller is gone, the update is
                // skipped.
                if (mWeakReference.get() != null) {
                    new DB_QuateVo_Handler(mWeakReference.get()).updateItemQuantity(strings[0], String.valueOf(quantity));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Called even when the request failed, so listeners must check error_code themselves; s is
        // never null because it comes from a StringBuilder.
        if (mListener != null) {
            mListener.OnGetItemQuantityFinished(s);
        }
    }

    public interface Callback {

        void OnGetItemQuantityFinished(String result);
    }
}
