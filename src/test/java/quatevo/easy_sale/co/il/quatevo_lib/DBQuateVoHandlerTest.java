/*
 * Tests DB_QuateVo_Handler directly on the Robolectric SQLite file QuateVo.db: small helpers build
 * server replies in the success envelope, the handler inserts them, and its queries read the rows
 * back. SyncActivity records each insert-finished callback by name, so a test can check which ran
 * and in what order; callbacks are checked after idling the main looper, and for items they are
 * shown to arrive no sooner. Handlers built on the same activity share one database file, so rows
 * written through one are read through another. Tests cover items and price-list joins, customers
 * and the other server lists, an upgrade from an old Cards table, local records, and the Const_Lib
 * number helpers.
 */
package quatevo.easy_sale.co.il.quatevo_lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.*;

@RunWith(RobolectricTestRunner.class)
public class DBQuateVoHandlerTest {

    /**
     * Handlers built with this activity report to it through these interfaces; calls keeps the
     * order of arrival, which the price-list test checks as a whole sequence.
     */
    public static class SyncActivity extends Activity implements DB_QuateVo_Handler.DB_QuateVo_Run_Callback,
            DB_QuateVo_Handler.InsertSinglePriceList_Finished {
        final List<String> calls = new ArrayList<>();
        public void on_InsertBPCardsList_Finished() { calls.add("cards"); }
        public void on_InsertPriceListList_Finished() { calls.add("priceListList"); }
        public void on_InsertPriceList_Finished() { calls.add("priceList"); }
        public void on_InsertItemsList_Finished() { calls.add("items"); }
        public void on_InsertSinglePriceList_Finished() { calls.add("single"); }
    }

    private SyncActivity activity;
    private DB_QuateVo_Handler db;

    @Before
    public void setUp() {
        // Built fully through setup so the activity is a live context; db is a handler without
        // progress views, used for reads and for direct inserts.
        activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        db = new DB_QuateVo_Handler(activity);
    }

    /**
     * Wraps field text in the success envelope with error_code 0; data must be bare fields without
     * braces, e.g. ok("\"a\":1") gives {"error_code":0,"client_message":"","data":{"a":1}}.
     */
    private static String ok(String data) {
        return "{\"error_code\":0,\"client_message\":\"\",\"data\":{" + data + "}}";
    }

    /**
     * Every item gets barcode BC plus its id, part number P plus its id, sale price "12", quantity
     * "4", currency 2 and exempt_vat true; an empty link exercises the default image path.
     */
    private static String item(String id, String name, String group, String link) {
        return "{\"item_id\":\"" + id + "\",\"item_name\":\"" + name + "\",\"barcode\":\"BC" + id + "\",\"item_part_num\":\"P" + id
                + "\",\"item_group_id\":\"" + group + "\",\"picture_link\":\"" + link + "\",\"sale_nis\":\"12\",\"quantity\":\"4\","
                + "\"cost_nis\":\"6\",\"item_extended_description\":\"d\",\"location\":\"A1\",\"currency_id\":2,\"exempt_vat\":true}";
    }

