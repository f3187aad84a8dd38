/*
 * Builds a store transfer document, sent as document type 999. The user drops a customer card on
 * the receipt, picks a target warehouse, drops catalog items onto the FAB menu, and then sends the
 * collected lines. Item drops and detail edits arrive through addOrUpdateItem. That method keeps
 * destList, which is the adapter's own list, in step with the receipt and redraws the totals
 * through updateDocumentTotal, using the line totals, a document-wide discount percentage and a
 * 1.17 tax factor. createDocument packs the customer, lines, discount and comment into a Document
 * and sends it; on_Create_Document_Finished parses the reply, clears the receipt and offers to
 * download and show the new document. The catalog opens when Open_ItemsFragment_Dialog is shown,
 * because the dialog's first focus change commits the catalog fragment.
 */
package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Service_Update_Inventory;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Service_Update_Item_History;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Document;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_History_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_List;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;
import il.co.dalvinor.adapters.ReciteItemsAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.objects.ItemViewObject;
import il.co.dalvinor.objects.LastDocument;
import il.co.dalvinor.objects.PassObject;
import il.co.dalvinor.objects.PassObjectBP;
import il.co.dalvinor.ux.Dialog_Warehouse_List;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UX to create a new store transfer document for a specific {@link BPCard}: after dropping a card, the {@link Item}s can be selected.
 * The receipt shows the selected items and calculates the document totals.
 */

