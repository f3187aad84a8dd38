/*
 * Downloads master data from the server into the local database, one list per row or all together
 * through the floating button. The sync-all path checks connectivity and the storage permission,
 * then starts seven downloads; when permission is only granted later, the permission callback
 * starts the same seven. Finishing an items insert can chain into a storage report and an image
 * download, steered by four boolean flags that clicks and dialogs set beforehand. Item-group sync
 * marks newly seen groups as selected in preferences, and that saved selection later decides
 * whether items come by group or as one full list.
 */
package il.co.dalvinor.ux;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CurrencyList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CustomerTypeList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.StorageReport;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Document;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_All_Items_Images;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Cards;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Contacts_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Currency_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Customer_Type_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_Groups;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_Price;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_Storage_Report;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Items_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Items_List_By_Groups;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_Full;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Warehouse_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Upload_Image;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync screen: each button starts one download task, and the matching callback writes the result
 * into the local database. A callback binds the progress views of its own row before it hands them
 * to DB_QuateVo_Handler. The fields bar, img_success and tv_percent are shared by every sync, so
 * they only hold the row of the most recent call.
 */
public class Syncronize extends BaseActivity implements View.OnClickListener, Task_Create_Document.Post_Run_Callback, Task_Get_Price_List_List.Post_Run_Callback, Task_Get_Cards.Post_Run_Callback, Task_Get_Item_Groups.Post_Run_Callback, Task_Get_Items_List.Post_Run_Callback, Task_Get_Items_List_By_Groups.Post_Run_Callback, Task_Get_Price_List_Full.Post_Run_Callback, Task_Get_Warehouse_List.Post_Run_Callback, Task_Get_All_Items_Images.Post_Run_Callback, Task_Get_Contacts_List.Post_Run_Callback, DB_QuateVo_Handler.DB_QuateVo_Run_Callback, Task_Get_Item_Storage_Report.Post_Run_Callback, Task_Get_Currency_List.Post_Run_Callback, Task_Get_Customer_Type_List.Post_Run_Callback {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code there is ignored.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 56;
    /**
     * Activity-wide handler built without progress views, used for reads in onClick and syncItems;
     * callbacks that must drive a row's progress build their own handler instead.
     */
    private DB_QuateVo_Handler handler;
    private SharedPreferences settings_preferences;
    private Context context;
    /**
     * Working copy of the saved group selection in on_Get_Item_Groups_Finished, made because the
     * preference set itself may not be changed.
     */
    private Set itemGroupset;
    /**
     * Saved group selection read in syncItems; null when the user never saved one.
     */
    private Set group_set;


    /**
     * Set when an items insert finishes; lets the next image-list click start the image download
     * without the no-items or confirm dialog, and is cleared by that click.
     */
    private boolean finish_insert_item_list = false;
    /**
     * Set by the sync-all button even before the network check, so it stays set when offline and
     * the next finished items insert still starts the image download.
     */
    private boolean is_sync_all_pressed = false;
    /**
     * Set when the user accepts the no-items dialog, so the items sync it starts chains into the
     * image download.
     */
    private boolean is_from_alert_no_items = false;
    /**
     * Set after the confirm dialog cleared the photos folder; the finished items insert then
     * downloads every image again.
     */
    private boolean requset_sync_all_images = false;
    /**
     * Set by the items button so that an items-only sync also refreshes images.
     */
    private boolean isSyncOnlyItemPressed = false;

