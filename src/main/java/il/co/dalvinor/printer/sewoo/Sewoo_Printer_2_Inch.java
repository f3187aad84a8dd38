/*
 * Turns server records into plain-text slips for a 32-column ESC/POS printer. Company, document
 * and receipt details are fetched from a JSON API by HTTP POST with the stored token, while credit
 * transaction details arrive as an object. printDocumentCopy, printReceiptCopy and
 * printICreditSlip each start an AsyncTask: its background step makes the network calls, and its
 * onPostExecute prints the body and then closes the printer connection. Most lines are built the
 * same way: a value on the left, spaces from setStringLength filling the width, and a Hebrew label
 * reversed by RToL on the right. printCustomerBalance instead prints at once through
 * printAndroidFont. The printer object, connection, server base and token are shared by all jobs,
 * and printSlipCopy carries state between a credit slip and its optional second copy.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.sewoo.jpos.printer.ESCPOSPrinter;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_Transaction_Full_Details;

import il.co.dalvinor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for printing on a 2 inch printer (document copies, receipt copies,
 * credit slips and customer balance)
 */
public class Sewoo_Printer_2_Inch {

    /**
     * Used to read preferences, to load the letter array for isHebrewFont, and as the owner of the
     * second-copy dialog.
     */
    private Activity mActivity;
    /**
     * Connection helper whose disconnect ends each asynchronous print job and each answer to the
     * second-copy prompt.
     */
    private SewooConnect mSewooConnect;
    /**
     * pref_parameters supplies the server base URL and settings_pref supplies the API token; both
     * are read once, in the constructor.
     */
    private SharedPreferences pref_parameters, settings_pref;
    /**
     * One printer object is shared by every job of this instance, so jobs running at the same time
     * all write to the same device.
     */
    private ESCPOSPrinter posPtr;

    /**
     * Both are fixed at construction, so later changes to the stored preferences are not seen by
     * an existing instance.
     */
    private String SERVER_URL, TOKEN;

    /**
     * Padding counts only the characters of values and labels; style escape sequences added to a
     * line are not subtracted from this width.
     */
    private int PAPER_WIDTH = 32; // The maximum printing area in the printing device
    /**
     * ASCII escape (27) and line feed (10); LF is appended as a char to end each printed line.
     */
    private char ESC = 27;
    private char LF = 10;
    /**
     * Style sequences start with ESC and are sent inline within the printNormal text;
     * RESTORE_PRINTER is placed after a styled value to return to plain text for the rest of the
     * line.
     */
    private String BOLD = ESC + "|bC";
    private final String ALIGN_LEFT = ESC + "|lA";
    private final String ALIGN_RIGHT = ESC + "|rA";
    private final String ALIGN_CENTER = ESC + "|cA";
    private final String DOUBLE_SIZE = ESC + "|2C";
    private final String RESTORE_PRINTER = ESC + "|N";
    private final String UNDER_LINE =  ESC + "|uC";

    /**
     * Stays false until the user accepts the second-copy prompt. Once set it is never cleared in
     * this class, so later slips from the same instance print without asking.
     */
    private boolean printSlipCopy;

