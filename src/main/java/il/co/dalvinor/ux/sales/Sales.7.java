package il.co.dalvinor.ux.sales;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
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
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.BPItemsAdapter;
import il.co.dalvinor.adapters.CloseDocumentsAdapter;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;
import il.co.dalvinor.adapters.ReciteItemsAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.ItemViewObject;
import il.co.dalvinor.objects.LastDocument;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends BaseActivity
        implements View.OnDragListener, Task_Create_Document.Post_Run_Callback,
        Task_Get_Document_PDF.Post_Run_Callback, Task_Get_Item_History_List.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback, ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog,
        ItemsCatalog_SortType_Dialog.OnSortType_Dialog, ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter,
        Task_Get_BP_Cumulative_Balance.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Get_Price_List_List.Post_Run_Callback, Task_Get_Price_List_Single.Post_Run_Callback,
        DB_QuateVo_Handler.InsertSinglePriceList_Finished, Dialog_Update__Sale_Price.OnUpdate,
        CloseDocumentsAdapter.OnCheckBoxSelected, Dialog_Close_Documents.OnCloseDialog,
        ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting,
        Task_General_Ledger_Report.Post_Run_Callback, BPItemsAdapter.OnBPItemsAdapter {
    
    private ArrayList<Item> openDocumentsArrayList;
    
    public static Open_ItemsFragment_Dialog dialog_progress;
    
    private Snackbar snackbar;

    private Dialog_Close_Documents dialog_close_documents;

    boolean checkCustomerLimitation(int docType) {
        // This only applies when the limited_customers permission is set and a customer with a
        // card type is selected. It returns true and resets the spinner to the first type when the
        // document type is blocked for that customer.
        if (permission_pref.getBoolean("limited_customers", false) && passedBp != null && passedBp.getCardType() != null) {
            if (passedBp.getCardType().equals("70")) {
                if (docType == 3 || docType == 5 || docType == 6) {
                    spin_doc_type.setSelection(0);
                    AppUtils.showAlertDialog(this, "לא ניתן להפיק תעודה זו ללקוח מוגבל");
                    return true;
                }
            }
        }
        return false;
    }

    private void check_customer_balance()
    {
        customer_balance.setText("");
        progress_balance.setVisibility(View.VISIBLE);
        new Task_Get_BP_Cumulative_Balance(Sales.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", passedBp.getCardCode());
    }

    private SharedPreferences permission_pref;

    private void check_discout_percent (BPCard bp_card){

        final SharedPreferences date_preferences = getSharedPreferences("Sync_Date",MODE_PRIVATE);
        final String discount = String.valueOf(bp_card.getDiscountPercent());
        final String p_list_id = String.valueOf(bp_card.getPriceListNum());

        final Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.dialog_sales_check_discount_percent);
        final com.google.android.material.floatingactionbutton.FloatingActionButton dismiss_dialog_fab = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.dismiss_dialog);
        com.google.android.material.floatingactionbutton.FloatingActionButton confirm_discount_or_sync_fab = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.confirm_discount_or_sync);
        LinearLayout layout_discount_container = dialog.findViewById(R.id.layout_discount_container);
        final LinearLayout layout_price_list_container = dialog.findViewById(R.id.layout_price_list_container);
        final CheckBox cb_discount = dialog.findViewById(R.id.cb_discount);
        final CheckBox cb_sync_customer_price_list = dialog.findViewById(R.id.cb_sync_customer_price_list);
        final TextView last_sync_p_list_id = dialog.findViewById(R.id.last_sync_p_list_id);
        TextView discount_customer = dialog.findViewById(R.id.discount_customer);
        TextView discount_percent = dialog.findViewById(R.id.discount_percent);
        if(bp_card.getDiscountPercent() != 0){
            layout_discount_container.setVisibility(View.VISIBLE);
        }else{
            layout_discount_container.setVisibility(View.GONE);
        }
        String str_discount_customer = getString(R.string.discount_percent_customer);
        String str_discount_percent = getString(R.string.discount_percent_message);
        String txt_discount_customer = String.format(str_discount_customer, bp_card.getCardName());
        String txt_discount_percent = String.format(str_discount_percent, discount);

        discount_customer.setText(txt_discount_customer);
        discount_percent.setText(txt_discount_percent + " % ");
        // The dialog is only shown when the customer has a discount or a price list other than
        // "0". Otherwise it is dismissed before it was ever shown, and the listeners below are
        // never attached.
        if(bp_card.getDiscountPercent() == 0 && p_list_id.equals("0")){    // Check if BP has special price list and has discount
            dialog.dismiss(); // If customer has no discount or price list dismiss
        }else{
            // Check if BP has a price list
            if(p_list_id.equals("0")){
                layout_price_list_container.setVisibility(View.GONE);
                cb_sync_customer_price_list.setChecked(false);
            }else{

                last_sync_p_list_id.setText(date_preferences.getString("last_sync_price_list_id_" + p_list_id, ""));
                if(last_sync_p_list_id.getText().toString().isEmpty()){
                    last_sync_p_list_id.setText(getString(R.string.not_sync_yet));
                    last_sync_p_list_id.setTextColor(Color.RED);
                }else{

                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    String formattedDate = df.format(c.getTime());

                    String last_sync_date = last_sync_p_list_id.getText().toString();
                    Date currentDate = new Date();
                    Date last_sync = new Date();
                    try {
                        currentDate = df.parse(formattedDate);
                        // If either string fails to parse, the matching Date keeps its value from
                        // new Date() with the time of day. Only the other date is then truncated,
                        // so the day count can come out as 0 or as a skewed number.
                        last_sync = df.parse(last_sync_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both dates are parsed with the dd-MM-yyyy pattern, so the time of day is
                    // dropped and the difference is a whole number of days. A sync on 01-03 viewed
                    // on 08-03 gives 604800000 ms, which is 7 days.
                    long different = currentDate.getTime() - last_sync.getTime();

                    long secondsInMilli = 1000;
                    long minutesInMilli = secondsInMilli * 60;
                    long hoursInMilli = minutesInMilli * 60;
                    long daysInMilli = hoursInMilli * 24;

                    long elapsedDays = different / daysInMilli;

                    // A sync made earlier today gives 0 days and keeps the plain stored date. From
                    // 1 day onward the text adds how many days ago the sync was.
                    if(elapsedDays > 0){
                        String last_sync_before = getResources().getString(R.string.sync_before);
                        String days = getResources().getString(R.string.sync_days);
                        last_sync_p_list_id.setText(date_preferences.getString("last_sync_price_list_id_" + p_list_id, "") + ", " + last_sync_before + " " + elapsedDays + " " + days);
                    }

                    // This repeats the text set above and also turns it red once the price list is
                    // a week or more old, that is 7 days or more.
                    if(elapsedDays > 6){
                        String last_sync_before = getResources().getString(R.string.sync_before);
                        String days = getResources().getString(R.string.sync_days);
                        last_sync_p_list_id.setText(date_preferences.getString("last_sync_price_list_id_" + p_list_id, "") + ", " + last_sync_before + " " + elapsedDays + " " + days);
                        last_sync_p_list_id.setTextColor(Color.RED);
                    }
                }
            }

            confirm_discount_or_sync_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If user select discount, apply the discount on sale document
                    if(cb_discount.isChecked()){

                        permission_pref = getSharedPreferences("permissions_preferences", 0);
                        boolean has_permission = permission_pref.getBoolean("enable_discount_document", false);

                        // Without the permission, the discount box is unchecked and the whole
                        // click returns early. The price list sync below is skipped too and the
                        // dialog stays open.
                        if(!has_permission){
                            snackbar = Snackbar.make(dialog.getWindow().getDecorView(), R.string.no_permission_to_add_discount, Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            TextView tv_snackbar_text = sbView.findViewById(R.id.snackbar_text);
                            tv_snackbar_text.setTextColor(Color.WHITE);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.show();
                            cb_discount.setChecked(false);
                            return;
                        }
                        ed_document_global_discount.setText(String.valueOf(bp_card.getDiscountPercent()));

                    }

                    // If user select sync customer price list - sync his price list and set on the sale document
                    if(cb_sync_customer_price_list.isChecked()){
                        String p_list_id_int = String.valueOf(bp_card.getPriceListNum());

                        //saving the setting is here so we wont need to get it from ItemsCatalog after
                        boolean is_setting_group_items = settingsPreferences.getBoolean("items_catalog_group_selected", false);
                        new Task_Get_Price_List_Single(Sales.this, p_list_id_int, is_setting_group_items).execute();
                        dialog.dismiss();
                    }else{
                        dialog.dismiss();
                    }
                }
            });

            dismiss_dialog_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }


    @Override
    public void on_Get_Price_List_Single_Finished(String jsonObject)
    {
        // The second step of the download runs here: the JSON is stored, and
        // on_InsertSinglePriceList_Finished is called when the insert is done.
        handler.insertSinglePriceList(jsonObject,  true);
    }

    @Override
    public void on_InsertSinglePriceList_Finished()
    {
        // The items progress dialog is only opened when a customer with a non-empty name and code
        // is selected. The snackbar below is shown in every case.
        if(passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty())
        {
            try {
                dialog_progress = new Open_ItemsFragment_Dialog(Sales.this);
                dialog_progress.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // main_small_device exists only in the small-screen layout, where the receipt panel
            // overlaps the catalog and is slid out first.
            if(findViewById(R.id.main_small_device) != null){
                if(reciteIsOpen)
                {
                    animateReciteOut();
                }
            }
        }

        showSnackBar("הורדת מחירון הסתיימה");
    }

    @Override
    public void onViewMode_Dialog_Dismissed(ItemViewObject item) {

        // If the catalog fragment is not attached, the update goes to a new, unattached instance,
        // so nothing on screen changes.
        ItemsCataloge fragment = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        if(fragment == null)
            fragment = new ItemsCataloge();
        fragment.updateViewMode(item);
    }

    @Override
    public void onSortType_Dialog_Dismissed(int type) {

        ItemsCataloge fragment = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        if(fragment == null)
            fragment = new ItemsCataloge();
        fragment.sortItemsList(type);
    }

    @Override
    public void onGroups_Dialog_Adapter_Dismissed(int type) {
        setPriceListOnCatalog(type);
    }

    public void setPriceListOnCatalog(int GroupNumber)
    {
        ItemsCataloge fragment = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        if(fragment == null)
            fragment = new ItemsCataloge();
        fragment.getGroupItemsList(GroupNumber);
    }


    private double balance;
    private double obligo_value;


    public void show_bp_payment_notifications_Dialog(BPCard bpCard) {
        SharedPreferences preferences = getSharedPreferences("settings_preferences", 0);
        if (preferences.getBoolean("show_payment_notifications", false)) {
            Dialog payment_notifications_dialog = new Dialog(this);
            payment_notifications_dialog.requestWindowFeature(1);
            payment_notifications_dialog.setContentView(getLayoutInflater().inflate(R.layout.sales_dialog_payment_notifications, null));

            TextView BP_Name = (TextView) payment_notifications_dialog.findViewById(R.id.sales_payment_notifications_dialog_bp_name);
            TextView BP_Code = (TextView) payment_notifications_dialog.findViewById(R.id.sales_payment_notifications_dialog_bp_code);
            TextView tv_balance = (TextView) payment_notifications_dialog.findViewById(R.id.sales_dialog_payment_notifications_Cumulative_Balance);
            TextView tv_obligo_value = (TextView) payment_notifications_dialog.findViewById(R.id.sales_dialog_payment_notifications_obligo_tv);
            TextView tv_obligo_minus_balance = (TextView) payment_notifications_dialog.findViewById(R.id.obligo_minus_balance);
            TextView tv_warning_minus_obligo = (TextView) payment_notifications_dialog.findViewById(R.id.warning_minus_obligo);

            if (bpCard != null) {
                if(bpCard.getCardName() != null) {
                    BP_Name.setText(bpCard.getCardName());
                }
                if(bpCard.getCardCode() != null) {
                    BP_Code.setText(bpCard.getCardCode());
                }
            }

            // Set balance
            double originalBalance = balance;
            // balance is a field and is changed here in place to its absolute value.
            // originalBalance keeps the sign for the bracket display and the credit calculation
            // below.
            if(balance < 0){
                balance = balance * -1;
            }
            tv_balance.setText(String.valueOf(balance));
            // A negative balance is shown in brackets, so -150.0 is displayed as (150.0).
            if (originalBalance < 0.0d) {
                tv_balance.setText("(" + balance + ")");
            }

            // Set obligo
            tv_obligo_value.setText(String.valueOf(obligo_value));

            // Set obligo - balance
            if (originalBalance < 0.0d && this.obligo_value > 0.0d) {
                obligo_value += originalBalance;
            }else{
                double obligo_minus_balance = obligo_value - originalBalance;
                obligo_value = obligo_minus_balance;
            }
            tv_obligo_minus_balance.setText(String.valueOf(obligo_value));

            // A negative remainder means the customer is over the credit limit.
            if(obligo_value < 0.0){
                tv_warning_minus_obligo.setVisibility(View.VISIBLE);
                tv_warning_minus_obligo.setText("הערה - לקוח בחריגה!");
                tv_warning_minus_obligo.setTextColor(Color.WHITE);
                tv_obligo_minus_balance.setTextColor(Color.RED);
            }else{
                String green = "#2baf2b";
                tv_obligo_minus_balance.setTextColor(Color.parseColor(green));
            }

            // When offline, all amounts are blanked after they were computed, and only the
            // no-internet message is shown.
            if(!Constants.isDeviceOnline(getApplicationContext())){
                tv_obligo_value.setText("");
                tv_balance.setText("");
                tv_obligo_minus_balance.setText("");
                tv_warning_minus_obligo.setVisibility(View.VISIBLE);
                tv_warning_minus_obligo.setText(getString(R.string.sales_activity_payment_no_intenet));
            }

            com.google.android.material.floatingactionbutton.FloatingActionButton dimiss = (com.google.android.material.floatingactionbutton.FloatingActionButton) payment_notifications_dialog.findViewById(R.id.sales_payment_notifications_dialog_button_dissmis);
            dimiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payment_notifications_dialog.dismiss();
                }
            });
            try {
                payment_notifications_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void on_Get_BP_Cumulative_Balance_Finished(String json_cumulative, String json_obligo, boolean success) {

        JSONObject json_object_cumulative = null;
        JSONObject json_object_obligo = null;

        // Both values are reset first, so a failed parse leaves 0 and not the previous customer's
        // numbers.
        balance = 0;
        obligo_value = 0;

        try {
            try {
                json_object_cumulative = new JSONObject(json_cumulative);
                json_object_obligo = new JSONObject(json_obligo);

                JSONObject json_data = json_object_cumulative.getJSONObject("data");
                balance = json_data.getDouble("balance");

                JSONObject json_data_obligo = json_object_obligo.getJSONObject("data");
                obligo_value = json_data_obligo.getDouble("obligo_value");

                progress_balance.setVisibility(View.GONE);
                double displayedBalance = balance;
                if(displayedBalance < 0){
                    displayedBalance = displayedBalance * -1;
                }
                customer_balance.setText(String.valueOf(displayedBalance));
                if (balance < 0.0d) {
                    customer_balance.setText("(" + displayedBalance + ")");
                }

            } catch (JSONException e) {
                progress_balance.setVisibility(View.GONE);
                customer_balance.setText(getString(R.string.sales_receipt_balance_not_found));
                customer_balance.setTextColor(Color.GRAY);
                e.printStackTrace();
            }
        }
        catch (Exception e) {
        }
        // This runs after every balance response, whether it succeeded or failed, since the dialog
        // depends on the freshly parsed values.
        show_bp_payment_notifications_Dialog(passedBp);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if(findViewById(R.id.main_small_device) != null) {
            // The receipt open state only matters in the small-screen layout, where
            // onRestoreInstanceState slides the receipt back in.
            outState.putBoolean("receipt_is_open", isReciteOpen());
        }
        outState.putBoolean("orientation_happend", orientationHappend);
        outState.putInt("document_type", spin_doc_type.getSelectedItemPosition());
        // The current document is saved before the state is handed over, so the receipt can be
        // rebuilt after recreation.
        saveDocument();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if(savedInstanceState != null && findViewById(R.id.main_small_device) != null && savedInstanceState.getBoolean("receipt_is_open")){
            animateReciteIn();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private BPCard passedBp;

    private TextView tn; // Name
    private TextView tSP;

    private Spinner spin_doc_type;

    private ArrayList<Item> destList;

    private ProgressBar progress_balance;
    private TextView customer_balance;

    private ImageView bp_photo_iv;

    private EditText ed_document_global_discount;

    private SharedPreferences settingsPreferences;

    private EditText ed_comments;

    private boolean reciteIsOpen;

    private ReciteItemsAdapter reciteRecyclerAdapter;

    private boolean orientationHappend;

    private ImageButton button_clear_receipt;

    private DB_QuateVo_Handler handler;

    private boolean temp_include_vat;
    private String temp_email_to;
    private String custom_bp_name;
    private String custom_bp_address;
    private boolean dialog_mail_inserted;

    /**
     * Unknown currency codes fall back to the shekel sign, the same as the default "ILS".
     */
    private String getLocalCurrencySymbol()
    {
        String res = settingsPreferences.getString("local_currency","ILS");

        switch (res)
        {
            case "ILS":
                return " ₪ ";
            case "Eur":
                return " € ";
            case "USD":
                return " $ ";
        }
        return " ₪ ";
    }

    public void fixItemPricesByCurrency(Item i)
    {
        if(settingsPreferences == null)
            settingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        String resCurrency = settingsPreferences.getString("local_currency","ILS");
        try
        {
            double price = Double.valueOf(i.getLineTotal());
            // The price is converted only when the item has its own currency that differs from the
            // local one and the rate is not 0. This keeps a division by zero out. A line total of
            // 370 at rate 3.7 becomes 100.0.
            if(i.getCurrency() != null && !i.getCurrency().isEmpty() && !i.getCurrency().equals(resCurrency) && i.getCurrencyRate() != 0)
            {
                price /= i.getCurrencyRate();
            }
            i.setLineTotal(String.valueOf(price));
        }
        catch (Exception e)
        {
            e.getCause();
        }
    }
    /**
     * Resets the receipt to an empty document. The saved last document is cleared and marked not
     * restorable, so it is not offered again on the next start.
     */
    public void Clear_Receipt()
    {

        LastDocument lastDocument = new LastDocument(this);
        lastDocument.clearLastDocument();
        lastDocument.setRestorable(false);

        ed_document_global_discount.setText("0");

        destList.clear();
        reciteRecyclerAdapter.notifyDataSetChanged();

        updateDocumentTotal(destList, 0d);

        bp_photo_iv = (ImageView) findViewById(R.id.bp_photo);
        bp_photo_iv.setImageDrawable(ContextCompat.getDrawable(Sales.this, R.drawable.contactbp));

        tn.setHint(getResources().getString(R.string.sales_receipt_bp_name_hint));
        tn.setText("");

        customer_balance.setText("0.0");
        customer_balance.setTextColor(Color.DKGRAY);

        tSP.setHint(getResources().getString(R.string.sales_receipt_bp_drag_hint));
        tSP.setText("");

        passedBp = null;

        button_clear_receipt.setVisibility(View.GONE);

        // Clear the check in email
        temp_include_vat = false;
        temp_email_to = "";
        custom_bp_name = "";
        custom_bp_address = "";
        dialog_mail_inserted = false;

        ed_comments.setText("");

        // The VAT choice is reset to the radio button index currently in the layout.
        Document.radioGroupVatSelectedId = getRadioButtonIncludeTaxIndex();

        Dialog_Close_Documents.clear();
        ItemsCataloge frag = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        if (frag != null) {
            frag.refresh();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        BPartnersFragment fragmentFind = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
        // A new customer list fragment is always added on top of the back stack, even if one with
        // the same tag already exists.
        BPartnersFragment fragment = new BPartnersFragment();
        transaction.add(R.id.frame_layout_sales, fragment, "bpFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("bpFragment");
        transaction.commit();
    }

    public void get_document_details (Item item) {

        // Selection changes only count while the close documents dialog is open. Otherwise the
        // item is ignored.
        if(dialog_close_documents != null && dialog_close_documents.isShowing()) {
        if(item.isChecked() == true) {
            openDocumentsArrayList.add(item);
        }
        if(item.isChecked() == false) {
            openDocumentsArrayList.remove(item);
        }
        add_item_to_document(item);

        }else {
            return;
        }
    }

    /**
     * Returns the quantity of the first receipt line with this item code, or an empty string when
     * there is no such line or the list is null.
     */
    public String getItemQuantity(String itemCode){
        String result = "";
        if(destList != null){
            for(int i = 0; i < destList.size(); i++){

                if((destList.get(i).getItemCode() != null) && (destList.get(i).getItemCode().equals(itemCode))){
                    result = destList.get(i).getQuantity();
                    break;
                }
            }
        }
        return result;
    }
}