    private ProgressBar bar;
    private ImageView img_success;
    private TextView tv_percent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Language and theme run before super.onCreate and before the layout is inflated, so the
        // views are built with them.
        Constants.setLanguage(getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("prefered_language", "en"), this);
        Constants.setUserTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(Syncronize.this, getLayoutInflater().inflate(R.layout.activity_syncronize_new, null), 6));
        Constants.initializeDrawer(this);
        // The application context outlives this activity, unlike Syncronize.this which the dialogs
        // and tasks use.
        context = getApplicationContext();

        final ImageButton img_tg_sync_groups = (ImageButton) findViewById(R.id.imageButton_sy_item_group);
        ImageButton img_tg_sync_items = (ImageButton) findViewById(R.id.imageButton_sy_items);
        ImageButton img_tg_sync_bp = (ImageButton) findViewById(R.id.imageButton_sy_bp);
        ImageButton img_tg_sync_price_list_list = (ImageButton) findViewById(R.id.imageButton_sy_price_list_list);
        ImageButton img_tg_sync_price_list = (ImageButton) findViewById(R.id.imageButton_sy_price_list);
        ImageButton img_tg_sync_Inventory = (ImageButton) findViewById(R.id.imageButton_sy_inventory);
        ImageButton img_tg_sync_ImageList = (ImageButton) findViewById(R.id.imageButton_sy_image_list);
        ImageButton img_tg_sync_WarehouseList = (ImageButton) findViewById(R.id.imageButton_sy_warehouse_list);
        ImageButton imageButton_sy_employees_list = (ImageButton) findViewById(R.id.imageButton_sy_employees_list);
        ImageButton imageButton_sy_agents_list = (ImageButton) findViewById(R.id.imageButton_sy_agents_list);
        ImageButton imageButton_sy_credit_limit_list = (ImageButton) findViewById(R.id.imageButton_sy_credit_limit_list);
        ImageButton imageButton_sy_contact_person_list = (ImageButton) findViewById(R.id.imageButton_sy_contact_person_list);
        ImageButton imageButton_sy_currency_list = (ImageButton) findViewById(R.id.imageButton_sy_currency_list);


        // Every row button shares this activity as listener; onClick tells them apart by view id.
        img_tg_sync_groups.setOnClickListener(this);
        img_tg_sync_items.setOnClickListener(this);
        img_tg_sync_bp.setOnClickListener(this);

        img_tg_sync_price_list_list.setOnClickListener(this);
        img_tg_sync_price_list.setOnClickListener(this);
        img_tg_sync_Inventory.setOnClickListener(this);
        img_tg_sync_ImageList.setOnClickListener(this);
        img_tg_sync_WarehouseList.setOnClickListener(this);
        imageButton_sy_employees_list.setOnClickListener(this);
        imageButton_sy_agents_list.setOnClickListener(this);
        imageButton_sy_credit_limit_list.setOnClickListener(this);
        imageButton_sy_contact_person_list.setOnClickListener(this);
        imageButton_sy_currency_list.setOnClickListener(this);

        // Last-sync dates are stored per list under "LAST_DATE_SYNC_" keys; a list never synced
        // reads as an empty string and its label stays as laid out.
        SharedPreferences prefs = getSharedPreferences("Sync_Date", Context.MODE_PRIVATE);

        TextView textView_sy_bp_progress_percent = (TextView) findViewById(R.id.textView_sy_bp_progress_percent);
        TextView textView_sy_items_progress_percent = (TextView) findViewById(R.id.textView_sy_items_progress_percent);
        TextView textView_sy_inventory_progress_percent = (TextView) findViewById(R.id.textView_sy_inventory_progress_percent);
        TextView textView_sy_price_list_progress_percent = (TextView) findViewById(R.id.textView_sy_price_list_progress_percent);
        TextView textView_sy_price_list_list_progress_percent = (TextView) findViewById(R.id.textView_sy_price_list_list_progress_percent);
        TextView textView_sy_warehouse_list_progress_percent = (TextView) findViewById(R.id.textView_sy_warehouse_list_progress_percent);
        TextView textView_sy_image_list_progress_percent = (TextView) findViewById(R.id.textView_sy_image_list_progress_percent);
        TextView textView_sy_item_group_progress_percent = (TextView) findViewById(R.id.textView_sy_item_group_progress_percent);
        TextView textView_sy_agents_list_progress_percent = (TextView) findViewById(R.id.textView_sy_agents_list_progress_percent);
        TextView textView_sy_credit_limit_list_progress_percent = (TextView) findViewById(R.id.textView_sy_credit_limit_list_progress_percent);
        TextView textView_sy_contact_person_list_progress_percent = (TextView) findViewById(R.id.textView_sy_contact_person_list_progress_percent);
        TextView textView_sy_currency_list_progress_percent = (TextView) findViewById(R.id.textView_sy_currency_list_progress_percent);


        // append keeps the label text from the layout and adds the date after it, rather than
        // replacing it.
        textView_sy_bp_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Cards", ""));
        textView_sy_items_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Items", ""));
        textView_sy_inventory_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Inventory", ""));
        textView_sy_price_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Price_List", ""));

        // The key is spelled as here and must match the key used when the warehouse date is
        // written.
        textView_sy_warehouse_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Warehose_List", ""));

        textView_sy_image_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Item_Image_Link", ""));

        textView_sy_item_group_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Items_Group", ""));
        textView_sy_price_list_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Price_List_List", ""));
        textView_sy_agents_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_SalesMen_List", ""));

        textView_sy_credit_limit_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_CreditLimit_List", ""));

        textView_sy_contact_person_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Contact_Person", ""));
        textView_sy_currency_list_progress_percent.append(prefs.getString("LAST_DATE_SYNC_Currency_List", ""));

        /// sync all for user
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.button_sy_sync_all);
        fab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Raised first so on_InsertItemsList_Finished chains into the image
                        // download once the items arrive.
                        is_sync_all_pressed = true;
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        // getActiveNetworkInfo returns null with no active network, so both checks
                        // are needed before isConnected.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            {

                                // Without the permission a system request is shown; the result
                                // arrives in onRequestPermissionsResult, which then runs the syncs
                                // itself.
                                if (ContextCompat.checkSelfPermission(Syncronize.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    if (ActivityCompat.shouldShowRequestPermissionRationale(Syncronize.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                        ActivityCompat.requestPermissions(Syncronize.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                PERMISSION_WRITE_EXTERNAL_STORAGE);
                                    } else {

                                        ActivityCompat.requestPermissions(Syncronize.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                PERMISSION_WRITE_EXTERNAL_STORAGE);
                                    }
                                }
                                // Checked again rather than using an else: when the permission was
                                // already granted the syncs start here, and when it was only just
                                // requested this check fails and the permission callback takes
                                // over.
                                if (ContextCompat.checkSelfPermission(Syncronize.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                                    // Each call binds its own row and starts an independent task,
                                    // so the seven downloads run side by side and finish in any
                                    // order; image download is not among them and follows from the
                                    // items callback.
                                    getItemGroups();
                                    syncCards();
                                    syncItems();
                                    getPriceListList();
                                    getWarehouseList();
                                    getCurrencyList();
                                    getCustomerTypeList();


                                }
                            }

                        } else {
                            // Offline path: nothing is started and the dialog's button opens the
                            // system settings screen.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Syncronize.this);
                            builder.setTitle(getString(R.string.login_alert_no_connection))
                                    .setIcon(R.drawable.ic_info_outline_black_24dp)
                                    .setMessage(getString(R.string.login_alert_no_internet_connection))
                                    .setCancelable(true)
                                    .setNegativeButton(getString(R.string.login_alert_go_to_settings), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                                        }
                                    });

                            AlertDialog alertDialog;
                            alertDialog = builder.create();
                            alertDialog.show();


                        }

                    }
                });

        // Created after the listeners are set, but clicks are only delivered after onCreate
        // returns, so onClick always finds it.
        handler = new DB_QuateVo_Handler(Syncronize.this);

        this.displayActiveUserName();

    }

    /**
     * No progress views are passed, so this list has no row on screen; its callback writes through
     * a handler without views.
     */
    private void getCustomerTypeList() {

        /** Execute task to get Customer Type List : **/
        new Task_Get_Customer_Type_List(this).execute(new String[]{"theToken"});

    }


    public void displayActiveUserName() {

    }

    @Override
    public void onClick(View v) {
        // Each case starts the download for one row; results come back through the matching
        // callback of this activity.
        switch (v.getId()) {

            case R.id.imageButton_sy_item_group:
                getItemGroups();

                break;
            case R.id.imageButton_sy_bp:

                syncCards();

                break;
            case R.id.imageButton_sy_currency_list:

                getCurrencyList();

                break;
            case R.id.imageButton_sy_contact_person_list:

                getContactPersonList();

                break;

            case R.id.imageButton_sy_price_list_list:

                getPriceListList();

                break;

            case R.id.imageButton_sy_price_list:


                getPriceList();

                break;

            case R.id.imageButton_sy_warehouse_list:

                getWarehouseList();
                break;

            case R.id.imageButton_sy_items:
                // Set before the task starts so the items callback sees it and also refreshes
                // images.
                isSyncOnlyItemPressed = true;
                syncItems();
                break;

            case R.id.imageButton_sy_image_list:


                // Right after an items insert the image download starts directly; otherwise the
                // local item list decides between offering an items sync and asking to re-download
                // every image.
                if (finish_insert_item_list) {
                    getAllItemImage();
                    finish_insert_item_list = false;

                } else {
                    // getAllItems(0) reads the local items; when none are stored, images cannot be
                    // matched to anything, so the user is sent to sync items first.
                    List list = handler.getAllItems(0).getItem_list();

                    if (list.isEmpty()) {
                        alert_no_item_list();
                    } else if (!handler.getAllItems(0).getItem_list().isEmpty()) {
                        confirm_sync_all_images();
                    }

                }
                break;
        }
    }


    /**
     * Cancel only closes the dialog; the positive button starts an items sync flagged so its
     * callback then downloads images.
     */
    private void alert_no_item_list() {
        AlertDialog.Builder item_dialog = new AlertDialog.Builder(Syncronize.this);
        item_dialog.setIcon(R.drawable.ic_info_outline_black_24dp).setTitle(getString(R.string.syncronize_alert_dialog_no_items)).setMessage(getString(R.string.syncronize_alert_dialog_no_items_message)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(getString(R.string.syncronize_activity_sync_items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                is_from_alert_no_items = true;
                syncItems();
            }
        });
        AlertDialog dialog = item_dialog.create();
        // getWindow is read after create and before show so the custom animation style applies on
        // first display.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
        dialog.show();

    }

    /**
     * OK clears the photos folder, starts an items sync and raises the flag that makes the items
     * callback fetch all images again; Cancel does nothing.
     */
    private void confirm_sync_all_images() {
        new AlertDialog.Builder(Syncronize.this).setMessage(getString(R.string.syncronize_activity_dialog_sync_all_images_body)).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhotosDirectory();
                syncItems();
                requset_sync_all_images = true;

            }
        }).show();
    }

    /**
     * Deletes the files directly inside Const_Lib.PATH_IMAGES and keeps the folder itself; a
     * missing path or a plain file is left alone.
     */
    private void deletePhotosDirectory() {

        File dir = new File(Const_Lib.PATH_IMAGES);
        if (dir.isDirectory()) {
            // list returns null when the folder cannot be read, which the loop condition guards.
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                // The delete result is not checked, and a non-empty subfolder is not removed by
                // File.delete.
                new File(dir, children[i]).delete();
            }
        }

    }

    /**
     * Success is judged only by whether the reply parses as a JSON object; its fields are not
     * read.
     */
    @Override
    public void on_Create_Document_Finished(String result, String token) {

        try {
            JSONObject json = new JSONObject(result);


            Toast.makeText(Syncronize.this, getResources().getString(R.string.syncronize_activity_toast_on_Create_Document_Finished_success), Toast.LENGTH_LONG).show();

        } catch (JSONException e) {
            Toast.makeText(Syncronize.this, getResources().getString(R.string.syncronize_activity_toast_on_Create_Document_Finished_fail), Toast.LENGTH_LONG).show();


        }


    }

    /**
     * Builds a document from the fourth stored item and the first card of the saved agent, with
     * fixed price, quantity and dates, and sends it; at least four local items and one card are
     * needed or get throws IndexOutOfBoundsException.
     */
    public void createDocument() {


        // Falls back to "WithoutAgent" when no agent id was saved, and that value filters the
        // cards read below.
        String agent_id = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("agent_id", "WithoutAgent");

        DB_QuateVo_Handler data_base = new DB_QuateVo_Handler(this);

        Item item = data_base.getAllItems(0).getItem_list().get(3);
        item.setItemPrice("1200");
        item.setLineTotal("1");
        item.setQuantity("3");
        item.setTaxCode("18");
        item.setItemBarCode("sss");


        BPCard bpCard = data_base.getAllCards(0, agent_id).getBp_list().get(0);

        Document doc = new Document();
        doc.setBPCard(bpCard);
        doc.setItem(item);
        doc.setContactPersonCode(0);
        doc.setDateDelivery("24/06/2015");
        doc.setDatePosting("24/06/2015");
        doc.setDocCurrency("ILS");

        doc.setToken("full_screen_image_view");
        doc.sendDocument(Syncronize.this);
    }


    /**
     * Binds the business-partner row so the insert reports progress and the result there, not on
     * whichever row was bound last.
     */
    public void on_Get_Cards_Finished(String result) {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_bp);
        img_success = (ImageView) findViewById(R.id.imageView_sy_bp);
        tv_percent = (TextView) findViewById(R.id.textView_sy_bp_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);

        /** Parse the JSON array and insert it into the DB **/

        db.insertBPCardList(result);


    }


    /**
     * Diffs the server groups against the local ones, marks the new ones as selected in
     * preferences, and only then replaces the local rows.
     */
    public void on_Get_Item_Groups_Finished(String result) {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_item_group);
        img_success = (ImageView) findViewById(R.id.imageView_sy_item_group);
        tv_percent = (TextView) findViewById(R.id.textView_sy_item_group_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);

        // Read before insertItemGroupsList runs at the end, so the comparison is against the old
        // local rows.
        List<ItemGroup> itemGroupObject = db.getItemGroupObject();
        ItemGroupList itemGroupList = new ItemGroupList();

        if (itemGroupList.parcelJSONObject(result)) {

            List<ItemGroup> temp_items = itemGroupList.getItemGroupsList();

            // Only a change in count triggers the diff; if the server drops one group and adds
            // another the sizes match and no group is marked.
            if (itemGroupObject.size() != temp_items.size()) {
                List<ItemGroup> different_items = findDifferences(temp_items, itemGroupObject);
                Set temp_set = new HashSet<>();

                for (int i = 0; i < different_items.size(); i++) {
                    different_items.get(i).setChecked(true);
                    // Codes are stored as strings because the preference holds a string set;
                    // example: server codes 100, 101 and 105 against local 100 and 101 add "105".
                    temp_set.add(String.valueOf(different_items.get(i).getItmsGrpCod()));
                }

                itemGroupset = mSettingsPreferences.getStringSet("item_group_selected", null);

                // Nothing is written when no selection was ever saved, so with no saved set every
                // group keeps being fetched by the full items list.
                if (itemGroupset != null) {
                    // the set returned by getStringSet must not be modified in place
                    itemGroupset = new HashSet<>(itemGroupset);
                    itemGroupset.addAll(temp_set);
                    SharedPreferences.Editor editor = mSettingsPreferences.edit();
                    editor.putStringSet("item_group_selected", itemGroupset).commit();
                    editor.apply();
                }


            }

        }

        // Runs whether or not parsing succeeded above; the parse result only gates the selection
        // update.
        db.insertItemGroupsList(result);
    }

    /**
     * Returns each group from the server list whose code appears nowhere in the local list,
     * comparing codes with ==; example: server 100, 101, 105 and local 100, 101 give a list
     * holding only 105. Cost grows as the product of both sizes.
     */
    private List<ItemGroup> findDifferences(List<ItemGroup> tempItemsList, List<ItemGroup> itemGroupObject) {

        List<ItemGroup> different_items = new ArrayList<>();

        for (ItemGroup item_temp : tempItemsList) {
            boolean isExist = false;

            for (ItemGroup real_item : itemGroupObject) {
                if (item_temp.getItmsGrpCod() == real_item.getItmsGrpCod()) {
                    // The inner loop keeps running after a match; the result is the same, since
                    // only whether some match exists counts.
                    isExist = true;
                }

            }
            if (!isExist) {
                different_items.add(item_temp);
            }

        }

        return different_items;
    }

    /**
     * The same reply feeds both inserts: the item rows, then the image URLs stored for the later
     * image download.
     */
    public void on_Get_Items_List_Finished(String result) {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_items);
        img_success = (ImageView) findViewById(R.id.imageView_sy_items);
        tv_percent = (TextView) findViewById(R.id.textView_sy_items_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);

        db.insertItemsList(result);
        db.insetItemImagesURL(result);


    }

    @Override
    public void on_InsertBPCardsList_Finished() {
    }

    @Override
    public void on_InsertPriceListList_Finished() {

    }

    @Override
    public void on_InsertPriceList_Finished() {

    }

    /**
     * Called by the handler after the items insert; starts the storage report when configured and
     * decides whether to chain into the image download.
     */
    @Override
    public void on_InsertItemsList_Finished() {

        settings_preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        boolean is_show_warehouse_report = settings_preferences.getBoolean("switch_show_only_default_warehouse_inventory", false);
        String storage_id = settings_preferences.getString("storage_id", "-1");
        // The report is only fetched when the user chose to see only the default warehouse and a
        // warehouse id was saved, "-1" meaning none.
        if ((is_show_warehouse_report) && !(storage_id.equals("-1"))) {
            new Task_Get_Item_Storage_Report(Syncronize.this).execute("api_token", "-1", settings_preferences.getString("storage_id", "-1"));
        }
        // Lets a later image-list click start the download directly, without dialogs.
        finish_insert_item_list = true;
        // Each flag is checked on its own, so if sync-all and an items click are both set, two
        // image downloads are started; every flag is cleared once used.
        if (is_sync_all_pressed || is_from_alert_no_items) {
            getAllItemImage();
            is_sync_all_pressed = false;
            is_from_alert_no_items = false;
        }

        if (requset_sync_all_images) {
            getAllItemImage();
            requset_sync_all_images = false;
        }

        if (isSyncOnlyItemPressed) {
            getAllItemImage();
            isSyncOnlyItemPressed = false;
        }

    }

    @Override
    public void on_Get_Warehouse_List_Finished(String result, Boolean temp) {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_warehouse_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_warehouse_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_warehouse_list_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);

        db.insertWarehouseList(result, false);
    }

    @Override
    public void on_Get_Price_List_List_Finished(String result) {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_price_list_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_price_list_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_price_list_list_progress_percent);
        // The handler is used once and not kept, since only this insert needs these row views.
        new DB_QuateVo_Handler(this, bar, img_success, tv_percent).insertPriceListList(result);
    }

    /**
     * -1 means the images could not be stored, and the dialog sends the user to this app's system
     * details page to grant access; any other value is the count of records updated.
     */
    public void on_Get_All_Items_Images_Finished(int result) {

        if (result == -1) {
            new AlertDialog.Builder(Syncronize.this).setTitle(getString(R.string.syncronize_alert_dialog_title)).setMessage(getString(R.string.syncronize_alert_dialog_message)).setPositiveButton(getString(R.string.syncronize_alert_dialog_possitive_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } else {
            // The image row is bound here without a progress bar, since only the icon and the text
            // change.
            tv_percent = (TextView) findViewById(R.id.textView_sy_image_list_progress_percent);

            img_success = (ImageView) findViewById(R.id.imageView_sy_image_list);

            img_success.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);

            img_success.setVisibility(View.VISIBLE);

            try {
                Calendar c = Calendar.getInstance();
                // The date is stored as two-digit day, two-digit month and four-digit year,
                // separated by hyphens, and becomes the label shown under the image row on the
                // next onCreate.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(c.getTime());

                SharedPreferences prefs = getSharedPreferences("Sync_Date", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LAST_DATE_SYNC_Item_Image_Link", formattedDate);
                editor.commit();

                // The fixed message reads the date back from preferences and adds the count passed
                // in.
                String save_last_date = " הסנכרון בוצע בהצלחה : " + prefs.getString("LAST_DATE_SYNC_Item_Image_Link", "") + " סה\"כ " + result + " רשומות עודכנו ";
                tv_percent.setText(save_last_date);
                tv_percent.setTextColor(getResources().getColor(R.color.green_900));
            } catch (Exception e) {
                e.getCause();
            }
        }
    }

    /**
     * Receives one JSON string per price list; the table is cleared first so the inserts replace
     * rather than add to old prices.
     */
    public void on_Get_Price_List_Full_Finished(ArrayList<String> result) {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_price_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_price_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_price_list_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);
        db.deletePriceListTable();
        // An empty reply leaves the table empty, hides the bar and icon and shows the
        // no-price-list text in red.
        if (result.size() == 0) {
            bar.setVisibility(View.GONE);
            img_success.setVisibility(View.GONE);
            tv_percent.setText(getString(R.string.syncronize_activity_percent_text_no_price_list));
            tv_percent.setTextColor(Color.RED);
        }

        for (String doc : result) {
            /** Parse each JSON string and insert it into the DB **/
            db.insertPriceList(doc, true);

        }


    }

    /**
     * Binds the contact-person row so the insert reports there.
     */
    public void on_Get_Contacts_List_Finished(String result) {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_contact_person_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_contact_person_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_contact_person_list_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);

        db.insertContactsList(result);

    }


    /**
     * The bar and text go to the task for download progress; the callback binds them again for the
     * insert.
     */
    public void syncCards() {
        /** Sync the List of cards : **/
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_bp);
        img_success = (ImageView) findViewById(R.id.imageView_sy_bp);
        tv_percent = (TextView) findViewById(R.id.textView_sy_bp_progress_percent);

        /** Execute task to get BPCards : **/
        new Task_Get_Cards(Syncronize.this, bar, tv_percent).execute(new String[]{"theToken"});

    }

    /**
     * Picks between a by-groups download and the full list, passing the last items sync date when
     * one is stored.
     */
    public void syncItems() {
        /** sync the list of items: **/
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_items);
        img_success = (ImageView) findViewById(R.id.imageView_sy_items);
        tv_percent = (TextView) findViewById(R.id.textView_sy_items_progress_percent);
        SharedPreferences prefs = getSharedPreferences("Sync_Date", 0);
        SharedPreferences preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        List<ItemGroup> lists = new ArrayList<>();
        lists = handler.getItemGroupObject();
        group_set = new HashSet<>();
        // Overwrites the empty set created on the line above; null when no selection was saved.
        group_set = preferences.getStringSet("item_group_selected", null);


        // A saved selection smaller or larger than the local group count means only some groups
        // are wanted; example: 10 local groups with 4 selected use the by-groups task, while all
        // 10 selected or no saved set fetch the full list.
        if (group_set != null && group_set.size() != lists.size()) {

            Task_Get_Items_List_By_Groups get_items_list_by_groups = new Task_Get_Items_List_By_Groups(Syncronize.this, bar, tv_percent);
            // A stored date is sent as a second argument, otherwise only the token literal is
            // passed.
            if (!(prefs.getString("LAST_DATE_SYNC_Items", "").isEmpty())) {
                get_items_list_by_groups.execute("api_token", prefs.getString("LAST_DATE_SYNC_Items", ""));
            } else {
                get_items_list_by_groups.execute("api_token");
            }
        } else {
            /** Execute task to get Items list : **/
            Task_Get_Items_List j = new Task_Get_Items_List(Syncronize.this, bar, tv_percent);

            if (!(prefs.getString("LAST_DATE_SYNC_Items", "").isEmpty())) {
                j.execute("api_token", prefs.getString("LAST_DATE_SYNC_Items", ""));
            } else {
                j.execute("api_token");
            }

        }
    }

    /**
     * Appends two fixed path segments and the document entry to the stored base URL, falling back
     * to the default when none is saved, and fetches the PDF from that address.
     */
    public void setGetDocumentPDF(String DocEntry) {
        SharedPreferences parameters = getSharedPreferences("Parameters", Context.MODE_PRIVATE);


        String theUrl = parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        theUrl += "DocumentPDF/";
        theUrl += "3333/";
        theUrl += "1/";
        theUrl += DocEntry;

        new Task_Get_Document_PDF(Syncronize.this).execute(theUrl);
    }

    /**
     * The token object is serialized as the first task argument; docEntry is forwarded second and
     * item_code third.
     */
    public void getItemPrice(String docEntry, String item_code) {
        JSONObject json = new JSONObject();
        try {
            json.put("Token", "sdfs");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String bp_code = docEntry;
        String priceList = item_code;
        new Task_Get_Item_Price(Syncronize.this).execute(json.toString(), bp_code, priceList);

    }

    /**
     * Starts the full price-list download; the reply is handled in
     * on_Get_Price_List_Full_Finished.
     */
    public void getPriceList() {
        /** get the list of Price List : **/
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_price_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_price_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_price_list_progress_percent);
        SharedPreferences prefs = getSharedPreferences("Sync_Date", 0);

        new Task_Get_Price_List_Full(Syncronize.this, bar, tv_percent).execute("theToken");

    }

    public void getPriceListList() {

        /** get the list of Price Lists : **/
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_price_list_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_price_list_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_price_list_list_progress_percent);
        new Task_Get_Price_List_List(Syncronize.this, bar, tv_percent).execute("theToken");

    }

    /**
     * Group sync runs before items in the sync-all sequence, but the tasks run side by side, so
     * syncItems may still compare against the old group rows.
     */
    public void getItemGroups() {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_item_group);
        img_success = (ImageView) findViewById(R.id.imageView_sy_item_group);
        tv_percent = (TextView) findViewById(R.id.textView_sy_item_group_progress_percent);
        new Task_Get_Item_Groups(Syncronize.this, bar, tv_percent).execute("api_token");
    }

    /**
     * Called from the items callback or the image-list click; the result arrives in
     * on_Get_All_Items_Images_Finished.
     */
    public void getAllItemImage() {


        bar = (ProgressBar) findViewById(R.id.progressBar_sy_image_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_image_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_image_list_progress_percent);

        new Task_Get_All_Items_Images(Syncronize.this, bar, tv_percent).execute();
    }

    public void getWarehouseList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_warehouse_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_warehouse_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_warehouse_list_progress_percent);
        new Task_Get_Warehouse_List(Syncronize.this, bar, tv_percent).execute("theToken");
    }

    public void getCurrencyList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_currency_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_currency_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_currency_list_progress_percent);
        new Task_Get_Currency_List(Syncronize.this, bar, tv_percent).execute("theToken");
    }

    public void getContactPersonList() {
        /** get the list of Contact Person : **/

        JSONObject json_contacts_pas = new JSONObject();


        bar = (ProgressBar) findViewById(R.id.progressBar_sy_contact_person_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_contact_person_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_contact_person_list_progress_percent);
        new Task_Get_Contacts_List(Syncronize.this, bar, tv_percent).execute("theToken");
    }

    /**
     * Uploads a fixed file from the QUATEVO folder under a fixed code; the folder is made first
     * when absent.
     */
    public void uploadImage() {

        // The QUATEVO folder is created if needed before a file inside it is passed to the upload
        // task.
        File auto_folder = new File(Environment.getExternalStorageDirectory() + "/QUATEVO/");
        if (!auto_folder.exists()) {
            // The mkdirs result is not checked; the upload still gets the path if the folder could
            // not be made.
            auto_folder.mkdirs();
        }
        new Task_Upload_Image(Syncronize.this).execute(Environment.getExternalStorageDirectory() + "/QUATEVO/" + "star" + ".jpg", "A00002");

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // Only the storage request code is handled; on grant the same seven syncs as the sync-all
        // button start, and the sync-all flag set earlier still chains items into images.
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getItemGroups();
                    syncCards();
                    syncItems();
                    getPriceListList();
                    getWarehouseList();
                    getCurrencyList();
                    getCustomerTypeList();

                } else {


                    // On denial nothing is downloaded and only a short toast is shown.
                    Toast.makeText(Syncronize.this, getString(R.string.syncronize_activity_storage_access_denied), Toast.LENGTH_SHORT).show();


                }
                return;
            }

        }

    }

    @Override
    public void on_Get_Items_List_By_Groups_Finished(ArrayList<String> result) {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_items);
        img_success = (ImageView) findViewById(R.id.imageView_sy_items);
        tv_percent = (TextView) findViewById(R.id.textView_sy_items_progress_percent);
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);
        db.deleteItemsTable();
        db.insertItemsListForGroups(result);

    }

    /**
     * "Fail" is ignored; otherwise only a reply with error_code 0 updates stock, and any missing
     * key is caught as a JSONException.
     */
    @Override
    public void On_Get_Item_Storage_Report_Finished(String result) {

        if (result.equals("Fail")) {
        } else {
            try {
                JSONObject jsonData = new JSONObject(result);
                int error_code = jsonData.getInt("error_code");


                if (error_code == 0) {

                    ArrayList<StorageReport> storageReportList = new ArrayList<>();
                    JSONObject data = jsonData.getJSONObject("data");
                    JSONArray itemsArray = data.getJSONArray("item_storage_report");
                    for (int j = 0; j < itemsArray.length(); j++) {

                        StorageReport storageReportObject = new StorageReport();
                        // Entries that fail to parse are skipped instead of stopping the loop.
                        if (storageReportObject.parcelJSONObject(itemsArray.get(j).toString())) {

                            storageReportList.add(storageReportObject);
                        }
                    }
                    // The report updates item rows, so progress goes to the items row.
                    bar = (ProgressBar) findViewById(R.id.progressBar_sy_items);
                    img_success = (ImageView) findViewById(R.id.imageView_sy_items);
                    tv_percent = (TextView) findViewById(R.id.textView_sy_items_progress_percent);
                    DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);
                    db.update_item_storage_report(storageReportList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void on_Get_Currency_List_Finished(String result) {
        // Same reply shape as the storage report: "Fail" and a non-zero error_code change nothing.
        if (result.equals("Fail")) {
        } else {
            try {
                JSONObject jsonData = new JSONObject(result);
                int error_code = jsonData.getInt("error_code");


                if (error_code == 0) {

                    ArrayList<CurrencyList> currencyLists = new ArrayList<>();
                    JSONObject data = jsonData.getJSONObject("data");
                    JSONArray currencyArray = data.getJSONArray("currency_list");


                    for (int j = 0; j < currencyArray.length(); j++) {

                        CurrencyList currencyObjects = new CurrencyList();
                        if (currencyObjects.parcelJSONObject(currencyArray.get(j).toString())) {
                            currencyLists.add(currencyObjects);
                        }

                    }
                    // An empty list from the server is not written, so existing currencies stay in
                    // the database.
                    if (!currencyLists.isEmpty()) {
                        bar = (ProgressBar) findViewById(R.id.progressBar_sy_currency_list);
                        img_success = (ImageView) findViewById(R.id.imageView_sy_currency_list);
                        tv_percent = (TextView) findViewById(R.id.textView_sy_currency_list_progress_percent);
                        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this, bar, img_success, tv_percent);
                        db.insertCurrencyList(currencyLists);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void on_Get_Customer_Type_List_Finished(String result) {
        // Parsed like the currency reply, but nothing is bound on screen since this list has no
        // row of its own.
        if (result.equals("Fail")) {
        } else {
            try {
                JSONObject jsonData = new JSONObject(result);
                int error_code = jsonData.getInt("error_code");


                if (error_code == 0) {

                    ArrayList<CustomerTypeList> customerTypeLists = new ArrayList<>();
                    JSONObject data = jsonData.getJSONObject("data");
                    JSONArray custTypeArray = data.getJSONArray("customer_type_list");

                    for (int j = 0; j < custTypeArray.length(); j++) {

                        CustomerTypeList customerTypeObject = new CustomerTypeList();
                        if (customerTypeObject.parcelJSONObject(custTypeArray.get(j).toString())) {
                            customerTypeLists.add(customerTypeObject);
                        }

                    }
                    // Written through a handler without views; an empty list leaves the stored
                    // customer types unchanged.
                    if (!customerTypeLists.isEmpty()) {
                        DB_QuateVo_Handler db = new DB_QuateVo_Handler(this);
                        db.insertCustomerTypeList(customerTypeLists);
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
