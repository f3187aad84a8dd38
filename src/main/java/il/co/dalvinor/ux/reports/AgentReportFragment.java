/*
 * Builds an agent sales report screen: the user picks a document type, an agent, a business
 * partner and a date range, and the floating button starts a background task that fetches matching
 * document or receipt copies. The returned JSON is parsed by populateListWithDocuments or
 * populateListWithReceipt into mDataSet, sorted by type code, and handed to setSectionList or
 * setSectionListForReceipt, which insert section header rows, fill the adapter and show totals and
 * a text description. The filter choices are fields shared by the listeners, the result handlers
 * and createPDF, which exports the current mDataSet. Date picks go through the hosting Reports
 * activity, and the "CurrentDoc" preferences tell set_selected_date which date card was tapped.
 * Flags in "permissions_preferences" can lock the agent spinner to the user's own agent or to a
 * preset group of agents.
 */
package il.co.dalvinor.ux.reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentCopy;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Copy_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_Copy_List;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.adapters.SalesManAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.reports.pdf_creator.AgentReportPDF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentReportFragment extends Fragment {

    private ArrayList<BPCard> agents_list;
    private RecyclerView mRecyclerView;
    private FloatingActionButton actionButton;
    private Snackbar snackbar;
    private LinearLayout recycler_header_layout, report_details_selection_linear_layout, report_description_and_totals_linear_layout;
    /**
     * document_type holds the numeric type code as a string, or null for all types;
     * requested_from_date and requested_till_date stay null until a date is picked or the action
     * button fills in defaults.
     */
    private String selectedBP_name, document_type, selected_sales_man_name, requested_from_date, requested_till_date, selected_agent_id;
    private TextView tv_bp_name, tv_bp_code, report_total_tv, report_tax_tv, report_total_including_tax_tv, report_description_tv, from_date_tv, till_date_tv;
    private Context context;
    private DB_QuateVo_Handler handler;
    private CardView businnes_partner, from_date_cv, till_date_cv;
    private Spinner document_type_spinner, select_sales_man_spinner;
    private SharedPreferences settingPrefs, shared_prefrences;
    private BPCard selectedBP;
    private List<BPCard> agents_filter_list;
    private ImageButton btn_clear_report;
    /**
     * Static, so once any inflated layout contains the small-device marker view, the flag stays
     * true for every later instance in the process.
     */
    private static boolean is_small_device;
    /**
     * Parsed result of the last successful fetch, sorted by document type; it is the data the PDF
     * export reads, not the list with section headers shown on screen.
     */
    private List<DocumentCopy> mDataSet;
    private int f1 = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.agent_report_fragment, container, false);

        setHasOptionsMenu(true);

        // Only the small-device layout variant contains this view, so its presence decides whether
        // the selection panel and the results panel are swapped when a report is shown.
        if (view.findViewById(R.id.smr_small_device) != null) {
            is_small_device = true;
        }

        actionButton = view.findViewById(R.id.action_button);

        businnes_partner = view.findViewById(R.id.bp_card_select);
        document_type_spinner = view.findViewById(R.id.spinner_doc_type);
        select_sales_man_spinner = view.findViewById(R.id.arf_spinner_select_sales_man);
        tv_bp_name = view.findViewById(R.id.arf_bp_name_tv);
        tv_bp_code = view.findViewById(R.id.arf_bp_code_tv);
        report_total_tv = view.findViewById(R.id.arf_report_total_tv_string);
        report_tax_tv = view.findViewById(R.id.arf_report_tax_tv_string);
        report_total_including_tax_tv = view.findViewById(R.id.arf_report_total_including_tax_tv_string);
        report_description_tv = view.findViewById(R.id.arf_report_description_tv);
        // The application context outlives the activity and is used for the layout manager, the
        // divider and toasts.
        context = getActivity().getApplicationContext();
        handler = new DB_QuateVo_Handler(getActivity());

        mRecyclerView = view.findViewById(R.id.salesman_report_recycler);
        mRecyclerView.setHasFixedSize(true);
        recycler_header_layout = view.findViewById(R.id.arf_recycler_header_layout);
        report_details_selection_linear_layout = view.findViewById(R.id.sales_man_report_details_selection_linearLayout);
        report_description_and_totals_linear_layout = view.findViewById(R.id.sales_man_report_description_and_totals_linearLayout);
        btn_clear_report = view.findViewById(R.id.smrf_button_clear_report);
        from_date_cv = view.findViewById(R.id.arf_from_date_card);
        till_date_cv = view.findViewById(R.id.arf_till_date_card);
        from_date_tv = view.findViewById(R.id.arf_requested_from_date_tv);
        till_date_tv = view.findViewById(R.id.arf_requested_till_date_tv);

        // Both preference files are read again inside the agent spinner listener, so they must be
        // assigned before any selection event fires.
        settingPrefs = getActivity().getSharedPreferences("settings_preferences", 0);
        shared_prefrences = getActivity().getSharedPreferences("permissions_preferences", 0);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new CustomDividerDecoration(context, 10, 10));

        // Starts with an empty list; setSectionList and setSectionListForReceipt later replace its
        // rows through setDataSet.
        final SalesManAdapter mAdapter = new SalesManAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        String[] documents = getResources().getStringArray(R.array.DocumentTypeForAgentReport);
        ArrayList<String> documentsList2 = new ArrayList<>(Arrays.asList(documents));
        // The "all" entry is prepended, so array item k appears at spinner position k+1, and
        // position 0 means no type filter.
        documentsList2.add(0, getString(R.string.AgentReportFragment_doc_type_all));

        final ArrayAdapter<String> adapter4 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, documentsList2);
        adapter4.setDropDownViewResource(R.layout.spinner_item);
        document_type_spinner.setAdapter(adapter4);

        document_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    document_type = String.valueOf(document_type_spinner.getSelectedItemId());
                }

                // Position to code mapping must match both the order of the string array and
                // getDocTypeFromSpinner; for example position 3 stores "4" and position 12 stores
                // "99", which later routes the fetch to the receipt task.
                switch (position) {
                    case 0:  //All
                        document_type = null;
                        break;
                    case 1:
                        document_type = "6";
                        break;
                    case 2:
                        document_type = "7";
                        break;
                    case 3:
                        document_type = "4";
                        break;
                    case 4:
                        document_type = "1";
                        break;
                    case 5:
                        document_type = "5";
                        break;
                    case 6:
                        document_type = "3";
                        break;
                    case 7:
                        document_type = "2";
                        break;
                    case 8:
                        document_type = "8";
                        break;
                    case 9:
                        document_type = "12";
                        break;
                    case 10:
                        document_type = "100";
                        break;
                    case 11:
                        document_type = "-123";
                        break;
                    case 12: //receipt
                        document_type = "99";
                        break;

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        agents_list = new ArrayList<>();
        agents_list = handler.get_agents_list();
        // A hint row is prepended, so every agent from the database sits one position later in the
        // spinner than in the handler's list.
        agents_list.add(0, new BPCard(getActivity().getString(R.string.agent_settings_activity_agents_spinner_hint), "", ""));
        final ArrayAdapter<BPCard> adapter5 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, agents_list);
        adapter5.setDropDownViewResource(R.layout.spinner_item);
        select_sales_man_spinner.setAdapter(adapter5);

        select_sales_man_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This condition equals the one below that builds agents_filter_list, so in this
                // branch the position indexes that filtered list, which has no hint row, rather
                // than agents_list.
                if (settingPrefs.getStringSet("agent_selected_set", null) != null &&
                        settingPrefs.getStringSet("agent_selected_set", null).size() > 1 &&
                        shared_prefrences.getBoolean("disable_access_to_all_agent_reports", false)) {

                    BPCard agent = agents_filter_list.get(position);
                    selected_agent_id = agent.getCardCode();
                    selected_sales_man_name = agent.getCardName();

                }

                else {

                    // Position 0 is the hint row inserted into agents_list, so it clears the agent
                    // filter (null) instead of naming an agent, unless access is restricted.
                    if (position != 0) {
                        BPCard agent = agents_list.get(position);
                        selected_agent_id = agent.getCardCode();
                        selected_sales_man_name = agent.getCardName();
                    }
                    else {
                        // When access to all agent reports is disabled, selecting the hint row
                        // keeps the agent id already loaded from preferences, so the report cannot
                        // be widened to all agents.
                        if (!shared_prefrences.getBoolean("disable_access_to_all_agent_reports", false)) {
                            selected_agent_id = null;
                        }
                        selected_sales_man_name = getResources().getString(R.string.AgentReportFragment_selected_slp_name_default);
                    }

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Restricted mode: the report is pinned to the agent id saved in settings, and the spinner
        // is either narrowed to the allowed agents or disabled entirely.
        if (shared_prefrences.getBoolean("disable_access_to_all_agent_reports", false)) {

            String agentID_from_shared_prefrence = settingPrefs.getString("agent_id", "");
            selected_agent_id = agentID_from_shared_prefrence;

            // More than one allowed agent code means the user may choose among a group; a set of
            // one or no set falls to the disabled spinner below.
            if (settingPrefs.getStringSet("agent_selected_set", null) != null &&
                    settingPrefs.getStringSet("agent_selected_set", null).size() > 1) {

                agents_filter_list = new ArrayList<>();

                Set<String> agentCards = settingPrefs.getStringSet("agent_selected_set", null);
                if (agentCards != null) {

                    // Keeps agents_list order; the hint row is included only if its card code is
                    // in the allowed set.
                    for (int i = 0; i < agents_list.size(); i++) {

                        if (agentCards.contains(agents_list.get(i).getCardCode())) {
                            agents_filter_list.add(agents_list.get(i));
                        }

                    }

                    final ArrayAdapter<BPCard> adapter6 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, agents_filter_list);
                    select_sales_man_spinner.setAdapter(adapter6);

                    // Preselects the user's own agent when it is among the allowed agents;
                    // otherwise the spinner stays on the first entry.
                    for (int i = 0; i < agents_filter_list.size(); i++) {

                        if (agents_filter_list.get(i).getCardCode().equals(agentID_from_shared_prefrence)) {
                            select_sales_man_spinner.setSelection(i);
                            break;
                        }

                    }

                }

            }

            else {
                // With a single permitted agent the spinner is disabled and just shows that agent,
                // found by matching card codes in the full list including the hint row.
                select_sales_man_spinner.setEnabled(false);

                for (int i = 0; i < agents_list.size(); i++) {

                    if (agents_list.get(i).getCardCode().equals(agentID_from_shared_prefrence)) {
                        select_sales_man_spinner.setSelection(i);
                        break;
                    }

                }

            }

        }

        // The dialog reports the chosen partner through its callback; selectedBP is read when the
        // report is requested and cleared by clearSearch.
        businnes_partner.setOnClickListener(view12 ->

                new DialogSelectBPCard(getActivity(), bpCard -> {
            selectedBP = bpCard;
            tv_bp_name.setText(bpCard.getCardName());
            tv_bp_code.setText(selectedBP.getCardCode());
        }).show());

        from_date_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Reports) getActivity()).showDatePickerDialog(view);
                // Writes 101 so that set_selected_date, reading this key when a date comes back,
                // updates the from-date field; the till-date card writes 202 the same way.
                SharedPreferences.Editor editorDoc = getActivity().getSharedPreferences("CurrentDoc", 0).edit();
                editorDoc.putInt("fragment_set_date_id", 101);
                editorDoc.commit();

            }
        });

        till_date_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Reports) getActivity()).showDatePickerDialog(view);
                SharedPreferences.Editor editorDoc = getActivity().getSharedPreferences("CurrentDoc", 0).edit();
                editorDoc.putInt("fragment_set_date_id", 202);
                editorDoc.commit();

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences permissionsPrefrences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
                // The permission defaults to true, so a missing key allows the report; when false,
                // only the snackbar below is shown and no task runs.
                if (permissionsPrefrences.getBoolean("enable_import_sales_man_sales_report", true)) {

                    // Stores 301 in the same "CurrentDoc" file used for the date target id, under
                    // a separate key.
                    SharedPreferences.Editor editorDoc = getActivity().getSharedPreferences("CurrentDoc", 0).edit();
                    editorDoc.putInt("Selected_report", 301);
                    editorDoc.commit();

                    // With no from date picked, the range starts at January 1 of the current year
                    // as "01-01-" followed by the year.
                    if (requested_from_date == null) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        requested_from_date = "01-01-" + year;
                    }

                    if (requested_till_date == null) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DATE);

                        // Calendar.MONTH is zero based, hence the +1 above; values are not zero
                        // padded, so day 5 of month 3 gives "5-3-" followed by the year, unlike
                        // the padded default start date.
                        requested_till_date = day + "-" + month + "-" + year;

                    }

                    String bp_code;
                    // With no partner chosen, a default label goes into the report description and
                    // null is sent as the partner filter.
                    if (selectedBP == null) {
                        selectedBP_name = getResources().getString(R.string.AgentReportFragment_selected_bp_name_default);
                        bp_code = null;
                    } else {
                        selectedBP_name = selectedBP.getCardName();
                        bp_code = selectedBP.getCardCode();
                    }

                    String agent_code;
                    // A null agent id sends a null agent filter and resets the displayed salesman
                    // name to the default label; otherwise the stored id is sent as is.
                    if (selected_agent_id == null) {
                        selected_sales_man_name = getResources().getString(R.string.AgentReportFragment_selected_slp_name_default);
                        agent_code = null;
                    } else agent_code = String.valueOf(selected_agent_id);

                    // Code "99" comes only from the receipt row (position 12) and uses the receipt
                    // task, whose parameter array has no document type slot.
                    if (document_type != null && document_type.equals("99")) {
                        Task_Get_Receipt_Copy_List task = new Task_Get_Receipt_Copy_List(getActivity());
                        task.execute(new String[]{null, bp_code, requested_from_date, requested_till_date, agent_code});

                    } else {
                        // Parameter order here is token, partner, type, from date, till date,
                        // agent; the receipt task above takes null, partner, from, till, agent.
                        Task_Get_Document_Copy_List task = new Task_Get_Document_Copy_List(getActivity(), 1);
                        task.execute(new String[]{"token", bp_code, document_type, requested_from_date, requested_till_date, agent_code});
                    }
                } else {
                    // Indefinite duration keeps the message until the user taps OK; the empty
                    // listener is enough because a Snackbar dismisses itself when its action is
                    // clicked.
                    snackbar = Snackbar.make(view, getString(R.string.permissions_settings_activity_no_pemission_msg), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });

                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.setActionTextColor(Color.WHITE);

                    snackbar.show();
                }

            }
        });

        btn_clear_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        // Runs after recycler_header_layout is assigned, since it colors that view.
        setUiElementsByTheme();

        return view;
    }

    /**
     * Expects a JSON object with an integer "error_code" and a "data" object; if either is
     * missing, a JSONException is printed and nothing on screen changes.
     */
    public void populateListWithDocuments(String documents) {

        try {
            JSONObject jsonObject_main = new JSONObject(documents);
            // Any nonzero error code leaves mDataSet and the list exactly as they were.
            int error_code = jsonObject_main.getInt("error_code");

            if (error_code == 0) {

                mDataSet = new ArrayList<>();
                // The list key is optional: a missing or empty "document_list" yields an empty
                // mDataSet and a toast, and the adapter is not updated.
                JSONArray jsonArray = jsonObject_main.getJSONObject("data").optJSONArray("document_list");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DocumentCopy document = new DocumentCopy();

                        // Entries that parcelJSONObject rejects are skipped, so mDataSet can hold
                        // fewer items than the array.
                        if (document.parcelJSONObject(jsonArray.get(i).toString())) {
                            mDataSet.add(document);
                        }

                    }

                } else
                    Toast.makeText(getActivity(), "אין מסמכים להצגה", Toast.LENGTH_LONG).show();


                // The null check cannot fail here, since mDataSet was just created; only an empty
                // list skips the display step.
                if (mDataSet != null && !mDataSet.isEmpty()) {

                    // Ascending by type code; Collections.sort is stable, so documents of one type
                    // keep the order the server sent them in, and equal types end up adjacent for
                    // section grouping.
                    Collections.sort(mDataSet, (o1, o2) -> Integer.compare(o1.getDocument_type(), o2.getDocument_type()));

                    setSectionList();
                }


            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as populateListWithDocuments, but reads "receipt_list" and parses each entry with
     * the receipt parser before building the receipt sections.
     */
    public void populateListWithReceipt(String documents) {

        try {
            JSONObject jsonObject_main = new JSONObject(documents);
            int error_code = jsonObject_main.getInt("error_code");

            if (error_code == 0) {

                mDataSet = new ArrayList<>();
                // A missing or empty "receipt_list" leaves mDataSet empty, shows a toast and does
                // not touch the adapter.
                JSONArray jsonArray = jsonObject_main.getJSONObject("data").optJSONArray("receipt_list");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DocumentCopy document = new DocumentCopy();

                        if (document.parcelJSONObjectForReceipt(jsonArray.get(i).toString())) {
                            mDataSet.add(document);
                        }

                    }

                } else
                    Toast.makeText(getActivity(), "אין מסמכים להצגה", Toast.LENGTH_LONG).show();


                if (mDataSet != null && !mDataSet.isEmpty()) {

                    Collections.sort(mDataSet, (o1, o2) -> Integer.compare(o1.getDocument_type(), o2.getDocument_type()));

                    setSectionListForReceipt();
                }


            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires a non-empty mDataSet sorted by type, as left by populateListWithDocuments.
     */
    void setSectionList() {
        ArrayList<DocumentCopy> documents_and_sections = new ArrayList<>();

        // A header row is added each time the type name differs from the previous document's; with
        // sorted types [1, 1, 4] the list becomes header, doc, doc, header, doc.
        String latest_type = "";
        for (int i = 0; i < mDataSet.size(); i++) {
            String type = Constants.getDocumentTypeName(mDataSet.get(i).getDocument_type(), getContext());
            // The comparison uses display names, so two codes mapping to the same name share one
            // header when adjacent.
            if (!TextUtils.equals(latest_type, type)) {
                documents_and_sections.add(new DocumentCopy(type, true));
                latest_type = type;
            }

            documents_and_sections.add(mDataSet.get(i));

        }

        // The adapter is checked before setDataSet but cast again unchecked below, so this method
        // depends on onCreateView having installed a SalesManAdapter.
        if ((mRecyclerView != null) && (mRecyclerView.getAdapter() != null)) {
            ((SalesManAdapter) mRecyclerView.getAdapter()).setDataSet(documents_and_sections);
        }

        // The total is taken from the adapter after setDataSet, so it reflects exactly the rows
        // just shown, header rows included in whatever way the adapter sums them.
        double total_sales = ((SalesManAdapter) mRecyclerView.getAdapter()).get_report_total();
        total_sales = Const_Lib.roundDouble(total_sales, 2);

        // The displayed total is split by dividing by 1.17: a total of 117 gives 100 before tax
        // and 17 as the difference shown as tax.
        double sales_without_tax = total_sales / 1.17;

        report_total_tv.setText(String.valueOf(Const_Lib.roundDouble(sales_without_tax, 2)));
        report_tax_tv.setText(String.valueOf(Const_Lib.roundDouble(total_sales - sales_without_tax, 2)));
        report_total_including_tax_tv.setText(String.valueOf(total_sales));

        // The description reflects the spinner's current position, which may have changed since
        // the fetch was started.
        String doc_type = Constants.getDocumentTypeName(getDocTypeFromSpinner(document_type_spinner.getSelectedItemPosition()), getActivity());
        report_description_tv.setText(doc_type + " " + getResources().getString(R.string.AgentReportFragment_select_from_date) + " " + requested_from_date + " " + getResources().getString(R.string.AgentReportFragment_select_till_date) + " " + requested_till_date + " " + getResources().getString(R.string.AgentReportFragment_for_bp_default) + " " + selectedBP_name + " " + getResources().getString(R.string.AgentReportFragment_made_by_slp_default) + " " + selected_sales_man_name);

        // On small devices the selection panel is hidden so the description and totals take its
        // place; clearSearch reverses this.
        if (is_small_device) {
            report_details_selection_linear_layout.setVisibility(RelativeLayout.GONE);
            report_description_and_totals_linear_layout.setVisibility(RelativeLayout.VISIBLE);
        }

        btn_clear_report.setVisibility(View.VISIBLE);

    }

    /**
     * Same as setSectionList except that every row is labeled with one fixed receipt name, so
     * exactly one header precedes all receipts.
     */
    void setSectionListForReceipt() {
        ArrayList<DocumentCopy> documents_and_sections = new ArrayList<>();

        String latest_type = "";
        for (int i = 0; i < mDataSet.size(); i++) {
            // Constant label, so the check below is true only on the first iteration.
            String type = "קבלה";
            if (!TextUtils.equals(latest_type, type)) {
                documents_and_sections.add(new DocumentCopy(type, true));
                latest_type = type;
            }

            documents_and_sections.add(mDataSet.get(i));

        }

        if ((mRecyclerView != null) && (mRecyclerView.getAdapter() != null)) {
            ((SalesManAdapter) mRecyclerView.getAdapter()).setDataSet(documents_and_sections);
        }

        double total_sales = ((SalesManAdapter) mRecyclerView.getAdapter()).get_report_total();
        total_sales = Const_Lib.roundDouble(total_sales, 2);

        double sales_without_tax = total_sales / 1.17;

        report_total_tv.setText(String.valueOf(Const_Lib.roundDouble(sales_without_tax, 2)));
        report_tax_tv.setText(String.valueOf(Const_Lib.roundDouble(total_sales - sales_without_tax, 2)));
        report_total_including_tax_tv.setText(String.valueOf(total_sales));

        String doc_type = Constants.getDocumentTypeName(getDocTypeFromSpinner(document_type_spinner.getSelectedItemPosition()), getActivity());
        report_description_tv.setText(doc_type + " " + getResources().getString(R.string.AgentReportFragment_select_from_date) + " " + requested_from_date + " " + getResources().getString(R.string.AgentReportFragment_select_till_date) + " " + requested_till_date + " " + getResources().getString(R.string.AgentReportFragment_for_bp_default) + " " + selectedBP_name + " " + getResources().getString(R.string.AgentReportFragment_made_by_slp_default) + " " + selected_sales_man_name);

        if (is_small_device) {
            report_details_selection_linear_layout.setVisibility(RelativeLayout.GONE);
            report_description_and_totals_linear_layout.setVisibility(RelativeLayout.VISIBLE);
        }

        btn_clear_report.setVisibility(View.VISIBLE);

    }

    /**
     * Receives the picked date text and routes it by the target id stored when a date card was
     * clicked: 101 sets the from date, 202 the till date, and any other id, including the default
     * 0, is ignored.
     */
    public void set_selected_date(String selected_item) {

        SharedPreferences sharedPreferencesDoc = getActivity().getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        int id = sharedPreferencesDoc.getInt("fragment_set_date_id", 0);

        switch (id) {
            case 101:  //from date
                from_date_tv.setText(selected_item);
                requested_from_date = selected_item;
                break;
            case 202:  //till date
                till_date_tv.setText(selected_item);
                requested_till_date = selected_item;
                break;
        }
    }


    // Theme numbers 1-4 select the header color.
    private void setUiElementsByTheme() {
        // Defaults to theme 1 when unset; numbers outside 1 to 4 leave the header with its layout
        // color.
        int prefered_theme = getActivity().getSharedPreferences("settings_preferences", 0).getInt("prefered_theme_number", 1);
        switch (prefered_theme) {

            case 1:
                recycler_header_layout.setBackgroundColor(getResources().getColor(R.color.primary_dark_sap));
                break;
            case 2:
                recycler_header_layout.setBackgroundColor(getResources().getColor(R.color.primary_light_blue_yellow));
                break;
            case 3:
                recycler_header_layout.setBackgroundColor(getResources().getColor(R.color.blue_300));
                break;
            case 4:
                recycler_header_layout.setBackgroundColor(getResources().getColor(R.color.primary_light_pink));
                break;
        }
    }

    /**
     * Resets only the partner selection and the panel visibility; dates, agent, document type,
     * mDataSet and the shown totals are kept, so a PDF export still uses the last results.
     */
    public void clearSearch() {
        if (is_small_device) {
            report_details_selection_linear_layout.setVisibility(LinearLayout.VISIBLE);
            report_description_and_totals_linear_layout.setVisibility(LinearLayout.GONE);
        }
        // Without this, the next report would still be filtered by the previously chosen partner.
        selectedBP = null;
        tv_bp_name.setText("");
        tv_bp_code.setText("");
        btn_clear_report.setVisibility(View.GONE);
    }


    /**
     * Builds the PDF from mDataSet and the current field values; the totals line copies the text
     * already displayed, so it matches the screen only after a report has been shown.
     */
    void createPDF() {

        String doc_type_name = Constants.getDocumentTypeName(getDocTypeFromSpinner(document_type_spinner.getSelectedItemPosition()), getActivity());
        // Falls back to a fixed all-types label when the type name lookup returns an empty string.
        doc_type_name = doc_type_name.isEmpty() ? "כל סוגי התעודות" : doc_type_name;
        new AgentReportPDF.Builder(getActivity())
                .agentReport(mDataSet)
                .description("תיאור דוח עבור סוג תעודה: " + doc_type_name,
                        getResources().getString(R.string.AgentReportFragment_select_from_date) + " " + requested_from_date +
                                " " + getResources().getString(R.string.AgentReportFragment_select_till_date) + " " + requested_till_date,
                        getResources().getString(R.string.AgentReportFragment_for_bp_default) + " " + selectedBP_name +
                                " " + getResources().getString(R.string.AgentReportFragment_made_by_slp_default) + " " + selected_sales_man_name)
                .footerTotal("סה\"כ: " + report_total_tv.getText().toString() + ", מע\"מ: " + report_tax_tv.getText().toString() + ", סה\"כ כולל מע\"מ: " + report_total_including_tax_tv.getText().toString())
                .build()
                .createPDF();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 0 is the one onOptionsItemSelected checks for export.
        menu.add(Menu.NONE, 0, Menu.NONE, "ייצוא לקובץ PDF");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Export runs only when the last fetch produced documents; otherwise a toast
                // explains there is nothing to export.
                if (mDataSet == null || mDataSet.isEmpty())
                    AppUtils.showToast(context, "אין רשימה לייצוא");
                else
                    createPDF();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Maps the spinner position to the document type code; 0 means all types.
    private int getDocTypeFromSpinner(int position) {
        // Must stay in step with the spinner listener's switch; for example position 4 returns 1
        // and position 12 returns 99, and position 0 or any unknown position returns 0.
        switch (position) {
            case 1:
                return 6;

            case 2:
                return 7;

            case 3:
                return 4;

            case 4:
                return 1;

            case 5:
                return 5;

            case 6:
                return 3;

            case 7:
                return 2;

            case 8:
                return 8;

            case 9:
                return 12;

            case 10:
                return 100;

            case 11:
                return -123;

            case 12: //receipt
                return 99;

            default:
                return 0;
        }
    }

}
