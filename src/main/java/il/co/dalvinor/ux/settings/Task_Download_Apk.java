/*
 * Downloads an APK from the versions server into the public Downloads directory on a background
 * thread, with a horizontal progress dialog shown while it runs. onPreExecute builds the dialog on
 * the UI thread. doInBackground streams the response to disk and publishes percentages, which
 * onProgressUpdate applies to the bar. onPostExecute dismisses the dialog and reports the outcome
 * through the onFinish callback. The server base URL comes from the "Parameters" shared
 * preferences, and the request path is built from the Apk's folder and file names.
 */
package il.co.dalvinor.ux.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.Apk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Download_Apk extends AsyncTask<String, Integer, Boolean>{

    private Activity mActivity;
    private Apk mApk;
    private onFinish callback;
    private ProgressDialog mProgressDialog;


    public Task_Download_Apk(Activity activity,Apk apk,onFinish callback) {
        this.mActivity = activity;
        mApk = apk;
        this.callback = callback;
    }

    /**
     * Receives true only when the whole response body reached the file; an exception while
     * connecting, reading or writing gives false.
     */
    public interface onFinish{
        void onFinishDownload(boolean isValid);
    }


    @Override
    protected void onPreExecute() {
        if(mActivity != null) {
            mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (mProgressDialog.isIndeterminate()) {
            mProgressDialog.setIndeterminate(false);
        }
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {

            // The base URL comes from the "VERSIONS_SERVER_URL" preference, with a built-in
            // fallback when it is unset; the folder name goes in the path and the file name goes
            // in the FileName query parameter.
            URL url = new URL(mActivity.getSharedPreferences("Parameters", 0).getString("VERSIONS_SERVER_URL", "http://203.0.113.10:555/") + "Store.svc/APK/YOUR_SUPPORT_TOKEN/"+mApk.getFolderName()+"?FileName="+mApk.getFileName());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            // Used only to turn bytes read into a percentage; for example, a 2048000-byte body
            // with 1024000 bytes read so far publishes 50.
            int lengthOfFile = conn.getContentLength();

            is = conn.getInputStream();
            if(is != null){
                // the input stream is closed whether or not writing the file succeeds
                try {
                    // The same target file is reused on every download: createNewFile does nothing
                    // if the file already exists, and FileOutputStream then truncates it before
                    // writing.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Const_Lib.NAME_APK_FILE);
                    file.createNewFile();
                    try (OutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        long total = 0;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            total += bytesRead;
                            publishProgress((int) (total * 100 / lengthOfFile));
                            output.write(buffer, 0, bytesRead);
                        }
                        output.flush();
                    }
                } finally {
                    is.close();
                }
                // Reached only after the read loop hits end of stream; the final return false is
                // reached only when getInputStream returned null.
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The check is needed because the dialog exists only when an activity was supplied to the
        // constructor.
        if((mProgressDialog != null) && (mProgressDialog.isShowing())){ mProgressDialog.dismiss(); }
        callback.onFinishDownload(result);
    }
}