    /**
     * Only creates objects and reads preferences; no network or printer traffic happens until a
     * print method is called.
     */
    public Sewoo_Printer_2_Inch(Activity activity) {
        mActivity = activity;
        // Text passed to printNormal is encoded with the windows-1255 Hebrew code page.
        posPtr = new ESCPOSPrinter("windows-1255");
        mSewooConnect = new SewooConnect(mActivity, null);

        // load parameters
        pref_parameters = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        settings_pref = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Endpoint names such as "Company.Details" are appended straight to this base, so a stored
        // value must end with a slash, as the fallback does.
        SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        // The token is sent as api_token in the body of every request this class makes.
        TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    /**
     * this method prints a copy of the document
     * @param doc_type the document type of the document
     * @param doc_number the number of the document
     * @param is_makor whether we want to print the document original or not
     */
    public void printDocumentCopy(String doc_type, String doc_number, boolean is_makor) {
        // Running on THREAD_POOL_EXECUTOR lets this job run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                // The company header is printed here on the worker thread, before the document
                // fetch. It therefore comes out first, even though the rest of the slip is printed
                // later in onPostExecute.
                String result = getCompanyDetails();
                // A failed company fetch prints a failure notice but does not stop the job; the
                // document is still fetched and printed below the notice.
                if (result.equals("Fail")) {
                    try {
                        posPtr.printNormal(BOLD + ALIGN_RIGHT + RToL("הדפסה נכשלה:") + LF + LF + LF);
                        posPtr.lineFeed(5);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        // A body that is not JSON, or that lacks any of these keys, throws
                        // JSONException, which skips the whole header without printing a failure
                        // notice.
                        JSONObject jsonObject = new JSONObject(result);

                        String company_name = jsonObject.getJSONObject("data").getString("name");
                        String company_id = jsonObject.getJSONObject("data").getString("company_id");
                        String phone = jsonObject.getJSONObject("data").getString("phone");
                        String fax = jsonObject.getJSONObject("data").getString("fax");
                        String street = jsonObject.getJSONObject("data").getString("street");

                        // print the company details

                        try {
                            // Prints five label lines; the separator is drawn only if all of them
                            // are sent without an encoding error.
                            printCompanyName(posPtr, company_name, company_id, phone, fax, street);
                            drawLine(posPtr);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The returned string, either JSON or the "Fail" sentinel, is what onPostExecute
                // receives as result.
                return getDocumentDetails(doc_type, doc_number);
            }

            @Override
            protected void onPostExecute(String result) {
                // This check covers network and HTTP failures only. A reply with a nonzero
                // error_code falls through and prints nothing more before the disconnect.
                if (result.equals("Fail")) {
                    try {
                        posPtr.printNormal(BOLD + ALIGN_RIGHT + RToL("הדפסה נכשלה:") + LF + LF + LF);
                        posPtr.lineFeed(5);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.getInt("error_code");

                        // Only error_code 0 prints the body; any other code leaves the slip with
                        // just the header from doInBackground.
                        if (error_code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int agent_id = data.getInt("agent_id");
                            // Line breaks are removed so the comment prints on one line and its
                            // length matches what setStringLength pads against later.
                            String comments = data.getString("comments").replaceAll("[\r\n]","");
                            String customer_address = data.getString("customer_address");
                            String customer_city = data.getString("customer_city");
                            String customer_name = data.getString("customer_name").replace("\n", "").trim();
                            int customer_id = data.getInt("customer_id");
                            String customer_phone = data.getString("customer_phone");
                            String document_date = data.getString("document_date");
                            String document_time = data.getString("documnet_time");
                            String document_number = data.getString("document_number");
                            String document_type = data.getString("document_type");
                            JSONArray items = null;
                            JSONArray payments = null;

                            // Both arrays are read in one try, so when "items" is missing the
                            // "payments" lookup never runs, and both sections are skipped.
                            try {
                                items = data.getJSONArray("items");
                                payments = data.getJSONArray("payments");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // print the document details
                                posPtr.printNormal(BOLD + ALIGN_CENTER + RToL(is_makor? "מקור":"העתק") +  RESTORE_PRINTER + LF);
                                // Example: number "1234" and a five-letter type leave 32 - 4 - 5 =
                                // 23 spaces, pushing the reversed type to the right edge. When
                                // value and label together exceed 32, setStringLength returns an
                                // empty string and no padding is added.
                                posPtr.printNormal(document_number + setStringLength("", PAPER_WIDTH - document_number.length() - document_type.length()) + RToL(document_type) + LF);
                                // The 6 is the length of the date label; each label line below
                                // subtracts its own label's character count in the same way.
                                posPtr.printNormal(document_date + " " + document_time + setStringLength("", PAPER_WIDTH - (document_date + " "  + document_time).length() - 6) + RToL("מתאריך") + LF);

                                drawLine(posPtr);

                                // print the client's details
                                posPtr.printNormal(reverseOfHebrew(customer_name) + setStringLength("", PAPER_WIDTH - customer_name.length() - 6) + RToL("לכבוד:") + LF);
                                posPtr.printNormal(String.valueOf(customer_id) + setStringLength("", PAPER_WIDTH - String.valueOf(customer_id).length() - 7) + RToL("מספרכם:") + LF);
                                posPtr.printNormal(customer_phone + setStringLength("", PAPER_WIDTH - customer_phone.length() - 6) + RToL("טלפון:") + LF);
                                // City and address are joined into one string, so reverseOfHebrew
                                // swaps their order along with the words inside them.
                                posPtr.printNormal(reverseOfHebrew(customer_city + " " + customer_address) + setStringLength("", PAPER_WIDTH - (customer_city + " " + customer_address).trim().length() - 6) + RToL("כתובת:") + LF);
                                posPtr.printNormal(String.valueOf(agent_id) + setStringLength("", PAPER_WIDTH - String.valueOf(agent_id).length() - 5) + RToL("סוכן:") + LF);

                                drawLine(posPtr);

                                // The item section and its quantity total print only when the
                                // array exists and is non-empty.
                                if (items != null) {
                                    if (items.length() != 0) {
                                        // reverseOfHebrew turns the header's word order around, so
                                        // left to right it reads total, price, quantity, matching
                                        // the order of the numbers on each item line.
                                        posPtr.printNormal(UNDER_LINE + BOLD + reverseOfHebrew("פריט      כמות     מחיר     סה\"כ") + LF);
                                        // Sums item quantities only, not money, for the count
                                        // printed after the list.
                                        double quantityTotal = 0;
                                        for (int i = 0; i < items.length(); i++) {
                                            // Each element is re-parsed from its string form; an
                                            // element that is not an object throws JSONException,
                                            // which ends the print at this point.
                                            JSONObject object = new JSONObject(items.get(i).toString());

                                            String description = object.getString("description");
                                            double price_nis = object.getDouble("price_nis");
                                            double quantity = object.getDouble("quantity");
                                            double total_line = object.getDouble("total_line");
                                            // The 1-based item number follows the description as "
                                            // .n" on a right-aligned line.
                                            posPtr.printNormal(ALIGN_RIGHT + reverseOfHebrew(description) + " ." + String.valueOf(i + 1) + LF);

                                            // Example: total_line 250.0 gives "250.0", and
                                            // drawSpace(…, 10) returns 4 spaces; price "125.0"
                                            // with width 5 returns none, so the five fixed spaces
                                            // alone separate price from quantity. Only the total
                                            // is bold.
                                            posPtr.printNormal(BOLD + total_line + drawSpace(String.valueOf(total_line), 10) + RESTORE_PRINTER + price_nis + drawSpace(String.valueOf(price_nis), 5) + "     " + quantity + LF);

                                            quantityTotal += quantity;
                                        }
                                        drawLine(posPtr);

                                        // Example: quantities 1.0 and 2.0 sum to 3.0;
                                        // drawSpace("3.0", 23) returns 19 spaces, which places the
                                        // sum under the quantity column.
                                        posPtr.printNormal(LF + BOLD + drawSpace(String.valueOf(quantityTotal), 23) + quantityTotal + LF + LF);
                                    }
                                }

                                if (payments != null) {
                                    if (payments.length() != 0) {
                                        // Exactly one of the four layouts below runs for each
                                        // payment. Cash, bank transfer and check must match the
                                        // payment_type text exactly; every other value takes the
                                        // last, card-style layout.
                                        for (int i = 0; i < payments.length(); i++) {
                                            JSONObject object = new JSONObject(payments.get(i).toString());

                                            String account_number = object.getString("account_number");
                                            double amount = object.getDouble("amount");
                                            // optInt yields 0 for a missing or non-numeric bank,
                                            // branch or check number, so those print as 0. The
                                            // getString and getInt fields have no fallback: a
                                            // missing one throws and stops the print.
                                            int bank = object.optInt("bank");
                                            int branch = object.optInt("branch");
                                            int check_number = object.optInt("check_number");
                                            String details = object.getString("details");
                                            String due_date = object.getString("due_date");
                                            int line_number = object.getInt("line_number");
                                            String payment_type = object.getString("payment_type");

                                            if (payment_type.equals("מזומן")) {
                                                // 10 is the length of the line-number label; the
                                                // labels on the following lines are 6, 10 and 13
                                                // characters long.
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                // The amount is bold, and RESTORE_PRINTER ends the
                                                // bold before the padding and label; the extra LF
                                                // leaves a blank line between payments.
                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }

                                            if (payment_type.equals("העברה בנקאית")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(account_number + setStringLength("", PAPER_WIDTH - account_number.length() -11) + RToL("מספר חשבון:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }

                                            if (payment_type.equals("שיק")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(account_number + setStringLength("", PAPER_WIDTH - account_number.length() - 11) + RToL("מספר חשבון:") + LF);
                                                // Check payments are the only layout that prints the
                                                // bank code; the branch value is printed under the
                                                // voucher-number label.
                                                posPtr.printNormal(String.valueOf(bank) + setStringLength("", PAPER_WIDTH - String.valueOf(bank).length() - 8) + RToL("קוד בנק:") + LF);
                                                posPtr.printNormal(String.valueOf(check_number) + setStringLength("", PAPER_WIDTH - String.valueOf(check_number).length() - 9) + RToL("מספר שיק:") + LF);
                                                posPtr.printNormal(String.valueOf(branch) + setStringLength("", PAPER_WIDTH - String.valueOf(branch).length() - 10) + RToL("מספר שובר:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }

                                            // Any payment_type other than the three exact strings
                                            // lands here, including one with extra spaces.
                                            // account_number prints under the card-number label
                                            // and check_number under the voucher-number label.
                                            if (!payment_type.equals("מזומן") &&
                                                    !payment_type.equals("העברה בנקאית")&&
                                                    !payment_type.equals("שיק")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(account_number + setStringLength("", PAPER_WIDTH - account_number.length() - 11) + RToL("מספר כרטיס:") + LF);
                                                posPtr.printNormal(String.valueOf(check_number) + setStringLength("", PAPER_WIDTH - String.valueOf(check_number).length() - 10) + RToL("מספר שובר:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }
                                        }
                                        // One separator follows the whole payment list; it is
                                        // drawn only when at least one payment exists.
                                        drawLine(posPtr);
                                    }
                                }

                                // print the totals of the document
                                double total_vat = data.getDouble("total_vat");
                                double total_without_vat = data.getDouble("total_without_vat");
                                String vat_percent = data.getString("vat_percent");
                                double document_total = data.getDouble("document_total");
                                double discount_percent = data.getDouble("discount_percent");
                                double discount_amount = data.getDouble("discount_amount");

                                posPtr.printNormal(String.valueOf(total_without_vat) + setStringLength("", PAPER_WIDTH - String.valueOf(total_without_vat).length() - 14) + RToL("סה\"כ ללא מע\"מ:") + LF);
                                // Example: discount_percent 10.0 prints as "10.0%". The 11 covers
                                // the 10-character label plus the percent sign.
                                posPtr.printNormal(String.valueOf(discount_percent) + "%" + setStringLength("", PAPER_WIDTH - String.valueOf(discount_percent).length() - 11) + RToL("אחוז הנחה:") + LF);
                                posPtr.printNormal(String.valueOf(discount_amount) + setStringLength("", PAPER_WIDTH - String.valueOf(discount_amount).length() - 10) + RToL("סכום הנחה:") + LF);
                                // The VAT label and rate form one string so that reverseOfHebrew
                                // can reorder them as words; the padding subtracts the length of
                                // the whole string.
                                String vat_tmp = "מע\"מ :" + vat_percent;
                                posPtr.printNormal(String.valueOf(total_vat) + setStringLength("", PAPER_WIDTH - String.valueOf(total_vat).length() - vat_tmp.length()) + reverseOfHebrew(vat_tmp) + LF);
                                // 12 is the length of the total-to-pay label; the second LF leaves
                                // a blank line before the comment.
                                posPtr.printNormal(BOLD + String.valueOf(document_total) + setStringLength("", PAPER_WIDTH - String.valueOf(document_total).length() - 12)+  RToL("סה\"כ לתשלום:") + LF + LF);

                                // print the comment of the document
                                posPtr.printNormal(ALIGN_RIGHT + reverseOfHebrew(comments) + setStringLength("", PAPER_WIDTH - comments.length() - 5) + RToL("הערה:") + LF + LF);

                                // print the receiver's name field
                                posPtr.printNormal(BOLD + ALIGN_RIGHT + DOUBLE_SIZE + RToL("שם המקבל:") + LF + LF + LF);

                                drawLine(posPtr);

                                // print the client's signature
                                posPtr.printNormal(BOLD + ALIGN_RIGHT + DOUBLE_SIZE + RToL("חתימה:") + LF + LF + LF);
                                // Five more line feeds follow the signature area after the last
                                // printed line.
                                posPtr.lineFeed(5);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on every path through onPostExecute, including fetch failures, a nonzero
                // error_code and JSON errors, so each job ends by closing the connection.
                try {
                    mSewooConnect.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * this method prints a copy of the receipt
     * @param receipt_type the type of the receipt
     * @param receipt_number the number of the receipt
     * @param is_makor whether we want to print the receipt original or not
     */
    public void printReceiptCopy(String receipt_type, String receipt_number, boolean is_makor) {
        // Follows the same two-stage flow as printDocumentCopy: the header prints on the worker
        // thread and the receipt body in onPostExecute. The receipt layout has no address, item or
        // VAT lines.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String result = getCompanyDetails();
                if (result.equals("Fail")) {
                    try {
                        posPtr.printNormal(BOLD + ALIGN_RIGHT + RToL("הדפסה נכשלה:") + LF + LF + LF);
                        posPtr.lineFeed(5);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String company_name = jsonObject.getJSONObject("data").getString("name");
                        String company_id = jsonObject.getJSONObject("data").getString("company_id");
                        String phone = jsonObject.getJSONObject("data").getString("phone");
                        String fax = jsonObject.getJSONObject("data").getString("fax");
                        String street = jsonObject.getJSONObject("data").getString("street");

                        // print the company details
                        try {
                            printCompanyName(posPtr, company_name, company_id, phone, fax, street);
                            drawLine(posPtr);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Fetched after the header is printed; the JSON or "Fail" is handed to
                // onPostExecute.
                return getReceiptDetails(receipt_type, receipt_number);
            }

            @Override
            protected void onPostExecute(String result) {
                // As in the document job, only fetch failures print the notice; a nonzero
                // error_code prints nothing further.
                if (result.equals("Fail")) {
                    try {
                        posPtr.printNormal(BOLD + ALIGN_RIGHT + RToL("הדפסה נכשלה:") + LF + LF + LF);
                        posPtr.lineFeed(5);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.getInt("error_code");

                        if (error_code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int agent_id = data.getInt("agent_id");
                            // Line breaks are stripped so the comment stays on one line and its
                            // padding is measured on the printed text.
                            String comments = data.getString("comments").replaceAll("[\r\n]","");
                            String customer_name = data.getString("customer_name").replace("\n", "").trim();
                            int customer_id = data.getInt("customer_id");
                            String receipt_date = data.getString("receipt_date");
                            String receipt_time = data.getString("receipt_time");
                            String receipt_number = data.getString("receipt_number");
                            String receipt_type = data.getString("receipt_type");
                            JSONArray payments = null;

                            try {
                                // When "payments" is absent the array stays null and only the
                                // totals, comment and signature lines follow the customer block.
                                payments = data.getJSONArray("payments");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // print the receipt details
                                posPtr.printNormal(BOLD + ALIGN_CENTER + RToL(is_makor? "מקור":"העתק") +  RESTORE_PRINTER + LF);
                                // Same padding rule as the document header: 32 minus the number's
                                // length minus the type's length.
                                posPtr.printNormal(receipt_number + setStringLength("", PAPER_WIDTH - receipt_number.length() - receipt_type.length()) + RToL(receipt_type) + LF);
                                posPtr.printNormal(receipt_date + " " + receipt_time + setStringLength("", PAPER_WIDTH - (receipt_date + " " + receipt_time).length() - 6) + RToL("מתאריך") + LF);

                                drawLine(posPtr);

                                // print the client's details
                                posPtr.printNormal(reverseOfHebrew(customer_name) + setStringLength("", PAPER_WIDTH - customer_name.length() - 6) + RToL("לכבוד:") + LF);
                                posPtr.printNormal(String.valueOf(customer_id) + setStringLength("", PAPER_WIDTH - String.valueOf(customer_id).length() - 7) + RToL("מספרכם:") + LF);
                                posPtr.printNormal(String.valueOf(agent_id) + setStringLength("", PAPER_WIDTH - String.valueOf(agent_id).length() - 5) + RToL("סוכן:") + LF);

                                drawLine(posPtr);

                                if (payments != null) {
                                    if (payments.length() != 0) {
                                        for (int i = 0; i < payments.length(); i++) {
                                            // These four payment layouts repeat the ones in
                                            // printDocumentCopy line for line, so a change to one
                                            // copy has to be made in the other.
                                            JSONObject object = new JSONObject(payments.get(i).toString());

                                            String account_number = object.getString("account_number");
                                            double amount = object.getDouble("amount");
                                            int bank = object.optInt("bank");
                                            int branch = object.optInt("branch");
                                            int check_number = object.optInt("check_number");
                                            String details = object.getString("details");
                                            String due_date = object.getString("due_date");
                                            int line_number = object.getInt("line_number");
                                            String payment_type = object.getString("payment_type");

                                            if (payment_type.equals("מזומן")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }

                                            if (payment_type.equals("העברה בנקאית")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(account_number + setStringLength("", PAPER_WIDTH - account_number.length() -11) + RToL("מספר חשבון:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }

                                            if (payment_type.equals("שיק")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(account_number + setStringLength("", PAPER_WIDTH - account_number.length() - 11) + RToL("מספר חשבון:") + LF);
                                                posPtr.printNormal(String.valueOf(bank) + setStringLength("", PAPER_WIDTH - String.valueOf(bank).length() - 8) + RToL("קוד בנק:") + LF);
                                                posPtr.printNormal(String.valueOf(check_number) + setStringLength("", PAPER_WIDTH - String.valueOf(check_number).length() - 9) + RToL("מספר שיק:") + LF);
                                                posPtr.printNormal(String.valueOf(branch) + setStringLength("", PAPER_WIDTH - String.valueOf(branch).length() - 10) + RToL("מספר שובר:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }

                                            if (!payment_type.equals("מזומן") &&
                                                    !payment_type.equals("העברה בנקאית")&&
                                                    !payment_type.equals("שיק")) {
                                                posPtr.printNormal(String.valueOf(line_number) + setStringLength("", PAPER_WIDTH - String.valueOf(line_number).length() - 10) + RToL("מספר שורה:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(details) + setStringLength("", PAPER_WIDTH - details.length() - 6) + RToL("פרטים:") + LF);
                                                posPtr.printNormal(reverseOfHebrew(payment_type) + setStringLength("", PAPER_WIDTH - payment_type.length() - 10) + RToL("סוג תשלום:") + LF);
                                                posPtr.printNormal(account_number + setStringLength("", PAPER_WIDTH - account_number.length() - 11) + RToL("מספר כרטיס:") + LF);
                                                posPtr.printNormal(String.valueOf(check_number) + setStringLength("", PAPER_WIDTH - String.valueOf(check_number).length() - 10) + RToL("מספר שובר:") + LF);
                                                posPtr.printNormal(due_date + setStringLength("", PAPER_WIDTH - due_date.length() - 13) + RToL("תאריך פירעון:") + LF);

                                                posPtr.printNormal(BOLD + String.valueOf(amount) + RESTORE_PRINTER + setStringLength("", PAPER_WIDTH - String.valueOf(amount).length() - 5) + RToL("סכום:") + LF + LF);
                                            }
                                        }
                                        drawLine(posPtr);
                                    }
                                }

                                // print the receipt total
                                double receipt_total = data.getDouble("receipt_total");

                                // 5 is the length of the total label; the value and label stay
                                // bold because no RESTORE_PRINTER is sent on this line.
                                posPtr.printNormal(BOLD + String.valueOf(receipt_total) + setStringLength("", PAPER_WIDTH - String.valueOf(receipt_total).length() - 5) + RToL("סה\"כ:") + LF + LF);

                                // print the comment of the receipt
                                posPtr.printNormal(ALIGN_RIGHT + reverseOfHebrew(comments) + setStringLength("", PAPER_WIDTH - comments.length() - 5) + RToL("הערה:") + LF + LF);

                                // print the receiver's name field
                                posPtr.printNormal(BOLD + ALIGN_RIGHT + DOUBLE_SIZE + RToL("שם המקבל:") + LF + LF + LF);

                                drawLine(posPtr);

                                // print the client's signature
                                posPtr.printNormal(BOLD + ALIGN_RIGHT + DOUBLE_SIZE + RToL("חתימה:") + LF + LF + LF);
                                posPtr.lineFeed(5);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every outcome of onPostExecute, so the connection is closed after each
                // receipt job.
                try {
                    mSewooConnect.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /***
     * Gets the company details from the server and prints a credit transaction slip
     * @param fullDetails the transaction details from the Payment Gateway
     * @throws UnsupportedEncodingException
     */
    public void printICreditSlip(final ICredit_Transaction_Full_Details fullDetails) throws UnsupportedEncodingException {
        // Unlike the other jobs, the background step here only fetches company details; the header
        // and all transaction lines print together in onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // This request repeats getCompanyDetails inline: a POST to the company
                    // endpoint with only api_token in the body.
                    URL url = new URL(SERVER_URL + "Company.Details");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    // Connect and read timeouts of 240 seconds each, so a stalled server can delay
                    // the job for several minutes before "Fail" is returned.
                    con.setConnectTimeout(240 * 1000);
                    con.setReadTimeout(240 * 1000);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("api_token", TOKEN);
                    } catch (JSONException e) {
                        return "Fail";
                    }
                    OutputStream os = con.getOutputStream();
                    os.write(jsonObject.toString().getBytes());
                    os.flush();
                    // Any status other than 200 counts as failure, so the body of an error reply
                    // is never read.
                    if (con.getResponseCode() != 200) {
                        return "Fail";
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder outputJSON = new StringBuilder();
                    String inline;
                    while ((inline = br.readLine()) != null) {
                        outputJSON.append(inline);
                    }
                    con.disconnect();
                    return outputJSON.toString();
                } catch (IOException e) {
                    return "Fail";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed company fetch prints only the failure notice; no transaction lines are
                // printed and the job disconnects.
                if (result.equals("Fail")) {
                    try {
                        posPtr.printNormal(BOLD + ALIGN_RIGHT + RToL("הדפסה נכשלה:") + LF + LF + LF);
                        posPtr.lineFeed(5);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String company_name = jsonObject.getJSONObject("data").getString("name");
                        String company_id = jsonObject.getJSONObject("data").getString("company_id");
                        String phone = jsonObject.getJSONObject("data").getString("phone");
                        String fax = jsonObject.getJSONObject("data").getString("fax");
                        String street = jsonObject.getJSONObject("data").getString("street");

                        try {
                            // print the company details
                            printCompanyName(posPtr, company_name, company_id, phone, fax, street);
                            drawLine(posPtr);

                            // The terminal name is reversed as a whole string by RToL, while the
                            // card name below goes through reverseOfHebrew word by word.
                            posPtr.printNormal(RToL(fullDetails.getTerminalName()) + setStringLength("", PAPER_WIDTH - fullDetails.getTerminalName().length() - 8) + RToL("שם מסוף:") + LF);
                            posPtr.printNormal(fullDetails.getTerminalNum() + setStringLength("", PAPER_WIDTH - fullDetails.getTerminalNum().length() - 10) + RToL("מספר מסוף:") + LF);
                            posPtr.printNormal(fullDetails.getSolekSapak() + setStringLength("", PAPER_WIDTH - fullDetails.getSolekSapak().length() - 9) + RToL("סולק ספק:") + LF);
                            posPtr.printNormal(fullDetails.getVersion() + setStringLength("", PAPER_WIDTH - fullDetails.getVersion().length() - 10) + RToL("גרסת שב\"א:") + LF);
                            posPtr.printNormal(reverseOfHebrew(fullDetails.getCardName()) + setStringLength("", PAPER_WIDTH - fullDetails.getCardName().length() - 9) + RToL("שם כרטיס:") + LF);
                            posPtr.printNormal(fullDetails.getCardNum() + setStringLength("", PAPER_WIDTH - fullDetails.getCardNum().length() - 11) + RToL("מספר כרטיס:") + LF);
                            posPtr.printNormal(BOLD + fullDetails.getAuthNum() + setStringLength("", PAPER_WIDTH - fullDetails.getAuthNum().length() - 10) + RToL("מספר שובר:") + LF);
                            // The type code is mapped to a Hebrew name, reversed for printing, and
                            // mapped a second time to measure its length for the padding.
                            posPtr.printNormal(RToL(getTransactionTypeName(fullDetails.getTransactionType())) + setStringLength("", PAPER_WIDTH - getTransactionTypeName(fullDetails.getTransactionType()).length() - 9) + RToL("סוג עסקה:") + LF);
                            // The transaction time arrives as a string of epoch milliseconds.
                            // Example: the formatted date is 19 characters long, so 32 - 19 - 6 =
                            // 7 spaces precede the label.
                            posPtr.printNormal(getDateByMillis(Long.parseLong(fullDetails.getTransactionDatetime())) + setStringLength("", PAPER_WIDTH - getDateByMillis(Long.parseLong(fullDetails.getTransactionDatetime())).length() - 6) + RToL("תאריך:") + LF);
                            // The numeric payment values are concatenated directly, while
                            // String.valueOf gives the length used for padding.
                            posPtr.printNormal(fullDetails.getNumOfPayment() + setStringLength("", PAPER_WIDTH - String.valueOf(fullDetails.getNumOfPayment()).length() - 13) + RToL("מספר תשלומים:") + LF);
                            posPtr.printNormal(fullDetails.getFirstAmount() + setStringLength("", PAPER_WIDTH - String.valueOf(fullDetails.getFirstAmount()).length() - 12) + RToL("תשלום ראשון:") + LF);
                            posPtr.printNormal(fullDetails.getNonFirstAmount() + setStringLength("", PAPER_WIDTH - String.valueOf(fullDetails.getNonFirstAmount()).length() - 11) + RToL("תשלום קבוע:") + LF);
                            // Currency codes 1 and 2 have names; any other code prints the "other"
                            // name.
                            posPtr.printNormal(RToL(getCurrencyByCode(fullDetails.getCurrency())) + setStringLength("", PAPER_WIDTH - getCurrencyByCode(fullDetails.getCurrency()).length() -5) + RToL("מטבע:") + LF);
                            posPtr.printNormal(BOLD + String.valueOf(fullDetails.getAmount()) + setStringLength("", PAPER_WIDTH - String.valueOf(fullDetails.getAmount()).length() - 11) + RToL("סכום העסקה:") + LF);

                            drawLine(posPtr);

                            // Prints a double-size phone label followed by blank lines, separated
                            // from the signature label by a rule.
                            posPtr.printNormal(BOLD + ALIGN_RIGHT + DOUBLE_SIZE + RToL("טלפון:") + LF + LF + LF);

                            drawLine(posPtr);

                            // print the customer signature
                            posPtr.printNormal(BOLD + ALIGN_RIGHT + DOUBLE_SIZE + RToL("חתימת לקוח:") + LF + LF + LF);

                            posPtr.lineFeed(5);

                            // The first print of a slip asks in a dialog whether to print another
                            // copy. OK sets printSlipCopy and calls this method again, which
                            // re-fetches the company details, reprints the whole slip and, with
                            // the flag set, skips this branch and disconnects.
                            if (!printSlipCopy) {
                                new AlertDialog.Builder(mActivity)
                                        .setMessage("להדפיס ספח נוסף?")
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The cancel button and dismissing the dialog both
                                                // close the connection, so every answer to the
                                                // prompt ends with a disconnect.
                                                disconnectPrinter();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                disconnectPrinter();
                                            }
                                        })
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    printSlipCopy = true;
                                                    // Starts a new AsyncTask from the dialog's click
                                                    // handler; the slip data is reused, but the company
                                                    // details are fetched from the server again.
                                                    printICreditSlip(fullDetails);
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).show();
                                // The connection stays open until the prompt is answered.
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // This disconnect is skipped while the prompt for a copy is showing. The
                    // connection is then closed when the prompt is declined or after the copy.
                    mSewooConnect.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * close the printer connection
     */
    private void disconnectPrinter() {
        // Called from the dialog handlers, where no exception may escape, so any failure is only
        // logged.
        try {
            mSewooConnect.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * print the company name and details
     * @param posPtr the printer pointer
     * @param company_name the company name
     * @param company_id the company id
     * @param phone the company phone number
     * @param fax the company fax number
     * @param street the company address
     * @throws UnsupportedEncodingException
     */
    private void printCompanyName(ESCPOSPrinter posPtr, String company_name, String company_id, String phone, String fax, String street) throws UnsupportedEncodingException {
        // Each line subtracts its label's length (8, 8, 6, 4 and 6) from the width; the company
        // name and street go through reverseOfHebrew, while the id, phone and fax print as given.
        posPtr.printNormal(reverseOfHebrew(company_name) + setStringLength("", PAPER_WIDTH - company_name.length() - 8) + RToL("שם חברה:") + LF);
        posPtr.printNormal(company_id + setStringLength("", PAPER_WIDTH - company_id.length() - 8) + RToL("ח.פ/ע.מ:") + LF);
        posPtr.printNormal(phone + setStringLength("", PAPER_WIDTH - phone.length() - 6) + RToL("טלפון:") + LF);
        posPtr.printNormal(fax + setStringLength("", PAPER_WIDTH - fax.length() - 4) + RToL("פקס:") + LF);
        posPtr.printNormal(reverseOfHebrew(street) + setStringLength("", PAPER_WIDTH - street.length() - 6) + RToL("כתובת:") + LF);
    }

    /**
     * this method gets the document details from the server
     * @param doc_type the type of the document to get details from
     * @param doc_number the number of the document to get details from
     * @return the document details or "Fail" if failed
     */
    private String getDocumentDetails(String doc_type, String doc_number) {
        // Posts api_token, document_type and document_number as JSON and returns the raw reply. A
        // JSON build error, a non-200 status or any IOException yields "Fail", and callers test
        // for that exact string.
        try {
            URL url = new URL(SERVER_URL + "Document.Details");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240 * 1000);
            con.setReadTimeout(240 * 1000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                jsonObject.put("document_type", doc_type);
                jsonObject.put("document_number", doc_number);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonObject.toString().getBytes());
            os.flush();
            if (con.getResponseCode() != 200) {
                return "Fail";
            }
            // Reply lines are joined without separators, which JSON does not need between tokens.
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder outputJSON = new StringBuilder();
            String inline;
            while ((inline = br.readLine()) != null) {
                outputJSON.append(inline);
            }
            con.disconnect();
            return outputJSON.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    /**
     * this method gets the receipt details from the server
     * @param receipt_type the type of the receipt to get details from
     * @param receipt_number the number of the receipt to get details from
     * @return the receipt details or "Fail" if failed
     */
    private String getReceiptDetails(String receipt_type, String receipt_number) {
        // Same request shape as getDocumentDetails, sent to the receipt endpoint with receipt_type
        // and receipt_number.
        try {
            URL url = new URL(SERVER_URL + "Receipt.Details");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240 * 1000);
            con.setReadTimeout(240 * 1000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
                jsonObject.put("receipt_type", receipt_type);
                jsonObject.put("receipt_number", receipt_number);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();
            if (con.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder outputJSON = new StringBuilder();
            String inline;
            while ((inline = br.readLine()) != null) {
                outputJSON.append(inline);
            }
            con.disconnect();
            return outputJSON.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    /**
     * this method gets the company details from the server
     * @return the company details or "Fail" if failed
     */
    private String getCompanyDetails() {
        // Posts only api_token; called on the worker thread by the document and receipt jobs
        // before their main fetch.
        try {
            URL url = new URL(SERVER_URL + "Company.Details");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240 * 1000);
            con.setReadTimeout(240 * 1000);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("api_token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();
            if (con.getResponseCode() != 200) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder outputJSON = new StringBuilder();
            String inline;
            while ((inline = br.readLine()) != null) {
                outputJSON.append(inline);
            }
            con.disconnect();
            return outputJSON.toString();
        } catch (IOException e) {
            return "Fail";
        }
    }

    /**
     * this method builds a string of spaces that keeps the price column
     * aligned with the price and the quantity range
     * @param price the the item price
     * @param count the length of the column we draw
     * @return the spaces string
     */
    private String drawSpace(String price, int count) {
        // Returns counter - 1 spaces because the loop starts at 1. For price "125.0" and count 10,
        // counter is 5 and 4 spaces come back; a counter of 1 or less gives an empty string.
        int counter = count - price.length();
        String toReturn = "";
        for (int i = 1; i < counter; i++) {
            toReturn += " ";
        }
        return toReturn;
    }


    /**
     * draw a line of underscore
     * @param posPtr the printer pointer
     * @throws UnsupportedEncodingException
     */
    private void drawLine(ESCPOSPrinter posPtr) throws UnsupportedEncodingException {
        // Prints a rule of underscores followed by two line feeds, so a blank line follows every
        // separator.
        String str = "________________________________";
        posPtr.printNormal(str + LF + LF);
    }


    /**
     * transfer date in millis to a date
     * @param date the date in millis
     * @return the dated string
     */
    private String getDateByMillis(long date){
        // hh is the 12-hour clock hour with no AM/PM marker; Calendar.getInstance uses the
        // device's default time zone and locale.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return simpledateformat.format(calendar.getTime());
    }

    /***
     * we get from the server a to z, but we need to print z to a for hebrew fonts
     * @param value The text we want to print
     * @return The reversed text
     */
    private String RToL(String value) {
        // Reverses the characters of the whole string, so a label such as "סוכן:" comes out with
        // its colon first; a null value throws NullPointerException from the StringBuffer
        // constructor.
        String str = "";
        StringBuffer strBuf = new StringBuffer(value);
        str = strBuf.reverse().toString();
        return str;
    }

    /***
     * output additional chars in order to align the text
     * @param str the text we want to print
     * @param MaxWidth the maximum string length to print
     * @return a formatted string
     */
    private String setStringLength(String str, int MaxWidth) {
        // Appends spaces until the length reaches MaxWidth. Callers pass "", so the result is
        // exactly MaxWidth spaces, or empty when MaxWidth is zero or negative.
        String newString = str;
        int count = str.length();
        while (count < MaxWidth) {
            newString += " ";
            count++;
        }
        return newString;
    }


    /***
     * we get from the server a to z, but we need to print z to a for hebrew fonts
     * @param str The text we want to print
     * @return The reversed text
     */
    private String reverseOfHebrew(String str) {
        // Words are split on single spaces. Each word that passes isHebrewFont has its letters
        // reversed, and each word is placed before the ones already built, so word order is
        // reversed too. Example: "A B C" builds "A", then "B A", then "C B A".
        String[] arr = str.split(" ");
        String temp = "";
        for (int i = 0; i < arr.length; i++) {
            if (isHebrewFont(arr[i]))
                arr[i] = RToL(arr[i]);
            if (i != 0)
                temp = arr[i].concat(" " + temp);
            else
                temp = arr[i].concat(temp);
        }
        return temp;
    }


    /***
     * check if a string contains hebrew strings
     * @param word the text we want check
     * @return a boolean with hebrew indication
     */
    private boolean isHebrewFont(String word) {
        // The string array is loaded from resources on every call, once per word; a word matches
        // when it contains any entry of the array.
        String[] letter = mActivity.getResources().getStringArray(R.array.letter);
        for (String l : letter) {
            if (word.contains(l))
                return true;
        }
        return false;
    }


    /**
     * this method prints the customer balance through the balance tab
     * @param context the context we use in this method
     * @param jsonObject the json object returned from the balance API call
     * @param cust_code the customers card code
     */
    public void printCustomerBalance(Context context, String jsonObject, String cust_code) {


        // Runs synchronously on the caller's thread. Text is rendered by printAndroidFont rather
        // than printNormal, so no manual reversal or padding is applied.
        try{
            DB_QuateVo_Handler db_quatevo_handler = new DB_QuateVo_Handler(context);

            // The card is looked up in the local database by cust_code. When none is found the
            // name line is skipped, but the balance still prints.
            BPCard bpCard = db_quatevo_handler.getBPCard(cust_code);

            JSONObject object = new JSONObject(jsonObject);
            // A reply that is not JSON, or has no data.balance, throws JSONException, and nothing
            // is printed.
            double balance = object.getJSONObject("data").getDouble("balance");
            // temp keeps the sign while balance becomes the absolute value: -150.5 prints as
            // "(150.5)", and 150.5 prints as is.
            double temp = balance;

            if(temp < 0)
                balance = -balance;

            try {
                if (bpCard != null) {
                    posPtr.printAndroidFont(Typeface.DEFAULT, true, String.format("%s", bpCard.getCardName()), 384, 26, 1);
                }
                posPtr.lineFeed(1);
                posPtr.printAndroidFont(Typeface.DEFAULT, true, String.format("%s %s", "יתרת לקוח", temp < 0? "(" + balance + ")" : balance), 384, 26, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // lineFeed(4) still runs when printAndroidFont threw IOException, because it sits
            // outside the inner try.
            posPtr.lineFeed(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the currency by it's code
     * @param currency the currency code
     * @return the currency name
     */
    private String getCurrencyByCode(int currency) {
        // Codes other than 1 and 2, including 0, keep the "other" name; call sites reverse the
        // result with RToL.
        String toReturn = "אחר";
        switch (currency) {
            case 1:
                toReturn = "ש\"ח";
                break;
            case 2:
                toReturn = "דולר";
                break;
        }
        return toReturn;
    }

    /**
     * get the transaction type name by it's code
     * @param transaction_type the transaction type code
     * @return the transaction type name
     */
    private String getTransactionTypeName(int transaction_type) {
        // Types other than 1 and 2 keep the "other" name; the result is reversed and measured at
        // the call site.
        String temp = "אחר";
        switch (transaction_type) {
            case 1:
                temp = "כרטיס מגנטי";
                break;
            case 2:
                temp = "טלפונית";
                break;
        }
        return temp;
    }


}
