/*
 * Opens ItemsCatalogActivity with demo_version set and the server's item groups and items copied
 * into the local database, then checks searching and adding. Searches go straight to the
 * ItemsCataloge fragment, and the list is laid out by hand so its rows can be read. The add test
 * fills the new-item dialog and expects a refusal message in it and no new item on the server.
 */
package il.co.dalvinor.ux;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import il.co.dalvinor.ux.sales.ItemsCataloge;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

/** Item upkeep (drawer 231) in the demo mode a first start gives: the catalogue finds items; saving one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ItemsCatalogJobTest {
    private AccountingServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private DB_QuateVo_Handler db;
    /**
     * Built only after the local tables are filled; each test starts from this screen.
     */
    private ItemsCatalogActivity screen;

    @Before
    public void openCatalogue() throws Exception {
        // Registers Picasso's content provider, which gives Picasso its context; the item rows
        // load images through it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = AccountingServer.start(0);
        app.getSharedPreferences("Parameters", 0).edit().putString("SERVER_BASE_URL", server.url()).commit();
        // demo_version true is what makes the save in demoVersionRefusesNewItem be refused.
        app.getSharedPreferences("settings_preferences", 0).edit().putBoolean("demo_version", true).commit(); // as a first start leaves it
        db = new DB_QuateVo_Handler(app);
        // Groups and items come from the server's own replies, so the catalogue shows what the
        // server holds.
        db.insertItemGroupsList(post("Item.Groups", new JSONObject()));
        db.insertItemsList(post("Item.List", new JSONObject()));
        screen = Robolectric.buildActivity(ItemsCatalogActivity.class, new Intent(app, ItemsCatalogActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Adds api_token to the caller's JSONObject itself, then returns the raw reply text unparsed.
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
     * Exact match on item_name; null when the server has no such item.
     */
    private JSONObject serverItem(String name) throws Exception {
        JSONArray items = new JSONObject(post("Item.List", new JSONObject())).getJSONObject("data").getJSONArray("item_list");
        for (int i = 0; i < items.length(); i++)
            if (name.equals(items.getJSONObject(i).getString("item_name"))) return items.getJSONObject(i);
        return null;
    }

    /**
     * Measuring at 1000 × 20000 px lets the RecyclerView bind every row of a ten-item list as a
     * child.
     */
    private RecyclerView list() {
        RecyclerView list = screen.findViewById(R.id.items_cataloge_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /**
     * findViewsWithText matches case-insensitively on contained text, so a label that is part of a
     * longer text also matches; the first child with any match wins.
     */
    private View row(String label) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Calls the fragment's search directly rather than typing into a search box, then idles so the
     * adapter updates.
     */
    private void search(String text) {
        ((ItemsCataloge) screen.getSupportFragmentManager().findFragmentByTag("itemCatalog")).doSearch(text, true);
        shadowOf(getMainLooper()).idle();
    }

    private static void fill(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void catalogueShowsAndFindsItems() {
        // Ten items show before any search; "choc" narrows them to one, a barcode finds an item by
        // code, and an empty search brings all ten back.
        assertEquals(10, list().getAdapter().getItemCount());
        assertNotNull(row("Orange juice 1L"));
        search("choc");
        assertEquals(1, list().getAdapter().getItemCount());
        assertNotNull(row("Chocolate bar"));
        search("7290000000401"); // by barcode
        assertNotNull(row("Dish soap 750ml"));
        assertEquals(1, list().getAdapter().getItemCount());
        search("");
        assertEquals(10, list().getAdapter().getItemCount());
    }

    /**
     * Returns the dialog still open, so the caller can read what it shows after the save.
     */
    private Dialog addLemonade() {
        screen.findViewById(R.id.items_catalog_add_item).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog add = ShadowDialog.getLatestDialog();
        fill(add, R.id.free_item_name, "Lemonade 2L");
        fill(add, R.id.free_sale_nis, "8.5");
        fill(add, R.id.free__cost_price_nis, "3");
        add.findViewById(R.id.add_new_item_dialog_save).performClick();
        return add;
    }

    @Test
    public void demoVersionRefusesNewItem() throws Exception {
        Dialog add = addLemonade();
        shadowOf(getMainLooper()).idle();
        ArrayList<View> said = new ArrayList<>();
        // The refusal is looked up by its resource string in the dialog's own view tree.
        add.getWindow().getDecorView().findViewsWithText(said, screen.getString(R.string.demo_version_no_permission_massage), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(said.isEmpty());
        assertNull(serverItem("Lemonade 2L"));
    }
}
