package il.co.dalvinor.ux.receipts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import accounting.AccountingServer;
import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.AndroidMSR;
import il.co.dalvinor.R;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_ChargeSample;

/** Receipts screen: a cash receipt to Receipt.New and card charges through the gateway, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsJobTest {
    private AccountingServer server;
    private ReceiptsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AccountingServer.start(0);
        prefs("Parameters").edit().putString("SERVER_BASE_URL", server.url()).putString("iCREDIT_URL", server.url() + "iCredit/").commit();
        prefs("settings_preferences").edit().putString("iCredit_token", "terminal-token").commit();
        new DB_QuateVo_Handler(RuntimeEnvironment.getApplication()).insertBPCardList(post("Customer.List", "{}").toString());
        activity = Robolectric.buildActivity(ReceiptsActivity.class).setup().get();
        activity.findViewById(R.id.receipts_select_bp).performClick();
        idle();
        RecyclerView cards = ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler);
        cards.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 600, 5000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View row = cards.getChildAt(i);
            if (((TextView) row.findViewById(R.id.bp_SP)).getText().toString().equals("1001")) row.performClick();
        }
        idle();
        assertEquals("1001", ReceiptsActivity.lastReceipt.getCardCode());
    }

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void cashReceiptIsSentAndLowersTheBalance() throws Exception {
        double before = balance();
        EditText cash = activity.findViewById(R.id.tax_cash_fragment_CashSum_editText);
        shadowOf(activity).setCurrentFocus(cash);
        cash.setText("250");
        activity.findViewById(R.id.tax_cash_fragment_save_changes_btn).performClick();
        assertEquals("250.0", text(R.id.receipts_total));

        activity.findViewById(R.id.receipts_send).performClick();
        await(() -> balance() == before - 250);
        await(() -> "0.0".equals(text(R.id.receipts_total)));
        JSONObject receipt = lastReceipt();
        assertEquals(1001, receipt.getInt("customer_id"));
        assertEquals("3", receipt.getJSONArray("payments").getJSONObject(0).getString("payment_type"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" " + receipt.getInt("receipt_number")));
        assertEquals("", cash.getText().toString());
    }

    @Test
    public void bankTransferIsSavedWithNoFocusedField() {
        ((EditText) activity.findViewById(R.id.bank_transfer_fragment_TransferAccount_editText)).setText("123456");
        ((EditText) activity.findViewById(R.id.bank_transfer_fragment_TransferDate_editText)).setText("01/01/2030");
        ((EditText) activity.findViewById(R.id.bank_transfer_fragment_TransferSum_editText)).setText("250");
        assertNull(activity.getCurrentFocus());
        activity.findViewById(R.id.bank_transfer_fragment_save_changes_btn).performClick();
        assertEquals("250.0", text(R.id.receipts_total));
    }

    @Test
    public void cardChargeIsApprovedOrDeclinedAndLogged() throws Exception {
        Dialog_iCredit dialog = charge("4111111111111112", "99");
        await(() -> dialog.findViewById(R.id.fail_details).getVisibility() == View.VISIBLE);
        assertEquals("Invalid card number", ((TextView) dialog.findViewById(R.id.fail_details_tv)).getText().toString());
        assertFalse(paid());

        charge("4111111111111111", "120");
        await(ReceiptsJobTest::paid);
        assertEquals("120.0", text(R.id.receipts_total));
        assertEquals("1111", text(R.id.credit_card_fragment_CreditCardNumber_editText));
        String auth = text(R.id.credit_card_fragment_VoucherNum_editText);

        ArrayList<ICredit_ChargeSample> log = new DB_QuateVo_Handler(activity).getFullTransactions();
        assertEquals(2, log.size());
        assertEquals("-", log.get(0).getBranch_number());
        assertEquals(auth, log.get(1).getBranch_number());
        assertEquals(120, log.get(1).getAmount(), 0.001);
        assertFalse(log.get(1).getSent_json().contains("4111111111111111"));
        Receipt_iCredit screen = Robolectric.buildActivity(Receipt_iCredit.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.icredit_log_recycler);
        assertEquals(2, rows.getAdapter().getItemCount());
        ((SearchView) screen.findViewById(R.id.icredit_log_search)).setQuery(auth, false); // the approved charge, second in the log
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        rows.getChildAt(0).performClick();
        assertEquals(" \u05e1\u05db\u05d5\u05dd: 120.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_total_amount)).getText().toString()); // "amount:"

        activity.findViewById(R.id.receipts_send).performClick();
        await(() -> "0.0".equals(text(R.id.receipts_total)));
        JSONObject payment = lastReceipt().getJSONArray("payments").getJSONObject(0);
        assertEquals(120, payment.getDouble("amount"), 0.001);
        assertEquals("4", payment.getString("payment_type"));
    }

    @Test
    public void loggedChargeWithoutABranchNumberOpensItsDetails() {
        new DB_QuateVo_Handler(activity).add_to_iCredit_log(new ICredit_ChargeSample(0, "01/01/2026", "10:00", 1, 75, 1, 0, "1111", "2712", "123", "123456782", null, "success", "{}"));
        Receipt_iCredit screen = Robolectric.buildActivity(Receipt_iCredit.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.icredit_log_recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        rows.getChildAt(0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(" \u05e1\u05db\u05d5\u05dd: 75.0", ((TextView) details.findViewById(R.id.tv_total_amount)).getText().toString()); // "amount:"
        assertEquals(View.GONE, details.findViewById(R.id.tv_branch_number).getVisibility());
    }

    @Test
    public void swipedCardIsChargedThroughTheReader() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        prefs("settings_preferences").edit().putString("sewoo_2_printer_bt_id", "00:11:22:33:44:55").commit();
        open(2, "80").findViewById(R.id.send_transaction).performClick();
        await(() -> {
            AndroidMSR.getInstance().swipe(("\u001cB4111111111111111^COHEN/AVI\u001c4111111111111111=" + year() + "121010000000\u0003").getBytes());
            return paid();
        });
        assertEquals("80.0", text(R.id.receipts_total));
        assertEquals("1111", text(R.id.credit_card_fragment_CreditCardNumber_editText));
        assertEquals("31/12/" + year(), text(R.id.credit_card_fragment_CardValidUntil_editText));
    }

    @Test
    public void approvedPhoneChargePrintsTheSlipAndItsCopyWithTodaysDate() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        prefs("settings_preferences").edit().putBoolean("enable_support_mobile_numbers", true).putString("sewoo_2_printer_bt_id", "00:11:22:33:44:55").commit();
        prefs("printer_settings").edit().putInt("printer_type", 1).commit();
        BluetoothPort port = BluetoothPort.getInstance();
        port.disconnect();
        port.getOutputStream().reset();
        charge("4111111111111111", "120");
        await(ReceiptsJobTest::paid);
        String auth = text(R.id.credit_card_fragment_VoucherNum_editText);

        answerOk("\u05d4\u05d0\u05dd \u05dc\u05d4\u05d3\u05e4\u05d9\u05e1 \u05e1\u05e4\u05d7?"); // "print a slip?"
        await(() -> slip(port).contains(auth));
        assertEquals(2, slip(port).split(auth, -1).length); // one slip, and the approval shown once
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().endsWith(auth)).count());
        answerOk("\u05dc\u05d4\u05d3\u05e4\u05d9\u05e1 \u05e1\u05e4\u05d7 \u05e0\u05d5\u05e1\u05e3?"); // "print another slip?"
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Pattern date = Pattern.compile("(\\d\\d/\\d\\d/\\d{4}) \\d\\d:\\d\\d:\\d\\d");
        await(() -> slip(port).split(auth, -1).length == 3);
        String out = slip(port);
        Matcher m = date.matcher(out);
        for (int copy = 0; copy < 2; copy++) assertTrue(out, m.find() && m.group(1).equals(today));
        assertTrue(out, out.contains("120.0") && out.contains("1111"));
        assertFalse(port.isConnected());
    }

    private void answerOk(String question) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String slip(BluetoothPort port) throws Exception { return new String(port.getOutputStream().toByteArray(), "windows-1255"); }

    private static String year() { return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 1); }

    private static boolean paid() { return !ReceiptsActivity.lastReceipt.getPayment_rivhit_List().isEmpty(); }

    private Dialog_iCredit open(int type, String amount) {
        activity.findViewById(R.id.credit_card_transaction).performClick();
        Dialog_iCredit dialog = CreditCardFragment.iCredit_Dialog;
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.spinner_transactionCode)).setSelection(type);
        set(dialog, R.id.total_amount, amount);
        return dialog;
    }

    private Dialog_iCredit charge(String card, String amount) {
        Dialog_iCredit dialog = open(1, amount);
        set(dialog, R.id.card_number, card);
        set(dialog, R.id.expiration_month, "12");
        set(dialog, R.id.expiration_year, year());
        set(dialog, R.id.card_cvv, "123");
        set(dialog, R.id.person_id, "123456782");
        dialog.findViewById(R.id.send_transaction).performClick();
        return dialog;
    }

    private static void set(Dialog dialog, int id, String value) {
        EditText field = dialog.findViewById(id);
        field.requestFocus();
        field.setText(value);
    }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private JSONObject lastReceipt() throws Exception {
        JSONArray list = post("Receipt.List", "{}").getJSONObject("data").getJSONArray("receipt_list");
        return list.getJSONObject(list.length() - 1);
    }

    private double balance() throws Exception {
        return post("Customer.Balance", "{\"customer_id\":1001}").getJSONObject("data").getDouble("balance");
    }

    private JSONObject post(String endpoint, String body) throws Exception {
        URLConnection c = new URL(server.url() + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject(body).put("api_token", "t").toString().getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes()));
    }

    private interface Check { boolean ok() throws Exception; }

    private static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (check.ok()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static void idle() { shadowOf(getMainLooper()).idle(); }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
