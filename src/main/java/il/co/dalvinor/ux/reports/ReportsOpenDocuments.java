/*
 * Loads open documents for one customer or for all and lays them out as a section row per customer
 * followed by that customer's documents. It also shows a checked-balance sum that resets to zero
 * after each load. Opening a document is a chain: openDocument shows a progress dialog and asks
 * for a PDF link. on_Get_Document_PDF_Link_Finished downloads from that link, and
 * on_Download_Document_PDF_Finished closes the dialog and opens DocumentHTML with the document's
 * type, number, balance and customer. progress_dialog is shared by these steps, and whichever step
 * ends the chain dismisses it.
 */
package il.co.dalvinor.ux.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocuments;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocumentsList;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskGetOpenDocument;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF_Link;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.OpenDocumentsAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.sales.DocumentHTML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open documents (Customer.OpenDocuments) of one customer or of all, grouped by customer; the
 * checked balances are summed and a tap opens the document's PDF.
 */
public class ReportsOpenDocuments extends BaseActivity implements
        TaskGetOpenDocument.Callback,
        Task_Get_Document_PDF_Link.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback {

    private RecyclerView mRecyclerView;
    private OpenDocumentsAdapter mAdapter;
    private TextView bp_name_tv, sum_tv;
    private CheckBox detailed_cb;
    private BPCard selectedBP;
    /**
     * Replaced on every openDocument call and dismissed by whichever callback ends that chain.
     */
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_open_documents);
        setSupportActionBar((Toolbar) findViewById(R.id.rod_toolbar));

        bp_name_tv = findViewById(R.id.rod_bp_name);
        sum_tv = findViewById(R.id.rod_checked_sum);
        detailed_cb = findViewById(R.id.rod_detailed);
        mRecyclerView = findViewById(R.id.rod_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OpenDocumentsAdapter(new OpenDocumentsList());
        mRecyclerView.setAdapter(mAdapter);

        bp_name_tv.setOnClickListener(v -> new DialogSelectBPCard(this, bpCard -> {
            selectedBP = bpCard;
            bp_name_tv.setText(bpCard.getCardName());
        }).show());
        findViewById(R.id.rod_clear_bp).setOnClickListener(v -> {
            selectedBP = null;
            bp_name_tv.setText(R.string.receipts_new_all_customers);
        });
        ((CheckBox) findViewById(R.id.rod_select_all)).setOnCheckedChangeListener((b, checked) -> mAdapter.setChecked(mRecyclerView, checked));
        findViewById(R.id.rod_search).setOnClickListener(v -> load_documents());
    }

    private void load_documents() {
        Calendar c = Calendar.getInstance();
        // The until date is today as dd/MM/yyyy with leading zeros, unlike the d-M-yyyy form sent
        // by the other reports.
        String until = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
        String agent = mSettingsPreferences.getString("agent_id", "WithoutAgent");
        // The detailed checkbox is read at search time, and a missing agent is sent as null, as in
        // the receipts screen.
        new TaskGetOpenDocument<List<OpenDocuments>>(this, this, detailed_cb.isChecked())
                .execute(selectedBP != null ? selectedBP.getCardCode() : null, "-123", until, agent.equals("WithoutAgent") ? null : agent);
    }

    @Override
    public <T> void OnGetOpenDocumentFinished(T result) {
        // Grouped by customer, each group under a section row with the customer's name.
        ArrayList<OpenDocuments> documents = new ArrayList<>((List<OpenDocuments>) result);
        // Sorting by customer id makes each customer's documents adjacent, which the single pass
        // below needs to emit one header per customer. For example, ids 7, 3, 7 become 3, 7, 7,
        // giving a header for 3, its document, a header for 7, then two documents.
        documents.sort((a, b) -> Integer.compare(a.getCustomer_id(), b.getCustomer_id()));
        ArrayList<OpenDocuments> rows = new ArrayList<>();
        // Integer.MIN_VALUE serves as the starting value, so the first document opens a group
        // unless its own id is MIN_VALUE.
        int customer = Integer.MIN_VALUE;
        for (OpenDocuments document : documents) {
            if (document.getCustomer_id() != customer) {
                customer = document.getCustomer_id();
                // Each header takes its name from the first document of its group.
                rows.add(new OpenDocuments(document.getCustomer_name(), true));
            }
            // The display name is derived from the document type before the row is added.
            document.setDocument_name(Constants.getDocumentTypeName(document.getDocument_type(), this));
            rows.add(document);
        }
        mAdapter.setDataSet(rows);
        // After new rows are set, the checked sum shows 0.
        sumOpenDocuments(0);
        if (rows.isEmpty()) {
            Toast.makeText(this, getString(R.string.receipts_new_no_results), Toast.LENGTH_SHORT).show();
        }
    }

    public void sumOpenDocuments(double sum) {
        sum_tv.setText(String.valueOf(Const_Lib.roundDouble(sum, 2)));
    }

    public void openDocument(OpenDocuments document) {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.download_pdf_please_wait_title));
        progress_dialog.setMessage(getString(R.string.download_pdf_please_wait_message));
        progress_dialog.show();
        // Running on THREAD_POOL_EXECUTOR keeps the link request from queuing behind other
        // AsyncTasks on the serial default executor.
        new Task_Get_Document_PDF_Link(this, String.valueOf(document.getCustomer_id()))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(document.getDocument_type()), document.getDocument_number());
    }

    @Override
    public void on_Get_Document_PDF_Link_Finished(String result, String customer_balance, String customer_id) {
        // On success this returns without dismissing, so the dialog stays up during the download.
        // A nonzero error_code or a JSON failure reaches the dismiss below without a message.
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("error_code") == 0) {
                JSONObject data = json.getJSONObject("data");
                // Type and number come from the link response rather than from the tapped row.
                new Task_Download_Document_PDF(this, String.valueOf(data.getInt("document_type")), String.valueOf(data.getInt("document_number")), customer_balance, customer_id)
                        .execute(data.getString("document_link"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (progress_dialog != null && progress_dialog.isShowing()) progress_dialog.dismiss();
    }

    @Override
    public void on_Download_Document_PDF_Finished(boolean result, String document_type, String document_number, String customer_balance, String customer_id) {
        if (progress_dialog != null && progress_dialog.isShowing()) progress_dialog.dismiss();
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
}
