/*
 * Downloads the file at a given URL on a background thread, writes its bytes to a fixed file under
 * the library's root path, and then notifies the hosting activity. The constructor casts the
 * activity to Post_Run_Callback, so the activity must implement that interface or construction
 * throws ClassCastException. downloadImage runs inside doInBackground and sets downloadFailed on
 * any exception. onPostExecute reads that flag on the UI thread to decide whether to call back.
 * Progress flows from the read loop through publishProgress to onProgressUpdate, which drives the
 * dialog's bar.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Get_Document_PDF extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    /**
     * Passed unchanged to the callback, so the activity can tell which kind of request finished.
     */
    private boolean prePrintDownloadPdf = false;
    /**
     * Written by downloadImage on the background thread and read in onPostExecute after
     * doInBackground has completed.
     */
    private boolean downloadFailed = false;

    public Task_Get_Document_PDF(Activity activity) {
        this.mActivity = activity;
        this.callback = (Post_Run_Callback) mActivity;
        mDialog = new ProgressDialog(mActivity);
    }

    /**
     * prePrintDownload is only echoed back through on_Get_PDF_Finished and does not change how the
     * download runs.
     */
    public Task_Get_Document_PDF(Activity activity, boolean prePrintDownload) {
        this.mActivity = activity;
        this.callback = (Post_Run_Callback) mActivity;
        mDialog = new ProgressDialog(mActivity);
        this.prePrintDownloadPdf = prePrintDownload;
    }


    public interface Post_Run_Callback {
        public void on_Get_PDF_Finished(boolean prePrintDownloadPdf);
    }

    @Override
    protected String doInBackground(String... strings) {

        Log.d("doInBackground", "starting download of image");
        // Only the first argument is read; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String link = strings[0];
        // The saved file and the downloadFailed flag are what onPostExecute relies on, not the
        // returned bitmap.
        Bitmap bitmap = downloadImage(link);

        return strings.toString();
    }

    protected void onPreExecute(String result) {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // Nothing else shown here opens the dialog, so it first appears with the first progress
        // update.
        mDialog.show();
        // values[0] is the running byte total, measured against the max that was set from the
        // content length.
        mDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {

        // The callback runs only when the download succeeded; it reports only the flag passed
        // to the constructor.
        if (!downloadFailed) {
            callback.on_Get_PDF_Finished(prePrintDownloadPdf);
        }

        // Dismissed whether or not the download succeeded.
        mDialog.dismiss();
    }

    private Bitmap downloadImage(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            InputStream inStream = conn.getInputStream();
            // getContentLength returns -1 when the server sends no length, and that value then
            // becomes the dialog's max.
            int file_size = conn.getContentLength();

            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[2048];
            int bytesRead = 0;
            int totalRead = 0;
            mDialog.setMax(file_size);
            // Reads in chunks of up to 2048 bytes. For example, a 5000-byte body read in full
            // chunks gives reads of 2048, 2048 and 904, publishing totals 2048, 4096 and 5000.
            while ((bytesRead = inStream.read(buffer, 0, buffer.length)) != -1) {
                byteOutStream.write(buffer, 0, bytesRead);
                totalRead += bytesRead;
                publishProgress(totalRead);
            }
            byteOutStream.flush();
            byte[] dData = byteOutStream.toByteArray();

            String path = Const_Lib.PATH_ROOT;
            File directory = new File(path);
            // mkdirs also creates missing parent folders; if it fails, the FileOutputStream below
            // throws and the download is marked failed.
            if (!directory.exists())
                directory.mkdirs();

            // Each download overwrites the same file, so only the latest document is kept.
            File file = new File(path + "/lastDocument.pdf");

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            bos.write(dData);
            bos.flush();
            bos.close();
            // A null from decoding does not set downloadFailed; only exceptions do.
            return BitmapFactory.decodeByteArray(dData, 0, dData.length);
        } catch (Exception ex) {
            // Any exception, whether from a bad URL, the network or the file write, marks the
            // download failed, so no callback is made.
            downloadFailed = true;
            ex.printStackTrace();
        }
        return null;
    }
}
