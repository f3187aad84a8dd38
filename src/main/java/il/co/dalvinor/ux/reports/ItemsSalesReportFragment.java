/*
 * Builds a per-item sales summary over a chosen date range, shows it in a list, and offers a menu
 * action that hands the rows to a PDF builder. The search button starts a background task. For
 * each document type, the task posts one list request. It then posts one details request per
 * non-cancelled document and folds every line into a map keyed by item id. On the main thread the
 * result replaces mDataSet and the list adapter. The PDF action reads mDataSet and the current
 * date strings, so it exports exactly what the last search returned.
 */
package il.co.dalvinor.ux.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentDetails.Data.Items;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.pdf_creator.ItemSalesReportPDF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items sales report: for a date range, the quantity and total sold of each item over the
 * invoices (1), invoice-receipts (2) and credit invoices (3, subtracted), from Document.List and
 * Document.Details. Exported to PDF from the menu.
 */
public class ItemsSalesReportFragment extends Fragment {

    /**
     * from_date and till_date are the values sent to the server and printed in the PDF; each is
     * always set together with its label, so label and value stay in step.
     */
    private TextView from_date_tv, till_date_tv;
    private String from_date, till_date;
    private ListView list_view;
    /**
     * Backs both the list adapter and the PDF export; show() clears and refills this same instance
     * instead of replacing it.
     */
    private final ArrayList<DocumentDetails> mDataSet = new ArrayList<>();

    /** One row of the report: an item and what was sold of it. */
    public static class DocumentDetails {
        private final int item_id;
        private final String item_name;
        /**
         * quantity and total_line start at zero and change only in the background task, which adds
         * signed amounts, so a row can end negative when credits exceed sales.
         */
        private double quantity;
        private double total_line;

        DocumentDetails(int item_id, String item_name) {
            this.item_id = item_id;
            this.item_name = item_name;
        }

        public int getItem_id() {
            return item_id;
        }

        /**
         * Returns an empty string for a missing name so the list text and the PDF never print
         * "null".
         */
        public String getItem_name() {
            return item_name != null ? item_name : "";
        }

        public double getQuantity() {
            return quantity;
        }

        public double getTotal_line() {
            return total_line;
        }

        @Override
        public String toString() {
            // This is the text simple_list_item_1 shows per row: id, name, quantity in default %s
            // form, and total rounded to two decimals. For example, id 12, name "Pen", quantity
            // 3.0 and total 45.5 give "12  Pen  3.0  45.50"; the decimal mark follows the device
            // locale.
            return String.format(Locale.getDefault(), "%d  %s  %s  %.2f", item_id, getItem_name(), quantity, total_line);
        }
    }

