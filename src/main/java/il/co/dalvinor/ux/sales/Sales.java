/*
 * Runs the sales screen, where one customer card and a list of item lines are assembled into a
 * sales document, its totals are worked out with a document discount percentage and VAT, and the
 * document is sent or handed to the receipts screen. Customers and items arrive mainly by drag and
 * drop from fragments hosted in frame_layout_sales, and changes to the lines in destList, which
 * the receipt adapter shares, are followed by updateDocumentTotal. The static lastDocument mirrors
 * the work in progress so restoreLastDocument can rebuild it later. Server work runs in tasks
 * whose replies come back through the callback methods implemented here, such as
 * on_Create_Document_Finished and on_Get_BP_Cumulative_Balance_Finished.
 */
package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;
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
import il.co.dalvinor.adapters.BPItemsAdapter;
import il.co.dalvinor.adapters.CloseDocumentsAdapter;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;
import il.co.dalvinor.adapters.ReciteItemsAdapter;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.objects.LastDocument;
import java.util.ArrayList;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import java.io.Serializable;
import java.util.Collections;
import org.json.JSONArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.AsyncTask;
import android.view.DragEvent;
import android.view.animation.TranslateAnimation;
import androidx.core.content.ContextCompat;
import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Service_Update_Inventory;
import il.co.dalvinor.objects.PassObject;
import il.co.dalvinor.objects.PassObjectBP;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import androidx.core.app.ActivityCompat;
import il.co.dalvinor.objects.MyLocation;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.firebase.crash.FirebaseCrash;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Service_Update_Item_History;
import il.co.dalvinor.ux.dashboard.DashboardActivity;
import java.util.Comparator;
import android.widget.CheckBox;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;
import il.co.dalvinor.objects.ItemViewObject;
import java.text.ParseException;
import java.util.Date;
import android.app.SearchManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Patterns;
import com.google.android.material.button.MaterialButton;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCardList;
import java.util.Objects;
import java.util.Set;

/**
 * Implements the callback interfaces of tasks, dialogs and adapters so each of them can report
 * back to this one activity; it is also the drag listener for the two drop targets, the menu and
 * the customer card. Dates are formatted with fixed patterns such as dd-MM-yyyy, hence the
 * suppressed lint check.
 */
