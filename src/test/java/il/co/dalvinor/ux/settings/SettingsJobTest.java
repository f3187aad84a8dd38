/*
 * Runs whole screens under Robolectric against a local AccountingServer, with shared preferences
 * and the SQLite database seeded before each test: the server URL and the demo_version flag are
 * written, network info is cleared, and the item and customer tables are filled from the server's
 * own replies. Helpers open activities through their full lifecycle, drain the main looper, click
 * RecyclerView rows by visible text, log in with a password, and poll for a dialog view while
 * background work finishes. Each test then walks one path across screens: the update download from
 * the login screen's version text, agent choice and login, the dashboard-hiding switch, and a
 * sales draft saved and reopened.
 */
package il.co.dalvinor.ux.settings;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import accounting.AccountingServer;
import il.co.dalvinor.Login;
import il.co.dalvinor.R;
import il.co.dalvinor.ux.BPActivity;
import il.co.dalvinor.ux.SavedDocuments;
import il.co.dalvinor.ux.dashboard.DashboardActivity;
import il.co.dalvinor.ux.sales.Sales;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

/** Agent and permission settings, drafts saved from Sales and the app update from About, as the screens join them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * Started fresh in start and stopped in stop, so no test sees another test's server.
     */
    private AccountingServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Robolectric does not create manifest content providers by itself, so Picasso's provider
        // is set up by hand before any screen that loads images opens.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = AccountingServer.start(0);
        // commit returns only after the write, so the URL is in place before any activity or task
        // reads it.
        app.getSharedPreferences("Parameters", 0).edit().putString("SERVER_BASE_URL", server.url()).commit();
        app.getSharedPreferences("settings_preferences", 0).edit().putBoolean("demo_version", true).commit();
        // Offline: the dashboard fetches its agents (Task_Get_Agents) but no graph.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Both tables are filled from the server's own Item.List and Customer.List replies, so the
        // screens show the data the server holds; the customer count checked later rests on these
        // rows.
        new DB_QuateVo_Handler(app).insertItemsList(post("Item.List"));
        new DB_QuateVo_Handler(app).insertBPCardList(post("Customer.List"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sends the fixed token body as a POST, since setDoOutput(true) makes URLConnection write a
     * request body, to the server URL joined with the method name, and returns the whole reply
     * decoded as UTF-8.
     */
    private String post(String method) throws Exception {
        URLConnection c = new URL(server.url() + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"api_token\":\"t\"}".getBytes());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the returned
     * screen has its views and its start-up work queued.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Runs what is already queued on the main looper, such as callbacks posted by finished
     * background work; it does not wait for work still running, which is why the tests also poll
     * with sleeps.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks the first row whose subtree holds a view containing the text, matched
     * case-insensitively as findViewsWithText does, and fails naming the text when no bound row
     * has it.
     */
    private static void tap(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        // A RecyclerView that was never measured binds no rows; a fixed 1000 by 20000 layout makes
        // the adapter bind every row that fits in that height, and rows beyond it cannot be found.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        list.layout(0, 0, 1000, 20000);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() && found.isEmpty(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // The row itself is clicked rather than the matching text view, so the listener
            // attached to the row runs; the loop condition then stops after this first match.
            if (!found.isEmpty()) list.getChildAt(i).performClick();
        }
        assertFalse("no row " + text, found.isEmpty());
        // Lets dialogs or screens posted by the click appear before the caller looks for them.
        idle();
    }

    /**
     * Returns the intent the login button started, or null when the password is refused and no
     * screen starts.
     */
    private static Intent login(String password) {
        Login login = open(Login.class);
        // Drops any start recorded while the screen opened, so only a start caused by the button
        // click can be returned.
        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.editText_login_pass)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Polls up to 20 seconds, idling and then sleeping 20 ms per round, until the newest dialog
     * contains the view; dialogs whose content arrives from the network need this rather than a
     * single idle.
     */
    private static Dialog await(int viewId) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; ShadowDialog.getLatestDialog().findViewById(viewId) == null && System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
        assertNotNull("timed out", ShadowDialog.getLatestDialog().findViewById(viewId));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutUpdateFromTheVersionsServerDownloadsTheLastVersionAndStartsItsInstall() throws Exception {
        // The update path reads a second URL, so it is pointed at the same local server.
        app.getSharedPreferences("Parameters", 0).edit().putString("VERSIONS_SERVER_URL", server.url()).commit();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // Downloads in external storage, as on a device
        Login login = open(Login.class);
        // Each click opens the next dialog and getLatestDialog returns the newest one, which is
        // why the chain reads it again after every click.
        login.findViewById(R.id.textView_login_ver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_help_update_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_version_from_google_play_btn).performClick();
        await(R.id.iv_downloads_server).findViewById(R.id.iv_downloads_server).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText password = ask.findViewById(R.id.editTextTextPassword);
        // Each pair is an entered password and the error text expected on the field, first an
        // empty one, then a wrong one; both leave the dialog open, so the same ask dialog is
        // reused.
        for (String[] tried : new String[][]{{"", "אנא הכנס סיסמה"}, {"1234", "סיסמה לא נכונה, אנא נסו שוב"}}) {
            password.setText(tried[0]);
            ask.findViewById(R.id.dmtc_ok_btn).performClick();
            assertEquals(tried[1], password.getError().toString());
        }
        // The library's PASSWORD_SERVER_VERSIONS value is the one that opens the versions dialog.
        password.setText(Const_Lib.PASSWORD_SERVER_VERSIONS);
        ask.findViewById(R.id.dmtc_ok_btn).performClick();
        Dialog versions = await(R.id.iv_last_version);

        // Cleared just before the click, so the intent polled for below can only come from it.
        shadowOf(login).clearNextStartedActivities();
        versions.findViewById(R.id.iv_last_version).performClick();
        // The download runs in the background, so the test polls until a start is recorded instead
        // of idling once.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
        Intent install = shadowOf(login).getNextStartedActivity();
        // The install is an ACTION_VIEW on a content URI for the file in the external Download
        // folder, typed as an Android package archive.
        assertEquals(Intent.ACTION_VIEW + " content://il.co.dalvinor.provider/external/Download/QUATEVO.apk application/vnd.android.package-archive",
                install.getAction() + " " + install.getData() + " " + install.getType());
        // The saved file must match byte for byte the highest-numbered apk the server serves,
        // 1.5.209.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/accounting/apks/QUATEVO_1.5.209.apk")),
                Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Const_Lib.NAME_APK_FILE).toPath()));

        versions.findViewById(R.id.iv_version_list).performClick();
        RecyclerView old = await(R.id.dip_recycler_view).findViewById(R.id.dip_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < old.getChildCount(); i++) names.add(((TextView) old.getChildAt(i).findViewById(R.id.tv_apk_name)).getText().toString());
        // The list holds only the older builds, newest first, without the latest one already
        // offered.
        assertEquals(List.of("QUATEVO_1.5.208.apk", "QUATEVO_1.5.207.apk"), names);
    }

    @Test
    public void agentChosenInSettingsLogsInAndFiltersCustomers() throws Exception {
        // Opening the dashboard starts the agent fetch; the loop waits up to 30 seconds until the
        // agents table has rows, before the settings screen is opened.
        open(DashboardActivity.class);
        for (long end = System.currentTimeMillis() + 30000; new DB_QuateVo_Handler(app).get_agents_list().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
            idle();

        AgentSettings settings = open(AgentSettings.class);
        Spinner agents = settings.findViewById(R.id.agent_settings_agent_spinner);
        // Selects by the displayed agent name; the next assertion fails if no entry matches.
        for (int i = 0; i < agents.getCount(); i++)
            if (agents.getItemAtPosition(i).toString().equals("Cohen Avi")) agents.setSelection(i);
        assertEquals("Cohen Avi", agents.getSelectedItem().toString());
        ((EditText) settings.findViewById(R.id.agent_settings_password_et)).setText("2468");
        // Saving closes the screen, which isFinishing confirms, and the saved password is what the
        // logins below are checked against.
        settings.findViewById(R.id.agent_settings_save_btn).performClick();
        assertTrue(settings.isFinishing());

        // A password other than the saved one starts no screen and shows the mismatch toast, while
        // the saved one opens the dashboard.
        assertNull(login("1111"));
        assertEquals(app.getString(R.string.login_pass_agent_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(), login("2468").getComponent().getClassName());

        // The customers screen lists the chosen agent's customers only: 1001, 1002, 1005.
        BPActivity bp = open(BPActivity.class);
        assertEquals(app.getString(R.string.search_total_results, 3), ((TextView) bp.findViewById(R.id.bp_count_result)).getText().toString());
    }

    @Test
    public void hideDashboardSwitchHidesTheGraph() {
        assertEquals(View.VISIBLE, open(DashboardActivity.class).findViewById(R.id.graph_layout).getVisibility());
        PermissionsSettingsActivity permissions = open(PermissionsSettingsActivity.class);
        ArrayList<View> hide = new ArrayList<>();
        // The switch is found by its label inside the switches container; get(0) throws if that
        // label text changes.
        permissions.findViewById(R.id.permissions_settings_switches).findViewsWithText(hide, "Hide the dashboard", View.FIND_VIEWS_WITH_TEXT);
        hide.get(0).performClick();
        // The setting counts only after saving, and idling runs any work the save posts before the
        // dashboard is reopened.
        permissions.findViewById(R.id.permissions_settings_save_btn).performClick();
        idle();
        // A newly opened dashboard reads the saved setting, so the graph is gone.
        assertEquals(View.GONE, open(DashboardActivity.class).findViewById(R.id.graph_layout).getVisibility());
    }

    @Test
    public void draftSavedFromSalesReopensWithItsLines() {
        Sales sales = open(Sales.class);
        // Idling after open lets the screen finish its posted start-up work before the menu is
        // used.
        idle();
        // Switches Sales to its customers tab so the customer row can be tapped.
        shadowOf(sales).clickMenuItem(R.id.bp_frag);
        idle();
        tap(sales, R.id.bprv, "Carmel Market");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_bp_dialog_add_to_cart).performClick();
        idle();
        // The newest dialog is told it gained window focus by calling onWindowFocusChanged
        // directly, so code it runs on focus happens before items are chosen.
        ShadowDialog.getLatestDialog().onWindowFocusChanged(true);
        idle();
        // Each item is added through its details dialog with quantity 4, in this order, which the
        // line list at the end must keep.
        for (String item : new String[]{"Orange juice 1L", "Chocolate bar"}) {
            tap(sales, R.id.items_cataloge_recycler, item);
            Dialog details = ShadowDialog.getLatestDialog();
            ((EditText) details.findViewById(R.id.idad_quantity)).setText("4");
            details.findViewById(R.id.mButton_add).performClick();
            idle();
        }
        // fab2 stores the cart, after which SavedDocuments lists it under the customer's name.
        sales.findViewById(R.id.fab2).performClick();
        idle();

        SavedDocuments saved = open(SavedDocuments.class);
        tap(saved, R.id.saved_documents_recycler, "Carmel Market");
        // Tapping the saved row starts Sales; the recorded intent carries what the reopened screen
        // needs.
        Intent reopen = shadowOf(saved).getNextStartedActivity();
        assertEquals(Sales.class.getName(), reopen.getComponent().getClassName());

        // Building Sales with that intent rather than a bare one makes it load the saved cart.
        Sales again = Robolectric.buildActivity(Sales.class, reopen).setup().get();
        idle();
        assertEquals("Carmel Market", ((TextView) again.findViewById(R.id.bp_name)).getText().toString());
        ArrayList<String> lines = new ArrayList<>();
        again.getDestList().forEach(i -> lines.add(i.getItemName() + " " + i.getQuantity()));
        // Quantities come back as doubles, so 4 prints as 4.0, and lines keep the order they were
        // added.
        assertEquals("[Orange juice 1L 4.0, Chocolate bar 4.0]", lines.toString());
    }
}
