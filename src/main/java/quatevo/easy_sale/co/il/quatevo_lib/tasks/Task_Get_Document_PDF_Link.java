/*
 * Requests a copy of a document from the server, optionally fetching a customer's balance first,
 * and passes both results to the context. doInBackground runs the optional balance request and
 * then the document request in sequence on the background thread. customer_balance is kept in a
 * field so that onPostExecute can read it on the UI thread. The context is held weakly and is cast
 * to Post_Run_Callback only at delivery. Delivery is therefore skipped if the context has been
 * collected, and throws ClassCastException if it does not implement the interface. Both requests
 * are JSON POSTs carrying the api token read at construction.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_PDF_Link extends AsyncTask<String, Integer, String> {

    /**
     * Weak, so that a closed screen can be garbage collected while the request is still running.
     */
    private WeakReference<Context> mWeakReference;
    private String TOKEN;
    private String SERVER_URL;
    /**
     * Holds the raw response, "Fail", or the extracted balance string. It stays null when no
     * customer id was given.
     */
    private String customer_balance;

    public interface Post_Run_Callback {
        public void on_Get_Document_PDF_Link_Finished(String result, String string, String customer_id);
    }

    private String customer_id;

    public Task_Get_Document_PDF_Link(Context context) {
        // With no customer id the balance step is skipped, and the callback receives null for both
        // the balance and the id.
        this(context, null);
    }

    public Task_Get_Document_PDF_Link(Context context, String customer_id) {
        this.mWeakReference = new WeakReference<>(context);
        // The token and base URL are read once here, so later settings changes do not affect a
        // task that is already constructed.
        this.TOKEN = AppUtils.getToken(context);
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.customer_id = customer_id;
    }

    @Override
    protected String doInBackground(String... strings) {

        if (customer_id != null) {
            customer_balance = get_customer_balance(customer_id);
            // Only a body from a 200 response is parsed; on "Fail" the field keeps the literal
            // "Fail", and that is what the callback receives.
            if (!customer_balance.equals("Fail")) {
                try {
                    JSONObject jobj_balance = new JSONObject(customer_balance);
                    int error_code = jobj_balance.getInt("error_code");
                    // When error_code is non-zero, the field keeps the whole raw JSON response
                    // rather than a balance value.
                    if (error_code == 0) {
                        JSONObject data = jobj_balance.getJSONObject("data");
                        customer_balance = data.getString("balance");
                    }
                } catch (JSONException e) {
                    // A malformed response also leaves customer_balance holding the raw text.
                    e.printStackTrace();
                }
            }
        }


        return get_doc_pdf_link(strings);
    }

    // region ========== customer_balance ==================

    private String get_customer_balance(String customer_id) {
        try {
            // The endpoint name is appended directly, so the base URL must carry its own trailing
            // separator.
            URL url = new URL(SERVER_URL + "Customer.Balance");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Both the connect and read timeouts are 240000 ms, four minutes each.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {

                jsonParam.put("api_token", TOKEN);
                jsonParam.put("customer_id", customer_id);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            int status = conn.getResponseCode();
            // Any status other than 200 is reduced to "Fail", with no detail of the cause.
            if (status != HttpURLConnection.HTTP_OK)
                return "Fail";
            else {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                conn.disconnect();
                return response.toString();

            }
        } catch (IOException e) {
            return "Fail";
        }
    }

    // endregion

    private String get_doc_pdf_link(String[] strings) {
        StringBuilder response = new StringBuilder();

        try {

            String txt_request_url = SERVER_URL + "Document.Copy";
            URL url = new URL(txt_request_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);


            JSONObject jsonParam = new JSONObject();

            try {
                jsonParam.put("api_token", TOKEN);
                // strings[0] is the document type and strings[1] the document number. With fewer
                // than two arguments an ArrayIndexOutOfBoundsException is thrown, and the outer
                // catch turns it into message text.
                jsonParam.put("document_type", strings[0]);
                jsonParam.put("document_number", strings[1]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonParam.toString().getBytes());

            // getErrorStream is null when there is no error body; getInputStream is then tried,
            // and its exception goes to the catch below.
            InputStream input = (conn.getResponseCode() == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : (conn.getErrorStream() != null) ? conn.getErrorStream() : conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));

            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);

            }

            conn.disconnect();

        } catch (Exception e) {

            response.append(e.getMessage());
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        Context context = mWeakReference.get();
        // Delivery is silently dropped when the context has been garbage collected.
        if (context == null) return;
        ((Post_Run_Callback) context).on_Get_Document_PDF_Link_Finished(result, customer_balance, customer_id);
    }


}
