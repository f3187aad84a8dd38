/*
 * Tests the dashboard sales graph, the customers map, the time clock's address lookup and stock
 * counting, each against a local AccountingServer in demo mode. Documents, customers and items are
 * posted to or fetched from the server and copied into the local database where a screen needs
 * them. The screens' RecyclerViews are laid out and read back as text rows. The map test replaces
 * the platform Geocoder with Geo, whose latitudes it can predict, and counts Geo's calls to show
 * that a second visit does not geocode again.
 */
package il.co.dalvinor.ux;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import il.co.dalvinor.ux.dashboard.DashboardActivity;
import il.co.dalvinor.ux.geographics.GoogleMapsActivity;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

/** The dashboard graph, the customers map and stock counting, against the accounting stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobTest {
    private AccountingServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device geocoder: latitude 30 + address length / 10. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static, so it counts across every Geocoder instance and every test; the map test resets
         * it before the visit it measures.
         */
        static int asked;

        /**
         * Reports a geocoder as present so the app takes its geocoding path.
         */
        @Implementation protected static boolean isPresent() { return true; }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked++;
            Address a = new Address(Locale.US);
            a.setLatitude(30 + name.length() / 10.0);
            a.setLongitude(35);
            return List.of(a);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = AccountingServer.start(0);
        app.getSharedPreferences("Parameters", 0).edit().putString("SERVER_BASE_URL", server.url()).commit();
        // Every test here runs with demo_version set.
        app.getSharedPreferences("settings_preferences", 0).edit().putBoolean("demo_version", true).commit();
    }

    @After
    public void stopServer() { server.stop(); }

    /**
     * The body is parsed by org.json, which accepts unquoted keys such as those in the dashboard
     * test. api_token is added before sending, and the reply is returned as text.
     */
    private String post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject(body).put("api_token", "t").toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Builds the activity and takes it through setup to the resumed state.
     */
    private static <T extends Activity> T open(Class<T> screen) { return Robolectric.buildActivity(screen).setup().get(); }

    /**
     * Polls every 20 ms for up to 20 s while idling the main looper, and fails with "timed out" if
     * the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Collects v and all its descendants depth-first, v first.
     */
    private static List<View> tree(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Each row of the list as its texts joined by "|". */
    private static List<String> rows(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        // OR-ing EXACTLY onto a small size gives the same spec as makeMeasureSpec, since the mode
        // lives in the top bits.
        list.measure(600 | View.MeasureSpec.EXACTLY, 5000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 600, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringJoiner row = new StringJoiner("|");
            // Every TextView in the row contributes its text, in tree order.
            for (View v : tree(list.getChildAt(i), new ArrayList<>())) if (v instanceof TextView) row.add(((TextView) v).getText());
            out.add(row.toString());
        }
        return out;
    }

    @Test
    public void dashboardGraphSumsTheServersOrdersPerAgent() throws Exception {
        // Four documents, each line priced 10: type 7 for agent 7001 with quantities 10 and 5,
        // type 7 for 7002 with 30, and type 1 for 7002 with 99, which the graph must leave out.
        for (int[] d : new int[][]{{7, 7001, 10}, {7, 7002, 30}, {7, 7001, 5}, {1, 7002, 99}})
            post("Document.New", String.format("{document_type:%d,customer_id:1001,agent_id:%d,items:[{item_id:101,quantity:%d,price_nis:10}]}", d[0], d[1], d[2]));

        DashboardActivity dashboard = open(DashboardActivity.class);
        RecyclerView graph = dashboard.findViewById(R.id.graph_recycler_view);
        await(() -> graph.getAdapter().getItemCount() > 0);
        // Orders only (type 7 by default), plus 17% VAT: 7002 300 -> 351, 7001 100 + 50 -> 175.50.
        assertEquals(List.of("Order|351.00|Mizrahi Noa", "Order|175.50|Cohen Avi"), rows(graph));
        // The total after the label is 351.00 + 175.50 = 526.50.
        assertEquals("סה\"כ: 526.50", ((TextView) dashboard.findViewById(R.id.graph_total_sum)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static List<String> marks(GoogleMapsActivity map) throws Exception {
        Field f = GoogleMapsActivity.class.getDeclaredField("markerOptions");
        f.setAccessible(true);
        List<String> out = new ArrayList<>();
        for (MarkerOptions m : (List<MarkerOptions>) f.get(map)) {
            assertEquals(30 + m.getSnippet().length() / 10.0, m.getPosition().latitude, 1e-9);
            out.add(m.getTitle() + "|" + m.getSnippet());
        }
        assertEquals(map.getString(R.string.google_maps_customers_count, out.size()), ((TextView) map.findViewById(R.id.google_maps_count_tv)).getText().toString());
        return out;
    }

    @Test
    @Config(shadows = Geo.class)
    public void mapGeocodesTheCustomersOnceAndMarksThemFromTheTable() throws Exception {
        // Customers must be in the local table before the map opens.
        new DB_QuateVo_Handler(app).insertBPCardList(post("Customer.List", "{}"));
        GoogleMapsActivity map = open(GoogleMapsActivity.class);
        // The preference reads true until it is set, so the wait ends only when the first sync
        // writes false.
        await(() -> !app.getSharedPreferences("settings_preferences", 0).getBoolean("sap_map_first_sync", true));
        List<String> marked = marks(map);
        assertEquals(List.of("Carmel Market|5 Herzl St, Haifa", "Eilat Kiosk|3 Coral Beach, Eilat", "Galil Wholesale|20 Industrial Zone, Karmiel",
                "Levi|8 Rothschild Blvd, Tel Aviv", "Negev Stores|1 Station Rd, Beer Sheva"), marked);
        // Reset just before the second visit, so only that visit's geocoder calls are counted.
        Geo.asked = 0;
        // No await here: the second visit's markers are read straight after setup.
        assertEquals(marked, marks(open(GoogleMapsActivity.class)));
        assertEquals(0, Geo.asked);
    }

    @Test
    public void timeClockOpensWhenTheGeocoderFindsNoAddress() {
        // Location permissions and an enabled GPS provider are granted before the screen opens, so
        // it can receive the simulated fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TimeClockActivity screen = open(TimeClockActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.8);
        here.setLongitude(35);
        // Geo is not installed in this test, so the lookup for this fix finds no address.
        shadowOf(gps).simulateLocation(here);
        shadowOf(getMainLooper()).idle(); // the device geocoder has no address for it
        assertEquals("", ((TextView) screen.findViewById(R.id.time_clock_activity_current_address_tv)).getText().toString());
    }

    /**
     * Adds or recounts one item. It opens the picker and clicks each row whose text contains name;
     * rows and children share indexes. It then enters the quantity in the AlertDialog titled with
     * the item and confirms.
     */
    private static void count(StockCountingActivity screen, String name, String quantity) {
        screen.findViewById(R.id.stock_counting_add).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.select_item_recycler);
        List<String> shown = rows(items);
        for (int i = 0; i < shown.size(); i++) if (shown.get(i).contains(name)) items.getChildAt(i).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a row, picks "remove row" in its popup menu. */
    private static void remove(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        shadowOf(getMainLooper()).idle();
        // The popup is taken to be the newest window; position 1, its second entry, is clicked in
        // every ListView it holds.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View v : tree(windows.get(windows.size() - 1), new ArrayList<>())) if (v instanceof ListView) ((ListView) v).performItemClick(null, 1, 1);
    }

    @Test
    public void stockCountIsKeptPerItemAcrossVisits() throws Exception {
        // Picasso's provider must be registered before the item rows load images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        new DB_QuateVo_Handler(app).insertItemsList(post("Item.List", "{}"));
        StockCountingActivity screen = open(StockCountingActivity.class);
        RecyclerView list = screen.findViewById(R.id.stock_counting_recycler);
        View empty = screen.findViewById(R.id.stock_counting_empty);
        // The empty view shows while nothing has been counted.
        assertEquals(View.VISIBLE, empty.getVisibility());
        count(screen, "Mineral water 1.5L", "12");
        count(screen, "Chocolate bar", "7");
        assertEquals(View.GONE, empty.getVisibility());
        // Each row reads quantity, then name; the chocolate row comes first although it was
        // counted second.
        assertEquals(List.of("7|Chocolate bar", "12|Mineral water 1.5L"), rows(list));
        // Recounting an item replaces its quantity, 12 becoming 15, without adding a row.
        count(screen, "Mineral water 1.5L", "15");
        assertEquals(List.of("7|Chocolate bar", "15|Mineral water 1.5L"), rows(list));
        // Row 0 is the chocolate row.
        remove(list, 0);
        assertEquals(List.of("15|Mineral water 1.5L"), rows(list));

        // A new activity shows the row kept from the first visit, so counts outlive the screen.
        StockCountingActivity again = open(StockCountingActivity.class);
        RecyclerView kept = again.findViewById(R.id.stock_counting_recycler);
        assertEquals(List.of("15|Mineral water 1.5L"), rows(kept));
        remove(kept, 0);
        // Removing the last row shows the empty view again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.stock_counting_empty).getVisibility());
    }
}
