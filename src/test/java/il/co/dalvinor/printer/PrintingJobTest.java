/*
 * End-to-end printing tests under Robolectric. Each test starts an AccountingServer, creates a
 * document or receipt through its JSON API with post, opens DocumentHTML for it, chooses a printer
 * through the SystemSettings dialog, presses print and reads back the bytes the app wrote to the
 * printer port classes. Printing runs asynchronously, so await pumps the main looper and sleeps
 * until the expected output appears. Sewoo output is decoded as windows-1255 and Star output as
 * ISO-8859-1 before substring checks on numbers, totals and parties.
 */
package il.co.dalvinor.printer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import com.sewoo.port.android.BluetoothPort;
import com.starmicronics.stario.StarIOPort;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.sales.DocumentHTML;
import il.co.dalvinor.ux.settings.SystemSettings;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

/** A created document and a receipt printed on the Sewoo 2" printer from the document screen, and the PDF handed to mail; a document on the Star and Sewoo 4" printers. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // Const_Lib's storage paths stay those of the first test; the mail test must be it
public class PrintingJobTest {
    /**
     * The Bluetooth address saved as the Sewoo printer id; printFrom checks that printing leaves
     * it unchanged.
     */
    private static final String PRINTER = "00:11:22:33:AA:BB";
    private AccountingServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AccountingServer.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs("Parameters").edit().putString("SERVER_BASE_URL", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each round idles the main looper first, so results posted by background threads get to run;
     * done is checked once more after a final idle, so a result posted during the last round still
     * counts.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) { // ~30 s; the sandbox clock stands still
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    /**
     * Calls a server method directly, outside the app: adds api_token "t" to the body, sends it as
     * a POST because output is enabled, and returns the reply's data object; a reply without data
     * throws JSONException.
     */
    private JSONObject post(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.put("api_token", "t").toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    /** Printer options as the settings screen saves them: switch on, choose (radio = 1 + position: Star, Sewoo 2", Sewoo 4" ...), save. */
    private void choosePrinter(int radio, int type) {
        choosePrinter(radio, type, false);
    }

    private void choosePrinter(int radio, int type, boolean withoutPrices) {
        SystemSettings settings = Robolectric.buildActivity(SystemSettings.class).setup().get();
        CompoundButton onOff = settings.findViewById(R.id.ssa_support_support_mobile_switch);
        if (onOff.isChecked()) onOff.performClick(); // off and on again: the options open when it is turned on
        onOff.performClick();
        var options = ShadowDialog.getLatestDialog();
        // Turning the switch on must open DialogPrinterOptions; any other latest dialog fails
        // here.
        assertTrue(options instanceof DialogPrinterOptions);
        ((RadioGroup) options.findViewById(R.id.printer_options_type_group)).check(radio);
        ((CompoundButton) options.findViewById(R.id.printer_options_without_price_cb)).setChecked(withoutPrices); // for the ticked types: all by default
        options.findViewById(R.id.printer_options_save_btn).performClick();
        // The saved type must equal the expected constant, which ties each radio id to its
        // printer.
        assertEquals(type, prefs("printer_settings").getInt(Constants.PRINTER_TYPE, -1));
        // Written under the Sewoo 2-inch key on every call, including Star and 4-inch choices.
        prefs("settings_preferences").edit().putString(Constants.PREFERENCE_SEWOO_2_PRINTER_BT_ID, PRINTER).commit();
    }

    private String printFrom(DocumentHTML screen) throws Exception {
        BluetoothPort port = BluetoothPort.getInstance();
        port.getOutputStream().reset();
        port.getOutputStream().write(new byte[]{'#', '#'}, 0, 2); // as if left from before; connecting clears it
        screen.findViewById(R.id.document_html_print).performClick();
        // Done only when output exists, its first byte is no longer '#', so the old bytes were
        // cleared on connect, and the port has been disconnected again after the job.
        await("connected, printed, disconnected", () -> port.getOutputStream().size() > 0 && port.getOutputStream().toByteArray()[0] != '#' && !port.isConnected());
        assertEquals(PRINTER, prefs("settings_preferences").getString(Constants.PREFERENCE_SEWOO_2_PRINTER_BT_ID, null));
        // windows-1255 is the Hebrew code page, so Hebrew text in the printout decodes to the
        // characters the checks look for.
        String out = new String(port.getOutputStream().toByteArray(), "windows-1255");
        // Every Sewoo printout must contain both of these header strings.
        assertTrue(out, out.contains("Ltd Trading Demo") && out.contains("514000017"));
        return out;
    }

    private JSONObject newDocument() throws Exception {
        // Type 1 for customer 1003 by agent 7002 with two lines: 3 of item 202 at 5.9 and 2 of
        // item 402 at 16.9, giving line totals 17.7 and 33.8.
        return post("Document.New", new JSONObject().put("document_type", 1).put("customer_id", 1003).put("agent_id", 7002)
                .put("items", new JSONArray().put(new JSONObject().put("item_id", "202").put("quantity", 3).put("price_nis", 5.9))
                        .put(new JSONObject().put("item_id", "402").put("quantity", 2).put("price_nis", 16.9))));
    }

    @Test
    public void createdDocumentPrintsOnSewoo2InchAndGoesToMail() throws Exception {
        choosePrinter(2, Constants.PRINTER_SEWOO_2);
        JSONObject doc = newDocument();
        String number = String.valueOf(doc.getInt("document_number"));

        Intent intent = new Intent(app, DocumentHTML.class).putExtra("document_type", "1").putExtra("document_number", number)
                .putExtra("show_document_button_pressed", true).putExtra("customer_id", "1003").putExtra("is_printable_makor", true)
                .putExtra("bpEmailAddress", "dana@levi.example");
        DocumentHTML screen = Robolectric.buildActivity(DocumentHTML.class, intent).setup().get();
        File pdf = new File(Const_Lib.PATH_ROOT_FOR_PDF + "last_document.pdf");
        // The screen fetches the PDF in the background; it is ready once printer_settings holds
        // this document number and last_document.pdf is not empty.
        await("PDF downloaded", () -> number.equals(prefs("printer_settings").getString("doc_number", "")) && pdf.length() > 0);

        String out = printFrom(screen);
        assertTrue(out, out.contains(number + " ") && out.contains("\u05e8\u05d5\u05e7\u05de")); // number, "original"
        assertTrue(out, out.contains("bar Chocolate") && out.contains("x4 towels Paper"));
        // 17.7 and 33.8 are the line totals 3 x 5.9 and 2 x 16.9 from newDocument; "5.0" must also
        // appear at the end of a line.
        assertTrue(out, out.contains("17.7") && out.contains("33.8") && out.contains("5.0\n"));
        // The total is taken from the server's reply rather than computed here, so its text
        // follows String.valueOf of a double.
        assertTrue(out, out.contains(String.valueOf(doc.getDouble("document_total"))));
        assertTrue(out, out.contains("Levi Dana") && out.contains("052-1234567"));

        screen.findViewById(R.id.document_html_mail).performClick();
        // The mail button starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertArrayEquals(new String[]{"dana@levi.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" " + number));
        // The attachment is the same file, shared through the app's FileProvider authority.
        assertEquals(FileProvider.getUriForFile(app, "il.co.dalvinor.provider", pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The file starts with the PDF signature, so a real PDF was downloaded rather than an
        // error page.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void receiptCopyPrintsItsPaymentsOnSewoo2And4Inch() throws Exception {
        choosePrinter(2, Constants.PRINTER_SEWOO_2);
        // One payment of type 1 with cheque fields: number 777, bank 12, branch 600, account
        // 998877, due 01/03/2026, amount 250.5; the account, number, date and amount are each
        // looked for in the printout.
        JSONObject receipt = post("Receipt.New", new JSONObject().put("customer_id", 1002).put("payments", new JSONArray()
                .put(new JSONObject().put("payment_type", 1).put("amount_nis", 250.5).put("check_number", 777).put("bank_code", 12)
                        .put("branch_number", 600).put("bank_account_number", "998877").put("due_date", "01/03/2026"))));
        String number = String.valueOf(receipt.getInt("receipt_number"));
        // What the receipt-copy screen writes before it opens the document screen.
        prefs("printer_settings").edit().putString("doc_type", "1").putString("doc_number", number).putBoolean("is_receipt", true).commit();

        // The intent carries only IS_RECEIPT, so the receipt's type and number reach the screen
        // through printer_settings.
        DocumentHTML screen = Robolectric.buildActivity(DocumentHTML.class, new Intent(app, DocumentHTML.class).putExtra("IS_RECEIPT", true)).setup().get();
        String out = printFrom(screen);
        assertTrue(out, out.contains(number + " ") && out.contains("\u05e7\u05ea\u05e2\u05d4")); // number, "copy"
        assertTrue(out, out.contains("Wholesale Galil") && out.contains("1002"));
        assertTrue(out, out.contains("998877") && out.contains("777") && out.contains("01/03/2026") && out.contains("250.5"));
        assertTrue(out, out.contains(new StringBuilder("\u05de\u05e1\u05e4\u05e8 \u05e9\u05d9\u05e7:").reverse())); // "cheque number:": printed as a cheque

        screen.findViewById(R.id.document_html_mail).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The receipt's mail subject is the receipt-copy drawer label, a space and the receipt
        // number.
        assertEquals(app.getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Receipt_copy) + " " + number, send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Switches to the Sewoo 4-inch; the same screen prints again without being rebuilt.
        choosePrinter(3, Constants.PRINTER_SEWOO_4);
        out = printFrom(screen);
        assertTrue(out, out.contains("01/03/2026") && out.contains("250.5") && out.contains(new StringBuilder("קבלה").reverse())); // title "receipt"
    }

    @Test
    public void documentPrintsOnStarAndSewoo4Inch() throws Exception {
        // The document is created before any printer is chosen; the same screen then prints three
        // times under different settings.
        JSONObject doc = newDocument();
        String number = String.valueOf(doc.getInt("document_number")), total = String.valueOf(doc.getDouble("document_total"));
        DocumentHTML screen = Robolectric.buildActivity(DocumentHTML.class, new Intent(app, DocumentHTML.class).putExtra("document_type", "1")
                .putExtra("document_number", number).putExtra("customer_id", "1003")).setup().get();

        choosePrinter(1, Constants.PRINTER_STAR);
        java.lang.reflect.Field written = StarIOPort.class.getDeclaredField("written"); // the stand-in keeps what the app wrote
        written.setAccessible(true);
        // getPort returns the Star port whose buffer is read; reset so only the bytes of the next
        // print job are checked.
        ByteArrayOutputStream star = (ByteArrayOutputStream) written.get(StarIOPort.getPort("BT:", "MINI", 0));
        star.reset();
        screen.findViewById(R.id.document_html_print).performClick();
        await("printed on the Star", () -> star.size() > 0);
        // ISO-8859-1 maps each byte to one char, so ASCII digits and names are found whatever the
        // other bytes are.
        String out = star.toString(StandardCharsets.ISO_8859_1);
        assertTrue(out, out.contains(number + " ") && out.contains(total) && out.contains("Ltd Trading Demo"));

        choosePrinter(3, Constants.PRINTER_SEWOO_4);
        BluetoothPort port = BluetoothPort.getInstance();
        // Cleared before printing with no '#' marker, so any output counts once the port is
        // disconnected again.
        port.getOutputStream().reset();
        screen.findViewById(R.id.document_html_print).performClick();
        await("printed on the 4\"", () -> port.getOutputStream().size() > 0 && !port.isConnected());
        out = new String(port.getOutputStream().toByteArray(), "windows-1255");
        assertTrue(out, out.contains(number + " ") && out.contains(total) && out.contains("_".repeat(69))); // the 4" page's rule

        // Star again with the without-prices box ticked: the document number stays, prices print
        // as "*.*", and the total must not appear.
        choosePrinter(1, Constants.PRINTER_STAR, true);
        star.reset();
        screen.findViewById(R.id.document_html_print).performClick();
        await("printed on the Star without prices", () -> star.size() > 0);
        out = star.toString(StandardCharsets.ISO_8859_1);
        assertTrue(out, out.contains(number + " ") && out.contains("*.*") && !out.contains(total));
    }
}
