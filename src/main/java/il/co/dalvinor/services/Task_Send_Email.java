/*
 * Sends a PDF from a fixed app storage folder as a Gmail attachment in the background and reports
 * the outcome as a toast. The constructor keeps the Activity and the Intent, which carries the
 * account, recipients, sender and subject. doInBackground reads those extras, builds an OAuth2
 * credential and a Gmail client, and gets a multipart MimeMessage from createEmailWithAttachment.
 * sendMessage then encodes it through createMessageWithEmail and posts it. Each path ends in an
 * integer status code that onPostExecute turns into a toast, with 0 meaning sent, and the log
 * database handler records parameters and failures along the way.
 */
package il.co.dalvinor.services;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;

import quatevo.easy_sale.co.il.quatevo_lib.db.Log_DB_Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The String parameters given to execute are never read, because all input comes from the Intent;
 * the Integer result is a status code, not a count.
 */
public class  Task_Send_Email extends AsyncTask<String, Integer , Integer> {
    /**
     * Key of the Intent extra that holds the Google account name the credential is bound to.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Same value as the literal request code passed to startActivityForResult when the user must
     * grant access.
     */
    static final int REQUEST_AUTHORIZATION = 1001;
    private Intent intent;
    private GoogleAccountCredential mCredential;
    private static Activity activity;
    private Gmail mService = null;
    /**
     * When true, the full parameter set is written to the log table before sending; it is taken
     * from the "LogTracker" extra, which defaults to false.
     */
    private boolean LOG_TRACKER ;

    private Log_DB_Handler log_db_handler;

    /**
     * Scopes requested for the OAuth2 token; the last entry is the full-mailbox scope rather than
     * a GmailScopes constant.
     */
    private static final String[] SCOPES2 = { GmailScopes.GMAIL_LABELS, GmailScopes.GMAIL_COMPOSE,GmailScopes.GMAIL_INSERT, GmailScopes.GMAIL_MODIFY, GmailScopes.GMAIL_READONLY,"https://mail.google.com/"};

