/*
 * Downloads a receipt PDF from the URL passed to execute into the fixed last_document.pdf under
 * the app's PDF root. Only success or failure is reported to the launching Activity. The Activity
 * is held strongly and must implement Post_Run_Callback. The connection and both streams are
 * released in a finally block whatever the outcome.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Download_Receipt_PDF extends AsyncTask<String, Integer, Boolean> {

    private Post_Run_Callback callback;

    public Task_Download_Receipt_PDF(Activity activity) {
        callback = (Post_Run_Callback) activity;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected Boolean doInBackground(String... sUrl) {

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {

            boolean result = false;

            URL url = new URL(sUrl[0]);

            connection = (HttpURLConnection) url.openConnection();
            // The request is a default GET. getInputStream throws IOException for an error status,
            // and the catch turns that into false.
            inputStream = connection.getInputStream();
            connection.getContentLength();

            String PATH = Const_Lib.PATH_ROOT_FOR_PDF;
            String PATH_PDF = PATH + "last_document.pdf";

            byte[] buffer = new byte[2048];
            File file;
            int len;

            file = new File(PATH_PDF);
            // The document download task in this package writes to the same last_document.pdf, so
            // whichever task finishes last leaves its file there.
            if (AppUtils.CheckIfPathExists(file)) {
                fileOutputStream = new FileOutputStream(file);
            } else {
                throw new Exception();
            }

            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();

            // an empty download leaves no file behind
            if (file.length() == 0)
                file.delete();

            // Also reached when an empty download has deleted the file. true means the copy
            // finished without error, not that a file exists.
            result = true;

            return result;

        } catch (Exception e) {
            // Every exception maps to false, with no detail kept. Examples are a malformed URL, an
            // I/O error or an unusable path.
            return false;
        } finally {
            // Close errors are swallowed here so they cannot replace the value already being
            // returned.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        callback.on_Download_Receipt_PDF_Finished(result);

    }

    public interface Post_Run_Callback {
        void on_Download_Receipt_PDF_Finished(boolean result);
    }

}
