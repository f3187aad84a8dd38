package il.co.dalvinor.ux.sales;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Document;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_General_Ledger_Report;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_BP_Cumulative_Balance;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_History_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_Single;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.BPItemsAdapter;
import il.co.dalvinor.adapters.CloseDocumentsAdapter;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;
import il.co.dalvinor.adapters.ReciteItemsAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.objects.LastDocument;
import il.co.dalvinor.objects.MyLocation;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends BaseActivity implements
        View.OnDragListener,
        Task_Create_Document.Post_Run_Callback,
        Task_Get_Document_PDF.Post_Run_Callback,
        Task_Get_Item_History_List.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback,
        ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog,
        ItemsCatalog_SortType_Dialog.OnSortType_Dialog,
        ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter,
        Task_Get_BP_Cumulative_Balance.Post_Run_Callback,
        BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Get_Price_List_List.Post_Run_Callback,
        Task_Get_Price_List_Single.Post_Run_Callback,
        DB_QuateVo_Handler.InsertSinglePriceList_Finished,
        Dialog_Update__Sale_Price.OnUpdate ,
        CloseDocumentsAdapter.OnCheckBoxSelected,
        Dialog_Close_Documents.OnCloseDialog,
        ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting,
        Task_General_Ledger_Report.Post_Run_Callback,
        BPItemsAdapter.OnBPItemsAdapter {

    private DB_Handler local_handler;
    public static LastDocument lastDocument;
    private BPCard passedBp;
    private ReciteItemsAdapter reciteRecyclerAdapter;
    private TextView tv_s_total, tv_document_global_discount_converted_to, tv_maam;
    private TextView subtotal_with_tax, total_text_quantity;
    double total_save;
    private Spinner spin_doc_type;
    private ArrayList<Item> destList;
    private SharedPreferences preferences, permission_pref;
    private boolean sendMailToClient;
    private String temp_email_to;
    private boolean temp_include_vat;
    private Double document_global_discount;
    private String custom_bp_name, custom_bp_address;
    private String location;


    private String SERVER_URL;
    private String TOKEN;

    private String email_auto;


    private void createDocument() {
        if (local_handler == null) {
            local_handler = new DB_Handler(this);
        }
        local_handler.getActiveSalesMan();
        Calendar calendar = Calendar.getInstance();

        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        String docType = String.valueOf(Constants.getDocumentType(spin_doc_type.getSelectedItemPosition()));


        // Document type 16 is sent as the type stored under permissions_doc_type_without_vat. If
        // that key is missing, -1 is sent.
        if (Integer .parseInt(docType) == 16){
            docType = String.valueOf( permission_pref.getInt("permissions_doc_type_without_vat" ,-1));
        }


        BPCard passedBp = this.passedBp;

        Document new_doc = new Document();
        new_doc.setBPCard(passedBp);
        new_doc.setContactPersonCode(0);
        new_doc.setDateDelivery(date + "/" + month + "/" + year);
        new_doc.setDatePosting(date + "/" + month + "/" + year);
        new_doc.setDocCurrency("ILS");
        new_doc.setToken("api_token");
        new_doc.setDocumentType(Integer .parseInt(docType) );
        new_doc.setVatID(Document.radioGroupVatSelectedId);

        // With auto mail enabled, email_auto is always the recipient. When the client should also
        // get the mail, their address goes in bbc; otherwise the client address is the only
        // recipient.
        if (permission_pref.getBoolean("enable_send_auto_mail", false)) {
            new_doc.setEmail_to(email_auto);
        }
        if (sendMailToClient) {
            if (permission_pref.getBoolean("enable_send_auto_mail", false)) {
                new_doc.setEmail_to(email_auto);
                new_doc.setEmail_bbc(temp_email_to);
            } else {
                new_doc.setEmail_to(temp_email_to);
                new_doc.setEmail_bbc(null);
            }

        }
        new_doc.setCustom_bp_name(custom_bp_name);
        new_doc.setCustom_bp_address(custom_bp_address);
        // The chosen document type is saved to printer_settings before the document is sent, so it
        // is stored even if sending fails or is never confirmed.
        preferences = getSharedPreferences("printer_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("doc_type", String.valueOf(Integer .parseInt(docType) ));
        editor.commit();
        new_doc.setDiscountPrecent(lastDocument.getDocumentDiscount());
        SharedPreferences sharedPreferences_current_document = getSharedPreferences("current_document", MODE_PRIVATE);
        String comments = sharedPreferences_current_document.getString("comments", null);
        new_doc.setComment(comments);
        // The location is appended even if no address has been resolved yet, in which case the
        // text ends in "null".
        if (permission_pref.getBoolean("enable_gps_signature", false)) {
            new_doc.setComment(new_doc.getComment() + "\n" + "הופק במיקום: " + location);
        }

        // This runs before the items are added to the document, so each item name already carries
        // the closed-document suffix. It changes the shared destList items in place, so calling it
        // again appends the suffix again.
        destList = updateItemListCloseDocument(destList);

        for (int c = 0; c < destList.size(); c++) {
            new_doc.setItem(destList.get(c));
        }


        // Type 2 does not send from here. The document is passed to ReceiptsActivity as JSON
        // together with the VAT and discount state.
        if (Integer .parseInt(docType) == 2) {

            Intent receipts_intent = new Intent(this, ReceiptsActivity.class);
            receipts_intent.putExtra("DocJSON", new_doc.createJSONObjectForReceipt(this).toString());
            receipts_intent.addFlags(222);
            receipts_intent.putExtra("temp_vat", temp_include_vat);
            receipts_intent.putExtra("discount", document_global_discount);
            receipts_intent.putExtra("radio_button_vat_selected", Document.radioGroupVatSelectedId);

            startActivity(receipts_intent);

        } else {

            SharedPreferences sharedPreferences_permissions = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
            final SharedPreferences sharedPreferences_settings = getSharedPreferences("settings_preferences", MODE_PRIVATE);
            // With this permission on, the document is sent only after balance and obligo are
            // fetched off the main thread and the obligo is found to exceed the shown total.
            if (sharedPreferences_permissions.getBoolean("prevent_create_document_on_obligo_deviation", false)){
                final Document document = new_doc;
                new AsyncTask<String[], Void, String[]>() {

                    SharedPreferences pref_parameters = getSharedPreferences("Parameters", MODE_PRIVATE);
                    SharedPreferences settings_pref = getSharedPreferences("settings_preferences", MODE_PRIVATE);
                    String SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
                    String TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);


                    @Override
                    protected String[] doInBackground(String[]... param) {
                        // Balance runs before obligo, one after the other on the same worker
                        // thread, and each can block up to the four minute timeouts.
                        String[] strBal = {getBalance(Sales.this.passedBp.getCardCode()), getObligo(Sales.this.passedBp.getCardCode())};

                        return strBal;
                    }


                    // This posts the token and customer id to Customer.Obligo. It returns the raw
                    // response body on HTTP 200, and "Fail" on any other status or on an IO or
                    // JSON error.
                    private String getObligo(String customerId) {

                        try {
                            //Connect to the server
                            HttpURLConnection urlConnection = (HttpURLConnection) new URL(SERVER_URL + "Customer.Obligo").openConnection();
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            //set timeout for 4 minutes
                            urlConnection.setConnectTimeout(240000);
                            urlConnection.setReadTimeout(240000);
                            //prepare JSONObject to send parameters to the server
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("api_token", TOKEN);
                                obj.put("customer_id", customerId);
                            } catch (JSONException e) {
                                return "Fail";
                            }
                            OutputStream out = urlConnection.getOutputStream();
                            out.write(obj.toString().getBytes());
                            out.flush();


                            if (urlConnection.getResponseCode() == 200) {
                                //Read response from server
                                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                StringBuilder total = new StringBuilder();
                                String line;
                                while ((line = r.readLine()) != null) {
                                    total.append(line);
                                }
                                //End connection
                                urlConnection.disconnect();
                                return total.toString();
                            } else return "Fail";


                        } catch (IOException e) {
                            return "Fail";
                        }
                    }
                    // This is the same request as getObligo, sent to Customer.Balance.
                    private String getBalance(String customerId) {
                        try {
                            //Connect to the server
                            HttpURLConnection urlConnection = (HttpURLConnection) new URL(SERVER_URL + "Customer.Balance").openConnection();
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            //set timeout for 4 minutes
                            urlConnection.setConnectTimeout(240000);
                            urlConnection.setReadTimeout(240000);
                            //prepare JSONObject to send parameters to the server
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("api_token", TOKEN);
                                obj.put("customer_id", customerId);
                            } catch (JSONException e) {
                                return "Fail";
                            }
                            OutputStream out = urlConnection.getOutputStream();
                            out.write(obj.toString().getBytes());
                            out.flush();


                            if (urlConnection.getResponseCode() == 200) {
                                //Read response from server
                                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                StringBuilder total = new StringBuilder();
                                String line;
                                while ((line = r.readLine()) != null) {
                                    total.append(line);
                                }
                                //End connection
                                urlConnection.disconnect();
                                return total.toString();
                            } else return "Fail";


                        } catch (IOException e) {
                            return "Fail";
                        }
                    }


                    @Override
                    protected void onPostExecute(String[] result) {
                        super.onPostExecute(result);

                        // Either request returning "Fail" blocks the document and shows the
                        // generic message.
                        if (!result[0].equals("Fail") && !result[1].equals("Fail")) {
                            double passed_balance = 0.0d;
                            double obligo_value;


                            try {
                                JSONObject jsonObjectBalance = new JSONObject(result[0]);
                                JSONObject jsonObjectObligo = new JSONObject(result[1]);

                                passed_balance = jsonObjectBalance.getJSONObject("data").getDouble("balance");

                                // balance_sign is computed here but nothing reads it.
                                int balance_sign = 8;
                                if (passed_balance < 0) {
                                     balance_sign = -1;
                                } else if (passed_balance == 0) {
                                     balance_sign = 0;
                                } else {
                                     balance_sign = 1;
                                }

                                obligo_value = jsonObjectObligo.getJSONObject("data").getDouble("obligo_value");

                                // The total shown on screen is what is compared, with the ₪ sign
                                // stripped. If it cannot be parsed it counts as 0, and any
                                // positive obligo then allows sending.
                                String subtotal = subtotal_with_tax.getText().toString();
                                double subtotal_double ;
                                try{
                                    subtotal_double = Double.parseDouble(subtotal.replace("₪", ""));
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                    subtotal_double = 0.0;
                                }


                                // The check is strict: an obligo equal to the total blocks the
                                // document.
                                if (obligo_value > subtotal_double && true){
                                    if (sharedPreferences_settings.getBoolean("enable_digital_signature", false)){
                                        final EditText editText = new EditText(Sales.this);
                                        if (Sales.this.passedBp != null && Sales.this.passedBp.getEMail() != null && Sales.this.passedBp.getEMail().contains("@")){
                                            editText.setText(Sales.this.passedBp.getEMail());
                                        }

                                        AlertDialog.Builder alert = new AlertDialog.Builder(Sales.this)
                                                .setTitle(getString(R.string.sales_enter_email_for_digital_signature))
                                                .setView(editText)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // In the digital signature flow, the typed address
                                                        // replaces any recipient set earlier, including
                                                        // email_auto.
                                                        document.setEmail_to(editText.getText().toString().trim());
                                                        document.sendDocument(Sales.this);
                                                    }
                                                });
                                        alert.show();
                                    } else {
                                        document.sendDocument(Sales.this);
                                    }
                                } else {
                                    String s = String.valueOf(obligo_value);
                                    // A negative obligo is shown in parentheses as its absolute
                                    // value, so -50.0 becomes "(50.0)".
                                    if (obligo_value<0){
                                        s = "("+(obligo_value < 0 ? -obligo_value  : obligo_value )+")";
                                    }
                                    String msg = getResources().getString(R.string.sales_unable_to_create_document_on_obligo_deviation_detailed, s+" ₪ ", String.valueOf(subtotal_double)+" ₪ ");

                                    AlertDialog.Builder alert = new AlertDialog.Builder(Sales.this)
                                            .setMessage(msg)
                                            .setPositiveButton(android.R.string.ok,  null);
                                    alert.show();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                AlertDialog.Builder alert = new AlertDialog.Builder(Sales.this)
                                        .setMessage(getString(R.string.sales_unable_to_create_document_on_obligo_deviation))
                                        .setPositiveButton(android.R.string.ok, null);
                                alert.show();
                            }

                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Sales.this)
                                    .setMessage(getString(R.string.sales_unable_to_create_document_on_obligo_deviation))
                                    .setPositiveButton(android.R.string.ok, null);
                            alert.show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            } else {
                //Do not prevent
                if (sharedPreferences_settings.getBoolean("enable_digital_signature", false)){
                    final EditText editText = new EditText(this);
                    if (passedBp != null && passedBp.getEMail() != null && passedBp.getEMail().contains("@")){
                        editText.setText(passedBp.getEMail());
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.sales_enter_email_for_digital_signature))
                            .setView(editText)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new_doc.setEmail_to(editText.getText().toString().trim());
                                    new_doc.sendDocument(Sales.this);
                                }
                            });
                    alert.show();
                } else {
                    new_doc.sendDocument(Sales.this);
                }

            }
        }

    }


    /**
     * For each item that came from a closed document, the document name and number are added to
     * its name in parentheses. The adapter is then told to redraw.
     */
    private ArrayList<Item> updateItemListCloseDocument(ArrayList<Item> destList) {
        for (int i = 0 ; i < destList.size();i++) {
            String temp_string_item_addition = AdditionToStringFromClosedDocument(destList.get(i));
            destList.get(i).setItemName(destList.get(i).getItemName() + (temp_string_item_addition == null? "" : " (" +temp_string_item_addition + ") "));
        }

        if (reciteRecyclerAdapter != null){
            reciteRecyclerAdapter.notifyDataSetChanged();
        }

        return destList;
    }

    /**
     * Without both location permissions, this only asks for fine location and does not retry
     * afterwards. location stays unset until a later call finds the permissions granted and the
     * geocoder returns an address.
     */
    private void getCurrentLocation() {
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    Geocoder geocoder = new Geocoder(Sales.this, Locale.getDefault());
                    try {
                        List<Address> listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // Only the first geocoder match is used. No match, or an IO error, leaves
                        // the previous location unchanged.
                        if (null != listAddresses && listAddresses.size() > 0) {

                            String address1 = listAddresses.get(0).getAddressLine(0);
                            String address2 = listAddresses.get(0).getLocality();
                            String address3 = listAddresses.get(0).getCountryName();

                            setLocation(address1, address2, address3);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        MyLocation myLocation = new MyLocation();
// Check Permissions Now
        int REQUEST_LOCATION = 57;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);

        } else {
            myLocation.getLocation(this, locationResult);
        }


    }

    private void setLocation(String address1, String address2, String address3) {
        // An address part that is null appears as "null" in the text.
        location = address1 + ",  "+ address2 + ", " + address3 + ".";

    }

    /**
     * This returns null when the item is missing any of the closed-document number, line or type,
     * or when the close-document setting is at position 0. In either case no suffix is added.
     */
    private String AdditionToStringFromClosedDocument(Item item) {
        if (item.getClosedDocumentNum() == null || item.getClosedDocumentLine() == null || item.getClosedDocumentType() == null){
            return null;
        }

        if (permission_pref.getInt("close_document_setting_position_selected", 0) == 0){
            return null;

        }

        String string = get_doc_name_by_type(item.getClosedDocumentType()) + " מספר: " + item.getClosedDocumentNum();

        return string;

    }


    /**
     * The document type is parsed with Integer.parseInt, so a type that is not numeric throws. The
     * configured without-VAT type is checked before the switch and wins over any matching case.
     * Unknown types give "*".
     */
    private String get_doc_name_by_type(String doc_type) {
        String string_name = "*";
        int _doc_type = Integer.parseInt(doc_type);
        SharedPreferences preferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        if (_doc_type ==  preferences.getInt("permissions_doc_type_without_vat" , -1)){
            return "תעודה שאינה חייבת מע\"מ";
        }

        switch (_doc_type) {
            case 1:
                string_name = "חשבונית";
                break;
            case 2:
                string_name = "ח. מס קבלה";
                break;
            case 3:
                string_name = "חשבונית מס זיכוי";
                break;
            case 4:
                string_name = "ת. משלוח";
                break;
            case 5:
                string_name = "ת. החזרה";
                break;
            case 6:
                string_name = "הצעת מחיר";
                break;
            case 7:
                string_name = "הזמנה";
                break;
            case 999:
                string_name = "ת. משלוח בין מחסנים";
                break;
            default:
                string_name = "*";
                break;
        }
        return string_name;
    }





    /**
     * This recomputes the document totals and writes the subtotal, discounted subtotal, VAT, total
     * and quantity fields. It also stores the raw line sum in total_save.
     */
    public void updateDocumentTotal(List<Item> items_list,Double document_global_discount) {
        double total_save = 0.0d;
        double temp_sub_total_x = 0.0;
        for (int i = 0; i < items_list.size(); i++) {
            try {
                // A line total that does not parse is skipped, so it adds nothing to the sum and
                // no error reaches the user.
                total_save += Double.valueOf(items_list.get(i).getLineTotal());
            } catch (Exception c) {
                c.getCause();
            }
        }
        this.total_save = (double)total_save;

        temp_sub_total_x = total_save;
        double temp_sub_total = (double)total_save;
        // The right side of this || can only be true when the left side already is, so a null
        // discount zeroes the discounted subtotal, while any non-null value, zero included,
        // applies it as a percentage. Example: 200 with discount 10 gives 200 - 10*200/100 = 180.
        if (document_global_discount != null || ((document_global_discount != null && document_global_discount != 0))){
            temp_sub_total = temp_sub_total - (document_global_discount * temp_sub_total / 100);
        } else {
            temp_sub_total = 0.0;
        }

        double maam = 0,total_double =0, subtotal_without_maam = Const_Lib.roundDouble(total_save,2);

        // Position 9 of the document-type spinner takes a separate tax path: VAT is 0.17 of the
        // gross price of only the non-exempt items, instead of 17% of the whole discounted
        // subtotal.
        if (spin_doc_type.getSelectedItemPosition() != 9 )
        {
            // Total with tax is the discounted subtotal times 1.17, and VAT is the rounded
            // difference. Example: 180 gives a total of 210.6 and VAT of 30.6.
            total_double = Const_Lib.roundDouble(temp_sub_total * 1.17,2);
            maam = Const_Lib.roundDouble((total_double - temp_sub_total),2);
        } else {
            maam = getTotalPriceUnexemptVat(items_list);
            maam = Const_Lib.roundDouble(maam,2);
            total_double = Const_Lib.roundDouble(temp_sub_total + maam, 2);
        }


        tv_s_total.setText(getLocalCurrencySymbol() + subtotal_without_maam);
        tv_document_global_discount_converted_to.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(temp_sub_total, 2));


        if (permission_pref.getBoolean("enable_item_include_tax", false) && Document.radioGroupVatSelectedId == 0) {
            // 0.83 times the discounted subtotal is passed to calculateTaxFromTotal, and the
            // result is taken off the subtotal to show the net figure. For 117 the input is 97.11.
            double temp_tax_from_total = calculateTaxFromTotal(0.83d * (double) temp_sub_total);
            tv_maam.setText(getLocalCurrencySymbol() + temp_tax_from_total);
            tv_s_total.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(temp_sub_total - temp_tax_from_total, 2));
            subtotal_with_tax.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(temp_sub_total, 2));
        } else if (temp_include_vat == true){
            tv_maam.setText(getLocalCurrencySymbol() + "0");
            subtotal_with_tax.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(temp_sub_total, 2));
        } else if (Document.radioGroupVatSelectedId == 0 || Document.radioGroupVatSelectedId == 1)  {
            tv_maam.setText(getLocalCurrencySymbol() + "0");
            subtotal_with_tax.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(temp_sub_total, 2));
        } else {
            tv_maam.setText(getLocalCurrencySymbol() + maam);
            subtotal_with_tax.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(total_double, 2));
        }

        double total_quantity = 0d;
        if (this.destList != null){
            for (int i = 0; i < this.destList.size(); i++){
                // Every item quantity must parse as a double, or this throws
                // NumberFormatException. Line totals above are parsed inside a try, but quantities
                // are not.
                total_quantity +=  Double.parseDouble(this.destList.get(i).getQuantity());
            }
            total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), total_quantity));
        }
    }

    /**
     * This sums the gross price of every item not exempt from VAT and takes 17% of it. Example:
     * 100 plus 50 non-exempt gives 25.5. Each price must parse as a double.
     */
    private double getTotalPriceUnexemptVat(List<Item> items_list) {
        double while_doing_magic = 0d;
        for (int i = 0 ; i < items_list.size();i++){
            if (!items_list.get(i).isExempt_vat()){
                while_doing_magic += Double.parseDouble(items_list.get(i).getItemBrutoPrice());
            }
        }
        while_doing_magic *= 0.17;
        return while_doing_magic;
    }


}
