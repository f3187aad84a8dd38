/*
 * Prints sales documents, receipts, customer ledger statements and a customer balance on a Sewoo
 * ESC/POS printer, building every line as text padded to fixed column widths. Each public print
 * method checks printer status, reads its data (a JSON string, or ledger entries and a card),
 * assembles lines in StringBuilders and sends them with printNormal, then disconnects through
 * SewooConnect. Right-to-left text is produced by reversing characters and word order (RToL,
 * reverseOfHebrew) before it is sent. Fields such as the price-hiding flag and the description cut
 * index carry state from one call to the next, so call order matters.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.sewoo.jpos.printer.ESCPOSPrinter;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;

import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the printer object, the connection helper and the preferences; the price
 * flag, discount flag, makor text and description cut index are instance fields that keep their
 * values between print calls on the same instance.
 */
public class Sewoo_Printer_4_Inch {

    /**
     * Count of underscores in every horizontal rule from drowLine; it also equals the width of an
     * item row in the discount layout, 7+7+6+7+6+1+19+14+2 = 69 characters.
     */
    private final int PAGE_WIDTH = 69;
    private final int SPACER = 15;
    private final int SIDE_SPACERS = 30;

    private final char ESC = 0x1b;
    private final char LF = 0x0a;

    private final String ALIGN_LEFT = "";
    private final String ALIGN_RIGHT = "";
    private final String ALIGN_CENTER = "";
    private final String DOUBLE_WIDE = "";
    private final String DOUBLE_HIGH = "";
    private final String BOLD = "";

    private Activity activity;
    /**
     * The ESC/POS printer handle every print method writes to; it is built with windows-1255 as
     * its encoding.
     */
    private ESCPOSPrinter posPtr;
    private boolean is_printable_makor;
    /**
     * Text placed in the 5-character field at the start of each document and receipt title row.
     */
    private String text_makor = "";
    /**
     * Cut index written by getFirstSubStringUnit_description and read by
     * getRestSubStringUnit_description, so the two must be called in that order on the same
     * description string before the next item is processed.
     */
    private int point29ToCutDescription;
    private SharedPreferences preferences;
    /**
     * Chooses between the plain and the discount layout in printDocumentCopy; it is reloaded from
     * preferences on each document and statement call.
     */
    private boolean withDiscount;

    /**
     * Connection helper built with the activity and a null second argument; every JSON-based print
     * method calls disconnect on it when it finishes.
     */
    private SewooConnect mSewooConnect;
    /**
     * When true, prices, line totals, document totals and payment amounts print as "*.*".
     * printDocumentCopy recomputes it, while printReceiptCopy only reads it, so a receipt uses
     * whatever the constructor or the latest document call left here.
     */
    private boolean mPrintWithoutPrice;
    /**
     * Database handler used to look up barcodes; a new one is created for each document's item
     * loop.
     */
    private DB_QuateVo_Handler handler;
    private BPCard mBPCard;


    /**
     * Binds the printer to an activity: the activity supplies string resources, the letter array
     * and the "printer_settings" preferences read by every print method.
     */
    public Sewoo_Printer_4_Inch(Activity activity_) {
        this.activity = activity_;
        // windows-1255 is the encoding the ESC/POS object uses for the text passed to printNormal.
        posPtr = new ESCPOSPrinter("windows-1255");
        mSewooConnect = new SewooConnect(activity_, null);
        preferences = activity_.getSharedPreferences("printer_settings", Context.MODE_PRIVATE);
        // Initial price-hiding value from preferences, without the per-document-type check;
        // printReceiptCopy relies on it when no document has been printed yet.
        mPrintWithoutPrice = preferences.getBoolean("print_without_price", false);
    }

    /**
     * Prints a sales document from a JSON string whose "data" object holds header fields, an
     * "items" array and an optional "payments" array. It returns the printer status if that is
     * non-zero; in every other path, including JSON failures after printing has begun, it returns
     * 0. printPrice 0 forces prices to print, 1 forces them hidden, and any other value keeps the
     * preference and document-type rule. A non-numeric customer_balance throws
     * NumberFormatException out of the method before the printer is checked.
     */
    public int printDocumentCopy(String result, String customer_balance, boolean is_printable_makor_, int printPrice) throws UnsupportedEncodingException {

        String balance = customer_balance;
        JSONObject inv_data = null;
        // Flips the sign shown for the balance: a positive value gains a leading minus, any other
        // value loses its minus signs. For example "150.5" becomes "-150.5", "-20" becomes "20"
        // and "0" stays "0"; a null balance stays null.
        if (balance != null) {
            if (Double.parseDouble(balance) > 0)
                balance = "-" + customer_balance;
            else
                balance = balance.replaceAll("-", "");
        }
        // printerCheck refreshes the status that the following status() calls read, so it must run
        // before the readiness test.
        posPtr.printerCheck();

        // a non-zero status means the printer is not ready
        if (posPtr.status() != 0) {

            return posPtr.status();
        }
        // is_printable_makor only records the argument; the makor title text is taken from
        // text_makor.
        is_printable_makor = is_printable_makor_;
        if (is_printable_makor_)
            text_makor = "";


        try {
            // Everything is read from the "data" object; a missing key or wrong type throws
            // JSONException, which is caught at the end of the method, so anything already sent to
            // the printer stays printed and the remaining sections are skipped.
            inv_data = new JSONObject(result).getJSONObject("data");

            // Every header field is read with getString, so each key must exist; numbers are kept
            // as their JSON text and printed unformatted.
            String company_id = inv_data.getString("company_id");
            String company_name = inv_data.getString("company_name");
            String company_address = inv_data.getString("company_address");
            String company_phone = inv_data.getString("company_phone");
            String company_fax = inv_data.getString("company_fax");
            String document_type = inv_data.getString("document_type");
            String document_number = inv_data.getString("document_number");
            String document_date = inv_data.getString("document_date");
            String documnet_time = inv_data.getString("documnet_time");
            String customer_id = inv_data.getString("customer_id");
            String customer_name = inv_data.getString("customer_name");
            String customer_id_number = inv_data.getString("customer_id_number");
            String customer_address = inv_data.getString("customer_address");
            String customer_city = inv_data.getString("customer_city");
            String customer_phone = inv_data.getString("customer_phone");
            String agent_id = inv_data.getString("agent_id");
            String total_without_vat = inv_data.getString("total_without_vat");
            String discount_percent = inv_data.getString("discount_percent");
            String discount_amount = inv_data.getString("discount_amount");
            String vat_percent = inv_data.getString("vat_percent");
            String total_vat = inv_data.getString("total_vat");
            String document_total = inv_data.getString("document_total");

            // The discount preference and the show-balance preference are read per document, so
            // changing a setting takes effect on the next print without recreating this object.
            withDiscount = preferences.getBoolean("print_with_discount", false);
            Boolean show_balance = preferences.getBoolean("print_customer_balance", false);

            // Prices are hidden only if both the preference is set and
            // Constants.printPriceByDocType returns true for this document type.
            mPrintWithoutPrice = preferences.getBoolean("print_without_price", false) && Constants.printPriceByDocType(activity, document_type);
            // The override replaces the computed flag: 0 shows prices, 1 hides them, and any other
            // printPrice leaves the preference result in place.
            switch (printPrice) {
                case 0:
                    mPrintWithoutPrice = false;
                    break;
                case 1:
                    mPrintWithoutPrice = true;
                    break;
            }

            JSONArray items_array;
            StringBuilder strTemp = new StringBuilder();

            // The plain layout has a 57-character item row without discount and gross-price
            // columns; the else branch holds the discount layout, which repeats this flow with two
            // extra columns.
            if (!withDiscount) {

                strTemp.append("\n");
                // Company name and address go through reverseOfHebrew so that words containing
                // Hebrew letters read correctly on a left-to-right printer.
                strTemp.append(reverseOfHebrew(company_name));
                strTemp.append("\n");
                strTemp.append(reverseOfHebrew(company_address));
                strTemp.append("\n");
                strTemp.append(company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1));
                strTemp.append("\n");
                strTemp.append(company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3));

                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

                strTemp = new StringBuilder();
                strTemp.append("\n");
                // Title row of 5 + 39 + 15 characters: the makor text and document type are padded
                // and then reversed, so their padding lands on the left of the reversed text; a
                // longer value widens its field because setStringLength never truncates.
                strTemp.append(RToL(setStringLength(text_makor, 5)) + setStringLength(document_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2), 39) + RToL(setStringLength(document_type, 15)));

                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

