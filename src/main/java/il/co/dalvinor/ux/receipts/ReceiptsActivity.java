/*
 * Collects one receipt's payments and sends them to the server, either as a plain receipt or as
 * the payments of a document passed in the intent. The static lastReceipt is the shared state. It
 * is created before the layout inflates, the payment tabs and the check dialog write into it, and
 * send_receipt reads it to build the request. Background tasks report back through the callback
 * interfaces this activity implements, and the card callbacks forward straight to the dialog held
 * in a static field of CreditCardFragment. A successful send clears lastReceipt and each tab's
 * static fields.
 */
package il.co.dalvinor.ux.receipts;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocuments;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocumentsList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskGetOpenDocument;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Document;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Receipt;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF_Link;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_iCredit_ChargeSimple;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_iCredit_Magnetic_Card;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CheckFragmentAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.LastReceipt;
import il.co.dalvinor.printer.sewoo.MagneticCard;
import il.co.dalvinor.printer.sewoo.SewooConnect;
import il.co.dalvinor.ux.reports.DatePickerFragment;
import il.co.dalvinor.ux.reports.DialogSelectBPCard;
import il.co.dalvinor.ux.sales.DocumentHTML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt screen: customer, open invoices and the payment tabs (cash, checks, bank transfer,
 * credit card). The tabs write into the static lastReceipt; sending posts it to Receipt.New, or,
 * when Sales passed an invoice-receipt ("DocJSON"), posts that document with the payments to
 * Document.New.
 */
