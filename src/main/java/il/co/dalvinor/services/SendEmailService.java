/*
 * Sends a server-generated document PDF by email through the Gmail API, handling one request at a
 * time on a background worker. onHandleIntent reads the recipients, text and file details from the
 * intent extras and calls downloadLastDocumentPDF to fetch the PDF and save it to external
 * storage. Only if that succeeds does it build a Gmail client for the chosen account, assemble a
 * multipart message with createEmailWithAttachment, and pass it to sendMessage, which serializes
 * it with createMessageWithEmail. Failures at each stage are reported through sendErrorBroadcast,
 * which also carries trace messages when the LogTracker extra is set.
 */
package il.co.dalvinor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * IntentService queues intents and runs onHandleIntent for one at a time on a worker thread, so
 * the instance fields set during one request are not touched by another request at the same
 * moment.
 */
public class SendEmailService extends IntentService {

    // constants
    private static final String[] SCOPES2 = {"https://www.googleapis.com/auth/gmail.labels",
            "https://www.googleapis.com/auth/gmail.compose", "https://www.googleapis.com/auth/gmail.insert",
            "https://www.googleapis.com/auth/gmail.modify", "https://www.googleapis.com/auth/gmail.readonly",
            "https://mail.google.com/"};
    @SuppressWarnings("unused")
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Prefix for the error broadcasts from onHandleIntent; download failures inside
     * downloadLastDocumentPDF use their own wording.
     */
    private static final String SERVICE_ERROR_BASE_MESSAGE = "Sending email failed: ";

    // class members
    private GoogleAccountCredential mCredential;
    /**
     * Built anew for each request, and only after the download succeeds.
     */
    private Gmail mService = null;

    // settings members
    private boolean LOG_TRACKER = false;

    /**
     * The name given to the superclass names the worker thread.
     */
    public SendEmailService() {
        super("SendEmailService");
    }

