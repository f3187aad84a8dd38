/*
 * Fetches a sales document, receipt or customer balance from a JSON web API on a background
 * thread, lays it out as fixed-width text and sends that text to a Star printer through
 * StarPrinter. The constructor reads the base URL, API token and print options from shared
 * preferences and loads the agent list. onPreExecute shows a progress dialog. doInBackground first
 * looks up the customer balance, then picks a request and a formatter by params[3]. onPostExecute
 * prints the returned string and closes the dialog. The formatters share instance state:
 * customer_balance and agentName are set earlier in the same run, mPrintWithoutPrice is recomputed
 * for each document, and point29ToCutDescription is passed from getFirstSubStringUnit_description
 * to getRestSubStringUnit_description. Text is reversed by characters (RToL) and by words
 * (reverseOfHebrew), and table rows are built from the last column to the first.
 */
package il.co.dalvinor.printer.star;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In document mode the varargs are: params[0] document type, params[1] document or receipt number,
 * params[2] printer name, params[3] mode selector and params[4] customer id for the balance
 * lookup. The String result is the complete text handed to the printer. AsyncTask lets each
 * instance be executed only once, so every print needs a new Task_Star_Printer.
 */
public class Task_Star_Printer extends AsyncTask<String, Void, String> {

    /**
     * Read from the "print_customer_balance" preference, default false. Only set_document_to_print
     * and set_document_to_print_WithDiscount look at it, when deciding whether to add the balance
     * line under the customer details.
     */
    private boolean is_print_balance;
    private Activity activity;
    /**
     * Filled in doInBackground before any formatter runs. It holds either a number, wrapped in
     * parentheses when negative, or the reversed not-found message, so the formatters print it as
     * is.
     */
    private String customer_balance;
    /**
     * Set first in the constructor, then recomputed inside each document formatter once the
     * document type is known. When it is true, prices and totals are replaced by "*.*".
     */
    private boolean mPrintWithoutPrice;
    private ArrayList<HashMap<String, String>> arr_agents_list = new ArrayList<>();
    /**
     * Created in the constructor to load the agent list. Each document formatter creates a fresh
     * one to look up barcodes by item id.
     */
    private DB_QuateVo_Handler handler;
    /**
     * Agents loaded once in the constructor. The formatters match the document's agent_id against
     * each card code to find the agent name to print.
     */
    private ArrayList<BPCard> agentArr;
    private ProgressDialog progressDialog;
    /**
     * Base URL read from preferences, with a built-in default. Endpoint names such as
     * "Document.Details" are appended with no separator, so the stored value must end with its own
     * slash, as the default does.
     */
    private String SERVER_URL;
    /**
     * Tri-state override from the caller: 1 forces prices to be hidden, 0 forces them to be shown,
     * and any other value (the one-argument constructor passes -1) leaves the decision to
     * preferences.
     */
    private int mTempPrintWithoutPrice;
    /**
     * Sent as "api_token" in the body of every request this class makes.
     */
    public String TOKEN;
    private boolean is_printable_makor = false;
    /**
     * Copy label printed at the left of the title row. The constructor swaps it for the second
     * fixed label when isPrintableMakor is true.
     */
    private String text_makor = " העתק ";
    /**
     * Character index where a long description is split. getFirstSubStringUnit_description sets it
     * and getRestSubStringUnit_description reads it, so the first call must come before the second
     * for the same description.
     */
    private int point29ToCutDescription;

    private boolean withDiscount;
    /**
     * Default agent label, printed when no card in agentArr matches the document's agent_id. It is
     * passed through reverseOfHebrew after the lookup.
     */
    private String agentName = "ללא סוכן";
    /**
     * Static, so each print replaces the printer object from the previous one, whichever instance
     * made it.
     */
    private static StarPrinter star;

    /**
     * Handle to the "printer_settings" preference file. The item loops reassign it to that same
     * file on every row.
     */
    SharedPreferences preferences;

    /**
     * Reads every setting the background work needs up front, on the calling thread, because
     * doInBackground uses the activity only to read strings and preferences.
     */
    public Task_Star_Printer(Activity activity, boolean isPrintableMakor, int mTempPrintWithoutPrice) {
        this.activity = activity;
        is_printable_makor = isPrintableMakor;
        this.mTempPrintWithoutPrice = mTempPrintWithoutPrice;

        // Two separate preference files are read: "Parameters" holds the server base URL and
        // "settings_preferences" holds the API token, whose fallback comes from Const_Lib.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        sharedPreferences = activity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        TOKEN = sharedPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        arr_agents_list = new ArrayList<HashMap<String, String>>();
        preferences = this.activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
        is_print_balance = preferences.getBoolean("print_customer_balance", false);
        // isPrintableMakor picks which fixed label the title row shows. With false, the field
        // keeps its initial value.
        if (is_printable_makor)
            text_makor = " מקור ";

        handler = new DB_QuateVo_Handler(this.activity);
        // The agent list is read from the local database once per task. A null or empty result
        // leaves agentName at its default in every formatter.
        agentArr = handler.get_agents_list();

        // Worked cases: with mTempPrintWithoutPrice 1 the result is true whatever the preference
        // says, with 0 it is false, and with -1 it stays at the "print_without_price" preference.
        // The formatters later repeat this rule on a base that also depends on the document type.
        mPrintWithoutPrice = preferences.getBoolean("print_without_price", false);
        if (mTempPrintWithoutPrice != 0) {
            if (mTempPrintWithoutPrice == 1)
                this.mPrintWithoutPrice = true;
        } else
            mPrintWithoutPrice = false;
    }

    /**
     * Convenience form that prints a copy label (isPrintableMakor false) and leaves the price
     * decision to preferences, through the -1 override.
     */
    public Task_Star_Printer(Activity activity) {
        this(activity, false, -1);
    }

