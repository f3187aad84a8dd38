/*
 * Fetches a customer's open documents from the server in the background while a progress dialog is
 * shown, and can fill each document with its line items. doInBackground either posts one
 * Customer.OpenDocuments request with the caller's parameters or, when the document-type parameter
 * is "-123", posts four requests for types 1, 2, 3 and 12 and merges their arrays into one
 * response-shaped object. OpenDocumentsList parses that JSON. In detailed mode each document then
 * gets its own Document.Details request, with one progress step per document. onPostExecute
 * dismisses the dialog and passes a non-null list to the callback while the context is still
 * reachable.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentDetails;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocuments;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocumentsList;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result is a List<OpenDocuments> cast unchecked to T, so callers must use T as that list
 * type.
 */
public class TaskGetOpenDocument<T> extends AsyncTask<String, Integer, T> {

    private Callback mListener;
    /**
     * The context is held weakly so the running task does not keep it alive. It is used for the
     * dialog and for the liveness check before the callback.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Read once in the constructor and reused by every request this task makes.
     */
    private String SERVER_URL, TOKEN;
    private ProgressDialog mProgressDialog;
    /**
     * Turns on the per-document detail requests and the determinate, cancellable progress dialog.
     */
    private boolean mDetailedReport;

    /**
     * Token and server URL are read here, so the context must be usable at construction time, not
     * only when the task runs.
     */
    public TaskGetOpenDocument(Context context, Callback callback, boolean detailedReport) {
        super();
        mWeakReference = new WeakReference<>(context);
        TOKEN = AppUtils.getToken(context);
        SERVER_URL = AppUtils.getServerURL(context);
        mListener = callback;
        mDetailedReport = detailedReport;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(mWeakReference.get(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
            // In detailed mode the bar starts indeterminate until the first progress update. The
            // Cancel button calls cancel(true), which the detail loop checks between documents.
            if (mDetailedReport) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mWeakReference.get().getString(android.R.string.cancel), (dialog, which) -> cancel(true));
                mProgressDialog.setOnCancelListener(dialog -> cancel(true));
            }
            mProgressDialog.setMessage("\u05d0\u05e0\u05d0 \u05d4\u05de\u05ea\u05df...");
            // Back and outside touches are disabled, so in detailed mode the Cancel button is the
            // only way to stop the task.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mProgressDialog.isIndeterminate()) {
            mProgressDialog.setIndeterminate(false);
        }
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected T doInBackground(String... params) {
        // The "-123" document type starts the merged branch, which ignores params[1] and queries
        // types 1, 2, 3 and 12 in turn.
        if (params[1] != null && params[1].equals("-123")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_code", 0);
                // concatArray drops null arrays, so a type whose request fails adds nothing. The
                // merged order is all type 1 documents, then 2, 3 and 12.
                JSONArray jsonArray = concatArray(
                        getMultipleopenDocuments(params, 1),
                        getMultipleopenDocuments(params, 2),
                        getMultipleopenDocuments(params, 3),
                        getMultipleopenDocuments(params, 12));
                // The merged array is wrapped as {"error_code":0,"data":{"open_documents":[...]}},
                // the same shape the server returns, so both branches parse alike.
                JSONObject jsonObject2 = new JSONObject().put("open_documents", jsonArray);
                jsonObject.put("data", jsonObject2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            OpenDocumentsList openDocumentsList = new OpenDocumentsList();
            openDocumentsList.parcelJSONObject(jsonObject.toString());
            List<OpenDocuments> list = openDocumentsList.getOpenDocuments();
            if (mDetailedReport) {
                mProgressDialog.setMax(list.size());
                // Detail requests run one after another on this thread. A cancel takes effect only
                // before the next document.
                for (int i = 0; i < list.size(); i++) {
                    if (isCancelled()) {
                        mProgressDialog.dismiss();
                        return null;
                    }
                    // getDocumentDetails updates this list entry in place rather than returning a
                    // value.
                    getDocumentDetails(list.get(i), list.get(i).getDocument_type(), list.get(i).getDocument_number());
                    publishProgress(i + 1);
                }
            }
            return (T) list;
        } else {
            OpenDocumentsList openDocumentsList = new OpenDocumentsList();
            // getOpenDocuments may return an exception message instead of JSON. Parsing that text
            // is left to OpenDocumentsList.
            openDocumentsList.parcelJSONObject(getOpenDocuments(params));
            List<OpenDocuments> list = openDocumentsList.getOpenDocuments();
            if (mDetailedReport) {
                mProgressDialog.setMax(list.size());
                for (int i = 0; i < list.size(); i++) {
                    if (isCancelled()) {
                        mProgressDialog.dismiss();
                        return null;
                    }
                    getDocumentDetails(list.get(i), list.get(i).getDocument_type(), list.get(i).getDocument_number());
                    publishProgress(i + 1);
                }
            }
            return (T) list;
        }
    }

    /**
     * Posts the caller's four parameters and returns the raw body with lines joined without
     * separators. If an exception occurs, the text read so far plus the exception message is
     * returned, so the result is not always JSON.
     */
    private String getOpenDocuments(String... strings) {
        StringBuilder json = new StringBuilder();
        try {
            URL url = new URL(SERVER_URL + "Customer.OpenDocuments");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // 240000 ms gives four minutes each for connecting and for reading.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                jsonObject.put("customer_id", strings[0]);
                jsonObject.put("document_type", strings[1]);
                jsonObject.put("until_date", strings[2]);
                jsonObject.put("agent_id", strings[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes());
            // A 200 response is read from the input stream. Other codes are read from the error
            // stream, or from the input stream when there is no error stream.
            BufferedReader reader = new BufferedReader(new InputStreamReader((connection.getResponseCode() == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            connection.disconnect();
        } catch (Exception e) {
            json.append(e.getMessage());
        }
        return json.toString();
    }

    /**
     * Same request as getOpenDocuments, but document_type is the given int instead of params[1].
     * Returns data.open_documents, or null when the body is not JSON or lacks either key.
     */
    private JSONArray getMultipleopenDocuments(String[] params, int documentType) {
        StringBuilder jsonString = new StringBuilder();
        try {
            URL url = new URL(SERVER_URL + "Customer.OpenDocuments");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                jsonObject.put("customer_id", params[0]);
                jsonObject.put("document_type", documentType);
                jsonObject.put("until_date", params[2]);
                jsonObject.put("agent_id", params[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes());
            BufferedReader reader = new BufferedReader(new InputStreamReader((connection.getResponseCode() == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            connection.disconnect();
        } catch (Exception e) {
            jsonString.append(e.getMessage());
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString.toString());
            JSONObject data = jsonObject.optJSONObject("data");
            // optJSONObject and optJSONArray return null for missing keys instead of throwing, so
            // a partial response yields null.
            return data != null ? data.optJSONArray("open_documents") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends elements in argument order. For example, arrays of sizes 2, null, 3 and 0 give a
     * 5-element result.
     */
    private JSONArray concatArray(JSONArray... jsonArrays)
            throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray jsonArray : jsonArrays) {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.put(jsonArray.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Requests one document's details and parses them with Gson. itemList is replaced only when
     * data.items is present, so any failure leaves the document unchanged and is not reported.
     */
    private void getDocumentDetails(OpenDocuments openDocuments, int documentType, String documentNumber) {
        StringBuilder json = new StringBuilder();
        try {
            URL url = new URL(SERVER_URL + "Document.Details");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                jsonObject.put("document_type", String.valueOf(documentType));
                jsonObject.put("document_number", documentNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes());
            BufferedReader reader = new BufferedReader(new InputStreamReader((connection.getResponseCode() == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            connection.disconnect();
        } catch (Exception e) {
            json.append(e.getMessage());
        }
        Gson gson = new Gson();
        DocumentDetails detailsObject;
        try {
            detailsObject = gson.fromJson(json.toString(), DocumentDetails.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            // A body that Gson cannot parse, such as an exception message, ends here with the
            // document untouched.
            return;
        }
        if (detailsObject != null && detailsObject.data != null && detailsObject.data.items != null) {
            openDocuments.itemList = detailsObject.data.items;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // The dialog is dismissed before any early return, so it never outlives the task.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A null result comes from the cancel path in the detail loop and skips the callback.
        if (result == null) {
            return;
        }
        if (mWeakReference.get() == null) {
            return;
        }
        if (mListener != null) {
            mListener.OnGetOpenDocumentFinished(result);
        }
    }

    /**
     * Implemented by the receiver of the finished list; the method's own T is matched to the
     * task's result by an unchecked cast.
     */
    public interface Callback {
        /**
         * @param result the list of open documents
         */
        <T> void OnGetOpenDocumentFinished(T result);
    }

}
