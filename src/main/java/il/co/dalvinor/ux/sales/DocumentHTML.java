/*
 * Shows a document's PDF as page images and lets the user print or e-mail it. onCreate resolves
 * the document type and number from the extras, falling back to the printer_settings preferences.
 * It then either renders the file already on disk or runs a chain: fetch the PDF link, download
 * the file, then render. Printing branches on the stored printer type: a Star task, a Bluetooth
 * link to a Sewoo printer whose onPrinterConnected callback picks receipt or document and 2" or 4"
 * layout, or the system print framework fed with the local file. Mailing either starts
 * SendEmailService or opens a share chooser, and e-mail errors arrive through a receiver
 * registered only while the screen is resumed.
 */
package il.co.dalvinor.ux.sales;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Details;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF_Link;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.printer.sewoo.BluetoothConnectMenu;
import il.co.dalvinor.printer.sewoo.SewooConnect;
import il.co.dalvinor.printer.sewoo.SewooPrinter_Connect;
import il.co.dalvinor.printer.sewoo.Sewoo_Printer_2_Inch;
import il.co.dalvinor.printer.sewoo.Task_Sewoo_Receipt;
import il.co.dalvinor.printer.star.Task_Star_Printer;
import il.co.dalvinor.services.EmailBroadcastReceiver;
import il.co.dalvinor.services.EmailDetailsDialog;
import il.co.dalvinor.services.SendEmailService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a created or copied document (the PDF the callers downloaded to PATH_ROOT_FOR_PDF, or the
 * "pathPDF" extra of the account report) and offers print and e-mail. With
 * "show_document_button_pressed" the PDF is fetched again by type and number (Document.Copy).
 * Printing uses printer_settings doc_type / doc_number / is_receipt, written by the callers.
 */
