/*
 * Runs the library's network tasks end to end: each test starts a fresh AccountingServer, and
 * every task reports through Host, whose map the await helper drains. The first test chains each
 * fetch with the matching DB_QuateVo_Handler insert, one at a time, then checks the rows against
 * the server's data. Others create a document and read it back with totals and stock, send a store
 * transfer driven by a static flag and a stored preference, post a receipt against a customer's
 * balance, and check that an error reply ends in a dialog instead of a callback. Quantity and
 * balance helpers use tasks with lambda callbacks and poll the looper the same way.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import accounting.AccountingServer;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CurrencyList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CustomerTypeList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

/** The library's own tasks against the accounting stand-in, with SERVER_BASE_URL pointing at it. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

    /** Receives every task callback and keeps the results by name. */
    public static class Host extends AppCompatActivity implements Task_Get_Item_Groups.Post_Run_Callback, Task_Get_Cards.Post_Run_Callback,
            Task_Get_Items_List.Post_Run_Callback, Task_Get_Price_List_List.Post_Run_Callback, Task_Get_Price_List_Full.Post_Run_Callback,
            Task_Get_Warehouse_List.Post_Run_Callback, Task_Get_Currency_List.Post_Run_Callback, Task_Get_Customer_Type_List.Post_Run_Callback,
            Task_Get_Contacts_List.Post_Run_Callback, Task_Create_Document.Post_Run_Callback, Task_Get_Document_Copy_List.Post_Run_Callback,
            Task_Create_Receipt.Post_Run_Callback {
        /**
         * Keys are the fixed names below; a second result under one key replaces an unread first
         * one.
         */
        final Map<String, Object> results = new ConcurrentHashMap<>();

        @Override
        protected void onCreate(Bundle b) {
            // AppCompatActivity and the AppCompat AlertDialog shown on errors need an AppCompat
            // theme, and it must be set before super.onCreate builds the window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }

        public void on_Get_Item_Groups_Finished(String r) { results.put("groups", r); }
        public void on_Get_Cards_Finished(String r) { results.put("cards", r); }
        public void on_Get_Items_List_Finished(String r) { results.put("items", r); }
        public void on_Get_Price_List_List_Finished(String r) { results.put("priceLists", r); }
        /**
         * The full price fetch delivers one JSON string per price list.
         */
        public void on_Get_Price_List_Full_Finished(ArrayList<String> r) { results.put("prices", r); }
        /**
         * The extra arguments here and below are not kept, so tests can only check the reply text.
         */
        public void on_Get_Warehouse_List_Finished(String r, Boolean temp) { results.put("warehouses", r); }
        public void on_Get_Currency_List_Finished(String r) { results.put("currencies", r); }
        public void on_Get_Customer_Type_List_Finished(String r) { results.put("customerTypes", r); }
        public void on_Get_Contacts_List_Finished(String r) { results.put("contacts", r); }
        public void on_Create_Document_Finished(String r, String customerID) { results.put("document", r); }
        public void on_Document_Copy_List_Finished(String r, int instance) { results.put("documentList", r); }
        public void on_Create_Receipt_Finished(String r) { results.put("receipt", r); }
    }

    private AccountingServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = AccountingServer.start(0);
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Written after the activity exists, and every task in the tests starts after this write.
        host.getSharedPreferences("Parameters", 0).edit().putString("SERVER_BASE_URL", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the background task has handed its result over. */
    private <T> T await(String key) throws InterruptedException {
        // Waits up to 30 seconds, idling every 10 ms; the idle after the loop lets anything posted
        // along with the callback finish too.
        long end = System.currentTimeMillis() + 30000;
        while (!host.results.containsKey(key) && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("no result for " + key, host.results.containsKey(key));
        // Removing the entry means a later await on the same key waits for a new result; the cast
        // trusts the caller's type, e.g. ArrayList<String> for prices.
        return (T) host.results.remove(key);
    }

    /**
     * Each task gets its own throwaway progress bar and status text.
     */
    private ProgressBar bar() { return new ProgressBar(host); }

    private TextView text() { return new TextView(host); }

    /**
     * Fails with the whole reply as message when error_code is not 0, then returns data's array
     * under the key.
     */
    private static JSONArray list(String reply, String key) throws Exception {
        JSONObject o = new JSONObject(reply);
        assertEquals(reply, 0, o.getInt("error_code"));
        return o.getJSONObject("data").getJSONArray(key);
    }

    @Test
    public void syncRoundLandsInSqlite() throws Exception {
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(host);
        // Each fetch is awaited and inserted before the next starts, so inserts never overlap.
        new Task_Get_Item_Groups(host, bar(), text()).execute("theToken");
        db.insertItemGroupsList(await("groups"));
        new Task_Get_Cards(host, bar(), text()).execute("theToken");
        db.insertBPCardList(await("cards"));
        new Task_Get_Items_List(host, bar(), text()).execute("theToken", "");
        db.insertItemsList(await("items"));
        new Task_Get_Price_List_List(host, bar(), text()).execute("theToken");
        db.insertPriceListList(await("priceLists"));
        new Task_Get_Price_List_Full(host, bar(), text()).execute("");
        // Each price list from the full fetch is inserted with true.
        for (String json : this.<ArrayList<String>>await("prices")) db.insertPriceList(json, true);
        new Task_Get_Warehouse_List(host, bar(), text()).execute("theToken");
        db.insertWarehouseList(await("warehouses"), false);
        new Task_Get_Currency_List(host, bar(), text()).execute("theToken");
        // insertCurrencyList takes objects, not a reply, so the array is parsed entry by entry,
        // and parcelJSONObject must return true for each.
        ArrayList<CurrencyList> currencies = new ArrayList<>();
        JSONArray a = list(await("currencies"), "currency_list");
        for (int i = 0; i < a.length(); i++) {
            CurrencyList c = new CurrencyList();
            assertTrue(c.parcelJSONObject(a.get(i).toString()));
            currencies.add(c);
        }
        db.insertCurrencyList(currencies);
        new Task_Get_Customer_Type_List(host).execute("theToken");
        ArrayList<CustomerTypeList> types = new ArrayList<>();
        a = list(await("customerTypes"), "customer_type_list");
        for (int i = 0; i < a.length(); i++) {
            CustomerTypeList t = new CustomerTypeList();
            assertTrue(t.parcelJSONObject(a.get(i).toString()));
            types.add(t);
        }
        db.insertCustomerTypeList(types);
        new Task_Get_Contacts_List(host, bar(), text()).execute("theToken");
        db.insertContactsList(await("contacts"));

        // The counts and values below are those the server holds, such as four groups and ten
        // items.
        assertEquals(4, db.getItemGroupObject().size());
        assertEquals(10, db.getAllItems(0).getItem_list().size());
        Item water = db.getItemByItemCode("101");
        assertEquals("7290000000101", water.getItemBarCode());
        assertTrue(water.getItemImageLink().contains("getItemPic"));
        assertEquals("Galil Wholesale", db.getBPCard("1002").getCardName());
        assertEquals("7002", db.getBPCard("1003").getAgentId());
        assertEquals(2, db.getPriceListListTable().size());
        assertEquals("Wholesale", db.getPriceListName("2").getPriceListName());
        assertEquals(10, db.getAllItemsInnerJoinPrices(null, 0, "2").getItem_list().size());
        assertEquals(2, db.selectWarehouseList().getWhsList().size());
        assertEquals("Van 1", db.getWarehouseName("2"));
        assertEquals("USD", db.getCurrencyList(2).getIso_code());
        assertEquals("Agent", db.getCustomerTypeList("60").getCustomer_type_name());
        // ContactPerson is counted straight from the file; try-with-resources closes the cursor
        // and finally closes the database.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(host.getDatabasePath("QuateVo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = raw.rawQuery("SELECT COUNT(*) FROM ContactPerson", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
        } finally {
            raw.close();
        }
    }

    /**
     * Builds a sales document of two lines: the given item at 11.90 before VAT from storage 1 in
     * the given quantity, and item 302 at 9.90 exempt from VAT, quantity 1. Each call gets a new
     * request_reference from System.nanoTime() alongside prevent_duplicates true.
     */
    private static String document(String customer, String itemId, int qty) throws Exception {
        JSONObject line = new JSONObject().put("item_id", itemId).put("description", "line").put("bruto_price_nis", "11.9").put("price_nis", "11.9")
                .put("exempt_vat", false).put("storage_id", "1").put("quantity", String.valueOf(qty));
        JSONObject apples = new JSONObject().put("item_id", "302").put("description", "Apples 1kg").put("bruto_price_nis", "9.9").put("price_nis", "9.9")
                .put("exempt_vat", true).put("quantity", "1");
        return new JSONObject().put("request_reference", String.valueOf(System.nanoTime())).put("prevent_duplicates", true).put("customer_id", customer)
                .put("document_type", 1).put("agent_id", 7002).put("discount_type", "1").put("discount_value", 0.0).put("price_include_vat", false)
                .put("items", new JSONArray().put(line).put(apples)).toString();
    }

    /**
     * Asks the server for an item's stock through a lambda callback; the one-cell array lets the
     * lambda hand the reply out, and the loop polls up to 30 seconds before data.quantity is read.
     */
    private double quantity(String itemId) throws Exception {
        final String[] out = new String[1];
        new TaskGetItemQuantity(host, r -> out[0] = r).execute(itemId);
        long end = System.currentTimeMillis() + 30000;
        while (out[0] == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return new JSONObject(out[0]).getJSONObject("data").getDouble("quantity");
    }

    @Test
    public void documentComesBackInListWithTotalAndLowersStock() throws Exception {
        double before = quantity("102");
        // The customer id goes both to the task and into the request body.
        new Task_Create_Document(host, "1003").execute(document("1003", "102", 2));
        JSONObject created = new JSONObject((String) await("document"));
        int number = created.getJSONObject("data").getInt("document_number");
        // The returned document link points at the same server.
        assertTrue(created.getJSONObject("data").getString("document_link").startsWith(server.url()));

        // Lists documents of type 1 for the customer within a wide date range.
        new Task_Get_Document_Copy_List(host, 1).execute("token", "1003", "1", "01-01-2020", "31-12-2099", null);
        JSONArray docs = list(await("documentList"), "document_list");
        assertEquals(1, docs.length());
        JSONObject doc = docs.getJSONObject(0);
        assertEquals(number, doc.getInt("document_number"));
        // 2 x 11.90 + 17% VAT = 27.85, plus 9.90 VAT-exempt
        assertEquals(37.75, doc.getDouble("amount"), 0.001);
        assertEquals(9.9, doc.getDouble("amount_exempt"), 0.001);
        // VAT is 27.85 less 23.80, that is 4.05, so only the taxable line carries it.
        assertEquals(4.05, doc.getDouble("total_vat"), 0.001);
        // Stock of item 102 drops by exactly the 2 sold; the exempt line is a different item.
        assertEquals(before - 2, quantity("102"), 0.001);
    }

    @Test
    public void storeTransferOfAnItemWithoutStoreNumberIsSentAndEndsTheTransfer() throws Exception {
        // The stored storage id becomes the transfer's reference, as the listing checks at the
        // end.
        host.getSharedPreferences("CurrentDoc", 0).edit().putString("reference_to_storage_id", "2").commit();
        BPCard card = new BPCard();
        card.setCardCode("1003");
        Item item = new Item();
        item.setItemCode("102");
        item.setQuantity("3");
        Document transfer = new Document();
        transfer.setBPCard(card);
        // Type 999 is the type the listing below queries.
        transfer.setDocumentType(999);
        transfer.setItem(item);
        // A static flag shared by every Document; the assertion after sending shows sendDocument
        // clears it.
        Document.from_store_transfer = true;
        transfer.sendDocument(host);
        // Only the arrival matters; the reply is discarded.
        await("document");
        assertFalse(Document.from_store_transfer);

        new Task_Get_Document_Copy_List(host, 1).execute("token", "1003", "999", "01-01-2020", "31-12-2099", null);
        JSONArray docs = list(await("documentList"), "document_list");
        assertEquals(1, docs.length());
        assertEquals(2, docs.getJSONObject(0).getInt("reference"));
    }

    /**
     * Same polling as quantity, reading data.balance instead.
     */
    private double balance(String customer) throws Exception {
        final String[] out = new String[1];
        new TaskGetCustomerBalance(host, r -> out[0] = r).execute(customer);
        long end = System.currentTimeMillis() + 30000;
        while (out[0] == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return new JSONObject(out[0]).getJSONObject("data").getDouble("balance");
    }

    @Test
    public void receiptLowersBalance() throws Exception {
        new Task_Create_Document(host, "1005").execute(document("1005", "101", 10));
        await("document");
        double before = balance("1005");
        assertEquals(149.13, before, 0.001); // 10 x 11.90 + VAT = 139.23, plus 9.90 exempt
        // One payment of 100 by check, with its bank details.
        JSONObject payment = new JSONObject().put("amount_nis", 100.0).put("payment_type", 1).put("description", "check").put("check_number", 77)
                .put("due_date", "01/01/2030").put("branch_number", 600).put("bank_account_number", "123456").put("bank_code", 12);
        new Task_Create_Receipt(host).execute(new JSONObject().put("customer_id", 1005).put("receipt_type", 1)
                .put("payments", new JSONArray().put(payment)).toString());
        JSONObject receipt = new JSONObject((String) await("receipt"));
        assertEquals(0, receipt.getInt("error_code"));
        // 149.13 less the 100 paid leaves 49.13.
        assertEquals(49.13, balance("1005"), 0.001);
    }

    @Test
    public void errorReplyReachesCallerAsError() throws Exception {
        // Item 999 does not exist on the server, so the create request fails.
        new Task_Create_Document(host, "1003").execute(document("1003", "999", 1));
        long end = System.currentTimeMillis() + 30000;
        // Waits until the newest dialog exists and is not a ProgressDialog; the assertion inside
        // fails after 30 seconds.
        while (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            assertTrue("no error dialog", System.currentTimeMillis() < end);
        }
        // The error arrives as an AppCompat AlertDialog whose standard message view holds the
        // server's text.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Item 999 not found"));
        // On error the success callback is never called.
        assertFalse(host.results.containsKey("document"));
    }
}