public class ReceiptsActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener,
        AddCheckRow_Dialog.OnCheckRowDialog,
        SewooConnect.Callback,
        MagneticCard.SwipeCallback,
        TaskGetOpenDocument.Callback,
        Task_Create_Receipt.Post_Run_Callback,
        Task_Create_Document.Post_Run_Callback,
        Task_Get_Document_PDF_Link.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback,
        Task_iCredit_ChargeSimple.Post_Run_Callback,
        Task_iCredit_Magnetic_Card.Post_Run_Callback {

    /**
     * Static, so fragments and dialogs can read and write it directly. Each onCreate replaces it
     * with a new instance.
     */
    public static LastReceipt lastReceipt;

    /**
     * onActivityResult reconnects the card reader only when a result with this request code comes
     * back OK.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    private TextView bp_name_tv, total_tv, open_balance_tv;
    private OpenDocumentsList openDocumentsList;
    /**
     * The document taken from the intent's DocJSON extra, or null for a plain receipt. Whether it
     * is set decides how onCreate sets up the customer and which request send_receipt makes.
     */
    private String docJSON;
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because the tabs restore themselves from it while inflating.
        lastReceipt = new LastReceipt(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts);
        setSupportActionBar((Toolbar) findViewById(R.id.receipts_toolbar));

        docJSON = getIntent().getStringExtra("DocJSON");

        bp_name_tv = findViewById(R.id.receipts_bp_name);
        total_tv = findViewById(R.id.receipts_total);
        open_balance_tv = findViewById(R.id.receipts_open_balance_sum);
        Button select_bp = findViewById(R.id.receipts_select_bp);
        Button open_invoices = findViewById(R.id.receipts_open_invoices);

        ViewPager pager = findViewById(R.id.receipts_pager);
        // Keeps up to three pages beside the current one in memory, so a tab's view and the values
        // entered in it are not rebuilt when the user switches tabs.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new PaymentsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.receipts_tabs)).setupWithViewPager(pager);

        if (docJSON != null) {
            // Invoice-receipt: the customer is the document's customer and cannot change here.
            try {
                JSONObject doc = new JSONObject(docJSON);
                String cardCode = doc.optString("customer_id");
                BPCard bpCard = new DB_QuateVo_Handler(this).getBPCard(cardCode);
                // When the local database has no card for this code, the code from the document is
                // set on the card, so the receipt still carries the customer. The lookup must
                // return an object even when nothing matches, because its getters are called
                // without a null check.
                if (bpCard.getCardCode() == null || bpCard.getCardCode().isEmpty()) {
                    bpCard.setCardCode(cardCode);
                }
                lastReceipt.setBusinessPartner(bpCard);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both buttons are hidden, so no other customer can be picked and no open invoices can
            // be loaded while paying a document.
            select_bp.setVisibility(View.GONE);
            open_invoices.setVisibility(View.GONE);
        } else {
            // Only the plain-receipt path calls init; the document path sets the business partner
            // instead.
            lastReceipt.init();
        }
        show_bp_name();

        // Picking a customer drops the cached open documents and the checked sum, then reloads
        // them. When the load finishes, the invoices dialog opens.
        select_bp.setOnClickListener(v -> new DialogSelectBPCard(this, bpCard -> {
            lastReceipt.setBusinessPartner(bpCard);
            show_bp_name();
            openDocumentsList = null;
            open_balance_tv.setText("");
            load_open_documents();
        }).show());

        // Three cases. With no customer a hint is shown. With no cached documents they are
        // fetched, and the dialog opens when the fetch ends. Otherwise the cached list is shown
        // again, keeping its checked states.
        open_invoices.setOnClickListener(v -> {
            if (lastReceipt.getCardCode() == null) {
                Toast.makeText(this, getString(R.string.sales_snack_bar_select_bp_first), Toast.LENGTH_SHORT).show();
            } else if (openDocumentsList == null) {
                load_open_documents();
            } else {
                show_open_invoices();
            }
        });

        findViewById(R.id.receipts_send).setOnClickListener(v -> send_receipt());
        update_total_layout();
    }

    private void show_bp_name() {
        String name = lastReceipt.getCardName();
        // Shows text such as "Name (1001)", or nothing while no name is set.
        bp_name_tv.setText(name != null ? name + " (" + lastReceipt.getCardCode() + ")" : "");
    }

    private void load_open_documents() {
        // Returns silently when there is no customer; callers that must tell the user check the
        // customer first.
        if (lastReceipt.getCardCode() == null) return;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        // The upper date bound is today plus one year, formatted as dd/MM/yyyy.
        String until = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
        String agent = mSettingsPreferences.getString("agent_id", "WithoutAgent");
        // The stored agent id narrows the query; the WithoutAgent default is sent as null.
        new TaskGetOpenDocument<List<OpenDocuments>>(this, this, false).execute(lastReceipt.getCardCode(), "-123", until, agent.equals("WithoutAgent") ? null : agent);
    }

    @Override
    public <T> void OnGetOpenDocumentFinished(T result) {
        openDocumentsList = new OpenDocumentsList();
        // The cast is unchecked: the task is created for List<OpenDocuments>, so its result is
        // taken to be that list and copied into a new ArrayList.
        openDocumentsList.setOpenDocuments(new ArrayList<>((List<OpenDocuments>) result));
        show_open_invoices();
    }

    private void show_open_invoices() {
        DialogReceiptOpenInvoices dialog = new DialogReceiptOpenInvoices();
        Bundle args = new Bundle();
        args.putSerializable("openDocumentsList", openDocumentsList);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "open_invoices");
    }

    /** Shows the sum of the checked open documents, the amount the customer is paying off. */
    public void setOpenBalanceChecked() {
        // Needs openDocumentsList to be set, or this throws a NullPointerException. The sum is
        // rounded to two places, so checked balances of 100.333 and 50.1 show as 150.43.
        double sum = 0;
        for (OpenDocuments doc : openDocumentsList.getOpenDocuments()) {
            if (doc.isChecked()) sum += doc.getBalance();
        }
        open_balance_tv.setText(String.valueOf(Const_Lib.roundDouble(sum, 2)));
    }

    /** Opens the PDF of an open document, the same way the reports do. */
    public void get_current_doc(OpenDocuments document, View view) {
        // One progress dialog covers both steps, the link request and then the download. It is
        // closed when the link fails or when the download ends.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.download_pdf_please_wait_title));
        progress_dialog.setMessage(getString(R.string.download_pdf_please_wait_message));
        progress_dialog.show();
        // Runs on the thread-pool executor, so it is not queued behind other AsyncTasks on the
        // default serial executor.
        new Task_Get_Document_PDF_Link(this, String.valueOf(document.getCustomer_id()))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(document.getDocument_type()), document.getDocument_number());
    }

    @Override
    public void on_Get_Document_PDF_Link_Finished(String result, String customer_balance, String customer_id) {
        try {
            JSONObject json = new JSONObject(result);
            // An error_code of 0 means success; only then is the PDF downloaded.
            if (json.getInt("error_code") == 0) {
                JSONObject data = json.getJSONObject("data");
                new Task_Download_Document_PDF(this, String.valueOf(data.getInt("document_type")), String.valueOf(data.getInt("document_number")), customer_balance, customer_id)
                        .execute(data.getString("document_link"));
                // Returns before dismiss_progress, so the dialog stays up while the download runs.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a non-zero error code or a response that cannot be parsed; the dialog closes
        // and no message is shown.
        dismiss_progress();
    }

    @Override
    public void on_Download_Document_PDF_Finished(boolean result, String document_type, String document_number, String customer_balance, String customer_id) {
        dismiss_progress();
        // DocumentHTML shows the downloaded file and receives the document's type, number,
        // customer and balance as extras.
        if (result) {
            Intent i = new Intent(this, DocumentHTML.class);
            i.putExtra("document_number", document_number);
            i.putExtra("document_type", document_type);
            i.putExtra("customer_balance", customer_balance);
            i.putExtra("customer_id", customer_id);
            startActivity(i);
        } else {
            Toast.makeText(this, getString(R.string.download_pdf_fail), Toast.LENGTH_LONG).show();
        }
    }

    private void dismiss_progress() {
        // Copes with a dialog that was never created or is already closed.
        if (progress_dialog != null && progress_dialog.isShowing()) progress_dialog.dismiss();
    }

    public void update_total_layout() {
        // Public so other screens can refresh the total after they change a payment; here it runs
        // at start and after clearing.
        total_tv.setText(String.valueOf(lastReceipt.getPaymentTotal_LastReceipt()));
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months count from zero, hence month + 1: day 5 with picker month 2 becomes
        // "05/03/" followed by the full year.
        String date = String.format(Locale.US, "%02d/%02d/%d", day, month + 1, year);
        // The temp preferences hold which field asked for a date; that value sends the date to
        // that tab's static setter, and a value that matches no case drops the date.
        switch (mTempPreferences.getInt(Constants.RECEIPT_ACTIVITY_SET_DATE_TO, 0)) {
            case Constants.RECEIPT_ACTIVITY_SET_EXPIRATION_DATE_TO_CREDIT_CARD_FRAGMENT:
                CreditCardFragment.setDate(date);
                break;
            case Constants.RECEIPT_ACTIVITY_SET_DUE_DATE_TO_CHECK_FRAGMENT:
                AddCheckRow_Dialog.setDate(date);
                break;
            case Constants.RECEIPT_ACTIVITY_SET_TRANSFER_DATE_TO_BANK_TRANSFER_FRAGMENT:
                BankTransferFragment.setDate(date);
                break;
        }
    }

    @Override
    public void onAddCheckRow_Finished(Payment_Rivhit payment_rivhit) {
        // The dialog has already added the check to the receipt; the list shows the receipt's checks.
        CheckFragmentAdapter.setList(checks());
        // Found only while the check tab's view exists. Otherwise only the adapter's static list
        // changes, and the tab reads checks() again when its view is created.
        RecyclerView recyclerView = findViewById(R.id.receipts_checks_recycler);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Checks are the payments whose type is 1. The list is rebuilt from lastReceipt on every call,
     * so it reflects the receipt at that moment.
     */
    private static ArrayList<Payment_Rivhit> checks() {
        ArrayList<Payment_Rivhit> checks = new ArrayList<>();
        for (Payment_Rivhit p : lastReceipt.getPayment_rivhit_List()) {
            if (p.getPayment_type() == 1) checks.add(p);
        }
        return checks;
    }

    public void setCreditCardResult(String last4, String expiration, String amount, String authNum, String numPayments) {
        // Forwards a finished card result to the credit card tab's static setter.
        CreditCardFragment.SetCreditCardResult(last4, expiration, amount, authNum, numPayments);
    }

    @Override
    public void on_iCredit_ChargeSimple_Finished(String result) {
        // Both iCredit callbacks call CreditCardFragment.iCredit_Dialog without a null check, so
        // that dialog must still be set when the task ends.
        CreditCardFragment.iCredit_Dialog.handleResult(result);
    }

    @Override
    public void on_iCredit_Magnetic_Card_Finished(String result) {
        CreditCardFragment.iCredit_Dialog.handleMagneticCardResult(result);
    }

    @Override
    public void onMagneticCardConnected() {
        // Once the reader connects, a swipe is read; the track data comes back through
        // onSwipeCardFinished.
        new MagneticCard(this).readMagneticCard();
    }

    @Override
    public void onPrinterConnected() {
        CreditCardFragment.iCredit_Dialog.handleMagneticCardResult();
    }

    @Override
    public void onSwipeCardFinished(String track2) {
        CreditCardFragment.iCredit_Dialog.setMagneticCardDetails(track2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reconnects only when the user enabled Bluetooth and the card dialog still exists.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK && CreditCardFragment.iCredit_Dialog != null) {
            CreditCardFragment.iCredit_Dialog.connectToBluetooth();
        }
    }

    private void send_receipt() {
        // Sending needs a chosen customer and at least one entered payment; otherwise a toast
        // explains what is missing.
        if (lastReceipt.getCardCode() == null) {
            Toast.makeText(this, getString(R.string.sales_snack_bar_select_bp_first), Toast.LENGTH_SHORT).show();
            return;
        }
        if (lastReceipt.getPayment_rivhit_List().isEmpty()) {
            Toast.makeText(this, getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        if (docJSON != null) {
            try {
                JSONObject doc = new JSONObject(docJSON);
                // The document keeps its own fields; only the payments key is added or replaced
                // before the document is posted with the customer code.
                doc.put("payments", lastReceipt.createPaymentRivhitJson());
                new Task_Create_Document(this, lastReceipt.getCardCode()).execute(doc.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            new Task_Create_Receipt(this).execute(lastReceipt.createJSONObject().toString());
        }
    }

    @Override
    public void on_Create_Receipt_Finished(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // On success the server's receipt number is shown and the receipt is cleared. A
            // non-zero code shows the server's client_message, and a response that cannot be
            // parsed is shown raw in the alert.
            if (json.getInt("error_code") == 0) {
                Toast.makeText(this, getString(R.string.receipts_activity_receipt_number_created, json.getJSONObject("data").getString("receipt_number")), Toast.LENGTH_LONG).show();
                clear_receipt();
            } else {
                AppUtils.showAlertDialog(this, json.optString("client_message"));
            }
        } catch (JSONException e) {
            AppUtils.showAlertDialog(this, result);
        }
    }

    @Override
    public void on_Create_Document_Finished(String jsonResult, String customerID) {
        // jsonResult is not read here: the receipt is cleared and the screen closes, returning to
        // the screen that opened it.
        clear_receipt();
        finish();
    }

    private void clear_receipt() {
        lastReceipt.clearLastReceipt();
        // The payment list must be empty before onAddCheckRow_Finished(null) rebuilds the check
        // list, and update_total_layout runs last so it shows the cleared total.
        lastReceipt.getPayment_rivhit_List().clear();
        // Starts a new current payment object for the next receipt.
        lastReceipt.setPayment_rivhit(new Payment_Rivhit());
        TaxCashFragment.clearCash();
        BankTransferFragment.clearBankTransfer();
        CreditCardFragment.clearCreditCard();
        onAddCheckRow_Finished(null);
        update_total_layout();
    }

    private class PaymentsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The string array sets the tab titles, and its length sets the tab count.
         */
        private final String[] titles = getResources().getStringArray(R.array.receipts_payment_tabs);

        PaymentsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible tab reaches the resumed state; the others stop
            // at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TaxCashFragment.newInstance(position, titles[position]);
                case 1:
                    return new ChecksFragment();
                case 2:
                    return BankTransferFragment.newInstance(position, titles[position]);
                default:
                    // Covers position 3 and every later position, so each extra title also gets a
                    // credit card tab.
                    return CreditCardFragment.newInstance(position, titles[position]);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /** Check tab: the receipt's checks, and a button that adds one through AddCheckRow_Dialog. */
    public static class ChecksFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.receipts_checks_page, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.receipts_checks_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Read from checks() each time the view is created, so a rebuilt tab shows the
            // receipt's current checks.
            ArrayList<Payment_Rivhit> list = checks();
            recyclerView.setAdapter(new CheckFragmentAdapter(getActivity(), list, recyclerView));
            FloatingActionButton add = view.findViewById(R.id.receipts_add_check);
            // Each tap opens a new dialog with an empty list; the activity's
            // onAddCheckRow_Finished refreshes this tab afterwards.
            add.setOnClickListener(v -> new AddCheckRow_Dialog(getActivity(), new ArrayList<>()).show());
            return view;
        }
    }
}
