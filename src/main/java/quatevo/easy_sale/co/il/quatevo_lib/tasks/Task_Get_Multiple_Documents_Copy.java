/*
 * Requests one combined copy of several documents from the server, saves it as a PDF and offers it
 * through a share chooser. The constructor reads the server base URL and API token from shared
 * preferences and shows a progress dialog at once. doInBackground posts the document type and
 * number pairs to "Document.Copies" and returns the raw response body or the "Fail" sentinel.
 * onPostExecute parses that body: a nonzero error_code shows the server's client_message, while
 * zero passes the returned link to downloadPDF. downloadPDF starts a second task that writes the
 * file and opens the chooser, and the progress dialog stays up until one of these steps ends.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import quatevo.easy_sale.co.il.quatevo_lib.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentsCopy;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Multiple_Documents_Copy extends AsyncTask< String, Integer, String >
{
    private Activity        mActivity;
    /**
     * Shown by the constructor, so it appears as soon as the task is built, even before execute.
     * It is dismissed either in onPostExecute on a failure path or by the download task when it
     * finishes.
     */
    private ProgressDialog  mProgressDialog;
    /**
     * Read from the "Parameters" preferences, with a built-in default when unset. Endpoint names
     * are appended directly to it, so a stored value needs its trailing "/".
     */
    private String          SERVER_URL;
    private String          TOKEN;
    /**
     * Each entry becomes one object in "document_list", in list order.
     */
    private ArrayList<DocumentsCopy> arrayList;


    public Task_Get_Multiple_Documents_Copy(Activity mActivity, ArrayList<DocumentsCopy> arrayList)
    {
        this.mActivity = mActivity;
        this.arrayList = arrayList;
        SharedPreferences prefs = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_prefs = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = prefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = settings_prefs.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Sentinel returned on every failure path; onPostExecute compares against it with equals
        // before trying to parse JSON.
        String result = "Fail";
        StringBuilder sb = new StringBuilder();

        JSONObject copies_to_Json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try
        {
            // Both timeouts are 4 * 60 * 1000 = 240000 ms, which is four minutes.
            HttpURLConnection conn = (HttpURLConnection) (new URL(SERVER_URL + "Document.Copies")).openConnection();
            conn.setReadTimeout(4 * 60 * 1000);
            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            try
            {
                //compose the request JSON object
                copies_to_Json.put("api_token", TOKEN);

                // Example: two documents produce {"api_token":...,
                // "document_list":[{"document_type":..,"document_number":..},{..}]}. An empty list
                // sends an empty array.
                for(int i=0; i < arrayList.size(); i++) {
                    JSONObject doc_json = new JSONObject()
                            .put("document_type", arrayList.get(i).getDocument_type())
                            .put("document_number", arrayList.get(i).getDocument_number());

                    jsonArray.put(doc_json);
                }

                try {
                    copies_to_Json.put("document_list",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }

            }
            catch (JSONException e)
            {
                // building the JSON object failed
                e.printStackTrace();
                return result;
            }

            //convert the JSON object into a byte array and write it to
            //the connection
            byte[] outputBytes = copies_to_Json.toString().getBytes("UTF-8");
            // Opening the output stream commits the POST, and the body is written as UTF-8 bytes.
            // getResponseCode then blocks until the server replies.
            OutputStream os = conn.getOutputStream();
            os.write(outputBytes);

            // read the response body, or the error body when the code isn't 200
            BufferedReader br;
            // Non-200 replies are read from the error stream, so a server error body in JSON still
            // reaches onPostExecute. Lines are joined without separators, which JSON parsing
            // tolerates.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            else
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

            String line = "";
            while ((line = br.readLine()) != null)
                sb.append(line);
        }
        catch (Exception e)
        {
            // Any connection, write or read exception collapses to the "Fail" sentinel.
            return result;
        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result)
    {
        if(result.equals("Fail"))
        {
            Toast.makeText(mActivity, "action failed", Toast.LENGTH_SHORT).show();
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            return;
        }

        try
        {
            // A missing error_code, or a body that is not JSON, throws JSONException. That case is
            // handled below by only closing the dialog, with no message shown.
            JSONObject json = new JSONObject(result);
            int error_code = json.getInt("error_code");

            if (error_code != 0)
            {
                // update UI with error message
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                new AlertDialog.Builder(mActivity).setMessage(json.getString("client_message")).setPositiveButton(android.R.string.ok, null).show();
            }
            else
            {
                // On success the PDF URL sits in data.document_link. The dialog is left showing
                // until the download task finishes.
                JSONObject data = json.getJSONObject("data");
                String pdf_link = data.getString("document_link");
                downloadPDF(pdf_link);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    private void downloadPDF(final String pdf_link)
    {
        // The anonymous task ignores its params and reads the captured final pdf_link instead.
        AsyncTask<String, Integer, Boolean> dnldAsyncTask = new AsyncTask<String, Integer, Boolean>()
        {
            @Override
            protected Boolean doInBackground(String... params)
            {
                URL url ;
                try
                {
                    url = new URL(pdf_link);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = c.getInputStream();
                    c.getContentLength();
                    byte data[] = new byte[2048];
                    int count;
                    // A single fixed file name is used, so each download overwrites the previous
                    // document.
                    File file = new File(Const_Lib.PATH_ROOT_FOR_PDF + "last_document.pdf");
                    // When the path check fails, the thrown exception lands in the catch below and
                    // the task reports false.
                    if (AppUtils.CheckIfPathExists(file))
                    {
                        FileOutputStream fos = new FileOutputStream(file);
                        while ((count = inputStream.read(data, 0, data.length)) != -1)
                        {
                            fos.write(data, 0, count);
                        }
                        fos.close();
                        inputStream.close();
                    }
                    else
                    {
                        throw new Exception();
                    }
                    // A zero-length download is deleted but true is still returned. onPostExecute
                    // then finds no file and skips the chooser without any message.
                    if (file.length() == 0)
                        file.delete();

                    return true;
                }
                catch (Exception e)
                {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);

                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                if (result)
                {
                    File mFile = new File( Const_Lib.PATH_ROOT_FOR_PDF + "last_document.pdf");
                    // The content URI comes from FileProvider with authority packageName +
                    // ".provider". The app's declared provider must use the same authority, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", mFile);
                    if (mFile.exists())
                    {
                        try
                        {
                            // Builds an ACTION_SEND intent of type application/pdf carrying the
                            // file URI as EXTRA_STREAM, wraps it in a chooser and sets
                            // FLAG_ACTIVITY_NEW_TASK on the chooser intent.
                            mActivity.startActivity(Intent.createChooser(new Intent().setAction(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri),"Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                            Toast.makeText(mActivity,"failed to open document",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(mActivity, "failed to open document", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Runs on the shared thread pool instead of AsyncTask's default serial executor.
        dnldAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