    /**
     * Runs on the UI thread before doInBackground. The dialog it opens is closed only in
     * onPostExecute, so it stays up for the whole request and the layout work.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.Task_Star_Printer_message1));
        progressDialog.setMessage(activity.getString(R.string.Task_Star_Printer_message2));
        progressDialog.show();
    }

    /**
     * Runs off the UI thread. It always reads params[4], even in receipt and balance mode, so
     * every caller must pass at least five values.
     */
    protected String doInBackground(String... params) {
        // The balance request is made before the mode check, so every mode costs one extra network
        // call to the balance endpoint.
        customer_balance = getCustomerBalance(params[4]);
        if (customer_balance.equals("Fail"))
            customer_balance = reverseOfHebrew("לא נמצאה יתרת לקוח");
        else {
            try {
                // Worked example: "-125.5" is parsed to -125.5 and made positive, then shown as
                // "(125.5)". "300.0" stays "300.0". The text comes from Double's own formatting,
                // so very large values may appear in exponent form.
                double customer_balance_double = Double.parseDouble(customer_balance);
                double customer_balance_double_orginal = customer_balance_double;
                if (customer_balance_double < 0)
                    customer_balance_double = customer_balance_double * -1;

                if (customer_balance_double_orginal < 0)
                    customer_balance = "(" + customer_balance_double + ")";
                else
                    customer_balance = "" + customer_balance_double;
            } catch (NumberFormatException e) {
                // Reached only if the balance text does not parse. The same reversed not-found
                // message is used as in the "Fail" case.
                customer_balance = reverseOfHebrew("לא נמצאה יתרת לקוח");
            }
        }

        // Mode dispatch on params[3]: "CaseReceipt" goes to the receipt endpoint and
        // "CaseCustomerBalance" to the balance printout. Any other value falls through to the
        // document request below.
        if (params[3].equals("CaseReceipt"))
            return getReceiptJSON(params);
        if (params[3].equals("CaseCustomerBalance"))
            return printCustomerBalanse(params);
        // Stays null only on paths that already returned "Fail", so by the time a formatter is
        // called it holds the full response body.
        StringBuilder sb = null;
        try {
            String UrlServerSource = SERVER_URL + "Document.Details";
            URL url = new URL(UrlServerSource);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes, which bounds how long the progress dialog
            // can hang on a stalled server.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("api_token", TOKEN);
                // Document type and number must be integer text. Integer.valueOf throws
                // NumberFormatException, which neither the JSONException nor the IOException catch
                // handles.
                jsonParam.put("document_type", Integer.valueOf(params[0]));
                jsonParam.put("document_number", Integer.valueOf(params[1]));
            } catch (JSONException e) {
                return "Fail";
            }
            String data = jsonParam.toString();
            // Writing to the output stream sends the request. The JSON body is encoded with the
            // platform default charset.
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes());
            out.flush();
            // Any status other than 200 returns "Fail" without reading the body. onPostExecute
            // then passes that literal string to the printer.
            int HttpResult = connection.getResponseCode();
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                // Lines are appended with no separator. That is harmless for JSON, but newlines
                // inside the body are lost.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Each response line is also echoed to standard output.
                    System.out.println(line);
                    sb.append(line);
                }
                connection.disconnect();
            }
        } catch (IOException e) {
            return "Fail";
        }
        // The discount layout is chosen from the "print_with_discount" preference, default false,
        // for every type except "2".
        withDiscount = false;
        SharedPreferences prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
        Boolean withDiscountPref = prefs.getBoolean("print_with_discount", false);
        if (withDiscountPref) {
            withDiscount = true;
        }
        // Type "2" uses the formatters that also print a payments section. There the same
        // preference is read again with default true, so an unset preference gives the discount
        // layout for type "2" but the plain layout for other types.
        if (params[0].equals("2")) {
            prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            withDiscount = prefs.getBoolean("print_with_discount", true);
            // Every formatter takes the raw response and params[2]. Each returns whatever text it
            // had built so far if a JSONException stops it part way.
            return withDiscount ? set_hen_mas_kabala_to_print_with_discount(sb.toString(), params[2]) : set_hen_mas_kabala_to_print(sb.toString(), params[2]);
        } else
            return withDiscount ? set_document_to_print_WithDiscount(sb.toString(), params[2]) : set_document_to_print(sb.toString(), params[2]);
    }


    /**
     * Returns the balance as the text of a double, for example "-125.5", or "Fail" when the
     * request, the JSON or the server's error_code goes wrong. doInBackground then turns it into
     * display form.
     */
    private String getCustomerBalance(String customerId) {
        String result = "Fail";
        URL url = null;
        try {
            url = new URL(SERVER_URL + "Customer.Balance");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("api_token", TOKEN);
                // The id is sent as a JSON string here, while printCustomerBalanse sends it as an
                // integer.
                jsonParam.put("customer_id", customerId);
            } catch (JSONException e) {
                return result;
            }
            String data = jsonParam.toString();
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes());
            out.flush();

            // On a non-200 status the error stream is read instead, so an error body that carries
            // an error_code still goes through the same JSON check.
            InputStream mInStream = (connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(mInStream));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            connection.disconnect();
            try {
                JSONObject jObj = new JSONObject(sb.toString());
                // A non-zero error_code means the server refused the request, and the method
                // returns "Fail" without reading data.
                int error_code = jObj.getInt("error_code");
                if (error_code != 0) {
                    return result;
                }
                JSONObject jObjData = (JSONObject) jObj.getJSONObject("data");
                // "data.balance" is read as a double. A missing key or object throws
                // JSONException, which is only logged, so result stays "Fail".
                result = String.valueOf(jObjData.getDouble("balance"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Runs on the UI thread with whatever doInBackground returned, including the literal "Fail" or
     * "Fail_..." strings, and hands it to StarPrinter before closing the dialog.
     */
    protected void onPostExecute(String result) {
        star = new StarPrinter(activity);
        star.print_byte_array(result, 0, 0);
        progressDialog.dismiss();
    }

    /**
     * Discount layout for type "2" documents. It prints a header, a 66-column item table with
     * gross price and discount columns, totals, a payments section and closing notes. printer_name
     * is accepted but not read. A JSONException returns the partial text built so far.
     */
    private String set_hen_mas_kabala_to_print_with_discount(String input, String printer_name) {
        String output = "";
        try {
            String company_id = "";
            String company_name = "";
            String company_address = "";
            String company_phone = "";
            String company_fax = "";
            String document_type = "";
            String document_date = "";
            String document_time = "";
            String customer_id = "";
            String customer_name = "";
            String customer_id_number = "";
            String agent_id = "";
            String total_without_vat = "";
            String discount_percent = "";
            String discount_amount = "";
            String vat_percent = "";
            String total_vat = "";
            String document_total = "";
            String document_number = "";
            JSONObject jObj = new JSONObject(input);
            // All fields below come from the "data" object. Any missing key throws JSONException,
            // and the partial output is returned.
            jObj = jObj.getJSONObject("data");
            company_id = jObj.getString("company_id");
            company_name = jObj.getString("company_name");
            company_address = jObj.getString("company_address");
            company_phone = jObj.getString("company_phone");
            company_fax = jObj.getString("company_fax");

            document_type = jObj.getString("document_type");
            document_number = jObj.getString("document_number");
            document_date = jObj.getString("document_date");
            document_time = jObj.getString("documnet_time");

            customer_id = jObj.getString("customer_id");
            customer_name = jObj.getString("customer_name");
            customer_id_number = jObj.getString("customer_id_number");
            agent_id = jObj.getString("agent_id");

            total_without_vat = jObj.getString("total_without_vat");
            discount_percent = jObj.getString("discount_percent");
            discount_amount = jObj.getString("discount_amount");
            vat_percent = jObj.getString("vat_percent");
            total_vat = jObj.getString("total_vat");

            document_total = jObj.getString("document_total");

            // Walks every agent card. If several share the code, the last match wins. With no
            // match agentName keeps its current value.
            if (agentArr != null && !agentArr.isEmpty())
                for (BPCard row : agentArr) {
                    String str = row.getCardCode();
                    if (agent_id.equals(str))
                        agentName = row.getCardName();
                }
            agentName = reverseOfHebrew(agentName);
            // Removes the localized document-number prefix and any colon from the server's number
            // text, leaving only the number for the title row.
            document_number = document_number.replace(activity.getString(R.string.Task_Star_Printer_document_number), "");
            document_number = document_number.replace(":", "");
            // Worked example: "12.345" becomes 12.35 and prints as "12.35", while "10" prints as
            // "10.0" because the result is a float. Non-numeric text throws NumberFormatException,
            // which the JSONException catch does not cover.
            discount_percent = String.valueOf(round(Float.valueOf(discount_percent), 2));
            // Drops the last three characters, so "14:35:20" becomes "14:35". A time shorter than
            // three characters throws StringIndexOutOfBoundsException.
            document_time = document_time.substring(0, document_time.length() - 3);
            //creat the header
            String print_titel1 = "\n" +
                    reverseOfHebrew(company_name) + "\n" +
                    reverseOfHebrew(fix_address_string(company_address)) + "\n" +
                    company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1) + "\n" +
                    company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3);
            SharedPreferences prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            // Title row: copy label padded to 5, number and label padded to 39, type padded to 20.
            // setStringLength only pads, so a longer value widens the row instead of being cut.
            String print_titel2 = "\n" +
                    RToL(setStringLength(text_makor, 5)) +
                    setStringLength((document_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2)), 39) +
                    RToL(setStringLength(document_type, 20));
            // Padding is 42 minus the customer name length, so a 12-character name gets 30 spaces.
            // A name longer than 42 gets no padding. The second line subtracts three lengths from
            // 44 in the same way.
            String sub_titel = "\n" +
                    document_date + " " + document_time + setStringLength("", 42 - customer_name.length()) +
                    reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name) + "\n" +
                    agentName + " " + activity.getString(R.string.Task_Star_print_sub_titel_2) +
                    setStringLength("", 44 - customer_id_number.length() - customer_id.length() - agentName.length()) +
                    customer_id_number + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " +
                    customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4);


            // Header column widths, before reversal, are 3, 10, 20, 6, 7, 6, 7 and 7, which adds
            // up to 66. RToL then flips the whole row, so the first column ends up at the right
            // edge and each label is spelled backwards.
            String document_table_titel = "\n\n" + RToL(
                    setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_1)), 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_2)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_3)), 20) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_4)), 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_5)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_6)), 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_5)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_7)), 7));
            // Second header row with the same widths. The empty cells keep the sub-labels lined up
            // under the first row.
            document_table_titel = document_table_titel + "\n" + RToL(
                    setStringLength("", 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_8)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_9)), 20) +
                            setStringLength("", 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_10)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_11)), 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_12)), 7) +
                            setStringLength("", 7));
            // Full-width rules of 64 of drowLine's character separate the header blocks. The item
            // rows follow without a rule.
            output = drowLine(64) + print_titel1 + drowLine(64) + print_titel2 + drowLine(64) + sub_titel + drowLine(64) + document_table_titel;
            String item_line_b = "";
            float total_units_float = 0;

            JSONArray jsonArr = jObj.getJSONArray("items");
            handler = new DB_QuateVo_Handler(activity);
            // The price-hiding base needs both the preference and Constants.printPriceByDocType
            // for this type. The tri-state override then applies just as in the constructor.
            mPrintWithoutPrice = prefs.getBoolean("print_without_price", false) && Constants.printPriceByDocType(activity, document_type);
            if (mTempPrintWithoutPrice != 0) {
                if (mTempPrintWithoutPrice == 1)
                    mPrintWithoutPrice = true;
            } else
                mPrintWithoutPrice = false;

            for (int j = 0; j < jsonArr.length(); j++) {
                String line_b = jsonArr.getJSONObject(j).getString("line");
                String catalog_number_b = jsonArr.getJSONObject(j).getString("catalog_number");

                // "print_for_barcode" defaults to true, so unless it is turned off the catalog
                // column shows the barcode that the local database holds for item_id instead of
                // the server's catalog number.
                if (prefs.getBoolean("print_for_barcode", true)) { // print for barcode
                    String item_id_number = jsonArr.getJSONObject(j).getString("item_id");
                    catalog_number_b = handler.getBarcodeNumberByItemNumber(item_id_number);
                }

                String description_b = jsonArr.getJSONObject(j).getString("description");
                description_b = reverseOfHebrew(description_b);


                String quantity_b = jsonArr.getJSONObject(j).getString("quantity");
                String bruto_price_nis_b = jsonArr.getJSONObject(j).getString("bruto_price_nis");
                String discount_b = jsonArr.getJSONObject(j).getString("discount");
                String price_nis_b = jsonArr.getJSONObject(j).getString("price_nis");
                String total_line_b = jsonArr.getJSONObject(j).getString("total_line");
                // Quantity, net price and line total are rounded to two places. The running unit
                // total adds up the rounded quantities, for example 2.0 and 1.5 give 3.5. The
                // gross price and discount print exactly as received.
                quantity_b = String.valueOf(round(Float.valueOf(quantity_b), 2));
                price_nis_b = String.valueOf(round(Float.valueOf(price_nis_b), 2));
                total_line_b = String.valueOf(round(Float.valueOf(total_line_b), 2));
                total_units_float = total_units_float + Float.valueOf(quantity_b);

                preferences = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
                // Only the net price and line total are masked. The gross price and discount
                // columns still print their values.
                if (mPrintWithoutPrice) {
                    total_line_b = "*.*";
                    price_nis_b = "*.*";
                }

                // Catalog values longer than 10 keep their last 8 characters after a "~", so
                // "1234567890123" becomes "~67890123", 9 characters wide.
                if (catalog_number_b.length() > 10) {
                    catalog_number_b = "~" + catalog_number_b.substring(catalog_number_b.length() - 8, catalog_number_b.length());
                }

                if (description_b.length() < 20) {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 6 - discount_b.length()) + discount_b +
                            setStringLength("", 7 - bruto_price_nis_b.length()) + bruto_price_nis_b +
                            setStringLength("", 6 - quantity_b.length()) + quantity_b + " " +
                            setStringLength("", 19 - description_b.length()) + description_b +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b;
                } else {
                    // Longer descriptions are split. getFirstSubStringUnit_description, evaluated
                    // first in this expression, puts the end of the reversed text in the 19-wide
                    // cell and records the cut point. getRestSubStringUnit_description then prints
                    // the start on the next line, framed by 13 spaces on each side.
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 6 - discount_b.length()) + discount_b +
                            setStringLength("", 7 - bruto_price_nis_b.length()) + bruto_price_nis_b +
                            setStringLength("", 6 - quantity_b.length()) + quantity_b + " " +
                            getFirstSubStringUnit_description(description_b, 19) +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b +
                            "\n" +
                            getRestSubStringUnit_description(description_b, 13);
                }
                output = output + item_line_b;
            }

            String document_table_footer = "";
            prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            // Masking also covers the footer totals and the discount percent, so with hidden
            // prices no amount is printed anywhere on the document.
            if (mPrintWithoutPrice) {
                total_without_vat = "*.*";
                discount_amount = "*.*";
                total_vat = "*.*";
                document_total = "*.*";
                discount_percent = "*.*";
            }
            // Total units is left-aligned and padded to 47. The footer rows below then each put a
            // value, a fixed run of spaces and a label.
            document_table_footer = drowLine(64) + "\n" +
                    setStringLength(String.valueOf(total_units_float), 47);
            document_table_footer = document_table_footer + "\n\n" + total_without_vat + setStringLength("", 19) + activity.getString(R.string.Task_Star_Printer_print_table_footer_1);
            document_table_footer = document_table_footer + "\n" + discount_percent + setStringLength("", 26) + activity.getString(R.string.Task_Star_Printer_print_table_footer_2);
            document_table_footer = document_table_footer + "\n" + discount_amount + setStringLength("", 17) + activity.getString(R.string.Task_Star_Printer_print_table_footer_3);
            document_table_footer = document_table_footer + "\n" + total_vat + setStringLength("", 20) + vat_percent + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_4);
            document_table_footer = document_table_footer + "\n" + document_total + setStringLength("", 20) + activity.getString(R.string.Task_Star_Printer_print_table_footer_5);
            output = output + document_table_footer + drowLine(64) + "\n\n";
            // The comments field is reversed word by word and printed with its label before the
            // payments section.
            output = output + reverseOfHebrew(jObj.getString("comments")) + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_6) + "\n\n";

            //print paymenet
            output = output + activity.getString(R.string.Task_Star_Printer_print_all_document);
            // Payment blocks are separated by half-width rules of 32 characters.
            output = output + drowLine(32);

            String details = "";
            String branch = "";
            String account_number = "";
            String check_number = "";
            String bank = "";

            // Each payment becomes a run of value/label lines. RToL(setStringLength(label, 20))
            // pads before reversing, so "abc" becomes 17 spaces followed by "cba" and every label
            // ends at the same column.
            JSONArray jArr = jObj.getJSONArray("payments");
            String payment_line = "";
            for (int i = 0; i < jArr.length(); i++) {
                String line_number = jArr.getJSONObject(i).getString("line_number");
                details = jArr.getJSONObject(i).getString("details");
                String payment_type = jArr.getJSONObject(i).getString("payment_type");
                String due_date = jArr.getJSONObject(i).getString("due_date");
                String amount = jArr.getJSONObject(i).getString("amount");

                // Payment type "1" prints details, type, due date and amount only.
                if (payment_type.equals("1")) {
                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                } else if (payment_type.equals("2")) {
                    check_number = jArr.getJSONObject(i).getString("check_number");
                    bank = jArr.getJSONObject(i).getString("bank");
                    branch = jArr.getJSONObject(i).getString("branch");
                    account_number = jArr.getJSONObject(i).getString("account_number");

                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            check_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_6), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            RToL(bank) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_5), 20)) + "\n" +
                            branch +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_7), 20)) + "\n" +
                            account_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_8), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                } else {
                    branch = jArr.getJSONObject(i).getString("branch");
                    account_number = jArr.getJSONObject(i).getString("account_number");
                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            branch +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_10), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            account_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_11), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                }
            }
            // Grand total line after the payments. When prices are hidden it also shows "*.*".
            output = output + "\n" + document_total + RToL(setStringLength(activity.getString(R.string.Task_Star_print_all_document1), 20));
            output = output + drowLine(64) + "\n\n\n";
            // The comments are printed a second time with a different closing label, followed by a
            // final reversed line and a full-width rule.
            output = output + reverseOfHebrew(jObj.getString("comments")) + " " + activity.getString(R.string.Task_Star_print_all_document2) + "\n\n";
            output = output + RToL(activity.getString(R.string.Task_Star_print_all_document3)) + drowLine(64) + "\n\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Plain layout for type "2" documents. The header and payment sections match the discount
     * variant, but the item table has 64 columns with no gross price or discount columns, and
     * descriptions up to 29 characters fit on one line.
     */
    private String set_hen_mas_kabala_to_print(String input, String printer_name) {
        String output = "";

        try {
            String company_id = "";
            String company_name = "";
            String company_address = "";
            String company_phone = "";
            String company_fax = "";
            String document_type = "";
            String document_date = "";
            String document_time = "";
            String customer_id = "";
            String customer_name = "";
            String customer_id_number = "";
            String agent_id = "";
            String total_without_vat = "";
            String discount_percent = "";
            String discount_amount = "";
            String vat_percent = "";
            String total_vat = "";
            String document_total = "";
            String document_number = "";
            JSONObject jObj = new JSONObject(input);
            jObj = jObj.getJSONObject("data");
            company_id = jObj.getString("company_id");
            company_name = jObj.getString("company_name");
            company_address = jObj.getString("company_address");
            company_phone = jObj.getString("company_phone");
            company_fax = jObj.getString("company_fax");

            document_type = jObj.getString("document_type");
            document_number = jObj.getString("document_number");
            document_date = jObj.getString("document_date");
            document_time = jObj.getString("documnet_time");

            customer_id = jObj.getString("customer_id");
            customer_name = jObj.getString("customer_name");
            customer_id_number = jObj.getString("customer_id_number");
            agent_id = jObj.getString("agent_id");

            total_without_vat = jObj.getString("total_without_vat");
            discount_percent = jObj.getString("discount_percent");
            discount_amount = jObj.getString("discount_amount");
            vat_percent = jObj.getString("vat_percent");
            total_vat = jObj.getString("total_vat");

            document_total = jObj.getString("document_total");

            if (agentArr != null && !agentArr.isEmpty())
                for (BPCard row : agentArr) {
                    String str = row.getCardCode();
                    if (agent_id.equals(str))
                        agentName = row.getCardName();
                }
            agentName = reverseOfHebrew(agentName);
            document_number = document_number.replace(activity.getString(R.string.Task_Star_Printer_document_number), "");
            document_number = document_number.replace(":", "");
            discount_percent = String.valueOf(round(Float.valueOf(discount_percent), 2));
            document_time = document_time.substring(0, document_time.length() - 3);
            //creat the header
            String print_titel1 = "\n" +
                    reverseOfHebrew(company_name) + "\n" +
                    reverseOfHebrew(fix_address_string(company_address)) + "\n" +
                    company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1) + "\n" +
                    company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3);

            // Here a space is put in front of the copy label before padding to 5. The label is
            // already longer than 5, so the row shifts one column to the right compared with the
            // other formatters.
            String print_titel2 = "\n" +
                    RToL(setStringLength(" " + text_makor, 5)) +
                    setStringLength((document_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2)), 39) +
                    RToL(setStringLength(document_type, 20));
            String sub_titel = "\n" +
                    document_date + " " + document_time + setStringLength("", 42 - customer_name.length()) +
                    reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name) + "\n" +
                    agentName + " " + activity.getString(R.string.Task_Star_print_sub_titel_2) +
                    setStringLength("", 44 - customer_id_number.length() - customer_id.length() - agentName.length()) +
                    customer_id_number + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " +
                    customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4);


            // Header widths are 3, 10, 30, 7, 7 and 7, which adds up to 64. That matches the item
            // row below: 7 + 7 + 7 + 1 + 29 + 10 + 3.
            String document_table_titel = "\n\n" + RToL(
                    setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_1)), 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_2)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_3)), 30) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_4)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_5)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_7)), 7));
            document_table_titel = document_table_titel + "\n" + RToL(
                    setStringLength("", 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_8)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_9)), 30) +
                            setStringLength("", 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_12)), 7) +
                            setStringLength("", 7));
            output = drowLine(64) + print_titel1 + drowLine(64) + print_titel2 + drowLine(64) + sub_titel + drowLine(64) + document_table_titel;
            String item_line_b = "";
            float total_units_float = 0;

            JSONArray jsonArr = jObj.getJSONArray("items");
            handler = new DB_QuateVo_Handler(activity);
            SharedPreferences prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            mPrintWithoutPrice = prefs.getBoolean("print_without_price", false) && Constants.printPriceByDocType(activity, document_type);
            if (mTempPrintWithoutPrice != 0) {
                if (mTempPrintWithoutPrice == 1)
                    mPrintWithoutPrice = true;
            } else
                mPrintWithoutPrice = false;

            for (int j = 0; j < jsonArr.length(); j++) {
                String line_b = jsonArr.getJSONObject(j).getString("line");
                String catalog_number_b = jsonArr.getJSONObject(j).getString("catalog_number");

                if (prefs.getBoolean("print_for_barcode", true)) { // print for barcode
                    String item_id_number = jsonArr.getJSONObject(j).getString("item_id");
                    catalog_number_b = handler.getBarcodeNumberByItemNumber(item_id_number);
                }

                String description_b = jsonArr.getJSONObject(j).getString("description");
                description_b = reverseOfHebrew(description_b);


                String quantity_b = jsonArr.getJSONObject(j).getString("quantity");
                String price_nis_b = jsonArr.getJSONObject(j).getString("price_nis");
                String total_line_b = jsonArr.getJSONObject(j).getString("total_line");
                quantity_b = String.valueOf(round(Float.valueOf(quantity_b), 2));
                price_nis_b = String.valueOf(round(Float.valueOf(price_nis_b), 2));
                total_line_b = String.valueOf(round(Float.valueOf(total_line_b), 2));
                total_units_float = total_units_float + Float.valueOf(quantity_b);


                preferences = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
                if (mPrintWithoutPrice) {
                    total_line_b = "*.*";
                    price_nis_b = "*.*";
                }

                if (catalog_number_b.length() > 10) {
                    catalog_number_b = "~" + catalog_number_b.substring(catalog_number_b.length() - 8, catalog_number_b.length());
                }

                // Descriptions shorter than 30 characters are right-aligned in the 29-wide cell.
                // At 30 and above they go through the two-line split.
                if (description_b.length() < 30) {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 7 - quantity_b.length()) + quantity_b + " " +
                            setStringLength("", 29 - description_b.length()) + description_b +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b;
                } else {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 7 - quantity_b.length()) + quantity_b + " " +
                            getFirstSubStringUnit_description(description_b, 29) +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b;
                    // The leftover start of the description goes on its own line with 13 spaces on
                    // each side.
                    item_line_b = item_line_b + "\n" +
                            getRestSubStringUnit_description(description_b, 13);
                }
                output = output + item_line_b;
            }

            String document_table_footer = "";
            prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            if (mPrintWithoutPrice) {
                total_without_vat = "*.*";
                discount_amount = "*.*";
                total_vat = "*.*";
                document_total = "*.*";
                discount_percent = "*.*";
            }
            document_table_footer = drowLine(64) + "\n" +
                    setStringLength(String.valueOf(total_units_float), 47);
            document_table_footer = document_table_footer + "\n\n" + total_without_vat + setStringLength("", 19) + activity.getString(R.string.Task_Star_Printer_print_table_footer_1);
            document_table_footer = document_table_footer + "\n" + discount_percent + setStringLength("", 26) + activity.getString(R.string.Task_Star_Printer_print_table_footer_2);
            document_table_footer = document_table_footer + "\n" + discount_amount + setStringLength("", 17) + activity.getString(R.string.Task_Star_Printer_print_table_footer_3);
            document_table_footer = document_table_footer + "\n" + total_vat + setStringLength("", 20) + vat_percent + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_4);
            document_table_footer = document_table_footer + "\n" + document_total + setStringLength("", 20) + activity.getString(R.string.Task_Star_Printer_print_table_footer_5);
            output = output + document_table_footer + drowLine(64) + "\n\n";
            output = output + reverseOfHebrew(jObj.getString("comments")) + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_6) + "\n\n";

            //print paymenet
            output = output + activity.getString(R.string.Task_Star_Printer_print_all_document);
            output = output + drowLine(32);

            String details = "";
            String branch = "";
            String account_number = "";
            String check_number = "";
            String bank = "";

            JSONArray jArr = jObj.getJSONArray("payments");
            String payment_line = "";
            for (int i = 0; i < jArr.length(); i++) {
                String line_number = jArr.getJSONObject(i).getString("line_number");
                details = jArr.getJSONObject(i).getString("details");
                String payment_type = jArr.getJSONObject(i).getString("payment_type");
                String due_date = jArr.getJSONObject(i).getString("due_date");
                String amount = jArr.getJSONObject(i).getString("amount");

                if (payment_type.equals("1")) {
                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                } else if (payment_type.equals("2")) {
                    check_number = jArr.getJSONObject(i).getString("check_number");
                    bank = jArr.getJSONObject(i).getString("bank");
                    branch = jArr.getJSONObject(i).getString("branch");
                    account_number = jArr.getJSONObject(i).getString("account_number");

                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            check_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_6), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            RToL(bank) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_5), 20)) + "\n" +
                            branch +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_7), 20)) + "\n" +
                            account_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_8), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                } else {
                    branch = jArr.getJSONObject(i).getString("branch");
                    account_number = jArr.getJSONObject(i).getString("account_number");
                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            branch +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_10), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            account_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_11), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                }
            }
            output = output + "\n" + document_total + RToL(setStringLength(activity.getString(R.string.Task_Star_print_all_document1), 20));
            output = output + drowLine(64) + "\n\n\n";
            output = output + reverseOfHebrew(jObj.getString("comments")) + " " + activity.getString(R.string.Task_Star_print_all_document2) + "\n\n";
            output = output + RToL(activity.getString(R.string.Task_Star_print_all_document3)) + drowLine(64) + "\n\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Plain layout for documents other than type "2". It adds the customer's city and address and
     * can add the customer balance line. Long catalog numbers spill onto a second line instead of
     * being shortened to their tail. No payments section is printed.
     */
    private String set_document_to_print(String input, String printer_name) {
        String output = "";

        try {
            String company_id = "";
            String company_name = "";
            String company_address = "";
            String company_phone = "";
            String company_fax = "";
            String document_type = "";
            String document_date = "";
            String document_time = "";
            String customer_id = "";
            String customer_name = "";
            String customer_id_number = "";
            String agent_id = "";
            String total_without_vat = "";
            String discount_percent = "";
            String discount_amount = "";
            String vat_percent = "";
            String total_vat = "";
            String document_total = "";
            String document_number = "";
            String customer_address = "";
            String customer_city = "";
            JSONObject jObj = new JSONObject(input);
            jObj = jObj.getJSONObject("data");
            company_id = jObj.getString("company_id");
            company_name = jObj.getString("company_name");
            company_address = jObj.getString("company_address");
            company_phone = jObj.getString("company_phone");
            company_fax = jObj.getString("company_fax");

            document_type = jObj.getString("document_type");
            document_number = jObj.getString("document_number");
            document_date = jObj.getString("document_date");
            document_time = jObj.getString("documnet_time");

            customer_id = jObj.getString("customer_id");
            customer_name = jObj.getString("customer_name");
            customer_id_number = jObj.getString("customer_id_number");
            agent_id = jObj.getString("agent_id");

            total_without_vat = jObj.getString("total_without_vat");
            discount_percent = jObj.getString("discount_percent");
            discount_amount = jObj.getString("discount_amount");
            vat_percent = jObj.getString("vat_percent");
            total_vat = jObj.getString("total_vat");

            document_total = jObj.getString("document_total");

            customer_address = jObj.getString("customer_address");
            customer_city = jObj.getString("customer_city");

            if (agentArr != null && !agentArr.isEmpty())
                for (BPCard row : agentArr) {
                    String str = row.getCardCode();
                    if (agent_id.equals(str))
                        agentName = row.getCardName();
                }
            agentName = reverseOfHebrew(agentName);
            document_number = document_number.replace(activity.getString(R.string.Task_Star_Printer_document_number), "");
            document_number = document_number.replace(":", "");
            discount_percent = String.valueOf(round(Float.valueOf(discount_percent), 2));
            document_time = document_time.substring(0, document_time.length() - 3);
            //creat the header
            String print_titel1 = "\n" +
                    reverseOfHebrew(company_name) + "\n" +
                    reverseOfHebrew(fix_address_string(company_address)) + "\n" +
                    company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1) + "\n" +
                    company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3);
            SharedPreferences prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            String print_titel2 = "\n" +
                    RToL(setStringLength(text_makor, 5)) +
                    setStringLength((document_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2)), 39) +
                    RToL(setStringLength(document_type, 20));
            // The balance line appears only when is_print_balance is true. customer_balance is
            // already formatted by doInBackground, and this line adds a fixed reversed label after
            // it.
            String sub_titel = "\n" +
                    document_date + " " + document_time + setStringLength("", 42 - customer_name.length()) +
                    reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name) + "\n" +
                    reverseOfHebrew(customer_city) + " " + reverseOfHebrew(customer_address) + "\n" +
                    agentName + " " + activity.getString(R.string.Task_Star_print_sub_titel_2) +
                    setStringLength("", 44 - customer_id_number.length() - customer_id.length() - agentName.length()) +
                    customer_id_number + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " +
                    customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4) + "\n" +
                    (customer_balance != null && is_print_balance ? (customer_balance + " " + reverseOfHebrew("יתרת לקוח: ")) : "");


            String document_table_titel = "\n\n" + RToL(
                    setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_1)), 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_2)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_3)), 30) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_4)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_5)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_7)), 7));
            document_table_titel = document_table_titel + "\n" + RToL(
                    setStringLength("", 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_8)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_9)), 30) +
                            setStringLength("", 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_12)), 7) +
                            setStringLength("", 7));
            output = drowLine(64) + print_titel1 + drowLine(64) + print_titel2 + drowLine(64) + sub_titel + drowLine(64) + document_table_titel;
            String item_line_b = "";
            float total_units_float = 0;

            JSONArray jsonArr = jObj.getJSONArray("items");
            handler = new DB_QuateVo_Handler(activity);
            SharedPreferences prefs1 = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            mPrintWithoutPrice = prefs1.getBoolean("print_without_price", false) && Constants.printPriceByDocType(activity, document_type);
            if (mTempPrintWithoutPrice != 0) {
                if (mTempPrintWithoutPrice == 1)
                    mPrintWithoutPrice = true;
            } else
                mPrintWithoutPrice = false;

            for (int j = 0; j < jsonArr.length(); j++) {
                String line_b = jsonArr.getJSONObject(j).getString("line");
                String catalog_number_b = jsonArr.getJSONObject(j).getString("catalog_number");

                if (prefs1.getBoolean("print_for_barcode", true)) { // print for barcode
                    String item_id_number = jsonArr.getJSONObject(j).getString("item_id");
                    catalog_number_b = handler.getBarcodeNumberByItemNumber(item_id_number);
                }

                String description_b = jsonArr.getJSONObject(j).getString("description");
                description_b = reverseOfHebrew(description_b);


                String quantity_b = jsonArr.getJSONObject(j).getString("quantity");
                String price_nis_b = jsonArr.getJSONObject(j).getString("price_nis");
                String total_line_b = jsonArr.getJSONObject(j).getString("total_line");
                quantity_b = String.valueOf(round(Float.valueOf(quantity_b), 2));
                price_nis_b = String.valueOf(round(Float.valueOf(price_nis_b), 2));
                total_line_b = String.valueOf(round(Float.valueOf(total_line_b), 2));
                total_units_float = total_units_float + Float.valueOf(quantity_b);


                preferences = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
                if (mPrintWithoutPrice) {
                    total_line_b = "*.*";
                    price_nis_b = "*.*";
                }

                // Catalog values of 11 to 15 characters are split. For "ABCDEFGHIJKLM" the row
                // shows "ABCDEFGH~" and "IJKLM" goes to the next line. Anything past 15 characters
                // is dropped first.
                String catalog_number_b_rest = "";
                if (catalog_number_b.length() > 10) {
                    if (catalog_number_b.length() > 15)
                        catalog_number_b = catalog_number_b.substring(0, 15);
                    catalog_number_b_rest = catalog_number_b.substring(8, catalog_number_b.length());
                    catalog_number_b = catalog_number_b.substring(0, 8) + "~";
                }

                if (description_b.length() < 30) {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 7 - quantity_b.length()) + quantity_b + " " +
                            setStringLength("", 29 - description_b.length()) + description_b +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b;
                    // With a short description the catalog remainder gets its own line, followed
                    // by 4 spaces.
                    if (!catalog_number_b_rest.equals("")) {
                        item_line_b = item_line_b + "\n" + catalog_number_b_rest + setStringLength("", 4);
                    }
                } else {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 7 - quantity_b.length()) + quantity_b + " " +
                            getFirstSubStringUnit_description(description_b, 29) +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b;

                    // With a long description the catalog remainder shares the second line. The
                    // description start is framed by only 3 spaces on each side, and the remainder
                    // plus 3 spaces follows it.
                    if (catalog_number_b_rest.equals(""))
                        item_line_b = item_line_b + "\n" +
                                getRestSubStringUnit_description(description_b, 13);
                    else
                        item_line_b = item_line_b + "\n" +
                                getRestSubStringUnit_description(description_b, 3) + catalog_number_b_rest + setStringLength("", 3);
                }
                output = output + item_line_b;
            }

            String document_table_footer = "";
            prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            if (mPrintWithoutPrice) {
                total_without_vat = "*.*";
                discount_amount = "*.*";
                total_vat = "*.*";
                document_total = "*.*";
                discount_percent = "*.*";
            }
            document_table_footer = drowLine(64) + "\n" +
                    setStringLength(String.valueOf(total_units_float), 47);
            document_table_footer = document_table_footer + "\n\n" + total_without_vat + setStringLength("", 19) + activity.getString(R.string.Task_Star_Printer_print_table_footer_1);
            document_table_footer = document_table_footer + "\n" + discount_percent + setStringLength("", 26) + activity.getString(R.string.Task_Star_Printer_print_table_footer_2);
            document_table_footer = document_table_footer + "\n" + discount_amount + setStringLength("", 17) + activity.getString(R.string.Task_Star_Printer_print_table_footer_3);
            document_table_footer = document_table_footer + "\n" + total_vat + setStringLength("", 20) + vat_percent + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_4);
            document_table_footer = document_table_footer + "\n" + document_total + setStringLength("", 20) + activity.getString(R.string.Task_Star_Printer_print_table_footer_5);
            output = output + document_table_footer + drowLine(64) + "\n\n";
            // Comments are printed once with the closing label, and then the final reversed line.
            // This formatter has no payments or grand-total section.
            output = output + reverseOfHebrew(jObj.getString("comments")) + " " + activity.getString(R.string.Task_Star_print_all_document2) + "\n\n";
            output = output + RToL(activity.getString(R.string.Task_Star_print_all_document3)) + drowLine(64) + "\n\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Discount layout for documents other than type "2". It combines the 66-column item table of
     * the discount variant with the customer address and optional balance lines of
     * set_document_to_print. Catalog numbers are shortened to "~" plus their last 8 characters.
     */
    private String set_document_to_print_WithDiscount(String input, String printer_name) {
        String output = "";
        float total_units_float = 0;
        try {
            String company_id = "";
            String company_name = "";
            String company_address = "";
            String company_phone = "";
            String company_fax = "";
            String document_type = "";
            String document_date = "";
            String document_time = "";
            String customer_id = "";
            String customer_name = "";
            String customer_id_number = "";
            String agent_id = "";
            String total_without_vat = "";
            String discount_percent = "";
            String discount_amount = "";
            String vat_percent = "";
            String total_vat = "";
            String document_total = "";
            String document_number = "";
            String customer_address = "";
            String customer_city = "";
            JSONObject jObj = new JSONObject(input);
            jObj = jObj.getJSONObject("data");
            company_id = jObj.getString("company_id");
            company_name = jObj.getString("company_name");
            company_address = jObj.getString("company_address");
            company_phone = jObj.getString("company_phone");
            company_fax = jObj.getString("company_fax");

            document_type = jObj.getString("document_type");
            document_number = jObj.getString("document_number");
            document_date = jObj.getString("document_date");
            document_time = jObj.getString("documnet_time");

            customer_id = jObj.getString("customer_id");
            customer_name = jObj.getString("customer_name");
            customer_id_number = jObj.getString("customer_id_number");
            agent_id = jObj.getString("agent_id");

            total_without_vat = jObj.getString("total_without_vat");
            discount_percent = jObj.getString("discount_percent");
            discount_amount = jObj.getString("discount_amount");
            vat_percent = jObj.getString("vat_percent");
            total_vat = jObj.getString("total_vat");

            document_total = jObj.getString("document_total");

            customer_address = jObj.getString("customer_address");
            customer_city = jObj.getString("customer_city");
            if (agentArr != null && !agentArr.isEmpty())
                for (BPCard row : agentArr) {
                    String str = row.getCardCode();
                    if (agent_id.equals(str))
                        agentName = row.getCardName();
                }
            agentName = reverseOfHebrew(agentName);
            document_number = document_number.replace(activity.getString(R.string.Task_Star_Printer_document_number), "");
            document_number = document_number.replace(":", "");
            discount_percent = String.valueOf(round(Float.valueOf(discount_percent), 2));
            document_time = document_time.substring(0, document_time.length() - 3);
            //creat the header
            String print_titel1 = "\n" +
                    reverseOfHebrew(company_name) + "\n" +
                    reverseOfHebrew(fix_address_string(company_address)) + "\n" +
                    company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1) + "\n" +
                    company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3);
            SharedPreferences prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            String print_titel2 = "\n" +
                    RToL(setStringLength(text_makor, 5)) +
                    setStringLength((document_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2)), 39) +
                    RToL(setStringLength(document_type, 20));
            String sub_titel = "\n" +
                    document_date + " " + document_time + setStringLength("", 42 - customer_name.length()) +
                    reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name) + "\n" +
                    reverseOfHebrew(customer_city) + " " + reverseOfHebrew(customer_address) + "\n" +
                    agentName + " " + activity.getString(R.string.Task_Star_print_sub_titel_2) +
                    setStringLength("", 44 - customer_id_number.length() - customer_id.length() - agentName.length()) +
                    customer_id_number + " " + activity.getString(R.string.Task_Star_print_sub_titel_3) + "    " +
                    customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4) + "\n" +
                    (customer_balance != null && is_print_balance ? (customer_balance + " " + reverseOfHebrew("יתרת לקוח: ")) : "");

            String document_table_titel = "\n\n" + RToL(
                    setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_1)), 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_2)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_3)), 20) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_4)), 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_5)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_6)), 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_5)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_7)), 7));
            document_table_titel = document_table_titel + "\n" + RToL(
                    setStringLength("", 3) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_8)), 10) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_9)), 20) +
                            setStringLength("", 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_10)), 7) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_11)), 6) +
                            setStringLength((activity.getString(R.string.Task_Star_Printer_print_table_titel_12)), 7) +
                            setStringLength("", 7));
            output = drowLine(64) + print_titel1 + drowLine(64) + print_titel2 + drowLine(64) + sub_titel + drowLine(64) + document_table_titel;
            String item_line_b = "";

            JSONArray jsonArr = jObj.getJSONArray("items");
            handler = new DB_QuateVo_Handler(activity);
            SharedPreferences prefs1 = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            mPrintWithoutPrice = prefs1.getBoolean("print_without_price", false) && Constants.printPriceByDocType(activity, document_type);
            if (mTempPrintWithoutPrice != 0) {
                if (mTempPrintWithoutPrice == 1)
                    mPrintWithoutPrice = true;
            } else
                mPrintWithoutPrice = false;

            for (int j = 0; j < jsonArr.length(); j++) {
                String line_b = jsonArr.getJSONObject(j).getString("line");
                String catalog_number_b = jsonArr.getJSONObject(j).getString("catalog_number");

                if (prefs1.getBoolean("print_for_barcode", true)) { // print for barcode
                    String item_id_number = jsonArr.getJSONObject(j).getString("item_id");
                    catalog_number_b = handler.getBarcodeNumberByItemNumber(item_id_number);
                }

                String description_b = jsonArr.getJSONObject(j).getString("description");
                description_b = reverseOfHebrew(description_b);

                String quantity_b = jsonArr.getJSONObject(j).getString("quantity");
                String bruto_price_nis_b = jsonArr.getJSONObject(j).getString("bruto_price_nis");
                String discount_b = jsonArr.getJSONObject(j).getString("discount");
                String price_nis_b = jsonArr.getJSONObject(j).getString("price_nis");
                String total_line_b = jsonArr.getJSONObject(j).getString("total_line");
                quantity_b = String.valueOf(round(Float.valueOf(quantity_b), 2));
                price_nis_b = String.valueOf(round(Float.valueOf(price_nis_b), 2));
                total_line_b = String.valueOf(round(Float.valueOf(total_line_b), 2));
                total_units_float = total_units_float + Float.valueOf(quantity_b);

                preferences = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
                if (mPrintWithoutPrice) {
                    total_line_b = "*.*";
                    price_nis_b = "*.*";
                }

                if (catalog_number_b.length() > 10) {
                    catalog_number_b = "~" + catalog_number_b.substring(catalog_number_b.length() - 8, catalog_number_b.length());
                }

                if (description_b.length() < 20) {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 6 - discount_b.length()) + discount_b +
                            setStringLength("", 7 - bruto_price_nis_b.length()) + bruto_price_nis_b +
                            setStringLength("", 6 - quantity_b.length()) + quantity_b + " " +
                            setStringLength("", 19 - description_b.length()) + description_b +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b;
                } else {
                    item_line_b = "\n" +
                            setStringLength("", 7 - total_line_b.length()) + total_line_b +
                            setStringLength("", 7 - price_nis_b.length()) + price_nis_b +
                            setStringLength("", 6 - discount_b.length()) + discount_b +
                            setStringLength("", 7 - bruto_price_nis_b.length()) + bruto_price_nis_b +
                            setStringLength("", 6 - quantity_b.length()) + quantity_b + " " +
                            getFirstSubStringUnit_description(description_b, 19) +
                            setStringLength("", 10 - catalog_number_b.length()) + catalog_number_b +
                            setStringLength("", 3 - line_b.length()) + line_b +
                            "\n" +
                            getRestSubStringUnit_description(description_b, 13);
                }
                output = output + item_line_b;
            }

            String document_table_footer = "";
            prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            if (mPrintWithoutPrice) {
                total_without_vat = "*.*";
                discount_amount = "*.*";
                total_vat = "*.*";
                document_total = "*.*";
                discount_percent = "*.*";
            }
            // Total units is padded to 37 here, not to 47 as in the other formatters.
            document_table_footer = drowLine(64) + "\n" +
                    setStringLength(String.valueOf(total_units_float), 37);
            document_table_footer = document_table_footer + "\n\n" + total_without_vat + setStringLength("", 19) + activity.getString(R.string.Task_Star_Printer_print_table_footer_1);
            document_table_footer = document_table_footer + "\n" + discount_percent + setStringLength("", 26) + activity.getString(R.string.Task_Star_Printer_print_table_footer_2);
            document_table_footer = document_table_footer + "\n" + discount_amount + setStringLength("", 17) + activity.getString(R.string.Task_Star_Printer_print_table_footer_3);
            document_table_footer = document_table_footer + "\n" + total_vat + setStringLength("", 20) + vat_percent + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_4);
            document_table_footer = document_table_footer + "\n" + document_total + setStringLength("", 20) + activity.getString(R.string.Task_Star_Printer_print_table_footer_5);
            output = output + document_table_footer + drowLine(64) + "\n\n";
            // Comments are printed with the footer_6 label, not the all_document2 label used by
            // set_document_to_print.
            output = output + reverseOfHebrew(jObj.getString("comments")) + " " + activity.getString(R.string.Task_Star_Printer_print_table_footer_6) + "\n\n";
            output = output + RToL(activity.getString(R.string.Task_Star_print_all_document3)) + drowLine(64) + "\n\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns the description from index 0 up to the cut point stored by the last
     * getFirstSubStringUnit_description call, with index spaces added on each side. For "aaaa
     * bbbbb" with a cut of 10 and index 13, that is 13 spaces, the text and 13 spaces, 36
     * characters in all.
     */
    private String getRestSubStringUnit_description(String description_b, int index) {
        String output = description_b.subSequence(0, point29ToCutDescription).toString();
        for (int i = 0; i < index; i++) {
            output = " " + output + " ";
        }
        return output;
    }

    /**
     * Returns the end of the description, padded on the left to stringLengthToUse, and stores the
     * cut index in point29ToCutDescription. Each word counts as its length plus one for the
     * separating space.
     */
    private String getFirstSubStringUnit_description(String description_b, int stringLengthToUse) {
        String output;
        int indx = 0;
        int stringLength = 0;
        String[] words = description_b.split(" ");
        // The loop walks words from the last one back and never looks at index 0. With a single
        // word it does not run and stringLength stays 0, so the cut is capped at the text length
        // and the whole text goes to the next line.
        for (int i = words.length - 1; i != 0; i--) {
            int lenCounter = words[i].length();
            stringLength = stringLength + lenCounter + 1;
            indx = i;
            if (stringLength > stringLengthToUse) {
                break;
            }
        }
        // Worked example with limit 29 and "aaaa bbbbb cccccc dddd eeeeeee" (30 characters): the
        // loop counts words 4 down to 1, giving 8, 13, 20 and 26, with indx at 1. The cut is
        // min(30, 30 - 26 + 5 + 1) = 10. The word at indx goes back to the second line whether the
        // loop stopped by overflowing or by reaching index 1.
        point29ToCutDescription = Math.min(description_b.length(), description_b.length() - stringLength + words[indx].length() + 1);
        // From the example, the tail is " cccccc dddd eeeeeee", 20 characters starting with the
        // space at the cut, and 9 leading spaces pad it to 29.
        output = description_b.subSequence(point29ToCutDescription, description_b.length()).toString();
        for (int i = output.length(); i < stringLengthToUse; i++) {
            output = " " + output;
        }
        return output;
    }

    /**
     * Reverses the word order. Words containing any character from R.array.letter are also
     * reversed letter by letter, and other words keep their spelling. For "X1 Y2", where only Y2
     * contains a listed letter, the result is the reversed Y2 followed by " X1".
     */
    private String reverseOfHebrew(String str) {
        // Carriage returns become spaces so they split words. Line feeds are left alone and stay
        // inside whichever word they touch.
        str = str.replaceAll("[\r]", " ");
        String[] arr = str.split(" ");
        String output = "";
        for (int i = 0; i < arr.length; i++) {
            if (isHebrewFont(arr[i])) {
                arr[i] = RToL(arr[i]);
            }
            // Each later word is put in front of what has been built so far, joined by a single
            // space. Consecutive spaces in the input give empty words, which keep their spacing in
            // the output.
            if (i != 0)
                output = arr[i].concat(" " + output);
            else
                output = arr[i].concat(output);
        }
        return output;
    }

    /**
     * Public receipt path, also used by doInBackground in "CaseReceipt" mode. It posts to
     * "Receipt.Details" and returns "Fail" on a JSON build error, a non-200 status or an
     * IOException. Otherwise it returns the formatted receipt.
     */
    public String getReceiptJSON(String[] params) {
        StringBuilder sb = null;
        try {
            String UrlServerSource = SERVER_URL + "Receipt.Details";
            URL url = new URL(UrlServerSource);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("api_token", TOKEN);
                // receipt_type is fixed at 1, and the receipt number is sent as the raw params[1]
                // string, not as an integer.
                jsonParam.put("receipt_type", 1);
                jsonParam.put("receipt_number", params[1]);
            } catch (JSONException e) {
                return "Fail";
            }
            String data = jsonParam.toString();
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes());
            out.flush();
            int HttpResult = connection.getResponseCode();
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    sb.append(line);
                }
                connection.disconnect();
            }
        } catch (IOException e) {
            return "Fail";
        }
        // The body is read in full before formatting. Unlike the document path, the formatter
        // checks error_code itself.
        return set_recipet_to_print(sb.toString(), params[2]);
    }

    /**
     * Lays out a receipt with the same company header as documents, customer name and id, one
     * block per payment and a total line. Unlike the document formatters, a JSON error returns
     * "Fail_" followed by the exception message instead of partial text.
     */
    private String set_recipet_to_print(String input, String printer_name) {
        try {
            String company_id = "";
            String company_name = "";
            String company_address = "";
            String company_phone = "";
            String company_fax = "";
            String receipt_type = "";
            String receipt_number = "";
            String receipt_date = "";
            String receipt_time = "";
            String customer_id = "";
            String customer_name = "";
            String receipt_total = "";

            JSONObject jObj = new JSONObject(input);

            // Rejects server errors before looking for "data", so an error response prints "Fail"
            // instead of failing on a missing key.
            int result_code = jObj.getInt("error_code");
            if (result_code != 0)
                return "Fail";

            jObj = jObj.getJSONObject("data");
            company_id = jObj.getString("company_id");
            company_name = jObj.getString("company_name");
            company_address = jObj.getString("company_address");
            company_phone = jObj.getString("company_phone");
            company_fax = jObj.getString("company_fax");

            receipt_type = jObj.getString("receipt_type");
            receipt_number = jObj.getString("receipt_number");
            receipt_date = jObj.getString("receipt_date");
            receipt_time = jObj.getString("receipt_time");

            customer_id = jObj.getString("customer_id");
            customer_name = jObj.getString("customer_name");

            receipt_total = jObj.getString("receipt_total");

            String print_titel1 = "\n" +
                    reverseOfHebrew(company_name) + "\n" +
                    reverseOfHebrew(fix_address_string(company_address)) + "\n" +
                    company_id + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_1) + "\n" +
                    company_phone + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_2) + " " + company_fax + " " + activity.getString(R.string.Task_Star_Printer_print_titel1_3);
            SharedPreferences prefs = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // Title row widths: label 5, blank 14, number and label 25, type 20, which adds up to
            // 64.
            String print_titel2 = "\n" +
                    RToL(setStringLength(text_makor, 5)) +
                    setStringLength(" ", 14) +
                    setStringLength((receipt_number + " " + activity.getString(R.string.Task_Star_Printer_print_titel2)), 25) +
                    RToL(setStringLength(receipt_type, 20));
            // The customer id is right-aligned by padding 57 minus its length, followed by a space
            // and the label.
            String sub_titel = "\n" +
                    receipt_date + " " + receipt_time + setStringLength("", 42 - customer_name.length()) +
                    reverseOfHebrew(activity.getString(R.string.Task_Star_print_sub_titel_1) + " " + customer_name) + "\n" +
                    setStringLength("", 57 - customer_id.length()) +
                    customer_id + " " + activity.getString(R.string.Task_Star_print_sub_titel_4);

            String output = drowLine(64) + print_titel1 + drowLine(64) + print_titel2 + drowLine(64) + sub_titel + drowLine(64);

            JSONArray jArr = jObj.getJSONArray("payments");
            String payment_line = "";
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObjPayment = jArr.getJSONObject(i);
                String line_number = jObjPayment.getString("line_number");
                String details = jObjPayment.getString("details");
                String payment_type = jObjPayment.getString("payment_type");
                String due_date = jObjPayment.getString("due_date");
                String amount = jObjPayment.getString("amount");

                preferences = activity.getSharedPreferences("printer_settings", Activity.MODE_PRIVATE);

                // Payment types are compared with localized resource strings here, while the
                // document formatters compare with "1" and "2". The field layouts in each branch
                // match those formatters.
                if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type1))) {
                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                } else if (payment_type.equals(activity.getString(R.string.Task_Star_Printer_payment_type2))) {
                    String check_number = jObjPayment.getString("check_number");
                    String bank = jObjPayment.getString("bank");
                    String branch = jObjPayment.getString("branch");
                    String account_number = jObjPayment.getString("account_number");

                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            check_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_6), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            RToL(bank) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_5), 20)) + "\n" +
                            branch +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_7), 20)) + "\n" +
                            account_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_8), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                } else {
                    String branch = jObjPayment.getString("branch");
                    String account_number = jObjPayment.getString("account_number");
                    payment_line = "\n" + line_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_1), 20)) + "\n" +
                            fix_address_string(RToL(details)) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_2), 20)) + "\n" +
                            RToL(payment_type) +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_3), 20)) + "\n" +
                            branch +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_10), 20)) + "\n" +
                            due_date +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_4), 20)) + "\n" +
                            account_number +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_11), 20)) + "\n" +
                            amount +
                            RToL(setStringLength(activity.getString(R.string.Task_Star_Printer_print_row_9), 20));
                    output = output + payment_line + drowLine(32);
                }
            }
            output = output + "\n" +
                    receipt_total +
                    RToL(setStringLength(activity.getString(R.string.Task_Star_print_all_document1), 20));
            output = output + drowLine(64) + "\n\n\n";
            return output;
        } catch (JSONException e) {

            // The message is appended to the returned text, so it reaches the printer through
            // onPostExecute.
            return "Fail_" + e.getMessage();
        }
    }


    /**
     * Balance mode: params[0] is the customer id and must be numeric, and params[1] is the name.
     * This request uses another API path and sets no timeouts, so it relies on the connection
     * defaults. The balance value is read from the response and printed in the balance field.
     */
    private String printCustomerBalanse(String[] params) {
        StringBuilder sb = null;
        try {
            String UrlServerSource = SERVER_URL + "Customer.Balance";
            URL url = new URL(UrlServerSource);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("api_token", TOKEN);
                // params[0] must be integer text. Integer.valueOf throws NumberFormatException,
                // which none of this method's catches handle.
                jsonParam.put("customer_id", Integer.valueOf(params[0]));
            } catch (JSONException e) {
                e.getCause();
            }

            String data = jsonParam.toString();
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes());
            out.flush();
            int HttpResult = connection.getResponseCode();
            // The status is checked but the body's error_code is not. An error body without "data"
            // fails at the parse below and returns "Fail".
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    sb.append(line);
                }
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.getCause();
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        }

        String balance;
        try {
            // The balance is printed as the text of the raw double, for example "-125.5". Unlike
            // doInBackground, no parentheses or sign change are applied.
            balance = String.valueOf(new JSONObject(sb.toString()).getJSONObject("data").getDouble("balance"));
        } catch (JSONException e) {
            return "Fail";
        }
        return set_customer_balance_to_print(params[0], params[1], balance);
    }


    /**
     * Public. It builds a short balance slip from the id, the name and the given balance text,
     * stamped with the device's current date and time.
     */
    public String set_customer_balance_to_print(String customer_id, String customer_name, String balance) {
        String output = "";

        Calendar calendar = Calendar.getInstance();

        // Parts are not zero-padded and the month is made 1-based, so the third day of the second
        // month prints as "3/2/" followed by the year.
        String the_date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
                + String.valueOf(calendar.get(Calendar.YEAR));

        // Calendar.HOUR is the 12-hour field, 0 to 11, with no AM/PM marker, and the minutes are
        // not padded. At 14:07 this gives "2:7".
        String the_time = String.valueOf(calendar.get(Calendar.HOUR)) + ":"
                + String.valueOf(calendar.get(Calendar.MINUTE));

        output += drowLine(64) + "\n";
        output += (RToL(activity.getString(R.string.Task_Star_Printer_set_customer_balance1) + " ") + "\n");
        output += customer_id + RToL("  " + activity.getString(R.string.Task_Star_Printer_set_customer_balance2) + " ") + RToL(activity.getString(R.string.Task_Star_Printer_set_customer_balance3) + "  " + customer_name) + "\n";
        output += (the_time + RToL("  ") + activity.getString(R.string.Task_Star_Printer_set_customer_balance4) + " " + the_date + RToL(activity.getString(R.string.Task_Star_Printer_set_customer_balance5) + "  ") + "\n");
        // The balance value sits between two reversed labels, each padded with spaces inside RToL
        // so the spacing ends up on the reversed side.
        output += (RToL("  " + activity.getString(R.string.Task_Star_Printer_set_customer_balance6) + " ") + balance + RToL(activity.getString(R.string.Task_Star_Printer_set_customer_balance7) + " "));
        output += drowLine(64) + "\n";

        return output;
    }

    /**
     * Reverses the whole string character by character. Applied to a padded cell, it moves the
     * padding to the front and spells the label backwards.
     */
    private String RToL(String str) {
        StringBuffer s = new StringBuffer(str);
        s = s.reverse();
        str = s.toString();
        return str;
    }

    /**
     * Pads on the right with spaces up to StringLength and never truncates. With an empty string
     * and a zero or negative length it returns "", which the item rows rely on when a value
     * already fills its column.
     */
    private String setStringLength(String str, int StringLength) {
        int SL = str.length();
        for (int i = SL; i < StringLength; i++)
            str = str + " ";
        return str;
    }

    /**
     * True when Double.parseDouble accepts the text, for example "12.5", "1e3" or " 7 "
     * (surrounding whitespace is trimmed). False on NumberFormatException.
     */
    private boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Returns a newline followed by numberOfLines copies of one fixed character. Calls pass 64 for
     * full-width rules and 32 between payment blocks.
     */
    private String drowLine(int numberOfLines) {
        String output = "\n";
        for (int i = 0; i < numberOfLines; i++)
            output += String.valueOf('\uffcd');
        return output;
    }

    /**
     * Loads the letter array from resources on every call. The word counts as matching as soon as
     * it contains any one entry.
     */
    private boolean isHebrewFont(String str) {
        String[] what = activity.getResources().getStringArray(R.array.letter);

        for (int i = 0; i < what.length; ++i) {
            if (str.contains(what[i]))
                return true;
        }

        return false;
    }

    /**
     * Scales by 10^position, rounds half up with Math.round and divides back as a float.
     * round(2.345, 2) gives 235 / 100, that is 2.35, and round(3, 2) gives 3.0. A negative
     * position throws IllegalArgumentException.
     */
    private float round(double input, int position) {
        if (position < 0) throw new IllegalArgumentException();
        long fold = (long) Math.pow(10, position);
        return (float) Math.round(input * fold) / fold;
    }

    /**
     * Prints a balance slip at once on the calling thread, without the progress dialog or any
     * network call. balance must be a JSON response with "data.balance". The card is looked up
     * through context, while the printer is built from the activity given to the constructor.
     */
    public void printCustomerBalance(Context context, String balance, String customerId) {

        star = new StarPrinter(activity);
        try {
            BPCard bpCard = new DB_QuateVo_Handler(context).getBPCard(customerId);

            JSONObject jObj = new JSONObject(balance);
            jObj = jObj.getJSONObject("data");
            double balance_val = jObj.getDouble("balance");
            double customer_balance_double_orginal = balance_val;
            if (balance_val < 0)
                balance_val = balance_val * -1;

            // If no card is found for customerId, the name line is left out and only the balance
            // line prints.
            String text = (bpCard != null) ? (String.format("\n%s\n", reverseOfHebrew(bpCard.getCardName()))) : "";
            // A negative balance such as -40.5 prints as "(40.5)" and a positive one as "40.5",
            // followed by a fixed label passed as is, without reversal, and three line feeds.
            text += String.format("%s %s\n\n\n", customer_balance_double_orginal < 0 ? "(" + balance_val + ")" : balance_val, "חוקל תרתי");

            star.print_byte_array(text, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns its argument unchanged, so addresses and payment details print exactly as they were
     * passed in.
     */
    private String fix_address_string(String str) {
        return str;
    }

}
