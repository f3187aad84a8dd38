package il.co.dalvinor.ux.sales;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;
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
import il.co.dalvinor.objects.LastDocument;
import java.util.ArrayList;

import org.json.JSONArray;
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
        Task_Get_BP_Cumulative_Balance.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Get_Price_List_List.Post_Run_Callback,
        Task_Get_Price_List_Single.Post_Run_Callback,
        DB_QuateVo_Handler.InsertSinglePriceList_Finished,
        Dialog_Update__Sale_Price.OnUpdate,
        CloseDocumentsAdapter.OnCheckBoxSelected,
        Dialog_Close_Documents.OnCloseDialog,
        ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting,
        Task_General_Ledger_Report.Post_Run_Callback,
        BPItemsAdapter.OnBPItemsAdapter {

    private LinearLayout reciteLayout;
    private TextView tn, tSP;
    public static Open_ItemsFragment_Dialog dialog_progress;
    public static LastDocument lastDocument;
    public static ArrayList<PriceListListObject> pricae_list_number_spinner;
    public ArrayAdapter<PriceListListObject> price_list_adapter;
    private ArrayList<Item> destList;
    private ReciteItemsAdapter reciteRecyclerAdapter;
    private Dialog dialog;
    private DB_QuateVo_Handler handler;
    private EditText ed_document_global_discount, ed_comments;
    private FrameLayout frameLayout;
    private RecyclerView reciteRecycler;
    private BPDetails_Dialog bpDetails_dialog;
    private Double document_global_discount;
    private Dialog_Close_Documents dialog_close_documents;
    private boolean reciteIsOpen;
    private SharedPreferences settingsPreferences;
    private boolean temp_include_vat;
    private BPCard passedBp;
    long rotation_plus_degree;
    long rotation_minus_degree;

    private BroadcastReceiver mReceiver;


    /**
     * The receiver is unregistered after the base teardown; it must have been registered earlier,
     * or the call has nothing to remove.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * Un-register the local broadcast receiver.
         */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

    }

    /**
     * Rebuilds the sales screen from a stored document JSON: customer, header fields, item lines,
     * VAT mode and global discount, in that order.
     */
    private void loadDocumentCopy(String doc_json_data) {

        Document d = new Document();

        // Nothing on screen changes when the copy cannot be parsed.
        if (d.loadDocumentCopy(doc_json_data)) {

            try {
                if (passedBp == null)
                    passedBp = new BPCard();

                String cardCodeFromPreference = d.getBPCard().getCardCode();
                String agentIdFromPreference = d.getBPCard().getAgentId();
                try {
                    // The card is looked up again by code and agent id so the current stored
                    // customer data wins; if the lookup throws, the card embedded in the copied
                    // document is used.
                    passedBp = getBpCardByCustomerID(cardCodeFromPreference, agentIdFromPreference);
                } catch (Exception e) {
                    passedBp = d.getBPCard();
                }

            } catch (Exception e) {
                Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            }

            // Each stage has its own try block so a failure in the header fields does not stop the
            // item list from loading, and the reverse.
            try {

                check_customer_balance();

                tn.setText(passedBp.getCardName().trim());

                int priceListNum = passedBp.getPriceListNum();

                // The price list name is fetched twice; a null name falls back to the default
                // price list label.
                if (handler.getPriceListName(String.valueOf(priceListNum)).getPriceListName() != null) {
                    tSP.setText(getString(R.string.item_catalog_price_list) + " " + handler.getPriceListName(String.valueOf(priceListNum)).getPriceListName());
                } else {
                    tSP.setText(getString(R.string.item_catalog_price_list_default));
                }

                ed_comments.setText(d.getComment());

            } catch (Exception e) {
                Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            }

            try {

                if (destList == null) {
                    destList = new ArrayList<>();
                }

                // Prices are adjusted by currency in place before the list is adopted, so destList
                // and the adapter see already converted values.
                for (int q = 0; q < d.getItemList().size(); q++) {
                    fixItemPricesByCurrency((Item) d.getItemList().get(q));
                }

                // destList is replaced by the document's own list, so the empty list created above
                // is dropped whenever a copy loads.
                destList = d.getItemList();

                reciteRecyclerAdapter = new ReciteItemsAdapter(this, destList);
                reciteRecycler.setAdapter(reciteRecyclerAdapter);


                try {
                    // vat_percent arrives as a string that may carry a percent sign, e.g. "17%"
                    // becomes 17.0; a zero rate marks the copied document as VAT-inclusive for
                    // this screen.
                    JSONObject original = new JSONObject(doc_json_data);
                    JSONObject dataObject = original.getJSONObject("data");
                    Double vat_percent = Double.valueOf(dataObject.getString("vat_percent").replace("%", ""));
                    // Only a zero rate sets temp_include_vat; a non-zero rate leaves any earlier
                    // true value in place.
                    if(vat_percent==0.0)
                        temp_include_vat = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                document_global_discount = d.getDiscountPrecent();

                ed_document_global_discount.setText(String.valueOf(d.getDiscountPrecent()));


                // The discount is read back from the field just filled, so the total always uses
                // the value shown to the user; a non-numeric text throws NumberFormatException and
                // skips the rest of this block.
                document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                // Double.valueOf never returns null, so in practice the first branch is always
                // taken.
                if (document_global_discount != null) {
                    updateDocumentTotal(destList, document_global_discount);
                } else {
                    updateDocumentTotal(destList, 0.0);
                }


                // On small-device layouts the recite panel slides in so the loaded lines are
                // visible at once.
                if (findViewById(R.id.main_small_device) != null) {
                    animateReciteIn();
                }

            } catch (Exception e) {
                Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        findViewById(R.id.main_small_device);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        FragmentTransaction fragTransEvents = getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.action_toggel_recite:

                // Tablet toggle cycles through three states: both panes, recite only, catalog
                // only, then both again.
                if (isTablet) {
                    if (reciteLayout.getVisibility() == View.VISIBLE && frameLayout.getVisibility() == View.VISIBLE) {
                        reciteLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    } else if (reciteLayout.getVisibility() == View.VISIBLE) {
                        reciteLayout.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.VISIBLE);
                    } else {
                        reciteLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // smaller devices only
                    if (reciteIsOpen) {
                        animateReciteOut();

                    } else {
                        animateReciteIn();

                    }
                }

                break;

            case R.id.bp_frag:

                try {

                    BPartnersFragment BPartnersFragment = new BPartnersFragment();
                    fragTransEvents.replace(R.id.frame_layout_sales, BPartnersFragment, "bpFragment");
                    fragTransEvents.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragTransEvents.addToBackStack("bpFragment");
                    fragTransEvents.commit();

                    if (findViewById(R.id.main_small_device) != null) {
                        // smaller devices only
                        if (reciteIsOpen) {
                            animateReciteOut();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.items_frag:

                try {

                    // Opening the catalog needs a customer with both name and code; otherwise a
                    // snack bar is shown and the menu event goes to the base class.
                    if (passedBp == null || passedBp.getCardName().isEmpty() || passedBp.getCardCode().isEmpty()) {
                        showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                        return super.onOptionsItemSelected(item);
                    }

                    // The group-selected preference chooses which catalog dialog constructor is
                    // used.
                    if (mSettingsPreferences.getBoolean("items_catalog_group_selected", false)) {
                        dialog_progress = new Open_ItemsFragment_Dialog(this, true);
                    } else {
                        dialog_progress = new Open_ItemsFragment_Dialog(this);
                    }
                    dialog_progress.show();


                    if (findViewById(R.id.main_small_device) != null) {
                        // smaller devices only
                        if (reciteIsOpen) {
                            animateReciteOut();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.text_frag:
                // A free-text item needs a selected customer, as the catalog does.
                if (passedBp == null || passedBp.getCardName().isEmpty() || passedBp.getCardCode().isEmpty()) {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                    return super.onOptionsItemSelected(item);
                }

                LayoutInflater inflater = getLayoutInflater();
                View addFreeItem = inflater.inflate(R.layout.dialog_add_free_item, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this);
                builder.setIcon(R.drawable.ic_mode_edit_black_24dp)
                        .setTitle(getString(R.string.free_item_add_free_item))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(getString(R.string.free_item_add_button), null);

                builder.setView(addFreeItem);

                com.google.android.material.floatingactionbutton.FloatingActionButton fab_free_item_plus = (com.google.android.material.floatingactionbutton.FloatingActionButton) addFreeItem.findViewById(R.id.fab_free_item_plus);
                com.google.android.material.floatingactionbutton.FloatingActionButton fab_free_item_minus = (com.google.android.material.floatingactionbutton.FloatingActionButton) addFreeItem.findViewById(R.id.fab_free_item_minus);
                final EditText free_item_name = (EditText) addFreeItem.findViewById(R.id.free_item_name);
                final EditText free_item_price = (EditText) addFreeItem.findViewById(R.id.free_item_price);
                final EditText free_item_quantity = (EditText) addFreeItem.findViewById(R.id.free_item_quantity);

                final SharedPreferences prefs = getSharedPreferences("CurrentDoc", MODE_PRIVATE);


                fab_free_item_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each tap turns the plus button 90 degrees further; the angle keeps
                        // growing across dialogs because it is a field, not a local.
                        fab_free_item_plus.animate().rotation(rotation_plus_degree).start();
                        rotation_plus_degree += 90L;

                        try {
                            // Quantity steps by one; empty or non-numeric text leaves the field
                            // unchanged. The minus step can take the quantity below zero.
                            double qty = Double.valueOf(free_item_quantity.getText().toString()) + 1;
                            free_item_quantity.setText(String.valueOf(qty));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });

                fab_free_item_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The minus button turns 180 degrees per tap in the opposite direction.
                        fab_free_item_minus.animate().rotation(rotation_minus_degree).start();
                        rotation_minus_degree -= 180L;

                        try {
                            double qty = Double.valueOf(free_item_quantity.getText().toString()) - 1;
                            free_item_quantity.setText(String.valueOf(qty));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });


                final AlertDialog dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.show();
                // The positive button's listener is set after show() so validation can keep the
                // dialog open; the builder's own handler would always dismiss it.
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Name and price are required; quantity falls back to 0.0 when it cannot
                        // be parsed.
                        if (free_item_name.getText().toString().trim().isEmpty()) {
                            free_item_name.setError(getString(R.string.free_item_added_enter_item_name));
                            return;
                        }
                        if (free_item_price.getText().toString().trim().isEmpty()) {
                            free_item_price.setError(getString(R.string.free_item_added_enter_item_price));
                            return;
                        }

                        Item item = new Item();
                        item.setItemName(free_item_name.getText().toString().trim());
                        // Free items all share item code "0", so is_added_to_cart("0") matches any
                        // free item.
                        item.setItemCode("0");


                        Double item_quantity = 0.0;
                        try {
                            item_quantity = Double.valueOf(free_item_quantity.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        item.setQuantity(String.valueOf(item_quantity));


                        Double item_price = 0.0;
                        try {
                            item_price = Double.valueOf(free_item_price.getText().toString());
                            // For document types 4 and 5 the price is negated, e.g. 25 becomes -25
                            // and the line total with quantity 2 is -50.
                            if (prefs.getInt("document_type_preferences", 0) == 5 ||
                                    prefs.getInt("document_type_preferences", 0) == 4)
                                item_price = -item_price;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        item.setItemPrice(String.valueOf(item_price));

                        item.setItemNetoPrice(String.valueOf(item_price));

                        // Line total is price times quantity with no discount, e.g. 12.5 x 3 =
                        // 37.5.
                        item.setLineTotal(String.valueOf(item_price * item_quantity));


                        // The item is recorded on the shared lastDocument before it is added to
                        // the recite list.
                        lastDocument.addFreeItem(item);
                        addOrUpdateItem(item, 0, "add");
                        dialog.dismiss();
                    }
                });

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void on_Get_Price_List_List_Finished(String success_data) {

        // The list is rebuilt from scratch on every result, so earlier entries are discarded; a
        // JSON error leaves it partly filled.
        pricae_list_number_spinner = new ArrayList<>();

        JSONObject original;
        try {
            original = new JSONObject(success_data);

            JSONObject dataObject = original.getJSONObject("data");

            JSONArray price_list_list_array = dataObject.getJSONArray("price_list_list");

            for (int i = 0; i < price_list_list_array.length(); i++) {

                PriceListListObject priceListListObject = new PriceListListObject();

                JSONObject e = price_list_list_array.getJSONObject(i);

                priceListListObject.parcelJSONObject(e.toString());

                pricae_list_number_spinner.add(priceListListObject);

                // The adapter is recreated on each loop pass; only the last one is kept, and it
                // wraps the full list. With an empty array no adapter is created.
                price_list_adapter = new ArrayAdapter<>(Sales.this, R.layout.spinner_item, pricae_list_number_spinner);

            }

        } catch (JSONException ex) {

        }


    }

    /**
     * Matches by item code; lines without a code are skipped.
     */
    public boolean is_added_to_cart(String item_code) {
        if (destList != null && !destList.isEmpty()) {
            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getItemCode() != null) {
                    if (destList.get(i).getItemCode().equals(item_code)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void get_single_price_list() {
        // Check if there is Internet connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Connectivity is checked from the active network; with none, the user is offered the
        // system settings instead of a sync.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {

            // Without a selected customer nothing is requested and no message is shown.
            if (passedBp != null) {
                Task_Get_Price_List_Single task_get_price_list_single = new Task_Get_Price_List_Single(
                        this,
                        String.valueOf(passedBp.getPriceListNum()),
                        true);
                task_get_price_list_single.execute();

            }

        } else {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Sales.this);
            alertDialogBuilder.setTitle(getString(R.string.login_alert_no_connection)).setIcon(R.drawable.ic_info_outline_black_24dp)
                    .setMessage(getString(R.string.item_catalog_no_internet_for_sync_price_list))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.login_alert_go_to_settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(mIntent);
                        }
                    });
            alertDialogBuilder.create().show();

        }

    }

    /**
     * Finds a line copied from a closed document by type, number and line. The scan stops at the
     * first line missing a type or number, so lines after it are never checked.
     */
    public boolean is_item_in_dest_list(String itemType, String itemNum, String itemLine) {
        if (destList != null) {
            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getClosedDocumentType() == null || destList.get(i).getClosedDocumentNum() == null) {
                    break;
                }

                if (destList.get(i).getClosedDocumentType().equals(itemType)) {
                    if (destList.get(i).getClosedDocumentNum().equals(itemNum)) {
                        if (destList.get(i).getClosedDocumentLine().equals(itemLine)) {
                            return true;
                        }
                    }
                }


            }
        }
        return false;
    }

    public BPCard getBpCard(){
        return passedBp;
    }

    public BPCard getBPCard() {
        return passedBp;
    }

    /**
     * The value received here is the global discount percent; it updates the field, the totals and
     * lastDocument together.
     */
    @Override
    public void onUpdatePrice(double price) {
        ed_document_global_discount.setText(price + "");
        updateDocumentTotal(destList, price);
        lastDocument.setDocumentDiscount(price);

    }

    @Override
    public void onSelected(int position, boolean isSelected) {
        if (dialog_close_documents != null)
            dialog_close_documents.setSelectedAllItem(position, isSelected);
    }

    @Override
    public void CloseDialog() {
        dialog_close_documents = null;
    }

    /**
     * True means the catalog ignores customer price lists (-1); false reloads the customer's own
     * price list, item history, discount and prices. The false path needs a selected customer.
     */
    @Override
    public void onSelected(boolean isSelected) {
        if (isSelected) {
            setPriceListOnCatalog(-1);

            check_discout_percent(passedBp);

            return;
        }

        String priceListSelected = String.valueOf(passedBp.getPriceListNum());
        Task_Get_Price_List_Single task_get_price_list_single = new Task_Get_Price_List_Single(
                this,
                priceListSelected,
                settingsPreferences.getBoolean("items_catalog_group_selected", false));
        task_get_price_list_single.execute();

        syncItemHistory(passedBp.getCardCode());
        check_discout_percent(passedBp);
        updatePricesByBP(String.valueOf(passedBp.getPriceListNum()));
    }

    @Override
    public void on_General_Ledger_Report_Finished(String success_data) {

        if (bpDetails_dialog != null)
            bpDetails_dialog.populateListWithDocuments(success_data);

    }

    @Override
    public void onBPSelected(BPDetails_Dialog bpDetails_dialog) {
        this.bpDetails_dialog = bpDetails_dialog;
    }

    /**
     * Static so fragments can close the progress dialog; clearing the reference lets a later open
     * create a new one.
     */
    public static void dismiss_Open_ItemsFragment_Dialog() {
        if (dialog_progress != null) {
            dialog_progress.dismiss();
            dialog_progress = null;
        }
    }
}
