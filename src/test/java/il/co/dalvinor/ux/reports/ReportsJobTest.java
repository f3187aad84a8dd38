/*
 * Opens each report screen with the intent and fragment code the drawer uses, clicks its controls,
 * and checks the rows and totals against what a local AccountingServer holds. setUp points
 * SERVER_BASE_URL at a fresh server and copies its customer and warehouse lists into SQLite
 * through DB_QuateVo_Handler, the same way a sync would. Rows are read by binding every adapter
 * position into a new view holder and joining its TextView texts with '|'. Clicks on list rows
 * need a forced measure and layout first, so that a holder exists for the chosen position. Screens
 * load data in the background, so await idles the main looper until the expected rows or totals
 * appear.
 */
package il.co.dalvinor.ux.reports;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

/** The report screens, opened as the drawer opens them, show what the accounting stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {
    private AccountingServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountingServer.start(0);
        // Mode 0 is Context.MODE_PRIVATE. commit writes the URL before any screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Parameters", 0).edit().putString("SERVER_BASE_URL", server.url()).commit();
        // customers and warehouses as a sync leaves them in SQLite
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(RuntimeEnvironment.getApplication());
        db.insertBPCardList(post("Customer.List"));
        db.insertWarehouseList(post("Storage.List"), false);
    }

    @After
    public void tearDown() { server.stop(); }

    /**
     * Most endpoints need only the token, so this sends a body holding just api_token.
     */
    private String post(String endpoint) throws Exception { return post(endpoint, "{\"api_token\":\"t\"}"); }

    private String post(String endpoint, String body) throws Exception {
        // For an error status, HttpURLConnection.getInputStream throws IOException, which fails
        // the test right at the call.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static <T extends Activity> T open(Class<T> screen, int fragment) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Code 0 means no extra, for screens such as ReportsOpenDocuments that take no
        // fragment_name.
        if (fragment != 0) i.putExtra("fragment_name", fragment);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static void click(View v) {
        v.performClick();
        // Idles after the click so the handlers it posted, such as a dialog being shown, have run
        // before the caller looks.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Checks first, then idles and sleeps 10 ms on each pass, until done holds or 20000 ms
        // pass. The final assert checks done once more.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idle();
        assertTrue("nothing shown: " + what, done.getAsBoolean());
    }

    /** The texts of each row the list's adapter binds, joined with '|'. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // Binding into new holders reads every position, including rows the RecyclerView has
            // not laid out. The FrameLayout only serves as a parent for inflation.
            RecyclerView.ViewHolder h = a.createViewHolder(new FrameLayout(list.getContext()), a.getItemViewType(i));
            a.bindViewHolder(h, i);
            StringBuilder s = new StringBuilder();
            collect(h.itemView, s);
            out.add(s.toString());
        }
        return out;
    }

    private static void collect(View v, StringBuilder s) {
        // Each TextView adds its text and '|', so an empty view adds just '|'. The row "216.0|Main
        // warehouse|Mineral water 1.5L||" therefore has four TextViews, and the last one is empty.
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
    }

    private static void has(RecyclerView list, int row, String... parts) {
        List<String> r = rows(list);
        // An index past the last row throws IndexOutOfBoundsException. Each failed part prints
        // every row.
        for (String p : parts) assertTrue(r.toString(), r.get(row).contains(p));
    }

    private static void clickRow(RecyclerView list, String text) {
        List<String> r = rows(list);
        int at = r.indexOf(r.stream().filter(x -> x.contains(text)).findFirst().orElse("none"));
        // The holders from rows() are detached. Measuring and laying out at 600 by 4000 makes the
        // list attach its own holders, so findViewHolderForAdapterPosition can return one.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        click(list.findViewHolderForAdapterPosition(at).itemView);
    }

    private static void pickDate(View field, int year, int month, int day) {
        click(field);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is the first month.
        d.updateDate(year, month, day);
        click(d.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    @Test
    public void generalLedgerOfAChosenCustomer() throws Exception {
        Reports reports = open(Reports.class, 209);
        click(reports.findViewById(R.id.general_ledger_select_bp_card));
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler), "Carmel Market");
        assertEquals("1001", text(reports, R.id.general_ledger_bp_code));

        click(reports.findViewById(R.id.action_button));
        RecyclerView ledger = reports.findViewById(R.id.general_ledger_recycler);
        // Waits until both ledger rows and the balance text are there, since they can arrive
        // separately.
        await("ledger", () -> rows(ledger).size() == 2 && !text(reports, R.id.bp_balance_tv).isEmpty());
        // invoice 108 + 18.36 VAT + 69 exempt = 195.36, less the 100 receipt
        assertEquals("95.36", text(reports, R.id.bp_balance_tv));
        // Each row shows the running balance: 195.36 after the invoice, then 195.36 - 100 = 95.36
        // after the receipt.
        has(ledger, 0, "חשבונית מס 1001", "195.36");
        has(ledger, 1, "קבלה 61001", "95.36");

        // another customer: the first one's rows and balance are gone until the report runs again
        click(reports.findViewById(R.id.general_ledger_select_bp_card));
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler), "Galil Wholesale");
        assertEquals("1002", text(reports, R.id.general_ledger_bp_code));
        // Choosing another customer empties the ledger list and the balance at once, before any
        // new report runs.
        assertEquals("[]", rows(ledger).toString());
        assertEquals("", text(reports, R.id.bp_balance_tv));
    }

    @Test
    public void documentCopiesAndAgentReport() throws Exception {
        Reports copies = open(Reports.class, 210);
        pickDate(copies.findViewById(R.id.dcf_from_date), 2026, 0, 1);
        click(copies.findViewById(R.id.dcf_search));
        RecyclerView list = copies.findViewById(R.id.dcf_recycler);
        // The from-date is picked before searching, so both seeded documents fall in range.
        await("document copies", () -> rows(list).size() == 2);
        has(list, 0, "1001", "Carmel Market");
        has(list, 1, "4001", "Galil Wholesale");

        // a credit of 2 x 4.50 + VAT = 10.53 for the same agent
        post("Document.New", "{\"api_token\":\"t\",\"document_type\":3,\"document_date\":\"07/01/2026\",\"customer_id\":1001,"
                + "\"items\":[{\"item_id\":\"101\",\"quantity\":2,\"price_nis\":4.5}]}");
        Reports agent = open(Reports.class, 208);
        click(agent.findViewById(R.id.action_button));
        RecyclerView report = agent.findViewById(R.id.salesman_report_recycler);
        // The new credit adds customer 3001's rows, raising the count to six. Row 3 holds its
        // 10.53.
        await("agent report", () -> rows(report).size() == 6);
        has(report, 1, "1001");
        has(report, 3, "3001", "10.53");
        has(report, 5, "4001");
        // 195.36 + 204.87 (delivery note 175.10 + VAT) less the credit
        assertEquals("389.7", text(agent, R.id.arf_report_total_including_tax_tv_string));
    }

    @Test
    public void agentReportOfARestrictedUserHoldsOnlyTheirAgentsDocuments() throws Exception {
        post("Document.New", "{\"api_token\":\"t\",\"document_type\":3,\"document_date\":\"07/01/2026\",\"customer_id\":1003,\"agent_id\":7002,"
                + "\"items\":[{\"item_id\":\"101\",\"quantity\":2,\"price_nis\":4.5}]}");
        // Both preferences are committed before the screen opens, so the report applies the
        // restriction and agent 7001 on its first run.
        RuntimeEnvironment.getApplication().getSharedPreferences("permissions_preferences", 0).edit().putBoolean("disable_access_to_all_agent_reports", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_preferences", 0).edit().putString("agent_id", "7001").commit();
        Reports agent = open(Reports.class, 208);
        click(agent.findViewById(R.id.action_button));
        RecyclerView report = agent.findViewById(R.id.salesman_report_recycler);
        // Waits on the total rather than a row count, because the expected count is what is being
        // tested.
        await("agent report", () -> !text(agent, R.id.arf_report_total_including_tax_tv_string).isEmpty());
        // agent 7001's invoice 195.36 and delivery note 204.87; agent 7002's credit is not there
        assertEquals(4, rows(report).size());
        // 195.36 + 204.87 = 400.23. The 10.53 credit of agent 7002 is left out.
        assertEquals("400.23", text(agent, R.id.arf_report_total_including_tax_tv_string));
    }

    @Test
    public void openDocumentsAndReceiptCopies() throws Exception {
        ReportsOpenDocuments open = open(ReportsOpenDocuments.class, 0);
        click(open.findViewById(R.id.rod_search));
        RecyclerView docs = open.findViewById(R.id.rod_recycler);
        await("open documents", () -> rows(docs).size() == 2);
        // the invoice less the receipt; the delivery note is no invoice
        has(docs, 0, "Carmel Market");
        has(docs, 1, "1001", "95.36");
        // Selecting all makes the checked sum equal the one open amount, 95.36.
        click(open.findViewById(R.id.rod_select_all));
        assertEquals("95.36", text(open, R.id.rod_checked_sum));

        ReceiptCopyActivity receipts = open(ReceiptCopyActivity.class, 0);
        pickDate(receipts.findViewById(R.id.rca_from_date), 2026, 0, 1);
        click(receipts.findViewById(R.id.rca_search));
        RecyclerView list = receipts.findViewById(R.id.rca_recycler);
        await("receipt copies", () -> rows(list).size() == 1);
        has(list, 0, "61001", "Carmel Market");
        // The single receipt 61001 gives a total of 100.0.
        assertEquals("100.0", text(receipts, R.id.rca_total));
    }

    @Test
    public void storageReportPerWarehouse() throws Exception {
        StorageReportActivity storage = open(StorageReportActivity.class, 0);
        click(storage.findViewById(R.id.storage_report_search));
        RecyclerView list = storage.findViewById(R.id.storage_report_recycler);
        // All warehouses give 17 rows.
        await("storage report", () -> rows(list).size() == 17);
        // 240 less the 24 invoiced
        assertTrue(rows(list).toString(), rows(list).contains("216.0|Main warehouse|Mineral water 1.5L||"));

        click(storage.findViewById(R.id.storage_report_warehouse));
        // The warehouse dialog lists its choices in mRecyclerView, not in the card dialog's
        // recycler.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView), "Van 1");
        click(storage.findViewById(R.id.storage_report_search));
        // After Van 1 is chosen and searched again, there are 7 rows, and each one contains "|Van
        // 1|".
        await("one warehouse", () -> rows(list).size() == 7);
        assertTrue(rows(list).toString(), rows(list).stream().allMatch(r -> r.contains("|Van 1|")));
    }
}