@SuppressLint("SimpleDateFormat")
public class Sales extends BaseActivity
        implements
        View.OnDragListener

        ,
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
        Task_General_Ledger_Report.Post_Run_Callback,BPItemsAdapter.OnBPItemsAdapter
{
    private static final String TAG = "SALES_ACTIVITY: ";
    /**
     * Set by syncItemHistory from the Parameters and settings_preferences stores before each
     * item-history request; the default token comes from Const_Lib.
     */
    private String TOKEN;
    private String SERVER_URL;

    /**
     * Holds the last bar built by showSnackBar or by the discount dialog in check_discout_percent;
     * each call replaces it.
     */
    private Snackbar snackbar;
    private LinearLayout reciteLayout;
    private RecyclerView reciteRecycler;
    private ReciteItemsAdapter reciteRecyclerAdapter;
    /**
     * Lines of the current document. onCreate hands this same list object to
     * reciteRecyclerAdapter, so changes made through either side show in both; getDestList
     * re-reads it from the adapter, and loadDocumentCopy swaps in a new list together with a new
     * adapter.
     */
    private ArrayList<Item> destList;
    /**
     * Item carried by the most recent drop on the menu; it receives the customer price list code
     * before the details dialog opens.
     */
    private Item passedItem;

    //db handlers
    private DB_QuateVo_Handler handler;
    /**
     * Local store for saved documents, used to insert rows from the save button and to read them
     * back in onCreate.
     */
    private DB_Handler local_handler;


    /**
     * Shows the sum of all line quantities; recomputed after adds, changes, deletes and each total
     * update.
     */
    private TextView total_text_quantity;
    /**
     * tn shows the customer name, or the custom name set in the name dialog; tSP shows the
     * customer's price list label.
     */
    private TextView tn, tSP;
    private Spinner spin_doc_type;
    private Activity mActivity;
    /**
     * Becomes true after the saved-document extras have been handled once; it is carried through
     * onSaveInstanceState, so a recreated activity does not load the saved document again over
     * current edits.
     */
    private boolean orientationHappend;

    //permissions
    private final int PERMISSION_ACCESS_FINE_LOCATION = 57;

    //shared preferences
    private SharedPreferences permission_pref, pref;
    /**
     * Reassigned to the printer_settings store by createDocument and
     * on_Download_Document_PDF_Finished before they write to it.
     */
    private SharedPreferences preferences;
    /**
     * Document number taken from the last successful creation reply; the show-document button and
     * the PDF callback read it when they run, so they use the newest number.
     */
    private String pdfNUMBER;

    /**
     * When true, and the include-tax display branch does not apply, updateDocumentTotal shows zero
     * VAT and the discounted subtotal as the total. It is set for VAT-exempt customers, for either
     * include-VAT choice in the settings dialog and for a copied document whose vat_percent is 0,
     * and is cleared by a non-exempt new customer or a cleared receipt.
     */
    private boolean temp_include_vat = false;


    //saved documents

    public static boolean display_saved_document;


    /**
     * Rebuilt from scratch on each price-list-list reply and shown through price_list_adapter.
     */
    public static ArrayList<PriceListListObject> pricae_list_number_spinner;


    /**
     * False until the settings dialog is confirmed. While false, opening the dialog fills the
     * addresses from settings and from the customer card; once true, it shows the addresses
     * confirmed last time. Choosing a customer or clearing the receipt sets it back to false.
     */
    private boolean dialog_mail_inserted = false;
    private SharedPreferences settingsPreferences;

    /**
     * Adapter over pricae_list_number_spinner, created while the price-list reply is parsed.
     */
    public ArrayAdapter<PriceListListObject> price_list_adapter;

    /**
     * Address from the auto-mail setting, shown in the bcc field of the settings dialog;
     * createDocument uses it as the recipient when the auto-mail permission is on.
     */
    private String email_auto;
    /**
     * Customer card area: drop target for dragged customers and opener of the customer details
     * dialog.
     */
    private CardView reciteBPCard;
    private TextView customer_balance;
    private ImageButton button_custom_bpName;

    //collapsible totals
    private LinearLayout totals;
    /**
     * btn_info_profit opens the profit dialog over the receipt lines; collapse_totals slides the
     * totals strip away.
     */
    private ImageView btn_info_profit, collapse_totals;
    private FloatingActionMenu menu1;
    /**
     * Holds the document discount field; hidden unless enable_final_discount_document is set.
     */
    private LinearLayout global_discount_tv_holder;
    private EditText ed_comments;
    /**
     * Keeps lastDocument's comment in step with the comment field; it is set up in onCreate.
     */
    private TextWatcher comments_watcher;
    /**
     * Shows the subtotal after the document discount, written by updateDocumentTotal.
     */
    private TextView tv_document_global_discount_converted_to;
    private TextView tv_maam, tv_s_total;
    /**
     * Document discount as a percentage of the summed line totals, for example 10 for ten percent.
     * It is parsed from ed_document_global_discount and is null until the first parse.
     */
    private Double document_global_discount;
    private EditText ed_document_global_discount;
    private TextWatcher ed_document_global_discount_watcher;
    private ImageView bp_photo_iv;
    private FrameLayout frameLayout;
    /**
     * shake flags a button that cannot act yet; scale_up highlights a changed customer name.
     */
    Animation shake;
    Animation scale_up;
    /**
     * Details dialog opened for an item dropped on the menu.
     */
    private ItemDetails_Dialog itemDetails_dialog;
    /**
     * The dialog offering to view the document that was just created.
     */
    private Dialog dialog;
    /**
     * Customer details dialog; kept here so the ledger report reply can fill it, and replaced by
     * onBPSelected.
     */
    private BPDetails_Dialog bpDetails_dialog;
    /**
     * How to handle mail to the customer when creating a document: 0 sends it, 1 does not, 2 asks
     * first; see beforeCreateDocument. It is read once, in onCreate.
     */
    private int radioGroupSelectedAutoMailToClient;
    /**
     * Rotation targets for the free-item plus and minus buttons. Each press turns its button to
     * the stored angle and then moves the angle on by 90 or by -180 degrees, so repeated presses
     * keep turning it.
     */
    long rotation_plus_degree = 90;
    long rotation_minus_degree = -180;
    private ImageButton sales_close_documents_button;
    /**
     * Created after the first successful document and added to the menu once; later documents only
     * rebind its click listener.
     */
    private FloatingActionButton button_showDocument;
    private ImageButton button_custom_setting, button_clear_receipt;
    /**
     * Name and address printed on the document in place of the card's own; reset to the card
     * values whenever a customer is chosen.
     */
    private String custom_bp_name;
    private String custom_bp_address;
    /**
     * Items currently checked in the close-documents dialog, kept by get_document_details.
     */
    private ArrayList<Item> openDocumentsArrayList;
    /**
     * Items given to the close-documents dialog when it was last opened.
     */
    private ArrayList<Item> open_doc_arr;
    /**
     * Last balance and obligo read by on_Get_BP_Cumulative_Balance_Finished; both are set to 0 at
     * the start of each reply, so a failed parse leaves zeros.
     */
    private double obligo_value, balance;
    /**
     * The chosen customer, or null when none is chosen. Adding items, opening the catalog and
     * sending all check it first.
     */
    private BPCard passedBp;
    /**
     * Open close-documents dialog, or null; CloseDialog clears it so the button can open a new
     * one.
     */
    private Dialog_Close_Documents dialog_close_documents;
    private ProgressBar progress_balance;
    private FloatingActionButton expand_collapse_totals;
    /**
     * Address text built by setLocation after reverse geocoding; createDocument appends it to the
     * comment when enable_gps_signature is set.
     */
    private String location;
    /**
     * Item groups read from the local database when the screen is created.
     */
    private ItemGroupList itemGroupList;


    /**
     * Progress dialog that opens the items catalog when its window focus changes. It is static so
     * dismiss_Open_ItemsFragment_Dialog can be called without an instance.
     */
    public static Open_ItemsFragment_Dialog dialog_progress;
    /**
     * True only when enable_final_discount_document is set; then tapping the total opens the
     * dialog that edits it.
     */
    private boolean canEnableEditPrice;
    /**
     * Whether the receipt panel is shown. It starts true and is set false on the small-device
     * layout; after onCreate only the two animate methods change it.
     */
    private boolean reciteIsOpen;

    /**
     * Price list code of the current customer, stamped on each item dropped on the menu; 1 until a
     * customer is chosen.
     */
    private int customerPriceListCode = 1;
    /**
     * Persisted mirror of the document in progress, shared through this static field; onCreate,
     * the saved-document paths and displaySavedDocument each replace it.
     */
    public static LastDocument lastDocument = null;
    /**
     * Set by beforeCreateDocument and read by createDocument to decide whether the customer's
     * address goes on the mail.
     */
    private boolean sendMailToClient = false;
    /**
     * Customer mail address for the document, taken from the card or typed in the settings dialog.
     */
    private String temp_email_to;
    /**
     * Shows the final total; tapping it opens the edit-price dialog when allowed, and the obligo
     * check parses its text.
     */
    private TextView subtotal_with_tax;

    /**
     * Sum of line totals before discount and VAT from the last updateDocumentTotal call; passed to
     * the edit-price dialog.
     */
    double total_save = 0;


    /**
     * Receives the local broadcast sent when an item image update finishes. The action string is
     * first mapped to a case number and the second switch acts on that number, so a new action
     * needs an entry in both switches.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String case_action = intent.getAction();
                int case_number;
                switch (case_action) {

                    case "update_image_finished":
                        //refresh image
                        case_number = 0;
                        break;

                    default:
                        case_number = -1;
                        break;


                }

                switch (case_number) {
                    case 0:
                        // The catalog fragment is found by its tag; when it is not on screen a
                        // new, unattached instance is created so refreshAfterImage still has an
                        // object to call. The details dialog image is set through a static method,
                        // without an instance of the dialog.
                        Item item = (Item) intent.getSerializableExtra("item");
                        ItemsCataloge itemsCataloge = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
                        if (itemsCataloge == null) itemsCataloge = new ItemsCataloge();
                        if (item != null) {
                            ItemDetails_Dialog.setItemImageView(item.getItemImageLink());
                            itemsCataloge.refreshAfterImage(item);
                        }
                        break;

                    default:
                        break;

                }
            }
        }
    };

	/**
	 * Language and theme are applied before super.onCreate so the views inflated below use them.
	 * The method then binds views, wires listeners, places the customers fragment, reads intent
	 * extras in a fixed order (saved document as text, saved document, document copy, document
	 * type with customer, restore of the last document) and registers the image broadcast receiver
	 * last; onDestroy unregisters it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        /*get user 	preferences*/
		SharedPreferences setting_pref = getSharedPreferences("settings_preferences", MODE_PRIVATE);
		String prefered_language = setting_pref.getString("prefered_language", "en");
		Constants.setLanguage(prefered_language, this);
		Constants.setUserTheme(this);

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View salesView = inflater.inflate(R.layout.sales, null);
		setContentView(Constants.setUiElements(this, salesView, 1));
		Constants.initializeDrawer(this);

		// handler serves cards, price lists and item groups; local_handler serves saved documents.
		handler = new DB_QuateVo_Handler(this);
		local_handler = new DB_Handler(this);
		frameLayout = findViewById(R.id.frame_layout_sales);
		reciteLayout = findViewById(R.id.recite_layout);
		mActivity = this;
		canEnableEditPrice = false;
		// On a fresh start the flag is false, so the saved-document extras below are handled;
		// after recreation the saved value keeps them from being handled twice.
		if(savedInstanceState != null){
			orientationHappend = savedInstanceState.getBoolean("orientation_happend");
		}else {
			orientationHappend = false;
		}
		tn = findViewById(R.id.bp_name);
		tSP = findViewById(R.id.bp_SPropr);
		customer_balance = findViewById(R.id.customer_balance);
		bp_photo_iv = findViewById(R.id.bp_photo);
		reciteIsOpen = true;
		totals = findViewById(R.id.totals);
		subtotal_with_tax = findViewById(R.id.sub_total);
		tv_s_total = findViewById(R.id.tv_s_total);
		tv_maam	   = findViewById(R.id.tv_subTax);
		itemGroupList = handler.selectItemGroupsList();
		button_clear_receipt = findViewById(R.id.button_clear_receipt);
		button_custom_bpName = findViewById(R.id.button_custom_bpName);
		button_custom_setting = findViewById(R.id.button_custom_setting);
		sales_close_documents_button = findViewById(R.id.sales_close_documents_button);
		ed_comments = findViewById(R.id.ed_comments);
		global_discount_tv_holder = findViewById(R.id.sales_linear_layout_bottom_strip_receipt_global_discount_enabled);
		ed_document_global_discount =  findViewById(R.id.tv_receipt_global_discount_calculation);
		tv_document_global_discount_converted_to =  findViewById(R.id.tv_receipt_global_discount_percentage);
		progress_balance = findViewById(R.id.progress_balance);
		// A fresh mirror of the document in progress; the saved-document branches further down may
		// replace it again.
		lastDocument = new LastDocument(Sales.this);
		// Reset on every creation; the saved-document and copy branches set it again when they
		// load one.
		display_saved_document = false;
		scale_up = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		openDocumentsArrayList = new ArrayList<Item>();
		total_text_quantity = findViewById(R.id.prod_quant);
		total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), 0.0));
		collapse_totals = findViewById(R.id.collapse_totals);
		expand_collapse_totals = findViewById(R.id.expand_collapse_totals);
        btn_info_profit = findViewById(R.id.iv_info_profit);
        pref = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
        settingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        // The discount strip starts hidden and is shown only with the
        // enable_final_discount_document permission, which also allows editing the total.
        global_discount_tv_holder.setVisibility(View.GONE);
        permission_pref = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        if(permission_pref.getBoolean("enable_final_discount_document",false)){
            global_discount_tv_holder.setVisibility(View.VISIBLE);
            canEnableEditPrice = true;
        }
		// VAT choice index: 0 includes VAT, 1 selects include_vat_eilat, 2 excludes VAT. Without
		// enable_item_include_tax it is 2; otherwise it comes from the include_tax setting.
		int radioGroupVatSelectedId = getRadioButtonIncludeTaxIndex();
		Document.radioGroupVatSelectedId = radioGroupVatSelectedId;
		// Read once here; a later change to the setting takes effect the next time this screen is
		// created.
		radioGroupSelectedAutoMailToClient = getRadioButtonSendAutoMailToClient();

		/*setup the min floating action nav button*/
		menu1 = (FloatingActionMenu) findViewById(R.id.menu1);
		final FloatingActionButton button_sendDocument = (FloatingActionButton) findViewById(R.id.fab1);
		final FloatingActionButton button1 = (FloatingActionButton) findViewById(R.id.fab2);

		// The address is requested at start so that, once geocoding finishes, it is ready for the
		// comment createDocument adds.
		if (permission_pref.getBoolean("enable_gps_signature", false)) {
			getCurrentLocation();
		}

        // The menu starts hidden and appears after 700 ms. The slide animations are set only after
        // that first show, so later hides and shows driven by scrolling slide from the bottom.
        menu1.hideMenuButton(true);
        Handler hdl = new Handler();
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                menu1.showMenuButton(true);
                menu1.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(Sales.this, R.anim.show_from_bottom));
                menu1.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(Sales.this, R.anim.hide_to_bottom));
            }
        }, 700);
        menu1.setClosedOnTouchOutside(true);

		//handling the floating action nav buttons events
		button_sendDocument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				/*disable the button for few seconds to avoid users from clicking multiple times on the button and therfor creating multiple documents*/
				button_sendDocument.setEnabled(false);
				button_sendDocument.postDelayed(new Runnable() {
					@Override
					public void run() {
						button_sendDocument.setEnabled(true);
					}
				}, 2000);

				// Permission for the selected type is checked first, then a document needs both a
				// customer and at least one line; each failure shows its own message and nothing
				// is sent.
				if (checkUserPermissions()) {
					boolean can_proceed = true;
					if (destList.size() == 0 || passedBp == null) {
						can_proceed = false;
						Toast.makeText(Sales.this, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
					}
					if (can_proceed) {
						beforeCreateDocument(); //  creates the document
                        menu1.close(true);
					}
				}
			}
		});

        //setting onClick listener to button1 \ the save sales document fab button.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saving needs both a customer and at least one line, the same as sending.
                boolean can_proceed = true;
                if (destList.size() == 0 || passedBp == null) {
                    can_proceed = false;
                    Toast.makeText(Sales.this, getResources().getString(R.string.sales_toast_cant_save_empty_document), Toast.LENGTH_LONG).show();
                }
                if (can_proceed) {

                    // The row is built from the spinner's type code, via
                    // getDocumentTypeByPosition, and from the customer with its price-list label.
                    LastDocument tempLastDocument = new LastDocument(Sales.this);
                    SharedPreferences current_doc_sp = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
                    tempLastDocument.setDocumentType(getDocumentTypeByPosition(spin_doc_type.getSelectedItemPosition()));
                    tempLastDocument.setBpCard(passedBp, tSP.getText().toString());
                    tempLastDocument.init();
                    // A counter in CurrentDoc gives each saved row its id: it is read, raised by
                    // one and committed before the insert, so a stored 4 gives the new row id 5.
                    int global_id = current_doc_sp.getInt("global_id", 0);
                    global_id += 1;
                    SharedPreferences.Editor temp_save_edit = current_doc_sp.edit();
                    temp_save_edit.putInt("global_id", global_id);
                    temp_save_edit.commit();
                    tempLastDocument.setSaved_document_db_id(global_id);
                    local_handler.insertSavedDocumentRow(tempLastDocument);
                }
            }
        });

        //on click listener for te edit text comments
        ed_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog starts with lastDocument's comment. Saving stores the trimmed text in
                // lastDocument and the untrimmed text in the field; setting the field then fires
                // comments_watcher, which stores the comment again and may put the document name
                // in front.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this);
                LayoutInflater inflater = getLayoutInflater();
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.sales_comment_dialog, null);
                builder.setView(dialogView);
                final EditText sale_dialog_editext_comment = dialogView.findViewById(R.id.sale_dialog_editext_comment);
                sale_dialog_editext_comment.setText(lastDocument.getComments() != null ? lastDocument.getComments() : "");
                AlertDialog dialog = builder.setIcon(R.drawable.ic_text_black_24dp).setTitle(R.string.sales_bottom_strip_comments)
                        .setPositiveButton(R.string.capture_signature_activity_btn_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                lastDocument.setComments(sale_dialog_editext_comment.getText().toString().trim());
                                ed_comments.setText(sale_dialog_editext_comment.getText().toString());
                            }
                        })
                        .create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
                dialog.show();
            }
        });

        /*check if to show the info button for the items profit*/
        if (permission_pref.getBoolean("enable_view_item_profit", false)) {
            btn_info_profit.setVisibility(View.VISIBLE);
        }
		// The list is handed over as a Serializable argument, so the adapter's list must be
		// serializable for the cast to work; nothing opens while the adapter is null.
		btn_info_profit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (reciteRecyclerAdapter != null){
					Bundle args = new Bundle();
					args.putSerializable("itemList", (Serializable) reciteRecyclerAdapter.getList());

					DialogItemProfit newFragment = DialogItemProfit.getInstance();
					newFragment.setArguments(args);
					newFragment.show(getSupportFragmentManager(), DialogItemProfit.class.getSimpleName());
				}
			}
		});

        //checks if the bp fragment is already placed in the frame layout, if yes then dont place it again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Looking the fragment up by tag keeps a recreated activity, whose fragments the manager
        // restores, from stacking a second customers fragment.
        BPartnersFragment myFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");

        if(myFragment == null){
            transaction.add(R.id.frame_layout_sales, new BPartnersFragment(), "bpFragment");
            transaction.addToBackStack("bpFragment");
            transaction.commit();
        }

        Constants.dismissProgressBar();

		// when the small device layout is used
		if(findViewById(R.id.main_small_device) != null){
			// The small-device layout starts with the receipt closed, overriding the true set
			// above.
			reciteIsOpen = false;
		}

        destList = new ArrayList<>();
        reciteRecycler = findViewById(R.id.recite_recycler);
        // The menu is the drop target for items; its tag is set to its own id so onDrag can tell
        // the targets apart.
        menu1.setOnDragListener(this);
        menu1.setTag(menu1.getId());
        reciteRecycler.setHasFixedSize(true);
        LinearLayoutManager reciteLinearLayoutManager = new LinearLayoutManager(this);
        reciteRecycler.setLayoutManager(reciteLinearLayoutManager);
        reciteRecyclerAdapter = new ReciteItemsAdapter(this, destList);
        reciteRecycler.setAdapter(reciteRecyclerAdapter);
        // Slide animations for the totals strip on scroll, shortened to 200 ms; their listeners
        // update the strip and the expand button when each one finishes.
        Animation SlideDownAnimation = AnimationUtils.loadAnimation(Sales.this, R.anim.hide_to_bottom);
        SlideDownAnimation.setDuration(200);
        Animation SlideUpAnimation = AnimationUtils.loadAnimation(Sales.this, R.anim.show_from_bottom);
        SlideUpAnimation.setDuration(200);
        SlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the slide ends, so the strip stays visible while it
                // slides out; the expand button then turns back to 0 degrees.
                totals.setVisibility(View.INVISIBLE);
                expand_collapse_totals.setVisibility(View.VISIBLE);
                expand_collapse_totals.animate().rotation(0).setDuration(300).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        SlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide-in ends the expand button turns to 180 degrees; the scroll
                // handler has already hidden it.
                totals.setVisibility(View.VISIBLE);
                expand_collapse_totals.animate().rotation(180).setDuration(300).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation totalsAnimationR = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        Animation totalsAnimationL = AnimationUtils.loadAnimation(this, R.anim.left);
        collapse_totals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap path hides the strip at once while the animation plays, unlike the
                // scroll path, which waits for the animation to end.
                totals.startAnimation(totalsAnimationL);
                totals.setVisibility(View.INVISIBLE);
                expand_collapse_totals.setVisibility(View.VISIBLE);
                expand_collapse_totals.animate().rotation(0).setDuration(500).start();
            }
        });
        expand_collapse_totals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_collapse_totals.animate().rotation(180).start();
                expand_collapse_totals.setVisibility(View.GONE);
                menu1.showMenuButton(true);
                totals.startAnimation(totalsAnimationR);
                totals.setVisibility(View.VISIBLE);
            }
        });


        reciteRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Moves of 5 px or less per event are ignored. Scrolling down (dy > 0) hides the
                // menu and slides the totals out if shown; scrolling up shows the menu, slides the
                // totals in if hidden and hides the expand button.
                if (Math.abs(dy) > 5) {

                    if(dy > 0){

                        //if scrolled more than 5 px at a time
                        menu1.hideMenuButton(true);
                        if (totals.getVisibility() == View.VISIBLE) {
                            totals.startAnimation(SlideDownAnimation);
                        }
                    }else {
                        //scroll up
                        menu1.showMenuButton(true);
                        if (totals.getVisibility() != View.VISIBLE) {
                            totals.startAnimation(SlideUpAnimation);
                        }
                        expand_collapse_totals.setVisibility(View.GONE);
                    }

                }
            }
        });

        reciteBPCard = findViewById(R.id.bp_rc);
        // The customer card is the drop target for dragged customers; its tag is its own id,
        // matched in onDrag.
        reciteBPCard.setOnDragListener(this);
        reciteBPCard.setTag(reciteBPCard.getId());
        reciteBPCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no customer does nothing.
                if (passedBp != null) {
                    bpDetails_dialog = new BPDetails_Dialog(Sales.this, passedBp);
                    bpDetails_dialog.show();
                }
            }
        });

		final ArrayAdapter<CharSequence> spinner_adapter;

		if (permission_pref.getBoolean("permissions_doc_without_vat", false)) {
			spinner_adapter = ArrayAdapter.createFromResource(this, R.array.DocumentType, R.layout.simple_spinner_item);
		} else {
			spinner_adapter = ArrayAdapter.createFromResource(this, R.array.DocumentTypeWithoutVat, R.layout.simple_spinner_item);
		}
		spinner_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spin_doc_type = (Spinner) findViewById(R.id.type_sppiner);
        spin_doc_type.setAdapter(spinner_adapter);
		SharedPreferences pref = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
		//handling the type spinner adapter events
		if (pref.getInt("document_type_preferences", 0) == 9 && !permission_pref.getBoolean("permissions_doc_without_vat", false)) {
			spin_doc_type.setSelection(0);
		} else {
			spin_doc_type.setSelection(pref.getInt("document_type_preferences", 0));
		}
		// Each selection is checked against the customer's limits first; when
		// checkCustomerLimitation blocks it, that method has already moved the spinner to position
		// 0, which reaches this listener again. Otherwise the position is stored in
		// document_type_preferences and mapped to a type code: 0→6, 1→7, 2→4, 3→1, 4→5, 5→3, 6→2,
		// 7→8, 8→13, 9→9.
		spin_doc_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

				/*check if the customer is permitted for creating such document*/
				if (!checkCustomerLimitation(position)) {
					SharedPreferences current_doc_sp = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
					SharedPreferences.Editor current_doc_e = current_doc_sp.edit();
					// The position is committed before the switch, so a rejected supplier order
					// leaves 8 stored until the reset to position 0 reaches this listener and
					// overwrites it.
					current_doc_e.putInt("document_type_preferences", spin_doc_type.getSelectedItemPosition());
					current_doc_e.commit();

					switch (spin_doc_type.getSelectedItemPosition()) {

						case 0:
							lastDocument.setDocumentType(6);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_quotations));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							// selected_doc_type holds the type code rather than the position;
							// addFastModeItem reads it to decide on warehouse locations.
							current_doc_e.putInt("selected_doc_type", 6).commit();
							break;
						case 1:
							lastDocument.setDocumentType(7);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_orders));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 7).commit();
							break;
						case 2:
							lastDocument.setDocumentType(4);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_delivery_notes));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 4).commit();
							break;
						case 3:
							lastDocument.setDocumentType(1);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_invoices));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 1).commit();
							break;
						case 4:
							lastDocument.setDocumentType(5);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_returns));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 5).commit();
							break;
						case 5:
							lastDocument.setDocumentType(3);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_AR_credit));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 3).commit();
							break;
						case 6:
							lastDocument.setDocumentType(2);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_invoice_receipt));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 2).commit();
							break;
						case 7:
							lastDocument.setDocumentType(8);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_billing_account));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 8).commit();
							break;
						case 8:
							// Supplier orders are allowed unless enable_support_suppliers is
							// explicitly false; otherwise a message is shown and the spinner goes
							// back to position 0 without changing lastDocument or the button
							// label.
							if(permission_pref.getBoolean("enable_support_suppliers", true)){
								lastDocument.setDocumentType(13);
								button_sendDocument.setLabelText(getString(R.string.sales_doc_type_order_from_supplier));
								current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
								current_doc_e.commit();
								current_doc_e.putInt("selected_doc_type", 13).commit();
							}else {
								showSnackBar("אין הרשאה לתעודת הזמנה מספק");
								spin_doc_type.setSelection(0);
								return;
							}
							break;
						case 9:
							lastDocument.setDocumentType(9);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_without_vet));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							// For position 9 lastDocument gets 9, while selected_doc_type stores
							// the type configured as permissions_doc_type_without_vat, or -1 when
							// none is set.
							current_doc_e.putInt("selected_doc_type", permission_pref.getInt("permissions_doc_type_without_vat", -1)).commit();
							break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

        //on click listener for clearing receipt
        button_clear_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing asks first; only the delete button runs Clear_Receipt.
                final Dialog dialog = new Dialog(Sales.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View v = getLayoutInflater().inflate(R.layout.sales_clear_receipt_are_you_sure_dialog, null);
                dialog.setContentView(v);
                com.google.android.material.floatingactionbutton.FloatingActionButton button_delete = dialog.findViewById(R.id.sales_clear_receipt_button_delete);
                com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel = dialog.findViewById(R.id.sales_clear_receipt_button_cancel);

                button_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Clear_Receipt();
                        dialog.dismiss();

                    }
                });

                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

		//getting the email address to send auto mail.
		if (permission_pref.getBoolean("enable_send_auto_mail", false)) {
			// Loaded only with the auto-mail permission; otherwise email_auto stays null until the
			// settings dialog, the auto-mail editor or a created document sets it.
			email_auto = settingsPreferences.getString("auto_address_to_send_mail", "");
		}
		if (passedBp != null && passedBp.getEMail() != null && passedBp.getEMail().contains("@")) {
			temp_email_to = passedBp.getEMail();
		}

		// Opens the VAT and mail dialog only when a customer is chosen. The choices are written
		// back to Document.radioGroupVatSelectedId, temp_include_vat, temp_email_to and email_auto
		// on confirm; both buttons recompute the totals before closing.
		button_custom_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (passedBp != null) {
					final Dialog dialog = new Dialog(Sales.this,R.style.CustomDialogStyle);

					dialog.setContentView(R.layout.sales_dialog_custom_setting);
					final RelativeLayout relativeLayout_auto_mail = dialog.findViewById(R.id.relativeLayout_auto_mail);
					relativeLayout_auto_mail.setVisibility(View.VISIBLE);
					com.google.android.material.floatingactionbutton.FloatingActionButton confirm_vat_or_mail = dialog.findViewById(R.id.confirm_vat_or_mail);
					com.google.android.material.floatingactionbutton.FloatingActionButton dismiss_dialog = dialog.findViewById(R.id.dismiss_dialog);
					ImageButton img_btn_edit_auto_mail = dialog.findViewById(R.id.image_button_edit_auto_mail);
					final EditText email_to = dialog.findViewById(R.id.email_to);
					final EditText email_bcc = dialog.findViewById(R.id.email_bcc);
					final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
					RadioButton include_vat = dialog.findViewById(R.id.include_vat);
					RadioButton include_vat_eilat = dialog.findViewById(R.id.include_vat_eilat);
					RadioButton exclude_vat = dialog.findViewById(R.id.exclude_vat);
					final SharedPreferences.Editor spe = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();

					//check if to enable the buttons inclue vat...
					if (!permission_pref.getBoolean("enable_item_include_tax", false)) {
						// Without enable_item_include_tax the VAT buttons are locked and the index
						// is forced to 2, or to 1 by the next check when the customer is VAT
						// exempt. Example: no permission and an exempt customer give 2, then 1, so
						// include_vat_eilat is shown checked.
						include_vat.setEnabled(false);
						include_vat_eilat.setEnabled(false);
						exclude_vat.setEnabled(false);
						Document.radioGroupVatSelectedId = 2;
					}
					//if the customer is not registered for vat then dismiss it..
					if (!permission_pref.getBoolean("enable_item_include_tax", false) && passedBp.isExempt_vat() == true) {
						include_vat.setEnabled(false);
						include_vat_eilat.setEnabled(false);
						exclude_vat.setEnabled(false);
						Document.radioGroupVatSelectedId = 1;
					}
					//check if to enable the auto mail choosing
					if (!permission_pref.getBoolean("enable_send_auto_mail", false)) {
						relativeLayout_auto_mail.setVisibility(View.GONE);
					}

					// Index 0, 1 and 2 check include_vat, include_vat_eilat and exclude_vat; any
					// other index checks include_vat.
					switch (Document.radioGroupVatSelectedId) {
						case 0:
							include_vat.setChecked(true);
							break;
						case 1:
							include_vat_eilat.setChecked(true);
							break;
						case 2:
							exclude_vat.setChecked(true);
							break;
						default:
							include_vat.setChecked(true);
					}

					// On the first opening for this customer the bcc gets the auto address and the
					// recipient gets the card's address when it contains '@', or temp_email_to
					// otherwise; after a confirm both fields show the confirmed values.
					if (dialog_mail_inserted == false) {
						//inserting the default address from the settings...
						email_bcc.setText(email_auto);
						//inserting the bp address.
						if (passedBp != null && passedBp.getEMail() != null && passedBp.getEMail().contains("@")) {
							temp_email_to = passedBp.getEMail();
							if (temp_email_to != null) {
								email_to.setText(temp_email_to);
							}
						} else {
							email_to.setText(temp_email_to);
						}
					} else {
						email_to.setText(temp_email_to);
						email_bcc.setText(email_auto);
					}

					//auto mail edit button
					img_btn_edit_auto_mail.setOnClickListener(view1 -> {
						// Edits the stored auto-mail address. A valid address is written to
						// settings_preferences and to the bcc field and closes the editor; an
						// invalid one shows a fixed Hebrew message and leaves the editor open.
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						LayoutInflater inflater = getLayoutInflater();
						@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_auto_send_mail, null);
						builder.setView(dialogView);
						EditText email_To = dialogView.findViewById(R.id.email_to);
						com.google.android.material.floatingactionbutton.FloatingActionButton dmsm_dis = dialogView.findViewById(R.id.dasm_dismiss_dialog);
						com.google.android.material.floatingactionbutton.FloatingActionButton dmsm_confirm = dialogView.findViewById(R.id.dasm_confirm_mail);

						final SharedPreferences prefs = mActivity.getSharedPreferences("settings_preferences", MODE_PRIVATE);

						//get the shared preferences and insert the value
						String temp_get_values = prefs.getString("auto_address_to_send_mail","");
						// An empty stored value leaves the field blank.
						if (temp_get_values != null && !temp_get_values.equals("") ) {
							email_To.setText(temp_get_values);
						}else {
							email_To.setText("");
						}

						AlertDialog AutoMailDialog = builder.create();
						AutoMailDialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
						//confirm auto mail from sales
						dmsm_confirm.setOnClickListener(view2 -> {
							if (isEmailValid(email_To.getText())) {
								email_auto = email_To.getText().toString();
								email_bcc.setText(email_auto);
								/*add the auto mail address to settings preferences*/
								prefs.edit().putString("auto_address_to_send_mail", email_To.getText().toString()).apply();
								AutoMailDialog.dismiss();
							} else {
								Toast.makeText(mActivity, "אנא הכנס כתובת מייל חוקית", Toast.LENGTH_LONG).show();
							}
						});

						//dismissing the dialog
						dmsm_dis.setOnClickListener(view2 -> AutoMailDialog.dismiss());
						AutoMailDialog.show();

					});
					//confirm the vat and mail settings
					confirm_vat_or_mail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The typed addresses and the confirm flag are kept for the next
							// opening and for createDocument.
							temp_email_to = email_to.getText().toString();
							email_auto = email_bcc.getText().toString();
							dialog_mail_inserted = true;
							spe.putInt("radio_button_tax", Document.radioGroupVatSelectedId);
							spe.commit();

							// The group returns a view id, which the switch below turns back into
							// the index 0, 1 or 2; both include choices also set temp_include_vat,
							// and any other id falls back to 2.
							Document.radioGroupVatSelectedId = radioGroup.getCheckedRadioButtonId();
							RadioButton rb = dialog.findViewById(Document.radioGroupVatSelectedId);
							Toast.makeText(Sales.this, rb.getText(), Toast.LENGTH_SHORT).show();

							switch (Document.radioGroupVatSelectedId){
								case R.id.include_vat:
									Document.radioGroupVatSelectedId = 0;
									temp_include_vat = true;
									break;
								case R.id.include_vat_eilat:
									Document.radioGroupVatSelectedId = 1;
									temp_include_vat = true;
									break;
								case R.id.exclude_vat:
									Document.radioGroupVatSelectedId = 2;
									temp_include_vat = false;
									break;
								default:
									Document.radioGroupVatSelectedId = 2;
									temp_include_vat = false;
									break;
							}
							//updating the total amount paid by client
							updateDocumentTotal(destList, document_global_discount);
							dialog.dismiss();
						}
					});

					dismiss_dialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//updating the total amount paid by client
							updateDocumentTotal(destList, document_global_discount);
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			}
		});

        button_custom_bpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The name dialog needs a customer name on screen; without one the button shakes
                // and a message appears.
                if (tn.getText().toString().isEmpty()) {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                    button_custom_bpName.startAnimation(shake);
                } else {

                    final Dialog dialog = new Dialog(Sales.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    View v = getLayoutInflater().inflate(R.layout.dialog_custom_bp_name, null);
                    dialog.setContentView(v);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }

                    com.google.android.material.floatingactionbutton.FloatingActionButton save_custom_bpName = dialog.findViewById(R.id.save_custom_bpName);
                    com.google.android.material.floatingactionbutton.FloatingActionButton cancel_custom_bpName = dialog.findViewById(R.id.cancel_custom_bpName);
                    com.google.android.material.floatingactionbutton.FloatingActionButton restore_custom_bpName = dialog.findViewById(R.id.restore_custom_bpName);
                    final EditText enter_custom_name = dialog.findViewById(R.id.enter_custom_name);
                    final EditText enter_custom_address = dialog.findViewById(R.id.enter_custom_address);

                    // The fields are filled with the current values plus a trailing space, which
                    // the trim on save removes again: 'Shop' shows as 'Shop ' and saves as 'Shop'.
                    enter_custom_name.setText(String.format("%s ", custom_bp_name));
                    enter_custom_name.requestFocus();

                    enter_custom_address.setText(String.format("%s ", custom_bp_address));

                    save_custom_bpName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String cus_name = enter_custom_name.getText().toString().trim();
                            String cus_address = enter_custom_address.getText().toString().trim();
                            // An empty name or address falls back to the card's own value, which
                            // is also written back into the field.
                            if (cus_name.isEmpty() || cus_name.equals("")) {
                                enter_custom_name.setText(passedBp.getCardName());
                                cus_name = passedBp.getCardName();

                            }
                            if (cus_address.isEmpty() || cus_address.equals("")) {
                                enter_custom_address.setText(passedBp.getAddress());
                                cus_address = passedBp.getAddress();

                            }
                            tn.setText(cus_name);
                            tn.startAnimation(scale_up);
                            custom_bp_name = cus_name;
                            custom_bp_address = cus_address;
                            dialog.dismiss();
                        }
                    });

                    // Restore resets the name and address to the card's values but keeps the
                    // dialog open so the user can see them.
                    restore_custom_bpName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tn.setText(passedBp.getCardName().trim());
                            tn.startAnimation(scale_up);
                            custom_bp_name = passedBp.getCardName().trim();
                            custom_bp_address = passedBp.getAddress();
                            enter_custom_name.setText(custom_bp_name);
                            enter_custom_name.startAnimation(scale_up);
                            enter_custom_address.setText(custom_bp_address);
                        }
                    });


                    cancel_custom_bpName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();
                }

            }
        });

        //on click listener to open 'close documents'
		sales_close_documents_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs a customer with a card code. A new dialog opens only while none is
				// tracked, since CloseDialog sets the field back to null; without a connection a
				// short message is shown instead.
				if (passedBp != null && passedBp.getCardCode() != null) {
					if (dialog_close_documents == null) {
						if (Constants.has_connection(Sales.this)) {
							// The item list comes from a static method of the dialog class and is
							// kept in open_doc_arr.
							open_doc_arr = Dialog_Close_Documents.get_all_items();
							dialog_close_documents = new Dialog_Close_Documents(Sales.this, passedBp.getCardCode(), open_doc_arr);
							dialog_close_documents.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							dialog_close_documents.show();
						} else {
							Toast.makeText(Sales.this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
				}
			}
		});

        //initiating the text watcher for the edit text comments
        comments_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // At 60 or more trimmed characters the stored comment gets the selected type's
                // name and a space in front; shorter text is stored trimmed as it is.
                if (ed_comments.getText().toString().trim().length() >= 60) {
                    String selectedDocument = "";
                    String doc_name = Constants.getDocumentTypeName(Constants.getDocumentType(spin_doc_type.getSelectedItemPosition()), Sales.this);
                    selectedDocument = selectedDocument + doc_name + " ";
                    String s1 = selectedDocument + ed_comments.getText().toString().trim();
                    lastDocument.setComments(s1);
                } else {
                    lastDocument.setComments(ed_comments.getText().toString().trim());
                }
            }
        };

        //adding the comments text watcher
        ed_comments.addTextChangedListener(comments_watcher);

        ed_document_global_discount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

				// The shekel sign is stripped before parsing. Empty text counts as 0.0. Text that
				// is not a number also counts as 0.0.
				String temp = ed_document_global_discount.getText().toString().replace("₪", "");
				if (!temp.equals("")) {
					try {
						// The value is a percentage: typing 10 takes ten percent off the summed
						// line totals in updateDocumentTotal.
						document_global_discount = Double.valueOf(temp);
					} catch (NumberFormatException e) {
						document_global_discount = 0.0;
					}
				} else {
					document_global_discount = 0.0;
				}

				// The subtotal is parsed from its label the same way. The label must hold a plain
				// number once the local currency sign is removed.
				Double total_before_discount = Double.valueOf(tv_s_total.getText().toString().replace(getLocalCurrencySymbol().trim(),""));
				if (total_before_discount != null && total_before_discount != 0 && total_before_discount != 0.0 && document_global_discount != null && !document_global_discount.equals("")) {
					Double temp_tot = (document_global_discount * 100) / total_before_discount;
				}

				//update the document total including the global discount given by the user...
				updateDocumentTotal(destList, document_global_discount);
				//setting the on update lastDocument discount to last lastDocument object
				lastDocument.setDocumentDiscount(document_global_discount);
            }
        };

        //adding the global discount text watcher
        ed_document_global_discount.addTextChangedListener(ed_document_global_discount_watcher);

		/*on click listener to update sales price if enabled*/
		if (canEnableEditPrice) {
			// Only with canEnableEditPrice is the total tappable; the dialog gets the undiscounted
			// sum and the VAT index, and its result comes back through onUpdatePrice.
			subtotal_with_tax.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String temp = tv_document_global_discount_converted_to.getText().toString().replace("₪","");
					new Dialog_Update__Sale_Price(mActivity, total_save, Document.radioGroupVatSelectedId).show();
				}
			});
		}

        /*checking if the activity was called to show a saved activity to be edited*/
        Intent intent = getIntent();
        /*show saved document by the id passed to the intent*/
        if (intent.getBooleanExtra("show_saved_document_in_edit_text", false)) {

			// The position extra selects which saved row local_handler returns.
			int saved_documents_id = intent.getIntExtra("position", 0);

			JSONArray savedDocumentsList = local_handler.getSavedDocumentsList(saved_documents_id);
			lastDocument = new LastDocument(Sales.this);
			// This copy only feeds the text view, so it is marked not restorable.
			lastDocument.setRestorable(false);

			EditText editText = new EditText(this);
			editText.setBackgroundColor(Color.TRANSPARENT);
			// The saved row's JSON is shown in an editable, transparent text view inside an alert
			// and is also copied to the clipboard with an empty label.
			editText.setText(lastDocument.loadSavedDocToJsonObject(savedDocumentsList, 0).toString());

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setView(editText).setPositiveButton(android.R.string.ok, null)
					.show();

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", editText.getText().toString());
			if (clipboard != null) {
				clipboard.setPrimaryClip(clip);
				Toast.makeText(this, getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
			}

		}

		// Runs once per activity life: the flag is false on a fresh start and set true at the end
		// of the block, and onSaveInstanceState keeps it for recreations.
		if(!orientationHappend){


			if (intent.getBooleanExtra("show_saved_document", false)) {

				int saved_doc_id = intent.getIntExtra("position", 0);

				JSONArray savedDocumentsList = local_handler.getSavedDocumentsList(saved_doc_id);
				lastDocument = new LastDocument(Sales.this);
				// The saved JSON becomes the new lastDocument and is put on screen; the clear
				// button appears so the user can drop it.
				lastDocument.loadJsonObject(savedDocumentsList, 0);
				displaySavedDocument(lastDocument);

				//when a saved document is displayed to sales screen
				display_saved_document = true;
				button_clear_receipt.setVisibility(View.VISIBLE);
			}

			/*initiate the parameter orientation happend true*/
			orientationHappend = true;
		}

		/*an intent was sent to sales with a doc copy json string needed to be displayed in the app*/
		if(intent.getBooleanExtra("document_copy_to_sales_restore", false)){
			// Temp_values holds the spinner position and JSON of a copied document; an empty
			// string leaves the screen untouched apart from the spinner.
			SharedPreferences temp_sp = getSharedPreferences("Temp_values", MODE_PRIVATE);
			int selection = temp_sp.getInt("doc_copy_document_type",0);
			spin_doc_type.setSelection(selection);
			String json_string = temp_sp.getString("document_copy_to_json","");
			if(json_string != null && !json_string.isEmpty()){
				loadDocumentCopy(json_string);
				display_saved_document = true;
				button_clear_receipt.setVisibility(View.VISIBLE);
			}
		}

        /*Set the document type passed in the intent*/
        if (intent.hasExtra("document_type")) {
            // Maps a type code back to its spinner position, the reverse of the selection
            // listener; 16 maps to 9, and an unknown code keeps the current position.
            int doc_type = intent.getIntExtra("document_type", 6);

            switch (doc_type){
                case 6:
                    spin_doc_type.setSelection(0);
                    break;
                case 7:
                    spin_doc_type.setSelection(1);
                    break;
                case 4:
                    spin_doc_type.setSelection(2);
                    break;
                case 1:
                    spin_doc_type.setSelection(3);
                    break;
                case 5:
                    spin_doc_type.setSelection(4);
                    break;
                case 3:
                    spin_doc_type.setSelection(5);
                    break;
                case 2:
                    spin_doc_type.setSelection(6);
                    break;
				case 8:
					spin_doc_type.setSelection(7);
					break;
				case 13:
					spin_doc_type.setSelection(8);
					break;
                case 16:
                    spin_doc_type.setSelection(9);
                    break;
            }
			// The bp_card extra is read only when a document_type extra is also present; the card
			// then goes through onBPDetails_Dialog_Dismissed like a card chosen in the details
			// dialog.
			if (intent.hasExtra("bp_card")) {
                passedBp = (BPCard) intent.getSerializableExtra("bp_card");
                if(passedBp != null){
                	onBPDetails_Dialog_Dismissed(passedBp); //init the bp details
                }
                temp_email_to = passedBp.getEMail();
			}
        }

        //checking if there is a saved document and displaying it
        if (intent.getBooleanExtra("to_restore", true)) {
            // to_restore defaults to true. A restore is offered only when lastDocument is
            // restorable and no saved or copied document is on screen.
            if (lastDocument.isRestorable() && !display_saved_document) {

                // Inside this branch display_saved_document is false, so the condition reduces to
                // savedInstanceState being present: a recreated activity restores straight away,
                // while a fresh start records User_Requested_restore and asks.
                if (savedInstanceState != null && (pref.getBoolean("User_Requested_restore", false) || !display_saved_document)) {
                    /*check the boolean first if the user has requested to restore the last document*/
                    restoreLastDocument();
                } else {

                    //putting user request to restore the last lastDocument
                    SharedPreferences sp = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
                    SharedPreferences.Editor sp_edit = sp.edit();
                    sp_edit.putBoolean("User_Requested_restore", true);
                    sp_edit.commit();

                    //Show the dialog to ask whether to restore the last document
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The prompt cannot be dismissed by back or outside taps; one of its two
                    // buttons must be used.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    View v = getLayoutInflater().inflate(R.layout.sales_dialog_restore_last_doc, null);
                    dialog.setContentView(v);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_restore_last_doc = dialog.findViewById(R.id.button_dialog_restore);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel_restore_last_doc = dialog.findViewById(R.id.button_dialog_cancel);

                    //set on click listeners to dialog object buttons
                    button_restore_last_doc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	// The VAT index saved with the document comes back, forced to 2
                        	// without enable_item_include_tax, before the lines are rebuilt.
                        	int radio_button_tax_selection = getSharedPreferences("CurrentDoc", MODE_PRIVATE).getInt("radio_button_tax", 0);
                        	Document.radioGroupVatSelectedId = radio_button_tax_selection;

                        	/*without the include tax permission the VAT is excluded*/
							if (!permission_pref.getBoolean("enable_item_include_tax", false)) {
								Document.radioGroupVatSelectedId = 2;
							}

							/*call the function to restore the last document*/
							restoreLastDocument();
							button_clear_receipt.setVisibility(View.VISIBLE);

							// Selections left from the close-documents dialog are cleared so they
							// do not mix with the restored lines.
							Dialog_Close_Documents.clear();
                            dialog.dismiss();
                            if (findViewById(R.id.main_small_device) != null) {
                                //animate recite to display
                                animateReciteIn();
                            }
                        }
                    });

                    button_cancel_restore_last_doc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting the field to 0 fires the discount watcher, which recomputes
                            // the totals and stores 0 in the current lastDocument.
                            ed_document_global_discount.setText("0");
                            //clear the last document and mark it as not restorable
                            LastDocument document = new LastDocument(Sales.this);
                            // A separate LastDocument object clears the stored document and marks
                            // it not restorable.
                            document.clearLastDocument();
                            document.setRestorable(false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

        } else {
            // Without to_restore the stored document is dropped, except when the intent carries
            // from_you_can_also.
            if (!intent.getBooleanExtra("from_you_can_also", false))
                lastDocument.clearLastDocument();
        }

		/*set on click listener for the sort items*/
		findViewById(R.id.sales_doc_sort_items).setOnClickListener(view -> {

			// The two entries sort by name and by group, in that order.
			String[] items = new String[]{
					"מיין לפי שם",
					"מיין לפי קבוצה"
			};

			new AlertDialog.Builder(this).setItems(items, (dialog1, i) -> {
				// destList is sorted in place; because the adapter holds the same list, notifying
				// it redraws the rows in the new order. Item names and group ids must be non-null
				// for compareTo.
				Collections.sort(destList, (I1, I2) -> {
					switch (i){
						case 0:
							return I1.getItemName().compareTo(I2.getItemName());
						case 1:
							return I1.getItemGroupId().compareTo(I2.getItemGroupId());
						default:
							return I1.getItemName().compareTo(I2.getItemName());
					}

				});
				if (reciteRecycler != null){
					if (reciteRecycler.getAdapter() != null) {
						reciteRecycler.getAdapter().notifyDataSetChanged();
					}
				}
			}).create().show();
		});

		/*register a local broadcast for when an image update has finished*/
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("update_image_finished"));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * Un-register the local broadcast receiver.
         */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

    }

    /**
     * Puts a copied document on screen from its JSON; nothing happens when
     * Document.loadDocumentCopy returns false. The work runs in three guarded stages (customer,
     * header, then lines and totals), so a failure logs, skips the rest of its stage and keeps
     * what earlier stages set.
     */
    private void loadDocumentCopy(String doc_json_data) {

        Document d = new Document();

        if (d.loadDocumentCopy(doc_json_data)) {

            try {
                // The customer is looked up among the local cards of the document's agent by card
                // code; if the lookup throws, the card parsed from the JSON is used instead.
                if (passedBp == null)
                    passedBp = new BPCard();

                String cardCodeFromPreference = d.getBPCard().getCardCode();
                String agentIdFromPreference = d.getBPCard().getAgentId();
                try {
                    passedBp = getBpCardByCustomerID(cardCodeFromPreference, agentIdFromPreference);
                } catch (Exception e) {
                    passedBp = d.getBPCard();
                }

            } catch (Exception e) {
                Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            }

            try {

                // The balance request needs passedBp, which the stage above set.
                check_customer_balance();

                tn.setText(passedBp.getCardName().trim());

                int priceListNum = passedBp.getPriceListNum();

                // The price-list label falls back to the default text when the local database has
                // no name for that list.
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

                // Line totals are converted to the local currency before the list replaces
                // destList.
                for (int q = 0; q < d.getItemList().size(); q++) {
                    fixItemPricesByCurrency(d.getItemList().get(q));
                }

                // destList now points at the copy's list, so a new adapter is built; the old
                // adapter still holds the previous list object.
                destList = d.getItemList();

                reciteRecyclerAdapter = new ReciteItemsAdapter(this, destList);
                reciteRecycler.setAdapter(reciteRecyclerAdapter);


                try {
                    JSONObject original = new JSONObject(doc_json_data);
                    JSONObject dataObject = original.getJSONObject("data");
                    // vat_percent arrives as text such as 17% or 0%; the percent sign is removed
                    // before parsing, and 0 marks the document as carrying no VAT.
                    Double vat_percent = Double.valueOf(dataObject.getString("vat_percent").replace("%", ""));
                    if(vat_percent==0.0)
                        temp_include_vat = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The discount passes through the field and back so the field and
                // document_global_discount hold the same value; setting the field also fires the
                // discount watcher.
                document_global_discount = d.getDiscountPrecent();

                ed_document_global_discount.setText(String.valueOf(d.getDiscountPrecent()));


                document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                if (document_global_discount != null) {
                    updateDocumentTotal(destList, document_global_discount);
                } else {
                    updateDocumentTotal(destList, 0.0);
                }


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

    /**
     * Handles the toolbar: receipt toggle, customers fragment, items catalog and free item. The
     * catalog and free-item entries need a customer with a name and a code.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        FragmentTransaction fragTransEvents = getSupportFragmentManager().beginTransaction();
        switch (id) {
            case R.id.action_toggel_recite:

                // On tablets the panels cycle: both visible, then receipt only, then frame only,
                // then both again. Other devices slide the receipt in or out.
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

                    // The customers fragment replaces whatever fragment is in the frame and joins
                    // the back stack, so back returns to the previous fragment.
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

                    if (passedBp == null || passedBp.getCardName().isEmpty() || passedBp.getCardCode().isEmpty()) {
                        showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                        return super.onOptionsItemSelected(item);
                    }

                    // The progress dialog opens the catalog when its focus changes; the
                    // items_catalog_group_selected setting decides which constructor is used.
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


                // Plus and minus change the quantity by 1; text that is not a number is left as it
                // is.
                fab_free_item_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        fab_free_item_plus.animate().rotation(rotation_plus_degree).start();
                        rotation_plus_degree += 90L;

                        try {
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
                // The positive button's listener is replaced after show, when the button exists,
                // so a missing name or price shows an error and keeps the dialog open.
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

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
                        item.setItemCode("0");


                        // A quantity that does not parse counts as 0.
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
                            // document_type_preferences holds the spinner position, so the price
                            // turns negative at positions 4 and 5, whose type codes are 5 and 3.
                            // Example: price 20 and quantity 2 at position 4 give -20 and a line
                            // total of -40.
                            if (prefs.getInt("document_type_preferences", 0) == 5 ||
                                    prefs.getInt("document_type_preferences", 0) == 4)
                                item_price = -item_price;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        item.setItemPrice(String.valueOf(item_price));

                        item.setItemNetoPrice(String.valueOf(item_price));

                        // The line total is price times quantity, with no discount.
                        item.setLineTotal(String.valueOf(item_price * item_quantity));


                        // The item is recorded in lastDocument as a free item, then added through
                        // the normal add path with item code 0.
                        lastDocument.addFreeItem(item);
                        addOrUpdateItem(item, 0, "add");
                        dialog.dismiss();
                    }
                });

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the static price-list list from the reply's data.price_list_list array; the adapter
     * is recreated after each element, so the last one covers them all. A JSON error keeps
     * whatever was parsed before it.
     */
    @Override
    public void on_Get_Price_List_List_Finished(String success_data) {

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

                price_list_adapter = new ArrayAdapter<>(Sales.this, R.layout.spinner_item, pricae_list_number_spinner);

            }

        } catch (JSONException ex) {

        }


    }

    /**
     * Linear scan by item code; lines without a code are skipped, and a null or empty list gives
     * false.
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

    /**
     * Downloads the customer's price list only when a network is connected and a customer is
     * chosen; offline, a dialog offers the system settings instead.
     */
    public void get_single_price_list() {
        // Check if there is Internet connection.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {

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
     * True when a line already comes from the same closed document type, number and line. The scan
     * ends at the first line without a closed-document type or number, and the method then returns
     * false.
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
     * The edited value is treated as the document discount percentage: it is written to the field,
     * which fires the watcher, and the totals and lastDocument are also updated directly.
     */
    @Override
    public void onUpdatePrice(double price) {
        ed_document_global_discount.setText(price + "");
        updateDocumentTotal(destList, price);
        lastDocument.setDocumentDiscount(price);

    }

    /**
     * Forwards a checkbox change from the close-documents list to the open dialog, if there is
     * one.
     */
    @Override
    public void onSelected(int position, boolean isSelected) {
        if (dialog_close_documents != null)
            dialog_close_documents.setSelectedAllItem(position, isSelected);
    }

    /**
     * Called when the close-documents dialog closes, so the button can open a new one.
     */
    @Override
    public void CloseDialog() {
        dialog_close_documents = null;
    }

    /**
     * Answers the price-list setting. True shows all groups through -1 and offers the customer's
     * discount. False downloads the customer's price list, syncs item history, offers the discount
     * and stores the list number. Both paths need passedBp.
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

    /**
     * Passes the ledger report reply to the customer details dialog when one has been set.
     */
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
     * Dismisses and forgets the progress dialog; does nothing when no dialog is held.
     */
    public static void dismiss_Open_ItemsFragment_Dialog() {
        if (dialog_progress != null) {
            dialog_progress.dismiss();
            dialog_progress = null;
        }
    }

	// Drag & Drop of items and of the BP card
	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Serves both drop targets. Returning true keeps the views receiving the whole drag. On a
		// drop, two blocks run in turn, one for items and one for customers; any exception inside
		// a block, such as a cast that does not fit the dragged object or the target, is caught
		// and the next block still runs.
		final int action = event.getAction();

		switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				// On the small-device layout each drag end slides the receipt out again.
				if (findViewById(R.id.main_small_device)!=null) {
					animateReciteOut();
				} else if (findViewById(R.id.main_larg_land)!=null) {
				}
				break;
			case DragEvent.ACTION_DROP:
				// Any drop first clears selections left by the close-documents dialog.
				Dialog_Close_Documents.clear();
				// if local state is Item then do this ...

				try {
					button_clear_receipt.setVisibility(View.VISIBLE);

					PassObject p = (PassObject) event.getLocalState();
					passedItem = p.item;

					List<Item> sourceItems = p.srcList;
					View view = p.view;
					int position = p.position;

					FloatingActionMenu dropTarget = (FloatingActionMenu) v;
					dropTarget.setTag(v.getId());
					if (dropTarget.getTag() == menu1.getTag()) {
						// destList is re-read from the adapter before the item dialog may change
						// it.
						destList = reciteRecyclerAdapter.getList();

						// Dropped items take the current customer's price list code.
						passedItem.setPriceListCode(String.valueOf(customerPriceListCode));

						// An item dialog opens only with a customer that has a name and a code.
						if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {
							itemDetails_dialog = new ItemDetails_Dialog(this, passedItem, "", position);
							itemDetails_dialog.show();
						} else {
							showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
						}
					}
				} catch (Exception ex) {
					ex.getCause();
				}

				// if local state is BPCard then do this ...
				try {
					PassObjectBP passObjectBP = (PassObjectBP) event.getLocalState();
					BPCard droppedBp = passObjectBP.bpCard;

					int price_list_code = droppedBp.getPriceListNum();
					List<BPCard> sourceItems = passObjectBP.bpCardList;
					View view = passObjectBP.view;
					int position = passObjectBP.position;

					CardView dropTarget = (CardView) v;
					dropTarget.setTag(v.getId());
					LinearLayout sourceBP = (LinearLayout) view;
					if (dropTarget.getTag() == reciteBPCard.getTag()) {
						// Takes the dropped card as the document's customer. An exempt card sets
						// VAT index 1 and temp_include_vat; other cards clear temp_include_vat.
						// Unlike onBPDetails_Dialog_Dismissed, this path does not run
						// checkCustomerLimitation.
						passedBp = droppedBp;
						if (passedBp.isExempt_vat()) {
							Document.radioGroupVatSelectedId = 1;
							temp_include_vat = true;
						} else temp_include_vat = false;
						// Opens the catalog through the progress dialog, then starts the history
						// sync, the discount and price-list dialog and the balance request.
						dialog_progress = new Open_ItemsFragment_Dialog(Sales.this);
						dialog_progress.show();

						syncItemHistory(passedBp.getCardCode());
						check_discout_percent(passedBp);
						updatePricesByBP(String.valueOf(price_list_code));
						check_customer_balance();
						bp_photo_iv = findViewById(R.id.bp_photo);

						tn.setText(passedBp.getCardName().trim());
						custom_bp_name = passedBp.getCardName().trim();
						custom_bp_address = passedBp.getAddress();

						if (handler.getPriceListName(String.valueOf(price_list_code)).getPriceListName() != null) {
							tSP.setText(getString(R.string.item_catalog_price_list) + " " + handler.getPriceListName(String.valueOf(price_list_code)).getPriceListName() );
						}
						else tSP.setText(getString(R.string.item_catalog_price_list_default));
						// The code is kept for later item drops, and lastDocument records the card
						// and label and becomes restorable.
						customerPriceListCode = price_list_code;
						lastDocument.setBpCard(passedBp, tSP.getText().toString());
						lastDocument.setRestorable(true);
						// The mail fields restart from the card's address for the settings dialog.
						temp_email_to = passedBp.getEMail();
						dialog_mail_inserted = false;
					}
				} catch (Exception ex) {
					ex.getCause();
				}
				break;
		}
		return true;
	}

	/**
	 * Builds the request body with the API token and card code and runs the history task on it.
	 */
	private void syncItemHistory(String cardCode) {
		JSONObject jsonObject = new JSONObject();
		SharedPreferences sp = getSharedPreferences("Parameters", MODE_PRIVATE);
		SharedPreferences SP = getSharedPreferences("settings_preferences", MODE_PRIVATE);
		SERVER_URL = sp.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
		TOKEN = SP.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
		try {
			jsonObject.put("api_token", TOKEN);
			jsonObject.put("customer_id", cardCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Task_Get_Item_History_List task_get_item_history_list = new Task_Get_Item_History_List(this, true);
		task_get_item_history_list.execute(jsonObject.toString());
	}

	/**
	 * Handles the server reply to creating a document. The literal Fail means the request failed;
	 * a non-zero error_code shows that code with the server's client_message; otherwise, when data
	 * holds document_number, the receipt is cleared and the user is offered the new document.
	 */
	@Override
	public void on_Create_Document_Finished(String json_result, String customer_id) {
		if (json_result.equals("Fail")) {
			Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject myData = new JSONObject(json_result);
			int code = myData.getInt("error_code");
			// in case of server report an error
			if (code != 0) {
				new AlertDialog.Builder(this)
						.setTitle(" שגיאה " + code + " בהפקת תעודה ")
						.setMessage(myData.getString("client_message"))
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
			// in case everything is ok - server report success to create document
			else if (myData.getJSONObject("data").has("document_number")) {

				pdfNUMBER = myData.getJSONObject("data").getString("document_number");
				// The type is read from the spinner, which Clear_Receipt does not reset, so it is
				// the type of the document just created.
				int doc_type = Constants.getDocumentType(spin_doc_type.getSelectedItemPosition());

				Toast.makeText(this, getResources().getString(R.string.sales_toast_document_number_created) + pdfNUMBER, Toast.LENGTH_LONG).show();

				String link = myData.getJSONObject("data").getString("document_link");//for Download PDF Version To Document

				final String finalLink = link;
				final int finalDoc_type = doc_type;

				/**
				 * Add display document button to the FAB menu
				 */
				Clear_Receipt();
				// The show-document button is created and added to the menu only once; each later
				// document rebinds its listener with that document's type and customer.
				if (button_showDocument == null) {
					button_showDocument = new FloatingActionButton(this);
					button_showDocument.setColorNormal(getResources().getColor(R.color.purple_400));
					button_showDocument.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_receipt_white_18dp));
					button_showDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
					button_showDocument.setLabelText(getResources().getString(R.string.sales_button_show_document_lable));
					menu1.addMenuButton(button_showDocument);
				}
				button_showDocument.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent i = new Intent(Sales.this, DocumentHTML.class);
						i.putExtra("document_number", pdfNUMBER);
						i.putExtra("document_type", finalDoc_type);
						i.putExtra("show_document_button_pressed", true);
						// The balance is read when the button is tapped, so it shows the latest
						// balance reply.
						i.putExtra("customer_balance", String.valueOf(balance));
						i.putExtra("customer_id", customer_id);
						startActivity(i);
					}
				});

				dialog = new Dialog(this);//ShowWatch_Document_Dialog
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View dialogview = getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null);
				dialog.setContentView(dialogview);
				dialog.setCancelable(false);
				com.google.android.material.floatingactionbutton.FloatingActionButton fab_watch = dialog.findViewById(R.id.button_swdd_watch_doc);
				com.google.android.material.floatingactionbutton.FloatingActionButton fab_cancel = dialog.findViewById(R.id.button_swdd_cancel);
				TextView tv = dialog.findViewById(R.id.tv_swdd_massage);
				tv.setText(Constants.getDocumentTypeName(doc_type, this) + " " + getString(R.string.sales_document_generated_successfully_show_document_string_number) + " " +
						pdfNUMBER + " " + getString(R.string.sales_document_generated_successfully_show_document_string_question));

/**If "enable_send_auto_mail" is set in the permissions, the address
 * for the automatic mail is read from the settings preferences.
 * */

				Document.radioGroupVatSelectedId = getRadioButtonIncludeTaxIndex();
				if (permission_pref.getBoolean("enable_send_auto_mail", false)) {

					SharedPreferences get_defaults = Sales.this.getSharedPreferences("settings_preferences", MODE_PRIVATE);
					email_auto = get_defaults.getString("auto_address_to_send_mail", "");

				}
				// Viewing starts the PDF download on the thread pool with the link from the reply,
				// then closes the dialog.
				fab_watch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						String document_name = Constants.getDocumentTypeName(finalDoc_type, Sales.this);
						String document_number = String.valueOf(pdfNUMBER);
						String link = finalLink;
						String customerId = customer_id;
						Task_Download_Document_PDF task_download_document_pdf =
								new Task_Download_Document_PDF(Sales.this, document_name, document_number,null, customerId);//for Download PDF Version To Document
						task_download_document_pdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);// link for Download PDF Version To Document
						dialog.dismiss();

					}
				});

				fab_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

				// SYNC ITEMS INVENTORY

				Calendar c = Calendar.getInstance();
				// An inventory update starts from the last inventory sync date, or from today in
				// dd-MM-yyyy when none is stored.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				String default_date = sdf.format(c.getTime());
				SharedPreferences getDate = getSharedPreferences("Sync_Date",
						MODE_PRIVATE);
				String dateStr = getDate.getString("LAST_DATE_SYNC_Inventory", default_date);
				String token = "token";
				Service_Update_Inventory.startActionGetInventoryUpdate(this, token, dateStr);

				// The sent document is no longer offered for restore.
				lastDocument.setRestorable(false);
			}
		} catch (JSONException e) {
			// Log and Show error msg to user
			Log.e("SAPremum_Log_Tag", "Class Sales Method on_Create_Document_Finished - JSONException 100 " + e.getMessage() + " Data { " + json_result.toString() + " } ");
			Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();

			if (json_result.equals("Fail")) {
				Constants.networkConnectionAvailable(this);
			}
		} catch (Exception ex) {
		}
	}


	// Adds a new item to the document or saves changes to an existing line
	public void addOrUpdateItem(Item item, int position, String action) {
		double total_quantity = 0;
		// getDestList makes destList the adapter's list before either action. The add action
		// copies the fields into a new Item, so the line does not share the caller's object;
		// save_changes edits name, quantity, line total, discount and VAT exemption in place at
		// position.
		getDestList();

		switch (action) {
			case "add":
				try {
					if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {

						Item newItem = new Item();

						newItem.set_id(item.get_id());
						newItem.setItemCode(item.getItemCode());
						newItem.setItemName(item.getItemName());

						newItem.setItemBarCode(item.getItemBarCode());
						newItem.setItemPartNumber(item.getItemPartNumber());
						newItem.setItemGroupId(item.getItemGroupId());
						newItem.setItemImageLink(item.getItemImageLink());
						newItem.setItemStoreNumber(item.getItemStoreNumber());
						newItem.setTaxCode(item.getTaxCode());
						newItem.setLineTotal(item.getLineTotal());
						newItem.setItemPrice(item.getItemPrice());
						newItem.setItemNetoPrice(item.getItemNetoPrice());
						newItem.setItemBrutoPrice(item.getItemBrutoPrice());
						newItem.setItemCost(item.getItemCost());

						// An item with no currency gets the local_currency setting, defaulting to
						// ILS; the caller's item is changed too.
						if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
							SharedPreferences settings_pref = getSharedPreferences("settings_preferences", MODE_PRIVATE);
							item.setCurrency(settings_pref.getString("local_currency", "ILS"));
						}
						newItem.setCurrency(item.getCurrency());
						newItem.setPriceListCode(item.getPriceListCode());
						newItem.setDiscountPrecent(item.getDiscountPrecent());

						// Line numbers count from 1: with three lines present the new one gets 4.
						newItem.setLineNum(destList.size() + 1);

						newItem.setQuantity(item.getQuantity());

						newItem.setCurrency_id(item.getCurrency_id());
						newItem.setSale_mtc(item.getSale_mtc());
						newItem.setExempt_vat(item.isExempt_vat());

						button_clear_receipt.setVisibility(View.VISIBLE);

						destList.add(newItem);
						reciteRecyclerAdapter.notifyDataSetChanged();

						// An empty or non-numeric discount field counts as 0.0.
						try {
							document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
						} catch (NumberFormatException e) {
							document_global_discount = 0.0;
						}
						if (document_global_discount != null) {
							updateDocumentTotal(destList, document_global_discount);
						} else {
							updateDocumentTotal(destList, 0.0);
						}

					} else {
						showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
					}
					// The scroll is posted 10 ms later so the new row is laid out first; it is
					// posted even when no line was added.
					reciteRecycler.postDelayed(new Runnable() {
						@Override
						public void run() {
							reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1);
						}
					}, 10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "save_changes":
				// position must be a valid index into destList.
				destList.get(position).setItemName(item.getItemName());
				destList.get(position).setQuantity(item.getQuantity());
				destList.get(position).setLineTotal(item.getLineTotal());
				destList.get(position).setDiscountPrecent(item.getDiscountPrecent());
				destList.get(position).setExempt_vat(item.isExempt_vat());

				reciteRecyclerAdapter.setList(destList);
				reciteRecyclerAdapter.notifyDataSetChanged();

				try {
					document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
				} catch (NumberFormatException e) {
					document_global_discount = 0.0;
				}
				if (document_global_discount != null) {
					updateDocumentTotal(destList, document_global_discount);
				} else {
					updateDocumentTotal(destList, 0.0);
				}
				break;
		}
		if (destList != null) {

			// Each quantity must parse as a double; the sum goes to the quantity label.
			for (int x = 0; x < destList.size(); x++) {
				total_quantity += Double.parseDouble(destList.get(x).getQuantity());
			}
			total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), total_quantity));

		}
		// The catalog, when shown, refreshes the row for this item code.
		ItemsCataloge fragmentCamera = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
		if (fragmentCamera != null) {
			fragmentCamera.refreshPosition(item.getItemCode());
		}
	}

	/**
	 * Removes the line at position, recomputes the totals with the discount field, removes the
	 * item from lastDocument, hides the clear button when no line is left and refreshes the
	 * catalog row.
	 */
	public void deleteItemFromDocument(Item item, int position) {
		destList.remove(position);
		reciteRecyclerAdapter.notifyDataSetChanged();
		try {
			document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
		} catch (NumberFormatException e) {
			document_global_discount = 0.0;
		}
		if (document_global_discount != null) {
			updateDocumentTotal(destList, document_global_discount);
		} else {
			updateDocumentTotal(destList, 0.0);
		}

		lastDocument.deleteItem(item);

		/*
		 * Hide button_clear_receipt (Clear Receipt)
		 * if destList is empty
		 * */
		if (destList.isEmpty()) {
			button_clear_receipt.setVisibility(View.GONE);
		}

		ItemsCataloge fragmentCamera = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
		if (fragmentCamera != null) {
			fragmentCamera.refreshPosition(item.getItemCode());
		}
	}

	/**
	 * Shows the receipt panel. On the small-device layout the receipt and the frame slide at once
	 * and the visibilities switch only when the receipt slide ends, so both stay visible during
	 * it. On main_larg_land the panel rises from its own height over 400 ms. Other layouts change
	 * nothing, including reciteIsOpen.
	 */
	public void animateReciteIn() {
		if (findViewById(R.id.main_small_device)!=null) {
			reciteIsOpen = true;
			Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_right);
			Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
			reciteLayout.startAnimation(slideLeft);
			frameLayout.startAnimation(slideRight);
			slideLeft.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					frameLayout.setVisibility(View.GONE);
					reciteLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		else if (findViewById(R.id.main_larg_land)!=null) {
			reciteIsOpen = true;
			TranslateAnimation slideUp = new TranslateAnimation(0, 0, reciteLayout.getHeight(), 0);
			slideUp.setDuration(400);
			reciteLayout.startAnimation(slideUp);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reciteLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	/**
	 * Hides the receipt panel, mirroring animateReciteIn. On main_larg_land the panel is set GONE
	 * before the slide-down starts as well as when it ends.
	 */
	public void animateReciteOut() {
		if (findViewById(R.id.main_small_device)!=null) {
			reciteIsOpen = false;
			Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_left);
			Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
			reciteLayout.startAnimation(slideLeft);
			frameLayout.startAnimation(slideRight);
			slideRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reciteLayout.setVisibility(View.GONE);
					frameLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		else if (findViewById(R.id.main_larg_land)!=null) {
			reciteIsOpen = false;
			reciteLayout.setVisibility(View.GONE);
			TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, reciteLayout.getHeight());
			slideDown.setDuration(400);
			reciteLayout.startAnimation(slideDown);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reciteLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

    /**
     * Builds a Document from the screen state and sends it or hands it on. Invoice-receipts, type
     * 2, go to ReceiptsActivity; other types are sent at once or, with
     * prevent_create_document_on_obligo_deviation, only after the credit check. With digital
     * signature the user confirms a recipient address before sending.
     */
    private void createDocument() {
        if (local_handler == null) {
            local_handler = new DB_Handler(this);
        }
        local_handler.getActiveSalesMan();
        Calendar calendar = Calendar.getInstance();

        int date = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence the +1; day and month are not zero padded in the
        // text built below.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        String docType = String.valueOf(Constants.getDocumentType(spin_doc_type.getSelectedItemPosition()));


        // Type 16, the without-VAT choice, is replaced by the type configured in
        // permissions_doc_type_without_vat, or -1 when none is set.
        if (Integer .parseInt(docType) == 16){
            docType = String.valueOf( permission_pref.getInt("permissions_doc_type_without_vat" ,-1));
        }


        // A local copy of the field; the async branch below reads the field again through
        // Sales.this.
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

        // With the auto-mail permission the auto address is the recipient. When the customer
        // should also get mail, the auto address stays the recipient and the customer's address
        // goes to bcc; without the permission the customer is the only recipient.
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
        // The final type code is saved for printing.
        preferences = getSharedPreferences("printer_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("doc_type", String.valueOf(Integer .parseInt(docType) ));
        editor.commit();
        new_doc.setDiscountPrecent(lastDocument.getDocumentDiscount());
        // The comment sent is read from the current_document store, not from lastDocument.
        SharedPreferences sharedPreferences_current_document = getSharedPreferences("current_document", MODE_PRIVATE);
        String comments = sharedPreferences_current_document.getString("comments", null);
        new_doc.setComment(comments);
        if (permission_pref.getBoolean("enable_gps_signature", false)) {
            new_doc.setComment(new_doc.getComment() + "\n" + "הופק במיקום: " + location);
        }

        // This runs before the items are added to the document, so each item name already carries
        // the closed-document suffix. It changes the shared destList items in place; a name that
        // already ends with the suffix is not extended again.
        destList = updateItemListCloseDocument(destList);

        for (int c = 0; c < destList.size(); c++) {
            new_doc.setItem(destList.get(c));
        }


        // Invoice-receipts carry the VAT flag, the discount and the VAT index to ReceiptsActivity
        // along with the receipt JSON.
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
            // fetched off the main thread and the credit left is found to exceed the shown total.
            if (sharedPreferences_permissions.getBoolean("prevent_create_document_on_obligo_deviation", false)){
                final Document document = new_doc;
                // The preferences, server address and token are read when the task object is built
                // on the main thread; the two requests run on the thread pool.
                new AsyncTask<String[], Void, String[]>() {

                    SharedPreferences pref_parameters = getSharedPreferences("Parameters", MODE_PRIVATE);
                    SharedPreferences settings_pref = getSharedPreferences("settings_preferences", MODE_PRIVATE);
                    String SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
                    String TOKEN = settings_pref.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);


                    @Override
                    protected String[] doInBackground(String[]... param) {
                        // Balance and obligo are fetched one after the other; each result is the
                        // raw response body or the literal Fail.
                        String[] strBal = {getBalance(Sales.this.passedBp.getCardCode()), getObligo(Sales.this.passedBp.getCardCode())};

                        return strBal;
                    }


                    // POSTs a JSON body with the token and customer id to the Customer.Obligo
                    // endpoint. Only HTTP 200 returns the body, read line by line; any other code
                    // or an I/O error returns Fail.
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
                    // Same request as getObligo, sent to the Customer.Balance endpoint.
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

                        // Neither reply may be Fail; otherwise a generic message shows and nothing
                        // is sent.
                        if (!result[0].equals("Fail") && !result[1].equals("Fail")) {
                            double passed_balance = 0.0d;
                            double obligo_value;


                            try {
                                JSONObject jsonObjectBalance = new JSONObject(result[0]);
                                JSONObject jsonObjectObligo = new JSONObject(result[1]);

                                passed_balance = jsonObjectBalance.getJSONObject("data").getDouble("balance");

                                int balance_sign = 8;
                                if (passed_balance < 0) {
                                     balance_sign = -1;
                                } else if (passed_balance == 0) {
                                     balance_sign = 0;
                                } else {
                                     balance_sign = 1;
                                }

                                // Examples of the formula below: balance -100 with obligo 1000
                                // leaves 900; balance 200 with obligo 1000 leaves 800; balance
                                // -100 with obligo 0 takes the second form and gives 100.
                                obligo_value = jsonObjectObligo.getJSONObject("data").getDouble("obligo_value");
                                // The credit left is the obligo less the balance, as the customer details show it.
                                obligo_value = (passed_balance < 0 && obligo_value > 0) ? obligo_value + passed_balance : obligo_value - passed_balance;

                                // The total shown on screen is what is compared, with the ₪ sign
                                // stripped. If it cannot be parsed it counts as 0, and any
                                // positive credit left then allows sending.
                                String subtotal = subtotal_with_tax.getText().toString();
                                double subtotal_double ;
                                try{
                                    subtotal_double = Double.parseDouble(subtotal.replace("₪", ""));
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                    subtotal_double = 0.0;
                                }


                                // The check is strict: credit left equal to the total blocks the
                                // document.
                                if (obligo_value > subtotal_double && true){
                                    // Allowed: with enable_digital_signature the user first
                                    // confirms a recipient address, prefilled with the card's
                                    // address when it contains '@'; otherwise the document is sent
                                    // straight away.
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
                                                        document.setEmail_to(editText.getText().toString().trim());
                                                        document.sendDocument(Sales.this);
                                                    }
                                                });
                                        alert.show();
                                    } else {
                                        document.sendDocument(Sales.this);
                                    }
                                } else {
                                    // Refused: a negative credit is shown in brackets as a
                                    // positive number, so -250.0 shows as (250.0), next to the
                                    // document total.
                                    String s = String.valueOf(obligo_value);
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
                                // Unparseable replies also block the document.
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
                    // Same address prompt as in the credit-check path, without the check.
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
     * Adds the closed-document text to each line that has one, in place on the given list, and
     * returns that list. The text is wrapped as space, bracket, text, bracket, space, so 'Bolt'
     * with text T becomes 'Bolt (T) '; the endsWith test keeps a second call from adding it again.
     */
    private ArrayList<Item> updateItemListCloseDocument(ArrayList<Item> destList) {
        for (int i = 0 ; i < destList.size();i++) {
            String temp_string_item_addition = AdditionToStringFromClosedDocument(destList.get(i));
            if (temp_string_item_addition != null && !String.valueOf(destList.get(i).getItemName()).endsWith(" (" + temp_string_item_addition + ") ")) {
                destList.get(i).setItemName(destList.get(i).getItemName() + " (" + temp_string_item_addition + ") ");
            }
        }

        if (reciteRecyclerAdapter != null){
            reciteRecyclerAdapter.notifyDataSetChanged();
        }

        return destList;
    }

    /**
     * Gets the device position and turns it into an address for setLocation. When either location
     * permission is missing it only requests fine location and returns, so location stays unset;
     * otherwise MyLocation delivers a fix to the callback, which reverse-geocodes the first
     * matching address.
     */
    private void getCurrentLocation() {
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    Geocoder geocoder = new Geocoder(Sales.this, Locale.getDefault());
                    try {
                        List<Address> listAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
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

    /**
     * Joins the three address parts: A, B and C become 'A,  B, C.' with two spaces after the first
     * comma.
     */
    private void setLocation(String address1, String address2, String address3) {
        location = address1 + ",  "+ address2 + ", " + address3 + ".";

    }

    /**
     * Text naming the document a line was closed from, or null when its type, number or line is
     * missing or when close_document_setting_position_selected is 0. The text is the type name, a
     * fixed Hebrew label and the document number.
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
     * Name of a document type code. The configured without-VAT type is checked first, so it wins
     * over the switch; unknown codes give '*'. A code that is not a number throws
     * NumberFormatException to the caller.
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





    public void updateDocumentTotal(List<Item> items_list,Double document_global_discount) {
        double total_save = 0.0d;
        double temp_sub_total_x = 0.0;
        for (int i = 0; i < items_list.size(); i++) {
            try {
                total_save += Double.valueOf(items_list.get(i).getLineTotal());
            } catch (Exception c) {
                c.getCause();
            }
        }
        this.total_save = total_save;

        temp_sub_total_x = total_save;
        double temp_sub_total = total_save;
        if (document_global_discount != null || ((document_global_discount != null && document_global_discount != 0))){
            temp_sub_total = temp_sub_total - (document_global_discount * temp_sub_total / 100);
        } else {
            temp_sub_total = 0.0;
        }

        // subtotal_without_maam is the undiscounted sum, shown as the subtotal unless the
        // include-tax branch replaces it.
        double maam = 0,total_double =0, subtotal_without_maam = Const_Lib.roundDouble(total_save,2);

        // Position 9 of the document-type spinner takes a separate tax path: VAT is 0.17 of the
        // discounted line totals of only the non-exempt items, instead of 17% of the whole
        // discounted subtotal.
        if (spin_doc_type.getSelectedItemPosition() != 9 )
        {
            total_double = Const_Lib.roundDouble(temp_sub_total * 1.17,2);
            maam = Const_Lib.roundDouble((total_double - temp_sub_total),2);
        } else {
            // Position 9 example: a 100 line that is not exempt and a 50 exempt line with 10
            // percent off give VAT 17, then 15.3 after the discount, and a total of 135 + 15.3 =
            // 150.3.
            maam = getTotalPriceUnexemptVat(items_list);
            if (document_global_discount != null) maam -= maam * document_global_discount / 100;
            maam = Const_Lib.roundDouble(maam,2);
            total_double = Const_Lib.roundDouble(temp_sub_total + maam, 2);
        }


        tv_s_total.setText(getLocalCurrencySymbol() + subtotal_without_maam);
        // This label shows the discounted subtotal.
        tv_document_global_discount_converted_to.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(temp_sub_total, 2));


        if (permission_pref.getBoolean("enable_item_include_tax", false) && Document.radioGroupVatSelectedId == 0) {
            // The VAT contained in the discounted subtotal is extracted, and the result is taken
            // off the subtotal to show the net figure. For 117 the VAT is 17.
            double temp_tax_from_total = Const_Lib.roundDouble(temp_sub_total - temp_sub_total / 1.17d, 2);
            // With 135: 135 / 1.17 is 115.38, so the VAT shown is 19.62, the net 115.38 and the
            // total 135.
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
            // Only here, with VAT excluded, is the computed VAT added: 135 gives VAT 22.95 and a
            // total of 157.95.
            tv_maam.setText(getLocalCurrencySymbol() + maam);
            subtotal_with_tax.setText(getLocalCurrencySymbol() + Const_Lib.roundDouble(total_double, 2));
        }

        // The quantity label is recomputed from the field destList, not from the list passed in;
        // each quantity must parse.
        double total_quantity = 0d;
        if (this.destList != null){
            for (int i = 0; i < this.destList.size(); i++){
                total_quantity +=  Double.parseDouble(this.destList.get(i).getQuantity());
            }
            total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), total_quantity));
        }
    }

    /**
     * This sums the line total of every item not exempt from VAT and takes 17% of it. Example:
     * 100 plus 50 non-exempt gives 25.5. Each line total must parse as a double.
     */
    private double getTotalPriceUnexemptVat(List<Item> items_list) {
        double vat = 0d;
        for (int i = 0 ; i < items_list.size();i++){
            if (!items_list.get(i).isExempt_vat()){
                vat += Double.parseDouble(items_list.get(i).getLineTotal());
            }
        }
        vat *= 0.17;
        return vat;
    }

    /**
     * 17 percent of the amount, rounded to two places; 100 gives 17.0.
     */
    private double calculateTaxFromTotal(double taxTotal){
        return Const_Lib.roundDouble(taxTotal*0.17,2);
    }

    /**
     * Stores the price list number under the key 0 in CurrentDoc, the same key restoreLastDocument
     * writes, and sets Price_Text_Red.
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

    /**
     * Checks the create permission for the selected type code. Each flag defaults to allowed; type
     * 16 shares the orders flag, type 13 is allowed without a flag, and any other code is refused
     * without a message. A refused flag shows a snackbar and returns false.
     */
    public boolean checkUserPermissions(){
        SharedPreferences tempPref = getSharedPreferences("permissions_preferences", MODE_PRIVATE);

        int selected_doc_type = Constants.getDocumentType(this.spin_doc_type.getSelectedItemPosition());
        switch (selected_doc_type){

            case 1:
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
     * Shows a long bar with white text over the frame; its OK action has an empty listener, and
     * tapping it still closes the bar.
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
     * Points destList back at the adapter's list and returns it.
     */
    public List<Item> getDestList(){
        destList = reciteRecyclerAdapter.getList();
        return destList;
    }

    /**
     * Back closes an open menu first. With lines or a customer on screen it closes an open drawer
     * or else asks before leaving; leaving copies each line into lastDocument, after clearing its
     * items, keeps the VAT index and opens the dashboard without finishing this activity. An empty
     * screen closes the drawer or goes to the dashboard and finishes.
     */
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
     * Rebuilds the last document from storage. A local LastDocument, not the static field, reads
     * the stored rows. Each of the three later stages returns false on failure and keeps what
     * earlier stages did; true means all of them ran.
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
                // Without a customer the card is loaded from the local database by the stored card
                // code; its code and name are then overwritten with the stored values.
                passedBp = handler.getBPCard(lastDocument.getCardCode_FromPrefrences());
            }

            passedBp.setCardCode(lastDocument.getCardCode_FromPrefrences());
            passedBp.setCardName(lastDocument.getCardName_FromPrefrences());

            SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
            // The price list number goes under key 0, as in updatePricesByBP.
            editor.putString("0",String.valueOf(passedBp.getPriceListNum()));
            editor.commit();

            // A progress dialog, which opens the catalog, is shown only when none is held.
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
            // The stored value is a spinner position and is set back directly.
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
            // Each stored row becomes a new Item; prices come from the stored gross and net
            // values, and the item price uses the gross one.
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
            // Lines are ordered by getDb_id before the adapter is told; destList must still be the
            // adapter's list for the change to show.
            Collections.sort(destList, new Comparator<Item>() {
                @Override
                public int compare(final Item object1, final Item object2) {
                    return Integer.compare(object1.getDb_id(), object2.getDb_id());
                }
            });
            reciteRecyclerAdapter.notifyDataSetChanged();

            // The discount passes through the field and back, so both hold the same value before
            // the totals run.
            document_global_discount = lastDocument.getDocumentDiscount();
            ed_document_global_discount.setText(String.valueOf(lastDocument.getDocumentDiscount()));
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());


            if (document_global_discount != null) {
                updateDocumentTotal(destList, document_global_discount);
            } else {
                updateDocumentTotal(destList, 0.0);
            }

            if (destList != null) {
                double totalQuantity = 0.0;
                for (int i = 0; i < destList.size(); i++) {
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

    /**
     * Puts a saved document on screen. The stored last document is cleared and marked not
     * restorable, then the given object becomes the static lastDocument and its rows are read.
     * Each stage returns false on failure, keeping what earlier stages did.
     */
    private boolean displaySavedDocument(LastDocument lastDocument) {


        lastDocument.clearLastDocument();
        lastDocument.setRestorable(false);


        ArrayList<LastDocument> lastDocumentArrayList = new ArrayList<LastDocument>();

        try {

            lastDocumentArrayList = lastDocument.getList();
            Sales.lastDocument = lastDocument;

        } catch (Exception e) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + e.getMessage());
            return false;
        }

        try {
            // The customer's code, name, type and price list come from the saved document, on the
            // current card or a new one, and then go through the normal customer setup.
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
            // Maps the saved type code to a spinner position: the configured without-VAT type
            // gives 9, and 1→3, 2→6, 3→5, 4→2, 5→4, 6→0, 7→1, 8→7; any other value is used as the
            // position unchanged.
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
            // A missing comment can come back as the text null, which is cleared.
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
                    // Each line is written to the current lastDocument again and takes the id it
                    // returns; if that fails the line keeps its saved id.
                    newItem.set_id(Sales.lastDocument.addItem(newItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                destList.add(newItem);


            }

            reciteRecyclerAdapter.notifyDataSetChanged();

            // Totals use the current text of the discount field; the saved discount is not loaded
            // here.
            document_global_discount=Double.valueOf(ed_document_global_discount.getText().toString());


            if (document_global_discount != null) {
                updateDocumentTotal(destList, document_global_discount);
            } else {
                updateDocumentTotal(destList, 0.0);
            }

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
     * True when any line has the given item code; lines without a code are skipped.
     */
    public boolean listContainsItem(ArrayList<Item> list, String itemCode){
        for (Item str: list)
        {
            if (str.getItemCode()!= null && str.getItemCode().equals(itemCode))
                return true;
        }
        return false;
    }

    /**
     * Hands the item-history reply to Service_Update_Item_History with the application context.
     */
    @Override
    public void on_Get_Item_History_Finished(String result) {
        Service_Update_Item_History.startAction_Update_Item_History(getApplicationContext(), result);
    }

    /**
     * The document number and is_receipt false are saved for printing whether or not the download
     * worked. On success the document view opens with pdfNUMBER and the spinner's type; on failure
     * a fixed Hebrew message is shown.
     */
    @Override
    public void on_Download_Document_PDF_Finished(boolean response, String filepath, String DocNum, String docEntry, String cardCode) {
        preferences = getSharedPreferences("printer_settings", MODE_PRIVATE);

        SharedPreferences.Editor ed2 = preferences.edit();
        ed2.putString("doc_number", String.valueOf(DocNum));
        ed2.putBoolean("is_receipt", false);
        ed2.commit();


        if (response) {

            Intent intent = new Intent(this, DocumentHTML.class);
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

    /**
     * Makes the given card the document's customer. The card is stored first; if
     * checkCustomerLimitation blocks the current type the method stops there. Otherwise it starts
     * the history sync, balance request and discount dialog, clears close-document selections,
     * sets VAT for exempt cards, resets the mail and custom-name fields, fills the header and
     * price list, updates lastDocument and opens the catalog. onCreate and displaySavedDocument
     * call it too.
     */
    @Override
    public void onBPDetails_Dialog_Dismissed(BPCard passedBp) {

        this.passedBp = passedBp;

        if(checkCustomerLimitation(spin_doc_type.getSelectedItemPosition()))
            return;

        syncItemHistory(passedBp.getCardCode());
        check_customer_balance();
        check_discout_percent(passedBp);


        Dialog_Close_Documents.clear();
        temp_include_vat = false;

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

        lastDocument.setBpCard(passedBp, tSP.getText().toString());
        lastDocument.setRestorable(true);

        if (findViewById(R.id.main_small_device) != null){
            animateReciteIn();
        }

        dialog_progress = new Open_ItemsFragment_Dialog(this);
        dialog_progress.show();

    }

    @Override
    public void setEmail_to_send_in_document(String temp_email_to) {
        this.temp_email_to = temp_email_to;
    }

    /**
     * Blocks spinner positions 3, 5 and 6 for cards of type 70 when limited_customers is set: the
     * spinner goes back to 0, a fixed Hebrew alert is shown and true is returned. Any other case
     * returns false. The argument is a spinner position.
     */
    boolean checkCustomerLimitation(int docType) {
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

    /**
     * Clears the balance text and shows the progress bar, then requests balance and obligo for the
     * current card on the thread pool; on_Get_BP_Cumulative_Balance_Finished hides the bar again.
     * passedBp must not be null.
     */
    private void check_customer_balance()
    {
        customer_balance.setText("");
        progress_balance.setVisibility(View.VISIBLE);
        new Task_Get_BP_Cumulative_Balance(Sales.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", passedBp.getCardCode());
    }

    /**
     * Offers the card's discount and a price-list sync in one dialog. A card with no discount and
     * price list 0 gets no dialog. The discount part shows only for a non-zero discount, the
     * price-list part only for a list other than 0.
     */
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
        if(bp_card.getDiscountPercent() == 0 && p_list_id.equals("0")){    // Check if BP has special price list and has discount
            // The dialog was never shown, so dismissing it has no visible effect.
            dialog.dismiss(); // If customer has no discount or price list dismiss
        }else{
            // Check if BP has a price list
            if(p_list_id.equals("0")){
                layout_price_list_container.setVisibility(View.GONE);
                cb_sync_customer_price_list.setChecked(false);
            }else{

                // The last sync date is stored per list under last_sync_price_list_id_ followed by
                // the list number; an empty value shows in red as not synced.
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
                        last_sync = df.parse(last_sync_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both dates are parsed from dd-MM-yyyy, so the difference is in whole days. A
                    // date stored 8 days ago gets ', ' plus the sync_before text, 8 and the days
                    // text, in red because it is over 6. If parsing fails the difference comes out
                    // as about 0 and nothing is added.
                    long different = currentDate.getTime() - last_sync.getTime();

                    long secondsInMilli = 1000;
                    long minutesInMilli = secondsInMilli * 60;
                    long hoursInMilli = minutesInMilli * 60;
                    long daysInMilli = hoursInMilli * 24;

                    long elapsedDays = different / daysInMilli;

                    if(elapsedDays > 0){
                        String last_sync_before = getResources().getString(R.string.sync_before);
                        String days = getResources().getString(R.string.sync_days);
                        last_sync_p_list_id.setText(date_preferences.getString("last_sync_price_list_id_" + p_list_id, "") + ", " + last_sync_before + " " + elapsedDays + " " + days);
                    }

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

                        // Applying the discount needs enable_discount_document; without it a bar
                        // shows on the dialog, the box is unchecked and the dialog stays open
                        // without syncing.
                        permission_pref = getSharedPreferences("permissions_preferences", 0);
                        boolean has_permission = permission_pref.getBoolean("enable_discount_document", false);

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
                        // The card's percentage goes into the discount field, whose watcher
                        // recomputes the totals.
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
        handler.insertSinglePriceList(jsonObject,  true);
    }

    /**
     * After the price list is stored, a chosen customer gets the catalog reopened and, on small
     * devices, the receipt slides out; the fixed Hebrew completion message is shown in either
     * case.
     */
    @Override
    public void on_InsertSinglePriceList_Finished()
    {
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

        // The catalog is found by tag; when it is not on screen a new, unattached instance
        // receives the call instead.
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
        // Same lookup: the group list is requested from the catalog fragment by tag, or from a new
        // unattached instance when none is on screen.
        ItemsCataloge fragment = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        if(fragment == null)
            fragment = new ItemsCataloge();
        fragment.getGroupItemsList(GroupNumber);
    }


    /**
     * Shows the customer's balance, obligo and credit left when show_payment_notifications is on.
     * The balance shows as a positive number, in brackets when negative; credit left uses the same
     * rule as the obligo check. Example: balance -300 with obligo 1000 shows (300.0) and 700;
     * balance 1200 with obligo 1000 gives -200, shown in red with a warning.
     */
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
            double balance = this.balance;
            double obligo_value = this.obligo_value;
            double originalBalance = balance;
            // balance is a local copy of the field and is changed here to its absolute value.
            // originalBalance keeps the sign for the bracket display and the credit calculation
            // below.
            if(balance < 0){
                balance = balance * -1;
            }
            tv_balance.setText(String.valueOf(balance));
            if (originalBalance < 0.0d) {
                tv_balance.setText("(" + balance + ")");
            }

            // Set obligo
            tv_obligo_value.setText(String.valueOf(obligo_value));

            // Set obligo - balance
            if (originalBalance < 0.0d && this.obligo_value > 0.0d) {
                // This test reads the field, not the local copy; both hold the same value at this
                // point.
                obligo_value += originalBalance;
            }else{
                double obligo_minus_balance = obligo_value - originalBalance;
                obligo_value = obligo_minus_balance;
            }
            tv_obligo_minus_balance.setText(String.valueOf(obligo_value));

            if(obligo_value < 0.0){
                tv_warning_minus_obligo.setVisibility(View.VISIBLE);
                tv_warning_minus_obligo.setText("הערה - לקוח בחריגה!");
                tv_warning_minus_obligo.setTextColor(Color.WHITE);
                tv_obligo_minus_balance.setTextColor(Color.RED);
            }else{
                String green = "#2baf2b";
                tv_obligo_minus_balance.setTextColor(Color.parseColor(green));
            }

            // Offline, the figures are blanked and the warning line shows the no-internet text
            // instead.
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


    /**
     * Reads balance and obligo from the two replies. Both are reset to 0 first, so a parse failure
     * leaves zeros and shows the not-found text in grey. The payment dialog is offered after every
     * reply, whatever the outcome.
     */
    @Override
    public void on_Get_BP_Cumulative_Balance_Finished(String json_cumulative, String json_obligo, boolean success) {

        JSONObject json_object_cumulative = null;
        JSONObject json_object_obligo = null;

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
                // The label shows the absolute balance, in brackets when it is negative: -50.0
                // shows as (50.0).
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
        show_bp_payment_notifications_Dialog(passedBp);
    }


    /**
     * Saves whether the receipt was open on small devices, the run-once flag and the spinner
     * position, and writes the current lines into the stored document copy before the state is
     * saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if(findViewById(R.id.main_small_device) != null) {
            outState.putBoolean("receipt_is_open", isReciteOpen());
        }
        outState.putBoolean("orientation_happend", orientationHappend);
        outState.putInt("document_type", spin_doc_type.getSelectedItemPosition());
        saveDocument();
        super.onSaveInstanceState(outState);
    }

    /**
     * Reopens the receipt on small devices when it was open before.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if(savedInstanceState != null && findViewById(R.id.main_small_device) != null && savedInstanceState.getBoolean("receipt_is_open")){
            animateReciteIn();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Symbol for the local_currency setting, with a space on each side; unknown values give the
     * shekel sign. Code that reads a label back strips the trimmed symbol, and Double.valueOf
     * ignores the spaces left around the number.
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

    /**
     * Converts a line total to the local currency by dividing by the item's rate when its currency
     * differs and the rate is not 0: 100 at rate 4 becomes 25.0. A total that does not parse is
     * left unchanged.
     */
    public void fixItemPricesByCurrency(Item i)
    {
        if(settingsPreferences == null)
            settingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        String resCurrency = settingsPreferences.getString("local_currency","ILS");
        try
        {
            double price = Double.valueOf(i.getLineTotal());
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
     * Resets the screen to an empty document with no customer. Setting the discount to 0 fires its
     * watcher; the list is cleared in place, so the shared adapter empties too, and the totals are
     * recomputed with 0. A new customers fragment is then added over the frame and put on the back
     * stack.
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

        // The VAT index goes back to the settings default for the next document.
        Document.radioGroupVatSelectedId = getRadioButtonIncludeTaxIndex();

        Dialog_Close_Documents.clear();
        ItemsCataloge frag = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
        if (frag != null) {
            frag.refresh();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        BPartnersFragment fragmentFind = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
        BPartnersFragment fragment = new BPartnersFragment();
        transaction.add(R.id.frame_layout_sales, fragment, "bpFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("bpFragment");
        transaction.commit();
    }

    /**
     * Acts only while the close-documents dialog is showing: checked items join
     * openDocumentsArrayList and unchecked ones leave it, then the line is added to or removed
     * from the document.
     */
    public void get_document_details (Item item) {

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
     * Quantity text of the first line with this code, or an empty string when there is none.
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

    /**
     * Adds one unit of an item in fast mode. A line with the same code gets its quantity raised by
     * 1; otherwise a new line with quantity 1 is added and stored in lastDocument. Totals are
     * recomputed either way.
     */
    public void addFastModeItem(Item item, final int line, double discount) {
        final Item mItem = new Item();
        mItem.setItemCode(item.getItemCode());
        mItem.setItemName(item.getItemName());
        mItem.setItemImageLink(item.getItemImageLink());
        mItem.setItemBarCode(item.getItemBarCode());
        mItem.setItemPartNumber(item.getItemPartNumber());
        mItem.setItemGroupId(item.getItemGroupId());
        mItem.setItemStoreNumber(item.getItemStoreNumber());
        mItem.setTaxCode(item.getTaxCode());
        mItem.setClosedDocumentLine(item.getClosedDocumentLine());
        mItem.setClosedDocumentNum(item.getClosedDocumentNum());
        mItem.setClosedDocumentType(item.getClosedDocumentType());
        mItem.setItemCost(item.getItemCost());
        mItem.setPriceListCode(item.getPriceListCode());
        mItem.setCurrency(item.getCurrency());
        mItem.setItemDescription(item.getItemDescription());
        mItem.setItemLocation(item.getItemLocation());
        mItem.setCurrency_id(item.getCurrency_id());
        mItem.setSale_mtc(item.getSale_mtc());
        mItem.setExempt_vat(item.isExempt_vat());


        // With enable_attach_barcode_to_item_name the barcode goes in front of the name.
        if (permission_pref.getBoolean("enable_attach_barcode_to_item_name", false)) {
            mItem.setItemName(item.getItemBarCode() + " " + item.getItemName());
        } else {
            mItem.setItemName(item.getItemName());
        }

        // With the warehouse-location setting, when the stored selected_doc_type code is in the
        // chosen set, the location is added in brackets. That name is built from the item's own
        // name, so it replaces the barcode prefix set above.
        if (settingsPreferences.getBoolean("switch_add_item_location_in_warehouse_do_document", false)) {
            Set<String> selectedDocSet = settingsPreferences.getStringSet("warehouse_location_selected_set", null);
            String selectedDocTypeValue = String.valueOf(pref.getInt("selected_doc_type", 0));
            if (selectedDocSet != null) {
                for (int i = 0; i < selectedDocSet.size(); i++) {
                    if (selectedDocSet.contains(selectedDocTypeValue)) {
                        if (item.getItemLocation() != null) {
                            if (!item.getItemLocation().isEmpty()) {
                                mItem.setItemName(item.getItemName() + " (" + item.getItemLocation() + ")");
                                break;
                            }
                        }
                    }
                }
            }
        }


        // Without a list nothing is added, though the copy above is built.
        if (destList == null) {
            return;
        }
        try {
            // The price is grossed up by the discount: 90 with a 10 percent discount gives 90 ×
            // 100 / 90 = 100.0. The net price is set from the item's gross price.
            String price = String.valueOf(Const_Lib.roundDouble((((Double.valueOf(item.getItemPrice())) * 100d) / (100 - discount)), 2));//Round to 2 decimal  Item price
            mItem.setItemPrice(price);
            mItem.setItemNetoPrice(item.getItemBrutoPrice());
            mItem.setDiscountPrecent(discount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // if list include item with itemcode i want to update quantity inset of add
        if (listContainsItem(destList, mItem.getItemCode())) {
            // An existing line keeps its own net price: quantity 2 at net 15 becomes 3 with a line
            // total of 45.
            int pos = -1;

            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getItemCode() != null) {
                    if (destList.get(i).getItemCode().equals(mItem.getItemCode())) {
                        pos = i;
                        break;
                    }
                }
            }
            if (pos > -1) {
                Double parseQuantity = Double.valueOf(destList.get(pos).getQuantity());
                destList.get(pos).setQuantity(String.valueOf(parseQuantity + 1));
                Double lineTotal = Double.valueOf((destList.get(pos).getQuantity())) * Double.valueOf(destList.get(pos).getItemNetoPrice());
                destList.get(pos).setLineTotal(String.valueOf(lineTotal));
                mItem.setLineNum(destList.get(pos).getLineNum());
                if (reciteRecycler.getAdapter() != null) {
                    reciteRecycler.getAdapter().notifyItemChanged(pos);
                }
                // scroll the recycler view to the updated row
                int finalPos = pos;
                reciteRecycler.postDelayed(() -> reciteRecycler.scrollToPosition(finalPos), 10);

                if (lastDocument != null) {
                    // The stored copy is updated with the line, the caller's line number and the
                    // discount.
                    lastDocument.updateItem(destList.get(pos), line, String.valueOf(discount), destList.get(pos).getItemNetoPrice());
                }
            }
        } else {
            // A new line starts at quantity 1.0, so its total equals the net price.
            mItem.setQuantity("1.0");
            Double lineTotal = Double.valueOf((mItem.getQuantity())) * Double.valueOf(mItem.getItemNetoPrice());
            mItem.setLineTotal(String.valueOf(lineTotal));
            mItem.setItemNetoPrice(mItem.getItemNetoPrice());

            if (reciteRecycler.getAdapter() != null) {
                reciteRecycler.getAdapter().notifyDataSetChanged();
            }

            // The line takes the id that lastDocument returns when storing it.
            long _id = lastDocument.addItem(mItem);
            mItem.set_id(_id);

            destList.add(mItem);


            reciteRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1);
                }
            }, 10);

        }
        // Re-reads the global discount from the text field on every change; an empty or
        // non-numeric field counts as 0.0.
        try {
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        } catch (NumberFormatException e) {
            document_global_discount = 0.0;
        }
        if (document_global_discount != null) {
            updateDocumentTotal(destList, document_global_discount);
        } else {
            updateDocumentTotal(destList, 0.0);
        }
        button_clear_receipt.setVisibility(View.VISIBLE);

    }

    /**
     * Takes one unit off the line with this code and stores the change. The line stays in the list
     * even when its quantity reaches 0 or below. Totals are recomputed whenever the list is not
     * null.
     */
    public void removeFastModeItem(Item item) {
        if (destList == null) {
            return;
        }
        if (listContainsItem(destList, item.getItemCode())) {
            int pos = -1;
            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getItemCode() != null) {
                    if (destList.get(i).getItemCode().equals(item.getItemCode())) {
                        pos = i;
                        break;
                    }
                }
            }
            if (pos > -1) {
                Double parseQuantity = Double.valueOf(destList.get(pos).getQuantity());
                destList.get(pos).setQuantity(String.valueOf(parseQuantity - 1));
                Double lineTotal = Double.valueOf((destList.get(pos).getQuantity())) * Double.valueOf(destList.get(pos).getItemNetoPrice());
                destList.get(pos).setLineTotal(String.valueOf(lineTotal));
                if (reciteRecycler.getAdapter() != null) {
                    reciteRecycler.getAdapter().notifyItemChanged(pos);
                }
                if (lastDocument != null) {
                    lastDocument.updateItem(destList.get(pos), 0, "0", destList.get(pos).getItemNetoPrice());
                }
            }
        }
        try {
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        } catch (NumberFormatException e) {
            document_global_discount = 0.0;
        }
        if (document_global_discount != null) {
            updateDocumentTotal(destList, document_global_discount);
        } else {
            updateDocumentTotal(destList, 0.0);
        }
    }

    /**
     * Adds a checked close-documents item as a new line, storing it in lastDocument and taking its
     * db id, or removes lines that match an unchecked item's closed type, number and line. Totals
     * are then recomputed with a 0 discount rather than the field's value.
     */
    private void add_item_to_document(Item item) {
        if (destList != null) {
            if (item.isChecked()) {
                lastDocument.addItem(item);
                item.setDb_id(lastDocument.getDb_id());
                destList.add(item);
                reciteRecyclerAdapter.setList(destList);
                reciteRecyclerAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < destList.size(); i++) {
                    try {
                        if (destList.get(i).getClosedDocumentType().equals(item.getClosedDocumentType()) && destList.get(i).getClosedDocumentNum().equals(item.getClosedDocumentNum())
                                && destList.get(i).getClosedDocumentLine().equals(item.getClosedDocumentLine())) {
                            lastDocument.deleteItem(item);
                            destList.remove(i);
                            reciteRecyclerAdapter.notifyItemRemoved(i);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                reciteRecyclerAdapter.notifyDataSetChanged();
            }
            updateDocumentTotal(destList, 0d);
        }
    }


    /**
     * A search intent goes to the customers fragment when it is added, else to the catalog when it
     * is added and the query is not null; any other new intent finishes this screen and starts a
     * fresh one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            BPartnersFragment BPartnersFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
            if (BPartnersFragment != null && BPartnersFragment.isAdded()) {
                BPartnersFragment.doSearch(query, true);
            } else {
                ItemsCataloge items_Catalog = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
                if (items_Catalog != null && items_Catalog.isAdded()) {
                    if (query != null) {
                        items_Catalog.doSearch(query, true);
                    }
                }
            }
        } else {
            finish();
            startActivity(new Intent(Sales.this, Sales.class));
        }
    }

    /**
     * Matches the whole text against the platform email pattern.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Default VAT index: the include_tax setting with enable_item_include_tax, otherwise 2 for
     * excluded VAT.
     */
    private int getRadioButtonIncludeTaxIndex() {

        if (permission_pref.getBoolean("enable_item_include_tax", false)) {
            return settingsPreferences.getInt("include_tax", 0);
        } else {
            return 2;
        }
    }

    /**
     * Default mail-to-customer mode: the stored setting with enable_send_auto_mail_to_client,
     * otherwise 1.
     */
    private int getRadioButtonSendAutoMailToClient() {
        if (permission_pref.getBoolean("enable_send_auto_mail_to_client", false)) {
            return settingsPreferences.getInt("auto_address_to_send_mail_to_client", 0);
        } else {
            return 1;
        }
    }

    /**
     * Asks whether to mail the customer; the ok button answers true and cancel false, and both
     * close the dialog.
     */
    private void dialogSendMailToClient(Post_Callback_From_Mail_To_Client_Dialog post_callback_from_mail_to_client_dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_mail_to_client, null);
        builder.setView(view);
        MaterialButton cnc_btn = view.findViewById(R.id.dmtc_cancel_btn);
        MaterialButton iv_no_btn = view.findViewById(R.id.dmtc_ok_btn);

        AlertDialog show_docs_dialog = builder.create();
        show_docs_dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation; //style id
        iv_no_btn.setOnClickListener(view1 -> {
            post_callback_from_mail_to_client_dialog.onSelected(true);
            show_docs_dialog.dismiss();
        });

        cnc_btn.setOnClickListener(v -> {
            post_callback_from_mail_to_client_dialog.onSelected(false);
            show_docs_dialog.dismiss();
        });
        show_docs_dialog.show();
    }

    /**
     * With enable_send_auto_mail_to_client, mode 0 mails the customer, 1 does not and 2 asks
     * first; any other mode creates nothing. Without the permission the document is created with
     * sendMailToClient as it stands.
     */
    private void beforeCreateDocument() {
        if (permission_pref.getBoolean("enable_send_auto_mail_to_client", false)) {
            switch (this.radioGroupSelectedAutoMailToClient) {
                case 0:
                    sendMailToClient = true;
                    createDocument();
                    break;
                case 1:
                    sendMailToClient = false;
                    createDocument();
                    break;
                case 2:
                    dialogSendMailToClient(new Post_Callback_From_Mail_To_Client_Dialog() {
                        @Override
                        public void onSelected(boolean isTrue) {
                            if (isTrue) {
                                sendMailToClient = true;
                            } else {
                                sendMailToClient = false;
                            }
                            createDocument();
                        }
                    });

                    break;
                default:
                    break;
            }
        } else {
            createDocument();
        }
    }

    /**
     * Receives the answer of dialogSendMailToClient.
     */
    public interface Post_Callback_From_Mail_To_Client_Dialog {
        void onSelected(boolean isTrue);
    }

    /**
     * Looks up a card by code among all cards of the given agent. When none matches, the pre-N
     * branch returns an empty new BPCard, while the stream branch returns null, so callers see
     * different results by API level.
     */
    private BPCard getBpCardByCustomerID(String buyerCardCode, String agentId) {
        BPCard bpCard = new BPCard();
        BPCardList allBuyers = handler.getAllCards(0, agentId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (int i = 0; i < allBuyers.getBp_list().size(); i++) {
                if (Objects.equals(allBuyers.getBp_list().get(i).getCardCode(), buyerCardCode)) {
                    bpCard = allBuyers.getBp_list().get(i);
                    break;
                }
            }
            return bpCard;
        } else {
            bpCard = allBuyers.getBp_list().stream()
                    .filter(exist_bp_card -> Objects.equals(exist_bp_card.getCardCode(), buyerCardCode)).findFirst().orElse(null);

        }
        return bpCard;
    }

    /**
     * Writes the current lines into the document copy kept in Temp_values and marks that an
     * orientation change happened. The copy is left as it was when there are no lines or no stored
     * copy.
     */
    private void saveDocument() {

        SharedPreferences pref = getSharedPreferences("Temp_values", 0);
        SharedPreferences.Editor editor = pref.edit();

        String result = pref.getString("document_copy_to_json", null);
        String new_result = saveItemIntoJson(result);

        if (new_result != null) {
            editor.putString("document_copy_to_json", new_result);
        }
        editor.putBoolean("save_documents_preferences_orientation_happened", true);
        editor.commit();
    }

    /**
     * Works on a copy of destList; returns null when there are no lines, no stored copy, or the
     * copy cannot be rebuilt.
     */
    private String saveItemIntoJson(String result) {
        List<Item> itemsList = new ArrayList<>();
        itemsList.addAll(destList);
        if (itemsList.size() > 0) {
            if (result != null) {
                JSONObject new_doc = createNewJsonObject(result, itemsList);
                return new_doc != null ? new_doc.toString() : null;
            }
        }
        return null;
    }

    /**
     * Only a stored reply with error_code 0 is changed: its data.items array is replaced and the
     * whole object returned. Any other code or a JSON error gives null.
     */
    private JSONObject createNewJsonObject(String result, List<Item> destinationList) {

        try {
            JSONObject obj = new JSONObject(result);
            int error_code = obj.getInt("error_code");
            if (error_code == 0) {
                JSONObject new_obj = obj.getJSONObject("data");
                new_obj.remove("items");
                new_obj.put("items", createItemList(destinationList));
                return obj;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    /**
     * Line numbers start at 1 and follow list order.
     */
    private JSONArray createItemList(List<Item> destinationList) {
        JSONArray result_item = new JSONArray();
        for (int k = 0; k < destinationList.size(); k++) {
            Item item = destinationList.get(k);
            JSONObject new_item = createItemJSONObject(item, (k + 1));
            result_item.put(new_item);
        }
        return result_item;
    }

    /**
     * The gross price fills both bruto_price_nis and total_line. Putting null removes the mapping
     * in org.json, so catalog_number is absent. Prices and quantity must parse as doubles.
     */
    private JSONObject createItemJSONObject(Item item, int k) {
        JSONObject result = new JSONObject();
        try {
            result.put("bruto_price_nis", Double.parseDouble(item.getItemBrutoPrice()));
            result.put("catalog_number", null);
            result.put("description", item.getItemName());
            result.put("discount", item.getDiscountPrecent());
            result.put("item_id", item.getItemCode());
            result.put("line", k);
            result.put("mtc_code", item.getSale_mtc());
            result.put("price_mtc", 0);
            result.put("price_nis", Double.parseDouble(item.getItemPrice()));
            result.put("quantity", Double.parseDouble(item.getQuantity()));
            result.put("storage_id", item.getItemStoreNumber());
            result.put("total_line", Double.parseDouble(item.getItemBrutoPrice()));
        } catch (JSONException e) {
            return null;
        }

        return result;
    }


    @Override
    public void on_Get_PDF_Finished(boolean show_dialog) {
    }


    /**
     * Spinner position to type code, the same mapping as the selection listener. Position 9 gives
     * the configured without-VAT type; position 8 without enable_support_suppliers shows a message
     * and gives 0; unknown positions give 6.
     */
    private int getDocumentTypeByPosition(int selected_capture_pos) {
        switch (selected_capture_pos) {
            case 9:
                return permission_pref.getInt("permissions_doc_type_without_vat", -1);
            case 8:
                if (permission_pref.getBoolean("enable_support_suppliers", true)) {
                    return 13;
                } else {
                    showSnackBar("אין הרשאה לתעודת הזמנה מספק");
                }
                return 0;
            case 7:
                return 8;
            case 6:
                return 2;
            case 5:
                return 3;
            case 4:
                return 5;
            case 3:
                return 1;
            case 2:
                return 4;
            case 1:
                return 7;
            default:
                return 6;
        }
    }


    // Progress dialog that opens the items catalog once it gains window focus
    private class Open_ItemsFragment_Dialog extends Dialog {
        private boolean Is_Items_Catalog_run = false;
        /**
         * Chooses which arguments the catalog gets; it is flipped after its first use.
         */
        private boolean IsPriceListSelected = false;


        /**
         * Both constructors show the static progress layout with no title and a transparent
         * background; this one leaves the price-list flag false.
         */
        public Open_ItemsFragment_Dialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.static_progress_dialog);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        }

        public Open_ItemsFragment_Dialog(Context context, boolean IsPriceListSelected) {
            super(context);
            this.IsPriceListSelected = IsPriceListSelected;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.static_progress_dialog);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        /**
         * On a window focus change the catalog fragment replaces the frame content and joins the
         * back stack. With the price-list flag the catalog gets isPriceListSelected and the flag
         * is flipped, so a later focus change builds it with showIconHistory instead.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            if (!Is_Items_Catalog_run) {
                if (IsPriceListSelected) {
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ItemsCataloge items_Catalog = new ItemsCataloge();
                        Bundle args = new Bundle();
                        args.putBoolean("isPriceListSelected", IsPriceListSelected);
                        items_Catalog.setArguments(args);
                        IsPriceListSelected = !IsPriceListSelected;
                        ft.replace(R.id.frame_layout_sales, items_Catalog, "itemCatalog");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.addToBackStack("itemCatalog");
                        ft.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ItemsCataloge items_Catalog = new ItemsCataloge();
                        Bundle args = new Bundle();
                        args.putBoolean("showIconHistory", true);
                        items_Catalog.setArguments(args);
                        ft.replace(R.id.frame_layout_sales, items_Catalog, "itemCatalog");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.addToBackStack("itemCatalog");
                        ft.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


        }
    }

}
