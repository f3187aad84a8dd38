/*
 * Downloads item images one by one and saves each as a JPEG file under Const_Lib.PATH_IMAGES. The
 * second constructor supplies the list of items whose codes name the images. doInBackground calls
 * downloadImage for each item, and that method streams the server response into "item_<code>.jpg"
 * and counts the non-empty files it saves. The one-argument constructor also writes a placeholder
 * image to Const_Lib.PATH_IMAGE_DEFAULT the first time it is needed. onPostExecute shows the count
 * in a toast and reports success or failure through Post_Run_Callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import quatevo.easy_sale.co.il.quatevo_lib.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ServerImageList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ServerImageListeObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Task_Get_Delta_Items_Images extends AsyncTask<String, Integer, Boolean> {
    private String SERVER_URL;
    /**
     * Items to download; only the two-argument constructor assigns this list.
     */
    private ArrayList<ServerImageListeObject> imgList;

    private Activity mActivity;
    private Post_Run_Callback callback;
    /**
     * Number of image files saved with non-empty content; it is written on the background thread
     * and read in onPostExecute.
     */
    private int count = 0;
    private int maxProgress = 100;
    private ProgressBar pBar;
    private TextView percent;

    public Task_Get_Delta_Items_Images(Activity mActivity) {
        this.mActivity = mActivity;
        callback = (Post_Run_Callback) mActivity;
        new DB_QuateVo_Handler(mActivity);
        new ServerImageList();
        SharedPreferences Parameters = this.mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        percent = percent;
        // Checks for the default placeholder image and creates it only when the file is missing.
        File chk = new File(Const_Lib.PATH_IMAGE_DEFAULT);

        if (!chk.exists()) {
            Toast.makeText(mActivity, "Create Default File For The First Time", Toast.LENGTH_LONG).show();
            try {
                // The placeholder drawable is compressed to JPEG at quality 100 and copied in
                // 1024-byte chunks to the default path. Any failure is swallowed, so the
                // constructor still completes.
                BitmapDrawable bitmap = (BitmapDrawable) ContextCompat.getDrawable(mActivity, R.drawable.itemholdergrid);
                Bitmap b1 = bitmap.getBitmap();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                b1.compress(Bitmap.CompressFormat.JPEG, 100, os);
                byte[] array = os.toByteArray();
                System.out.println("........length......" + array);
                InputStream is = new ByteArrayInputStream(array);
                OutputStream out = new FileOutputStream(Const_Lib.PATH_IMAGE_DEFAULT);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                is.close();
                out.close();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets the image list and the server URL only; it does not create the placeholder file.
     */
    public Task_Get_Delta_Items_Images(Activity activity, ArrayList<ServerImageListeObject> list) {
        imgList=list;
        mActivity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences Parameters = this.mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    @Override
    protected Boolean doInBackground(String... paramss) {
        Log.d("doInBackground", "starting download of image");
        try {
            // downloadImage catches its own errors and its return value is not checked, so one
            // failed image does not stop the loop; false comes only from an exception thrown
            // outside downloadImage.
            for (int i = 0; i < imgList.size(); i++) {
                downloadImage(imgList.get(i).getItemCode());
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Toast.makeText(mActivity, "Total images download " + count, Toast.LENGTH_LONG).show();
        if (result)
            Toast.makeText(mActivity, "Total images download " + count, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(mActivity, "Fail Downloading images", Toast.LENGTH_LONG).show();
        // The callback gets true when the loop finished and false when it threw; count is reported
        // separately in the toast.
        callback.on_Get_Delta_Items_Images_Finished(result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    private boolean downloadImage(String imgUrl) {
        // The item code is appended directly to the "GetImage/sdfs/" path, and the same code names
        // the saved file.
        String url = SERVER_URL + "GetImage/sdfs/" + imgUrl;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            urlConnection.getContentLength();
            byte[] buffer = new byte[2048];
            int bufferLength = 0;
            // Creates the images directory on first use before any file is written into it.
            File chk = new File(Const_Lib.PATH_IMAGES);
            if (!chk.exists()) {
                chk.mkdirs();
            }
            File dstFile = new File(Const_Lib.PATH_IMAGES + "item_" + imgUrl + ".jpg");
            // The resolved destination must lie directly inside the images directory. For example,
            // a code containing "../" resolves elsewhere, and the method returns false without
            // writing.
            if (!dstFile.getCanonicalPath().startsWith(chk.getCanonicalPath() + File.separator)) {
                inputStream.close();
                urlConnection.disconnect();
                return false;
            }
            FileOutputStream fos = new FileOutputStream(dstFile);
            // Copies the response in 2048-byte chunks until read returns -1.
            while ((bufferLength = inputStream.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            // an empty download leaves no image file behind
            if (dstFile.length() == 0) {
                dstFile.delete();
                return true;
            }
            // Only non-empty files reach this line, so count equals the number of images actually
            // stored.
            count++;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Implemented by the activity passed to either constructor; receives the overall success flag.
     */
    public interface Post_Run_Callback {
        void on_Get_Delta_Items_Images_Finished(boolean result);
    }

}
