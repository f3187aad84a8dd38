/*
 * Uploads a local file to the UploadAttachedToReceipt endpoint and tells the starting Activity
 * whether the server accepted it. execute takes three receipt fields at indexes 1 to 3 and the
 * file path at index 4. The fields become a URL-encoded path segment, and the file bytes are
 * streamed as the POST body. The raw reply, or an error marker, goes to onPostExecute. There it is
 * read as JSON and reduced to "Success" or "Fail" for Post_Run_Callback, which the Activity must
 * implement.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

//Upload a file to the server; the receipt details are sent URL-encoded in the request path
public class Task_Upload_Signed_Receipt extends AsyncTask<String, Void, String> {
    private Activity activity;
    private DB_QuateVo_Handler handler;
    private String SERVER_URL;
    private Item imageLink;
    private Post_Run_Callback callback;
    public Task_Upload_Signed_Receipt(Activity myAct) {
        this.activity = myAct;
        // Throws ClassCastException if the Activity does not implement this task's
        // Post_Run_Callback.
        this.callback = (Post_Run_Callback) activity;
        SharedPreferences mPrefs = activity.getSharedPreferences("Parameters", 0);
        this.SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }


    @Override
    protected String doInBackground(String... requests) {
        String encodedHeader=null;
                try {

            // Index 0 is ignored. For "7", "jpg" and "sign", the text "7;jpg;sign" becomes
            // "7%3Bjpg%3Bsign" once URLEncoder escapes the semicolons.
            encodedHeader = URLEncoder.encode(requests[1]+";"+requests[2]+";"+requests[3], "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        String fullUrl=SERVER_URL + "UploadAttachedToReceipt/"+encodedHeader;
        return sendFileToServer(requests[4],fullUrl);

    }

    private String getJson(String[] data) {
        JSONObject json = new JSONObject();

        try {
            json.put("DocEntry", data[1]);
            json.put("FileExtension", data[2]);
            json.put("FileName", data[3]);
            json.put("FileType", data[4]);
            return json.toString();
        } catch (JSONException e) {
            return "Fail";
        }
    }

    /**
     * Yields the reply body on success. It yields "outofmemoryerror" when writing a chunk runs out
     * of memory and "error" for every other failure, because responseString starts as "error" and
     * the outer catch leaves it unchanged.
     */
    public String sendFileToServer(String fullPathToFile, String urlFull) {

        int maxBufferSize = 1024;
        String responseString = "error";
        Log.e("Image filename", fullPathToFile);
        Log.e("url",urlFull);
        try {
            FileInputStream is = new FileInputStream(new File(fullPathToFile));
            URL url = new URL(urlFull);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // With chunked streaming, each 1024-byte piece goes out as it is written, with no
            // Content-Length.
            conn.setChunkedStreamingMode(maxBufferSize);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // available() gives the bytes still unread from a local file, and that sets each chunk
            // size. A 3000-byte file is sent as 1024, 1024 and 952 bytes. Then available() returns
            // 0, read returns 0 and the loop stops. The buffer is sized once, and later chunks
            // never exceed it because the remainder only shrinks.
            int bytesAvailable = is.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = is.read(buffer, 0, bufferSize);
            Log.e("Image length", bytesAvailable + "");
            while (bytesRead > 0) {
                try {
                    try {
                        dos.write(buffer, 0, bufferSize);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return "outofmemoryerror";
                    }
                    bytesAvailable = is.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = is.read(buffer, 0, bufferSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "error";
                }

            }

            int serverResponseCode = conn.getResponseCode();

            // Error statuses of 400 and above make getInputStream throw IOException, which leaves
            // the result as "error". The reply's line breaks are dropped.
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            responseString=sb.toString();

            is.close();
            dos.flush();
            dos.close();

        } catch (Exception e) {
            // A null message becomes the text "null" through the concatenation with "".
            Log.e("Send file Exception", e.getMessage() + "");
        }
        return responseString;

    }

    protected void onPostExecute(String result) {
        try {

            // Plain markers such as "error" are not JSON. They throw JSONException and are
            // reported as "Fail", as is a reply without an integer ErrorCode.
            JSONObject jResObj = new JSONObject(result);
            // The server signals success with ErrorCode 0. Any other value is treated as failure.
            if (jResObj.getInt("ErrorCode") == 0) {
                Toast.makeText(activity, "Image Uploaded", Toast.LENGTH_LONG).show();
                this.callback.on_Upload_Signed_Receipt_Finished("Success");
            } else {
                Toast.makeText(activity, "Fail to upload image", Toast.LENGTH_LONG).show();
                this.callback.on_Upload_Signed_Receipt_Finished("Fail");
            }
        } catch (JSONException e) {
            Toast.makeText(activity, "Fail to upload image", Toast.LENGTH_LONG).show();
            this.callback.on_Upload_Signed_Receipt_Finished("Fail");
        }

    }
    public interface Post_Run_Callback {
        void on_Upload_Signed_Receipt_Finished(String result);
    }
}