    public Task_Send_Email(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
        this.LOG_TRACKER = false;

        log_db_handler=new Log_DB_Handler(activity);

        // Sets the context class loader of the thread that constructs the task, usually the UI
        // thread, so that class lookups made through it can find classes bundled with the app.
        Thread.currentThread().setContextClassLoader(this.activity.getClassLoader());
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The file name is appended directly to this path at the call below, so the path must keep
        // its trailing slash.
        final String attachmentDir = "/storage/emulated/0/Android/data/il.co.dalvinor/files/data/";
        String account_name, fromEmail, subject;
        String[] toEmail, cc_emails, bcc_emails;

        if(intent!=null) {
            account_name = intent.getStringExtra(PREF_ACCOUNT_NAME);
            toEmail = intent.getStringArrayExtra("toEmail");
            cc_emails = intent.getStringArrayExtra("cc_emails");
            bcc_emails = intent.getStringArrayExtra("bcc_emails");
            fromEmail = intent.getStringExtra("fromEmail");
            subject = intent.getStringExtra("subject");
            // the body text is read but the mail is sent with an empty body
            intent.getStringExtra("bodyText");


            // An array whose first slot is null is treated as no CC or BCC at all, so
            // createEmailWithAttachment skips that recipient type entirely.
            if(cc_emails[0]==null)cc_emails=null;//get over the bug null
            if(bcc_emails[0]==null)bcc_emails=null;

            try {
                this.LOG_TRACKER = intent.getBooleanExtra("LogTracker",false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // use a TLS socket factory for HTTPS connections
            try {
                // The context is built with the default key managers, trust managers and random
                // source and is installed as the process-wide default for HttpsURLConnection. It
                // therefore affects every later HTTPS connection, and a failure is only printed
                // while sending goes on with the previous default.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Retries use exponential back-off, and the token is requested for the account named
            // in the Intent extra.
            mCredential = GoogleAccountCredential.usingOAuth2(activity.getApplicationContext(), Arrays.asList(SCOPES2)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(account_name);

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new Gmail.Builder(transport, jsonFactory, mCredential).setApplicationName("SAPremum").build();

            if(mCredential!=null) {
                if (mService != null) {
                    try{
                        // The body is always the empty string, and the attachment is always
                        // last_document.pdf in the fixed folder. A missing file surfaces here as
                        // an IOException, which gives 101.
                        MimeMessage mimeMessage= createEmailWithAttachment(toEmail, cc_emails , bcc_emails, fromEmail, subject, "", attachmentDir, "last_document.pdf");

                        // Only the first To entry is logged, and the CC and BCC arrays are
                        // concatenated through their default toString.
                        if(LOG_TRACKER)
                            log_db_handler.insertSingleLogRow(activity,"Parameters sent to createEmailWithAttachment methode : \ntoEmail: "+toEmail[0]+
                                    ", ccEmailsList: "+cc_emails+", bccEmailsList: "+bcc_emails+", fromEmail"+": "+fromEmail+", subject: "
                                    +subject+", bodyText: "+", fileDir"+attachmentDir+", fileName: last_document.pdf");

                        if(mimeMessage!=null) {
                            try{
                                // "me" is the Gmail API alias for the authenticated account, so
                                // mail goes out from the account the credential selected.
                                sendMessage(mService, "me",mimeMessage );
                            } catch (UserRecoverableAuthIOException e) {
                                // The user must grant consent first, so the consent screen is
                                // launched and 200 is returned, which shows as a failure toast.
                                // The send is not retried by this task.
                                activity.startActivityForResult(e.getIntent(), 1001);
                                log_db_handler.insertSingleLogRow(activity,"UserRecoverableAuthIOException" + e.getMessage());
                                return 200;
                            }catch (MessagingException e) {
                                Log.e("SAPremum_Log_Tag", "Class Task_Send_Email Method onHandleIntent 102" + e.getMessage());

                                log_db_handler.insertSingleLogRow(activity,"Class Task_Send_Email MessagingException 102 - " + e.getMessage());
                                return 102;
                            } catch (IOException e) {
                                Log.e("SAPremum_Log_Tag", "Class Task_Send_Email Method onHandleIntent 103" + e.getMessage());
                                log_db_handler.insertSingleLogRow(activity,"Class Task_Send_Email IOException 103 - " + e.getMessage());
                                return 103;
                            }catch (Exception e){
                                e.printStackTrace();
                                return 104;
                            }//end sub try to catch
                            // 0 is the only success code; codes 100 to 106 come from building or
                            // sending, and 200, 305 and 404 from authorisation and setup.
                            return 0;

                        }else{
                            log_db_handler.insertSingleLogRow(activity,"Class Task_Send_Email mime massage == null");
                            // A null message means fromEmail was null or empty, or building it
                            // threw a MessagingException.
                            return 105;
                        }

                    } catch (MessagingException e) {
                        Log.e("SAPremum_Log_Tag", "Class Task_Send_Email Method onHandleIntent 100 " + e.getMessage());
                        log_db_handler.insertSingleLogRow(activity,"MessagingException 100 - " + e.getMessage());
                        return 100;
                    } catch (IOException e) {
                        Log.e("SAPremum_Log_Tag", "Class Task_Send_Email Method onHandleIntent 101" + e.getMessage());
                        log_db_handler.insertSingleLogRow(activity,"IOException 101 - " + e.getMessage());
                        return 101;
                    }
                } else {
                    log_db_handler.insertSingleLogRow(activity, "mService == null"+"account_name = " + account_name);
                    return 305;
                }
            }else{
                log_db_handler.insertSingleLogRow(activity, "mCredential == null"+"account_name = " + account_name);
                return 404;
            } // end if mCredential
        }else{
            log_db_handler.insertSingleLogRow(activity,"Class Task_Send_Email lastDocument_created == false");
            return 106;
        }

    }

        /**
         * Runs on the UI thread after doInBackground, and every code doInBackground can return has
         * a case here; case 0 shows the success toast.
         */
        protected void onPostExecute(Integer result) {

        switch (result){
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                Toast.makeText(activity, "send Message failed: " + result, Toast.LENGTH_LONG).show();break;
            case 404:
                Toast.makeText(activity,"send Message failed: 404 mCredential == null",Toast.LENGTH_LONG).show();break;

            case 305:
                Toast.makeText(activity,"send Message failed: 305 mService == null",Toast.LENGTH_LONG).show();break;

            case 200:
                Toast.makeText(activity,"send Message failed: 200",Toast.LENGTH_LONG).show();break;

            case 0:
                Toast.makeText(activity, "ההודעה נשלחה", Toast.LENGTH_LONG).show();break;

        }//end switch massage

    }// end on post execute




    /**
     * The extension is taken from the path and mapped through Android's MIME table, so
     * "/…/last_document.pdf" gives "pdf" and then "application/pdf". The result is null when the
     * table knows no type for the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }// end getMimeType

    public static InternetAddress[] getEmailAddressesList(String[] ccEmailsList){
        InternetAddress [] adminInternetAddressesList;
        ArrayList<String> adminEmailList = new ArrayList<>();

        for (String each_cc_email : ccEmailsList) {
            String[] cc_emails_array = each_cc_email.split(";");
            for (String cc_email : cc_emails_array) {
                if(cc_email!=null && !cc_email.isEmpty())
                    adminEmailList.add(cc_email.replace(" ",""));
            }//end for each cc_email each_cc_email
        }//end  for each ccEmailsList

        //add adminInternetAddressesList
        ArrayList<InternetAddress> validAddresses = new ArrayList<>();
        // An address that InternetAddress rejects is only logged and left out of the returned
        // array.
        for (int i = 0; i < adminEmailList.size(); i++) {
            try {
                validAddresses.add(new InternetAddress(adminEmailList.get(i)));
            } catch (AddressException e) {
                Log.e("SAPremum_Log_Tag", "Class SendEmailService Method downloadLastDocumentPDF 105" + e.getMessage());
            }
        }//end for i < adminEmailList.size()
        adminInternetAddressesList = validAddresses.toArray(new InternetAddress[0]);

        return adminInternetAddressesList;
    }

    /**
     * When userId is null the message is only encoded and printed, never posted; otherwise the
     * printed id is the one the server assigned.
     */
    public static void sendMessage(Gmail service, String userId, MimeMessage email) throws MessagingException , IOException {

        Message message = createMessageWithEmail(email);

        if (userId != null) {
            try
            {
                // execute performs a blocking network call, so this must run off the main thread;
                // the returned Message replaces the local one and carries the server-assigned id.
                message = service.users().messages().send(userId, message).execute();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * The Gmail API takes the whole RFC 822 message as URL-safe base64 in the raw field. If
     * writing the message fails, the exception is passed to the caller.
     */
    public static Message createMessageWithEmail(MimeMessage emailContent) throws MessagingException, IOException {

        String encodedEmail = "";
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            emailContent.writeTo(buffer);
            byte[] bytes = buffer.toByteArray();
            encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        } catch (MessagingException | IOException e) {
            throw e;
        }

        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }//end createMessageWithEmail

    /**
     * Builds a plain-text message with one sender and one To recipient. An address that cannot be
     * parsed throws AddressException, which is a MessagingException.
     */
    public static MimeMessage createEmail(String to, String from, String subject,String bodyText) throws MessagingException {
        Properties props = new Properties();
        // getDefaultInstance returns the shared process-wide session, so these empty properties
        // only matter if no default session exists yet.
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        InternetAddress tAddress = new InternetAddress(to);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, tAddress);


        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }// end createEmail



    public static MimeMessage createEmailWithAttachment(String [] toEmail, String [] cc_emails, String [] bcc_emails, String fromEmail, String subject, String bodyText, String fileDir, String fileName) throws MessagingException, IOException {

        try {
                if(fromEmail!=null && !fromEmail.isEmpty()){
                // Registers content handlers on the process-wide activation command map so
                // DataHandler can write text, multipart and rfc822 content when the message is
                // serialized. The entries are added again on every call.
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

                // Arrays whose addresses all fail to parse add no recipients of that type instead
                // of throwing.
                if(toEmail!=null && toEmail.length>0){
                    email.addRecipients(javax.mail.Message.RecipientType.TO, getEmailAddressesList(toEmail));
                }//end if to email

                //add ccEmails
                if (cc_emails != null && cc_emails.length>0) {
                    email.addRecipients(javax.mail.Message.RecipientType.CC,getEmailAddressesList(cc_emails));
                } //end if cc email

                //add bcc_emails
                if (bcc_emails != null && bcc_emails.length>0){
                    email.addRecipients(javax.mail.Message.RecipientType.BCC, getEmailAddressesList(bcc_emails));
                }   //end if bcc_emails

                email.setSubject(subject);
                // The text part is added first and the attachment second, so the body comes before
                // the PDF in the multipart. The explicit header adds the UTF-8 charset to the
                // plain-text type.
                MimeBodyPart mimeBodyPart = new MimeBodyPart();
                mimeBodyPart.setContent(bodyText, "text/plain");
                mimeBodyPart.setHeader("Content-Type", "text/plain; charset=\"UTF-8\"");

                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(mimeBodyPart);

                mimeBodyPart = new MimeBodyPart();
                // The file is opened from fileDir + fileName with no existence check, so an
                // unreadable file fails later in attachFile with an IOException that reaches the
                // caller.
                FileDataSource source = new FileDataSource(fileDir + fileName);

                DataHandler dataHandler = new DataHandler(source);
                mimeBodyPart.setDataHandler(dataHandler);
                mimeBodyPart.setFileName(fileName);
                File file = new File(fileDir + fileName);
                String contentType = getMimeType(fileDir+fileName);
                mimeBodyPart.attachFile(file, contentType, "base64");
                // These headers are set after attachFile so they are the final values, giving the
                // part its file name and base64 transfer encoding.
                mimeBodyPart.setHeader("Content-Type", contentType + "; name=\"" + fileName+"\"");
                mimeBodyPart.setHeader("Content-Transfer-Encoding", "base64");
                mimeBodyPart.setDisposition(Part.ATTACHMENT);

                multipart.addBodyPart(mimeBodyPart);
                email.setDataHandler(dataHandler);

                // setContent runs last, so the multipart holding both parts becomes the message
                // content that is written out.
                email.setContent(multipart);

                return email;
                }//end if from_email
        } catch (MessagingException e) {
            // a message that cannot be built is reported as null
        }
        return null;
    }// end createEmailWithAttachment

}//end Task_Send_Email
