/*
 * Downloads a PDF from a URL into a fixed file under the app's PDF root. It reports success,
 * together with the document details, to the Context that started it. The Context is held weakly
 * so the task does not keep it alive. A non-cancelable wait dialog is shown during the download,
 * and the callback is skipped if the Context has been collected by the time the download finishes.
 * The document type, number, customer balance and customer id play no part in the download and are
 * only passed back unchanged.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Download_Document_PDF extends AsyncTask<String, Integer, Boolean> {

    /**
     * Weak so that a finished Activity can be reclaimed while the download runs. Every use checks
     * for null.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private String document_number;
    private String document_type;
    private String customer_balance;
    private String customer_id;

    public Task_Download_Document_PDF(Context context, String document_type, String document_number, String customer_balance, String customer_id) {
        mWeakReference = new WeakReference<>(context);
        this.document_type = document_type;
        this.document_number = document_number;
        this.customer_balance = customer_balance;
        this.customer_id = customer_id;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            // The dialog is created only if the Context is still reachable. Otherwise
            // mProgressDialog stays null, which onPostExecute checks.
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
            mProgressDialog.setMessage("אנא המתן...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... sUrl) {

        try {
            // sUrl[0] is the full download URL. No request method or body is set, so the default
            // GET is used.
            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            File file;
            FileOutputStream fileOutputStream = null;

            InputStream inputStream = connection.getInputStream();
            connection.getContentLength();

            String PATH = Const_Lib.PATH_ROOT_FOR_PDF;
            byte[] buffer = new byte[2048];
            int len;
            // Every download writes to the same last_document.pdf, overwriting the previous one.
            file = new File(PATH + "last_document.pdf");


            try {
                // If AppUtils reports the path as unusable, the thrown Exception is caught below
                // and the task returns false.
                if (AppUtils.CheckIfPathExists(file)) {
                    fileOutputStream = new FileOutputStream(file);
                } else {
                    throw new Exception();
                }

                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                inputStream.close();
            }

            // an empty download leaves no file behind
            if (file.length() == 0)
                file.delete();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false, including a bad URL, an I/O error or a missing path. An
            // empty download still returns true after its file is deleted.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                // Exceptions from dismiss are caught and printed so the callback step still runs.
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }
        // The cast throws ClassCastException if the Context does not implement Post_Run_Callback.
        Post_Run_Callback callback = (Post_Run_Callback) context;
        callback.on_Download_Document_PDF_Finished(result, document_type, document_number, customer_balance, customer_id);
    }

    public interface Post_Run_Callback {
        void on_Download_Document_PDF_Finished(boolean result, String document_type, String document_number, String customer_balance, String customer_id);
    }

}
