/*
 * Robolectric tests of the start flow. Each test starts an AccountingServer with port argument 0
 * and stores its URL as the app's SERVER_BASE_URL, then drives the Login screen by typing a
 * password and clicking, and checks which activity Login started. The drawer test builds
 * DashboardActivity, clicks drawer entries by item id through the adapter's own rows, answers the
 * password dialog where one appears, and then builds each started screen to catch crashes in its
 * setup. Drawer failures are collected instead of asserted one at a time, so a single run reports
 * every broken entry.
 */
package il.co.dalvinor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import accounting.AccountingServer;
import il.co.dalvinor.adapters.NavigationDrawerAdapter;
import il.co.dalvinor.objects.DrawerItem;
import il.co.dalvinor.ux.AppointmentActivity;
import il.co.dalvinor.ux.BPActivity;
import il.co.dalvinor.ux.ItemsCatalogActivity;
import il.co.dalvinor.ux.SavedDocuments;
import il.co.dalvinor.ux.StockCountingActivity;
import il.co.dalvinor.ux.Syncronize;
import il.co.dalvinor.ux.TimeClockActivity;
import il.co.dalvinor.ux.WisdomActivity;
import il.co.dalvinor.ux.dashboard.DashboardActivity;
import il.co.dalvinor.ux.geographics.GoogleMapsActivity;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;
import il.co.dalvinor.ux.receipts.Receipt_iCredit;
import il.co.dalvinor.ux.reports.ReceiptCopyActivity;
import il.co.dalvinor.ux.reports.Reports;
import il.co.dalvinor.ux.reports.ReportsOpenDocuments;
import il.co.dalvinor.ux.reports.StorageReportActivity;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;
import il.co.dalvinor.ux.settings.AgentSettings;
import il.co.dalvinor.ux.settings.PermissionsSettingsActivity;
import il.co.dalvinor.ux.settings.SystemSettings;

/** Login, the dashboard and its drawer, as the app joins them, against the accounting stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One server per test, created in startServer and stopped in stopServer.
     */
    private AccountingServer server;

    @Before
    public void startServer() throws Exception {
        server = AccountingServer.start(0);
        // commit rather than apply, so the URL is on disk before any activity built in the test
        // reads it.
        prefs("Parameters").edit().putString("SERVER_BASE_URL", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Login clickLogin(String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Drops intents Login started during its own setup, so getNextStartedActivity afterwards
        // sees only what the click started.
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.editText_login_pass)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Runs the work the click queued on the main looper, such as starting an activity or
        // showing a toast, before the caller inspects it.
        shadowOf(getMainLooper()).idle();
        return login;
    }

    @Test
    public void firstStartIsDemoAndReachesTheDashboard() {
        Login login = clickLogin("1111"); // the default password opens no second dashboard
        // No demo_version value exists before this login; the login with the default password is
        // expected to store true.
        assertTrue(prefs("settings_preferences").getBoolean("demo_version", false));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(Robolectric.buildActivity(DashboardActivity.class, next).setup().get());
    }

    @Test
    public void agentPasswordGuardsTheDashboard() {
        // The stored agent password is 4321, so the test shows that 1234 is rejected and 4321
        // accepted.
        prefs("settings_preferences").edit().putBoolean("demo_version", true)
                .putString("agent_id", "7001").putString("agent_pass", "4321").commit();
        Login wrong = clickLogin("1234");
        // A wrong password starts no activity and shows the login_pass_agent_not_match toast.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals(wrong.getString(R.string.login_pass_agent_not_match), ShadowToast.getTextOfLatestToast());

        Login right = clickLogin("4321");
        assertEquals(DashboardActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        prefs("settings_preferences").edit().putBoolean("demo_version", true)
                .putBoolean("allow_manage_warehouses", true).commit();
        // Maps each drawer item id to the activity its click must start; LinkedHashMap keeps this
        // insertion order for the clicks, and four ids (208, 209, 210, 212) all lead to Reports.
        Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(201, Sales.class);
        screens.put(202, BPActivity.class);
        screens.put(231, ItemsCatalogActivity.class);
        screens.put(232, Sales_Store_Transfer.class);
        screens.put(303, StockCountingActivity.class);
        screens.put(209, Reports.class);
        screens.put(210, Reports.class);
        screens.put(211, ReceiptCopyActivity.class);
        screens.put(208, Reports.class);
        screens.put(212, Reports.class);
        screens.put(228, ReportsOpenDocuments.class);
        screens.put(233, StorageReportActivity.class);
        screens.put(229, ReceiptsActivity.class);
        screens.put(230, Receipt_iCredit.class);
        screens.put(239, AppointmentActivity.class);
        screens.put(223, GoogleMapsActivity.class);
        screens.put(213, TimeClockActivity.class);
        screens.put(214, Syncronize.class);
        screens.put(215, SavedDocuments.class);
        screens.put(219, SystemSettings.class);
        screens.put(220, AgentSettings.class);
        screens.put(221, PermissionsSettingsActivity.class);
        screens.put(235, WisdomActivity.class);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        List<String> failures = new ArrayList<>();
        // These four entries are clicked before the map and must start no activity, since
        // getNextStartedActivity would otherwise hand their intent to the first check below.
        for (int id : new int[]{206, 207, 216, 218}) {
            click(drawer, id);
        }
        for (Map.Entry<Integer, Class<? extends Activity>> e : screens.entrySet()) {
            click(drawer, e.getKey());
            // Entries 220 and 221 first show a password dialog; typing 955 and pressing OK lets
            // them start their screen.
            if (e.getKey() == 220 || e.getKey() == 221) {
                Dialog password = ShadowDialog.getLatestDialog();
                ((EditText) password.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
                password.findViewById(R.id.permission_password_dialog_ok).performClick();
            }
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            // A missing intent or one for another class is recorded, and that screen is not built.
            if (next == null || !e.getValue().getName().equals(next.getComponent().getClassName())) {
                failures.add(e.getKey() + ": started " + next);
                continue;
            }
            try {
                // setup runs the screen's create, start and resume with the started intent; idling
                // the looper then runs work it posted, so a crash there is caught too.
                Robolectric.buildActivity(e.getValue(), next).setup();
                shadowOf(getMainLooper()).idle();
            } catch (Throwable t) {
                failures.add(e.getKey() + " " + e.getValue().getSimpleName() + ": " + t);
            }
        }
        // Entry 217 is expected to show a dialog rather than start a screen.
        click(drawer, 217);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The message lists every failed entry in map order.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    private static void click(RecyclerView drawer, int id) {
        // Measures and lays out the drawer at 600 by 20000 pixels so each row gets a view holder;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 20000);
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) drawer.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = drawer.findViewHolderForAdapterPosition(i);
            // isShown skips hidden rows, so only a visible entry carrying the id is clicked.
            if (holder != null && holder.itemView.isShown() && label(adapter, i, id)) {
                holder.itemView.performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no visible row carries the id.
        fail("no drawer entry " + id);
    }

    @SuppressWarnings("unchecked")
    private static boolean label(NavigationDrawerAdapter adapter, int position, int id) {
        try {
            // Reads the adapter's private mDataSet list by reflection and compares the id of the
            // DrawerItem at the same position as the view holder.
            java.lang.reflect.Field rows = NavigationDrawerAdapter.class.getDeclaredField("mDataSet");
            rows.setAccessible(true);
            return ((List<DrawerItem>) rows.get(adapter)).get(position).getId() == id;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an assertion rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
