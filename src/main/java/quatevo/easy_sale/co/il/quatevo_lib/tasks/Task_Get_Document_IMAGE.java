/*
 * Downloads an image from the URL in url[0] while a progress dialog counts the bytes received. The
 * bytes are buffered in memory, written to lastDocumentImage.png under Const_Lib.PATH_ROOT, and
 * then decoded into a Bitmap. onPostExecute passes the bitmap, null after any failure, to the
 * activity's Post_Run_Callback and closes the dialog.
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

public class Task_Get_Document_IMAGE extends AsyncTask<String, Integer, Bitmap> {

    private ProgressDialog mDialog;
    private Activity mActivity;
    private Post_Run_Callback callback;


    public Task_Get_Document_IMAGE(Activity activity){
        mActivity = activity;
        callback = (Post_Run_Callback) mActivity;
        mDialog = new ProgressDialog(mActivity);
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        Log.d("doInBackground", "starting download of image");
        return downloadImage(url[0]);

    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("מוריד תעודה");
        // This replaces the message set just above, so only the second text is shown.
        mDialog.setMessage("מוריד העתק תעודה, אנא המתן");
        mDialog.setProgress(0);
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // show() on each update brings the dialog back if the user cancelled it; when it is
        // already showing, the call has no effect.
        mDialog.show();
        mDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // result is null if any step threw or if BitmapFactory could not decode the bytes.
        callback.on_Get_Doc_IMAGE_Finished(result);
        mDialog.dismiss();
    }

    // Downloads the image, saves a copy under PATH_ROOT and decodes it
    private Bitmap downloadImage(String urlString) {
        Bitmap mBitmap;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            InputStream is = connection.getInputStream();
            // getContentLength returns -1 when the server sends no length; the value becomes the
            // dialog maximum, and progress is the cumulative byte count.
            int fileLength = connection.getContentLength();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2 * 1024];

            int read;
            mDialog.setMax(fileLength);
            int len = 0;
            while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, read);
                len += read;
                publishProgress(len);
            }
            baos.flush();
            byte[] imageInByteArray = baos.toByteArray();

            File dir = new File(Const_Lib.PATH_ROOT);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The same file name is used every time, so each download replaces the previous copy;
            // the bytes are written as received, whatever their format.
            File file = new File(Const_Lib.PATH_ROOT + '/' + "lastDocumentImage.png");

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(imageInByteArray);
            bos.flush();
            bos.close();


            // decodeByteArray returns null for bytes that are not a decodable image, and that null
            // is returned without an exception.
            mBitmap = BitmapFactory.decodeByteArray(imageInByteArray, 0, imageInByteArray.length);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mBitmap;
    }

    public interface Post_Run_Callback{
        void on_Get_Doc_IMAGE_Finished(Bitmap b);
    }

}
