/*
 * Hosts one of four report screens in a single container and routes each background task's result
 * to whichever screen fragment is attached, finding it by its tag. On a fresh start the intent's
 * "fragment_name" code picks the screen. Each later callback looks up "DocumentCopy",
 * "AgentReport" or "GeneralLedger" and skips the work if that fragment is absent. Opening a
 * document copy runs as a chain: get_pdf_link stores the document fields, checks storage
 * permission and connectivity, and fetches the link. The link callback saves type and number into
 * "printer_settings" and starts the PDF download, which opens DocumentHTML. Receipts go through
 * the receipt HTML task and then the receipt PDF task.
 */
package il.co.dalvinor.ux.reports;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentsCopy;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Receipt_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_General_Ledger_Report;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Copy_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Copy_List_For_Lock;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Details;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF_Link;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Type_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_Copy_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_HTML;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.printer.sewoo.SewooConnect;
import il.co.dalvinor.ux.sales.DocumentHTML;
import il.co.dalvinor.ux.sales.Sales;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every task callback interface itself, because the tasks started here are built with
 * this activity as their callback target; the results then reach fragments only through the tag
 * lookups below.
 */
public class Reports extends BaseActivity
        implements
        Task_Get_Document_Copy_List.Post_Run_Callback,
        Task_General_Ledger_Report.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback,
        Task_Get_Document_Details.Post_Run_Callback,
        Task_Get_Document_PDF_Link.Post_Run_Callback,
        Task_Get_Receipt_HTML.Post_Run_Callback,
        Task_Download_Receipt_PDF.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener,
        Task_Get_Document_Type_List.Callback,
        SewooConnect.Callback,
        Task_Get_Receipt_Copy_List.Post_Run_Callback,
        Task_Get_Document_Copy_List_For_Lock.Post_Run_Callback
{

    /**
     * Customer card read from the "bp_card" intent extra and handed only to GeneralLedgerFragment;
     * it is null when the extra is missing.
     */
    private BPCard mBPCard;
    /**
     * Created only by get_pdf_link and dismissed by the link and download callbacks; it stays null
     * until the first PDF request, which is why each dismissal checks for null first.
     */
    private ProgressDialog progress_dialog;
    /**
     * document_type, document_number and customer_id are stored by get_pdf_link so that
     * onRequestPermissionsResult can repeat the same lookup after the permission prompt returns.
     */
    private int document_type;
    private int document_number;
    private String customer_id;
    /**
     * Reassigned to the "printer_settings" file each time a link or receipt callback writes print
     * data.
     */
    private SharedPreferences preferences;

    /**
     * Static, so it is shared by every instance of this activity; it holds the last screen code
     * read from the intent, and onDateSet declares its own local variable with the same name.
     */
    private static int fragment_id;
    public static boolean task1Finished = false;
    /**
     * Request code that onRequestPermissionsResult matches to resume the PDF lookup.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Language and theme are applied before super.onCreate and before the layout is inflated,
        // so the views created below are built after those settings are in place.
        SharedPreferences settings_preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        String language = settings_preferences.getString("prefered_language", "en");
        Constants.setLanguage(language, this);

        Constants.setUserTheme(this);

        super.onCreate(savedInstanceState);
        View content_view =getLayoutInflater().inflate(R.layout.reports, null);
        // The value returned by Constants.setUiElements becomes the content view, so
        // R.id.fragments_container, which replaceFragment targets, has to be inside that returned
        // hierarchy.
        setContentView(Constants.setUiElements(this, content_view, 4));
        Constants.initializeDrawer(this);
        AppUtils.setLocaleLanguage(this, "iw");

        if(getIntent() != null){
            // getSerializableExtra returns null when "bp_card" is absent, so mBPCard may be null.
            mBPCard = (BPCard) getIntent().getSerializableExtra("bp_card");
        }

        // Only a fresh start picks a screen from the intent; for example, fragment_name 209 opens
        // GeneralLedgerFragment with the card. A missing extra yields 0, which matches no case in
        // replaceFragment, so the container stays empty.
        if(savedInstanceState == null){
            fragment_id = getIntent().getIntExtra("fragment_name", 0);
            replaceFragment(fragment_id);
        }else{
            // After recreation only a DocumentCopy fragment is looked up and re-committed into the
            // container and back stack; the other screen tags get no such step here.
            DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
            if (documentCopyFragment != null){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragments_container, documentCopyFragment, "DocumentCopy");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("DocumentCopy");
                transaction.commit();

            }
        }
    }


    /**
     * Maps screen codes 210, 209, 208 and 212 to fragments and adds each replacement to the back
     * stack. An unknown code opens a transaction that is never committed, so the container does
     * not change. The tag strings must match the lookups in the callbacks, or results stop
     * reaching their screen.
     */
    public void replaceFragment(int fragment_name){
        Fragment nextFrag;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (fragment_name){
            case 210: {
                nextFrag = new DocumentCopyFragment();
                transaction.replace(R.id.fragments_container, nextFrag, "DocumentCopy");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("DocumentCopy");
                transaction.commit();
                break;
            }
            case 209: {
                nextFrag = new GeneralLedgerFragment();
                Bundle b = new Bundle();
                b.putSerializable("bp_card", mBPCard);
                nextFrag.setArguments(b);
                transaction.replace(R.id.fragments_container, nextFrag, "GeneralLedger");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("GeneralLedger");
                transaction.commit();
                break;
            }
            case 208: {
                nextFrag = new AgentReportFragment();
                transaction.replace(R.id.fragments_container, nextFrag, "AgentReport");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("AgentReport");
                transaction.commit();
                break;
            }
            case 212: {
                nextFrag = new ItemsSalesReportFragment();
                // Tagged with its class name and added to the back stack with no name; no callback
                // in this activity looks this tag up.
                transaction.replace(R.id.fragments_container, nextFrag, ItemsSalesReportFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
        }

    }

    /**
     * list_type 0 sends the raw result string to DocumentCopy and 1 sends it to AgentReport; any
     * other value is dropped.
     */
    @Override
    public void on_Document_Copy_List_Finished(String results, int list_type) {
        switch (list_type){
            case 0: {
                DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
                if (documentCopyFragment != null){
                    documentCopyFragment.populateListWithDocuments(results);
                }
                break;
            }

            case 1: {
                AgentReportFragment agentReportFragment = (AgentReportFragment) getSupportFragmentManager().findFragmentByTag("AgentReport");
                if (agentReportFragment != null){
                        agentReportFragment.populateListWithDocuments(results);
                }
                break;
            }

        }

    }

    @Override
    public void on_Receipt_Copy_List_Finished(String result) {
        AgentReportFragment agentReportFragment = (AgentReportFragment) getSupportFragmentManager().findFragmentByTag("AgentReport");
        if (agentReportFragment != null){
            agentReportFragment.populateListWithReceipt(result);
        }
    }

    @Override
    public void on_General_Ledger_Report_Finished(String results) {
        GeneralLedgerFragment generalLedgerFragment = (GeneralLedgerFragment) getSupportFragmentManager().findFragmentByTag("GeneralLedger");
        if (generalLedgerFragment != null){
            generalLedgerFragment.populateListWithDocuments(results);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows DatePickerFragment under the tag "datePicker"; the chosen date comes back through
     * onDateSet.
     */
    public void showDatePickerDialog(View v) {

        DialogFragment newFragment = new DatePickerFragment();

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        SharedPreferences currentDocPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        int fragment_id = currentDocPreferences.getInt("fragment_set_date_id", 0);
        switch (fragment_id){
            case 101: {
                String date= day + "-" +(month + 1)+ "-"+ year;
                AgentReportFragment agentReportFragment = (AgentReportFragment) getSupportFragmentManager().findFragmentByTag("AgentReport");
                agentReportFragment.set_selected_date(date);
                break;
            }
            case 202: {
                String date= day + "-" + (month +1) + "-"+ year;
                AgentReportFragment agentReportFragment = (AgentReportFragment) getSupportFragmentManager().findFragmentByTag("AgentReport");
                agentReportFragment.set_selected_date(date);
                break;
            }

        }

    }

    @Override
    public void on_Download_Document_PDF_Finished(boolean result, String doc_type, String doc_number, String customer_balance, String customer_id) {
        if (progress_dialog != null && progress_dialog.isShowing()){
            progress_dialog.dismiss();
        }
        if (result){
            Intent i = new Intent(Reports.this, DocumentHTML.class);
            i.putExtra("document_number", doc_number);
            i.putExtra("document_type", doc_type);
            i.putExtra("customer_balance", customer_balance);
            i.putExtra("customer_id", customer_id);
            startActivity(i);
        }else{
            Toast.makeText(Reports.this, getString(R.string.download_pdf_fail), Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    public void on_Get_Document_Details_Finished(String result, boolean opens_document) {
        SharedPreferences temp_values_preferences = getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        temp_values_preferences.edit().putString("document_copy_to_json", result).commit();

        Intent i = new Intent(this, Sales.class);
        i.putExtra("document_copy_to_sales_restore", true);
        startActivity(i);
    }

    @Override
    public void on_Get_Document_PDF_Link_Finished(String result, String customer_balance, String customer_id) {
        if (result.equals("Fail")){
            if (progress_dialog != null && progress_dialog.isShowing()){
                progress_dialog.dismiss();
            }
            return;
        }

        try {
            JSONObject pdf_link_json = new JSONObject(result);
            if (pdf_link_json.getInt("error_code") == 0) {
                String link_to_pdf = pdf_link_json.getJSONObject("data").getString("document_link");
                int doc_type = pdf_link_json.getJSONObject("data").getInt("document_type");
                int doc_number = pdf_link_json.getJSONObject("data").getInt("document_number");

                // The receipt path writes the same keys with is_receipt true, so whichever path
                // ran last decides what these print settings describe.
                preferences = getSharedPreferences("printer_settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("doc_type", String.valueOf(doc_type));
                editor.putString("doc_number", String.valueOf(doc_number));
                editor.putBoolean("is_receipt", false);
                editor.commit();
                // The dialog stays open while the download runs; on_Download_Document_PDF_Finished
                // closes it.
                new Task_Download_Document_PDF(Reports.this, String.valueOf(doc_type), String.valueOf(doc_number), customer_balance, customer_id).execute(link_to_pdf);
            } else {
                if (progress_dialog != null && progress_dialog.isShowing()){
                    progress_dialog.dismiss();
                }
                Toast.makeText(Reports.this, getString(R.string.download_pdf_fail), Toast.LENGTH_LONG ).show();
            }
        } catch (JSONException e) {
            // A malformed response closes the dialog and logs the exception, without a toast.
            if (progress_dialog != null && progress_dialog.isShowing()){
                progress_dialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void on_Get_Receipt_HTML_Finished(String result, String receipt_type, String receipt_num) {
        preferences = getSharedPreferences("printer_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("doc_type", String.valueOf(receipt_type));
        editor.putString("doc_number", String.valueOf(receipt_num));
        editor.putBoolean("is_receipt", true);
        editor.commit();
        new Task_Download_Receipt_PDF(Reports.this).execute(result);
    }

    @Override
    public void on_Download_Receipt_PDF_Finished(boolean result) {
        if (result){
            Intent i = new Intent(this, DocumentHTML.class);
            i.putExtra("IS_RECEIPT", true);
            startActivity(i);
        }
    }

    /**
     * Stores the document fields before the permission check because, when permission is not yet
     * granted, the check returns false and the lookup resumes later in onRequestPermissionsResult.
     */
    public void get_pdf_link(DocumentsCopy document_copy) {

        document_type = document_copy.getDocument_type();
        document_number = document_copy.getDocument_number();
        customer_id = String.valueOf(document_copy.getCustomer_id());

        if (check_storage_permission()) {

            if (Constants.has_connection(this)) {
                progress_dialog = new ProgressDialog(Reports.this);
                progress_dialog.setTitle(getString(R.string.download_pdf_please_wait_title));
                progress_dialog.setMessage(getString(R.string.download_pdf_please_wait_message));
                progress_dialog.show();
                // THREAD_POOL_EXECUTOR lets the link task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                new Task_Get_Document_PDF_Link(this, customer_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(document_type), String.valueOf(document_number));
            }else {
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp, getString(R.string.login_alert_no_connection), getString(R.string.login_alert_no_internet_connection));
            }
        }

    }

    /**
     * Both branches issue the same request. requestPermissions is asynchronous, so the final check
     * usually returns false while the prompt is showing, and the granted result arrives in
     * onRequestPermissionsResult.
     */
    private boolean check_storage_permission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE);

            }else{
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The animation style is set on the window attributes before show; the OK button has no
     * listener, so it only closes the dialog.
     */
    public void show_alert_dialog(int icon, String title, String message){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        AlertDialog alert11 = builder1.create();
        WindowManager.LayoutParams wmlp = alert11.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Custom_Dialog_Animation;
        alert11.show();
    }

    @Override
    public void onRequestPermissionsResult(int request_code,
                                           String permissions[],
                                           int[] grant_results) {
        switch (request_code) {
            // This request code is used only by check_storage_permission. It resumes the lookup
            // with the document_type, document_number and customer_id stored by get_pdf_link.
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grant_results.length > 0
                        && grant_results[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Constants.has_connection(this)) {
                        new Task_Get_Document_PDF_Link(this, customer_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(document_type), String.valueOf(document_number));
                    }else {
                        show_alert_dialog(R.drawable.ic_info_outline_black_24dp, getString(R.string.login_alert_no_connection), getString(R.string.login_alert_no_internet_connection));

                    }

                } else {

                    // permission denied
                    Toast.makeText(this, getString(R.string.syncronize_activity_storage_access_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Reports false when no DocumentCopy fragment is attached.
     */
    public boolean isActionModeEnabled() {
        DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
        if (documentCopyFragment != null){
            return documentCopyFragment.isActionModeEnabled();
        }
        return false;
    }

    /**
     * Does nothing when DocumentCopy is not attached.
     */
    public void EnableActionMode() {
        DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
        if (documentCopyFragment != null){
            documentCopyFragment.EnableActionMode();
        }
    }

    /**
     * Passes the count to DocumentCopy's action mode title and does nothing when that fragment is
     * absent.
     */
    public void setActionModeTitle(int count) {
        DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
        if (documentCopyFragment != null){
            documentCopyFragment.setActionModeTitle(count);
        }
    }

    @Override
    public void On_Get_Document_Type_List_Finished(String result) {
        DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
        if (documentCopyFragment != null){
            documentCopyFragment.setDocumentTypeList(result);
        }
    }

    @Override
    public void onMagneticCardConnected() {

    }

    @Override
    public void onPrinterConnected() {
        GeneralLedgerFragment generalLedgerFragment = (GeneralLedgerFragment) getSupportFragmentManager().findFragmentByTag("GeneralLedger");
        if (generalLedgerFragment != null){
            generalLedgerFragment.sendDocumentToPrinter();
        }
    }

    @Override
    public void on_Document_Copy_List_For_Lock_Finished(String openDocuments, int type) {

        switch (type) {
            case 0: {
                DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
                if (documentCopyFragment != null){
                    documentCopyFragment.getOpenDocuments(openDocuments);
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
