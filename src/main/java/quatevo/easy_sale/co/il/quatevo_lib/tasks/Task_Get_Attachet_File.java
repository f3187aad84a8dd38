/*
 * Downloads one attached file from the server on a background thread, saves it under the
 * attached-files folder and passes its local path to the hosting Activity. The five execute()
 * arguments are used in order. The first three become path segments of the AttachFile request URL;
 * the fourth and fifth become the local file name and extension. On any failure doInBackground
 * returns null, and the callback is not called at all.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Get_Attachet_File extends AsyncTask<String, Integer, String> {


    /*************************************************************************
     ************************** Private Members ******************************
     ***********************************************************************/

    private Activity mActivity;
    /**
     * The hosting Activity cast to the callback interface; the constructor throws
     * ClassCastException if it does not implement Post_Run_Callback.
     */
    private Post_Run_Callback callback;
    /**
     * Read from the "Parameters" preferences with a built-in default; "AttachFile/" is appended
     * directly, so the stored value needs a trailing "/".
     */
    private String SERVER_URL;
    /**
     * Set inside downloadFile to the target path built from the fourth and fifth arguments.
     */
    private String local_path;

    /*************************************************************************
     ************************* Constructor & Init  ***************************
     ***********************************************************************/

    public Task_Get_Attachet_File(Activity activity) {

        mActivity = activity;
        callback = (Post_Run_Callback) activity;
        SharedPreferences shared_params = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared_params.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");

    }

    /*************************************************************************
     **************************** Async Task *********************************
     ***********************************************************************/

    @Override
    protected String doInBackground(String... Params) {


        // Fewer than five arguments throw ArrayIndexOutOfBoundsException inside downloadFile's
        // try, which yields null.
        return downloadFile(Params);
    }

    @Override
    protected void onPostExecute(String completed_path) {
        // A null path means failure, and then the Activity receives no call.
        if (completed_path != null) {
            callback.on_Get_Attachment_File_Finished(completed_path);
        }
    }

    /*************************************************************************
     *************************** Private Methods *****************************
     ***********************************************************************/

    private String downloadFile(String[] Params) {


        try {
            // Arguments "a", "b" and "c" give SERVER_URL + "AttachFile/a/b/c".
            URL url = new URL(SERVER_URL + "AttachFile/" + Params[0] + "/" + Params[1] + "/" + Params[2]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream input = urlConnection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[2048];

            File dr = new File(Const_Lib.PATH_ATTACHED_FILES);
            if (!dr.exists()) {
                dr.mkdirs();
            }
            // Fourth and fifth arguments "report" and "pdf" give PATH_ATTACHED_FILES +
            // "report.pdf".
            local_path = Const_Lib.PATH_ATTACHED_FILES + Params[3] + "." + Params[4];
            File file = new File(local_path);
            // Checked after the connection is opened but before anything is written; a name that
            // resolves outside the folder yields null.
            if (!isInsideFolder(dr, file)) {
                return null;
            }

            // delete if exist
            if (file.exists()) {
                // A previous copy of the same name is removed before writing the new one.
                file.delete();
            }
            OutputStream fos = new FileOutputStream(file);

            int count = 0;
            // Copies in 2048-byte chunks until read returns -1.
            while ((count = input.read(data, 0, 2048)) != -1) {
                output.write(data, 0, count);
                fos.write(data, 0, count);
            }
            output.flush();
            fos.close();
            input.close();

            // The path is returned only after the stream reached its end and the file was closed.
            return local_path;
        } catch (Exception e) {

            // Any exception, including a bad URL or HTTP error, is printed, and the method falls
            // through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appending the separator makes a sibling folder that only shares the name prefix fail; the
     * folder itself also fails.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /************************************************************************
     **************************** Callback Interface ************************
     ***********************************************************************/
    public interface Post_Run_Callback {
        /**
         * path is the local file path built from PATH_ATTACHED_FILES, the file name and the
         * extension.
         */
        void on_Get_Attachment_File_Finished(String path);
    }
}
