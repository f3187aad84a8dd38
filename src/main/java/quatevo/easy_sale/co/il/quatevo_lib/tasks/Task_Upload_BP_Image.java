/*
 * Uploads a photo to the UploadBPPhoto endpoint as a raw POST body and shows a toast with the
 * outcome. execute takes the image file path at index 0 and a code at index 1. The image is
 * decoded and scaled down until its pixel data fits 2048000 bytes. It is then re-encoded as JPEG
 * at quality 75 and placed after the code, which sits in a fixed 20-byte field. doInBackground
 * yields "Success" only for status 200 and "Fail" for any other status or any exception.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Upload_BP_Image extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private BPCard bpImageLink;
    private DB_QuateVo_Handler handler;
    private String SERVER_URL;

    public Task_Upload_BP_Image(Activity myAct) {
        this.activity = myAct;
        SharedPreferences mPrefs = activity.getSharedPreferences("Parameters", 0);
        this.SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    public Task_Upload_BP_Image(Activity myAct, BPCard item) {
        this.activity = myAct;
        this.bpImageLink = item;
        this.handler = new DB_QuateVo_Handler(myAct);
        SharedPreferences mPrefs = activity.getSharedPreferences("Parameters", 0);
        this.SERVER_URL = mPrefs.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    protected void onPreExecute() {
        BPCard bpImageLink = this.bpImageLink;
    }

    protected String doInBackground(String... itemCode) {
        try {
            URL url = new URL(SERVER_URL + "UploadBPPhoto");
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod("POST");
            OutputStream os = httpCon.getOutputStream();
            // If the path cannot be decoded, bitmap is null. compress then throws, and the outer
            // catch turns that into "Fail".
            Bitmap bitmap = shrinkImageSize(itemCode[0]);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
            // 20-byte code header followed by the JPEG data
            byte[] buffer = new byte[20 + outputStream.toByteArray().length];
            // The code bytes fill the header from offset 0. A code longer than 20 bytes is cut at
            // 20. A shorter one leaves zeros, since new arrays start zeroed: "A123" gives 4 code
            // bytes and 16 zero bytes.
            byte[] itemCodeBuff = itemCode[1].getBytes();

            int i;
            for(i = 0; i < 20 && i < itemCodeBuff.length; ++i) {
                buffer[i] = itemCodeBuff[i];
            }

            byte[] imgBuff = outputStream.toByteArray();

            // The JPEG bytes are copied starting at offset 20, right after the header.
            for(i = 0; i < imgBuff.length; ++i) {
                buffer[i + 20] = imgBuff[i];
            }

            os.write(buffer);
            os.flush();
            int responseCode = httpCon.getResponseCode();
            // Only the status code decides the result; the response body is never read.
            return responseCode != 200 ? "Fail" : "Success";
        } catch (Exception e) {
            return "Fail";
        }
    }

    /**
     * Scales each side to 3/4 until getByteCount is at most 2048000. With 4-byte pixels, a
     * 1000x800 bitmap holds 3200000 bytes, and one pass makes it 750x600, or 1800000 bytes. Each
     * side is divided by 4 before multiplying, so a width of 1001 also becomes 750.
     */
    private Bitmap shrinkImageSize(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        try {
            while(bitmap.getByteCount() > 2048000) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, w / 4 * 3, h / 4 * 3, true);
            }
        } catch (Exception e) {
            // The exception is swallowed. When decodeFile returned null, getByteCount throws and
            // null is returned to the caller.
            e.getCause();
        }

        return bitmap;
    }

    protected void onPostExecute(String result) {
        // Only the exact string "Success" counts as success.
        if (result.equals("Success")) {
            Toast.makeText(activity, "Image Uploaded", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Fail to upload image", Toast.LENGTH_LONG).show();
        }

    }

    protected void onProgressUpdate(Integer... progress) {
    }
}