                strTemp = new StringBuilder();
                strTemp.append("\n");
                strTemp.append(document_date + " " + documnet_time);
                // Right-aligns the customer label and name by padding with 42 minus the name
                // length; for a 10-character name that is 32 spaces, and a name of 42 or more
                // characters gets no padding.
                strTemp.append(setStringLength("", 42 - customer_name.length()) + reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name));
                strTemp.append("\n");
                strTemp.append(customer_phone + " - " + reverseOfHebrew(customer_city) + " ," + reverseOfHebrew(customer_address));
                strTemp.append("\n");
                // Agent, customer id number and customer id share one line, with 44 minus their
                // combined lengths as the gap; a negative gap adds nothing.
                strTemp.append(agent_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_2) + setStringLength("", 44 - customer_id_number.length() - customer_id.length() - agent_id.length()) + customer_id_number + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " + customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4));

                posPtr.printNormal(strTemp.toString() + "\n");

                // The balance line is printed only when the customer balance preference is on,
                // using the balance whose sign was flipped above.
                if (show_balance) {
                    posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
                    posPtr.printNormal("\n" + balance + " " + reverseOfHebrew("יתרת לקוח") + "\n");
                }
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

                strTemp = new StringBuilder();
                strTemp.append("\n\n");

                // Column titles are padded to the item column widths (2, 14, 20, 6, 7, 7) and the
                // whole row is reversed, so the first title ends up at the right edge where the
                // line number column sits.
                strTemp.append(RToL(
                        setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_1), 2)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_2), 14)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_3), 19 + 1)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_4), 6)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_5), 7)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_7), 7)));
                strTemp.append("\n");
                // Second title row under the first, built and reversed the same way, with blank
                // fields where a column has only one title.
                strTemp.append(
                        RToL(setStringLength("", 3)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_8), 13)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_9), 19 + 1)
                                + setStringLength("", 6)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_12), 7)
                                + setStringLength("", 7)));

                posPtr.printNormal(strTemp.toString() + "\n");

                strTemp = new StringBuilder();
                //items row
                float quantity_total = 0;
                // Items are required: a missing "items" array or item field aborts the rest of the
                // document through the outer catch.
                items_array = inv_data.getJSONArray("items");
                handler = new DB_QuateVo_Handler(activity);
                for (int j = 0; j < items_array.length(); j++) {
                    String line = items_array.getJSONObject(j).getString("line");

                    String catalog_number = items_array.getJSONObject(j).getString("catalog_number");

                    // With the barcode preference on, which is the default when unset, the catalog
                    // number from JSON is replaced by the database barcode looked up by item_id.
                    if (preferences.getBoolean("print_for_barcode", true)) {
                        catalog_number = handler.getBarcodeNumberByItemNumber(items_array.getJSONObject(j).getString("item_id"));
                    }

                    // The description is reversed for right-to-left output before its length is
                    // measured, so the wrap decision below uses the printed form.
                    String description = reverseOfHebrew(items_array.getJSONObject(j).getString("description"));
                    String quantity = items_array.getJSONObject(j).getString("quantity");
                    String bruto_price_nis = items_array.getJSONObject(j).getString("bruto_price_nis");
                    String discount = items_array.getJSONObject(j).getString("discount");
                    String price_nis = items_array.getJSONObject(j).getString("price_nis");
                    String total_line = items_array.getJSONObject(j).getString("total_line");


                    // Quantity, net price and line total are rounded to two decimals through a
                    // float, for example "3.14159" becomes "3.14"; a non-numeric value throws
                    // NumberFormatException, which is not caught here.
                    quantity = String.valueOf(round(Float.valueOf(quantity), 2));
                    price_nis = String.valueOf(round(Float.valueOf(price_nis), 2));
                    total_line = String.valueOf(round(Float.valueOf(total_line), 2));
                    // The quantity total adds the rounded quantities, so it matches the figures
                    // printed on each row.
                    quantity_total = quantity_total + Float.valueOf(quantity);


                    // Masking happens after rounding and summing, so the quantity total is still
                    // correct when prices are hidden.
                    if (mPrintWithoutPrice) {
                        price_nis = "*.*";
                        total_line = "*.*";
                    }

                    // Catalog numbers longer than 14 characters are shortened to "~" plus their
                    // last 8 characters; a 15-character value "123456789012345" becomes
                    // "~89012345", which fits the 14-character column.
                    if (catalog_number.length() > 14) {
                        catalog_number = "~" + catalog_number.substring(catalog_number.length() - 8, catalog_number.length());

                    }

                    // Descriptions under 20 characters fit the 19-character column on one row;
                    // longer ones are split by the two description helpers into a row part and a
                    // following line.
                    if (description.length() < 20) {

                        strTemp.append("\n");

                        // Each value is right-aligned by prefixing width minus length spaces;
                        // "12.5" in the 7-wide column gets 3 spaces, while a value longer than its
                        // column gets none and pushes the rest of the row right.
                        strTemp.append(setStringLength("", 7 - total_line.length()) + total_line);

                        strTemp.append(setStringLength("", 7 - price_nis.length()) + price_nis);
                        strTemp.append(setStringLength("", 6 - quantity.length()) + quantity);
                        strTemp.append(" ");
                        strTemp.append(setStringLength("", 19 - description.length()) + description);

                        strTemp.append(setStringLength("", 14 - catalog_number.length()) + catalog_number);
                        strTemp.append(setStringLength("", 3 - line.length()) + line);
                    } else {

                        strTemp.append("\n");

                        strTemp.append(setStringLength("", 7 - total_line.length()) + total_line);

                        strTemp.append(setStringLength("", 7 - price_nis.length()) + price_nis);
                        strTemp.append(setStringLength("", 6 - quantity.length()) + quantity);
                        strTemp.append(" ");
                        // The right-hand words of the reversed description fill the 19-character
                        // column; this call also sets point29ToCutDescription for the next call.
                        strTemp.append(getFirstSubStringUnit_description(description, 19));

                        strTemp.append(setStringLength("", 14 - catalog_number.length()) + catalog_number);
                        strTemp.append(setStringLength("", 3 - line.length()) + line);
                        strTemp.append("\n");
                        // The words left over go on their own line after the row, taken from the
                        // cut index set by the previous call.
                        strTemp.append(getRestSubStringUnit_description(description, 13));

                    }
                }
                // Document totals are masked only after the item loop; discount percent and amount
                // still print in this plain layout.
                if (mPrintWithoutPrice) {
                    total_without_vat = "*.*";
                    total_vat = "*.*";
                    document_total = "*.*";
                }
                strTemp.append("\n");
                strTemp.append(drowLine(PAGE_WIDTH) + "\n");
                // The quantity total is left-aligned in a 39-character field under the closing
                // rule of the item table.
                strTemp.append(setStringLength(String.valueOf(quantity_total), 39));

                // Totals go into a separate builder because the payments below are appended to
                // strTemp after the items, and the totals must print after the payments.
                StringBuilder strTotals = new StringBuilder();
                strTotals.append("\n\n");
                // Each totals line is 7 spaces, the value, a fixed gap and a resource label; the
                // gaps are constant, so longer values shift their labels right.
                strTotals.append(setStringLength("", 7) + total_without_vat + setStringLength("", 9) + activity.getString(R.string.Task_Star_Printer_print_table_footer_1));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + discount_percent + "%" + setStringLength("", 16) + activity.getString(R.string.Task_Star_Printer_print_table_footer_2));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + discount_amount + setStringLength("", 7) + activity.getString(R.string.Task_Star_Printer_print_table_footer_3));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + total_vat + setStringLength("", 10) + vat_percent + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_4));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + document_total + setStringLength("", 10) + activity.getString(R.string.Task_Star_Printer_print_table_footer_5));
                strTotals.append("\n");

                //payments
                try {
                    // Payments have their own try, so a missing "payments" array or payment field
                    // is only logged and the item table, totals and footer still print; payments
                    // appended before a failure are kept.
                    items_array = inv_data.getJSONArray("payments");

                    for (int j = 0; j < items_array.length(); j++) {

                        String line_number = items_array.getJSONObject(j).getString("line_number");
                        String details = items_array.getJSONObject(j).getString("details");
                        String payment_type = items_array.getJSONObject(j).getString("payment_type");
                        String number = items_array.getJSONObject(j).getString("due_date");
                        String amount = items_array.getJSONObject(j).getString("amount");
                        // Payment amounts follow the same price-hiding flag as the items.
                        if (mPrintWithoutPrice)
                            amount = "*.*";

                        String bank, check_number, branch, account_number;

                        // The payment type text is compared with the payment_type1 and
                        // payment_type2 resources; any other type uses the third layout with
                        // branch and account number fields.
                        if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type1))) {
                            strTemp.append("\n");
                            strTemp.append(line_number);

                            // Each line is the value followed by its label padded to 20 and
                            // reversed, which puts the padding before the label text; the label
                            // for a field is appended before the newline that starts the next
                            // value.
                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                            strTemp.append("\n");
                            strTemp.append(reverseOfHebrew(details));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(payment_type));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                            strTemp.append("\n");
                            strTemp.append(number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                            strTemp.append("\n");
                            strTemp.append(amount);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                            strTemp.append("\n");
                            strTemp.append(drowLine(PAGE_WIDTH));
                            strTemp.append("\n");
                        } else if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type2))) {
                            // check
                            check_number = items_array.getJSONObject(j).getString("check_number");
                            // Check payments additionally require check_number, bank, branch and
                            // account_number; a missing one ends the payment section through the
                            // catch below.
                            bank = items_array.getJSONObject(j).getString("bank");
                            branch = items_array.getJSONObject(j).getString("branch");
                            account_number = items_array.getJSONObject(j).getString("account_number");

                            strTemp.append("\n");
                            strTemp.append(line_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                            strTemp.append("\n");
                            strTemp.append(reverseOfHebrew(details));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(payment_type));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                            strTemp.append("\n");
                            strTemp.append(check_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_6), 20)));
                            strTemp.append("\n");
                            strTemp.append(number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(bank));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_5), 20)));
                            strTemp.append("\n");
                            strTemp.append(branch);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_7), 20)));
                            strTemp.append("\n");
                            strTemp.append(account_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_8), 20)));
                            strTemp.append("\n");
                            strTemp.append(amount);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                            strTemp.append("\n");
                            strTemp.append(drowLine(PAGE_WIDTH));
                            strTemp.append("\n");
                        } else {
                            // Payments of any other type read branch and account_number and print
                            // them under the row_3 and row_4 labels, with due_date under row_10.
                            branch = items_array.getJSONObject(j).getString("branch");
                            account_number = items_array.getJSONObject(j).getString("account_number");

                            strTemp.append("\n");
                            strTemp.append(line_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                            strTemp.append("\n");
                            strTemp.append(reverseOfHebrew(details));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(payment_type));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                            strTemp.append("\n");
                            strTemp.append(branch);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_10), 20)));
                            strTemp.append("\n");
                            strTemp.append(number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                            strTemp.append("\n");
                            strTemp.append(account_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_11), 20)));
                            strTemp.append("\n");
                            strTemp.append(amount);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                            strTemp.append("\n");
                            strTemp.append(drowLine(PAGE_WIDTH));
                            strTemp.append("\n");
                        }
                    }
                } catch (JSONException e1) {
                    // Payment errors are only printed to the stack trace; no status is returned
                    // for them.
                    e1.printStackTrace();
                }

                // Print order: items, quantity total and payments, then totals, a rule, the
                // comments line and the closing text.
                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(strTotals.toString());
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
                // "comments" is read here, so if it is missing the JSONException skips the closing
                // text while everything before it is already printed.
                posPtr.printNormal(reverseOfHebrew(inv_data.getString("comments")) + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_6) + "\n\n\n\n\n\n");
                posPtr.printNormal(RToL(activity.getString(R.string.Task_Star_print_all_document3)) + "\n\n\n\n");
            } else {

                //print_with_discount = true
                strTemp.append("\n");
                // Discount layout: same header, customer and balance sections as the plain layout,
                // with gross price and discount columns added to the item table and discount
                // totals also masked when prices are hidden.
                strTemp.append(reverseOfHebrew(company_name));
                strTemp.append("\n");
                strTemp.append(reverseOfHebrew(company_address));
                strTemp.append("\n");
                strTemp.append(company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1));
                strTemp.append("\n");
                strTemp.append(company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3));

                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

                strTemp = new StringBuilder();
                strTemp.append("\n");
                strTemp.append(RToL(setStringLength(text_makor, 5)) + setStringLength(document_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2), 39) + RToL(setStringLength(document_type, 15)));

                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

                strTemp = new StringBuilder();
                strTemp.append("\n");
                strTemp.append(document_date + " " + documnet_time);
                strTemp.append(setStringLength("", 42 - customer_name.length()) + reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name));
                strTemp.append("\n");
                strTemp.append(customer_phone + " - " + reverseOfHebrew(customer_city) + " ," + reverseOfHebrew(customer_address));
                strTemp.append("\n");
                strTemp.append(agent_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_2) + setStringLength("", 44 - customer_id_number.length() - customer_id.length() - agent_id.length()) + customer_id_number + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " + customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4));

                posPtr.printNormal(strTemp.toString() + "\n");

                if (show_balance) {
                    posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
                    // In this layout the balance line also carries the document date and a
                    // date-specific Hebrew label.
                    posPtr.printNormal("\n" + balance + " " + reverseOfHebrew("") + " " + document_date + " " + reverseOfHebrew("יתרתכם נכון לתאריך") + "\n");
                }

                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

                strTemp = new StringBuilder();
                strTemp.append("\n\n");

                // Title widths 2, 14, 20, 6, 7, 6, 7, 7 add to 69, matching PAGE_WIDTH; the row is
                // reversed like the plain header.
                strTemp.append(RToL(
                        setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_1), 2)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_2), 14)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_3), 19 + 1)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_4), 6)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_5), 7)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_6), 6)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_5), 7)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_7), 7)));
                strTemp.append("\n");
                strTemp.append(
                        RToL(setStringLength("", 3)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_8), 14)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_9), 19 + 1)
                                + setStringLength("", 6)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_10), 7)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_11), 6)
                                + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_12), 7)
                                + setStringLength("", 7)));

                posPtr.printNormal(strTemp.toString() + "\n");

                strTemp = new StringBuilder();
                //items row
                float quantity_total = 0;
                items_array = inv_data.getJSONArray("items");
                handler = new DB_QuateVo_Handler(activity);

                // Item rows follow the plain layout's rules for barcode lookup, rounding, masking,
                // catalog shortening and description splitting.
                for (int j = 0; j < items_array.length(); j++) {
                    String line = items_array.getJSONObject(j).getString("line");
                    String catalog_number = items_array.getJSONObject(j).getString("catalog_number");

                    if (preferences.getBoolean("print_for_barcode", true)) {
                        catalog_number = handler.getBarcodeNumberByItemNumber(items_array.getJSONObject(j).getString("item_id"));
                    }

                    String description = reverseOfHebrew(items_array.getJSONObject(j).getString("description"));
                    String quantity = items_array.getJSONObject(j).getString("quantity");
                    String bruto_price_nis = items_array.getJSONObject(j).getString("bruto_price_nis");
                    String discount = items_array.getJSONObject(j).getString("discount");
                    String price_nis = items_array.getJSONObject(j).getString("price_nis");
                    String total_line = items_array.getJSONObject(j).getString("total_line");

                    quantity = String.valueOf(round(Float.valueOf(quantity), 2));
                    price_nis = String.valueOf(round(Float.valueOf(price_nis), 2));
                    total_line = String.valueOf(round(Float.valueOf(total_line), 2));
                    quantity_total = quantity_total + Float.valueOf(quantity);


                    if (mPrintWithoutPrice) {
                        price_nis = "*.*";
                        total_line = "*.*";
                    }

                    if (catalog_number.length() > 14) {
                        catalog_number = "~" + catalog_number.substring(catalog_number.length() - 8, catalog_number.length());

                    }

                    if (description.length() < 20) {

                        strTemp.append("\n");

                        strTemp.append(setStringLength("", 7 - total_line.length()) + total_line);

                        strTemp.append(setStringLength("", 7 - price_nis.length()) + price_nis);

                        // The discount and gross price are printed as their JSON text without
                        // rounding, and they are not masked when prices are hidden.
                        strTemp.append(setStringLength("", 6 - discount.length()) + discount);

                        strTemp.append(setStringLength("", 7 - bruto_price_nis.length()) + bruto_price_nis);

                        strTemp.append(setStringLength("", 6 - quantity.length()) + quantity);
                        strTemp.append(" ");
                        strTemp.append(setStringLength("", 19 - description.length()) + description);

                        strTemp.append(setStringLength("", 14 - catalog_number.length()) + catalog_number);
                        // The line number column is 2 wide here instead of 3, which keeps the row
                        // at 69 characters; a three-digit line number gets no padding.
                        strTemp.append(setStringLength("", 2 - line.length()) + line);
                    } else {

                        strTemp.append("\n");

                        strTemp.append(setStringLength("", 7 - total_line.length()) + total_line);

                        strTemp.append(setStringLength("", 7 - price_nis.length()) + price_nis);

                        strTemp.append(setStringLength("", 6 - discount.length()) + discount);

                        strTemp.append(setStringLength("", 7 - bruto_price_nis.length()) + bruto_price_nis);

                        strTemp.append(setStringLength("", 6 - quantity.length()) + quantity);
                        strTemp.append(" ");
                        strTemp.append(getFirstSubStringUnit_description(description, 19));

                        strTemp.append(setStringLength("", 14 - catalog_number.length()) + catalog_number);
                        strTemp.append(setStringLength("", 2 - line.length()) + line);
                        strTemp.append("\n");
                        strTemp.append(getRestSubStringUnit_description(description, 13));

                    }
                }

                // Unlike the plain layout, discount percent and discount amount are masked too.
                if (mPrintWithoutPrice) {
                    total_without_vat = "*.*";
                    discount_percent = "*.*";
                    discount_amount = "*.*";
                    total_vat = "*.*";
                    document_total = "*.*";
                }

                strTemp.append("\n");
                strTemp.append(drowLine(PAGE_WIDTH) + "\n");
                strTemp.append(setStringLength(String.valueOf(quantity_total), 39));

                StringBuilder strTotals = new StringBuilder();
                strTotals.append("\n\n");
                strTotals.append(setStringLength("", 7) + total_without_vat + setStringLength("", 9) + activity.getString(R.string.Task_Star_Printer_print_table_footer_1));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + discount_percent + "%" + setStringLength("", 16) + activity.getString(R.string.Task_Star_Printer_print_table_footer_2));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + discount_amount + setStringLength("", 7) + activity.getString(R.string.Task_Star_Printer_print_table_footer_3));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + total_vat + setStringLength("", 10) + vat_percent + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_4));
                strTotals.append("\n");
                strTotals.append(setStringLength("", 7) + document_total + setStringLength("", 10) + activity.getString(R.string.Task_Star_Printer_print_table_footer_5));
                strTotals.append("\n");

                //payments
                try {


                    // Same inner handling as the plain layout: a payment error is logged and the
                    // totals and footer still print.
                    items_array = inv_data.getJSONArray("payments");

                    for (int j = 0; j < items_array.length(); j++) {

                        String line_number = items_array.getJSONObject(j).getString("line_number");
                        String details = items_array.getJSONObject(j).getString("details");
                        String payment_type = items_array.getJSONObject(j).getString("payment_type");
                        String number = items_array.getJSONObject(j).getString("due_date");
                        String amount = items_array.getJSONObject(j).getString("amount");
                        if (mPrintWithoutPrice)
                            amount = "*.*";


                        String bank, check_number, branch, account_number;

                        if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type1))) {
                            strTemp.append("\n");
                            strTemp.append(line_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                            strTemp.append("\n");
                            strTemp.append(reverseOfHebrew(details));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(payment_type));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                            strTemp.append("\n");
                            strTemp.append(number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                            strTemp.append("\n");
                            strTemp.append(amount);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                            strTemp.append("\n");
                            strTemp.append(drowLine(PAGE_WIDTH));
                            strTemp.append("\n");
                        } else if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type2))) {
                            // check
                            check_number = items_array.getJSONObject(j).getString("check_number");
                            bank = items_array.getJSONObject(j).getString("bank");
                            branch = items_array.getJSONObject(j).getString("branch");
                            account_number = items_array.getJSONObject(j).getString("account_number");

                            strTemp.append("\n");
                            strTemp.append(line_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                            strTemp.append("\n");
                            strTemp.append(reverseOfHebrew(details));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(payment_type));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                            strTemp.append("\n");
                            strTemp.append(check_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_6), 20)));
                            strTemp.append("\n");
                            strTemp.append(number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(bank));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_5), 20)));
                            strTemp.append("\n");
                            strTemp.append(branch);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_7), 20)));
                            strTemp.append("\n");
                            strTemp.append(account_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_8), 20)));
                            strTemp.append("\n");
                            strTemp.append(amount);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                            strTemp.append("\n");
                            strTemp.append(drowLine(PAGE_WIDTH));
                            strTemp.append("\n");
                        } else {
                            branch = items_array.getJSONObject(j).getString("branch");
                            account_number = items_array.getJSONObject(j).getString("account_number");

                            strTemp.append("\n");
                            strTemp.append(line_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                            strTemp.append("\n");
                            strTemp.append(reverseOfHebrew(details));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                            strTemp.append("\n");
                            strTemp.append(RToL(payment_type));

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                            strTemp.append("\n");
                            strTemp.append(branch);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_10), 20)));
                            strTemp.append("\n");
                            strTemp.append(number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                            strTemp.append("\n");
                            strTemp.append(account_number);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_11), 20)));
                            strTemp.append("\n");
                            strTemp.append(amount);

                            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                            strTemp.append("\n");
                            strTemp.append(drowLine(PAGE_WIDTH));
                            strTemp.append("\n");
                        }


                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Printed in the same order as the plain layout.
                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(strTotals.toString());
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
                posPtr.printNormal(reverseOfHebrew(inv_data.getString("comments")) + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_6) + "\n\n\n\n\n\n");
                posPtr.printNormal(RToL(activity.getString(R.string.Task_Star_print_all_document3)) + "\n\n\n\n");

            }


        } catch (JSONException e) {
            // Any JSON failure ends printing at the point it occurred; the method still
            // disconnects and returns 0.
            e.printStackTrace();
        }

        try {
            // Disconnect runs after both layouts and after a JSON failure; its exceptions are only
            // logged.
            mSewooConnect.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Prints a customer ledger statement from the ledger entries and card; result must still parse
     * and contain a "data" object, or nothing after the status check is printed. A null bpcard
     * throws NullPointerException, and a non-numeric customer_balance throws NumberFormatException
     * before the printer is checked. Returns the printer status when non-zero, otherwise 0.
     */
    public int printKartesetDocument(String result, String customer_balance, boolean is_printable_makor_, List<GeneralLedger> listGL, BPCard bpcard) throws UnsupportedEncodingException {
        JSONObject inv_data;
        mBPCard = bpcard;
        // The printed name is card name plus first name when a first name exists, otherwise the
        // card name alone; removeClientName later uses this same string.
        String name = bpcard.getFirstName() != null ? bpcard.getCardName() + " " + bpcard.getFirstName() : bpcard.getCardName();

        // A non-positive balance loses its minus signs; a positive one is left as is.
        if (customer_balance != null) {

            if (!(Double.parseDouble(customer_balance) > 0))
                customer_balance = customer_balance.replaceAll("-", "");
        }
        posPtr.printerCheck();

        // a non-zero status means the printer is not ready
        if (posPtr.status() != 0) {

            return posPtr.status();
        }
        is_printable_makor = is_printable_makor_;
        if (is_printable_makor_)
            text_makor = "";

        try {
            // The parsed object is only checked for a "data" key; all statement content comes from
            // listGL and bpcard.
            inv_data = new JSONObject(result).getJSONObject("data");


            // Day-month-year with dashes in the device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String current_date = formatter.format(new Date());
            formatter = new SimpleDateFormat("", Locale.getDefault());
            String current_time = formatter.format(new Date());

            withDiscount = preferences.getBoolean("print_with_discount", false);
            Boolean show_balance = preferences.getBoolean("print_customer_balance", false);

            // Customer block: the date and right-aligned name, then phone, city and address, then
            // the VAT number; reverseOfHebrew is applied to the name label, city and address.
            StringBuilder strTemp = new StringBuilder();

            strTemp.append("\n");
            strTemp.append(current_date + " " + current_time + setStringLength("", 42 - name.length()) + reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + name));
            strTemp.append("\n");
            strTemp.append(mBPCard.getPhone1() + " - " + reverseOfHebrew(mBPCard.getCity()) + " ," + reverseOfHebrew(mBPCard.getAddress()));
            strTemp.append("\n");
            strTemp.append(mBPCard.getVat_number() + RToL(""));

            posPtr.printNormal(strTemp.toString() + "\n");
            posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

            strTemp = new StringBuilder();
            strTemp.append("\n");
            // Statement title padded to 15 and reversed, so it sits at the start of the line with
            // padding before it.
            strTemp.append(RToL(setStringLength("כרטסת לקוח", 15)));

            posPtr.printNormal(strTemp.toString() + "\n");
            posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

            strTemp = new StringBuilder();
            strTemp.append("\n\n");

            // Column titles padded to 2, 18, 18, 18 and 10 and reversed as one row, as in the
            // document header.
            strTemp.append(RToL(
                    setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_1), 2)
                            + setStringLength(activity.getString(R.string.Task_Star_Printer_print_table_titel_2), 18)
                            + setStringLength("", 18)
                            + setStringLength("", 18)
                            + setStringLength("", 10)));
            strTemp.append("\n");
            strTemp.append(
                    RToL(setStringLength("", 3)
                            + setStringLength("", 18)));

            posPtr.printNormal(strTemp.toString() + "\n");

            strTemp = new StringBuilder();

            // Holds the absolute, rounded balance of the current entry; after the loop it holds
            // the last entry's value, and it stays 0 when listGL is empty.
            double line_sum = 0;


            // Each entry prints as one block: amounts and reference, value date, reference date
            // and details, then a rule, flushed to the printer before the next entry.
            for (int j = 0; j < listGL.size(); j++) {
                String credit_amount = String.valueOf(listGL.get(j).getCredit_amount());
                String debit_amount = String.valueOf(listGL.get(j).getDebit_amount());
                String details = reverseOfHebrew(listGL.get(j).getDetails());
                String due_date = listGL.get(j).getDue_date();
                String journal_id = String.valueOf(listGL.get(j).getJournal_id());
                String journal_month = String.valueOf(listGL.get(j).getJournal_month());
                String journal_year = String.valueOf(listGL.get(j).getJournal_year());
                String opposite_account = String.valueOf(listGL.get(j).getOpposite_account());
                String reference1 = listGL.get(j).getReference1();
                String reference2 = listGL.get(j).getReference2();
                String reference_date = listGL.get(j).getReference_date();
                // The balance is rounded through Const_Lib.roundDouble with 2 places and made
                // non-negative; the sign is shown with parentheses instead.
                line_sum = Const_Lib.roundDouble(listGL.get(j).getBalance(), 2);
                if (line_sum < 0)
                    line_sum = -line_sum;

                String total_payment = String.valueOf(line_sum);
                // A negative balance is wrapped in parentheses, so a balance of -120.5 prints as
                // "(120.5)" and 120.5 prints as "120.5".
                if (listGL.get(j).getBalance() < 0)
                    total_payment = "(" + line_sum + ")";

                strTemp.append("\n");
                // The padding is 2 minus the length of the raw balance text, so any balance whose
                // text is two or more characters long gets no padding.
                strTemp.append(setStringLength("", (2 - String.valueOf(listGL.get(j).getBalance()).length())) + total_payment);
                strTemp.append(setStringLength("", 18 - credit_amount.length()) + credit_amount);
                strTemp.append(setStringLength("", 18 - debit_amount.length()) + debit_amount);
                strTemp.append(setStringLength("", 20 - reference1.length()) + reference1);
                strTemp.append("\n");
                // Labels are reversed and follow the date text on the same line.
                strTemp.append(due_date + RToL("תאריך ערך "));
                strTemp.append("\n");
                strTemp.append(reference_date + RToL("תאריך אסמכתא "));

                strTemp.append("\n");
                // Details are taken unreversed from the entry, the client name is removed, and the
                // remaining string is reversed as a whole.
                strTemp.append(RToL(removeClientName(listGL.get(j).getDetails(), name)));

                posPtr.printNormal(strTemp.toString() + "\n");
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
                strTemp = new StringBuilder();
            }

            strTemp.append("\n");
            // The closing figure is line_sum, the last entry's absolute balance, printed without
            // the parentheses used for negative entries.
            strTemp.append(line_sum + RToL(""));
            posPtr.printNormal(strTemp.toString() + "\n");

            posPtr.printNormal("\n\n");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mSewooConnect.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Prints a receipt from a JSON "data" object with header fields and a required "payments"
     * array. It follows the document method's flow for balance sign, status check, header and
     * payment rows, but a missing payments array or payment field aborts the rest through the
     * outer catch. Returns the printer status when non-zero, otherwise 0.
     */
    public int printReceiptCopy(String result, String customer_balance, boolean is_printable_makor_) throws UnsupportedEncodingException {


        String balance = customer_balance;
        JSONObject inv_data;
        if (balance != null) {
            if (Double.parseDouble(balance) > 0)
                balance = "-" + customer_balance;
            else
                balance = balance.replaceAll("-", "");
        }
        posPtr.printerCheck();

        // a non-zero status means the printer is not ready
        if (posPtr.status() != 0) {

            return posPtr.status();
        }
        is_printable_makor = is_printable_makor_;
        if (is_printable_makor_)
            text_makor = "";


        // The show-balance preference is read before parsing; the price flag is not reread in this
        // method.
        Boolean show_balance = preferences.getBoolean("print_customer_balance", false);

        try {
            // As in the document method, a missing key stops printing at that point while earlier
            // output stays printed.
            inv_data = new JSONObject(result).getJSONObject("data");


            String company_id = inv_data.getString("company_id");
            String company_name = inv_data.getString("company_name");
            String company_address = inv_data.getString("company_address");
            String company_phone = inv_data.getString("company_phone");
            String company_fax = inv_data.getString("company_fax");
            String receipt_type = inv_data.getString("receipt_type");
            String receipt_number = inv_data.getString("receipt_number");
            String receipt_date = inv_data.getString("receipt_date");
            String receipt_time = inv_data.getString("receipt_time");
            JSONArray payment_info;
            String customer_id = inv_data.getString("customer_id");
            String customer_name = inv_data.getString("customer_name");
            String receipt_total = inv_data.getString("receipt_total");

            StringBuilder strTemp = new StringBuilder();

            strTemp.append("\n");
            strTemp.append(reverseOfHebrew(company_name));
            strTemp.append("\n");
            strTemp.append(reverseOfHebrew(company_address));
            strTemp.append("\n");
            strTemp.append(company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1));
            strTemp.append("\n");
            strTemp.append(company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3));

            posPtr.printNormal(strTemp.toString() + "\n");
            posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

            strTemp = new StringBuilder();
            strTemp.append("\n");
            // Title row widths are 5, 39 and 20; the receipt type field is 20 wide, wider than the
            // document type field.
            strTemp.append(RToL(setStringLength(text_makor, 5)) + setStringLength(receipt_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2), 39) + RToL(setStringLength(receipt_type, 20)));

            posPtr.printNormal(strTemp.toString() + "\n");
            posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");

            strTemp = new StringBuilder();
            strTemp.append("\n");

            strTemp.append(receipt_date + " " + receipt_time + setStringLength("", 42 - customer_name.length()) + reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name));

            strTemp.append("\n ");

            strTemp.append(activity.getString(R.string.Task_Star_print_sub_titel_2) + setStringLength("", 44 - customer_id.length() - customer_id.length()) + customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " + customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4));

            posPtr.printNormal(strTemp.toString() + "\n");
            posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
            // Here the balance line is printed after the rule and followed by its own rule, the
            // reverse of the order in the document method.
            if (show_balance) {
                posPtr.printNormal("\n" + balance + " " + reverseOfHebrew("יתרת לקוח") + "\n");
                posPtr.printNormal(drowLine(PAGE_WIDTH) + "\n");
            }

            strTemp = new StringBuilder();
            //payments

            payment_info = inv_data.getJSONArray("payments");

            // Unlike the document method, payments are not in an inner try, so any missing payment
            // field skips the total, comments and closing text.
            for (int j = 0; j < payment_info.length(); j++) {
                String line_number = payment_info.getJSONObject(j).getString("line_number");
                String details = payment_info.getJSONObject(j).getString("details");
                String payment_type = payment_info.getJSONObject(j).getString("payment_type");
                String number = payment_info.getJSONObject(j).getString("due_date");
                String amount = payment_info
                        .getJSONObject(j).getString("amount");
                // The stored price flag hides both the payment amounts and the receipt total;
                // since it is not recomputed here, it depends on the constructor and any earlier
                // printDocumentCopy call on this instance.
                if (mPrintWithoutPrice) {
                    receipt_total = "*.*";
                    amount = "*.*";
                }

                String bank, check_number, branch, account_number;

                if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type1))) {
                    strTemp.append("\n");
                    strTemp.append(line_number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                    strTemp.append("\n");
                    strTemp.append(reverseOfHebrew(details));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                    strTemp.append("\n");
                    strTemp.append(RToL(payment_type));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                    strTemp.append("\n");
                    strTemp.append(number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                    strTemp.append("\n");
                    strTemp.append(amount);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                    strTemp.append("\n");
                    strTemp.append(drowLine(PAGE_WIDTH));
                    strTemp.append("\n");
                } else if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type2))) {
                    // check
                    check_number = payment_info.getJSONObject(j).getString("check_number");
                    bank = payment_info.getJSONObject(j).getString("bank");
                    branch = payment_info.getJSONObject(j).getString("branch");
                    account_number = payment_info.getJSONObject(j).getString("account_number");

                    strTemp.append("\n");
                    strTemp.append(line_number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                    strTemp.append("\n");
                    strTemp.append(reverseOfHebrew(details));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                    strTemp.append("\n");
                    strTemp.append(RToL(payment_type));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                    strTemp.append("\n");
                    strTemp.append(check_number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_6), 20)));
                    strTemp.append("\n");
                    strTemp.append(number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                    strTemp.append("\n");
                    strTemp.append(RToL(bank));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_5), 20)));
                    strTemp.append("\n");
                    strTemp.append(branch);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_7), 20)));
                    strTemp.append("\n");
                    strTemp.append(account_number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_8), 20)));
                    strTemp.append("\n");
                    strTemp.append(amount);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                    strTemp.append("\n");
                    strTemp.append(drowLine(PAGE_WIDTH));
                    strTemp.append("\n");
                } else {
                    branch = payment_info.getJSONObject(j).getString("branch");
                    account_number = payment_info.getJSONObject(j).getString("account_number");

                    strTemp.append("\n");
                    strTemp.append(line_number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)));
                    strTemp.append("\n");
                    strTemp.append(reverseOfHebrew(details));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)));
                    strTemp.append("\n");
                    strTemp.append(RToL(payment_type));

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)));
                    strTemp.append("\n");
                    strTemp.append(branch);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_10), 20)));
                    strTemp.append("\n");
                    strTemp.append(number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)));
                    strTemp.append("\n");
                    strTemp.append(account_number);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_11), 20)));
                    strTemp.append("\n");
                    strTemp.append(amount);

                    strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20)));
                    strTemp.append("\n");
                    strTemp.append(drowLine(PAGE_WIDTH));
                    strTemp.append("\n");
                }


            }


            // The receipt total is followed by its reversed, padded label, then a closing rule.
            strTemp.append("\n");
            strTemp.append(receipt_total);
            strTemp.append(RToL(setStringLength(activity.getString(R.string.Task_Star_print_all_document1), 20)));
            strTemp.append("\n");
            strTemp.append(drowLine(PAGE_WIDTH));

            // Comments and closing text are built before the payment block is sent, so a missing
            // "comments" key prints none of the payment block.
            String comments = reverseOfHebrew(inv_data.getString("comments")) + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_6) + "\n\n";
            String end_text = RToL(activity.getString(R.string.Task_Star_print_all_document3));

            // Three printNormal calls send the payments and total, then the comments, then the
            // closing text with trailing feeds.
            posPtr.printNormal(strTemp.toString() + "\n\n");
            posPtr.printNormal(comments + "\n");
            posPtr.printNormal(end_text + "\n\n\n\n");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mSewooConnect.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * Reverses word order and, for each word that contains a letter from the letter array, its
     * characters. Splitting is on single spaces, so double spaces produce empty words that are
     * kept as extra spaces. For "A B" with no such letters the result is "B A"; a word with such
     * letters also has its characters reversed.
     */
    private String reverseOfHebrew(String subp) {


        String[] token = subp.split(" ");
        String reve = "";
        for (int i = 0; i < token.length; i++) {
            if (isHebrewFont(token[i])) {
                token[i] = RToL(token[i]);
            }
            if (i != 0)
                reve = token[i].concat(" " + reve);
            else
                reve = token[i].concat(reve);

        }
        return reve;
    }

    /**
     * Chooses the removal rule by the name itself: a name with no letters from the letter array
     * removes all words of details that lack those letters; otherwise every exact occurrence of
     * the name is removed.
     */
    private String removeClientName(String details, String name) {
        if (!isHebrewFont(name))
            return removeClientNameEnglish(details);
        else
            return removeClientNameHebrew(details, name);
    }

    /**
     * Removes every occurrence of the full name string; details without the name are returned
     * unchanged.
     */
    private String removeClientNameHebrew(String details, String name) {
        if (details.contains(name))
            return details.replace(name, "");
        else
            return details;
    }

    /**
     * Keeps only the words that contain a letter from the letter array, each followed by a space,
     * so the result ends with a trailing space when any word is kept and is empty when none is.
     */
    private String removeClientNameEnglish(String details) {
        StringBuilder str = new StringBuilder();
        String[] token = details.split(" ");
        for (int i = 0; i < token.length; i++) {
            if (isHebrewFont(token[i])) {
                str.append(token[i] + " ");
            }
        }

        return str.toString();
    }


    /**
     * Returns true when str contains any entry of the letter string array; the array is loaded
     * from resources on every call, and an empty array makes this always false.
     */
    private boolean isHebrewFont(String str) {
        String[] letter = activity.getResources().getStringArray(R.array.letter);
        for (int i = 0; i < letter.length; i++) {
            if (str.contains(letter[i]))
                return true;
        }
        return false;
    }

    /**
     * Builds a string of length underscores; zero or a negative length gives an empty string.
     */
    private String drowLine(int length) {
        String temp = "";
        for (int i = 0; i < length; i++) {
            temp = "_" + temp;
        }
        return temp;
    }

    /**
     * Reverses the whole string character by character; StringBuffer.reverse keeps surrogate pairs
     * in order, and a null argument throws NullPointerException.
     */
    private String RToL(String str) {


        return new StringBuffer(str).reverse().toString();
    }

    /**
     * Pads group_code on the right with spaces up to last_length and never truncates, so a string
     * already that long, or a zero or negative target, is returned unchanged; padding from an
     * empty string is how the callers build runs of spaces.
     */
    private String setStringLength(String group_code, int last_length) {

        for (int i = group_code.length(); i < last_length; i++) {
            group_code = group_code + " ";
        }

        return group_code;
    }


    /**
     * Scales by 10 to the power decimalPlace, rounds to the nearest long and divides back as a
     * float; with 3.14159 and 2 that is 314.159, then 314, then 3.14. A negative decimalPlace
     * throws IllegalArgumentException, and a float result can print with more digits than two.
     */
    private float round(double d, int decimalPlace) {

        if (decimalPlace < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, decimalPlace);

        return (float) Math.round(d * factor) / factor;
    }

    /**
     * Returns the trailing words of des that fit in max_length, left-padded to max_length, and
     * stores the cut index for getRestSubStringUnit_description. The first word is never placed in
     * this part, and neither is the word that made the running length overflow.
     */
    private String getFirstSubStringUnit_description(String des, int max_length) {

        String[] arrStr;
        String subp, new_subp;
        int sum_subp_len = 0;
        String str;

        arrStr = des.split(" ");
        // The loop walks words from the last one back and stops before index 0, so a single-word
        // description leaves sum_subp_len at 0 and the whole word goes to the rest.
        int counter = arrStr.length - 1;
        int last_index = 0;
        while (counter != 0) {

            if (sum_subp_len <= max_length) {
                sum_subp_len = sum_subp_len + arrStr[counter].length() + 1;
                last_index = counter;
                counter--;
            } else
                break;
        }

        // The last counted word's length plus one is added back, moving it to the rest. For "aaaa
        // bbbbb cccccc dddddddd" (26 characters) and 19, sums reach 9, 16, 22 with last_index 1,
        // so the cut is 26 - 22 + 6 = 10 and this part is " cccccc dddddddd", padded to 19; the
        // rest is "aaaa bbbbb".
        point29ToCutDescription = Math.min(des.length(), des.length() - sum_subp_len + arrStr[last_index].length() + 1);
        subp = des.subSequence(point29ToCutDescription, des.length()).toString();

        new_subp = "";


        // Padding goes on the left so the text ends at the right edge of the column; a part
        // already max_length or longer is left as is.
        for (int i = subp.length(); i < max_length; i++) {
            new_subp = new_subp + " ";
        }
        str = new_subp + subp;

        return str;
    }


    /**
     * Returns des up to the cut index stored by the last getFirstSubStringUnit_description call,
     * wrapped in max_length spaces on each side; a description longer than the stored index's
     * source would give the wrong words, and a shorter one throws.
     */
    private String getRestSubStringUnit_description(String str, int max_length) {
        String sub;
        sub = str.subSequence(0, point29ToCutDescription).toString();

        // Each pass adds one space on both sides, so 13 passes put 13 spaces before and after the
        // text.
        for (int i = 0; i < max_length; i++) {
            sub = " " + sub + " ";
        }


        return sub;
    }

    /**
     * Prints a customer's card name and signed balance from a JSON "data" object with
     * printAndroidFont, without the printer status check or disconnect used by the other print
     * methods. The card is looked up by customerId through a handler built from the given context;
     * JSON errors are logged and stop the method.
     */
    public void printCustomerBalance(Context context, String json, String customerId) {
        try {
            DB_QuateVo_Handler dbEsSapHandler = new DB_QuateVo_Handler(context);
            BPCard bpCard = dbEsSapHandler.getBPCard(customerId);
            JSONObject data_obj = new JSONObject(json).getJSONObject("data");
            // balance must be a number in "data"; a negative value keeps its sign in
            // signed_balance while balance becomes its absolute value for display.
            double balance = data_obj.getDouble("balance");
            double signed_balance = balance;
            if (signed_balance < 0)
                balance = -balance;

            try {
                if (bpCard != null) {
                    // The card name line is skipped when no card is found for customerId.
                    posPtr.printAndroidFont(Typeface.DEFAULT, true, String.format("", bpCard.getCardName()), 800, 32, 1);
                }
                posPtr.lineFeed(1);
                // A negative balance is shown as its absolute value in parentheses, for example
                // -75.0 as "(75.0)"; other values are passed as the number.
                posPtr.printAndroidFont(Typeface.DEFAULT, true, String.format("", "יתרת לקוח", signed_balance < 0 ? "(" + balance + ")" : balance), 800, 32, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Four line feeds follow the balance; this also runs when printAndroidFont throws
            // IOException, since that exception is caught above.
            posPtr.lineFeed(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
