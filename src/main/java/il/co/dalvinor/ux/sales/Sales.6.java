package il.co.dalvinor.ux.sales;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crash.FirebaseCrash;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Service_Update_Item_History;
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
import il.co.dalvinor.objects.LastDocument;
import il.co.dalvinor.ux.dashboard.DashboardActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
        Dialog_Update__Sale_Price.OnUpdate,
        CloseDocumentsAdapter.OnCheckBoxSelected,
        Dialog_Close_Documents.OnCloseDialog,
        ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting,
        Task_General_Ledger_Report.Post_Run_Callback,
        BPItemsAdapter.OnBPItemsAdapter {


    private String pdfNUMBER;

    private double balance;

    private String custom_bp_name;
    private String custom_bp_address;
    private String temp_email_to;

    private boolean temp_include_vat;
    private boolean dialog_mail_inserted;

    private Spinner spin_doc_type;

    private EditText ed_comments;

    private TextView tn;
    private TextView tSP;
    private TextView total_text_quantity;

    private ReciteItemsAdapter reciteRecyclerAdapter;

    private ImageView bp_photo_iv;

    private Snackbar snackbar;

    private DB_QuateVo_Handler handler;

    private SharedPreferences preferences;
    private SharedPreferences pref;
    private SharedPreferences permission_pref;

    private Dialog dialog;

    /**
     * Shared across instances and used by the exit and restore paths as the persistent draft
     * store.
     */
    public static LastDocument lastDocument;
    public static Open_ItemsFragment_Dialog dialog_progress;

    private ArrayList<Item> destList;

    private BPCard passedBp;

    private FrameLayout frameLayout;

    private Double document_global_discount;

    private EditText ed_document_global_discount;

    private int customerPriceListCode;

    private boolean reciteIsOpen;

    private FloatingActionMenu menu1;


    /**
     * Rounds to 2 decimals; e.g. a taxTotal of 100.00 gives 17.00. The argument is treated as a
     * pre-tax amount and the 0.17 rate is fixed here, independent of the customer's exempt_vat
     * flag.
     */
    private double calculateTaxFromTotal(double taxTotal){
        return Const_Lib.roundDouble(taxTotal*0.17,2);
    }

    /**
     * Stores the price list number under key "0" of CurrentDoc and flags prices to be shown in
     * red. commit() writes synchronously, so the value is there before the next screen reads it.
     */
    public void updatePricesByBP(String priceListNum){
        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
        editor.putString("0",priceListNum);
        editor.putBoolean("Price_Text_Red",true);
        editor.commit();

    }

    public boolean isReciteOpen() {
        return reciteIsOpen;
    }

    public boolean checkUserPermissions(){
        SharedPreferences tempPref = getSharedPreferences("permissions_preferences", MODE_PRIVATE);

        // The spinner position is converted to a document type code first, so the cases below are
        // type codes and not positions. Codes 7 and 16 share the orders permission, 13 is always
        // allowed and any code not listed is refused.
        int selected_doc_type = Constants.getDocumentType(this.spin_doc_type.getSelectedItemPosition());
        switch (selected_doc_type){

            case 1:
                // Every permission defaults to true, so a type is blocked only when its flag was
                // explicitly saved as false.
                if(!tempPref.getBoolean("enable_creating_invoices", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 2:
                if(!tempPref.getBoolean("enable_creating_receipts", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 3:
                if(!tempPref.getBoolean("enable_creating_ar_credit", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 4:
                if(!tempPref.getBoolean("enable_delivery_notes", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 5:
                if(!tempPref.getBoolean("enable_creating_returns", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 6:
                if(!tempPref.getBoolean("enable_creating_quotations", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 7:
            case 16:
                if(!tempPref.getBoolean("enable_creating_orders", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 8:
                if(!tempPref.getBoolean("enable_creating_bill_account", true)){
                    showSnackBar(getString(R.string.permissions_settings_activity_no_pemission_msg));
                    return false;
                }
                break;
            case 13:
                return true;
            default:
                return false;
        }

        return true;

    }

    /**
     * The OK action does nothing by itself; tapping it only dismisses the bar.
     */
    public void showSnackBar(String text) {


        snackbar = Snackbar
                .make(frameLayout, text, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);

        snackbar.show();


    }

    /**
     * Refreshes destList from the adapter, so callers always see the lines currently displayed.
     */
    public List<Item> getDestList(){
        destList = reciteRecyclerAdapter.getList();
        return destList;
    }

    @Override
    public void onBackPressed() {
        if(menu1!=null && menu1.isOpened()){
            menu1.close(true);
        }
        else if ((destList != null && !destList.isEmpty()) || passedBp != null) {
            if(((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START)) {
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);
            }
            else {
                // a document is in progress - ask before leaving
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.exit_sales_activity_dialog, null));

                com.google.android.material.floatingactionbutton.FloatingActionButton exitBtn = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog
                        .findViewById(R.id.button_exit_sales_activity);
                com.google.android.material.floatingactionbutton.FloatingActionButton exitBtn_cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog
                        .findViewById(R.id.button_exit_sales_activity_cancel);

                exitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On exit the stored draft lines are replaced by the current list, and the
                        // VAT radio choice is saved so the draft can be restored later.
                        lastDocument.clearItemsTable();
                        for (int i = 0; i < destList.size(); i++) {
                            lastDocument.addItem(destList.get(i));
                        }
                        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
                        editor.putInt("radio_button_tax", Document.radioGroupVatSelectedId);
                        editor.commit();
                        startActivity(new Intent(Sales.this, DashboardActivity.class));
                        dialog.dismiss();
                    }
                });
                exitBtn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        } else if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START)) {

            ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);

        } else {
            startActivity(new Intent(Sales.this, DashboardActivity.class));
            finish();
        }
    }

    /**
     * Rebuilds the in-progress draft from storage in four guarded stages; any stage that throws
     * stops the restore and returns false, leaving earlier stages applied.
     */
    private boolean restoreLastDocument() {

        LastDocument lastDocument = new LastDocument(this);
        ArrayList<LastDocument> lastDocumentArrayList = new ArrayList<LastDocument>();

        try {
            lastDocument.init();
            lastDocumentArrayList = lastDocument.getList();

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            return false;
        }

        try {
            if (passedBp == null) {
                if (handler == null) {
                    handler = new DB_QuateVo_Handler(this);
                }
                // Only when no customer was passed in is the card looked up by the stored card
                // code; code and name are then overwritten from preferences in both cases.
                passedBp = handler.getBPCard(lastDocument.getCardCode_FromPrefrences());
            }

            passedBp.setCardCode(lastDocument.getCardCode_FromPrefrences());
            passedBp.setCardName(lastDocument.getCardName_FromPrefrences());

            SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
            // Key "0" of CurrentDoc holds the active price list number, the same key
            // updatePricesByBP writes.
            editor.putString("0",String.valueOf(passedBp.getPriceListNum()));
            editor.commit();

            // The items dialog is opened only if none exists yet, since the static field may still
            // hold one from an earlier instance.
            if (dialog_progress == null) {
                dialog_progress = new Open_ItemsFragment_Dialog(this);
                dialog_progress.show();
            }



        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            FirebaseCrash.log("Sales - restoreLastDocument *"+passedBp+"*");
            FirebaseCrash.report(new Exception(e));
            return false;
        }

        try {
            check_customer_balance();

            tn.setText(passedBp.getCardName().trim());
            tSP.setText(lastDocument.getPriceListName_FromPrefrences());
            spin_doc_type.setSelection(pref.getInt("document_type_preferences", 0));
            ed_comments.setText(lastDocument.getcomments_FromPrefrences());

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            FirebaseCrash.log("Sales - restoreLastDocument * check_customer_balance();*");
            FirebaseCrash.report(new Exception(e));
            return false;
        }

        try {

            if (destList == null)
                destList = new ArrayList<>();
            for (int i = 0; i < lastDocumentArrayList.size(); i++) {
                LastDocument recoveredDocument = lastDocumentArrayList.get(i);
                Item newItem = new Item();

                newItem.set_id(recoveredDocument.getDb_id());
                newItem.setItemCode(recoveredDocument.getItemCode());
                newItem.setItemName(recoveredDocument.getItemName());
                newItem.setItemBarCode(recoveredDocument.getItemBarCode());
                newItem.setItemPartNumber(recoveredDocument.getItemCatalog());
                newItem.setClosedDocumentType(recoveredDocument.getClosedDocumentType());
                newItem.setClosedDocumentNum(recoveredDocument.getClosedDocumentNum());
                newItem.setClosedDocumentLine(recoveredDocument.getClosedDocumentLine());
                newItem.setItemBrutoPrice(String.valueOf(recoveredDocument.getItemPriceBruto()));
                newItem.setItemNetoPrice(String.valueOf(recoveredDocument.getItemPriceNeto()));
                newItem.setQuantity(String.valueOf(recoveredDocument.getQuantity()));
                newItem.setItemGroupId(recoveredDocument.getItemGroupId());
                newItem.setItemImageLink(recoveredDocument.getItemImageLink());
                newItem.setPriceListCode(String.valueOf(recoveredDocument.getPriceListCode()));
                newItem.setLineTotal(String.valueOf(recoveredDocument.getLineTotal()));
                newItem.setLineNum(recoveredDocument.getLineNum());
                newItem.setCurrency(recoveredDocument.getCurrency());
                newItem.setDiscountPrecent(recoveredDocument.getItemDiscount());
                newItem.setItemPrice(String.valueOf(recoveredDocument.getItemPriceBruto()));
                newItem.setItemCost(String.valueOf(recoveredDocument.getItemCost()));
                newItem.setCurrency_id(recoveredDocument.getCurrency_id());
                newItem.setSale_mtc(recoveredDocument.getSale_mtc());
                newItem.setExempt_vat(recoveredDocument.isExempt_vat());

                destList.add(newItem);


            }
            // Lines are shown in database id order, which keeps the order in which they were first
            // added.
            Collections.sort(destList, new Comparator<Item>() {
                @Override
                public int compare(final Item object1, final Item object2) {
                    return Integer.compare(object1.getDb_id(), object2.getDb_id());
                }
            });
            reciteRecyclerAdapter.notifyDataSetChanged();

            document_global_discount = lastDocument.getDocumentDiscount();
            ed_document_global_discount.setText(String.valueOf(lastDocument.getDocumentDiscount()));
            // The discount is round-tripped through the edit field so the value used for totals
            // matches what is displayed.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());


            if (document_global_discount != null) {
                updateDocumentTotal(destList, document_global_discount);
            } else {
                updateDocumentTotal(destList, 0.0);
            }

            if (destList != null) {
                double totalQuantity = 0.0;
                for (int i = 0; i < destList.size(); i++) {
                    // Quantities are stored as strings; one that does not parse throws and the
                    // whole restore returns false.
                    totalQuantity += Double.parseDouble(destList.get(i).getQuantity());
                }
                total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), totalQuantity));
            }

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            FirebaseCrash.log("Sales - restoreLastDocument *"+destList+"*");
            FirebaseCrash.report(new Exception(e));
            return false;
        }
        return true;

    }//restoreLastDocument

    private boolean displaySavedDocument(LastDocument lastDocument) {


        // Clears the stored draft and marks it not restorable before the saved document is copied
        // in, so a half-finished load is not offered again as a draft.
        lastDocument.clearLastDocument();
        lastDocument.setRestorable(false);


        ArrayList<LastDocument> lastDocumentArrayList = new ArrayList<LastDocument>();

        try {

            lastDocumentArrayList = lastDocument.getList();
            // The shared static now points at this document, so the addItem calls below write the
            // lines into it.
            Sales.lastDocument = lastDocument;

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            return false;
        }

        try {
            if (passedBp != null) {
                passedBp.setCardCode(lastDocument.getCardCode());
                passedBp.setCardName(lastDocument.getCardName());
                passedBp.setCardType(lastDocument.getCardType());
                passedBp.setPriceListNum(lastDocument.getPriceListCode());
            } else {
                passedBp = new BPCard();
                passedBp.setCardCode(lastDocument.getCardCode());
                passedBp.setCardName(lastDocument.getCardName());
                passedBp.setCardType(lastDocument.getCardType());
                passedBp.setPriceListNum(lastDocument.getPriceListCode());
            }

            //set Customer details (or simulate customer)
            onBPDetails_Dialog_Dismissed(passedBp);

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            return false;
        }

        try {

            // map the saved document type to its position in the document type spinner
            int docType = Sales.lastDocument.getDocumentType();
            // The "without VAT" document type configured in permissions wins over the regular
            // mapping and always selects spinner position 9; a missing setting reads as -1, so no
            // real type matches it.
            if(docType == permission_pref.getInt("permissions_doc_type_without_vat",-1))
                docType = 9;
            else
                switch (docType){
                    case 1:
                        docType = 3;
                        break;
                    case 2:
                        docType = 6;
                        break;
                    case 3:
                        docType = 5;
                        break;
                    case 4:
                        docType = 2;
                        break;
                    case 5:
                        docType = 4;
                        break;
                    case 6:
                        docType = 0;
                        break;
                    case 7:
                        docType = 1;
                        break;
                    case 8:
                        docType = 7;
                        break;
                    default:
                        break;
                }

            spin_doc_type.setSelection(docType);
            ed_comments.setText(lastDocument.getComments());
            // The saved comment can come back as the literal text "null"; it is shown as an empty
            // field instead.
            if (ed_comments.getText().toString().equals("null")) {
                ed_comments.setText("");
            }

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            return false;
        }

        try {

            if (destList == null)
                destList = new ArrayList<>();
            for (int i = 0; i < lastDocumentArrayList.size(); i++) {
                LastDocument recoveredDocument = lastDocumentArrayList.get(i);
                Item newItem = new Item();

                newItem.set_id(recoveredDocument.getDb_id());
                newItem.setItemCode(recoveredDocument.getItemCode());
                newItem.setItemName(recoveredDocument.getItemName());
                newItem.setItemBarCode(recoveredDocument.getItemBarCode());
                newItem.setItemCost(recoveredDocument.getItemCost());
                newItem.setItemBrutoPrice(String.valueOf(recoveredDocument.getItemPriceBruto()));
                newItem.setItemNetoPrice(String.valueOf(recoveredDocument.getItemPriceNeto()));
                newItem.setQuantity(String.valueOf(recoveredDocument.getQuantity()));
                newItem.setItemGroupId(recoveredDocument.getItemGroupId());
                newItem.setItemImageLink(recoveredDocument.getItemImageLink());
                newItem.setPriceListCode(String.valueOf(recoveredDocument.getPriceListCode()));
                newItem.setLineTotal(String.valueOf(recoveredDocument.getLineTotal()));
                newItem.setItemPartNumber(recoveredDocument.getItemCatalog());
                newItem.setLineNum(recoveredDocument.getLineNum());
                newItem.setDiscountPrecent(recoveredDocument.getItemDiscount());
                newItem.setCurrency_id(recoveredDocument.getCurrency_id());
                newItem.setSale_mtc(recoveredDocument.getSale_mtc());
                newItem.setExempt_vat(recoveredDocument.isExempt_vat());

                try {
                    // The id returned by addItem replaces the saved db id, so later edits address
                    // the row in the current document; if adding fails the item keeps its old id
                    // and is still shown.
                    newItem.set_id(Sales.lastDocument.addItem(newItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                destList.add(newItem);


            }

            reciteRecyclerAdapter.notifyDataSetChanged();

            // Reads the discount back from the edit field, which throws on an empty or non-numeric
            // value and aborts the rest of this step with false.
            document_global_discount=Double.valueOf(ed_document_global_discount.getText().toString());


            if (document_global_discount != null) {
                updateDocumentTotal(destList, document_global_discount);
            } else {
                updateDocumentTotal(destList, 0.0);
            }

            // Only the small-device layout contains this view, so the recite panel is animated in
            // only there.
            if (findViewById(R.id.main_small_device) != null){
                animateReciteIn();
            }



        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            return false;
        }
        return true;




    }

    /**
     * Items without a code never match; an empty list gives false.
     */
    public boolean listContainsItem(ArrayList<Item> list, String itemCode){
        for (Item str: list)
        {
            if (str.getItemCode()!= null && str.getItemCode().equals(itemCode))
                return true;
        }
        return false;
    }

    @Override
    public void on_Get_Item_History_Finished(String result) {
        Service_Update_Item_History.startAction_Update_Item_History(getApplicationContext(), result);
    }

    @Override
    public void on_Download_Document_PDF_Finished(boolean response, String filepath, String DocNum, String docEntry, String cardCode) {
        // The document number is stored for the printer before the outcome is checked, so it is
        // written even when opening fails.
        preferences = getSharedPreferences("printer_settings", MODE_PRIVATE);

        SharedPreferences.Editor ed2 = preferences.edit();
        ed2.putString("doc_number", String.valueOf(DocNum));
        ed2.putBoolean("is_receipt", false);
        ed2.commit();


        if (response) {

            Intent intent = new Intent(this, DocumentHTML.class);
            // The viewer receives pdfNUMBER, not the DocNum given to this callback, together with
            // the currently selected document type.
            intent.putExtra("document_number", pdfNUMBER);
            intent.putExtra("document_type", Constants.getDocumentType(spin_doc_type.getSelectedItemPosition()));
            intent.putExtra("sales_new_document", true);
            intent.putExtra("is_printable_makor", true);
            intent.putExtra("customer_balance", String.valueOf(balance));
            intent.putExtra("customer_id", cardCode);
            startActivity(intent);

        } else {
            Toast.makeText(this, "לא ניתן לפתוח מסמך", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBPDetails_Dialog_Dismissed(BPCard passedBp) {

        this.passedBp = passedBp;

        // A customer blocked for the selected document type stops here, after it has already
        // replaced the current customer field.
        if(checkCustomerLimitation(spin_doc_type.getSelectedItemPosition()))
            return;

        syncItemHistory(passedBp.getCardCode());
        check_customer_balance();
        check_discout_percent(passedBp);


        Dialog_Close_Documents.clear();
        temp_include_vat = false;

        // A VAT-exempt customer forces the VAT radio choice to 1 and sets the include-VAT flag;
        // otherwise the flag is reset to false.
        if(this.passedBp.isExempt_vat()) {
            Document.radioGroupVatSelectedId = 1;
            temp_include_vat = true;
        }

        temp_email_to = "";

        custom_bp_name = "";
        custom_bp_address = "";
        dialog_mail_inserted = false;
        int pricelist = passedBp.getPriceListNum();

        bp_photo_iv = (ImageView) findViewById(R.id.bp_photo);

        //change header customer name
        tn.setText(this.passedBp.getCardName().trim());
        custom_bp_name = this.passedBp.getCardName().trim();
        custom_bp_address = this.passedBp.getAddress();
        //change header customer price list
        if (handler.getPriceListName(String.valueOf(pricelist)).getPriceListName() != null) {
            tSP.setText(getString(R.string.item_catalog_price_list) + " " + handler.getPriceListName(String.valueOf(pricelist)).getPriceListName());
        }
        else {
            tSP.setText(getString(R.string.item_catalog_price_list_default));
        }


        customerPriceListCode = pricelist;

        updatePricesByBP(String.valueOf(pricelist));

        // Saves the customer and displayed price list label into the draft and marks it
        // restorable, so leaving now preserves this customer.
        lastDocument.setBpCard(passedBp, tSP.getText().toString());
        lastDocument.setRestorable(true);

        if (findViewById(R.id.main_small_device) != null){
            animateReciteIn();
        }

        // A new items dialog is always created here, unlike in restoreLastDocument, which reuses
        // an existing one.
        dialog_progress = new Open_ItemsFragment_Dialog(this);
        dialog_progress.show();

    }

    @Override
    public void setEmail_to_send_in_document(String temp_email_to) {
        this.temp_email_to = temp_email_to;
    }


}
