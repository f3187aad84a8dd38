/*
 * Drives the customer list, the customer add and edit dialogs, appointments and the time clock
 * under Robolectric, with a local AccountingServer holding the server side. setUp points the app
 * at the server and sets the agent preferences that new records are stamped with. syncCustomers
 * copies the server's customer list into the local database before a screen opens, so edits can be
 * checked on both the local and the server copy. Helpers poll the main looper until background
 * work ends, lay RecyclerViews out at a fixed size so their rows exist as children, and find rows
 * by the text of one view.
 */
package il.co.dalvinor.ux;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.TimeClock;

/** Customers (list, add, edit), appointments and time clock screens against the accounting stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomersJobTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server.
     */
    private AccountingServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountingServer.start(0);
        prefs("Parameters").edit().putString("SERVER_BASE_URL", server.url()).commit();
        // New customers and appointment lists are checked against agent_id 7001; agent_name is
        // what time clock records carry.
        prefs("settings_preferences").edit().putString("agent_id", "7001").putString("agent_name", "Avi Cohen").commit();
    }

    @After
    public void tearDown() { server.stop(); }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs(String name) { return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0); }

    /**
     * Posts a JSON body and returns the parsed reply. The output stream is closed before reading
     * so the request is complete. The Scanner's "\\A" delimiter makes next() return the whole body
     * as one token, and next() throws on an empty reply.
     */
    private JSONObject post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes("UTF-8")); }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) { return new JSONObject(s.next()); }
    }

    /**
     * Matches last_name exactly against the server's current list. optString yields an empty
     * string for a missing name, so rows without one are skipped; null means no match.
     */
    private JSONObject serverCustomer(String name) throws Exception {
        JSONArray list = post("Customer.List", "{\"api_token\":\"t\"}").getJSONObject("data").getJSONArray("customer_list");
        for (int i = 0; i < list.length(); i++)
            if (name.equals(list.getJSONObject(i).optString("last_name"))) return list.getJSONObject(i);
        return null;
    }

    /**
     * Idles the main looper every 10 ms until the condition holds or 20 s pass. It does not fail
     * on timeout; the caller's next assertion does. The final idle runs work posted by whatever
     * made the condition true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only laid-out children can be searched, so the list is first measured and laid out at 600 ×
     * 20000 px, tall enough to bind every row of these short lists. Matching is a substring test
     * on the view with the given id, and each child must contain that id, otherwise the cast or
     * getText throws.
     */
    private static View row(RecyclerView list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 20000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().contains(text)) return list.getChildAt(i);
        return null;
    }

    private static boolean listShows(RecyclerView list, String name) { return row(list, R.id.bpName, name) != null; }

    private static void fill(View v, int id, String text) { ((EditText) v.findViewById(id)).setText(text); }

    /**
     * The whole Customer.List reply, envelope included, is handed to insertBPCardList as text.
     */
    private DB_QuateVo_Handler syncCustomers() throws Exception {
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(RuntimeEnvironment.getApplication());
        db.insertBPCardList(post("Customer.List", "{\"api_token\":\"t\"}").toString());
        return db;
    }

    @Test
    public void syncedCustomersListedThenAddedAndEditedOnTheServer() throws Exception {
        DB_QuateVo_Handler db = syncCustomers();
        BPActivity activity = Robolectric.buildActivity(BPActivity.class).setup().get();
        // The idle lets the adapter's first load finish before rows are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.bprv);
        assertTrue(listShows(list, "Carmel Market"));
        assertTrue(listShows(list, "Negev Stores"));
        // A customer the server holds but this list leaves out.
        assertFalse(listShows(list, "Levi"));

        // Add through the menu's add control and the add dialog.
        shadowOf(activity).clickMenuItem(R.id.button_add_business_partners);
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddNewBP_Dialog);
        fill(add.getWindow().getDecorView(), R.id.add_bp_last_name_et, "Golan Deli");
        fill(add.getWindow().getDecorView(), R.id.add_bp_city_et, "Katzrin");
        add.findViewById(R.id.add_bp_save_btn).performClick();
        // The save posts to the server; the dialog closing marks the end of that work.
        await(() -> !add.isShowing());
        JSONObject added = serverCustomer("Golan Deli");
        assertEquals("Katzrin", added.getString("city"));
        // The new customer is stamped with the agent id from setUp.
        assertEquals("7001", added.getString("agent_id"));
        String code = added.getString("customer_id");
        assertTrue(Integer.parseInt(code) > 1005);
        // Looking the server-assigned code up in the local table shows the save also wrote the
        // card locally.
        assertEquals("Golan Deli", db.getBPCard(code).getCardName());
        assertTrue(listShows(list, "Golan Deli"));

        // Edit: the row opens the details dialog, its edit button the same form filled in.
        row(list, R.id.bpName, "Carmel Market").performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_bp_dialog_edit).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof AddNewBP_Dialog);
        assertEquals("Haifa", ((EditText) edit.findViewById(R.id.add_bp_city_et)).getText().toString());
        fill(edit.getWindow().getDecorView(), R.id.add_bp_city_et, "Akko");
        edit.findViewById(R.id.add_bp_save_btn).performClick();
        // Waits on the local copy of customer 1001, then checks that the server copy changed too.
        await(() -> "Akko".equals(db.getBPCard("1001").getCity()));
        assertEquals("Akko", serverCustomer("Carmel Market").getString("city"));
        // Saving an edit starts BPActivity again.
        assertEquals(BPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customersDetailsOfferNoLedgerTab() throws Exception {
        syncCustomers();
        BPActivity activity = Robolectric.buildActivity(BPActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        row(activity.findViewById(R.id.bprv), R.id.bpName, "Carmel Market").performClick();
        shadowOf(getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        View ledger = details.findViewById(R.id.karteset_view_tv_btn);
        // A shown tab is tapped first so that an exception in loading the ledger surfaces; the
        // assertion below fails either way, since the tab must be hidden.
        if (ledger.isShown()) { // a tab that is offered must not throw when tapped
            ledger.performClick();
            await(() -> ((RecyclerView) details.findViewById(R.id.general_ledger_recycler)).getAdapter() != null);
        }
        assertFalse("ledger tab offered on Customers", ledger.isShown());
    }

    @Test
    public void newAppointmentFromTheDialogShowsInTheList() throws Exception {
        syncCustomers();
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.appointment_recycler);
        // The list fills in the background, so it is awaited before rows are read.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertNotNull(row(list, R.id.description, "Monthly order"));
        assertNull(row(list, R.id.description, "New catalogue"));

        // The add button is reached through the activity's field; the form lives in a
        // DialogFragment found by its tag.
        activity.mFabAddNewAppointment.performClick();
        shadowOf(getMainLooper()).idle();
        View form = ((DialogAppointmentList) activity.getSupportFragmentManager().findFragmentByTag("appointment_dialog")).getView();
        fill(form, R.id.edit_text_description, "Stock check");
        fill(form, R.id.edit_text_address, "1 Station Rd");
        // Picking a customer in the selection dialog writes its code into the form's bp_code view.
        form.findViewById(R.id.select_bp_card).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView cards = ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler);
        row(cards, R.id.bpName, "Negev Stores").performClick();
        assertEquals("1005", ((TextView) form.findViewById(R.id.bp_code)).getText().toString());
        form.findViewById(R.id.save).performClick();
        // The saved appointment appears in the list only after the background save and reload.
        await(() -> row(list, R.id.description, "Stock check") != null);
        assertNotNull(row(list, R.id.description, "Stock check"));
        // The test takes the last appointment listed for agent 7001 as the one just saved.
        JSONArray held = post("Appointment.List", "{\"api_token\":\"t\",\"crm_user_id\":\"7001\"}").getJSONArray("data");
        JSONObject last = held.getJSONObject(held.length() - 1);
        assertEquals("Stock check", last.getString("description"));
        assertEquals(1005, last.getInt("customer_id"));
        // The form never sets a duration, so 15 is what the save supplies.
        assertEquals(15, last.getInt("duration"));
    }

    @Test
    public void timeClockEntranceAndExitAreStored() {
        TimeClockActivity activity = Robolectric.buildActivity(TimeClockActivity.class).setup().get();
        // Two taps, entrance then exit; after the idle the table must hold exactly two records in
        // that order.
        activity.findViewById(R.id.time_clock_activity_entrance_cv_btn).performClick();
        activity.findViewById(R.id.time_clock_activity_exit_cv_btn).performClick();
        shadowOf(getMainLooper()).idle();
        List<TimeClock> times = new DB_QuateVo_Handler(activity).getAllTimes();
        assertEquals(2, times.size());
        // Both statuses and the agent name from setUp are joined into one string, so a single
        // assertion checks all three.
        assertEquals("כניסה יציאה Avi Cohen", times.get(0).getStatus() + " " + times.get(1).getStatus() + " " + times.get(1).getAgentName());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_time_clock_history)).getAdapter().getItemCount());
        // Clocking also started a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