    /**
     * The doubles are concatenated, so price 8 becomes "8.0" inside quotes, while the original
     * price and discount stay bare numbers such as 10.0 and 20.0.
     */
    private static String price(String list, String itemId, double price, double original, double discount) {
        return "{\"price_list_id\":\"" + list + "\",\"item_id\":\"" + itemId + "\",\"price_nis\":\"" + price + "\",\"currency_id\":\"1\","
                + "\"price_mtc\":0,\"original_price_nis\":" + original + ",\"discount_percent\":" + discount + ",\"quantity\":1}";
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsAndPriceListsSyncAndJoin() {
        // The four-argument handler reports sync state on these views; the image starts hidden so
        // finding it visible later proves the success path set it.
        ProgressBar bar = new ProgressBar(activity);
        ImageView img = new ImageView(activity);
        TextView tv = new TextView(activity);
        img.setVisibility(View.GONE);
        DB_QuateVo_Handler row = new DB_QuateVo_Handler(activity, bar, img, tv);
        String items = ok("\"item_list\":[" + item("2", "Bread", "5", "http://127.0.0.1/getItemPic?id=2") + ","
                + item("1", "Apple", "5", "") + "," + item("3", "Cola", "6", "") + "]}");
        // Rows and image links are both written from the same reply before any callback has run.
        row.insertItemsList(items);
        row.insetItemImagesURL(items);
        assertTrue(activity.calls.isEmpty()); // the callback runs after the caller's step
        idle();
        assertEquals("[items]", activity.calls.toString());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, img.getVisibility());
        // The status text shows the item count, 3 here.
        assertTrue(tv.getText().toString().contains("3"));
        assertFalse(activity.getSharedPreferences("Sync_Date", 0).getString("LAST_DATE_SYNC_Items", "").isEmpty());

        // Apple, inserted second, comes first from getAllItems(0), so sort 0 does not keep insert
        // order.
        List<Item> all = db.getAllItems(0).getItem_list();
        assertEquals("Apple", all.get(0).getItemName());
        assertEquals(3, all.size());
        Item bread = db.getItemByItemCode("2");
        assertEquals("Bread", bread.getItemName());
        // The price by code is the reply's sale_nis string, unchanged.
        assertEquals("12", db.getItemPriceByItemCode("2").getItemPrice());
        assertEquals(2, bread.getCurrency_id());
        assertTrue(bread.isExempt_vat());
        // An empty picture_link is stored as PATH_IMAGE_DEFAULT.
        assertEquals(Const_Lib.PATH_IMAGE_DEFAULT, db.getItemByItemCode("1").getItemImageLink());
        assertEquals("BC1", db.getBarcodeNumberByItemNumber("1"));
        // An unknown item code yields an empty string, not null.
        assertEquals("", db.getBarcodeNumberByItemNumber("404"));
        // Only item 2 has a real link, so it alone is queued for image download; items with the
        // default image are left out.
        List<Item> download = db.getItemsImageListDownload().getItem_list();
        assertEquals(1, download.size());
        assertEquals("2", download.get(0).getItemCode());
        // The quantity is stored as the given string, "7.0" in and "7.0" out.
        db.updateItemQuantity("2", "7.0");
        assertEquals("7.0", db.getItemByItemCode("2").getQuantity());

        // a failed reply keeps the table and marks the row red
        row.insertItemsList("Fail");
        idle();
        // No new callback arrives for the failed reply: the list still holds only the first one.
        assertEquals(1, activity.calls.size());
        assertEquals(3, db.getAllItems(0).getItem_list().size());
        // The failed sync hides the image again.
        assertEquals(View.GONE, img.getVisibility());

        // Emptied first so the counts below depend only on the two lists inserted next.
        db.deletePriceListTable();
        row.insertPriceList(ok("\"price_list_items\":[" + price("3", "1", 8, 10, 20) + "," + price("3", "2", 5, 5, 0) + "]"), true);
        // The second insert with true adds list 4 beside list 3 rather than replacing it, as the
        // counts below show.
        row.insertPriceList(ok("\"price_list_items\":[" + price("4", "3", 1, 1, 0) + "]"), true);
        idle();
        // Joins items with the prices of list 3, with no group filter and sort 0.
        List<Item> joined = db.getAllItemsInnerJoinPrices(null, 0, "3").getItem_list();
        assertEquals(2, joined.size());
        // The joined price is the original price, 10.0 for item 1 whose list price is 8 at 20
        // percent off; item 2 has 5 for both, so it shows 5.0.
        assertEquals("10.0", joined.get(0).getItemPrice());
        assertEquals(20, joined.get(0).getDiscountPrecent(), 0);
        assertEquals("5.0", joined.get(1).getItemPrice());
        assertEquals("3", joined.get(1).getPriceListCode());
        // Group 6 holds only item 3, the single row of list 4, so the group filter still finds one
        // row.
        assertEquals(1, db.getAllItemsInnerJoinPrices("6", 0, "4").getItem_list().size());
        // A list with no rows gives an empty result rather than null.
        assertTrue(db.getAllItemsInnerJoinPrices(null, 0, "9").getItem_list().isEmpty());

        // a single price list replaces only its own rows, then tells the screen
        db.insertSinglePriceList(ok("\"price_list_items\":[" + price("3", "2", 4, 4, 0) + "]"), true);
        idle();
        // Though called on db, built without views, the single-list callback still reaches the
        // activity; each earlier price-list insert added one priceList entry, and single comes
        // last.
        assertEquals("[items, priceList, priceList, single]", activity.calls.toString());
        // List 3 now holds only item 2, while list 4 keeps its row.
        assertEquals(1, db.getAllItemsInnerJoinPrices(null, 0, "3").getItem_list().size());
        assertEquals(1, db.getAllItemsInnerJoinPrices(null, 0, "4").getItem_list().size());
    }

