/*
 * Posts a customer card as JSON to the server's Customer.Update method on a background thread and
 * hands the reply text, with the same card, to the launching activity, which must implement
 * Post_Run_Callback. The constructor reads the server URL and token through AppUtils and stores
 * the token in a static field, so the body built later in doInBackground uses the token of the
 * most recently constructed task. A cancelable progress dialog is shown before the request and
 * dismissed just before the callback runs.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the edited customer to Customer.Update; the raw reply (or "Fail") goes to the activity.
 */
public class Task_Update_Card extends AsyncTask<String, Integer, String> {

    /**
     * Read by BPCard.createJSONObject, which adds api_token and customer_id while is_edit_contact
     * is set and then clears it.
     */
    public static String TOKEN;
    public static volatile Boolean is_edit_contact = false;
    private ProgressDialog mDialog;
    private String SERVER_URL;
    private Post_Run_Callback callback;
    private BPCard bpCard;

    public Task_Update_Card(Activity a, BPCard bp) {
        this.bpCard = bp;
        // The cast throws ClassCastException at construction if the activity does not implement
        // this class's Post_Run_Callback.
        this.callback = (Post_Run_Callback) a;
        this.mDialog = new ProgressDialog(a);
        SERVER_URL = AppUtils.getServerURL(a);
        TOKEN = AppUtils.getToken(a);
    }

    @Override
    protected void onPreExecute() {
        mDialog.setCancelable(true);
        mDialog.setMessage("מעדכן לקוח...");
        mDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Must come before createJSONObject on the next line; set afterwards, the body would be
        // built without the edit fields.
        is_edit_contact = true;
        byte[] body = bpCard.createJSONObject().toString().getBytes();
        try {
            URL url = new URL(SERVER_URL + "Customer.Update");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Connect and read each wait up to 240000 ms, four minutes, so a stalled server keeps
            // the dialog up that long per phase before the IOException turns into "Fail".
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body);
            outputStream.flush();

            // Any status other than 200, even another 2xx code, returns "Fail" without reading the
            // body, so the callback never sees a server error message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder jsonString = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply reaches the callback as one
            // string; an empty 200 body gives an empty string, not "Fail".
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            connection.disconnect();
            return jsonString.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        mDialog.dismiss();
        callback.on_Update_Card_Finished(s, bpCard);
    }

    public interface Post_Run_Callback {
        void on_Update_Card_Finished(String response, BPCard card);
    }
}
