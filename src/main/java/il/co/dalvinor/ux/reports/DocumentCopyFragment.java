/*
 * Lists document copies from the server for a chosen customer, type and date range, sorts them by
 * a menu choice and runs a multi-select action mode. load_documents starts two tasks with the same
 * parameters. Their results are handled by populateListWithDocuments, which rebuilds and sorts
 * mDataSet, and by getOpenDocuments, which flags open entries in that set. getOpenDocuments only
 * marks documents already in mDataSet, so it has an effect only after the list has been built. The
 * action mode reads each row's own selection flag to find what to share or copy.
 */
package il.co.dalvinor.ux.reports;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentTypeList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentsCopy;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Copy_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Copy_List_For_Lock;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Details;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_Type_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Multiple_Documents_Copy;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.DocumentCopyAdapter;
import il.co.dalvinor.db.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document copies (Document.List) by customer, type and dates. A tap opens the document's PDF
 * through Reports; a long press starts a selection to share several copies or to copy one into a
 * new document. Documents found again in the lock list and not cancelled show as open.
 */
public class DocumentCopyFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private DocumentCopyAdapter mAdapter;
    /**
     * Replaced, not cleared, by each new result; sort passes the new list to the adapter through
     * setDataset.
     */
    private ArrayList<DocumentsCopy> mDataSet = new ArrayList<>();
    private Spinner type_spinner;
    private TextView from_date_tv, till_date_tv, bp_name_tv;
    private String from_date, till_date;
    private BPCard selectedBP;
    private ActionMode actionMode;
    /**
     * Starts as date order, is changed from the options menu, and is reused for every new result.
     */
    private int sort_type = Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Date;

    public DocumentCopyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_copy, container, false);
        type_spinner = view.findViewById(R.id.dcf_type_spinner);
        from_date_tv = view.findViewById(R.id.dcf_from_date);
        till_date_tv = view.findViewById(R.id.dcf_till_date);
        bp_name_tv = view.findViewById(R.id.dcf_bp_name);
        mRecyclerView = view.findViewById(R.id.dcf_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new DocumentCopyAdapter(getActivity(), mDataSet);
        mRecyclerView.setAdapter(mAdapter);

        Calendar c = Calendar.getInstance();
        // The default range runs from the first of the current month to today, written d-M-yyyy
        // without zero padding: the 7th of March gives 1-3 and 7-3, each followed by the year.
        till_date = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        from_date = "1-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        from_date_tv.setText(from_date);
        till_date_tv.setText(till_date);
        from_date_tv.setOnClickListener(v -> pick_date(true));
        till_date_tv.setOnClickListener(v -> pick_date(false));
        bp_name_tv.setOnClickListener(v -> new DialogSelectBPCard(getActivity(), bpCard -> {
            selectedBP = bpCard;
            bp_name_tv.setText(bpCard.getCardName());
        }).show());
        view.findViewById(R.id.dcf_search).setOnClickListener(v -> load_documents());

        // The spinner stays empty until the type list arrives through setDocumentTypeList.
        new Task_Get_Document_Type_List(getActivity()).execute();
        return view;
    }

    private void pick_date(boolean from) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today, not on the date currently shown.
        new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            // Uses the same unpadded d-M-yyyy form as the defaults, with the zero-based month
            // shifted up by one.
            String date = day + "-" + (month + 1) + "-" + year;
            if (from) {
                from_date = date;
                from_date_tv.setText(date);
            } else {
                till_date = date;
                till_date_tv.setText(date);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void load_documents() {
        Object selected = type_spinner.getSelectedItem();
        // The first spinner entry is the all-types string, which is not a DocumentTypeList, so it
        // sends a null type. Before the spinner is filled, getSelectedItem is null and also gives
        // a null type.
        String type = selected instanceof DocumentTypeList ? String.valueOf(((DocumentTypeList) selected).getDocument_type()) : null;
        String agent = getActivity().getSharedPreferences("settings_preferences", 0).getString("agent_id", "WithoutAgent");
        // A null customer, type or agent leaves that filter unset; the WithoutAgent default
        // becomes null.
        String[] params = {"token", selectedBP != null ? selectedBP.getCardCode() : null, type, from_date, till_date,
                agent.equals("WithoutAgent") ? null : agent};
        new Task_Get_Document_Copy_List(getActivity(), 0).execute(params);
        // Same parameters as the list request; this result feeds getOpenDocuments.
        new Task_Get_Document_Copy_List_For_Lock(getActivity(), 0).execute(params);
    }

    public void setDocumentTypeList(String result) {
        ArrayList<Object> types = new ArrayList<>();
        // The all-types entry always comes first, so position 0 means no type filter.
        types.add(getString(R.string.receipts_new_all_types));
        try {
            JSONArray array = new JSONObject(result).getJSONObject("data").getJSONArray("document_type_list");
            for (int i = 0; i < array.length(); i++) {
                DocumentTypeList type = new DocumentTypeList();
                // Only entries that parse are added; a JSON or null failure keeps the types parsed
                // so far.
                if (type.parcelJSONObject(array.getJSONObject(i).toString())) types.add(type);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type_spinner.setAdapter(adapter);
    }

    private static ArrayList<JSONObject> document_list(String result) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        // Throws JSONException when data or document_list is missing.
        JSONArray array = new JSONObject(result).getJSONObject("data").getJSONArray("document_list");
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    public void populateListWithDocuments(String results) {
        // A new list, so a failed parse shows no rows rather than the previous search.
        mDataSet = new ArrayList<>();
        try {
            for (JSONObject row : document_list(results)) {
                DocumentsCopy document = new DocumentsCopy();
                if (document.parcelJSONObject(row.toString())) {
                    document.setCardName(row.optString("customer_name"));
                    document.setIs_cancelled(row.optBoolean("is_cancelled"));
                    document.setDocument_time(row.optString("document_time"));
                    mDataSet.add(document);
                }
            }
        } catch (JSONException e) {
            // A missing data or document_list leaves the list empty and shows the no-results
            // toast; the empty list is still sorted and handed to the adapter.
            Toast.makeText(getActivity(), getString(R.string.receipts_new_no_results), Toast.LENGTH_SHORT).show();
        }
        sort();
    }

    public void getOpenDocuments(String openDocuments) {
        try {
            for (JSONObject row : document_list(openDocuments)) {
                for (DocumentsCopy document : mDataSet) {
                    // A document matches on both type and number. Each match is marked open unless
                    // the lock row is cancelled, and a later duplicate row overwrites an earlier
                    // one.
                    if (document.getDocument_type() == row.optInt("document_type")
                            && document.getDocument_number() == row.optInt("document_number")) {
                        document.setIs_open(!row.optBoolean("is_cancelled"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Refreshes even after a parse failure, so flags set before it stay visible.
        mAdapter.notifyDataSetChanged();
    }

    private void sort() {
        Comparator<DocumentsCopy> comparator;
        switch (sort_type) {
            case Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp:
                // String.valueOf turns a null name into "null", so the comparator never receives
                // null.
                comparator = Comparator.comparing(d -> String.valueOf(d.getCardName()));
                break;
            case Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp_code:
                comparator = Comparator.comparingInt(DocumentsCopy::getCustomer_id);
                break;
            case Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_number:
                comparator = Comparator.comparingInt(DocumentsCopy::getDocument_number);
                break;
            case Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_sub_total:
                comparator = Comparator.comparingDouble(DocumentsCopy::getAmount);
                break;
            default:
                // Date order goes through compare_dates, because the server's date text does not
                // sort correctly as plain strings.
                comparator = Comparator.comparing(DocumentsCopy::getDocument_date, DocumentCopyFragment::compare_dates);
        }
        // Sorts in place, then hands the same list to the adapter.
        mDataSet.sort(comparator);
        mAdapter.setDataset(mDataSet);
    }

    /** Dates come as dd/MM/yyyy; compared by year, month, day. */
    private static int compare_dates(String a, String b) {
        return date_key(a).compareTo(date_key(b));
    }

    private static String date_key(String date) {
        // Splits on slash, dash or dot. Day 7, month 3 and year Y become Y followed by " 3" and "
        // 7". Single digits are padded with a space, which sorts before any digit, so " 3" comes
        // before "12". Text without exactly three parts is compared as it stands, and null as
        // "null".
        String[] parts = date == null ? new String[0] : date.split("[/\\-.]");
        return parts.length == 3 ? parts[2] + String.format("%2s", parts[1]) + String.format("%2s", parts[0]) : String.valueOf(date);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(0, Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp, 0, "מיין לפי לקוח");
        menu.add(0, Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp_code, 1, "מיין לפי מספר לקוח");
        menu.add(0, Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_number, 2, "מיין לפי מספר מסמך");
        menu.add(0, Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Date, 3, "מיין לפי תאריך");
        menu.add(0, Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_sub_total, 4, "מיין לפי סכום");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Items whose id lies between the Bp and Document_sub_total constants are taken as sort
        // choices; any other item goes to the default handling.
        if (item.getItemId() >= Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp
                && item.getItemId() <= Constants.DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_sub_total) {
            sort_type = item.getItemId();
            sort();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isActionModeEnabled() {
        // True from EnableActionMode until the mode is destroyed.
        return actionMode != null;
    }

    public void EnableActionMode() {
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Item id 0 shares the selection, and item id 1 copies a document into a new one;
                // onActionItemClicked branches on these ids.
                menu.add(0, 0, 0, "שתף").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menu.add(0, 1, 1, "העתק למסמך חדש").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu does not change after it is created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                ArrayList<DocumentsCopy> selected = new ArrayList<>();
                // The selection is stored on each document through its isSetActionMode flag.
                for (DocumentsCopy document : mDataSet) {
                    if (document.isSetActionMode()) selected.add(document);
                }
                // With nothing selected the mode stays open.
                if (selected.isEmpty()) return true;
                if (item.getItemId() == 0) {
                    new Task_Get_Multiple_Documents_Copy(getActivity(), selected).execute();
                } else {
                    // Copying uses only the first selected document in list order, even when
                    // several are selected.
                    DocumentsCopy document = selected.get(0);
                    new Task_Get_Document_Details(getActivity(), true).execute("token",
                            String.valueOf(document.getDocument_number()), String.valueOf(document.getDocument_type()));
                }
                // Ends the mode after either action, which runs onDestroyActionMode.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing actionMode makes isActionModeEnabled report false; handing the list to
                // the adapter again redraws the rows.
                actionMode = null;
                mAdapter.setDataset(mDataSet);
            }
        });
    }

    public void setActionModeTitle(int count) {
        // The title is just the count; the call is ignored when no mode is active.
        if (actionMode != null) actionMode.setTitle(String.valueOf(count));
    }
}
