/*
 * Downloads a picture for every item in the download list that the local database returns, on a
 * background thread, and writes each item's local image path back to the database. The constructor
 * loads that list, sizes the progress bar to it, and makes sure the images folder and a
 * placeholder JPEG exist. doInBackground then walks the list. Items whose file is already in the
 * folder are only relinked. The rest go through downloadImage, which shrinks files over 512000
 * bytes with reduce_bitmap_size. onPostExecute reports the download count, or -1 on failure, to
 * the hosting Activity through Post_Run_Callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quatevo.easy_sale.co.il.quatevo_lib.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Get_All_Items_Images extends AsyncTask<String, Integer, Boolean> {

    /*************************************************************************
     ************************** Private Members ******************************
     ***********************************************************************/

    private Activity mActivity;
    /**
     * The hosting Activity cast to the callback interface; the constructor throws
     * ClassCastException if the Activity does not implement Post_Run_Callback.
     */
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private ProgressBar pBar;
    private TextView percent;
    /**
     * Counts only files downloaded with a non-zero length in this run; items whose image was
     * already on disk are not counted.
     */
    private int count = 0;
    /**
     * Reset to the list size in doInBackground and used as the divisor for the percentage in
     * onProgressUpdate.
     */
    private int maxProgress = 100;
    /**
     * Sent to the callback in place of a count whenever doInBackground returns false, whatever the
     * exception was.
     */
    private int ERROR_DOWNLOAD_STORAGE_PERMISSION = -1;
    private DB_QuateVo_Handler handler;
    private ItemList itemList;
    /**
     * Shared between downloadImage, which sets it to the target path, and doInBackground, which
     * stores it in the database after a successful download.
     */
    private String lastItemImageLink;

    /*************************************************************************
     ************************* Constructor & Init  ***************************
     ***********************************************************************/
    public Task_Get_All_Items_Images(Activity activity, ProgressBar progressBar, TextView tv) {
        mActivity = activity;
        callback = (Post_Run_Callback) activity;

        handler = new DB_QuateVo_Handler(activity);
        // The list is fetched once here, on the constructing thread, and doInBackground iterates
        // this same object.
        itemList = handler.getItemsImageListDownload();
        SharedPreferences shared_params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared_params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

        percent = tv;
        pBar = progressBar;
        // The maximum equals the item count, so publishProgress(k + 1) fills the bar exactly at
        // the last item.
        pBar.setMax(itemList.getItem_list().size());


        // default image
        File dr = new File(Const_Lib.PATH_IMAGES);
        if (!dr.exists()) {
            dr.mkdirs();
        }
        File image_default = new File(Const_Lib.PATH_IMAGE_DEFAULT);
        // The placeholder is written only once; later runs find the file and reuse it.
        if (!image_default.exists()) { // not exist yet
            // Any failure here, including a drawable that is not a BitmapDrawable, is swallowed by
            // the empty catch: no placeholder is written, but construction still completes.
            try {
                // create default image
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mActivity, R.drawable.itemholdergrid)).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 100 into memory, and those bytes are
                // copied to the file below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                //Write file
                InputStream is = new ByteArrayInputStream(byteArray);
                OutputStream os = new FileOutputStream(Const_Lib.PATH_IMAGE_DEFAULT);
                byte[] data = new byte[1024];
                int length;
                // Copies the in-memory JPEG to the placeholder file in 1024-byte chunks until read
                // returns -1.
                while ((length = is.read(data)) > 0) {
                    os.write(data, 0, length);
                }
                //Close streams
                is.close();
                os.close();
            } catch (Exception e) {
            }
        }
    }

    /*************************************************************************
     **************************** Async Task *********************************
     ***********************************************************************/

    @Override
    protected Boolean doInBackground(String... args) {

        Log.d("doInBackground", "starting download of image");

        try {
            // With 40 items, progress runs from 1 to 40 and 40 is the percentage divisor.
            maxProgress = itemList.getItem_list().size();
            Item itm;
            for (int k = 0; k < itemList.getItem_list().size(); k++) {
                itm = itemList.getItem_list().get(k);
                // check_existing_images lists and scans the whole images folder once for each
                // item.
                if (!check_existing_images(itemList.getItem_list().get(k).getItemCode())) {
                    // image not exist in folder

                    if (downloadImage(itm)) {
                        // Runs only when downloadImage returns true; a failed download leaves the
                        // item's stored link unchanged.
                        handler.updateItemImageLink(itm.getItemCode(), lastItemImageLink);
                    }

                } else { // image exist
                    // Built the same way as in downloadImage, so both branches store the same form
                    // of path.
                    String itm_img_tmp = Const_Lib.PATH_IMAGES + "item_" + itm.getItemCode() + ".jpg";
                    lastItemImageLink = itm_img_tmp;
                    handler.updateItemImageLink(itm.getItemCode(), itm_img_tmp);
                }

                // k + 1, so the first item reports 1 and the last reports the list size.
                publishProgress(k + 1);
            }
        } catch (Exception e) {
            // Any exception stops the remaining items; images already saved stay on disk and their
            // links stay updated.
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        pBar.setProgress(progress[0]);

        // Converting to Double avoids integer division truncating to 0: progress 3 of 40 gives
        // 0.075 × 100 = 7.5, cast to 7.
        int per = (int) ((Double.valueOf(progress[0]) / maxProgress) * 100);
        // Shows the current item number, the total and the percentage as one status line.
        percent.setText("מוריד תמונה " + progress[0] + " מיתוך " + maxProgress + "               %" + per + " ");
    }

    /**
     * Fetches from the item's own stored image link, not from SERVER_URL, and saves the file as
     * item_<code>.jpg. It returns true whenever no exception is thrown, including when an empty
     * download is deleted.
     */
    private boolean downloadImage(Item itm) {
        String gs_path = itm.getItemImageLink();
        String url_string = gs_path;
        try {
            URL url = new URL(url_string);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream is = urlConnection.getInputStream();

            // The returned length is ignored; the copy loop simply reads until the end of the
            // stream.
            urlConnection.getContentLength();
            byte[] buffer = new byte[2048];
            int bufferLength = 0;

            String itm_img_tmp = Const_Lib.PATH_IMAGES + "item_" + itm.getItemCode() + ".jpg";
            // Set before the folder check, so it holds this item's path even when the method then
            // returns false; doInBackground reads it only after a true result.
            lastItemImageLink = itm_img_tmp;
            File outputFile = new File(Const_Lib.PATH_IMAGES + "item_" + itm.getItemCode() + ".jpg");
            // The canonical-path check stops an item code containing segments such as "../" from
            // placing the file outside the images folder.
            if (!isInsideFolder(new File(Const_Lib.PATH_IMAGES), outputFile)) {
                is.close();
                urlConnection.disconnect();
                return false;
            }
            // Opening the stream truncates any existing file of the same name.
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                // Copies in 2048-byte chunks until read returns -1.
                while ((bufferLength = is.read(buffer, 0, 2048)) != -1) {
                    fos.write(buffer, 0, bufferLength);

                }
            } finally {
                // Closing in finally also runs when a read or write throws; that exception then
                // reaches the outer catch and the method returns false.
                fos.close();
                is.close();
                urlConnection.disconnect();
            }
            // Deleting an empty download stops check_existing_images from treating the item as
            // present on the next run.
            if (outputFile.length() == 0)
                outputFile.delete();
            else
                count++;

            // Files over 512000 bytes are recompressed in place; a file deleted above has length 0
            // and skips this.
            if (outputFile.length() > 512000){
                reduce_bitmap_size(outputFile);
            }

        } catch (final Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Appending the separator makes "/x/images_old/a" fail against folder "/x/images"; a target
     * equal to the folder itself also fails.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Strips "item_" and ".jpg" from each file name and compares the rest with the code exactly:
     * "item_A12.jpg" becomes "A12". replace removes every occurrence, not only the prefix and
     * suffix.
     */
    private boolean check_existing_images(String itm_code) {
        File dr = new File(Const_Lib.PATH_IMAGES);
        if (!dr.exists()) {
            dr.mkdirs();
        }
        // list() returns null if the folder cannot be read; the loop condition then ends at once,
        // and the result is false.
        String[] images_in_folder = dr.list();

        for (int k = 0; images_in_folder != null && k < images_in_folder.length; k++) {
            images_in_folder[k] = images_in_folder[k].replace("item_", "");
            images_in_folder[k] = images_in_folder[k].replace(".jpg", "");
            if (images_in_folder[k].equals(itm_code)) { // image exist in folder
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second reads the pixels at a
     * power-of-two sample size. The file is then overwritten with the smaller JPEG. It returns
     * null on any exception; downloadImage ignores the return value.
     */
    public File reduce_bitmap_size(File f_in) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(f_in);
            android.graphics.BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            // With dimensions of 800 by 600: 400 by 300 gives 2, 200 by 150 gives 4, and 100 by 75
            // gives 8. Then 50 by 37 fails because 37 < 50, so the image is decoded at 100 by 75.
            int scaleFactor = 1;
            // Find the correct scale value. It should be the power of 2.
            while (true) {
                if (o.outWidth / scaleFactor / 2 >= 50 && o.outHeight / scaleFactor / 2 >= 50) {
                    scaleFactor *= 2;
                } else {
                    break;
                }
            }
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Doubling from 1 keeps the sample size a power of two, which is the sample size the
            // decoder applies as given.
            o2.inSampleSize = scaleFactor;
            fis = new FileInputStream(f_in);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            // createNewFile does nothing if the file exists; opening the FileOutputStream
            // truncates it before the smaller JPEG is written at quality 100.
            f_in.createNewFile();
            FileOutputStream fo = new FileOutputStream(f_in);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);

            return f_in;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the UI thread; true passes count, and false passes ERROR_DOWNLOAD_STORAGE_PERMISSION
     * (-1).
     */
    @Override
    protected void onPostExecute(Boolean isCompleted) {
        if (isCompleted)
            callback.on_Get_All_Items_Images_Finished(count);
        else
            callback.on_Get_All_Items_Images_Finished(ERROR_DOWNLOAD_STORAGE_PERMISSION);
    }

    /************************************************************************
     **************************** Callback Interface ************************
     ***********************************************************************/
    public interface Post_Run_Callback {
        /**
         * count_done is either the number of downloaded files or -1.
         */
        void on_Get_All_Items_Images_Finished(int count_done);
    }
}
