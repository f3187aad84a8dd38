/*
 * Shows a customer's open documents as a list of header rows, each followed by its item lines, so
 * the user can check lines to pass to the host activity. The constructor sizes the window, wires
 * the views and search box, shows any list the caller passes in, and starts a background task.
 * That task posts the customer ID and a date one year ahead, keeps documents other than types 1
 * and 3, sorts them by due date newest first, and fetches each one's lines into fetched_items_arr.
 * onPostExecute merges those rows into total_items_arr and rebuilds the adapter. Static fields
 * share the adapter and lists across instances, so get_all_items and clear work without a dialog
 * reference.
 */
package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocuments;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CloseDocumentsAdapter;
import il.co.dalvinor.objects.DocumentType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host Activity must implement OnCloseDialog, because the constructor casts it.
 * setSelectedAllItem also casts it to Sales, to forward each toggled line.
 */
class Dialog_Close_Documents extends Dialog {

    private RecyclerView mRecyclerView;
    private boolean isTablet;
    private TextView itemTitle;
    /**
     * Static so get_all_items and clear can reach the current adapter; set_recycler_adapter
     * replaces it on every call.
     */
    private static RecyclerView.Adapter mAdapter;
    /**
     * Rebuilt only when a Customer.OpenDocuments reply has error_code 0; otherwise the previous
     * list stays.
     */
    private static ArrayList<OpenDocuments> mDataset;
    private SearchView searchbox_select_close_documents;
    /**
     * The list passed to the constructor, kept so setSelectedAllItem can fall back to it when
     * total_items_arr is empty.
     */
    private static ArrayList<Item> openDocumentsArrayList;
    /**
     * Rows the adapter shows after loading; search filters this list and get_all_items reassigns
     * it to the adapter's current data.
     */
    private static ArrayList<Item> total_items_arr;
    private static ArrayList<Item> temp_search;
    /**
     * Local catalog loaded in initialize_view; get_item_name_by_item_id looks codes up here.
     */
    private static ArrayList<Item> all_items;
    /**
     * Filled on the worker thread, then copied into total_items_arr on the main thread in
     * onPostExecute.
     */
    private final ArrayList<Item> fetched_items_arr = new ArrayList<>();
    /**
     * Written by the task constructor; when true, the per-document line fetch and the adapter
     * rebuild are both skipped.
     */
    private boolean OpenDocumentsByDocuments;
    private SharedPreferences permission_pref;

    /**
     * Returns the adapter's data and also stores it in total_items_arr; returns null before any
     * adapter exists or after clear.
     */
    public static ArrayList<Item> get_all_items() {
        if ( mAdapter != null ) {
            total_items_arr = ((CloseDocumentsAdapter) mAdapter).getDataSet();
            return total_items_arr;
        }
        return null;
    }

    public static void clear() {
        mAdapter = null;
    }

    String card_code;
    private ProgressBar mProgressBar;
    private ImageButton dialog_close_documents_dismiss;
    private ImageButton dialog_close_documents_save;
    private ImageButton dialog_close_documents_setting;
    private Activity mActivity;
    /**
     * Header text for the document being processed; createArrayOfAllItemsFromDocuments sets it
     * before get_item_details uses it as the separator row.
     */
    private String closed_doc_name;
    private DB_QuateVo_Handler handler;
    private Toolbar toolbar;
    private DocumentType mDocumentType;
    private OnCloseDialog callback;

    interface OnCloseDialog {
        void CloseDialog();
    }

    /**
     * Notifies the host only after the window is gone, then drops the reference to the activity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        callback.CloseDialog();
        callback = null;
    }

    /**
     * Order matters: setContentView must come before set_dialog_size and initialize_view, and
     * initialize_view assigns the search box that initialize_search configures.
     */
    public Dialog_Close_Documents(Activity context, String Customer_id, ArrayList<Item> OldArrayList) {
        super(context, R.style.CustomDialogStyle);
        isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        setContentView(R.layout.dialog_close_documents);
        mActivity = context;
        callback = (OnCloseDialog) context;
        card_code = Customer_id;
        // Stored in a static field, so a later dialog instance overwrites it.
        openDocumentsArrayList = OldArrayList;
        total_items_arr = new ArrayList<>();
        set_dialog_size();
        initialize_view();
        initialize_search();
        // A non-empty list from the caller is shown at once, which also hides the progress bar
        // while the network request runs.
        if ( OldArrayList != null && OldArrayList.size() != 0 )
            set_recycler_adapter(OldArrayList, null);
        // false requests the full line fetch; the two strings become strings[0] and strings[1] in
        // doInBackground.
        new Task_Get_Open_Document(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Customer_id, getDatePlusYear());
        mDocumentType = new DocumentType(context);

    }