    @Override
    protected void onHandleIntent(Intent this_intent) {
        // A null intent ends the call without any broadcast.
        if (this_intent != null) {

            String accountName = this_intent.getStringExtra("accountName");
            String server_base_url = this_intent.getStringExtra("SERVER_BASE_URL");
            // Missing numeric extras become 0, and they still go into the download URL.
            int document_type = this_intent.getIntExtra("document_type", 0);
            int document_number = this_intent.getIntExtra("document_number", 0);

            // One entry may hold several addresses separated by ';', which getEmailAddressesList
            // splits later.
            String[] to_emails = this_intent.getStringArrayExtra("toEmail");
            String[] cc_emails = this_intent.getStringArrayExtra("cc_emails");
            String[] bcc_emails = this_intent.getStringArrayExtra("bcc_emails");

            String fromEmail = this_intent.getStringExtra("fromEmail");
            String subject = this_intent.getStringExtra("subject");
            String bodyText = this_intent.getStringExtra("bodyText");
            String fileDir = this_intent.getStringExtra("fileDir");
            String fileName = this_intent.getStringExtra("fileName");

            String[] ccEmailsList = cc_emails;
            // Reading element 0 requires the CC and BCC extras to be present with at least one
            // element. A null first element makes the whole list count as absent, so no CC or BCC
            // header is added.
            if (cc_emails[0] == null)
                ccEmailsList = null;

            String[] bccEmailsList = bcc_emails;
            if (bcc_emails[0] == null)
                bccEmailsList = null;

            try {
                // A missing extra yields false, which turns tracing off for this request.
                LOG_TRACKER = this_intent.getBooleanExtra("LogTracker", false);
            } catch (Exception e) {
            }

            //download LastDocument_PDF file
            boolean lastDocument_created = downloadLastDocumentPDF(server_base_url + "DocumentPDF/theToken/" + document_type + "/" + document_number);

            // The download URL is the base URL followed by fixed path segments, so type 3 and
            // number 17 give base + "DocumentPDF/theToken/3/17". On failure the caller gets two
            // broadcasts: one from the download method and one from the else branch below.
            if (lastDocument_created) {

                // Initialize credentials and service object.
                mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES2))
                        .setBackOff(new ExponentialBackOff())
                        .setSelectedAccountName(accountName);

                // Supplies the HTTP transport and JSON parser that the Gmail client uses for every
                // request.
                HttpTransport transport = AndroidHttp.newCompatibleTransport();
                JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
                // The credential obtains an OAuth token for the selected account when a request
                // executes, so an account or consent problem shows up at send time, not here.
                mService = new Gmail.Builder(transport, jsonFactory, mCredential).setApplicationName("SAPremum").build();

                // These checks only report; processing continues either way.
                if (LOG_TRACKER) {
                    if (mCredential == null) sendErrorBroadcast("mCredential == null" + "account_name = " + accountName);
                    if (mService == null) sendErrorBroadcast("mService == null" + "account_name = " + accountName);
                }

                // Copies used only in the trace message below.
                String sub = subject;
                String from = fromEmail;

                MimeMessage mime_msg = null;
                // If building fails, mime_msg stays null, so the caught error is broadcast and the
                // null branch below sends a second broadcast.
                try {
                    mime_msg = createEmailWithAttachment(to_emails, ccEmailsList, bccEmailsList, fromEmail, subject, bodyText, fileDir, fileName);

                    // The trace shows only the first To entry, and the CC and BCC values print as
                    // array references, not as their contents.
                    if (LOG_TRACKER)
                        sendErrorBroadcast("Parameters sent to createEmailWithAttachment methode : \n" + "toEmail: " + to_emails[0] + ", " + "ccEmailsList: " + ccEmailsList + ", " + "bccEmailsList: " + bccEmailsList + ", " + "fromEmail: " + from + ", " + "subject: " + sub + ", " + "bodyText: " + bodyText + ", fileDir" + fileDir + ", " + "fileName: " + fileName);
                } catch (MessagingException e) {
                    Log.e("SAPremum_Log_Tag", "Class SendEmailService Method onHandleIntent 100 " + e.getMessage());
                    sendErrorBroadcast(SERVICE_ERROR_BASE_MESSAGE + "MessagingException 100 - " + e.getMessage());
                } catch (IOException e) {
                    Log.e("SAPremum_Log_Tag", "Class SendEmailService Method onHandleIntent 101" + e.getMessage());
                    sendErrorBroadcast(SERVICE_ERROR_BASE_MESSAGE + "IOException 101 - " + e.getMessage());
                }

                if (mime_msg != null) {
                    try {
                        // "me" is the Gmail API alias for the user who owns the credential.
                        sendMessage(mService, "me", mime_msg);
                    } catch (MessagingException e) {
                        Log.e("SAPremum_Log_Tag", "Class SendEmailService Method onHandleIntent 102" + e.getMessage());
                        sendErrorBroadcast(SERVICE_ERROR_BASE_MESSAGE + "MessagingException 102 - " + e.getMessage());
                    } catch (IOException e) {
                        Log.e("SAPremum_Log_Tag", "Class SendEmailService Method onHandleIntent 103" + e.getMessage());
                        sendErrorBroadcast(SERVICE_ERROR_BASE_MESSAGE + "IOException 103 - " + e.getMessage());
                    }
                } else
                    sendErrorBroadcast(SERVICE_ERROR_BASE_MESSAGE + "mime massage == null");
            } else
                sendErrorBroadcast(SERVICE_ERROR_BASE_MESSAGE + "lastDocument_created == false");

        }
    }

    /**
     * Reads the whole response into memory, then writes it to lastDocument.pdf in a fixed folder
     * under external storage. Any exception is logged and broadcast and makes the method return
     * false; otherwise it returns true.
     */
    private boolean downloadLastDocumentPDF(String url) {
        try {
            URL u1 = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u1.openConnection();
            // HttpURLConnection throws here for HTTP error statuses, so a failed request lands in
            // the catch block and returns false.
            InputStream in = c.getInputStream();
            c.getContentLength();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            // Copies in chunks of up to 2048 bytes until read returns -1; a 5000-byte body arrives
            // as 2048, 2048 and 904.
            while (true) {
                int count = in.read(buffer, 0, buffer.length);
                if (count == -1) break;
                bytes.write(buffer, 0, count);
            }

            bytes.flush();
            byte[] array = bytes.toByteArray();

            //create directory for files
            String path = Environment.getExternalStorageDirectory().toString() + "/QUATEVO";
            // If the folder cannot be created, opening the output stream throws and the method
            // returns false.
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            //save last documents pdf file
            File outputFile = new File(path + "/lastDocument.pdf");
            // FileOutputStream truncates any existing file, so each download replaces the previous
            // one.
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
            out.write(array);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SAPremum_Log_Tag", "Class SendEmailService Method getEmailAddressesList 104" + e.getMessage());
            sendErrorBroadcast("Error downloading file" + "downloadLastDocumentPDF Methode - " + e.getMessage());
            return false;
        }
        return true;
    }

    //get mime type of a file
    //E.g  getMimeType("http://www.example.com/something.mp4") will return "video/mp4".
    public static String getMimeType(String url) {
        // Looks up the type from the extension in the path, so "/docs/report.pdf" gives "pdf" and
        // then "application/pdf". A name with no known extension gives null.
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type;
    }

    //get InternetAddress contains email addresses
    public static InternetAddress[] getEmailAddressesList(String[] emailsToSplit) {
        ArrayList<String> addressesList = new ArrayList<>();

        for (String emails : emailsToSplit) {
            String[] emailList = emails.split(";");
            for (String email : emailList) {
                if (email != null && !email.isEmpty())
                    addressesList.add(email.replace(" ", ""));
            }
        }

        ArrayList<InternetAddress> tmp = new ArrayList<>();
        for (int i = 0; i < addressesList.size(); i++) {
            try {
                // Addresses that InternetAddress rejects are logged and dropped, so the result may
                // be shorter than the input or empty.
                tmp.add(new InternetAddress(addressesList.get(i)));
            } catch (AddressException e) {
                Log.e("SAPremum_Log_Tag", "Class SendEmailService Method downloadLastDocumentPDF 105" + e.getMessage());
            }
        }
        return tmp.toArray(new InternetAddress[0]);
    }

    //Send an email from the user's mailbox to its recipient.
    public static void sendMessage(Gmail service, String userId, MimeMessage email) throws MessagingException, IOException {
        // execute blocks until Gmail replies, and the returned Message carries the id that Gmail
        // assigned.
        Message message = createMessageWithEmail(email);
        message = service.users().messages().send(userId, message).execute();
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    //Create a message from an email.
    public static Message createMessageWithEmail(MimeMessage email) throws MessagingException, IOException {
        // writeTo serializes the full MIME headers and body. The Gmail raw field takes this as
        // URL-safe Base64, and this encoder emits no padding.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        String encodedEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    //Create a MimeMessage using the parameters provided.
    public static MimeMessage createEmail(String to, String from, String subject, String bodyText) throws MessagingException {
        // The default session with empty properties is enough because delivery goes through the
        // Gmail API, not SMTP.
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);
        // A malformed address throws AddressException, which is a MessagingException.
        InternetAddress tAddress = new InternetAddress(to);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, tAddress);
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    //create a MimeMessage using the parameters provided.
    public static MimeMessage createEmailWithAttachment(String[] toEmail, String[] cc_emails, String[] bcc_emails, String fromEmail, String subject, String bodyText, String fileDir, String fileName) throws MessagingException, IOException {
        // Registers content handlers on the process-wide default command map so JavaMail can find
        // handlers for these types when the message is written out. The cast requires the default
        // map to be a MailcapCommandMap.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);

        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(fromEmail));
        // A null or empty array leaves out that recipient header.
        if (toEmail != null && toEmail.length > 0)
            email.addRecipients(javax.mail.Message.RecipientType.TO, getEmailAddressesList(toEmail));
        if (cc_emails != null && cc_emails.length > 0)
            email.addRecipients(javax.mail.Message.RecipientType.CC, getEmailAddressesList(cc_emails));
        if (bcc_emails != null && bcc_emails.length > 0)
            email.addRecipients(javax.mail.Message.RecipientType.BCC, getEmailAddressesList(bcc_emails));

        email.setSubject(subject);

        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        // The header set next replaces the plain Content-Type so the body is declared as UTF-8.
        mimeBodyPart.setContent(bodyText, "text/plain");
        mimeBodyPart.setHeader("Content-Type", "text/plain; charset=\"UTF-8\"");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart); // text

        MimeBodyPart attachPart = new MimeBodyPart();

        // The directory and name are joined directly, so fileDir must end with a separator:
        // "/sdcard/docs/" + "a.pdf".
        FileDataSource fds = new FileDataSource(fileDir + fileName);
        DataHandler dataHandler = new DataHandler(fds);
        attachPart.setDataHandler(dataHandler);
        attachPart.setFileName(fileName);

        //attach the file as base64
        File file = new File(fileDir + fileName);
        String mimetype = getMimeType(fileDir + fileName);
        // attachFile replaces the data handler set above with one that reads this file, and sets
        // the part's file name and transfer encoding. The headers after it then set the type and
        // name explicitly.
        attachPart.attachFile(file, mimetype, "base64");
        attachPart.setHeader("Content-Type", mimetype + "; name=\"" + fileName + "\"");
        attachPart.setHeader("Content-Transfer-Encoding", "base64");
        attachPart.setDisposition("attachment");
        multipart.addBodyPart(attachPart); // attachment

        // setContent on the next line replaces this handler, so the message body ends up as the
        // multipart.
        email.setDataHandler(dataHandler);

        email.setContent(multipart);

        return email;
    }

    /**
     * Sends an implicit broadcast with this action and the text in the "error_message" extra.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in apps that are in the stopped state.
     */
    private void sendErrorBroadcast(String string) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction("il.co.quatevo.services.EmailBroadcastReceiver");
        broadcastIntent.putExtra("error_message", string);
        this.sendBroadcast(broadcastIntent);
    }
}
