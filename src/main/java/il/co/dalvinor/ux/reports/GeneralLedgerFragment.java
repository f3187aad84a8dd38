/*
 * Shows a customer's ledger report for a chosen date range, and lets the user export it to PDF,
 * print it over Bluetooth or clear the screen. The action button starts three background tasks in
 * parallel: the imported ledger report task, a customer balance request and a company details
 * request. The two inner tasks write customer_balance, the balance view and companyDetails when
 * they finish. populateListWithDocuments keeps the ledger JSON in mJson, and setSectionList turns
 * its rows into running balances filtered by the from and till dates before binding the adapter.
 * Printing and PDF export read these shared fields, so they only produce output after the data has
 * arrived.
 */
package il.co.dalvinor.ux.reports;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sewoo.port.android.BluetoothPort;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_General_Ledger_Report;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.adapters.GeneralLedgerAdapter;
import il.co.dalvinor.printer.sewoo.BluetoothConnectMenu;
import il.co.dalvinor.printer.sewoo.SewooConnect;
import il.co.dalvinor.printer.sewoo.SewooPrinter_Connect;
import il.co.dalvinor.ux.reports.pdf_creator.GeneralLedgerPDF;
import il.co.dalvinor.ux.sales.DocumentHTML;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralLedgerFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Rows the list shows. populateListWithDocuments and setSectionList replace it with new lists,
     * while the menu and button handlers clear it in place and then call notifyDataSetChanged.
     */
    private List<GeneralLedger> mDataSet;
    private TextView bp_name_tv;
    private TextView bp_code_tv;
    private TextView fromDateTv;
    private TextView tillDateTv;
    private SharedPreferences mParametersPreferences;
    private SharedPreferences mSettingsPreferences;
    private TextView bp_cumulative_balance_tv;
    /**
     * Company text passed to the PDF builder. It is reset to empty on each report run and filled
     * by Task_Get_Company_Details only when that response has error_code 0.
     */
    private String companyDetails = "";
    /**
     * Signed customer balance as text, set by Task_Get_Customer_Balance and sent to the printer as
     * the second entry of the JSON list. It stays null until that task succeeds for the current
     * card.
     */
    private String customer_balance;
    /**
     * Rebuilt on every Bluetooth print attempt in connectToBluetooth rather than reused between
     * prints.
     */
    private SewooConnect mSewooConnect;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Card the report is for, taken from the "bp_card" argument or from the selection dialog.
     * Running the report, printing and building the adapter all need it, and cleanFields sets it
     * back to null.
     */
    private BPCard mSelectedBP;
    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothPort bluetoothPort;
    private SharedPreferences preferences;
    /**
     * Raw ledger response last passed to populateListWithDocuments. Printing parses it and sends
     * it as is, and choosing another card sets it back to null.
     */
    private String mJson;
    private SharedPreferences mPermissionsPreferences;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the host call onCreateOptionsMenu, so the three toolbar actions appear for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.general_ledger_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences are loaded before initializeViews and before the automatic click below,
        // because the button listener and the inner tasks read them.
        mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mParametersPreferences = getActivity().getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            mSelectedBP = (BPCard) getArguments().getSerializable("bp_card");
        }
        initializeViews(view);
        if (mSelectedBP != null) {
            bp_name_tv.setText(mSelectedBP.getCardName());
            bp_code_tv.setText(mSelectedBP.getCardCode());
            // Runs the action button's listener, so a card passed in the arguments loads its
            // report at once. This must come after initializeViews, which installs that listener.
            view.findViewById(R.id.action_button).performClick();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 0, 1 and 2 are the keys onOptionsItemSelected switches on, for PDF export,
        // print and clear in that order.
        menu.add(0, 0, 0, "ייצא לקובץ PDF").setIcon(R.drawable.ic_picture_as_pdf_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, "הדפס").setIcon(R.drawable.ic_print_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 0, "נקה").setIcon(R.drawable.ic_delete_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Export does nothing when there are no rows. The PDF uses whatever companyDetails
                // holds at this moment, which is empty if the company task has not yet returned.
                if (mDataSet != null && !mDataSet.isEmpty()) {
                    GeneralLedgerPDF generalLedgerPDF = new GeneralLedgerPDF.Builder(getActivity())
                            .generalLedger(mDataSet)
                            .bpCard(mSelectedBP)
                            .companyDetails(companyDetails)
                            .build();
                    // The file is written here, before the viewer starts, so the path handed over
                    // in the extra already exists.
                    generalLedgerPDF.createPDF();
                    /*
                     * Launch activity to show the PDF just created.
                     */
                    Intent intent = new Intent(getActivity(), DocumentHTML.class);
                    intent.putExtra("karteset_report_pdf", true);
                    intent.putExtra("pathPDF", generalLedgerPDF.getPathSaveOnPDF());
                    startActivity(intent);
                }
                break;
            case 1: /* on print button clicked*/
                /* check if document is empty */
                if (mSelectedBP != null) {
                    if (mDataSet != null && mDataSet.size() > 0) {
                        connectToBluetooth();
                    } else {
                        dialogForPrinterError("דוח כרטסת","הכרטסת של הלקוח ריקה","אישור");
                    }
                } else {
                    dialogForPrinterError("דוח כרטסת","אנא בחר לקוח","אישור");
                }
                break;
            case 2: /* on clean fields button clicked*/
                cleanFields();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * show a generic dialog.
     */
    private void dialogForPrinterError(String title, String msg, String closeBtnText) {
        // The single button only dismisses the dialog, so no action follows it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(closeBtnText, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * connect to bluetooth device and print once connected.
     */
    private void connectToBluetooth() {
        // Reads the same "printer_type" key as sendDocumentToPrinter and falls back to 0 when it
        // is unset.
        SharedPreferences config = getActivity().getSharedPreferences("printer_settings", Context.MODE_PRIVATE);
        int preferred_printer_type = config.getInt("printer_type", 0); /* get preferred printer type */
        // Types 0, 3 and 4 skip the Bluetooth setup and call sendDocumentToPrinter directly. Any
        // other value needs an enabled adapter and a connected printer first.
        if (preferred_printer_type == 0 || preferred_printer_type == 3 || preferred_printer_type == 4) {
            /* sending the document to the printer. */
            sendDocumentToPrinter();
        } else {
            bluetoothPort = BluetoothPort.getInstance();
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) return;
            if (!mBluetoothAdapter.isEnabled()) { /* if bluetooth is disabled. */
                /* Open a dialog to allow the user to turn on the bluetooth. */
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // REQUEST_ENABLE_BT tags the result of the system prompt. Nothing is printed
                // during this call.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else { /* if bluetooth enabled. */
                SharedPreferences settingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                // The saved printer address. Without one, the user is sent to BluetoothConnectMenu
                // to pick a printer instead of printing.
                String address_preferred_printer = settingsPreferences.getString("sewoo_2_printer_bt_id", null);
                if (address_preferred_printer != null) {
                    // connect is tried only when the new object reports it is not connected.
                    // Printing goes ahead only if it reports connected afterwards, so a failed
                    // connect ends the attempt with no message.
                    mSewooConnect = new SewooConnect(getActivity(), address_preferred_printer); /* Create a connection to the printer */
                    if (!mSewooConnect.isConnected()) {
                        mSewooConnect.connect(mBluetoothAdapter); /* Connect to bluetooth printer */
                    }
                    if (mSewooConnect.isConnected()) {
                        /* sending the document to the printer. */
                        sendDocumentToPrinter();
                    }
                } else { /* printer not selected */
                    startActivity(new Intent(getActivity(), BluetoothConnectMenu.class));
                }
            }
        }
    }

    /**
     * sending the document to the printer.
     */
    public void sendDocumentToPrinter() {
        try {
            preferences = getActivity().getSharedPreferences("printer_settings", Context.MODE_PRIVATE);
            // Only type 2 leads to printing, by passing the stored mJson through
            // on_Get_BP_Cumulative_Balance_Finished. For other types this method sends nothing,
            // and any exception in the chain is caught and only logged.
            final int preferred_printer_type = preferences.getInt("printer_type", 0); /* get preferred printer type */
            String doc_type = preferences.getString("doc_type", "");
            String doc_number= preferences.getString("doc_number", "");
            boolean is_receipt = preferences.getBoolean("is_receipt",false);
            if (preferred_printer_type == 2) { /* check if printer is Sewoo */
                on_Get_BP_Cumulative_Balance_Finished(mJson,null);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Prints the report when the given response reports no error.
     */
    public void on_Get_BP_Cumulative_Balance_Finished(String json, String document_copy_title) {
        try {
            // The check is on error_code inside the stored ledger response, so a response the
            // server marked as failed is never printed. A missing key or bad JSON is only logged.
            JSONObject response = new JSONObject(json);
            int error_code = response.getInt("error_code");
            if(error_code == 0) {
                try {
                    printDocument();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * print document: sending the report data and the customer balance to be printed by sewoo lib.
     */
    public void printDocument() throws UnsupportedEncodingException {
        // The order of the list matters. Index 0 holds the ledger JSON and index 1 the balance
        // string, which is still null if the balance task has not succeeded. The rows and card are
        // passed alongside.
        if (mJson != null) {
            ArrayList<String> jsonArrayList = new ArrayList<>();
            jsonArrayList.add(mJson); /* index 0 - DOC JSON */
            jsonArrayList.add(customer_balance); /* index 1 - DOC cumulative balance */
            SewooPrinter_Connect sewooPrinterConnect = new SewooPrinter_Connect(getActivity());
            sewooPrinterConnect.print(504,
                    jsonArrayList, false, mDataSet, mSelectedBP);
        }
    }

    private void initializeViews(View view) {
        mRecyclerView = view.findViewById(R.id.general_ledger_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bp_name_tv = view.findViewById(R.id.general_ledger_bp_name);
        bp_code_tv = view.findViewById(R.id.general_ledger_bp_code);
        bp_cumulative_balance_tv = view.findViewById(R.id.bp_balance_tv);
        fromDateTv = view.findViewById(R.id.general_ledger_from_date_tv);
        tillDateTv = view.findViewById(R.id.general_ledger_to_date_tv);
        // The from date defaults to the first day of the current year in dd/MM/yyyy, the format
        // that the pickers and setSectionList parse back.
        fromDateTv.setText(String.format("01/01/%s", Calendar.getInstance().get(Calendar.YEAR)));
        tillDateTv.setText(AppUtils.getTodayDate());
        view.findViewById(R.id.general_ledger_select_from_date).setOnClickListener(view1 -> {
            // Disabling the button for 1000 ms stops a quick double tap from opening two pickers.
            view1.setEnabled(false);
            view1.postDelayed(() -> view1.setEnabled(true), 1000);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                // The picker opens on the date already shown. If that text fails to parse, the
                // calendar keeps the current date.
                c.setTime(sdf.parse(fromDateTv.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePickerDialog depositDatePickerDialog = new DatePickerDialog(getContext(),(view11, year, month, dayOfMonth) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                // Writes the picked day back as dd/MM/yyyy, so setSectionList can parse it with
                // the same pattern.
                fromDateTv.setText(sdf1.format(c.getTime()));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Passing the dialog itself as the button listener means the positive button triggers
            // the date-set callback and the negative one only closes.
            depositDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources()
                    .getString(R.string.g_play_error_button_ok), depositDatePickerDialog);
            depositDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources()
                    .getString(R.string.Global_Button_Cancel), depositDatePickerDialog);
            depositDatePickerDialog.show();
            // The maximum date is set after show, and it stops the user from picking a day after
            // today.
            depositDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        });
        view.findViewById(R.id.general_ledger_select_to_date).setOnClickListener(view12 -> {
            view12.setEnabled(false);
            // Same pattern as the from picker, with its own one-second lock, writing the picked
            // day to tillDateTv.
            view12.postDelayed(() -> view12.setEnabled(true), 1000);
            Calendar c1 = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                c1.setTime(sdf2.parse(tillDateTv.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePickerDialog depositDatePickerDialog1 = new DatePickerDialog(getContext(),(view13, year, month, dayOfMonth) -> {
                c1.set(Calendar.YEAR, year);
                c1.set(Calendar.MONTH, month);
                c1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf21 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tillDateTv.setText(sdf21.format(c1.getTime()));
            }, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
            depositDatePickerDialog1.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources()
                    .getString(R.string.g_play_error_button_ok), depositDatePickerDialog1);
            depositDatePickerDialog1.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources()
                    .getString(R.string.Global_Button_Cancel), depositDatePickerDialog1);
            depositDatePickerDialog1.show();
            depositDatePickerDialog1.getDatePicker().setMaxDate(System.currentTimeMillis());
        });
        view.findViewById(R.id.general_ledger_select_bp_card).setOnClickListener(view14 -> {
            DialogSelectBPCard dialogSelectBPCard = new DialogSelectBPCard(getActivity(), bpCard -> {
                // A null card from the dialog leaves the current selection and data untouched.
                if (bpCard != null) {
                    mSelectedBP = bpCard;
                    bp_name_tv.setText(bpCard.getCardName());
                    bp_code_tv.setText(bpCard.getCardCode());
                    // The balance, report and data list of the previous card are cleared until
                    // the action button runs again.
                    bp_cumulative_balance_tv.setText("");
                    customer_balance = null;
                    mJson = null;
                    if (mDataSet != null) {
                        mDataSet.clear(); // Remove current items in List
                        if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
            dialogSelectBPCard.show();
        });
        view.findViewById(R.id.action_button).setOnClickListener(view15 -> {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus()); // Hides the soft keyboard, if it's shown, when the task is triggered.
            /*
             * Check if RecyclerView has data to show, if so clean RecyclerView adapter items.
             */
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null && mDataSet != null) {
                mDataSet.clear(); // Remove current items in List
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            // The permission defaults to true, so a missing key allows the report.
            if (!mPermissionsPreferences.getBoolean("enable_import_general_ledger_report", true)) {
                AppUtils.showSnackBar(view, getString(R.string.permissions_settings_activity_no_pemission_msg));
            } else {
                if (mSelectedBP == null) {
                    AppUtils.showSnackBar(view15, getResources().getString(R.string.sales_snack_bar_select_bp_first));
                } else {
                    // All three tasks run in parallel on the thread pool and can finish in any
                    // order. The card code is the only argument to the report and balance
                    // requests.
                    Task_General_Ledger_Report task_general_ledger_report = new Task_General_Ledger_Report(getActivity());
                    task_general_ledger_report.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSelectedBP.getCardCode());
                /* Get Customer Balance */
                    Task_Get_Customer_Balance task_get_customer_balance = new Task_Get_Customer_Balance();
                    task_get_customer_balance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSelectedBP.getCardCode());
                /* Get Company Details */
                    companyDetails = "";
                    Task_Get_Company_Details task_get_company_details = new Task_Get_Company_Details();
                    task_get_company_details.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    public void populateListWithDocuments(String json) {
        /* kept for reuse when printing */
        this.mJson = json;
        try {
            // mJson is set above before parsing, so it holds the response even when the parsing
            // below throws.
            JSONObject jsonResult = new JSONObject(json);
            JSONObject dataDoc = jsonResult.getJSONObject("data");
            JSONArray documentsArray = dataDoc.getJSONArray("customer_journal");
            // A fresh list replaces mDataSet, and a row is added only when parcelJSONObject
            // accepts its JSON.
            mDataSet = new ArrayList<>();
            // getJSONArray throws a JSONException when "customer_journal" is absent, which the
            // catch below handles.
            for (int i = 0; i < documentsArray.length(); i++) {
                GeneralLedger gl = new GeneralLedger();
                if (gl.parcelJSONObject(documentsArray.get(i).toString())) {
                    mDataSet.add(gl);
                }
            }
            // With no accepted rows, setSectionList is not called. The adapter is not rebuilt, and
            // mDataSet stays an empty list.
            if (mDataSet != null) {
                if (!mDataSet.isEmpty()) {
                    setSectionList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * generate a GeneralLedger report.
     */
    private void setSectionList() {
        // A blank seed row at index 0 lets the loop read a previous balance even for the first
        // real row, and it is removed after the loop. Each balance is the prior balance plus debit
        // minus credit. For example, if the seed holds 0, a row with debit 100 followed by a row
        // with credit 30 gets balances 100 and 70.
        mDataSet.add(0, new GeneralLedger());
        /* calculate GeneralLedger balance */
        for (int i=0;i<mDataSet.size();i++) {
            GeneralLedger gl = mDataSet.get(i);
            if (i != 0) {
                gl.setBalance(mDataSet.get(i-1).getBalance()+(gl.getDebit_amount() - gl.getCredit_amount()));
                mDataSet.set(i,gl);
            }
        }
        // Balances are computed over every parsed row before the date filter runs. The first row
        // inside the range therefore already carries the total of all earlier rows.
        mDataSet.remove(0);
        List<GeneralLedger> tempGeneralLedgerList = new ArrayList<>();
        /* Remove entries whose date is not in the selected range... */
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy", Locale.getDefault());
        // Rows that pass are copied into a new list rather than removed in place, and that list
        // then replaces mDataSet.
        for (int i = 0; i < mDataSet.size(); i++) {
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date mEntryDate = sdf1.parse(mDataSet.get(i).getReference_date());
                Date mFromDate = sdf1.parse(fromDateTv.getText().toString());
                Date mToDate = sdf1.parse(tillDateTv.getText().toString());
                /*
                 * Widen the range by one day on each side so both ends are included.
                 */
                Calendar calFrom = Calendar.getInstance();
                calFrom.setTime(mFromDate);
                calFrom.add(Calendar.DATE, -1);
                mFromDate.setTime(calFrom.getTimeInMillis());
                Calendar calTo = Calendar.getInstance();
                calTo.setTime(mToDate);
                calTo.add(Calendar.DATE, 1);
                mToDate.setTime(calTo.getTimeInMillis());
                /* skip the entry if its date is outside the selected time frame. */
                if (!(mEntryDate.after(mFromDate) && mEntryDate.before(mToDate))) {
                    continue;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                /* parse the due date; entries with an unparsable due date are skipped. */
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                // The add comes after this parse, so a due date not in dd/MM/yyyy form throws
                // first and the row is left out.
                Date mEntryYear = sdf2.parse(mDataSet.get(i).getDue_date());
                /* add entry... */
                sdf3.format(mEntryYear);
                tempGeneralLedgerList.add(mDataSet.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        mDataSet = tempGeneralLedgerList;
        /* add space between title, entries and row. */
        if (getActivity() != null) mRecyclerView.addItemDecoration(new CustomDividerDecoration(getActivity()));
        // A new adapter is bound on each load with the filtered rows and the card code.
        // mSelectedBP must be non-null here, which the action button guarantees before starting
        // the report.
        mRecyclerView.setAdapter(new GeneralLedgerAdapter(getActivity(), mDataSet, mSelectedBP.getCardCode()));
    }

    private void cleanFields() {
        // Rows are cleared only when an adapter exists, which happens after at least one non-empty
        // report has been shown.
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear(); // Remove current items in List
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        mSelectedBP = null;
        bp_code_tv.setText("");
        bp_name_tv.setText("");
        bp_cumulative_balance_tv.setText("");
        // Restores the same default dates that initializeViews sets, so the next run uses the
        // first day of the year through today.
        fromDateTv.setText(String.format("01/01/%s", Calendar.getInstance().get(Calendar.YEAR)));
        tillDateTv.setText(AppUtils.getTodayDate());
    }

    /**
     * This class is used to get the Company Details information (AsyncTask).
     */
    private class Task_Get_Company_Details extends AsyncTask<String, Void, String> {
        /**
         * Both fields are read from preferences when the task object is built on the main thread,
         * before it is executed. The default base URL applies when none is saved.
         */
        private String SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        private String TOKEN = mSettingsPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        public Task_Get_Company_Details() {}

        @Override
        protected String doInBackground(String... strings) {
            // Create Request to server and get response.
            HttpURLConnection httpURLConnection;
            StringBuilder result = new StringBuilder();
            try {
                // The endpoint name is appended directly to the base URL, so a saved base URL must
                // end with its path separator.
                URL url = new URL(SERVER_URL + "Company.Details");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // Both timeouts are in milliseconds, so each allows 240 seconds.
                httpURLConnection.setConnectTimeout(240000);
                httpURLConnection.setReadTimeout(240000);
                // Send the JSON we created
                JSONObject json = new JSONObject();
                try {
                    // The request body is a JSON object holding only the token.
                    json.put("api_token", TOKEN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OutputStream os = httpURLConnection.getOutputStream();
                // getBytes without an argument encodes with the platform default charset.
                os.write(json.toString().getBytes());
                BufferedReader reader;
                // A 200 reads the normal stream. Other codes read the error stream, or fall back
                // to the input stream, which can throw and land in the catch below.
                if (httpURLConnection.getResponseCode() == 200) {
                    reader = new BufferedReader
                            (new InputStreamReader(httpURLConnection.getInputStream()));
                } else {
                    if (httpURLConnection.getErrorStream() != null) {
                        reader = new BufferedReader
                                (new InputStreamReader(httpURLConnection.getErrorStream()));
                    } else {
                        reader = new BufferedReader
                                (new InputStreamReader(httpURLConnection.getInputStream()));
                    }
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                httpURLConnection.disconnect();

            } catch (Exception ex) {
                // On any failure, the exception message becomes the result. That text is normally
                // not JSON, so the parse in onPostExecute throws and is only logged.
                result.append(ex.getMessage());
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jSon) {
            /*
             * Ignore an empty result.
             */
            if (jSon.isEmpty()) {
                return;
            }
            try {
                JSONObject response = new JSONObject(jSon);
                int error_code = response.getInt("error_code");
                // All five keys are read with getString, which throws when any of them is missing
                // and leaves companyDetails empty.
                if(error_code == 0){
                    String name = response.getJSONObject("data").getString("name");
                    String company_id = response.getJSONObject("data").getString("company_id");
                    String phone = response.getJSONObject("data").getString("phone");
                    String fax = response.getJSONObject("data").getString("fax");
                    String street = response.getJSONObject("data").getString("street");
                    // Only name, street and company_id go into the text handed to the PDF builder.
                    companyDetails = name+" "+street+" ע.מ/ח.פ "+company_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This class is used to get the Customer Balance information (AsyncTask).
     */
    private class Task_Get_Customer_Balance extends AsyncTask<String, Void, String> {
        /**
         * Same preference reads as Task_Get_Company_Details, taken when the task is constructed.
         */
        private String SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        private String TOKEN = mSettingsPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        public Task_Get_Customer_Balance() {}

        @Override
        protected String doInBackground(String... strings) {
            // Create Request to server and get response.
            HttpURLConnection httpURLConnection;
            StringBuilder result = new StringBuilder();
            try {
                // Same request shape as the company task, with a different endpoint and the
                // customer id added to the body.
                URL url = new URL(SERVER_URL + "Customer.Balance");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(240000);
                // Both timeouts are in milliseconds, so each allows 240 seconds.
                httpURLConnection.setReadTimeout(240000);
                // Send the JSON we created
                JSONObject json = new JSONObject();
                try {
                    json.put("api_token", TOKEN);
                    // strings[0] is the card code passed to executeOnExecutor by the action
                    // button.
                    json.put("customer_id", strings[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(json.toString().getBytes());
                BufferedReader reader;
                // A 200 reads the normal stream. Otherwise the error stream is read when present,
                // and failures fall to the catch.
                if (httpURLConnection.getResponseCode() == 200) {
                    reader = new BufferedReader
                            (new InputStreamReader(httpURLConnection.getInputStream()));
                } else {
                    if (httpURLConnection.getErrorStream() != null) {
                        reader = new BufferedReader
                                (new InputStreamReader(httpURLConnection.getErrorStream()));
                    } else {
                        reader = new BufferedReader
                                (new InputStreamReader(httpURLConnection.getInputStream()));
                    }
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                httpURLConnection.disconnect();

            } catch (Exception ex) {
                // The exception message replaces the JSON, so onPostExecute either ignores an
                // empty result or logs a parse error.
                result.append(ex.getMessage());
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jSon) {
            /*
             * Ignore an empty result.
             */
            if (jSon.isEmpty()) {
                return;
            }
            try {
                JSONObject response = new JSONObject(jSon);
                int error_code = response.getInt("error_code");
                if(error_code == 0){
                    Double balance = response.getJSONObject("data").getDouble("balance");
                    // customer_balance keeps the signed value for printing, while the view shows
                    // the absolute value, wrapped in parentheses when negative. For example,
                    // -250.5 is stored as "-250.5" and shown as "(250.5)".
                    customer_balance = String.valueOf(balance);
                    boolean negativeBalance = false;
                    if(balance < 0) {
                        negativeBalance = true;
                        balance = -1*balance;
                    }
                    bp_cumulative_balance_tv.setText(String.valueOf(balance));
                    if(negativeBalance) { bp_cumulative_balance_tv.setText("("+balance+")"); }
                }else if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                    String erroMsg = response.getString("client_message");
                    builder.setMessage(erroMsg).setPositiveButton(android.R.string.ok, null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