    /**
     * Keeps today's day and month, adds one to the year and formats the result as dd/MM/yyyy. It
     * serves as the until_date limit of the open-documents request.
     */
    private String getDatePlusYear() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
    }

    /**
     * The window takes 90 percent of each screen dimension; a 1080 by 1920 display gives a 972 by
     * 1728 dialog.
     */
    private void set_dialog_size() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindow().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = (int) (displayMetrics.heightPixels * 0.90);
        int width = (int) (displayMetrics.widthPixels * 0.90);
        getWindow().setLayout(width, height);
    }

    private void initialize_view() {
        handler = new DB_QuateVo_Handler(mActivity);
        // Loads the whole local catalog once per dialog for name lookups.
        all_items = handler.getAllItems(0).getItem_list();
        searchbox_select_close_documents = findViewById(R.id.searchbox_select_close_documents);
        dialog_close_documents_dismiss = findViewById(R.id.dialog_close_documents_dismiss);
        dialog_close_documents_save = findViewById(R.id.dialog_close_documents_save);
        dialog_close_documents_setting = findViewById(R.id.dialog_close_documents_setting);
        mProgressBar = findViewById(R.id.mProgressBar);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        // Both buttons only close the dialog: line selections have already reached the host
        // through setSelectedAllItem, and dismiss notifies it.
        dialog_close_documents_dismiss.setOnClickListener(v -> dismiss());
        dialog_close_documents_save.setOnClickListener(v -> dismiss());
        // Opens a small settings dialog with two radio buttons, saving the checked button's index
        // under close_document_setting_position_selected.
        dialog_close_documents_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mActivity, R.style.CustomDialogStyle);
                dialog.setContentView(R.layout.dialog_close_document_setting);
                FloatingActionButton confirm = dialog.findViewById(R.id.confirm);
                FloatingActionButton dismiss_dialog = dialog.findViewById(R.id.dismiss_dialog);
                final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
                final RadioButton dont_show = dialog.findViewById(R.id.dont_show);
                final RadioButton show = dialog.findViewById(R.id.show);
                permission_pref = mActivity.getSharedPreferences("permissions_preferences", 0);
                final SharedPreferences.Editor edit = permission_pref.edit();
                radioGroup.clearCheck();
                // A stored 0, or no stored value, checks dont_show; any other value checks show.
                if ( permission_pref.getInt("close_document_setting_position_selected", 0) == 0 ) {
                    dont_show.setChecked(true);
                } else {
                    show.setChecked(true);
                }
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        View radioButton = dialog.findViewById(selectedId);
                        // The saved value is the button's child index in the group, so reordering
                        // the radio buttons in the layout changes what each stored number means.
                        int setting_position_selected = radioGroup.indexOfChild(radioButton);
                        edit.putInt("close_document_setting_position_selected", setting_position_selected);
                        // commit writes synchronously, so the value is stored before the list is
                        // redrawn.
                        edit.commit();
                        updateSettingCloseDocument();
                        dialog.dismiss();
                    }
                });

                dismiss_dialog.setOnClickListener(view -> {
                    dialog.dismiss();
                });
                dialog.show();
            }
        });
        toolbar = findViewById(R.id.toolbar);
        // Tints the toolbar's overflow icon white.
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        itemTitle = findViewById(R.id.dcd_item_tv);
        // The item title column is shown only on tablets.
        if ( !isTablet ) {
            itemTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the existing rows without rebuilding the adapter.
     */
    private void updateSettingCloseDocument() {
        if ( mAdapter != null ) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters by case-insensitive substring match on item name; for example the query "bo" matches
     * "Box" and "ELBOW".
     */
    private void initialize_search() {
        searchbox_select_close_documents.setFocusable(false);
        searchbox_select_close_documents.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // With no loaded rows, typing does nothing.
                if ( total_items_arr != null && !total_items_arr.isEmpty() ) {
                    temp_search = total_items_arr;
                    // A new list is built for each change, so total_items_arr itself is never
                    // narrowed.
                    temp_search = new ArrayList<>();
                    for ( Item item : total_items_arr ) {
                        if ( item.getItemName().toLowerCase().contains(newText.toLowerCase()) ) {
                            temp_search.add(item);
                        }
                        set_recycler_adapter(temp_search, newText);
                    }
                }
                // false leaves the SearchView's own handling in place.
                return false;
            }
        });
    }

    /**
     * Creates a new adapter each time rather than updating the old one, and passes the search text
     * to it; the progress bar is hidden first.
     */
    private void set_recycler_adapter(ArrayList<Item> specific_data, String serach_text) {
        mProgressBar.setVisibility(View.GONE);
        mAdapter = new CloseDocumentsAdapter(mActivity, specific_data, serach_text, isTablet);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Maps the listed numeric codes to fixed labels; any other code falls to DocumentType. Callers
     * pass String.valueOf of an int, so parseInt always succeeds here.
     */
    private String get_doc_name_by_doc_type(String document_type) {
        String doc_type;
        switch (Integer.parseInt(document_type)) {
            case 1: {
                doc_type = "חשבונית מס";
                break;
            }
            case 2: {
                doc_type = "ח. מס קבלה";
                break;
            }
            case 3: {
                doc_type = "חשבונית מס זיכוי";
                break;
            }
            case 4: {
                doc_type = "ת. משלוח";
                break;
            }
            case 5: {
                doc_type = "ת. החזרה";
                break;
            }
            case 6: {
                doc_type = "הצעת מחיר";
                break;
            }
            case 12: {
                doc_type = "חשבונית-קליטה מפנקס";
                break;
            }
            case 999: {
                doc_type = "ת. משלוח בין מחסנים";
                break;
            }
            case 7: {
                doc_type = "הזמנה";
                break;
            }
            default: {
                doc_type = document_type != null ? mDocumentType.getDocumentName(Integer.parseInt(document_type)) : "*";
                break;
            }
        }
        return doc_type;
    }

    /**
     * Linear scan by item code. Returns "" when the catalog is empty or no code matches, including
     * when Item_id is null.
     */
    public String get_item_name_by_item_id(String Item_id) {
        if ( all_items != null && !all_items.isEmpty() ) {
            for ( int i = 0; i < all_items.size(); i++ ) {
                if ( all_items.get(i).getItemCode().equals(Item_id) ) {
                    return all_items.get(i).getItemName();
                }
            }
        }
        return "";
    }

    /**
     * Types 1, 3 and 4 show both issue and due dates; other types show only the issue date. The
     * task drops types 1 and 3 before calling this, so only type 4 takes the combined branch
     * there.
     */
    private String getDates(int document_type, String issue_date, String valid_date) {
        switch (document_type) {
            case 1: {
                return BuildStringDates(issue_date, valid_date);
            }
            case 3: {
                return BuildStringDates(issue_date, valid_date);
            }
            case 4: {
                return BuildStringDates(issue_date, valid_date);
            }
            default:
                return issue_date;
        }
    }

    /**
     * Equal strings give the single date; otherwise the issue date, a fixed label and the due date
     * are joined.
     */
    private String BuildStringDates(String issue_date, String valid_date) {
        return issue_date.equals(valid_date) ? issue_date : issue_date + " תאריך פירעון : " + valid_date;
    }

    /**
     * Appends to fetched_items_arr rather than returning the list; the return value is only the last
     * Item built, or null on an empty or failed reply.
     */
    private Item get_item_details(String response, int document_type, int document_number) {
        // An empty reply appends nothing, not even a separator.
        if ( response.isEmpty() )
            return null;
        Item item = null;
        try {

            JSONObject jSonObject = new JSONObject(response);
            int error_code = jSonObject.getInt("error_code");
            // Only error_code 0 adds rows; any other code adds nothing and returns null.
            if ( error_code == 0 ) {
                JSONObject data = jSonObject.getJSONObject("data");
                JSONArray open_documents = data.getJSONArray("items");

                // add separator
                fetched_items_arr.add(new Item(closed_doc_name, true));
                // add items
                for ( int i = 0; i < open_documents.length(); i++ ) {
                    item = new Item();
                    boolean b = item.parcelJSONObjectForCloseDocuments(open_documents.get(i).toString());
                    if ( b ) {
                        // The line's description becomes its displayed name, so search matches on
                        // it.
                        item.setItemName(item.getItemDescription());
                        item.setClosedDocumentType(String.valueOf(document_type));
                        item.setClosedDocumentNum(String.valueOf(document_number));
                        // Each line keeps its document type, number and line number;
                        // setSelectedAllItem treats a non-null line number as the mark of an item
                        // row.
                        item.setClosedDocumentLine(String.valueOf(item.getLineNum()));
                        fetched_items_arr.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Synchronous POST to Document.Details; it is only called from doInBackground, off the main
     * thread. It returns the raw body, or the error body when the status is not 200.
     */
    private String get_document_details(OpenDocuments openDocuments) {
        SharedPreferences pref = mActivity.getSharedPreferences("Parameters", 0); // 0 - for private mode
        SharedPreferences settings_pref = mActivity.getSharedPreferences("settings_preferences", 0); // 0 - for private mode
        // The server base URL and token come from preferences, with built-in defaults.
        String SERVER_URL = pref.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        String TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(SERVER_URL + "Document.Details");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            try {
                json.put("api_token", TOKEN);
                json.put("document_type", openDocuments.getDocument_type());
                json.put("document_number", openDocuments.getDocument_number());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            byte[] outputBytes = json.toString().getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputBytes);

            int responseCode = conn.getResponseCode();

            BufferedReader br;
            if ( responseCode == HttpURLConnection.HTTP_OK ) {
                br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
            } else {
                br = new BufferedReader(
                        new InputStreamReader(conn.getErrorStream()));
            }
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            // Any failure, including a missing error stream, appends the exception message
            // instead. That text then fails to parse as JSON in get_item_details, so the document
            // adds no rows.
            result.append(e.getMessage());
        }

        return result.toString();
    }

    /**
     * Fetches the customer's open documents and, unless the flag is set, each document's lines,
     * all in doInBackground.
     */
    public class Task_Get_Open_Document extends AsyncTask<String, Integer, String> {
        /**
         * These field initializers run when the task is constructed on the main thread.
         */
        SharedPreferences pref_parameters = mActivity.getSharedPreferences("Parameters", 0); // 0 - for private mode
        SharedPreferences settings_pref = mActivity.getSharedPreferences("settings_preferences", 0); // 0 - for private mode
        String SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        String TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        /**
         * Writes the dialog's field rather than a task field, so onPostExecute and the worker code
         * read the same flag.
         */
        Task_Get_Open_Document(boolean OpenDocumentsByDocuments) {
            Dialog_Close_Documents.this.OpenDocumentsByDocuments = OpenDocumentsByDocuments;
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(SERVER_URL + "Customer.OpenDocuments");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");

                JSONObject json = new JSONObject();
                try {
                    json.put("api_token", TOKEN);
                    json.put("customer_id", strings[0]);
                    json.put("until_date", strings[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                byte[] outputBytes = json.toString().getBytes("UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(outputBytes);

                int responseCode = conn.getResponseCode();

                BufferedReader br;
                if ( responseCode == HttpURLConnection.HTTP_OK ) {
                    br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                } else {
                    br = new BufferedReader(
                            new InputStreamReader(conn.getErrorStream()));
                }

                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                result.append(e.getMessage());
            }
            // Parsing runs before returning; the result string itself is not used by
            // onPostExecute.
            createArrayOfAllItemsFromDocuments(result.toString());
            return result.toString();
        }

        private void createArrayOfAllItemsFromDocuments(String response) {
            // An empty response leaves mDataset and fetched_items_arr unchanged.
            if ( response.isEmpty() )
                return;
            try {
                JSONObject jSonObject = new JSONObject(response);
                int error_code = jSonObject.getInt("error_code");
                if ( error_code == 0 ) {
                    mDataset = new ArrayList<>();
                    JSONObject data = jSonObject.getJSONObject("data");
                    JSONArray open_documents = data.getJSONArray("open_documents");
                    for ( int i = 0; i < open_documents.length(); i++ ) {
                        OpenDocuments document = new OpenDocuments();
                        boolean b = document.parcelJSONObject(open_documents.get(i).toString());
                        if ( b ) {
                            document.setDocument_name(get_doc_name_by_doc_type(String.valueOf(document.getDocument_type())));
                            // Documents of types 1 and 3 are parsed and named but not kept.
                            if ( document.getDocument_type() != 1 && document.getDocument_type() != 3 ) {
                                mDataset.add(document);
                            }
                        }
                    }
                    // Sorting by date descending
                    Collections.sort(mDataset, new Comparator<OpenDocuments>() {
                        // Comparing rhs to lhs sorts descending, so a document due later in the
                        // year comes first. An unparseable due date compares as equal.
                        DateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                        @Override
                        public int compare(OpenDocuments lhs, OpenDocuments rhs) {
                            try {
                                return f.parse(rhs.getDue_date()).compareTo(f.parse(lhs.getDue_date()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    // One Document.Details request is made per kept document, in sorted order,
                    // each after the previous one completes.
                    if ( !OpenDocumentsByDocuments ) {
                        for ( int i = 0; i < mDataset.size(); i++ ) {
                            String date = getDates(mDataset.get(i).getDocument_type(), mDataset.get(i).getIssue_date(), mDataset.get(i).getDue_date());
                            // The header is the document name, its number, a localized "from date"
                            // string and the text from getDates.
                            closed_doc_name = mDataset.get(i).getDocument_name() + " " + mDataset.get(i).getDocument_number() +
                                    " " + mActivity.getString(R.string.item_history_from_date) + " " + date;
                            String details = get_document_details(mDataset.get(i));
                            if ( i < mDataset.size() )
                                get_item_details(details, mDataset.get(i).getDocument_type(), Integer.valueOf(mDataset.get(i).getDocument_number()));
                        }
                    }


                }
            } catch (JSONException e) {
                // When the reply is not valid JSON, the progress bar is hidden.
                try {
                    if ( mProgressBar != null ) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            total_items_arr.addAll(fetched_items_arr);
            if ( !OpenDocumentsByDocuments ) {
                set_recycler_adapter(total_items_arr, null);
            }
        }
    }

    // Checks or unchecks the item lines that follow the document header at position
    public void setSelectedAllItem(int position, boolean isChecked) {
        // The scan bound is normally the loaded row count. When nothing was loaded but the
        // caller's list is non-empty, that list is adopted instead; for example, 0 loaded rows and
        // 12 old rows gives a bound of 12.
        int startPosition = total_items_arr.size();
        if ( openDocumentsArrayList != null ) {
            if ( startPosition != openDocumentsArrayList.size() ) {
                if ( startPosition == 0 ) {
                    total_items_arr = openDocumentsArrayList;
                    startPosition = total_items_arr.size();
                }
            }
        }
        // Rows after the header are toggled until the next row with a null line number (the next
        // header) or the end. For example, a header at 3 with lines at 4, 5 and 6 and a header at
        // 7 toggles rows 4 to 6.
        if ( isChecked ) {
            for ( int i = position + 1; i < startPosition; i++ ) {
                if ( total_items_arr.get(i).getClosedDocumentLine() != null ) {
                    // When checking, only lines not already checked are forwarded, so the host is
                    // not told twice about the same line.
                    if ( !total_items_arr.get(i).isChecked() ) {
                        total_items_arr.get(i).setChecked(isChecked);
                        ((Sales) mActivity).get_document_details(total_items_arr.get(i));
                    }
                } else {
                    break;
                }
            }
            ((CloseDocumentsAdapter) mAdapter).setDataSet(total_items_arr);
        } else {
            // When unchecking, every line in the block is forwarded, even one that was already
            // unchecked.
            for ( int i = position + 1; i < startPosition; i++ ) {
                if ( total_items_arr.get(i).getClosedDocumentLine() != null ) {
                    total_items_arr.get(i).setChecked(isChecked);
                    ((Sales) mActivity).get_document_details(total_items_arr.get(i));
                } else {
                    break;
                }
            }
            ((CloseDocumentsAdapter) mAdapter).setDataSet(total_items_arr);
        }
    }


}