public class Sales_Store_Transfer extends BaseActivity implements
        View.OnDragListener,
        Task_Create_Document.Post_Run_Callback,
        Task_Get_Document_PDF.Post_Run_Callback,
        Task_Get_Item_History_List.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback,
        ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog,
        ItemsCatalog_SortType_Dialog.OnSortType_Dialog,
        ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter,
        BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Get_Price_List_List.Post_Run_Callback {

    /**
     * Smallest vertical scroll, in pixels, that onScrolled acts on. A dy of 5 or less leaves the
     * totals strip and the FAB menu as they are, while a dy of 6 or more (or -6 or less) hides or
     * shows them.
     */
    private int mScrollOffset = 5;
    /**
     * Static so that the static dismiss_Open_ItemsFragment_Dialog can reach it without an
     * instance. Each new Open_ItemsFragment_Dialog overwrites the previous reference, and
     * dismissal sets it back to null.
     */
    public static Open_ItemsFragment_Dialog dialog_progress;
    private DB_Handler local_handler;
    private DB_QuateVo_Handler handler;
    private ItemGroupList itemGroupList;

    /**
     * Receipt lines. After getDestList runs this is the adapter's own list, so adding to it or
     * clearing it changes what the recycler shows once notifyDataSetChanged is called.
     */
    private ArrayList<Item> destList;
    private FrameLayout frameLayout;
    private CardView reciteBPCard;

    private LinearLayout reciteLayout;
    /**
     * Whether the receipt panel is shown. It starts true, onCreate forces it to false on
     * small-device layouts, animateReciteIn and animateReciteOut keep it current, and
     * onSaveInstanceState saves it.
     */
    private boolean reciteIsOpen;
    private RecyclerView reciteRecycler;
    private ReciteItemsAdapter reciteRecyclerAdapter;
    private FloatingActionMenu menu1;
    private TextView tn, tSP, tv_maam, tv_s_total;
    private TextView subtotal_with_tax;
    private TextView tv_document_global_discount_converted_to;
    private LinearLayout global_discount_tv_holder;
    private EditText ed_comments;
    private EditText ed_document_global_discount;
    private LinearLayout totals;
    /**
     * Document-wide discount as a percentage. It is parsed again from ed_document_global_discount
     * before every total update, and empty or non-numeric text gives 0.0.
     */
    private Double document_global_discount;
    private TextWatcher ed_document_global_discount_watcher;

    /**
     * Set to true by on_Get_PDF_Finished; no code here sets it back to false.
     */
    private static boolean FLAG_DOCUMENT_PDF_FINISHED_DOWNLOAD;

    /**
     * Customer for the document. It is set by a drop on the receipt card or by the details dialog,
     * and Clear_Receipt sets it to null. Adding items and creating a document both require it to
     * be non-null, and the item paths also require a non-empty card name and code.
     */
    private BPCard passedBp;
    private Item passedItem;

    private Snackbar snackbar;
    private Activity act;
    private FloatingActionButton button_showDocument;
    private Context context;
    private ImageView bp_photo_iv;

    private String pdfNUMBER;
    private SharedPreferences permission_pref;
    private SharedPreferences preferences;
    private SharedPreferences current_doc_pref;
    private SharedPreferences settingsPreferences;

    private ImageButton button_clear_receipt;
    private ImageButton button_custom_bpName;
    /**
     * Name put on the document. It starts as the customer's trimmed card name, can be overridden
     * from the custom-name dialog, and is reset to an empty string by Clear_Receipt.
     */
    private String custom_bp_name;

    /**
     * Set to true when a document reply succeeds. It is set to false in Clear_Receipt and when a
     * reply can't be parsed.
     */
    public static boolean document_sent_flag;
    /**
     * Static record of the document under construction: customer, price-list label, comments,
     * discount and the restorable state. onCreate replaces it with a new instance on every
     * creation.
     */
    public static LastDocument lastDocument;
    Animation scale_up;
    Animation shake;
    /**
     * Filled by on_Get_Price_List_List_Finished, with one entry per element of the reply's
     * price_list_list array.
     */
    public static ArrayList<PriceListListObject> price_list_number_spinner;
    public ArrayAdapter<PriceListListObject> price_list_adapter;


    private LinearLayout layout_warehouse_list;
    private TextView text_warehouse_name;
    private Dialog_Warehouse_List dialog_warehouse_list;
    private ArrayList<Warehouse> warehouses_list;
    /**
     * Code of the chosen target warehouse. "-1" is the no-warehouse entry placed at index 0 of
     * warehouses_list, and the create button refuses to send while the code is "-1".
     */
    private String warehouse_code;
    private TextWatcher comments_watcher;
    private Dialog dialog;
    /**
     * Price list code stamped on each dropped item. It is 1 until a customer is chosen, and then
     * that customer's price list number.
     */
    private int customerPriceListCode = 1;
    /**
     * Layout widths: onCreate sets item_width on small devices, and onWindowFocusChanged sets both
     * widths on the other layouts.
     */
    private int item_width = 0;
    private int item_width_full_screen = 0;
    private String TOKEN;
    private String SERVER_URL;


    //The Broadcast Receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // The "onReceive" method is the handler that will deal with incoming notifications.
        // The "intent" parameter contains information about the notification, possibly including
        // additional data returned in associated "Extras".
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only update_image_finished is handled. An intent without an action is ignored, and
            // any other action falls through the switch doing nothing.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {

                    case "update_image_finished":

                        // The updated item arrives as a Serializable extra. When the extra is
                        // missing, neither the details dialog nor the catalog is refreshed.
                        Item item = (Item) intent.getSerializableExtra("item");
                        ItemsCataloge itemsCataloge = (ItemsCataloge) getSupportFragmentManager()
                                .findFragmentByTag("itemCatalog");
                        // When no fragment is tagged itemCatalog, refreshAfterImage is called on a
                        // new ItemsCataloge that is never added to the FragmentManager.
                        if (itemsCataloge == null) {
                            itemsCataloge = new ItemsCataloge();
                        }
                        if (item != null) {
                            ItemDetails_Dialog.setItemImageView(item.getItemImageLink());
                            itemsCataloge.refreshAfterImage(item);
                        }
                        break;

                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Language and theme are applied from settings_preferences before super.onCreate and
        // before the layout is inflated. The language defaults to en when none is saved.
        String language = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("prefered_language", "en");
        Constants.setLanguage(language, this);

        Constants.setUserTheme(this);

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sales_store_transfer, null);
        view = Constants.setUiElements(this, view, 30);

        setContentView(view);

        // inflate the Drawer

        Constants.initializeDrawer(this);

        // act keeps this activity for toasts and for Clear_Receipt, and context keeps the
        // application context that the recycler layout manager and the drawables use.
        act = this;
        handler = new DB_QuateVo_Handler(this);
        local_handler = new DB_Handler(this);


        frameLayout = (FrameLayout) findViewById(R.id.frame_layout_sales);

        context = getApplicationContext();

        reciteLayout = (LinearLayout) findViewById(R.id.recite_layout);


        // The permissions_preferences file controls the discount strip here, and
        // updateDocumentTotal reads its tax flag from the same file.
        permission_pref = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        //define Customer details
        tn = (TextView) findViewById(R.id.bp_name);

        tSP = (TextView) findViewById(R.id.bp_SPropr);

        bp_photo_iv = (ImageView) findViewById(R.id.bp_photo);

        // Starts open; small-device layouts switch it to false further down.
        reciteIsOpen = true;
        totals = (LinearLayout) findViewById(R.id.totals);
        // recite total :
        subtotal_with_tax = (TextView) findViewById(R.id.sub_total);
        tv_s_total = (TextView) findViewById(R.id.tv_s_total);
        tv_maam = (TextView) findViewById(R.id.tv_subTax);

        /**fill Item group list*/
        itemGroupList = handler.selectItemGroupsList();

        button_clear_receipt = (ImageButton) findViewById(R.id.button_clear_receipt);
        button_custom_bpName = (ImageButton) findViewById(R.id.button_custom_bpName);
        ed_comments = (EditText) findViewById(R.id.ed_comments);
        global_discount_tv_holder = (LinearLayout) findViewById(R.id.sales_linear_layout_bottom_strip_receipt_global_discount_enabled);
        ed_document_global_discount = (EditText) findViewById(R.id.tv_receipt_global_discount_calculation);
        tv_document_global_discount_converted_to = (TextView) findViewById(R.id.tv_receipt_global_discount_percentage);
        // A new LastDocument for this activity replaces any earlier static one, and the sent flag
        // starts false.
        lastDocument = new LastDocument(this);
        document_sent_flag = false;

        scale_up = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // CurrentDoc holds the saved warehouse choice, the catalog view mode and the customer's
        // price list. settings_preferences holds the language, local currency and default
        // storage_id.
        current_doc_pref = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        settingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        // The global discount strip is shown only when enable_discount_document is true; otherwise
        // it stays gone.
        global_discount_tv_holder.setVisibility(View.GONE);
        if (permission_pref.getBoolean("enable_discount_document", false)) {
            global_discount_tv_holder.setVisibility(View.VISIBLE);
        }
        menu1 = (FloatingActionMenu) findViewById(R.id.menu1);
        FloatingActionButton fabBtn = (FloatingActionButton) findViewById(R.id.fab1);
        // The menu button starts hidden and appears again after 700 ms. Its show and hide
        // animations are set only after that first show, so they apply to later hides and shows,
        // such as the ones triggered by scrolling.
        menu1.hideMenuButton(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                menu1.showMenuButton(true);
                menu1.setMenuButtonShowAnimation(
                        AnimationUtils.loadAnimation(Sales_Store_Transfer.this, R.anim.show_from_bottom));
                menu1.setMenuButtonHideAnimation(
                        AnimationUtils.loadAnimation(Sales_Store_Transfer.this, R.anim.hide_to_bottom));
            }
        }, 700);
        menu1.setClosedOnTouchOutside(true);
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order. Demo mode blocks the action with a toast. Next, the
                // receipt must hold at least one line and a customer must be set. Last, a
                // warehouse other than "-1" must be chosen. For example, a receipt with two lines
                // and a customer, but warehouse "-1", shows the no-warehouse alert and closes the
                // menu without sending.
                if (Sales_Store_Transfer.this.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("demo_version", false)) {
                    Toast.makeText(Sales_Store_Transfer.this, Sales_Store_Transfer.this.getResources().getString(R.string.demo_version_no_permission_massage), Toast.LENGTH_LONG).show();
                } else if (destList.size() != 0 && passedBp != null) {
                    if (warehouse_code != null && warehouse_code.equals("-1")) {
                        new AlertDialog.Builder(Sales_Store_Transfer.this)
                                .setMessage(getString(R.string.sales_dialog_cant_create_document_without_warehouse))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        menu1.close(true);
                    } else {
                        createDocument();
                        menu1.close(true);
                    }

                } else {
                    // Reached when the receipt is empty or when no customer has been set.
                    Toast.makeText(act, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
                }
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The customers fragment is added only when none tagged bpFragment exists. A recreated
        // activity gets its fragments back from the FragmentManager, so this check stops a second
        // copy being stacked.
        BPartnersFragment bpFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
        if (bpFragment == null) {
            fragmentTransaction.add(R.id.frame_layout_sales, new BPartnersFragment(), "bpFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack("bpFragment");
            fragmentTransaction.commit();
        }
        // Closes the progress bar kept by Constants once the first fragment is scheduled.
        Constants.dismissProgressBar();

        // small screens start with the receipt closed
        if (findViewById(R.id.main_small_device) != null) {

            reciteIsOpen = false;
            LinearLayout layout = (LinearLayout) findViewById(R.id.main_small_device);
            item_width = layout.getMeasuredWidth();
        }

        // destList is created empty here before the adapter wraps it; the FAB click handler above
        // reads it only when it is clicked later.
        destList = new ArrayList<>();
        reciteRecycler = (RecyclerView) findViewById(R.id.recite_recycler);


        // menu1 and reciteBPCard are both drop targets handled by onDrag. Each view's tag is set
        // to its own id, and onDrag compares these tags to tell the targets apart.
        menu1.setOnDragListener(this);
        menu1.setTag(menu1.getId());

        //Recite recycler, and  Adapter Setup
        reciteRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        reciteRecycler.setLayoutManager(mLayoutManager);

        // The adapter receives destList itself, so both names refer to the same list until
        // getDestList re-reads it.
        reciteRecyclerAdapter = new ReciteItemsAdapter(this, destList);
        reciteRecycler.setAdapter(reciteRecyclerAdapter);

        // Both animations are shortened to 200 ms so the totals strip slides quickly while the
        // list scrolls.
        final Animation endAnim = AnimationUtils.loadAnimation(this, R.anim.hide_to_bottom);
        endAnim.setDuration(200);
        final Animation startAnim = AnimationUtils.loadAnimation(this, R.anim.show_from_bottom);
        startAnim.setDuration(200);
        reciteRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a scroll larger than mScrollOffset counts. A positive dy, which scrolls the
                // content up, hides the menu and the totals; a negative dy shows them again.
                boolean isSignificantDelta = Math.abs(dy) > mScrollOffset;
                if (isSignificantDelta) {
                    if (dy > 0) {
                        menu1.hideMenuButton(true);
                        totals.startAnimation(endAnim);
                        totals.setVisibility(View.INVISIBLE);
                    } else {
                        menu1.showMenuButton(true);
                        totals.startAnimation(startAnim);
                        totals.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        reciteBPCard = (CardView) findViewById(R.id.bp_rc);
        reciteBPCard.setOnDragListener(this);
        reciteBPCard.setTag(reciteBPCard.getId());
        // A tap opens the customer details dialog only when a customer is already set.
        // onBPDetails_Dialog_Dismissed then receives the card the dialog returns.
        reciteBPCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passedBp != null) {

                    BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(Sales_Store_Transfer.this, passedBp);
                    bpDetails_dialog.show();

                }

            }
        });

        fabBtn.setLabelText(getString(R.string.sales_doc_type_store_transfer));
        // When the database has warehouses, a "-1" entry is put first to stand for no warehouse.
        // With no warehouses the list stays null, and tapping the warehouse row does nothing.
        if (!handler.selectWarehouseList().getWhsList().isEmpty()) {
            warehouses_list = new ArrayList<>();
            warehouses_list = handler.selectWarehouseList().getWhsList();
            warehouses_list.add(0, new Warehouse("-1", "ללא מחסן"));
        }
        text_warehouse_name = (TextView) findViewById(R.id.text_warehouse_name);
        layout_warehouse_list = (LinearLayout) findViewById(R.id.layout_warehouse_list);
        // The last chosen warehouse is read back from CurrentDoc, where
        // set_warehouse_name_and_code stores it. The first entry whose code matches names the row,
        // and with no match the label keeps its layout text.
        warehouse_code = current_doc_pref.getString("reference_to_storage_id", "-1");

        if (warehouses_list != null && !warehouses_list.isEmpty()) {
            for (int i = 0; i < warehouses_list.size(); i++) {
                if (warehouses_list.get(i).getWhsCode().equals(warehouse_code)) {
                    text_warehouse_name.setText(warehouses_list.get(i).getWhsName());
                    break;
                }
            }
        }
        layout_warehouse_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when a warehouse list was built. The dialog's selection
                // comes back through set_warehouse_name_and_code.
                if (warehouses_list != null) {
                    dialog_warehouse_list = new Dialog_Warehouse_List(Sales_Store_Transfer.this, warehouses_list, 1);
                    dialog_warehouse_list.show();
                }
            }
        });

        // Clearing asks for confirmation in a dialog without a title, and only its delete button
        // calls Clear_Receipt.
        button_clear_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // show dialog
                final Dialog dialog = new Dialog(Sales_Store_Transfer.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialog_view = getLayoutInflater().inflate(R.layout.sales_clear_receipt_are_you_sure_dialog, null);
                dialog.setContentView(dialog_view);
                com.google.android.material.floatingactionbutton.FloatingActionButton button_delete_receipt = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.sales_clear_receipt_button_delete);
                com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.sales_clear_receipt_button_cancel);

                button_delete_receipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Clear_Receipt();

                        // dismiss the dialog
                        dialog.dismiss();
                    }
                });

                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // close the dialog
                        dialog.dismiss();
                    }
                });

                // show the dialog
                dialog.show();
            }
        });

        button_custom_bpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A custom name needs a selected customer and a name field that is not empty.
                if (passedBp == null || tn.getText().toString().isEmpty()) {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                    button_custom_bpName.startAnimation(shake);
                } else {

                    // The dialog starts with the current custom_bp_name. OK rejects an empty entry
                    // with a field error and keeps the dialog open. Restore puts back the
                    // customer's trimmed card name but leaves the dialog open. Cancel leaves the
                    // name unchanged.
                    final Dialog dialog = new Dialog(Sales_Store_Transfer.this, R.style.Theme_AppCompat_Light_Dialog_Alert);

                    //set up the ok and cancel button
                    View dialog_view = getLayoutInflater().inflate(R.layout.dialog_custom_bp_name, null);
                    dialog.setContentView(dialog_view);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_coustom_name_ok = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.save_custom_bpName);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_coustom_name_cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.cancel_custom_bpName);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_coustom_name_restore = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.restore_custom_bpName);

                    final EditText enter_custom_name = (EditText) dialog.findViewById(R.id.enter_custom_name);
                    enter_custom_name.setText(custom_bp_name);

                    button_coustom_name_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String new_bp_customName = enter_custom_name.getText().toString();
                            if (new_bp_customName.isEmpty()) {
                                enter_custom_name.setError(getString(R.string.toast_enter_custom_name));
                            } else {
                                // enter the custom name
                                tn.setText(new_bp_customName);
                                // custom_bp_name is what createDocument sends, so the new name
                                // reaches the document as well as the label.
                                tn.startAnimation(scale_up);
                                custom_bp_name = new_bp_customName;
                                dialog.dismiss();
                            }
                        }
                    });


                    //restore Original bp Name

                    button_coustom_name_restore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            tn.setText(passedBp.getCardName().trim());
                            tn.startAnimation(scale_up);
                            custom_bp_name = passedBp.getCardName().trim();
                            enter_custom_name.setText(custom_bp_name);
                            enter_custom_name.startAnimation(scale_up);
                        }
                    });


                    button_coustom_name_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //close
                            dialog.dismiss();

                        }
                    });


                    dialog.show();
                }
            }
        });


        comments_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every change to the comments field is copied into lastDocument, including the
                // text set from the comment dialog below.
                lastDocument.setComments(ed_comments.getText().toString());
            }
        };
        ed_comments.addTextChangedListener(comments_watcher);


        ed_document_global_discount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The shekel sign is removed before parsing, so text like "10₪" reads as 10. Empty
                // text or anything that isn't a number sets the discount to 0.0.
                String document_global_discount_string = ed_document_global_discount.getText().toString().replace("₪", "");
                if (!document_global_discount_string.equals("")) {
                    try {
                        document_global_discount = Double.valueOf(document_global_discount_string);
                    } catch (NumberFormatException e) {
                        document_global_discount = 0.0;
                    }
                } else document_global_discount = 0.0;

                // The subtotal is parsed back from the text that updateDocumentTotal wrote. The
                // shekel sign and the local currency symbol are removed, and Double.valueOf ignores
                // the spaces the symbol leaves around the number.
                Double subTotal = Double.valueOf(tv_s_total.getText().toString().replace("₪", "").replace(getLocalCurrencySymbol().trim(), ""));

                if (subTotal == null || subTotal.doubleValue() == 0.0 || subTotal == 0.0 ||
                        document_global_discount == null || document_global_discount.equals("")) {
                } else {
                    double discount_amount = subTotal / 100 * document_global_discount;
                }

                //update summaries
                updateDocumentTotal(destList, document_global_discount);

                // After the totals are redrawn with the new percentage, the percentage is saved to
                // lastDocument; createDocument later takes the document discount from there.
                lastDocument.setDocumentDiscount(document_global_discount);

            }
        };
        ed_document_global_discount.addTextChangedListener(ed_document_global_discount_watcher);


        // open comments in new dialog
        ed_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The comment dialog is prefilled from lastDocument. Saving writes the text into
                // ed_comments, whose watcher stores it back, and closing the dialog without saving
                // changes nothing.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(Sales_Store_Transfer.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialog_view = inflater.inflate(R.layout.sales_comment_dialog, null);

                dialog.setView(dialog_view);
                final EditText sale_dialog_editext_comment = (EditText) dialog_view.findViewById(R.id.sale_dialog_editext_comment);
                sale_dialog_editext_comment.setText(lastDocument.getComments() != null ? lastDocument.getComments() : "");

                dialog.setIcon(R.drawable.ic_text_black_24dp)
                        .setTitle(R.string.sales_bottom_strip_comments)
                        .setPositiveButton(R.string.capture_signature_activity_btn_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ed_comments.setText(sale_dialog_editext_comment.getText().toString());
                            }
                        });

                AlertDialog alertDialog = dialog.create();
                // The custom window animation is set before show() so it applies to this dialog's
                // appearance.
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
                alertDialog.show();
            }
        });


        // This registers mReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("update_image_finished"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Receives the warehouse picked in Dialog_Warehouse_List. The default warehouse, saved as
     * storage_id in settings_preferences, can't also be the transfer target, so picking it only
     * shows an alert. Any other pick updates the label and warehouse_code and is saved as
     * reference_to_storage_id in CurrentDoc, which onCreate reads the next time it runs. When no
     * storage_id is saved, its default "-1" equals the no-warehouse entry's code, so that entry is
     * refused as well.
     */
    public void set_warehouse_name_and_code(Warehouse whs) {

        String storage_id = settingsPreferences.getString("storage_id", "-1");
        if (whs.getWhsCode().equals(storage_id)) {
            new AlertDialog.Builder(this)
                    .setMessage("המחסן: " + whs.getWhsName() + ", מוגדר כמחסן ברירת מחדל.\nלא ניתן לבחור את אותו מחסן")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            text_warehouse_name.setText(whs.getWhsName());
            warehouse_code = whs.getWhsCode();
            SharedPreferences.Editor edit = current_doc_pref.edit();
            if (whs.getWhsCode().equals("-1")) edit.putString("reference_to_storage_id", "-1");
            else edit.putString("reference_to_storage_id", whs.getWhsCode());
            // commit writes synchronously, so the choice is stored before the picker closes.
            edit.commit();
            if (dialog_warehouse_list != null && dialog_warehouse_list.isShowing())
                dialog_warehouse_list.dismiss();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On layouts without main_small_device the widths are taken here, once the window has
        // focus and the views have been measured; getMeasuredWidth returns 0 before a view is
        // measured.
        if (findViewById(R.id.main_small_device) == null) {
            LinearLayout layout0 = (LinearLayout) findViewById(R.id.main_larg_land);
            item_width_full_screen = layout0.getMeasuredWidth();

            item_width = reciteLayout.getMeasuredWidth();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_store_transfer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        switch (id) {

            case R.id.action_toggel_recite:


                //Device is tablet on landscape
                if (isTablet && isLandscape) {

                    // Tablet landscape cycles through three states. Both panes visible goes to
                    // receipt only, receipt only goes to the content pane only, and a hidden
                    // receipt goes back to both panes.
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
                    // Other devices slide the receipt in or out according to reciteIsOpen.
                    if (reciteIsOpen) {
                        animateReciteOut();
                    } else {

                        animateReciteIn();
                    }
                }

                break;
            case R.id.bp_frag:

                // replace, not add, swaps whatever is in frame_layout_sales for a new customers
                // fragment and pushes it onto the back stack. On small layouts an open receipt is
                // then slid out so the list can be seen.
                fragmentTransaction.replace(R.id.frame_layout_sales, new BPartnersFragment(), "bpFragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack("bpFragment");
                fragmentTransaction.commit();

                if (findViewById(R.id.main_small_device) != null) {

                    if (reciteIsOpen) {
                        animateReciteOut();
                    }
                }

                break;
            case R.id.items_frag:

                //check if bp is selected
                if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {
                    // Showing the progress dialog is what opens the catalog: the dialog's first
                    // focus change commits the ItemsCataloge transaction.
                    dialog_progress = new Open_ItemsFragment_Dialog(this);
                    dialog_progress.show();
                    if (findViewById(R.id.main_small_device) != null) {

                        if (reciteIsOpen) {
                            animateReciteOut();
                        }
                    }
                } else {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                }
                break;
        }


        // Every case, handled or not, still ends in the superclass handler, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void on_Get_Price_List_List_Finished(String data) {
        // Each call starts a new list. Every parsed element of data.price_list_list is appended,
        // and the adapter is rebuilt over the whole list, so after the loop it covers all entries.
        // With an empty array the adapter keeps its earlier value. A JSONException stops parsing
        // and keeps the entries read so far.
        price_list_number_spinner = new ArrayList<>();
        PriceListListObject price_list_list;

        try {
            JSONObject parentObjects = new JSONObject(data);
            JSONObject jsonObjectData = parentObjects.getJSONObject("data");
            JSONArray jsonArrayIndex = jsonObjectData.getJSONArray("price_list_list");

            for (int i = 0; i < jsonArrayIndex.length(); i++) {

                price_list_list = new PriceListListObject();
                price_list_list.parcelJSONObject(jsonArrayIndex.getJSONObject(i).toString());
                price_list_number_spinner.add(price_list_list);
                price_list_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, price_list_number_spinner);
            }

        } catch (JSONException e) {

        }
    }


    /**
     * Static so that callers without the activity instance can close the progress dialog. A second
     * call does nothing because the reference has been set to null.
     */
    public static void dismiss_Open_ItemsFragment_Dialog() {
        if (dialog_progress != null) {
            dialog_progress.dismiss();
            dialog_progress = null;
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {

        // One listener serves menu1, which takes item drops, and reciteBPCard, which takes
        // customer drops. A drop runs both try blocks. In the block that doesn't match, the cast
        // of the local state or of the target view throws ClassCastException, and its catch
        // swallows it, so only the matching block has an effect.
        int dragAction = dragEvent.getAction();
        switch (dragAction) {

            // On the small layout the receipt slides out whenever a drag ends, whether or not
            // anything was dropped.
            case DragEvent.ACTION_DRAG_ENDED:
                if (findViewById(R.id.main_small_device) != null) {
                    animateReciteOut();
                } else {
                    findViewById(R.id.main_larg_land);
                }
                break;


            case DragEvent.ACTION_DROP:
                try {
                    // An item drag carries a PassObject; a customer drag carries a PassObjectBP
                    // and fails this cast.
                    PassObject stuffPassed = (PassObject) dragEvent.getLocalState();
                    passedItem = stuffPassed.item;
                    List<Item> srcList = stuffPassed.srcList;
                    View selectedItemWhileDragging = stuffPassed.view;
                    int position = stuffPassed.position;

                    //callback from menuButtonReceipt
                    FloatingActionMenu v = (FloatingActionMenu) view;

                    //check id if it is FloatingActionButton
                    v.setTag(view.getId());
                    // The tag was just set on this same view, so the check passes when the target
                    // is menu1 itself.
                    if (v.getTag() == menu1.getTag()) {

                        //We are now in receipt
                        destList = reciteRecyclerAdapter.getList();

                        //give item current price-list Number with params setting
                        passedItem.setPriceListCode(String.valueOf(customerPriceListCode));

                        //check if bp is selected
                        if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {

                            //add item to receipt
                            ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(Sales_Store_Transfer.this, passedItem, "", position);
                            // The dropped item isn't put in destList here. Lines are added in
                            // addOrUpdateItem with the action "add"; the dialog receives an empty
                            // action string and the catalog position.
                            itemDetails_dialog.show();

                        } else {
                            showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                        }
                    }

                } catch (Exception e) {
                    e.getCause();
                }


                //what item we drag and drop with param from details_dialog
                try {

                    PassObjectBP stuffPassed = (PassObjectBP) dragEvent.getLocalState();

                    //current bp
                    BPCard droppedBp = stuffPassed.bpCard;
                    // The customer's price list number feeds the label under the name,
                    // customerPriceListCode and the CurrentDoc entry written by updatePricesByBP.
                    int priceListNum = droppedBp.getPriceListNum();

                    List<BPCard> srcList = stuffPassed.bpCardList;
                    View selectedItemWhileDragging = stuffPassed.view;
                    int position = stuffPassed.position;

                    ///the Callback from BPcardDialog view
                    CardView v = (CardView) view;

                    v.setTag(view.getId());
                    LinearLayout body = (LinearLayout) selectedItemWhileDragging;

                    // Only a drop on the receipt's customer card takes effect. It runs the same
                    // setup as onBPDetails_Dialog_Dismissed, except that the receipt isn't slid
                    // in. The progress dialog then opens the catalog, and this customer's item
                    // history is requested.
                    if (v.getTag() == reciteBPCard.getTag()) {
                        passedBp = droppedBp;
                        // start sales_progress_dialog
                        dialog_progress = new Open_ItemsFragment_Dialog(this);
                        dialog_progress.show();

                        // sync items history with customer ID
                        syncItemHistory(passedBp.getCardCode());

                        bp_photo_iv = (ImageView) findViewById(R.id.bp_photo);

                        tn.setText(passedBp.getCardName().trim());
                        custom_bp_name = passedBp.getCardName().trim();
                        // The price-list label is looked up in the local database by price list
                        // number.
                        tSP.setText(handler.getPriceListName(String.valueOf(priceListNum)).getPriceListName());


                        customerPriceListCode = priceListNum;
                        updatePricesByBP(String.valueOf(priceListNum));

                        // set to last document BPCard
                        lastDocument.setBpCard(passedBp, tSP.getText().toString());


                        lastDocument.setRestorable(true);

                    }

                } catch (Exception e) {
                    e.getCause();
                }

            // ACTION_DROP has no break and falls into this default. Returning true for every event
            // keeps this view receiving the rest of the drag.
            default:
                break;
        }
        return true;
    }

    /**
     * Builds a request body holding api_token and customer_id and runs Task_Get_Item_History_List
     * with it. The token comes from settings_preferences and falls back to Const_Lib.TOKEN. The
     * reply is handed on in on_Get_Item_History_Finished. SERVER_URL is read into its field from
     * the Parameters preferences, which supply a built-in default.
     */
    private void syncItemHistory(String bp_id) {
        JSONObject jsonObject = new JSONObject();
        SharedPreferences parameters_preferences = getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences settings_preferences = getSharedPreferences("settings_preferences", 0);
        SERVER_URL = parameters_preferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = settings_preferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        try {

            jsonObject.put("api_token", TOKEN);
            jsonObject.put("customer_id", bp_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Task_Get_Item_History_List task_get_item_history_list = new Task_Get_Item_History_List(this, true);
        task_get_item_history_list.execute(jsonObject.toString());
    }

    /**
     * Handles the create-document reply according to error_code. 0 with a document_number is
     * success, -10 is a currency error, and any other code gives a generic failure toast. A reply
     * that isn't JSON, or has no error_code, ends in the catch. A code 0 reply without
     * document_number does nothing.
     */
    @Override
    public void on_Create_Document_Finished(String data, final String customer_id) {
        try {


            JSONObject jsonObject = new JSONObject(data);

            //  handle  the errors
            switch (jsonObject.getInt("error_code")) {

                case 0:
                    if (jsonObject.getJSONObject("data").has("document_number")) {

                        // pdfNUMBER is kept in a field so the show-document button and the
                        // download callback both use the latest number.
                        pdfNUMBER = jsonObject.getJSONObject("data").getString("document_number");
                        Toast.makeText(Sales_Store_Transfer.this, getResources().getString(R.string.sales_toast_document_number_created) + pdfNUMBER, Toast.LENGTH_LONG).show();
                        final String document_url = jsonObject.getJSONObject("data").getString("document_link");

                        // Clear_Receipt runs next and sets document_sent_flag back to false at its
                        // end; it also drops the customer, so the next document starts from an
                        // empty receipt.
                        document_sent_flag = true;
                        //set as not restorable
                        Clear_Receipt();
                        //Set FAB Option for customer to get invoice
                        if (button_showDocument == null) {
                            // The extra menu button is created only on the first success and
                            // reused afterwards. Its click listener is replaced every time so it
                            // carries the newest customer_id.
                            button_showDocument = new FloatingActionButton(this);
                            button_showDocument.setColorNormal(getResources().getColor(R.color.purple_400));
                            button_showDocument.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_receipt_white_18dp));
                            button_showDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
                            button_showDocument.setLabelText(getResources().getString(R.string.sales_button_show_document_lable));
                            menu1.addMenuButton(button_showDocument);
                        }

                        button_showDocument.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent exportHTML = new Intent(Sales_Store_Transfer.this, DocumentHTML.class);
                                exportHTML.putExtra("document_number", pdfNUMBER); //View document by number
                                exportHTML.putExtra("document_type", 999); //View document by type
                                exportHTML.putExtra("show_document_button_pressed", true);
                                exportHTML.putExtra("customer_id", customer_id);
                                startActivity(exportHTML);
                            }
                        });

                        // ask whether to show the created document
                        dialog = new Dialog(this);
                        // The dialog can't be dismissed with back or an outside touch, so one of
                        // its two buttons has to be used.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View watch_document_dialog_view = getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null);
                        dialog.setContentView(watch_document_dialog_view);
                        dialog.setCancelable(false);
                        com.google.android.material.floatingactionbutton.FloatingActionButton watch_document = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_swdd_watch_doc);
                        com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_swdd_cancel);
                        TextView dialog_massage = (TextView) dialog.findViewById(R.id.tv_swdd_massage);
                        // The message joins the title, the number text, pdfNUMBER and the
                        // question, with a space between each part.
                        dialog_massage.setText(getString(R.string.title_activity_store_transfer) + " "
                                + getString(R.string.sales_document_generated_successfully_show_document_string_number)
                                + " " + pdfNUMBER + " "
                                + getString(R.string.sales_document_generated_successfully_show_document_string_question));

                        watch_document.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Downloads the PDF from document_link for document type 999, and
                                // on_Download_Document_PDF_Finished then opens the document
                                // screen.
                                Task_Download_Document_PDF task_download_pdf = new Task_Download_Document_PDF(Sales_Store_Transfer.this,
                                        Constants.getDocumentTypeName(999, Sales_Store_Transfer.this),
                                        String.valueOf(pdfNUMBER), null, customer_id);
                                task_download_pdf.execute(document_url);

                                dialog.dismiss();
                            }
                        });

                        button_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                //close
                                dialog.dismiss();

                            }
                        });
                        dialog.show();

                        // Today's date in dd-MM-yyyy is used only as the fallback when Sync_Date
                        // has no LAST_DATE_SYNC_Inventory value for the inventory update.
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        String currentDate = sdf.format(cal.getTime());


                        Service_Update_Inventory.startActionGetInventoryUpdate(this, "token",
                                //Get the Last Sync from Sync_Date shared preferences
                                getSharedPreferences("Sync_Date", MODE_PRIVATE).getString("LAST_DATE_SYNC_Inventory", currentDate));
                    }
                    break;
                // For -10, the server's Error.ErrorMessage is shown both in an alert and in a long
                // toast.
                case -10:

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.sales_currency_error_alert_dialog_title));
                    builder.setMessage(jsonObject.getJSONObject("Error").getString("ErrorMessage"));
                    builder.show();
                    Toast.makeText(this, getResources().getString(R.string.sales_toast_set_currency_error) + jsonObject.getJSONObject("Error").getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();

                    break;
            }

        } catch (JSONException e) {
            // The raw reply is logged, and a reply that is exactly "Fail" also runs the network
            // availability check.
            Log.e("SAPremum_Log_Tag", "Class Sales Method on_Create_Document_Finished - JSONException 100 "
                    + e.getMessage() + " Data { " + data.toString() + " } "
            );

            Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();
            document_sent_flag = false;

            if (data.equals("Fail")) Constants.networkConnectionAvailable(this);
        }
    }

    @Override
    public void on_Get_PDF_Finished(boolean data) {
        FLAG_DOCUMENT_PDF_FINISHED_DOWNLOAD = true;
    }

    /**
     * Manage the actions when an item is dropped on the drag area.
     * "add" adds a copy of the item to the {@link ReciteItemsAdapter} and updates the receipt summaries,
     * "save_changes" updates the item at the given position.
     * Afterwards the item position in the items catalog is refreshed.
     *
     * @param action "add" or "save_changes"
     */
    public void addOrUpdateItem(Item item, int itemPosition, String action) {

        // Re-reads destList from the adapter before any change, so edits go to the list the
        // recycler shows.
        getDestList();

        switch (action) {
            case "add":
                try {


                    //check if bp is selected
                    if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {

                        // A new Item is filled field by field, so the receipt line is a separate
                        // object from the catalog item passed in.
                        Item itemProperties = new Item();
                        itemProperties.setItemCode(item.getItemCode());
                        itemProperties.setItemName(item.getItemName());
                        itemProperties.setItemBarCode(item.getItemBarCode());
                        itemProperties.setItemPartNumber(item.getItemPartNumber());
                        itemProperties.setItemGroupId(item.getItemGroupId());
                        itemProperties.setItemImageLink(item.getItemImageLink());
                        itemProperties.setItemStoreNumber(item.getItemStoreNumber());
                        itemProperties.setTaxCode(item.getTaxCode());
                        itemProperties.setLineTotal(item.getLineTotal());
                        itemProperties.setItemPrice(item.getItemPrice());
                        itemProperties.setItemNetoPrice(item.getItemNetoPrice());
                        itemProperties.setItemBrutoPrice(item.getItemBrutoPrice());
                        itemProperties.setItemCost(item.getItemCost());

                        // A missing currency is filled from local_currency, default ILS, on the
                        // passed item as well, before it is copied.
                        if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
                            item.setCurrency(getSharedPreferences("settings_preferences", MODE_PRIVATE).getString("local_currency", "ILS"));
                        }
                        itemProperties.setCurrency(item.getCurrency());


                        itemProperties.setPriceListCode(item.getPriceListCode());
                        itemProperties.setDiscountPrecent(item.getDiscountPrecent());
                        // Line numbers start at 1 and follow the current size: a receipt holding 2
                        // lines gives the new line number 3.
                        itemProperties.setLineNum(destList.size() + 1);
                        itemProperties.setQuantity(item.getQuantity());
                        itemProperties.setExempt_vat(item.isExempt_vat());

                        // The clear button appears with the first line; deleteItemFromDocument and
                        // Clear_Receipt hide it again.
                        button_clear_receipt.setVisibility(View.VISIBLE);

                        //Add item to destList of items
                        destList.add(itemProperties);
                        reciteRecyclerAdapter.notifyDataSetChanged();
                        String discount_text = ed_document_global_discount.getText().toString();
                        // An empty or non-numeric discount field counts as 0.0 when the totals are recalculated.
                        try {
                            document_global_discount = discount_text.isEmpty() ? 0.0 : Double.valueOf(discount_text);
                        } catch (NumberFormatException e) {
                            document_global_discount = 0.0;
                        }

                        if (document_global_discount != null)
                            updateDocumentTotal(destList, document_global_discount);
                        else
                            updateDocumentTotal(destList, 0.0);

                    } else {
                        showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                    }

                    // scroll to the last receipt line
                    reciteRecycler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          // Scrolls to the last row, at index count minus 1, 10 ms after the
                          // change. This runs even when no customer was set and nothing was added.
                          reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1);

                              }
                    }, 10);


                } catch (Exception e) {
                    // Any exception in the add path is printed and the method goes on to refresh
                    // the catalog row.
                    e.printStackTrace();
                }
                break;

            case "save_changes":

                // Only the name, quantity, line total, discount and VAT-exempt flag are copied
                // onto the existing line; its code, prices and line number stay as they were.
                // itemPosition must be a valid index in destList.
                destList.get(itemPosition).setItemName(item.getItemName());
                destList.get(itemPosition).setQuantity(item.getQuantity());
                destList.get(itemPosition).setLineTotal(item.getLineTotal());
                destList.get(itemPosition).setDiscountPrecent(item.getDiscountPrecent());
                destList.get(itemPosition).setExempt_vat(item.isExempt_vat());
                reciteRecyclerAdapter.setList(destList);
                reciteRecyclerAdapter.notifyDataSetChanged();

                // Same discount parse as in "add": empty or non-numeric text counts as 0.0.
                String discount_text = ed_document_global_discount.getText().toString();
                try {
                    document_global_discount = discount_text.isEmpty() ? 0.0 : Double.valueOf(discount_text);
                } catch (NumberFormatException e) {
                    document_global_discount = 0.0;
                }

                if (document_global_discount != null)
                    updateDocumentTotal(destList, document_global_discount);
                else
                    updateDocumentTotal(destList, 0.0);

                break;
        }

        //set restored item gray again
        ItemsCataloge itemsCatalogFragment = (ItemsCataloge) getSupportFragmentManager()
                .findFragmentByTag("itemCatalog");
        // The catalog row for this item code is refreshed only if a catalog fragment is attached.
        if (itemsCatalogFragment != null) {
            itemsCatalogFragment.refreshPosition(item.getItemCode());
        }
    }

    /**
     * Removes the first receipt line equal to item, as judged by Item.equals. It then recalculates
     * the totals with the discount read from its field and hides the clear button once the receipt
     * is empty.
     */
    public void deleteItemFromDocument(Item item) {
        //delete item from adapter
        destList.remove(item);
        reciteRecyclerAdapter.notifyDataSetChanged();

        String discount_text = ed_document_global_discount.getText().toString();
        try {
            document_global_discount = discount_text.isEmpty() ? 0.0 : Double.valueOf(discount_text);
        } catch (NumberFormatException e) {
            document_global_discount = 0.0;
        }

        if (document_global_discount != null)
            updateDocumentTotal(destList, document_global_discount);
        else
            updateDocumentTotal(destList, 0.0);

        if (destList.isEmpty()) {
            button_clear_receipt.setVisibility(View.GONE);
        }
    }

    /**
     * On small layouts the receipt slides in from the side and the content frame is hidden, so
     * only one pane shows. On the large landscape layout the receipt is instead moved up from one
     * layout height below its place over 500 ms and made visible when the animation ends. If
     * neither layout is present, nothing happens and reciteIsOpen stays unchanged.
     */
    public void animateReciteIn() {
        if (findViewById(R.id.main_small_device) != null) {
            reciteIsOpen = true;

            Animation rightSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_right);
            reciteLayout.startAnimation(rightSwipe);
            frameLayout.setVisibility(View.GONE);
            reciteLayout.setVisibility(View.VISIBLE);

        } else if (findViewById(R.id.main_larg_land) != null) {
            reciteIsOpen = true;

            TranslateAnimation animation = new TranslateAnimation(0,
                    0,
                    reciteLayout.getHeight(), 0);
            animation.setDuration(500);
            reciteLayout.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    reciteLayout.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Reverse of animateReciteIn. On small layouts the receipt is hidden at once and the content
     * frame slides in. On the large landscape layout the receipt is set to gone, moved down by its
     * own height over 500 ms, and set to gone again when the animation ends.
     */
    public void animateReciteOut() {


        if (findViewById(R.id.main_small_device) != null) {
            reciteIsOpen = false;
            // These local lookups use the same ids as the fields and hide them inside this branch.
            LinearLayout reciteLayout = (LinearLayout) findViewById(R.id.recite_layout);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_sales);

            Animation leftSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_left);
            reciteLayout.setVisibility(View.GONE);
            frameLayout.startAnimation(leftSwipe);
            frameLayout.setVisibility(View.VISIBLE);


        } else if (findViewById(R.id.main_larg_land) != null) {
            reciteIsOpen = false;
            reciteLayout.setVisibility(View.GONE);

            TranslateAnimation animation = new TranslateAnimation(0,
                    0,
                    0, reciteLayout.getHeight());
            animation.setDuration(500);
            reciteLayout.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    reciteLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    public void refreshItemsCatalogFragmentIfVisable() {
        //only catalog fragments
        SharedPreferences docPreference = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
        // Only the three picture and custom catalog view modes cause a rebuild. The default,
        // list_with_picture, and any other mode return without change.
        if ("grid_picture_only".equals(docPreference.getString("view_preferences", "list_with_picture")) ||
                "customized_catalog".equals(docPreference.getString("view_preferences", "list_with_picture")) ||
                "customized_pictures".equals(docPreference.getString("view_preferences", "list_with_picture"))) {

            ItemsCataloge itemsCatalogFragment = (ItemsCataloge) getSupportFragmentManager()
                    .findFragmentByTag("itemCatalog");

            // A visible catalog is replaced by a new ItemsCataloge instance under the same tag and
            // back-stack name, so it is built again from scratch.
            if (itemsCatalogFragment != null && itemsCatalogFragment.isVisible()) {


                itemsCatalogFragment = new ItemsCataloge();

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.frame_layout_sales, itemsCatalogFragment, "itemCatalog");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack("itemCatalog");
                fragmentTransaction.commit();
            }
        }
    }


    /**
     * Build the document from the receipt items and send it.
     *
     * @see Document
     */
    private void createDocument() {

        if (local_handler == null) {
            local_handler = new DB_Handler(this);
        }
        local_handler.getActiveSalesMan();

        // Calendar.MONTH counts from zero, hence the +1. The day/month/year strings are not
        // zero-padded, so single-digit days and months appear as one digit.
        Calendar cld = Calendar.getInstance();
        int day = cld.get(Calendar.DATE);
        int month = cld.get(Calendar.MONTH) + 1;
        int year = cld.get(Calendar.YEAR);


        //get the customer Id for document
        BPCard customer = passedBp;

        //Set the  Document attribute

        Document document = new Document();
        document.setBPCard(customer);
        document.setContactPersonCode(0);
        document.setDateDelivery(day + "/" + month + "/" + year);
        document.setDatePosting(day + "/" + month + "/" + year);
        // The currency is fixed to ILS and the type to 999, the same type used later when the
        // created document is shown or downloaded.
        document.setDocCurrency("ILS");

        document.setToken("api_token");

        document.setDocumentType(999);
        // custom_bp_name is either the customer's own trimmed name or the override entered in the
        // custom-name dialog.
        document.setCustom_bp_name(custom_bp_name);

        //Set SharedPreference "doc_type" for printer doc type
        preferences = getSharedPreferences("printer_settings", 0);
        SharedPreferences.Editor editoe = preferences.edit();
        // The printer settings get doc_type 999 before sending; on_Download_Document_PDF_Finished
        // later adds doc_number.
        editoe.putString("doc_type", String.valueOf(999));
        editoe.commit();

        // The discount comes from lastDocument, where the discount watcher writes it. The comment
        // comes from the comments key of the current_document preferences and is null when that
        // key is absent.
        document.setDiscountPrecent(lastDocument.getDocumentDiscount());
        SharedPreferences current_document = getSharedPreferences("current_document", 0);
        document.setComment(current_document.getString("comments", null));

        // Lines are added in receipt order.
        for (int i = 0; i < destList.size(); i++) {
            document.setItem(destList.get(i));
        }


        // The static from_store_transfer flag is set on Document before sendDocument runs.
        Document.from_store_transfer = true;
        document.sendDocument(this);
    }



    /*
     *Calculate the Total sum of Document when Trigered
     * */

    public void updateDocumentTotal(List<Item> list, Double document_global_discount) {

        String localCurrency = settingsPreferences.getString("local_currency", "ILS");
        double grandS = 0.0, grandL;
        double grandD = 0.0;
        double grandM;

        //Accumulate all prices
        for (int i = 0; i < list.size(); i++) {
            // A line whose total can't be turned into a double is skipped rather than stopping the
            // sum.
            try {
                grandL = Double.valueOf(list.get(i).getLineTotal());
                grandS += grandL;
            } catch (Exception e) {
                e.getCause();
            }
        }

        //Calculate the global discount from the Documnet Total
        if (document_global_discount != null || document_global_discount != 0) {
            // grandD is the sum after the percentage discount. Example: line totals of 100 and 50
            // give grandS 150, and a discount of 10 gives grandD = 150 - 15 = 135.
            grandD = grandS - ((grandS * document_global_discount) / 100);
        }

        double roundedS = Const_Lib.roundDouble(grandS, 2);
        // total including 17% VAT
        double total_after_tax = Const_Lib.roundDouble(1.17 * grandD, 2);

        // The tax is the rounded difference. In the example above, 1.17 × 135 rounds to 157.95, so
        // grandM is 22.95.
        grandM = Const_Lib.roundDouble(total_after_tax - grandD, 2);

        // The first field shows the sum before the discount (150.0 in the example) and the
        // discount field shows the sum after it (135.0). Each value is prefixed with the padded
        // currency symbol.
        tv_s_total.setText(getLocalCurrencySymbol() + roundedS);

        tv_document_global_discount_converted_to.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(grandD, 2));

        //check if EnableItemIncludeTax is with tax
        if (getSharedPreferences("permissions_preferences", MODE_PRIVATE).getBoolean("enable_item_include_tax", false)) {//if true without tax

            // With enable_item_include_tax the tax reads 0 and the with-tax field shows the sum
            // before the discount. Otherwise the tax and after-tax total of the discounted sum are
            // shown, 22.95 and 157.95 in the example.
            tv_maam.setText(getLocalCurrencySymbol() + "0");
            subtotal_with_tax.setText(getLocalCurrencySymbol() + roundedS);

        } else {//with tax

            tv_maam.setText(getLocalCurrencySymbol() + grandM);
            subtotal_with_tax.setText(getLocalCurrencySymbol() + total_after_tax);


        }


    }

    /**
     * Store the BP price list code in the current document preferences.
     *
     * @param priceList
     */

    public void updatePricesByBP(String priceList) {
        SharedPreferences currentDoc = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
        SharedPreferences.Editor editor = currentDoc.edit();


        // Writes the price list under the key "0" and sets Price_Text_Red in CurrentDoc; commit
        // stores both synchronously.
        editor.putString("0", priceList);

        editor.putBoolean("Price_Text_Red", true);

        editor.commit();

    }

    /**
     * @return TRUE - Recite is Open. FALSE - Recite is Closed.
     */

    public boolean isReciteOpen() {
        return reciteIsOpen;
    }

    /**
     * show Snack Bar on Browse Fragment at the buttom
     */
    public void showSnackBar(String massage) {
        // The snackbar is anchored on the content frame. Its OK action has an empty listener, and
        // Snackbar closes itself when its action is tapped.
        snackbar = Snackbar
                .make(frameLayout, massage, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        // Changing message text color
        View sbView = snackbar.getView();
        // The message and action text are set to white after the snackbar view is built.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Points destList at the adapter's current list, so code that uses the field sees the lines
     * the adapter holds.
     */
    public List<Item> getDestList() {
        destList = reciteRecyclerAdapter.getList();
        return destList;
    }

    /**
     * Scans the list in order by item code, returning true at the first match and false for an
     * empty list.
     */
    public boolean listContainsItem(ArrayList<Item> bpItemsList, String itemCode) {

        for (Item i : bpItemsList) {
            if (i.getItemCode().equals(itemCode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEmail_to_send_in_document(String bpEmailAddress) {

    }

    @Override
    public void on_Get_Item_History_Finished(String data) {

        // The history reply is passed unparsed to Service_Update_Item_History.
        Service_Update_Item_History.startAction_Update_Item_History(this, data);
    }



    @Override
    public void on_Download_Document_PDF_Finished(boolean download_success, String error_output,
                                                  String pdfNumberNumber, String balance, String customer_id) {

        //Set SharedPreference "doc_number" for printer doc number
        preferences = getSharedPreferences("printer_settings", 0);
        // doc_number and is_receipt=false are written even when the download failed.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("doc_number", String.valueOf(pdfNumberNumber));
        editor.putBoolean("is_receipt", false);
        editor.commit();

        // On success the document screen opens with the number, type 999, balance and customer id,
        // plus the customer's e-mail when one is set; on failure a short toast is shown.
        if (download_success) {

            Intent exportHTML = new Intent(Sales_Store_Transfer.this, DocumentHTML.class);
            exportHTML.putExtra("document_number", pdfNUMBER); //View document by number
            exportHTML.putExtra("document_type", 999); //View document by type
            exportHTML.putExtra("sales_new_document", true);
            exportHTML.putExtra("customer_balance", String.valueOf(balance));
            exportHTML.putExtra("customer_id", customer_id);

            if (passedBp != null && passedBp.getEMail() != null) {

                exportHTML.putExtra("bpEmailAddress", passedBp.getEMail());

            }
            startActivity(exportHTML);

        } else {
            Toast.makeText(act, "לא ניתן לפתוח מסמך", Toast.LENGTH_SHORT).show();
        }

    }



    @Override
    public void onBPDetails_Dialog_Dismissed(BPCard bpCard) {

        // Same customer setup as a drop on the receipt card in onDrag, plus sliding the receipt in
        // on small layouts. bpCard must not be null, because its card code is read straight away.
        passedBp = bpCard;

        // sync items history with customer ID
        syncItemHistory(passedBp.getCardCode());

        //set customer price list
        int priceListNum = bpCard.getPriceListNum();

        bp_photo_iv = (ImageView) findViewById(R.id.bp_photo);

        tn.setText(passedBp.getCardName().trim());
        custom_bp_name = passedBp.getCardName().trim();
        tSP.setText(handler.getPriceListName(String.valueOf(priceListNum)).getPriceListName());

        customerPriceListCode = priceListNum;
        updatePricesByBP(String.valueOf(priceListNum));

        // set to last document BPCard
        lastDocument.setBpCard(passedBp, tSP.getText().toString());
        lastDocument.setRestorable(true);

        //set Animate In if in smallLayout
        if (findViewById(R.id.main_small_device) != null) {

            animateReciteIn();
        }

        //open items fragment dialog

        dialog_progress = new Open_ItemsFragment_Dialog(this);
        // Showing the dialog opens the catalog for the newly set customer through its first focus
        // change.
        dialog_progress.show();
    }

    @Override
    public void onViewMode_Dialog_Dismissed(ItemViewObject itemViewObject) {

        // With no attached catalog fragment, a new ItemsCataloge that is never added to the
        // FragmentManager receives the call.
        ItemsCataloge itemsCatalogFragment = (ItemsCataloge) getSupportFragmentManager()
                .findFragmentByTag("itemCatalog");
        if (itemsCatalogFragment == null) {
            itemsCatalogFragment = new ItemsCataloge();

        }
        itemsCatalogFragment.updateViewMode(itemViewObject);
    }

    @Override
    public void onSortType_Dialog_Dismissed(int sortType) {

        // Same lookup as in onViewMode_Dialog_Dismissed, here passing on the chosen sort type.
        ItemsCataloge itemsCatalogFragment = (ItemsCataloge) getSupportFragmentManager()
                .findFragmentByTag("itemCatalog");
        if (itemsCatalogFragment == null) {
            itemsCatalogFragment = new ItemsCataloge();

        }
        itemsCatalogFragment.sortItemsList(sortType);
    }

    @Override
    public void onGroups_Dialog_Adapter_Dismissed(int position) {

        // Same lookup again, passing on the position chosen in the groups dialog.
        ItemsCataloge itemsCatalogFragment = (ItemsCataloge) getSupportFragmentManager()
                .findFragmentByTag("itemCatalog");
        if (itemsCatalogFragment == null) {
            itemsCatalogFragment = new ItemsCataloge();
        }


        itemsCatalogFragment.getGroupItemsList(position);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only small layouts save the receipt state, because onCreate closes the receipt on those
        // layouts and onRestoreInstanceState has to open it again.
        if (findViewById(R.id.main_small_device) != null) {

            outState.putBoolean("receipt_is_open", isReciteOpen());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            if (findViewById(R.id.main_small_device) != null) {

                // A saved true opens the receipt again with the slide animation.
                if (savedInstanceState.getBoolean("receipt_is_open")) {

                    animateReciteIn();
                }
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Maps local_currency to a symbol with a space on each side. Codes are matched
     * case-sensitively ("Eur", not "EUR"), and unknown codes fall back to the shekel sign. Because
     * of the padding, callers trim the symbol before removing it from text.
     */
    private String getLocalCurrencySymbol() {
        String currencySymbol;
        String localCurrency = settingsPreferences.getString("local_currency", "ILS");

        switch (localCurrency) {
            case "ILS":
                currencySymbol = " ₪ ";
                break;
            case "Eur":
                currencySymbol = " € ";
                break;
            case "USD":
                currencySymbol = " $ ";
                break;
            default:
                currencySymbol = " ₪ ";
                break;
        }
        return currencySymbol;
    }

    //Clears the current ReciteList and users.
    public void Clear_Receipt() {
        // Works on a new LastDocument built for this activity: its saved contents are cleared and
        // it is marked not restorable.
        LastDocument lastDocument = new LastDocument(act);
        lastDocument.clearLastDocument();
        lastDocument.setRestorable(false);
        // Setting "0" fires the discount watcher, which recalculates the totals before the list is
        // cleared. The call below then shows the zero totals of the empty list.
        ed_document_global_discount.setText("0");


        //Clear data and update UI
        destList.clear();
        reciteRecyclerAdapter.notifyDataSetChanged();
        updateDocumentTotal(destList, 0.0);

        bp_photo_iv = (ImageView) findViewById(R.id.bp_photo);

        // The customer photo, name and price-list label go back to their hint texts and the
        // default contact image.
        bp_photo_iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.contactbp));
        tn.setText(getResources().getString(R.string.sales_receipt_bp_name_hint));


        tSP.setText(getResources().getString(R.string.sales_receipt_bp_drag_hint));
        // From here on, adding items and creating a document are refused until a customer is
        // chosen again.
        passedBp = null;
        button_clear_receipt.setVisibility(View.GONE);
        document_sent_flag = false;
        custom_bp_name = "";
    }

    @Override
    public void onBackPressed() {
        //if fab menu 1 is opened close it on back press.
        if (menu1 != null && menu1.isOpened()) {
            // Back first closes an open FAB menu; only when the menu is closed does back reach the
            // activity.
            menu1.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This "dialog" presents a progress bar until the {@link ItemsCataloge} creating the UX.
     */
    private class Open_ItemsFragment_Dialog extends Dialog {


        /**
         * Ensures the catalog transaction is committed only once per dialog, even though focus can
         * change several times while the dialog is up.
         */
        private boolean Is_Items_Catalog_run = false;

        /**
         * A dialog with no title and a transparent window that shows the progress layout.
         */
        public Open_ItemsFragment_Dialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.static_progress_dialog);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // On the first focus change, after the dialog is on screen, the catalog fragment
            // replaces frame_layout_sales and is pushed onto the back stack under itemCatalog.
            if (!Is_Items_Catalog_run) {
                Is_Items_Catalog_run = true;

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ItemsCataloge itemsCatalogFragment = new ItemsCataloge();

                fragmentTransaction.replace(R.id.frame_layout_sales, itemsCatalogFragment, "itemCatalog");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack("itemCatalog");
                fragmentTransaction.commit();
            }
        }
    }


}
