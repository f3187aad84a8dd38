/*
 * Lists receipt copies for a date range, an optional customer and the saved agent, shows their
 * summed total, and opens a chosen receipt as a PDF. load_receipts runs once at creation and again
 * on each search. The progress bar stays visible until on_Receipt_Copy_List_Finished replaces the
 * adapter and recomputes the total. Opening a receipt is a callback chain:
 * on_Get_Receipt_HTML_Finished stores the receipt's type and number in printer_settings and starts
 * the PDF download. on_Download_Receipt_PDF_Finished then hides the progress bar and opens
 * DocumentHTML or reports failure.
 */
package il.co.dalvinor.ux.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ReceiptCopyList;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Receipt_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_General_Ledger_Report;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_Copy_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_HTML;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ReceiptCopyAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.sales.DocumentHTML;

import java.util.Calendar;

/**
 * Receipt copies: receipts of a date range (and optionally one customer) from Receipt.List; a tap
 * on a row downloads that receipt's PDF and shows it in DocumentHTML.
 */
public class ReceiptCopyActivity extends BaseActivity implements
        Task_Get_Receipt_Copy_List.Post_Run_Callback,
        Task_Get_Receipt_HTML.Post_Run_Callback,
        Task_Download_Receipt_PDF.Post_Run_Callback,
        Task_General_Ledger_Report.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener {

    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private TextView from_date_tv, till_date_tv, bp_name_tv, total_tv;
    private String from_date, till_date;
    private BPCard selectedBP;
    /**
     * Holds the label that opened the picker; pick_date sets it before showing the dialog, and
     * onDateSet relies on it being set.
     */
    private TextView date_target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content_view = getLayoutInflater().inflate(R.layout.activity_receipt_copy, null);
        // The inflated layout is passed through Constants.setUiElements with this screen's id, and
        // the returned view is what gets set.
        setContentView(Constants.setUiElements(this, content_view, Constants.ACTIVITY_ID_Receipt_copy));
        setSupportActionBar((Toolbar) findViewById(R.id.rca_toolbar));

        progressBar = findViewById(R.id.rca_progress_bar);
        from_date_tv = findViewById(R.id.rca_from_date);
        till_date_tv = findViewById(R.id.rca_till_date);
        bp_name_tv = findViewById(R.id.rca_bp_name);
        total_tv = findViewById(R.id.rca_total);
        mRecyclerView = findViewById(R.id.rca_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is set so the list is valid before the first result arrives.
        mRecyclerView.setAdapter(new ReceiptCopyAdapter(this, new ReceiptCopyList(), mRecyclerView));

        // The month so far by default, in the day-month-year form the reports send.
        Calendar c = Calendar.getInstance();
        till_date = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        from_date = "1-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        from_date_tv.setText(from_date);
        till_date_tv.setText(till_date);

        from_date_tv.setOnClickListener(v -> pick_date(from_date_tv));
        till_date_tv.setOnClickListener(v -> pick_date(till_date_tv));
        // The chosen customer is kept until cleared and only affects the next search.
        bp_name_tv.setOnClickListener(v -> new DialogSelectBPCard(this, bpCard -> {
            selectedBP = bpCard;
            bp_name_tv.setText(bpCard.getCardName());
        }).show());
        findViewById(R.id.rca_clear_bp).setOnClickListener(v -> {
            selectedBP = null;
            bp_name_tv.setText(R.string.receipts_new_all_customers);
        });
        findViewById(R.id.rca_search).setOnClickListener(v -> load_receipts());
        // The first load uses the default month range and all customers.
        load_receipts();
    }

    private void pick_date(TextView target) {
        date_target = target;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Uses the same d-M-yyyy form as the defaults, without leading zeros.
        String date = day + "-" + (month + 1) + "-" + year;
        // The comparison is by identity with the label stored in pick_date; any other target
        // counts as the till date.
        if (date_target == from_date_tv) {
            from_date = date;
        } else {
            till_date = date;
        }
        date_target.setText(date);
    }

    private void load_receipts() {
        // "WithoutAgent" is the fallback when no agent is saved, and it is sent as null, meaning
        // no agent filter.
        String agent = mSettingsPreferences.getString("agent_id", "WithoutAgent");
        setReceiptCopyActivityProgressBarVisibility(true);
        // Arguments in order: null, the customer code or null for all customers, from date, till
        // date, agent.
        new Task_Get_Receipt_Copy_List(this).execute(null, selectedBP != null ? selectedBP.getCardCode() : null,
                from_date, till_date, agent.equals("WithoutAgent") ? null : agent);
    }

    @Override
    public void on_Receipt_Copy_List_Finished(String result) {
        setReceiptCopyActivityProgressBarVisibility(false);
        ReceiptCopyList list = new ReceiptCopyList();
        // On a null or unparseable result the toast is shown, but the code continues with the
        // empty list, clearing earlier rows and setting the total to 0.
        if (result == null || !list.parcelJSONObject(result)) {
            Toast.makeText(this, getString(R.string.receipts_new_no_results), Toast.LENGTH_SHORT).show();
        }
        ReceiptCopyAdapter adapter = new ReceiptCopyAdapter(this, list, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        double total = 0;
        for (int i = 0; i < list.getReceiptArrayList().size(); i++) {
            total += list.getReceiptArrayList().get(i).getDocumentTotal();
        }
        // Document totals are summed and rounded to two places, so totals of 100.5 and 49.25 show
        // 149.75.
        total_tv.setText(String.valueOf(Const_Lib.roundDouble(total, 2)));
    }

    public void setReceiptCopyActivityProgressBarVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void on_Get_Receipt_HTML_Finished(String result, String receipt_type, String receipt_num) {
        // commit() writes synchronously, so the type, number and receipt flag are stored before
        // the download starts and before DocumentHTML can read them.
        getSharedPreferences("printer_settings", MODE_PRIVATE).edit()
                .putString("doc_type", String.valueOf(receipt_type))
                .putString("doc_number", String.valueOf(receipt_num))
                .putBoolean("is_receipt", true)
                .commit();
        new Task_Download_Receipt_PDF(this).execute(result);
    }

    @Override
    public void on_Download_Receipt_PDF_Finished(boolean result) {
        setReceiptCopyActivityProgressBarVisibility(false);
        if (result) {
            Intent i = new Intent(this, DocumentHTML.class);
            // Only the receipt flag is passed here; the receipt's identity is in the stored
            // preferences.
            i.putExtra("IS_RECEIPT", true);
            startActivity(i);
        } else {
            Toast.makeText(this, getString(R.string.download_pdf_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ledger is requested by the BPDetails_Dialog opened from a row; that dialog is not handed
     * to this activity, so the result has nowhere to go.
     */
    @Override
    public void on_General_Ledger_Report_Finished(String response) {
    }
}
