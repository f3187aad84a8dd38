/*
 * Downloads an item image from the server, saves it under the images folder, shows it in an
 * ImageView and records the saved path in the local database. doInBackground builds the URL from
 * two arguments, streams the bytes both to a file and to memory, and decodes the in-memory copy.
 * It also sets itemCode and itemImageLink, which onPostExecute then reads on the UI thread. The
 * view and the database are updated only when decoding produced a bitmap.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Get_Item_Image extends AsyncTask<String, Integer, Bitmap> {

    private ImageView imageView = null;

    private Activity mActivity;
    private String SERVER_URL;
    /**
     * Set by downloadImage on the background thread and read by onPostExecute afterwards.
     */
    private String itemCode;
    private String itemImageLink;

    public Task_Get_Item_Image(Activity activity, ImageView imageView) {
        this.imageView = imageView;
        this.mActivity = activity;

        SharedPreferences mp_Params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = mp_Params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

    }


    @Override
    protected Bitmap doInBackground(String... strings) {
        return downloadImage(strings);
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        // Only a decoded bitmap updates the view and the stored image link.
        if (result != null) {
            imageView.setImageBitmap(result);

            DB_QuateVo_Handler DB = new DB_QuateVo_Handler(mActivity);
            DB.updateItemImageLink(itemCode, itemImageLink);
        }

    }


    private Bitmap downloadImage(String[] strings) {
        itemCode = strings[1];
        try {
            // strings[0] and strings[1] become path segments after "GetImage/", and strings[1] is
            // also the item code. For example, "a" and "17" request SERVER_URL + "GetImage/a/17".
            URL imageUrl = new URL(SERVER_URL + "GetImage/" + strings[0] + "/" + strings[1]);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            InputStream inStream = conn.getInputStream();
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();


            byte[] buffer = new byte[2048];
            int bytesRead = 0;

            String path = Const_Lib.PATH_IMAGES;
            File directory = new File(path);
            if (!directory.exists())
                directory.mkdirs();

            // The name is "item" + code + ".jpg" directly under PATH_IMAGES. For example, code 17
            // gives PATH_IMAGES + "item17.jpg", so PATH_IMAGES must end with a separator.
            itemImageLink = Const_Lib.PATH_IMAGES + "item" + strings[1] + ".jpg";
            File file = new File(itemImageLink);

            // Any earlier image for the same item is removed before the new one is written.
            if (file.exists())
                file.delete();


            FileOutputStream fos = new FileOutputStream(file);


            // Each chunk goes to both the file and the in-memory buffer, so the network is read
            // only once.
            while ((bytesRead = inStream.read(buffer, 0, buffer.length)) != -1) {
                byteOutStream.write(buffer, 0, bytesRead);
                fos.write(buffer, 0, bytesRead);

            }
            byteOutStream.flush();
            byte[] dData = byteOutStream.toByteArray();


            // Returns null when the bytes are not a decodable image. onPostExecute then leaves the
            // view and the database unchanged, even though the file has already been written.
            return BitmapFactory.decodeByteArray(dData, 0, dData.length);
        } catch (Exception ex) {
            // On any exception null is returned, and onPostExecute does nothing.
            ex.printStackTrace();
        }
        return null;
    }
}
