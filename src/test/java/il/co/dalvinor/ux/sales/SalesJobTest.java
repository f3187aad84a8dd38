/*
 * Drives the Sales and Sales_Store_Transfer screens under Robolectric and checks the totals they
 * show and what reaches the accounting server. Before each test, syncData starts an
 * AccountingServer, points the app's SERVER_BASE_URL preference at it, turns on demo mode, and
 * fills the local database from the server's item, customer, price-list and storage lists. The
 * helpers tapRow, chooseCustomer and addLine replay taps in the order the screens need: customer
 * first, then catalogue lines. Results are read back from the views and, through post, from the
 * server's Document calls.
 */
package il.co.dalvinor.ux.sales;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomizablePicturesGridAdapter;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

/** Sales documents written on the Sales and store-transfer screens, against the accounting stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SalesJobTest {
    /**
     * Started anew in syncData and stopped in stopServer, so each test talks to the instance
     * started for it.
     */
    private AccountingServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void syncData() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // Robolectric does not start the manifest's providers
        server = AccountingServer.start(0);
        // Written with commit rather than apply, so the value is stored before the next step runs.
        app.getSharedPreferences("Parameters", 0).edit().putString("SERVER_BASE_URL", server.url()).commit();
        // Set for every test; storeTransferIsRefusedInDemoVersion relies on it to get the refusal
        // toast.
        app.getSharedPreferences("settings_preferences", 0).edit().putBoolean("demo_version", true).commit();
        // The database is filled directly from the server's JSON answers, in a fixed order: items,
        // customers, price-list headers, the items of lists 1 and 2, then storages.
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(app);
        db.insertItemsList(post("Item.List", new JSONObject()));
        db.insertBPCardList(post("Customer.List", new JSONObject()));
        db.insertPriceListList(post("PriceList.List", new JSONObject()));
        // The second argument is false for list 1 and true for list 2.
        for (int list = 1; list <= 2; list++)
            db.insertPriceList(post("PriceList.Items", new JSONObject().put("price_list_id", list)), list > 1);
        db.insertWarehouseList(post("Storage.List", new JSONObject()), false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends body as JSON to server.url() + method and returns the whole answer as UTF-8 text.
     * api_token is put into the caller's own JSONObject, so a body reused after the call still
     * carries it. setDoOutput makes the request a POST, and an HTTP error status makes
     * getInputStream throw, which fails the test.
     */
    private String post(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.put("api_token", "t").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Polls done for at most 30 seconds. Each pass runs the main looper's queued work, so
     * callbacks posted by background sends are delivered, then sleeps 10 ms to let other threads
     * progress. A condition that is already true returns without idling, and a timeout fails with
     * what in the message.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lays the list out and taps the row that shows {@code label}. */
    private static void tapRow(RecyclerView list, String label) {
        // A 1000 by 20000 pixel layout makes the RecyclerView create enough rows to search; a row
        // that would fall below 20000 pixels is not created, so it cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() && found.isEmpty(); i++) {
            // findViewsWithText matches without regard to case and on any text that contains
            // label, so the first row whose text includes it is clicked, and the loop stops there.
            list.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) list.getChildAt(i).performClick();
        }
        assertFalse("no row " + label, found.isEmpty());
        // Runs the work the click posted, such as opening the row's dialog.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the customer in the customer list, takes it into the document and lets the catalogue open. */
    private static void chooseCustomer(Activity screen, String name) {
        tapRow(screen.findViewById(R.id.bprv), name);
        // The tap opens the customer's dialog; its add button takes the customer into the
        // document.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_bp_dialog_add_to_cart).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(name, ((TextView) screen.findViewById(R.id.bp_name)).getText().toString());
        ShadowDialog.getLatestDialog().onWindowFocusChanged(true); // the progress dialog opens the catalogue once it has focus
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps item in the catalogue, types quantity into the item dialog as text and adds the line;
     * the latest dialog is taken to be the one the tap opened.
     */
    private static void addLine(Activity screen, String item, String quantity) {
        tapRow(screen.findViewById(R.id.items_cataloge_recycler), item);
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.idad_quantity)).setText(quantity);
        details.findViewById(R.id.mButton_add).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds a fresh Sales screen, switches to the customer list through the bp_frag menu item and
     * picks customer, leaving the catalogue open for addLine.
     */
    private Sales salesFor(String customer) {
        Sales sales = Robolectric.buildActivity(Sales.class, new Intent(app, Sales.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        shadowOf(sales).clickMenuItem(R.id.bp_frag);
        shadowOf(getMainLooper()).idle();
        chooseCustomer(sales, customer);
        return sales;
    }

    /**
     * Keeps only digits and dots, so currency signs, spaces and thousands commas are dropped: "€
     * 1,234.50" reads as 1234.5. A minus sign is dropped too, and text with no digits throws
     * NumberFormatException.
     */
    private static double amount(TextView v) {
        return Double.parseDouble(v.getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void documentWrittenOnScreenIsStoredOnServer() throws Exception {
        Sales sales = salesFor("Galil Wholesale");
        // the customer's price list, stored by syncData, shows as downloaded today
        TextView synced = ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.last_sync_p_list_id)).filter(v -> v != null).findFirst().get();
        // Every shown dialog is searched because the latest one need not be the one holding the
        // sync date; the date is compared with today in dd-MM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), synced.getText().toString());
        addLine(sales, "Orange juice 1L", "3");
        addLine(sales, "Chocolate bar", "2");
        assertEquals(2, sales.getDestList().size());
        // Read before sending, because a successful send empties the lines, as the check below
        // shows.
        double shownTotal = amount(sales.findViewById(R.id.sub_total));

        sales.findViewById(R.id.fab1).performClick();
        // The watch-document button appears only once the send has been answered, so the test
        // waits for it instead of idling once.
        await("document created", () -> ShadowDialog.getLatestDialog().findViewById(R.id.button_swdd_watch_doc) != null);
        assertTrue(sales.getDestList().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_swdd_watch_doc).performClick();
        Intent[] shown = new Intent[1];
        // The one-element array lets the lambda keep the Intent, which getNextStartedActivity
        // hands out only once.
        await("document shown", () -> (shown[0] = shadowOf(sales).getNextStartedActivity()) != null);
        assertEquals(DocumentHTML.class.getName(), shown[0].getComponent().getClassName());

        JSONObject doc = new JSONObject(post("Document.Details", new JSONObject().put("document_type", 6)
                .put("document_number", shown[0].getStringExtra("document_number")))).getJSONObject("data");
        assertEquals(1002, doc.getInt("customer_id"));
        JSONArray lines = doc.getJSONArray("items");
        assertEquals(2, lines.length());
        // Worked: 11.90 less 12% is 10.472, stored as 10.47, and three units give a line of 31.41.
        assertEquals("102 3.0 10.47", line(lines.getJSONObject(0)));   // wholesale list: 12% off 11.90
        assertEquals("202 2.0 5.19", line(lines.getJSONObject(1)));
        // Worked: 31.41 + 2 × 5.19 = 41.79, and 41.79 × 1.17 = 48.8943, which rounds to 48.89.
        assertEquals(48.89, doc.getDouble("document_total"), 0.001);  // 41.79 + 17% VAT
        // The 0.011 tolerance lets the screen's rounding differ from the server's by about a cent.
        assertEquals(doc.getDouble("document_total"), shownTotal, 0.011);
    }

    @Test
    public void obligoDeviationPreventionCountsTheBalanceAlreadyOwed() throws Exception {
        app.getSharedPreferences("permissions_preferences", 0).edit().putBoolean("prevent_create_document_on_obligo_deviation", true).commit();
        // The type 1 document for customer 1005, with 100 units of item 102, puts a balance on the
        // server before any screen opens.
        post("Document.New", new JSONObject().put("document_type", 1).put("customer_id", 1005)   // an invoice left unpaid
                .put("items", new JSONArray().put(new JSONObject().put("item_id", 102).put("quantity", 100))));
        Sales sales = salesFor("Negev Stores");
        addLine(sales, "Chocolate bar", "1");
        sales.findViewById(R.id.fab1).performClick();
        // The wait ends on either outcome, a refusal AlertDialog or the watch-document dialog, so
        // a wrongly sent document fails the assertions below instead of timing out.
        await("the answer to the send", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                || ShadowDialog.getLatestDialog().findViewById(R.id.button_swdd_watch_doc) != null);
        // Lines still held in getDestList mean nothing was sent, since a successful send empties
        // it.
        assertFalse("the document was sent", sales.getDestList().isEmpty());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message is also the assertion text, so a failure shows what the dialog said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("Credit left: 0.0"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTotalsFollowTheLinesAndTheDocumentDiscount() throws Exception {
        // The sw600dp qualifier selects the tablet layouts, which hold tv_s_total and the discount
        // fields read here.
        Sales sales = salesFor("Galil Wholesale");
        addLine(sales, "Orange juice 1L", "3");
        // Line totals arrive as strings from getLineTotal; 3 × 10.47 = 31.41.
        double lines = sales.getDestList().stream().mapToDouble(i -> Double.parseDouble(i.getLineTotal())).sum();
        assertEquals(31.41, lines, 0.001);
        assertEquals(lines, amount(sales.findViewById(R.id.tv_s_total)), 0.001);
        ((EditText) sales.findViewById(R.id.tv_receipt_global_discount_calculation)).setText("10"); // percent
        // setText calls the field's text listeners at once, so no looper idle is needed. Worked:
        // 31.41 × 0.9 = 28.269, and the 0.006 tolerance accepts a display rounded to 28.27.
        assertEquals(lines * 0.9, amount(sales.findViewById(R.id.tv_receipt_global_discount_percentage)), 0.006);
        // Worked: 28.269 × 1.17 = 33.07473, so VAT is applied after the document discount.
        assertEquals(lines * 0.9 * 1.17, amount(sales.findViewById(R.id.sub_total)), 0.011);
    }

    @Test
    public void euroDocumentDiscountAndALoneDotKeepTheTotals() throws Exception {
        // Only the currency sign changes the shown text; amount strips it before parsing.
        app.getSharedPreferences("settings_preferences", 0).edit().putString("local_currency", "Eur").commit();
        Sales sales = salesFor("Galil Wholesale");
        addLine(sales, "Orange juice 1L", "3");
        EditText discount = sales.findViewById(R.id.tv_receipt_global_discount_calculation);
        discount.setText("10"); // percent
        assertEquals(31.41 * 0.9 * 1.17, amount(sales.findViewById(R.id.sub_total)), 0.011);
        discount.setText("."); // a partial number counts as no discount
        // Worked: 31.41 × 1.17 = 36.7497, the undiscounted total, so the earlier 10% no longer
        // applies.
        assertEquals(31.41 * 1.17, amount(sales.findViewById(R.id.sub_total)), 0.011);
        assertTrue(((TextView) sales.findViewById(R.id.sub_total)).getText().toString().contains("€"));
    }

    @Test
    public void documentWithoutVatTaxesTheWholeLineTotal() throws Exception {
        // Both preferences are set before the screen is built, so they are in place when it opens
        // with document type 9.
        app.getSharedPreferences("permissions_preferences", 0).edit().putBoolean("permissions_doc_without_vat", true).commit();
        app.getSharedPreferences("CurrentDoc", 0).edit().putInt("document_type_preferences", 9).commit();
        Sales sales = salesFor("Galil Wholesale");
        addLine(sales, "Orange juice 1L", "3");
        // Worked: 31.41 × 0.17 = 5.3397, so the tax is taken on the whole line total, and 31.41 +
        // 5.34 gives about 36.75.
        assertEquals(31.41 * 0.17, amount(sales.findViewById(R.id.tv_subTax)), 0.006);
        assertEquals(31.41 * 1.17, amount(sales.findViewById(R.id.sub_total)), 0.011);
    }

    @Test
    public void savingALineWithBlankQuantityUnderStockCheckClosesTheDialog() throws Exception {
        Sales sales = salesFor("Galil Wholesale");
        addLine(sales, "Orange juice 1L", "3");
        // Stock checking is switched off only after the line exists, so adding it was not refused.
        app.getSharedPreferences("CurrentDoc", 0).edit().putBoolean("AllowSendingDocumentWithOutInventory", false).commit();
        // recite_recycler lists the document's lines; tapping one opens its dialog with the save
        // button used below.
        tapRow(sales.findViewById(R.id.recite_recycler), "Orange juice 1L");
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.idad_quantity)).setText("");
        details.findViewById(R.id.idad_button_itmdtl_save_changes).performClick();
        shadowOf(getMainLooper()).idle();
        // A blank quantity is saved as "0" and the dialog closes instead of staying open.
        assertFalse(details.isShowing());
        assertEquals("0", sales.getDestList().get(0).getQuantity());
    }

    @Test
    public void discountBeforeAnyLineAndARestoredDocumentIsCreatedOnce() throws Exception {
        Sales sales = salesFor("Galil Wholesale");
        ((EditText) sales.findViewById(R.id.tv_receipt_global_discount_calculation)).setText("10"); // no line yet
        addLine(sales, "Orange juice 1L", "3");
        // A discount typed before any line still applies once a line arrives: 31.41 × 0.9 × 1.17 ≈
        // 33.07.
        assertEquals(31.41 * 0.9 * 1.17, amount(sales.findViewById(R.id.sub_total)), 0.011);

        // A second Sales screen built over the same preferences offers the unsent document through
        // button_dialog_restore.
        Sales again = Robolectric.buildActivity(Sales.class, new Intent(app, Sales.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_restore).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, again.getDestList().size());
        // tv_s_total is the sum of the lines before the document discount, so the one restored
        // line gives 31.41.
        assertEquals(31.41, amount(again.findViewById(R.id.tv_s_total)), 0.001);
        again.findViewById(R.id.fab1).performClick();
        await("document created", () -> ShadowDialog.getLatestDialog().findViewById(R.id.button_swdd_watch_doc) != null);
        assertTrue(again.getDestList().isEmpty());
        // Exactly one type 6 document on the server shows the restored document was written once.
        assertEquals(1, new JSONObject(post("Document.List", new JSONObject().put("from_document_type", 6).put("to_document_type", 6)))
                .getJSONObject("data").getJSONArray("document_list").length());
    }

    /**
     * Formats a server line as item id, quantity and price_nis; getDouble turns a quantity of 3
     * into "3.0", which the expected strings rely on.
     */
    private static String line(JSONObject l) throws Exception {
        return l.getInt("item_id") + " " + l.getDouble("quantity") + " " + l.getDouble("price_nis");
    }

    @Test
    public void storeTransferIsRefusedInDemoVersion() throws Exception {
        Sales_Store_Transfer transfer = Robolectric.buildActivity(Sales_Store_Transfer.class, new Intent(app, Sales_Store_Transfer.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        // Opens the storage picker; choosing Van 1 must store "2" as reference_to_storage_id in
        // CurrentDoc.
        transfer.findViewById(R.id.layout_warehouse_list).performClick();
        shadowOf(getMainLooper()).idle();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView), "Van 1");
        assertEquals("2", app.getSharedPreferences("CurrentDoc", 0).getString("reference_to_storage_id", ""));
        chooseCustomer(transfer, "Carmel Market");
        addLine(transfer, "Mineral water 1.5L", "5");
        // The line count is read from the adapter of recite_recycler.
        assertEquals(1, ((RecyclerView) transfer.findViewById(R.id.recite_recycler)).getAdapter().getItemCount());

        transfer.findViewById(R.id.fab1).performClick();
        shadowOf(getMainLooper()).idle();
        // The demo_version flag set in syncData must stop the send with this toast.
        assertEquals(transfer.getString(R.string.demo_version_no_permission_massage), ShadowToast.getTextOfLatestToast());
        // Zero documents in the range 999 to 999 show that no document of that type reached the
        // server.
        assertEquals(0, new JSONObject(post("Document.List", new JSONObject().put("from_document_type", 999).put("to_document_type", 999)))
                .getJSONObject("data").getJSONArray("document_list").length());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void storeTransferCatalogueShowsCustomizedPictureCardsOnTablet() throws Exception {
        // customized_pictures makes the catalogue use CustomizablePicturesGridAdapter, as the cast
        // below requires.
        app.getSharedPreferences("CurrentDoc", 0).edit().putString("view_preferences", "customized_pictures").commit();
        Sales_Store_Transfer transfer = Robolectric.buildActivity(Sales_Store_Transfer.class, new Intent(app, Sales_Store_Transfer.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        chooseCustomer(transfer, "Carmel Market");
        RecyclerView catalogue = transfer.findViewById(R.id.items_cataloge_recycler);
        // tapRow cannot be used because the cards show no item name, so the list is laid out by
        // hand at the same size and its first card is clicked.
        catalogue.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        catalogue.layout(0, 0, 1000, 20000);
        assertTrue(catalogue.getChildCount() > 0); // picture cards, no item names
        catalogue.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        String first = ((CustomizablePicturesGridAdapter) catalogue.getAdapter()).getList().get(0).getItemName();
        // The dialog must show the adapter's first item, tying card position to the adapter's
        // list.
        assertEquals(first, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mItem_name)).getText().toString());
    }
}