public class DocumentHTML extends BaseActivity implements Task_Get_Document_PDF_Link.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback, SewooConnect.Callback,
        EmailDetailsDialog.OnEmailDetailsDialog, EmailBroadcastReceiver.OnPostReceiveBroadcast,
        Task_Get_Document_Details.Post_Run_Callback, Task_Sewoo_Receipt.Post_Run_Callback {

    /**
     * Registered in onResume and unregistered in onPause, so e-mail errors are shown only while
     * this screen is in front.
     */
    private final EmailBroadcastReceiver emailErrors = new EmailBroadcastReceiver();
    /**
     * The file that is rendered, printed and shared. showPdf reads this path after a successful
     * download, so it must match where the downloaded file is placed.
     */
    private File pdf;
    private String documentType, documentNumber, email, cardCode;
    /**
     * Passed unchanged to every printer call below.
     */
    private boolean isPrintableMakor;
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_html);
        pages = findViewById(R.id.document_html_pages);
        Intent intent = getIntent();
        // Falling back to an empty Bundle lets every lookup below run without null checks; missing
        // keys then take their defaults.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        SharedPreferences printer = getSharedPreferences("printer_settings", MODE_PRIVATE);
        // String.valueOf accepts the extra whether it was stored as a number or a String. Without
        // the extra, the values last written to printer_settings are used.
        documentType = extras.containsKey("document_type") ? String.valueOf(extras.get("document_type")) : printer.getString("doc_type", "");
        documentNumber = extras.containsKey("document_number") ? String.valueOf(extras.get("document_number")) : printer.getString("doc_number", "");
        email = extras.getString("bpEmailAddress");
        // Null when absent. It is handed as is to EmailDetailsDialog and to the Star printing
        // task.
        cardCode = extras.containsKey("customer_id") ? String.valueOf(extras.get("customer_id")) : null;
        isPrintableMakor = extras.getBoolean("is_printable_makor", false);
        // pathPDF is appended to PATH_ROOT_FOR_PDF with no separator added, so it must be the name
        // relative to that root. Otherwise the fixed last_document.pdf is shown.
        pdf = extras.getBoolean("karteset_report_pdf", false) ? new File(Const_Lib.PATH_ROOT_FOR_PDF + extras.getString("pathPDF"))
                : new File(Const_Lib.PATH_ROOT_FOR_PDF + "last_document.pdf");

        findViewById(R.id.document_html_print).setOnClickListener(v -> print());
        findViewById(R.id.document_html_mail).setOnClickListener(v -> mail());

        // In show-document mode the file is fetched first, and rendering happens later in
        // on_Download_Document_PDF_Finished.
        if (extras.getBoolean("show_document_button_pressed", false))
            new Task_Get_Document_PDF_Link(this, extras.getString("customer_id"))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentType, documentNumber);
        else
            showPdf();
    }

    @Override
    public void on_Get_Document_PDF_Link_Finished(String result, String customer_balance, String customer_id) {
        // error_code 0 means success. Any other code, a missing key or bad JSON all fall through
        // to the not-found toast below.
        try {
            JSONObject reply = new JSONObject(result);
            if (reply.getInt("error_code") == 0) {
                JSONObject data = reply.getJSONObject("data");
                // The server's type and number become the print defaults. is_receipt is reset so
                // print() and onPrinterConnected treat this as a document. commit() writes
                // synchronously, so the values are stored before the download starts.
                getSharedPreferences("printer_settings", MODE_PRIVATE).edit()
                        .putString("doc_type", String.valueOf(data.getInt("document_type")))
                        .putString("doc_number", String.valueOf(data.getInt("document_number")))
                        .putBoolean("is_receipt", false).commit();
                // The download is requested with the type and number resolved in onCreate, not the
                // ones just stored.
                new Task_Download_Document_PDF(this, documentType, documentNumber, customer_balance, customer_id)
                        .execute(data.getString("document_link"));
                // Returning skips the toast, which is reached only on failure.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, R.string.document_html_not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void on_Download_Document_PDF_Finished(boolean result, String document_type, String document_number, String customer_balance, String customer_id) {
        if (result)
            showPdf();
        else
            Toast.makeText(this, R.string.document_html_not_found, Toast.LENGTH_LONG).show();
    }

    /** Draws every page of the PDF, as wide as the screen. */
    private void showPdf() {
        // Clears earlier pages so a re-render after a new download does not duplicate them.
        pages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Height keeps the page's aspect ratio at screen width. A 595x842 page on a 1080
                // px screen gives 1080*842/595 = 1528 px after integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Filled white first so the page is not drawn over a transparent background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
        } catch (IOException | RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.document_html_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The Star printer prints the document from the server; a Sewoo 2" or 4" printer is connected first and does the
     * same; otherwise (HP, universal) the PDF goes to the system print service.
     */
    private void print() {
        SharedPreferences printer = getSharedPreferences("printer_settings", MODE_PRIVATE);
        // With no stored type, the Star printer is assumed.
        int type = printer.getInt(Constants.PRINTER_TYPE, Constants.PRINTER_STAR);
        if (type == Constants.PRINTER_STAR) {
            // Star prints from the server by type and number, not from the local PDF. is_receipt
            // selects the receipt case or the document case.
            new Task_Star_Printer(this, isPrintableMakor, -1).execute(printer.getString("doc_type", documentType), printer.getString("doc_number", documentNumber),
                    "BT:", printer.getBoolean("is_receipt", false) ? "CaseReceipt" : "CaseDocument", cardCode);
            return;
        }
        if (type == Constants.PRINTER_SEWOO_2 || type == Constants.PRINTER_SEWOO_4) {
            // Both Sewoo sizes read the same stored Bluetooth address. Without one, the device
            // picker screen is opened instead of printing.
            String address = getSharedPreferences("settings_preferences", MODE_PRIVATE).getString(Constants.PREFERENCE_SEWOO_2_PRINTER_BT_ID, null);
            if (address == null)
                startActivity(new Intent(this, BluetoothConnectMenu.class));
            else
                new SewooConnect(this, address).connect(BluetoothAdapter.getDefaultAdapter());
            return;
        }
        ((PrintManager) getSystemService(Context.PRINT_SERVICE)).print(pdf.getName(), new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                // The page count is left unset. Passing true reports the layout as changed, so the
                // framework goes on to call onWrite.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(pdf.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                try (InputStream in = new FileInputStream(pdf);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // Copies the whole file whatever ranges were requested, and reports ALL_PAGES
                    // to match.
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }

    @Override
    public void onPrinterConnected() {
        SharedPreferences printer = getSharedPreferences("printer_settings", MODE_PRIVATE);
        // Falls back to the values from onCreate when the preferences hold none.
        String type = printer.getString("doc_type", documentType);
        String number = printer.getString("doc_number", documentNumber);
        boolean fourInch = printer.getInt(Constants.PRINTER_TYPE, 0) == Constants.PRINTER_SEWOO_4;
        // Four cases from is_receipt and printer width: 4" receipt, 2" receipt, 4" document, 2"
        // document. The 4" cases fetch data first and print in the callbacks below.
        if (printer.getBoolean("is_receipt", false) && fourInch)
            new Task_Sewoo_Receipt(this).execute(null, number, type);
        else if (printer.getBoolean("is_receipt", false))
            new Sewoo_Printer_2_Inch(this).printReceiptCopy(type, number, isPrintableMakor);
        else if (fourInch)
            new Task_Get_Document_Details(this, false).execute(null, number, type);
        else
            new Sewoo_Printer_2_Inch(this).printDocumentCopy(type, number, isPrintableMakor);
    }

    /** The 4" printer lays out the details the server gave; no customer balance is known here. */
    @Override
    public void on_Get_Document_Details_Finished(String s, boolean copy) {
        // The second list element is the customer balance slot, passed as null.
        new SewooPrinter_Connect(this).print(SewooPrinter_Connect.PRINT_DOCUMENT_4_inch, new ArrayList<>(Arrays.asList(s, null)), isPrintableMakor, -1);
    }

    @Override
    public void on_Get_Sewoo_Receipt_Finished(String o) {
        new SewooPrinter_Connect(this).print(SewooPrinter_Connect.PRINT_RECEIPT_4_inch, new ArrayList<>(Arrays.asList(o, null)), isPrintableMakor, -1);
    }

    /**
     * Required by SewooConnect.Callback; there is nothing to do here.
     */
    @Override
    public void onMagneticCardConnected() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Constants.BROAD_CAST_RECIVER_Email);
        // The flagged overload, available from API 33, marks the receiver as not exported, so only
        // this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(emailErrors, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(emailErrors, filter);
    }

    @Override
    protected void onPause() {
        // Pairs with onResume. Unregistering a receiver that is not registered throws, so the two
        // calls must stay balanced.
        unregisterReceiver(emailErrors);
        super.onPause();
    }

    /**
     * With a Gmail account set in the system settings a server document goes through SendEmailService,
     * to the recipients of EmailDetailsDialog (unless it was turned off); otherwise the PDF is shared,
     * to the customer's address when the caller gave one.
     */
    private void mail() {
        SharedPreferences settings = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        // The service path needs a server document (the document_type extra), Gmail enabled and a
        // stored account name. If any is missing, the local file is shared instead.
        if (getIntent().hasExtra("document_type") && settings.getBoolean(Constants.USER_PREFRENCES_Prefered_enable_gmail_settings, false)
                && settings.getString(Constants.PREF_GMAIL_USER_ACCOUNT_NAME, null) != null) {
            if (settings.getBoolean(Constants.USER_PREFRENCES_Prefered_show_email_settings_dialog, true))
                new EmailDetailsDialog(this, cardCode).show();
            else
                OnEmailDetailsDialog_Dissmised(true);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        // Needs a FileProvider with the authority <package>.provider that covers the PDF's folder.
        // The read-grant flag below lets the chosen app open the file.
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", pdf));
        if (email != null)
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        try {
            // The subject is the receipt label or the document type name, followed by the number.
            // A non-numeric type, such as an unset one, makes parseInt throw, and the subject is
            // then just the number.
            send.putExtra(Intent.EXTRA_SUBJECT, (getIntent().getBooleanExtra("IS_RECEIPT", false) ? getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Receipt_copy)
                    : Constants.getDocumentTypeName(Integer.parseInt(documentType), this)) + " " + documentNumber);
        } catch (NumberFormatException e) {
            send.putExtra(Intent.EXTRA_SUBJECT, documentNumber);
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.document_html_mail)));
    }

    /** Recipients as EmailDetailsDialog saved them; the service saves the PDF as PATH_ROOT/lastDocument.pdf. */
    @Override
    public void OnEmailDetailsDialog_Dissmised(boolean isReturn) {
        SharedPreferences settings = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        String account = settings.getString(Constants.PREF_GMAIL_USER_ACCOUNT_NAME, null);
        // Type and number must be numeric strings, because parseInt is applied to them here
        // without a catch.
        String subject = Constants.getDocumentTypeName(Integer.parseInt(documentType), this) + " " + documentNumber;
        startService(new Intent(this, SendEmailService.class).putExtra("accountName", account).putExtra("fromEmail", account)
                .putExtra("SERVER_BASE_URL", getSharedPreferences("Parameters", MODE_PRIVATE).getString("SERVER_BASE_URL", ""))
                .putExtra("document_type", Integer.parseInt(documentType)).putExtra("document_number", Integer.parseInt(documentNumber))
                .putExtra("toEmail", new String[]{settings.getString("gmail_recipient", "")})
                .putExtra("cc_emails", new String[]{settings.getString("gmail_recipient_cc", null)})
                .putExtra("bcc_emails", new String[]{settings.getString("gmail_recipient_bcc", null)})
                .putExtra("subject", subject).putExtra("bodyText", subject)
                .putExtra("fileDir", Const_Lib.PATH_ROOT + "/").putExtra("fileName", "lastDocument.pdf"));
    }

    @Override
    public void OnEmailBroadcastReceiver_onReceive(String error) {
        // Shows the error text delivered by the emailErrors receiver.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
}
