/*
 * Downloads an image from a URL on a background thread, with a horizontal progress dialog tracking
 * the bytes received. It saves a copy as lastDocumentImage.png under the library's root path and
 * passes the decoded Bitmap to the launching activity. onPreExecute shows the dialog, each read
 * publishes the running byte total, and onPostExecute calls back before dismissing the dialog. On
 * any exception the callback receives null.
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

public class Task_Get_Receipt_IMAGE extends AsyncTask<String,Integer,Bitmap>
{

    /**
     * Must be implemented by the activity passed to the constructor, which is cast to this type.
     */
    public interface Post_Run_Callback
    {
        void on_Get_Receipt_IMAGE_Finished(Bitmap imageBitmap);
    }

    private Post_Run_Callback callback;

    private ProgressDialog mDialog;
    private Activity mActivity;

    public Task_Get_Receipt_IMAGE(Activity activity)
    {
        mActivity=activity;
        callback=(Post_Run_Callback)activity;
        mDialog = new ProgressDialog(mActivity);


    }

    @Override
    protected Bitmap doInBackground(String... params)
    {
        Log.d("doInBackground", "starting download of image");
        // Only the first execute argument is used, as the full image URL.
        return downloadImage(params[0]);
    }

    @Override
    protected void onPreExecute() {

        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        // Set a message for user

        mDialog.setMessage("\u05de\u05d5\u05e8\u05d9\u05d3 \u05ea\u05e2\u05d5\u05d3\u05d4");

        // This message replaces the one set just above, so only this one is displayed.
        mDialog.setMessage("\u05de\u05d5\u05e8\u05d9\u05d3 \u05d4\u05e2\u05ea\u05e7 \u05ea\u05e2\u05d5\u05d3\u05d4, \u05d0\u05e0\u05d0 \u05d4\u05de\u05ea\u05df");

        // Start the state as zero
        mDialog.setProgress(0);
        // At last initiate or start progress bar view by calling show() method
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        mDialog.show();
        // values[0] is the cumulative byte count, for example 4096 after two full reads.
        mDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // The callback runs while the dialog is still open; it is dismissed afterwards.
        callback.on_Get_Receipt_IMAGE_Finished(bitmap);
        mDialog.dismiss();
    }

    private Bitmap downloadImage(String url)
    {
        try
        {
            URL urlObject = new URL(url);

            HttpURLConnection urlConnection;

            urlConnection = (HttpURLConnection) urlObject.openConnection();

            // connecting to the web server
            InputStream inputStream = urlConnection.getInputStream();

            // This total becomes the dialog maximum; it is -1 when the server sends no content
            // length.
            int fileLength = urlConnection.getContentLength();


            // a byte array output stream to store all the read data
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[2048];
            int bufferLength = 0;

            mDialog.setMax(fileLength);
            int downloadedDataSize = 0;

            // Reads up to 2048 bytes at a time until read returns -1; a 5000-byte image read in
            // full chunks publishes 2048, 4096, then 5000.
            while ((bufferLength = inputStream.read(buffer, 0, buffer.length)) != -1)
            {


                baos.write(buffer, 0, bufferLength);


                downloadedDataSize += bufferLength;

                // Update the progress with the number of bytes read so far
                publishProgress(downloadedDataSize);
            }

            baos.flush();
            byte []fileBytes = baos.toByteArray();

            // The directory tree is created if needed, and each run overwrites the previously
            // saved image.
            String pathToSave = Const_Lib.PATH_ROOT;
            File dirObject=new File(pathToSave);
            if(!dirObject.exists())
            {
                dirObject.mkdirs();
            }
            File file=new File(pathToSave+"/lastDocumentImage.png");

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(fileBytes);
            out.flush();
            out.close();


            // Decodes the same bytes that were saved; decodeByteArray returns null if they are not
            // a decodable image.
            return BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception, including a file write failure, so a save error also
        // discards the downloaded image.
        return null;
    }

}
