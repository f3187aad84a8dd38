/*
 * Tests e-mailing a document from DocumentHTML. One test checks that
 * SendEmailService.createEmailWithAttachment drops an address it cannot parse. The other runs the
 * whole flow against a local AccountingServer: it creates a document over HTTP, opens the screen,
 * waits for the PDF and the stored document number, then presses the mail button several times as
 * settings change. With no Gmail account chosen the press opens a share chooser, with an account
 * it opens the recipients dialog, and once "send automatically" is saved it starts
 * SendEmailService directly. Each step relies on the SharedPreferences and contact table the step
 * before wrote, so the order of steps matters.
 */
package il.co.dalvinor.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import accounting.AccountingServer;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.sales.DocumentHTML;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Device_Contact_To_Mail;

/** A created document e-mailed from the document screen: recipients dialog, saved contacts, SendEmailService started. */
@RunWith(RobolectricTestRunner.class)
public class EmailJobTest {
    private AccountingServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Clicks the mail button, drains the main looper so posted work runs, then pops the next
     * started service intent from the application shadow. A null result means the click opened a
     * dialog or chooser instead of starting a service. Each call consumes the intent it returns.
     */
    private Intent mailAndGetService(DocumentHTML screen) {
        screen.findViewById(R.id.document_html_mail).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void mailSkipsARecipientTheAddressParserRejects() throws Exception {
        // The assertion does not use the server; it is started so the shared @After has one to
        // stop.
        server = AccountingServer.start(0); // stopped by @After
        // The single To element holds two semicolon-separated addresses, the first with a stray
        // angle bracket; the assertion expects only the second to survive as a recipient.
        MimeMessage mail = SendEmailService.createEmailWithAttachment(new String[]{"dana@levi.example>; buyer@levi.example"}, null, null,
                "agent@sales.example", "Document 1001", "Attached", app.getCacheDir() + "/", "lastDocument.pdf");
        assertArrayEquals(new Address[]{new InternetAddress("buyer@levi.example")}, mail.getRecipients(Message.RecipientType.TO));
    }

    @Test
    public void documentGoesToGmailServiceWithTheDialogsRecipients() throws Exception {
        server = AccountingServer.start(0);
        prefs("Parameters").edit().putString("SERVER_BASE_URL", server.url()).commit();
        prefs("settings_preferences").edit().putBoolean("enable_gmail_settings", true).commit();
        // Creates a document of type 1 for customer 1003 over HTTP, with one item line of 3 × 5.9,
        // and reads the number the server assigns from data.document_number.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "Document.New").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("api_token", "t").put("document_type", 1).put("customer_id", 1003).put("agent_id", 7002)
                .put("items", new JSONArray().put(new JSONObject().put("item_id", "202").put("quantity", 3).put("price_nis", 5.9)))
                .toString().getBytes(StandardCharsets.UTF_8));
        int number = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("document_number");

        // All extras are passed as strings except show_document_button_pressed; the loop below
        // waits for the PDF the opened screen produces.
        DocumentHTML screen = Robolectric.buildActivity(DocumentHTML.class, new Intent(app, DocumentHTML.class).putExtra("document_type", "1")
                .putExtra("document_number", String.valueOf(number)).putExtra("customer_id", "1003").putExtra("show_document_button_pressed", true)).setup().get();
        File pdf = new File(Const_Lib.PATH_ROOT_FOR_PDF + "last_document.pdf");
        // Polls up to 1500 times with a 20 ms sleep, roughly 30 s, until the PDF is non-empty and
        // printer_settings holds this document's number. The looper is idled and the thread sleeps
        // on each pass so background work can finish.
        for (int i = 0; i < 1500 && !(pdf.length() > 0 && String.valueOf(number).equals(prefs("printer_settings").getString("doc_number", ""))); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("document downloaded", pdf.length() > 0);

        // With the Gmail switch on but no account chosen yet the PDF is shared, as without Gmail.
        assertNull(mailAndGetService(screen));
        // The chooser intent confirms the fallback to sharing the PDF.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        // What the system settings save once a Gmail account is chosen.
        prefs("settings_preferences").edit().putString("accountName", "agent@sales.example").commit();
        // With accountName set, the same click shows EmailDetailsDialog and starts no service yet.
        assertNull(mailAndGetService(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EmailDetailsDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.gmail_settings_dialog_to_email_ed)).setText("dana@levi.example; buyer@levi.example");
        ((EditText) dialog.findViewById(R.id.gmail_settings_dialog_cc_email_ed)).setText("boss@sales.example");
        // The OK click closes the dialog and also triggers the contact save and service start
        // checked below.
        dialog.findViewById(R.id.button_ssd_ok).performClick();
        assertFalse(dialog.isShowing());

        // The newest saved contact is keyed by customer 1003, keeps the To text unchanged and
        // stores the CC field in its email_bc column.
        Device_Contact_To_Mail saved = new DB_QuateVo_Handler(app).get_last_contact().get(0);
        assertEquals("1003 dana@levi.example; buyer@levi.example boss@sales.example", saved.getCard_code() + " " + saved.getEmail() + " " + saved.getEmail_bc());
        assertEquals("dana@levi.example; buyer@levi.example", prefs("settings_preferences").getString("gmail_recipient", null));

        // This start was queued by the OK click, not by mailAndGetService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SendEmailService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url(), service.getStringExtra("SERVER_BASE_URL"));
        assertEquals(1, service.getIntExtra("document_type", 0));
        assertEquals(number, service.getIntExtra("document_number", 0));
        assertEquals("agent@sales.example", service.getStringExtra("accountName"));
        // The whole To text travels as one array element; the first test shows message building
        // accepting such a combined string.
        assertArrayEquals(new String[]{"dana@levi.example; buyer@levi.example"}, service.getStringArrayExtra("toEmail"));
        assertArrayEquals(new String[]{"boss@sales.example"}, service.getStringArrayExtra("cc_emails"));
        // No BCC was entered, so the array holds one null element rather than being empty.
        assertArrayEquals(new String[]{null}, service.getStringArrayExtra("bcc_emails"));
        assertTrue((service.getStringExtra("fileDir") + service.getStringExtra("fileName")).endsWith("/QUATEVO/lastDocument.pdf"));

        // Reopened for the same customer the dialog holds the saved addresses; "don't show again" then sends at once.
        assertNull(mailAndGetService(screen));
        dialog = ShadowDialog.getLatestDialog();
        // The CC field is prefilled from the contact saved for customer 1003.
        assertEquals("boss@sales.example", ((EditText) dialog.findViewById(R.id.gmail_settings_dialog_cc_email_ed)).getText().toString());
        // Turning the switch on and then cancelling must start nothing; the choice takes effect on
        // the next mail press.
        dialog.findViewById(R.id.ssd_send_automatically_switch).performClick();
        dialog.findViewById(R.id.button_ssd_cancle).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        // The next press skips the dialog and sends with the saved CC.
        assertArrayEquals(new String[]{"boss@sales.example"}, mailAndGetService(screen).getStringArrayExtra("cc_emails"));

        // Service errors reach the user while the screen is shown; Android (unlike Robolectric) hands the receiver its activity.
        ShadowApplication.Wrapper receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.context == screen.getBaseContext() && w.broadcastReceiver instanceof EmailBroadcastReceiver).findFirst().get();
        // The receiver is found by the activity's base context, so it is the one this screen
        // registered.
        assertTrue(receiver.intentFilter.hasAction(Constants.BROAD_CAST_RECIVER_Email));
        receiver.broadcastReceiver.onReceive(screen, new Intent(Constants.BROAD_CAST_RECIVER_Email).putExtra("error_message", "Sending email failed: 103"));
        // The error_message extra must reach the toast unchanged.
        assertEquals("Sending email failed: 103", ShadowToast.getTextOfLatestToast());
    }
}