    public ItemsSalesReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never gets onCreateOptionsMenu, so the PDF item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items_sales_report, container, false);
        from_date_tv = view.findViewById(R.id.isr_from_date);
        till_date_tv = view.findViewById(R.id.isr_till_date);
        list_view = view.findViewById(R.id.isr_list);

        Calendar c = Calendar.getInstance();
        // Defaults to the first of the current month through today; Calendar months are
        // zero-based, hence the +1, and no leading zeros are added.
        till_date = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        from_date = "1-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        from_date_tv.setText(from_date);
        till_date_tv.setText(till_date);
        from_date_tv.setOnClickListener(v -> pick_date(true));
        till_date_tv.setOnClickListener(v -> pick_date(false));
        view.findViewById(R.id.isr_search).setOnClickListener(v ->
                new TaskItemsSalesReport(getActivity()).execute(from_date, till_date));
        return view;
    }

    private void pick_date(boolean from) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today rather than on the currently chosen date, and it
        // converts the zero-based month the same way as the defaults.
        new android.app.DatePickerDialog(getActivity(), (picker, year, month, day) -> {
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

    private void show(List<DocumentDetails> rows) {
        mDataSet.clear();
        mDataSet.addAll(rows);
        // A new adapter is set for every result, so no change notification is needed.
        list_view.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mDataSet));
        if (rows.isEmpty()) {
            // An empty result has already cleared the list before the toast appears.
            Toast.makeText(getActivity(), getString(R.string.receipts_new_no_results), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Item id 0 is the id onOptionsItemSelected checks for.
        menu.add(0, 0, 0, "ייצוא לקובץ PDF");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // With no rows the selection falls through to the default handling, so no PDF is built
        // from an empty report.
        if (item.getItemId() == 0 && !mDataSet.isEmpty()) {
            new ItemSalesReportPDF.Builder(getActivity())
                    .itemsReport(mDataSet)
                    .description("דוח מכירות פריטים", "מתאריך " + from_date, "עד תאריך " + till_date)
                    .build()
                    .createPDF();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** params: from date, till date (d-M-yyyy). */
    private class TaskItemsSalesReport extends AsyncTask<String, Integer, List<DocumentDetails>> {

        /**
         * The URL and token are read once on the UI thread, so doInBackground never touches the
         * Context.
         */
        private final String SERVER_URL, TOKEN;
        private final ProgressDialog mDialog;

        TaskItemsSalesReport(Context context) {
            SERVER_URL = AppUtils.getServerURL(context);
            TOKEN = AppUtils.getToken(context);
            mDialog = new ProgressDialog(context);
            mDialog.setMessage("אנא המתן...");
            // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
            mDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected List<DocumentDetails> doInBackground(String... params) {
            // LinkedHashMap keeps rows in first-seen order: by document type, then by the list
            // response's order, then by line order.
            LinkedHashMap<Integer, DocumentDetails> rows = new LinkedHashMap<>();
            try {
                // Each type gets its own request by setting the from and to type to the same
                // value.
                for (int type : new int[]{1, 2, 3}) {
                    JSONObject list_request = new JSONObject()
                            .put("api_token", TOKEN)
                            .put("from_document_type", type)
                            .put("to_document_type", type)
                            .put("from_date", params[0])
                            .put("to_date", params[1]);
                    JSONObject list = new JSONObject(post("Document.List", list_request));
                    // A list error for one type skips only that type; the other types still count.
                    if (list.getInt("error_code") != 0) continue;
                    JSONArray documents = list.getJSONObject("data").getJSONArray("document_list");
                    for (int i = 0; i < documents.length(); i++) {
                        JSONObject document = documents.getJSONObject(i);
                        // optBoolean yields false when the field is absent, so such documents are
                        // counted.
                        if (document.optBoolean("is_cancelled")) continue;
                        JSONObject details_request = new JSONObject()
                                .put("api_token", TOKEN)
                                .put("document_number", document.getInt("document_number"))
                                .put("document_type", type);
                        quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentDetails details =
                                new Gson().fromJson(post("Document.Details", details_request), quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentDetails.class);
                        // Documents whose details lack data or items are skipped without affecting
                        // the others.
                        if (details == null || details.data == null || details.data.items == null) continue;
                        // Credit documents subtract, so 5 sold on an invoice and 2 credited leave
                        // a quantity of 3.
                        int sign = type == 3 ? -1 : 1;
                        for (Items line : details.data.items) {
                            DocumentDetails row = rows.get(line.item_id);
                            if (row == null) {
                                // The name comes from the first line seen for the item; later
                                // lines with another description do not rename it.
                                row = new DocumentDetails(line.item_id, line.description);
                                rows.put(line.item_id, row);
                            }
                            row.quantity += sign * line.quantity;
                            row.total_line += sign * line.total_line;
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
            return new ArrayList<>(rows.values());
        }

        /**
         * The endpoint name is appended directly to SERVER_URL. Connect and read each wait up to
         * 240000 ms, four minutes.
         */
        private String post(String endpoint, JSONObject body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            OutputStream os = connection.getOutputStream();
            // getBytes without a charset uses the platform default encoding.
            os.write(body.toString().getBytes());
            os.flush();
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) result.append(line);
            connection.disconnect();
            return result.toString();
        }

        @Override
        protected void onPostExecute(List<DocumentDetails> rows) {
            if (mDialog.isShowing()) mDialog.dismiss();
            // The dialog is dismissed before this check so it cannot outlive a detached fragment,
            // whose result is then dropped.
            if (!isAdded()) return;
            if (rows == null) {
                Toast.makeText(getActivity(), "שגיאה בטעינת הנתונים", Toast.LENGTH_LONG).show();
            } else {
                show(rows);
            }
        }
    }
}