    @Test
    public void customersAndServerLists() {
        // Format fields in order: last name, customer id, agent id, city; every card uses price
        // list 3 and street Main 1.
        String card = "{\"last_name\":\"%s\",\"first_name\":\"F\",\"customer_id\":%s,\"customer_type\":1,\"agent_id\":\"%s\","
                + "\"street\":\"Main 1\",\"city\":\"%s\",\"price_list_id\":3,\"exempt_vat\":false}";
        // Cards 10 and 100 belong to agent 7 and card 9 to agent 8, with cities Haifa, Eilat and
        // Akko.
        db.insertBPCardList(ok("\"customer_list\":[" + String.format(card, "Cohen", 10, "7", "Haifa") + ","
                + String.format(card, "Levi", 9, "8", "Eilat") + "," + String.format(card, "Aharon", 100, "7", "Akko") + "]"));
        idle();
        assertEquals("[cards]", activity.calls.toString());
        // Agent 7 gets its own two cards, and with sort 0 card 100 comes ahead of card 10.
        List<BPCard> mine = db.getAllCards(0, "7").getBp_list();
        assertEquals(2, mine.size());
        assertEquals("Aharon", mine.get(0).getCardName());
        // WithoutAgent returns all three cards, and sort 2 orders codes as numbers, 9, 10, 100,
        // where text order would put 9 last.
        List<BPCard> byCode = db.getAllCards(2, "WithoutAgent").getBp_list();
        assertEquals("9", byCode.get(0).getCardCode());
        assertEquals("100", byCode.get(2).getCardCode());
        // With agent "0" and sort 5, card 100 in Akko comes first.
        assertEquals("Akko", db.getAllCards(5, "0").getBp_list().get(0).getCity());
        // The extra flag true returns all three cards despite agent 7; false keeps the agent
        // filter.
        assertEquals(3, db.getAllCards(0, "7", true).getBp_list().size());
        assertEquals(2, db.getAllCards(0, "7", false).getBp_list().size());
        // The address comes from the street field.
        assertEquals("Main 1", db.getBPCard("9").getAddress());
        // An unknown code returns an empty card with a null name rather than null; price list
        // names below behave the same.
        assertNull(db.getBPCard("404").getCardName());
        assertEquals("Levi", db.getCardNameByCardCode("9"));

        db.insertPriceListList(ok("\"price_list_list\":[{\"price_list_id\":\"3\",\"price_list_name\":\"Retail\"}]"));
        assertEquals("Retail", db.getPriceListName("3").getPriceListName());
        assertNull(db.getPriceListName("8").getPriceListName());
        // The list the stored cards use, 3, is the one returned for local cards.
        assertEquals("3", db.getPriceListListTableForAgentLocalCards().get(0).getPriceListCode());

        db.insertWarehouseList(ok("\"storage_list\":[{\"storage_id\":\"1\",\"storage_name\":\"Main\"}]"), false);
        db.insertWarehouseList(ok("\"storage_list\":[{\"storage_id\":\"2\",\"storage_name\":\"Van\"}]"), false);
        // The second warehouse insert with false leaves one row, and that row is the second
        // warehouse.
        assertEquals(1, db.selectWarehouseList().getWhsList().size());
        assertEquals("Van", db.getWarehouseName("2"));

        db.insertItemGroupsList(ok("\"item_group_list\":[{\"item_group_id\":5,\"item_group_name\":\"Food\"},"
                + "{\"item_group_id\":6,\"item_group_name\":\"Drinks\"}]"));
        assertEquals(2, db.selectItemGroupsList().getItemGroupsList().size());
        assertEquals("Drinks", db.getItemGroupObject("6").getItmsGrpNam());
        db.insertItemsList(ok("\"item_list\":[" + item("1", "Apple", "5", "") + "]"));
        // Only groups that have items count here: the one item is in group 5, so group 6 is left
        // out.
        assertEquals(1, db.selectItemGroupsListForGroups().getItemGroupsList().size());

        String history = "{\"customer_id\":9,\"document_type\":1,\"document_number\":%d,\"document_date\":\"2024-01-01\","
                + "\"item_id\":%d,\"quantity\":2,\"price_nis\":9.5,\"bruto_price_nis\":10,\"discount_percent\":5}";
        // Customer 9 bought item 1 on documents 1 and 2 and item 2 on document 3, so item 1 has
        // two rows for customer 9 and none for customer 10.
        db.insertItemHistoryList(ok("\"purchase_history\":[" + String.format(history, 1, 1) + "," + String.format(history, 2, 1) + ","
                + String.format(history, 3, 2) + "]"));
        List<ItemHistory> h = db.selectItemHistoryListByItemCode("1", "9");
        assertEquals(2, h.size());
        assertEquals(9.5, h.get(0).getPrice_nis(), 0);
        assertTrue(db.selectItemHistoryListByItemCode("1", "10").isEmpty());

        ArrayList<CurrencyList> currencies = new ArrayList<>();
        CurrencyList usd = new CurrencyList();
        // parcelJSONObject returns true when the object parsed, filling the fields
        // insertCurrencyList stores.
        assertTrue(usd.parcelJSONObject("{\"currency_id\":2,\"currency_name\":\"Dollar\",\"iso_code\":\"USD\",\"exchange_rate\":3.7}"));
        currencies.add(usd);
        db.insertCurrencyList(currencies);
        assertEquals("USD", db.getCurrencyList(2).getIso_code());
        assertEquals(3.7, db.getCurrencyList(2).getExchange_rate(), 0);
        // Unlike cards, unknown currencies and customer types come back as null.
        assertNull(db.getCurrencyList(1));

        ArrayList<CustomerTypeList> types = new ArrayList<>();
        types.add(new CustomerTypeList(1, "Regular"));
        db.insertCustomerTypeList(types);
        assertEquals("Regular", db.getCustomerTypeList("1").getCustomer_type_name());
        assertNull(db.getCustomerTypeList("2"));

        // Contacts use their own envelope, an Error object with ErrorCode and a cnt_list array,
        // not the ok shape.
        String contact = "{\"CardCode\":\"9\",\"Name\":\"Dana\",\"ContactCode\":4,\"CardName\":\"Levi\",\"Position\":\"\",\"Tel1\":\"\","
                + "\"Tel2\":\"\",\"Cellolar\":\"050\",\"E_mail\":\"d@x\",\"Fax\":\"\",\"Address\":\"\",\"Notes1\":\"\",\"Notes2\":\"\","
                + "\"CreateDate\":\"\",\"UpdateDate\":\"\"}";
        db.insertContactsList("{\"Error\":{\"ErrorCode\":0},\"cnt_list\":[" + contact + "]}");
        // The table is read straight from the file, opened read-only; CardCode lands in column
        // card_code, while Name and E_mail keep their names.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(activity.getDatabasePath("QuateVo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = raw.rawQuery("SELECT Name, card_code, E_mail FROM ContactPerson", null);
        assertTrue(c.moveToFirst());
        assertEquals("Dana|9|d@x", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
        raw.close();
        // A successful contact insert records its sync date.
        assertFalse(activity.getSharedPreferences("Sync_Date", 0).getString("LAST_DATE_SYNC_Contact_Person", "").isEmpty());
    }

    @Test
    public void customersSyncIntoADatabaseUpgradedFromVersion33() {
        // Cards as version 33 left it, before card_first_name and exempt_vat
        SQLiteDatabase old = activity.openOrCreateDatabase("QuateVo.db", 0, null);
        old.execSQL("CREATE TABLE Cards(_id INTEGER PRIMARY KEY, card_name TEXT, card_code TEXT, card_type TEXT, company_id TEXT, agent_id TEXT,"
                + " email TEXT, price_list_num TEXT, discount_percent TEXT, address TEXT, city TEXT, zip_code TEXT, phone_1 TEXT, phone_2 TEXT,"
                + " fax TEXT, notes TEXT, paying_customer_id TEXT, vat_number TEXT)");
        // Stamping version 33 and closing the file makes the handler's next open treat it as the
        // older schema.
        old.setVersion(33);
        old.close();
        // The reply lacks street and price list fields; reading exempt_vat back true shows the
        // column exists after the upgrade.
        db.insertBPCardList(ok("\"customer_list\":[{\"last_name\":\"Levi\",\"first_name\":\"Dana\",\"customer_id\":9,\"customer_type\":1,"
                + "\"agent_id\":\"8\",\"city\":\"Eilat\",\"exempt_vat\":true}]"));
        idle();
        assertEquals("[cards]", activity.calls.toString());
        BPCard levi = db.getBPCard("9");
        assertEquals("Levi", levi.getCardName());
        assertTrue(levi.isExempt_vat());
    }

    @Test
    public void localRecords() {
        // Cleared first so the inserted agent is the only row.
        db.delete_agent_table();
        db.insert_agents_list(new BPCard("Moshe", "61", "60"));
        assertEquals("Moshe", db.get_agents_list().get(0).getCardName());
        assertEquals("61", db.get_agents_list().get(0).getCardCode());

        // insertTimeClock returns true on success, and rows come back in insert order, so the
        // second is the out punch.
        assertTrue(db.insertTimeClock(new TimeClock("Moshe", "8:5", "1/2/2024", "in")));
        assertTrue(db.insertTimeClock(new TimeClock("Moshe", "17:0", "1/2/2024", "out")));
        assertEquals("out", db.getAllTimes().get(1).getStatus());

        // The log is given a full card number and a CVV.
        ICredit_ChargeSample sample = new ICredit_ChargeSample(0, "01/02/2024", "10:00", 1, 100.5, 3, 40, "4580123412341234",
                "2612", "123", "999", "77", "ok", "{}");
        db.add_to_iCredit_log(sample);
        ICredit_ChargeSample logged = db.getFullTransactions().get(0);
        // Only the last four digits are kept and the CVV comes back as ***, while amount, payment
        // count and expiry stay whole.
        assertEquals("1234", logged.getCardNum());
        assertEquals("***", logged.getCvv2());
        assertEquals(100.5, logged.getAmount(), 0);
        assertEquals(3, logged.getNumOfPayment());
        assertEquals("2612", logged.getExpDate_YYMM());

        Device_Contact_To_Mail mail = new Device_Contact_To_Mail();
        mail.setCard_code("9");
        mail.setEmail("a@x");
        db.insert_last_contact(mail);
        mail.setEmail("b@x");
        // The update matches the row by card code, so one row remains, now holding the new email.
        db.update_last_contact(mail);
        assertEquals(1, db.get_last_contact().size());
        assertEquals("b@x", db.get_last_contact().get(0).getEmail());

        // Only checked to run without an exception.
        db.insertLog(new Logs("{}", "10:00:00", "01/02/2024", "http://127.0.0.1/x"));
    }

    @Test
    public void constLibRounding() {
        // Halves round away from zero: 2.345 to 2.35, 1.25 to 1.3, and -0.005 to -0.01.
        assertEquals(2.35, Const_Lib.roundDouble(2.345, 2), 0);
        assertEquals(1.3, Const_Lib.roundDouble(1.25, 1), 0);
        assertEquals(-0.01, Const_Lib.roundDouble(-0.005, 2), 0);
        // isDecimal accepts a minus sign and whole numbers, and returns false for letters, empty
        // text and null without throwing.
        assertTrue(Const_Lib.isDecimal("5.0"));
        assertTrue(Const_Lib.isDecimal("-3"));
        assertFalse(Const_Lib.isDecimal("abc"));
        assertFalse(Const_Lib.isDecimal(""));
        assertFalse(Const_Lib.isDecimal(null));
    }
}
