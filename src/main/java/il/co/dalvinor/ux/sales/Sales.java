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

/**
 * Main sales screen; it acts as the callback target for the document, PDF, balance, price list and
 * ledger tasks and for the catalog, details and close-documents dialogs it opens.
 */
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
    private String TOKEN;
    private String SERVER_URL;

    private Snackbar snackbar;
    private LinearLayout reciteLayout;
    private RecyclerView reciteRecycler;
    private ReciteItemsAdapter reciteRecyclerAdapter;
    private ArrayList<Item> destList;
    private Item passedItem;

    //db handlers
    private DB_QuateVo_Handler handler;
    private DB_Handler local_handler;


    private TextView total_text_quantity;
    private TextView tn, tSP;
    private Spinner spin_doc_type;
    private Activity mActivity;
    /**
     * Records whether the screen was recreated by an orientation change.
     */
    private boolean orientationHappend;

    //permissions
    private final int PERMISSION_ACCESS_FINE_LOCATION = 57;

    //shared preferences
    private SharedPreferences permission_pref, pref;
    private SharedPreferences preferences;
    private String pdfNUMBER;

    /**
     * Defaults to false until the VAT choice is made.
     */
    private boolean temp_include_vat = false;


    //saved documents

    public static boolean display_saved_document;


    /**
     * Static, so the price list choices are shared across instances of this activity and outlive
     * any single one.
     */
    public static ArrayList<PriceListListObject> pricae_list_number_spinner;


    /**
     * Defaults to false until an email address has been entered in the mail dialog.
     */
    private boolean dialog_mail_inserted = false;
    private SharedPreferences settingsPreferences;

    public ArrayAdapter<PriceListListObject> price_list_adapter;

    private String email_auto;
    private CardView reciteBPCard;
    private TextView customer_balance;
    private ImageButton button_custom_bpName;

    //collapsible totals
    private LinearLayout totals;
    private ImageView btn_info_profit, collapse_totals;
    private FloatingActionMenu menu1;
    private LinearLayout global_discount_tv_holder;
    private EditText ed_comments;
    private TextWatcher comments_watcher;
    private TextView tv_document_global_discount_converted_to;
    private TextView tv_maam, tv_s_total;
    private Double document_global_discount;
    private EditText ed_document_global_discount;
    private TextWatcher ed_document_global_discount_watcher;
    private ImageView bp_photo_iv;
    private FrameLayout frameLayout;
    Animation shake;
    Animation scale_up;
    private ItemDetails_Dialog itemDetails_dialog;
    private Dialog dialog;
    private BPDetails_Dialog bpDetails_dialog;
    private int radioGroupSelectedAutoMailToClient;
    /**
     * The rotation values are used as degrees for view animations: plus 90 and minus 180.
     */
    long rotation_plus_degree = 90;
    long rotation_minus_degree = -180;
    private ImageButton sales_close_documents_button;
    private FloatingActionButton button_showDocument;
    private ImageButton button_custom_setting, button_clear_receipt;
    private String custom_bp_name;
    private String custom_bp_address;
    private ArrayList<Item> openDocumentsArrayList;
    private ArrayList<Item> open_doc_arr;
    private double obligo_value, balance;
    private BPCard passedBp;
    private Dialog_Close_Documents dialog_close_documents;
    private ProgressBar progress_balance;
    private FloatingActionButton expand_collapse_totals;
    private String location;
    private ItemGroupList itemGroupList;


    /**
     * Static progress dialog, reachable from outside this activity without holding a reference to
     * it.
     */
    public static Open_ItemsFragment_Dialog dialog_progress;
    private boolean canEnableEditPrice;
    private boolean reciteIsOpen;

    /**
     * Starts at price list code 1 until a customer's own price list is known.
     */
    private int customerPriceListCode = 1;
    /**
     * Static, so the last document stays reachable after this activity is recreated.
     */
    public static LastDocument lastDocument;
    /**
     * Mail to the client is off by default and is only sent when this flag is turned on.
     */
    private boolean sendMailToClient = false;
    private String temp_email_to;
    private TextView subtotal_with_tax;

    /**
     * Running total that starts at 0 for each activity instance.
     */
    double total_save = 0;


    /**
     * Receiver for local broadcasts; only the "update_image_finished" action does anything, every
     * other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an intent without an action is dropped here, so the string switch
            // below never sees a null and cannot throw.
            if (intent != null && intent.getAction() != null) {
                String case_action = intent.getAction();
                int case_number;
                // The action string is first mapped to a small case number and then handled in a
                // second switch, so more actions can be added by extending both switches.
                switch (case_action) {

                    case "update_image_finished":
                        //refresh image
                        case_number = 0;
                        break;

                    default:
                        // -1 marks an unknown action and falls through to the empty default of the
                        // second switch.
                        case_number = -1;
                        break;


                }

                switch (case_number) {
                    case 0:
                        // The "item" extra may be missing or null; in that case neither the
                        // details dialog nor the catalog is touched.
                        Item item = (Item) intent.getSerializableExtra("item");
                        // The catalog fragment is looked up by the tag "itemCatalog"; it is null
                        // when that fragment is not currently attached.
                        ItemsCataloge itemsCataloge = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
                        // When no attached catalog is found, a fresh, unattached instance is
                        // created so the refresh call below still has a receiver, though it
                        // updates no visible list.
                        if (itemsCataloge == null) itemsCataloge = new ItemsCataloge();
                        if (item != null) {
                            // The dialog image is updated through a static method, so no dialog
                            // instance has to be held by this activity.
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


}
