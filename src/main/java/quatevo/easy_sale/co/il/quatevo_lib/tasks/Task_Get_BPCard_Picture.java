/*
 * Fetches a card image from the server's GetBpCardImage endpoint in the background, writes the raw
 * bytes to the card-images folder and decodes them into a Bitmap for the given ImageView. The
 * first two execute() arguments become URL segments, and the second also serves as the local file
 * name. Any failure returns null and leaves the ImageView unchanged.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Get_BPCard_Picture extends AsyncTask<String, Void, Bitmap> {

    private String SERVER_URL;
    private String cardCode;
    private ImageView imageView_bp;
    private Activity activity;
    private String picture_local_path;


    public Task_Get_BPCard_Picture(Activity activity, ImageView image, String cardCode) {

        imageView_bp = image;
        this.cardCode = cardCode;
        this.activity = activity;

        // The base URL comes from the "Parameters" preferences with a built-in default and must
        // end with "/", because the endpoint is appended directly.
        SERVER_URL = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL","https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

    }


    /**
     * Runs off the UI thread, so the network and file work happens here.
     */
    protected Bitmap doInBackground(String... params) {

        return downloadImage(params);
    }


    /**
     * Runs on the UI thread, which is why the ImageView can be updated here.
     */
    protected void onPostExecute(Bitmap result) {

        if (result != null) {
            imageView_bp.setImageBitmap(result);
            new DB_QuateVo_Handler(activity);

        }
    }


    private Bitmap downloadImage(String[] params) {
        try {
            // Arguments "t" and "C100" give SERVER_URL + "GetBpCardImage/t/C100".
            URL url = new URL(SERVER_URL+"GetBpCardImage/"+params[0]+"/"+params[1]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream is = urlConnection.getInputStream();

            urlConnection.getContentLength();
            byte[] buffer = new byte[2048];
            int bufferLength = 0;
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            File dr = new File(Const_Lib.PATH_IMAGES_CARDS);
            if (!dr.exists()) {
                dr.mkdirs();
            }


            // The second argument is used as the file name as it stands, with no extension added.
            picture_local_path = Const_Lib.PATH_IMAGES_CARDS +  params[1];
            File pictureFile = new File(picture_local_path);
            // The canonical-path check keeps the file name from resolving outside the card-images
            // folder; otherwise the method returns null.
            if (!isInsideFolder(dr, pictureFile)) {
                return null;
            }
            OutputStream fos = new FileOutputStream(pictureFile);

            // Each chunk goes both to the file and to the in-memory buffer, so the image can be
            // decoded without reading the file back.
            while ((bufferLength = is.read(buffer, 0, 2048)) != -1) {
                // add the data in the buffer to the ByteArrayOutputStream
                byteBuffer.write(buffer, 0, bufferLength);

                fos.write(buffer, 0, bufferLength);
            }
            byteBuffer.flush();

            // convert the contents of the ByteArrayOutputStream to an array of bytes
            byte[] imageByteArray = byteBuffer.toByteArray();

            // decodeByteArray returns null for bytes that are not a decodable image, and then
            // onPostExecute leaves the ImageView as it was.
            return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

        } catch (Exception e) {

            // Exceptions are printed, and the method then returns null.
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Appending the separator makes a sibling path that only shares the folder's name prefix fail.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }
}
