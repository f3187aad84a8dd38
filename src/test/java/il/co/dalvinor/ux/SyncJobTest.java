/*
 * Drives the sync screen and the dashboard through their real buttons and activity setup against a
 * local AccountingServer, then checks three things: the SQLite rows the app stored, the Sync_Date
 * stamps, and the progress texts. Each test starts its own server and points the Parameters
 * preference SERVER_BASE_URL at it before any activity is built, so every request the screens make
 * goes to that server. Work finishes off the main thread, so await alternates idling the main
 * looper with short sleeps until a condition holds. The tests read results back through their own
 * read-only database connections or through DB_QuateVo_Handler.
 */
package il.co.dalvinor.ux;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import il.co.dalvinor.ux.dashboard.DashboardActivity;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

/** The sync screen and the dashboard's agent list, driven as a user does, against the accounting stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    /**
     * Started fresh in startServer and stopped in stopServer, so no test sees data another test
     * wrote to the server.
     */
    private AccountingServer server;
    private Context app;

    @Before
    public void startServer() throws Exception {
        server = AccountingServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the URL is on disk before the activity under test reads it.
        prefs("Parameters").edit().putString("SERVER_BASE_URL", server.url()).commit();
        prefs("settings_preferences").edit().putBoolean("demo_version", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Polls for up to 30000 ms. Each pass runs the main-looper callbacks that background work has
     * posted, then sleeps 20 ms. It idles and checks once more after the loop, so a result posted
     * just before the deadline still counts.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    private int count(String table) {
        // Opens its own read-only connection for each call and closes it in finally, so no handle
        // stays open between polls.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("QuateVo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The table name is concatenated into the SQL, so callers may append a clause: "Items
        // WHERE itemGroupId NOT IN ('1', '3')" counts only the rows outside those groups.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    private static String text(Syncronize s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void syncAllFillsTheDatabaseAndStampsEachRow() throws Exception {
        // Granted before the screen is built, because the test later reads an image file under
        // Const_Lib.PATH_IMAGES.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Syncronize sync = Robolectric.buildActivity(Syncronize.class, new Intent(app, Syncronize.class)).setup().get();
        SharedPreferences dates = prefs("Sync_Date");
        sync.findViewById(R.id.button_sy_sync_all).performClick();
        // Both conditions must hold: the image-link stamp exists and customerTypeList has rows.
        await("sync all", () -> dates.contains("LAST_DATE_SYNC_Item_Image_Link") && count("customerTypeList") > 0);

        DB_QuateVo_Handler db = new DB_QuateVo_Handler(app);
        assertEquals(4, db.getItemGroupObject().size());
        assertEquals(8, db.getAllCards(0, "WithoutAgent").getBp_list().size());
        ArrayList<Item> items = db.getAllItems(1).getItem_list();
        assertEquals(10, items.size());
        assertEquals("101", items.get(0).getItemCode());
        assertEquals("Mineral water 1.5L", items.get(0).getItemName());
        assertEquals(Const_Lib.PATH_IMAGES + "item_101.jpg", items.get(0).getItemImageLink());
        assertTrue(new File(Const_Lib.PATH_IMAGES + "item_101.jpg").length() > 0);
        assertEquals(2, db.getPriceListListTable().size());
        assertEquals("Wholesale", db.getPriceListName("2").getPriceListName());
        assertEquals("Van 1", db.getWarehouseName("2"));
        assertEquals("USD", db.getCurrencyList(2).getIso_code());
        assertEquals("Agent", db.getCustomerTypeList("60").getCustomer_type_name());

        // Every listed key must hold a stamp shaped as two digits, dash, two digits, dash, four
        // digits.
        for (String key : new String[]{"Items_Group", "Cards", "Items", "Price_List_List", "Warehose_List", "Currency_List", "Item_Image_Link"})
            assertTrue(key, dates.getString("LAST_DATE_SYNC_" + key, "").matches("\\d\\d-\\d\\d-\\d{4}"));
        String stamp = dates.getString("LAST_DATE_SYNC_Cards", "");
        // The Cards stamp is reused to check that the card row's text carries the stamp and a
        // total of 8, which matches the 8 cards counted above.
        assertTrue(text(sync, R.id.textView_sy_bp_progress_percent).contains(stamp + " סה\"כ 8 "));
        assertTrue(text(sync, R.id.textView_sy_items_progress_percent).contains(" 10 "));
        assertTrue(text(sync, R.id.textView_sy_image_list_progress_percent).contains(stamp));

        // A reopened screen shows each row's last sync day.
        Syncronize again = Robolectric.buildActivity(Syncronize.class, new Intent(app, Syncronize.class)).setup().get();
        // A newly built activity reads the stored stamp back, so the currency row shows the same
        // text without any sync click.
        assertEquals(stamp, text(again, R.id.textView_sy_currency_list_progress_percent).trim());
    }

    @Test
    public void singleRowButtonsSyncTheirOwnLists() throws Exception {
        Syncronize sync = Robolectric.buildActivity(Syncronize.class, new Intent(app, Syncronize.class)).setup().get();
        SharedPreferences dates = prefs("Sync_Date");
        sync.findViewById(R.id.imageButton_sy_contact_person_list).performClick();
        await("contacts", () -> dates.contains("LAST_DATE_SYNC_Contact_Person"));
        // Only the contact-person button was pressed, so ContactPerson holds the 3 rows it
        // fetched.
        assertEquals(3, count("ContactPerson"));
        assertTrue(text(sync, R.id.textView_sy_contact_person_list_progress_percent).contains(" 3 "));

        // With groups chosen, the items button fetches those groups only.
        sync.findViewById(R.id.imageButton_sy_item_group).performClick();
        await("groups", () -> dates.contains("LAST_DATE_SYNC_Items_Group"));
        // The group set is written after the groups sync and before the items click. The items
        // sync then returns 5 rows, all from groups 1 and 3.
        prefs("settings_preferences").edit().putStringSet("item_group_selected", new HashSet<>(Arrays.asList("1", "3"))).commit();
        sync.findViewById(R.id.imageButton_sy_items).performClick();
        await("items of groups", () -> dates.contains("LAST_DATE_SYNC_Items"));
        assertEquals(5, count("Items"));
        assertEquals(0, count("Items WHERE itemGroupId NOT IN ('1', '3')"));

        // Price-list items follow the local price-list list: none yet, so nothing to fetch.
        sync.findViewById(R.id.imageButton_sy_price_list).performClick();
        // Price-list items are clicked before the price-list list exists, so the row shows this
        // no-price-list string and stamps no date.
        String none = sync.getString(R.string.syncronize_activity_percent_text_no_price_list);
        await("empty price lists", () -> none.equals(text(sync, R.id.textView_sy_price_list_progress_percent)));
        sync.findViewById(R.id.imageButton_sy_price_list_list).performClick();
        await("price-list list", () -> dates.contains("LAST_DATE_SYNC_Price_List_List"));
        sync.findViewById(R.id.imageButton_sy_price_list).performClick();
        await("price list items", () -> dates.contains("LAST_DATE_SYNC_Price_List"));
        // After the list sync, each of the price-list codes 1 and 2 gets 10 rows. Their total of
        // 20 appears in the row text.
        assertEquals(10, count("PriceList WHERE PriceListCode = '1'"));
        assertEquals(10, count("PriceList WHERE PriceListCode = '2'"));
        assertTrue(text(sync, R.id.textView_sy_price_list_progress_percent).contains(" 20 "));
    }

    @Test
    public void dashboardFetchesAndStoresTheAgents() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(app);
        // Building the dashboard is the only trigger; the loop waits until the agents table is no
        // longer empty.
        await("agents", () -> !db.get_agents_list().isEmpty());
        List<String> agents = new ArrayList<>();
        // Each agent is flattened to "code name", so the assertions can match plain strings such
        // as "7001 Cohen Avi".
        db.get_agents_list().forEach(a -> agents.add(a.getCardCode() + " " + a.getCardName()));
        assertEquals(3, agents.size());
        assertTrue(agents.toString(), agents.contains("7001 Cohen Avi"));
        assertTrue(agents.toString(), agents.contains("7100 Peretz Yossi"));
    }
}
