/*
 * Posts a receipt number and type, together with an API token, to the server's Receipt.Copy
 * endpoint on a background thread. It then reads the document link out of the JSON reply and hands
 * it to the launching activity. The constructor reads the base URL and token from two preference
 * files and keeps the document type and number, which go back to the callback unchanged alongside
 * the link. The request body is built from execute arguments 1 and 2, not from those fields, so
 * callers must pass at least three arguments. A network error or non-200 status produces the
 * string "Fail".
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

public class Task_Get_Receipt_HTML extends AsyncTask<String,Integer,String>
{

    /**
     * Implemented by the activity given to the constructor; the cast there throws
     * ClassCastException if it is not.
     */
    public interface Post_Run_Callback
    {
        void on_Get_Receipt_HTML_Finished(String downloadCode,String documentType,String documentNumber);
    }

    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;

    /**
     * Set only in onPostExecute when the reply parses; otherwise it stays null and null reaches
     * the callback.
     */
    private String pdfLink;
    private String document_type;
    private String document_number;


    @Override
    protected void onProgressUpdate(Integer... values)
    {

    }



    public Task_Get_Receipt_HTML(Activity inActivity,String document_type, String document_number) {

        callback=(Post_Run_Callback)inActivity;

        SharedPreferences sharedPref_Connection = inActivity
                .getSharedPreferences("Parameters",
                        Context.MODE_PRIVATE);
        SharedPreferences prefs = inActivity
                .getSharedPreferences(
                        "settings_preferences", Context.MODE_PRIVATE);

        // Without a saved SERVER_BASE_URL the built-in base is used; the endpoint name is appended
        // directly, so a stored value needs its trailing slash.
        SERVER_URL=sharedPref_Connection.getString("SERVER_BASE_URL",
                "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

        // The token comes from the settings preferences, falling back to the library constant when
        // none is stored.
        TOKEN = prefs.getString(
                Const_Lib.API_TOKEN,
                Const_Lib.TOKEN);

        this.document_type = document_type;
        this.document_number = document_number;

    }

    private final int maxProgress=5;



    @Override
    protected String doInBackground(String[] args) {
        HttpURLConnection conn;

        URL url;

        try {
            publishProgress(1);
            url = new URL(SERVER_URL+"Receipt.Copy");

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject inputJsonObj = new JSONObject();


            try {
                inputJsonObj.put("api_token", TOKEN);
                // Argument 0 is not read here; with fewer than three arguments this throws
                // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
                inputJsonObj.put("receipt_number",args[1]);
                inputJsonObj.put("receipt_type",args[2]);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(inputJsonObj.toString().getBytes());
            os.flush();

            // Any status other than 200 ends the task with "Fail" before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }


            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder sb = new StringBuilder();
            String line;


            // Lines are joined with no separator, which leaves a JSON body intact.
            while ((line = br.readLine()) != null) {
                publishProgress(2);
                sb.append(line);
            }
            publishProgress(maxProgress);


            conn.disconnect();

            publishProgress(maxProgress);
            return sb.toString();

        } catch (IOException e) {
            return "Fail";

        }
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            // A "Fail" result, or a reply without data.document_link, throws JSONException here
            // and leaves pdfLink null.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            pdfLink = String.valueOf(data.getString("document_link"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.on_Get_Receipt_HTML_Finished(pdfLink,document_type,document_number);
    }
}
