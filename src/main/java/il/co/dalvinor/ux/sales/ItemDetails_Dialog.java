/*
 * Shows one catalog item in a dialog where the user sets quantity, discount percent and price
 * after discount, then adds the line to a sales or stock-transfer document, saves changes to an
 * existing line, deletes it, or, in catalog mode, only views or edits the item. The constructor
 * finds every view and wires all listeners. Text watchers on the quantity, discount,
 * after-discount and price fields recompute one another and the line total, and a watcher on the
 * total shows that total with 17 percent added. Background tasks fetch stock on hand, per-storage
 * stock and customer price-list prices, and each writes its result into the same views. Many
 * fields are static, so static methods can reach the views of the most recently built dialog, and
 * a new dialog overwrites the state of any earlier one.
 */
package il.co.dalvinor.ux.sales;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CurrencyList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemHistory;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskGetItemQuantity;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskGetItemStorage;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemHistoryAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.Dialog_Warehouse_List;
import il.co.dalvinor.ux.ItemsCatalogActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for one item line. Static fields are shared by every instance and are overwritten each
 * time the constructor runs, so the static helpers always act on the newest dialog's views.
 * Instance fields hold per-dialog state such as the working quantity, the price and the VAT-exempt
 * flag.
 */
public class ItemDetails_Dialog extends Dialog {

    /**
     * Request codes passed to startActivityForResult by takePhoto and select_from_gallery, so the
     * hosting activity can tell a camera result from a gallery result.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int PICK_IMAGE = 2;
    /**
     * Static so that setItemImageView and setImageInImageView can swap the picture without holding
     * a dialog reference. It points at the photo view of the last dialog that was built.
     */
    public static ImageView itemPhoto;
    private static Activity activity;
    private static DB_QuateVo_Handler handler;
    private static EditText ed_after_discount;
    private static TextView idad_item_sub_total_include_vat;
    private static EditText itemPrice;
    private static TextView text_warehouse_name;
    /**
     * Warehouse code written into added or saved lines. It is set in the
     * "Items_for_lauyout_transfer_storage" case and by set_warehouse_name_and_code. Because it is
     * static, it otherwise keeps the value from an earlier dialog, or stays null if it was never
     * set.
     */
    private static String warehouse_id;
    /**
     * Re-entry guard shared by the discount and after-discount watchers. While one of them is
     * writing into the other's field, the second sees true and skips its own recompute, which
     * stops the two from updating each other in a loop.
     */
    private static boolean textWatcherinUse;
    private static Dialog_Warehouse_List dialog_warehouse_list;
    private Context context;
    private Item oItem;
    private BPCard mBpCard;
    private boolean sortByDate;
    private int monthAgo;
    private SharedPreferences.Editor editor;
    private SharedPreferences settingsPreferences;
    private SharedPreferences preferences_current_document;
    private SharedPreferences permission_pref;
    private Button mButton_add;
    private Item item;
    private Item add_new_item;
    private int counter = 0;
    /**
     * Last position chosen in the history month spinner. The sort dialog's OK button reads it, and
     * position 0 means no time filter.
     */
    private int positionIntoSpinner;
    private EditText mItem_name;
    private TextView mItem_barcode, storage_name_text, mItem_catalog;
    private EditText ed_Discount;
    private TextView price_tv, profit_cost_nis, profit_item, profit_percent, mItem_location;
    private LinearLayout price_container_layout;
    private static TextView itemInventoryOnHand;
    private ImageButton button_view_profit;
    private boolean view_profit = false;
    private boolean view_description = false;
    private LinearLayout view_profit_container;
    private static Button btn_save_changes;
    private static TextView committedInventory_tv;
    private static TextView freeInventory_tv;
    private static String itemCode;
    private LinearLayout layout_view_profit;
    private LinearLayout layout_store_transfer;
    private TextView itemDescription;
    private LinearLayout description_layout;
    private ImageView arrow_item_description;
    private ImageView item_dialog_dismiss, item_dialog_back_arrow, item_dialog_sort_history;
    private static ScrollView layout_item_dialog_container;
    private static LinearLayout layout_item_dialog_history;
    private RecyclerView recycler_item_history;
    private TextView tv_item_history_show_more;
    private LinearLayout layout_warehouse_list;
    /**
     * Warehouses from the local database with an added "-1" entry at index 0. It stays null when
     * the database has no warehouses, and every use checks for null first.
     */
    private ArrayList<Warehouse> warehouses_list;
    private SharedPreferences pref;
    /**
     * Result of the last month filter chosen in the sort dialog. It stays null until a non-zero
     * month position has been selected.
     */
    private List<ItemHistory> itemHistoryListBySort;
    /**
     * Path of the photo written by setImageInImageView. Save changes in catalog mode stores it as
     * the item's image link. The constructor resets it to null so a photo from an earlier dialog
     * is not reused.
     */
    private static String image_path;
    /**
     * Discount percent returned by the price-list task. When "show_item_discount" is on, the
     * quantity watcher forces the discount field back to this value.
     */
    private double globalDiscountPrecent;
    /**
     * Working quantity that the plus and minus buttons change. The inventory watcher subtracts it
     * from stock, so quantity typed by hand does not change it.
     */
    private double quant;
    /**
     * Unit price chosen at startup: the database price, the neto price or the list price. It is
     * made negative for document types 4 and 5 and then shown in the after-discount and total
     * fields.
     */
    private double price;
    /**
     * Set by the VAT spinner listener and copied onto the item when a line is added or saved.
     */
    private boolean exemp_vat = false;
    private CheckBox mCheckboxExemptVat;
    private Spinner spin_exemp_vat;

    /**
     * Builds the whole dialog. currentClassName picks the mode ("Items_catalog_activity",
     * "receipt_details_dialog", "Items_for_transfer_storage" or
     * "Items_for_lauyout_transfer_storage"), and itemPosition is the line index passed back to the
     * host activity on add, save and delete. The order of the setText calls matters, because
     * watchers attached part-way through make later writes recompute the other fields.
     */
    public ItemDetails_Dialog(final Activity c, final Item item, final String currentClassName,
                              final int itemPosition) {
        super(c, R.style.CustomDialogStyle);
        // Writes the static activity and itemCode, so the static inventory and image helpers act
        // on this dialog from here on.
        activity = c;
        itemCode = item.getItemCode();
        oItem = item;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_details_add_dialog);
        // Keeps the soft keyboard hidden when the dialog opens, even though it contains several
        // edit fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The customer card exists only on the sales screen. It stays null elsewhere, and the add
        // button and the price-list fetch check it before using it.
        if (c instanceof Sales) {
            mBpCard = ((Sales) c).getBpCard();
        }

        LinearLayout idad_container = findViewById(R.id.idad_container);
        LinearLayout idad_container_layout = findViewById(R.id.idad_linear);
        settingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
        preferences_current_document = activity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        permission_pref = c.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        image_path = null;
        handler = new DB_QuateVo_Handler(activity);
        // Asks for the overall stock of the item unless "show only default warehouse inventory" is
        // on and a storage id is set. The condition is the exact opposite of the one before the
        // storage task near the end of the constructor, so exactly one of the two stock requests
        // runs.
        if (!(settingsPreferences.getBoolean("switch_show_only_default_warehouse_inventory", false)) || (settingsPreferences.getString("storage_id", "-1")).equals("-1")) {
            TaskGetItemQuantity taskGetItemQuantity = new TaskGetItemQuantity(activity, new TaskGetItemQuantity.Callback() {
                @Override
                public void OnGetItemQuantityFinished(String quantity) {
                    ItemDetails_Dialog.updateItemInventory(quantity);
                }
            });
            taskGetItemQuantity.execute(itemCode);
        }
        // These lookups only bind views. Listeners come later, and the text watchers are attached
        // only after the initial discount, after-discount and total values have been written.
        itemPrice = (EditText) findViewById(R.id.idad_iprice);
        mItem_name = (EditText) findViewById(R.id.mItem_name);
        mItem_barcode = findViewById(R.id.mItem_barcode);
        mItem_catalog = findViewById(R.id.mItem_catalog);
        itemInventoryOnHand = findViewById(R.id.idad_item_quantity);
        storage_name_text = findViewById(R.id.storage_name_text);
        TextView itemCodeTextVier = findViewById(R.id.idad_item_itemCode);
        TextView itemGroup = (TextView) findViewById(R.id.idad_item_GroupId);
        TextView idad_history_headline_tv = (TextView) findViewById(R.id.idad_history_headline_tv);
        TextView idad_price_list_name = (TextView) findViewById(R.id.idad_price_list_name);
        committedInventory_tv = findViewById(R.id.idad_item_isCommited);
        freeInventory_tv = findViewById(R.id.idad_item_free_inventory);
        FloatingActionButton plus_quantity = (FloatingActionButton) findViewById(R.id.idad_buttonPlus_quantity);
        FloatingActionButton minus_quantity = (FloatingActionButton) findViewById(R.id.idad_buttonMinus_quantity);
        FloatingActionButton plus_discount = (FloatingActionButton) findViewById(R.id.idad_buttonPlus_discount);
        FloatingActionButton minus_discount = (FloatingActionButton) findViewById(R.id.idad_buttonMinus_discount);
        FloatingActionButton plus_after_discount = (FloatingActionButton) findViewById(R.id.idad_buttonPlus_after_discount);
        FloatingActionButton minus_after_discount = (FloatingActionButton) findViewById(R.id.idad_buttonMinus_after_discount);
        EditText ed_quantity = (EditText) findViewById(R.id.idad_quantity);
        ed_Discount = (EditText) findViewById(R.id.idad_item_discount);
        ed_after_discount = (EditText) findViewById(R.id.idad_item_price_after_discount);
        TextView ed_Total = (TextView) findViewById(R.id.idad_item_sub_total);
        itemPhoto = findViewById(R.id.idad_item_photo);
        idad_item_sub_total_include_vat = (TextView) findViewById(R.id.idad_item_sub_total_include_vat);
        SharedPreferences layoutPref = activity.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
        // Applies the image rotation saved in layout preferences, so the photo shows in the
        // orientation the user chose elsewhere.
        itemPhoto.setRotation(layoutPref.getInt("image_rotation", 0));
        mButton_add = (Button) findViewById(R.id.mButton_add);
        Button idt_button_itmdtl_delete = (Button) findViewById(R.id.idad_button_itmdtl_delete);
        btn_save_changes = (Button) findViewById(R.id.idad_button_itmdtl_save_changes);
        Button idad_button_edit = findViewById(R.id.idad_button_itmdtl_edit);
        Button idad_button_add_picture = findViewById(R.id.idad_button_itmdtl_add_picture);
        profit_cost_nis = (TextView) findViewById(R.id.profit_cost_nis);
        profit_item = (TextView) findViewById(R.id.profit_item);
        profit_percent = (TextView) findViewById(R.id.profit_percent);
        button_view_profit = (ImageButton) findViewById(R.id.button_view_profit);
        view_profit_container = (LinearLayout) findViewById(R.id.view_profit_container);
        layout_view_profit = (LinearLayout) findViewById(R.id.layout_view_profit);
        layout_store_transfer = (LinearLayout) findViewById(R.id.layout_store_transfer);
        // Transfer controls start hidden. Only the transfer modes, or a sales screen with both
        // warehouse flags on, make them visible.
        layout_store_transfer.setVisibility(View.GONE);
        mItem_location = findViewById(R.id.idad_item_location);
        itemDescription = (TextView) findViewById(R.id.idad_item_description);
        itemDescription.setVisibility(View.GONE);
        description_layout = (LinearLayout) findViewById(R.id.description_layout);
        arrow_item_description = (ImageView) findViewById(R.id.arrow_item_description);
        item_dialog_dismiss = (ImageView) findViewById(R.id.item_dialog_dismiss);
        item_dialog_back_arrow = (ImageView) findViewById(R.id.item_dialog_back_arrow);
        item_dialog_sort_history = (ImageView) findViewById(R.id.item_dialog_sort_history);
        item_dialog_back_arrow.setVisibility(View.INVISIBLE);
        item_dialog_sort_history.setVisibility(View.GONE);
        layout_item_dialog_container = (ScrollView) findViewById(R.id.layout_item_dialog_container);
        layout_item_dialog_history = (LinearLayout) findViewById(R.id.layout_item_dialog_history);
        recycler_item_history = (RecyclerView) findViewById(R.id.recycler_item_history);
        tv_item_history_show_more = (TextView) findViewById(R.id.tv_item_history_show_more);
        text_warehouse_name = (TextView) findViewById(R.id.text_warehouse_name);
        layout_warehouse_list = (LinearLayout) findViewById(R.id.layout_warehouse_list);
        int currentPosition = itemPosition;

        //pack support
        if (permission_pref.getBoolean("enable_pack_support", false)
                && item.getCurrency_id() > 1 && item.getSale_mtc() > 0 && activity instanceof Sales) {
            // Pack mode needs the permission, a currency id above 1, a positive sale_mtc and the
            // sales screen. It then shows pack size and single price and locks the price and
            // discount fields so the pack price can't be edited.
            CurrencyList currencyList = handler.getCurrencyList(item.getCurrency_id());
            if (currencyList != null && currencyList.getCurrency_name() != null) {
                TextView idad_TextView_quantity_header = findViewById(R.id.idad_TextView_quantity_header);
                idad_TextView_quantity_header.append("\n(" + currencyList.getCurrency_name() + ")");
                findViewById(R.id.layout_pack_quantity).setVisibility(View.VISIBLE);
                // Pack size is the bruto price divided by the single price, rounded to the nearest
                // whole number. For example, 120 / 10 gives 12, and 125 / 10 = 12.5 rounds to 13.
                double quantityInPackDouble = Double.valueOf(item.getItemBrutoPrice()) / item.getSale_mtc();
                long quantityInPackInt = Math.round(quantityInPackDouble);
                TextView idad_text_quantity_in_pack = findViewById(R.id.idad_text_quantity_in_pack);
                idad_text_quantity_in_pack.setText(String.valueOf(quantityInPackInt));
                TextView idad_text_single_price = findViewById(R.id.idad_text_single_price);
                idad_text_single_price.setText(String.valueOf(item.getSale_mtc()));
                // Clearing the input type and key listener makes the field read-only without
                // disabling it, so it still shows the price.
                itemPrice.setInputType(InputType.TYPE_NULL);
                itemPrice.setKeyListener(null);
                plus_discount.setEnabled(false);
                minus_discount.setEnabled(false);
                ed_Discount.setInputType(InputType.TYPE_NULL);
                ed_Discount.setKeyListener(null);
                plus_after_discount.setEnabled(false);
                minus_after_discount.setEnabled(false);
                ed_after_discount.setInputType(InputType.TYPE_NULL);
                ed_after_discount.setKeyListener(null);
            }

        }
        //end pack support
        if (permission_pref.getBoolean("enable_view_item_profit", false)) {
            // Reveals the profit toggle only for agents who have the view-profit permission.
            layout_view_profit.setVisibility(View.VISIBLE);
        }

        // Toggles the profit panel. The figures come from the item's list price, not the
        // discounted price, and are recomputed each time the panel opens.
        button_view_profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_profit = !view_profit;
                // A null cost is turned into "0" on the item itself, so later reads, including the
                // after-discount watcher, see "0".
                if (item.getItemCost() == null) {
                    //set 0 into cost item
                    item.setItemCost("0");
                }
                if (view_profit) {
                    view_profit_container.setVisibility(View.VISIBLE);
                    button_view_profit.animate().rotation(-90).setDuration(500).start();
                    // A cost that is not a number counts as 0 for the amount, but the percent
                    // division below then also fails and leaves the percent at 100.
                    double cost_item = 0.0;
                    try {
                        cost_item = Double.parseDouble(item.getItemCost());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // For example, price "125" and cost "100" give a profit of 25.0. A price that
                    // is not a number throws here and the click does nothing more.
                    double salePrice = Double.parseDouble(item.getItemPrice());
                    profit_cost_nis.setText("₪ " + cost_item);
                    double profit_item_nis = salePrice - cost_item;
                    double tgt = Const_Lib.roundDouble(profit_item_nis, 2);
                    profit_item.setText("₪ " + tgt);
                    // stays 100 when the cost can't be parsed
                    double profit_item_percent = 100.0;
                    // Percent is profit × 100 / cost, so 25 × 100 / 100 = 25.0. A zero cost makes
                    // a double division by zero, which gives Infinity or -Infinity instead of
                    // throwing.
                    double profit_item_times_100 = (profit_item_nis * 100);
                    try {
                        profit_item_percent = profit_item_times_100 / Double.parseDouble(item.getItemCost());
                    } catch (Exception e) {

                    }
                    profit_percent.setText("% " + profit_item_percent);
                    // Both +Infinity and -Infinity contain "Infinity", so a zero cost shows the
                    // error string instead of a number.
                    if (profit_percent.getText().toString().contains("Infinity")) {
                        profit_percent.setText(c.getString(R.string.item_details_dialog_error_profit));
                    } else {
                        double pprc = Const_Lib.roundDouble(profit_item_percent, 2);
                        profit_percent.setText("% " + pprc);
                    }

                } else {
                    view_profit_container.setVisibility(View.GONE);
                    button_view_profit.animate().rotation(0).setDuration(500).start();
                }
            }
        });

        // Toggles the description text and rotates the arrow. The text is read from the item each
        // time it is shown.
        description_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_description = !view_description;
                if (view_description) {
                    arrow_item_description.animate().rotation(-90).setDuration(500).start();
                    itemDescription.setVisibility(View.VISIBLE);
                    itemDescription.setText(item.getItemDescription());
                } else {
                    arrow_item_description.animate().rotation(0).setDuration(500).start();
                    itemDescription.setVisibility(View.GONE);
                }
            }
        });

        // Closes the dialog without touching the document.
        item_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back from the history panel: shows the main scroll view again and swaps the back and
        // sort icons back to the close icon.
        item_dialog_back_arrow.setOnClickListener(view -> {
            layout_item_dialog_history.setVisibility(View.GONE);
            layout_item_dialog_container.setVisibility(View.VISIBLE);
            item_dialog_dismiss.setVisibility(View.VISIBLE);
            item_dialog_back_arrow.setVisibility(View.INVISIBLE);
            item_dialog_sort_history.setVisibility(View.GONE);
        });

        // Opens the history sort dialog. The month choice is saved to "months" and filters the
        // list at once, the radio choice is saved to "sort_by", and the list is redrawn only when
        // OK is pressed.
        item_dialog_sort_history.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = ItemDetails_Dialog.this.getLayoutInflater();
            View sortSettingsView = inflater.inflate(R.layout.dialog_sort_setting_into_item_details_dialog, null);
            builder.setView(sortSettingsView);
            final Spinner spinner = (Spinner) sortSettingsView.findViewById(R.id.spinner_month);
            // Read but not applied to the spinner, so it always opens at position 0.
            int months = settingsPreferences.getInt("months", 0);
            RadioGroup radioGroup = (RadioGroup) sortSettingsView.findViewById(R.id.radio_group_sort);
            RadioButton radioDate = (RadioButton) sortSettingsView.findViewById(R.id.radio_sort_by_date);
            RadioButton radioDocType = (RadioButton) sortSettingsView.findViewById(R.id.radio_sort_by_document);
            ImageView close = (ImageView) sortSettingsView.findViewById(R.id.image_view_close);
            // The saved "sort_by" value picks the checked radio button: 0 is date and anything
            // else is document type.
            if (settingsPreferences.getInt("sort_by", 0) == 0) {
                radioDate.setChecked(true);
                radioDocType.setChecked(false);
            } else {
                radioDate.setChecked(false);
                radioDocType.setChecked(true);
            }
            // Spinner Drop down elements
            List<String> monthList = new ArrayList<>();
            monthList.add(0, "ללא תקופת זמן");
            monthList.add(1, "1 חודש");
            // Positions 2 to 12 get the labels for 2 to 12 months, so the list holds 13 entries
            // before the fixed 18, 24 and 36 month labels are inserted at 13, 14 and 15.
            for (int x = 2; x <= 12; x++) {
                monthList.add(String.format("%s %s", x, "חודשים"));
            }
            // Index 13 equals the list size at this point, so the add appends. The three fixed
            // labels land in order after 12 months.
            monthList.add(13, "18 חודשים");
            monthList.add(14, "24 חודשים");
            monthList.add(15, "36 חודשים");
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    activity,
                    android.R.layout.simple_spinner_item,
                    monthList
            );
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);
            // Each selection records its position. Non-zero positions save the month count and
            // fill itemHistoryListBySort right away, before OK is pressed.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    positionIntoSpinner = i;
                    // Ignore the first prompt position
                    if (i != 0) {
                        // The month count is taken from the label's digits. For example, position
                        // 13's label keeps only "18" and gives 18 months. Position 0 has no
                        // digits, and it is skipped above.
                        String itemSelect = adapterView.getItemAtPosition(i).toString().replaceAll("[^0-9]", "");
                        try {
                            int monthSelected = Integer.valueOf(itemSelect);
                            settingsPreferences.edit().putInt("months", monthSelected).apply();
                            itemHistoryListBySort = getHistoryListByDate(monthSelected);
                        } catch (NumberFormatException e) {
                            Log.d("ContentValues", "Exeption=" + e.getMessage());
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Saves the sort choice as soon as a radio button changes: 0 for date, 1 for document
            // type.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.radio_sort_by_date:
                            //RadioButton Date
                            settingsPreferences.edit().putInt("sort_by", 0).apply();
                            break;
                        case R.id.radio_sort_by_document:
                            //RadioButton Document Type
                            settingsPreferences.edit().putInt("sort_by", 1).apply();
                            break;
                    }
                }
            });
            // Applies the choice. With a month chosen, it shows the filtered list, sorted by
            // document type when that radio is checked. With no month, it reloads the full history
            // from the database and sorts it by document type.
            builder.setPositiveButton("אישור", (dialogInterface, i) -> {
                // Ignore the first prompt position
                if (positionIntoSpinner != 0) {
                    // This gives the checked button's child index in the group, not its id. The
                    // parity below picks the branch: an even index takes the date path and an odd
                    // index the document-type path.
                    int radioButtonId = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
                    int sortSelected = radioButtonId % 2;
                    if (sortSelected == 0) {
                        // sort by item list by date
                        if (itemHistoryListBySort != null) {
                            recycler_item_history.setAdapter(new ItemHistoryAdapter(activity, ItemDetails_Dialog.this, (ArrayList<ItemHistory>) itemHistoryListBySort));
                        }
                    } else {
                        // sort by item list by document type
                        if (itemHistoryListBySort != null) {
                            recycler_item_history.setAdapter(new ItemHistoryAdapter(activity, ItemDetails_Dialog.this, (ArrayList<ItemHistory>) itemHistoryListBySort));
                            // The sort runs after the adapter is set. notifyDataSetChanged below
                            // then redraws the rows in document-type order.
                            Collections.sort(itemHistoryListBySort, (history1, history2) -> Integer.compare(history1.getDocument_type(), history2.getDocument_type()));
                        }
                    }
                    // Calls getAdapter without a null check, so it relies on an adapter having
                    // been set earlier, here or when the history was first loaded.
                    recycler_item_history.getAdapter().notifyDataSetChanged();
                } else {
                    // With no time filter, the full list is read again from the database for the
                    // current item and customer.
                    List<ItemHistory> itemHistoryList = getItemHistoryListFromDB();
                    recycler_item_history.setAdapter(new ItemHistoryAdapter(activity, ItemDetails_Dialog.this, (ArrayList<ItemHistory>) itemHistoryList));
                    Collections.sort(itemHistoryList, (history1, history2) -> Integer.compare(history1.getDocument_type(), history2.getDocument_type()));
                    recycler_item_history.getAdapter().notifyDataSetChanged();
                }
            });
            // The window animation must be set on the created dialog before show for it to take
            // effect.
            AlertDialog dialog = builder.create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The positive button only exists after show, which is why its color is set here.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(activity.getResources().getColor(R.color.blue_background));
        });

        // Builds the warehouse list only when the database has at least one warehouse. Otherwise
        // warehouses_list stays null and the warehouse picker does nothing.
        if (!handler.selectWarehouseList().getWhsList().isEmpty()) {
            warehouses_list = new ArrayList<>();
            warehouses_list = handler.selectWarehouseList().getWhsList();
            // put a "no warehouse" option at the top of the list
            Warehouse all = new Warehouse("-1", "ללא מחסן");
            // The "-1" code at the front lets the user pick no warehouse. The transfer add and
            // save paths reject it when warehouse management is on.
            warehouses_list.add(0, all);
        }
        text_warehouse_name = findViewById(R.id.text_warehouse_name);
        layout_warehouse_list = findViewById(R.id.layout_warehouse_list);
        // The first name shown comes from the default reference storage. The item's own store
        // number below overrides it when it matches a warehouse.
        String reference_to_storage_id = settingsPreferences.getString("reference_to_storage_id", "-1");
        if (warehouses_list != null && !warehouses_list.isEmpty())
            for (int i = 0; i < warehouses_list.size(); i++) {
                if (warehouses_list.get(i).getWhsCode().equals(reference_to_storage_id)) {
                    text_warehouse_name.setText(warehouses_list.get(i).getWhsName());
                    break;
                }
            }
        // Opens the warehouse picker in mode 2. set_warehouse_name_and_code updates the name and
        // code and closes the picker if it is still showing.
        layout_warehouse_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (warehouses_list != null) {
                    dialog_warehouse_list = new Dialog_Warehouse_List(activity, warehouses_list, 2);
                    dialog_warehouse_list.show();
                }
            }
        });

        // Same preferences file as preferences_current_document. It is used below for the document
        // type that decides whether the price is made negative.
        pref = c.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        // When the item already has a store number, its warehouse name replaces the default shown
        // above.
        if (item.getItemStoreNumber() != null) {
            if (warehouses_list != null && !warehouses_list.isEmpty())
                for (int i = 0; i < warehouses_list.size(); i++) {
                    if (warehouses_list.get(i).getWhsCode().equals(item.getItemStoreNumber())) {
                        text_warehouse_name.setText(warehouses_list.get(i).getWhsName());
                        break;
                    }
                }
        }

        // A local handler that shadows the static one for the history lookup.
        DB_QuateVo_Handler handler = new DB_QuateVo_Handler(c);
        ArrayList<ItemHistory> itemHistoryList = new ArrayList();

        SharedPreferences shared_pref = c.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        String bp_card_code = shared_pref.getString("bp_card_code", "");
        // Past lines of this item for the customer saved under "bp_card_code". An empty code is
        // passed as is when no customer is stored.
        itemHistoryList.addAll(handler.selectItemHistoryListByItemCode(item.getItemCode(), bp_card_code));
        LinearLayout show_history_prices = findViewById(R.id.show_history_prices);
        TextView idad_history_last_price = (TextView) findViewById(R.id.idad_history_last_price);
        // With no history, the whole "show history" row is hidden. Otherwise it shows the price of
        // the first entry returned by the database.
        if (itemHistoryList.isEmpty()) {
            show_history_prices.setVisibility(View.GONE);
        } else {
            idad_history_last_price.setText(c.getString(R.string.item_details_dialog_history_last_prices, String.valueOf(itemHistoryList.get(0).getPrice_nis())));
        }
        recycler_item_history.setHasFixedSize(true);
        recycler_item_history.setLayoutManager(new LinearLayoutManager(c));
        // Shows at most the first four entries and offers "show more" when there are at least
        // four. With exactly four, the link appears but adds nothing new.
        if (!itemHistoryList.isEmpty()) {
            ArrayList newListToRecycler = new ArrayList<>();
            if (itemHistoryList.size() >= 4) {
                tv_item_history_show_more.setVisibility(View.VISIBLE);
                // Copies indices 0 to 3 and stops once index 3 is added.
                for (int i = 0; i < itemHistoryList.size(); i++) {
                    newListToRecycler.add(itemHistoryList.get(i));
                    if (i == 3) {
                        break;
                    }
                }
                // "Show more" swaps in an adapter over the full list and hides the link.
                tv_item_history_show_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recycler_item_history.setAdapter(new ItemHistoryAdapter(c, ItemDetails_Dialog.this, itemHistoryList));
                        ItemDetails_Dialog.this.tv_item_history_show_more.setVisibility(View.GONE);
                    }
                });
            } else {
                tv_item_history_show_more.setVisibility(View.GONE);
            }
            // When the list was not cut, newListToRecycler is empty and the full list is used.
            recycler_item_history.setAdapter(new ItemHistoryAdapter(c, this, newListToRecycler.isEmpty() ? itemHistoryList : newListToRecycler));
            // Runs the saved month filter, but the returned list is not assigned to anything here.
            int months = settingsPreferences.getInt("months", 0);
            if (months != 0) {
                getHistoryListByDate(months);
            }
        }
        Animation animHide_Retract = AnimationUtils.loadAnimation(c, R.anim.grow_down);
        Animation animShow_Extend = AnimationUtils.loadAnimation(c, R.anim.grow_up);
        // Opens the history panel with a grow animation and swaps the close icon for the back and
        // sort icons.
        show_history_prices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_item_dialog_container.setVisibility(View.GONE);
                layout_item_dialog_history.setVisibility(View.VISIBLE);
                layout_item_dialog_history.startAnimation(animShow_Extend);
                item_dialog_dismiss.setVisibility(View.GONE);
                item_dialog_back_arrow.setVisibility(View.VISIBLE);
                item_dialog_sort_history.setVisibility(View.VISIBLE);
            }
        });
        // Opens the item image full screen with a shared-element transition named "item_image".
        // The Item is passed whole as an extra.
        View.OnClickListener view_item_image = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, Image_Full_Screen.class);
                intent.putExtra("item", item);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(c, itemPhoto, "item_image");
                c.startActivity(intent, options.toBundle());
            }
        };
        itemPhoto.setOnClickListener(view_item_image);

        // These values are written before the watchers are attached further down, so they don't
        // trigger any recompute.
        ed_Discount.setText(String.valueOf(item.getDiscountPrecent()));
        ed_after_discount.setText("100");
        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
        // Recomputes after-discount price and line total whenever the quantity changes. Empty,
        // "-", "." and zero entries reset the price fields to 0. Any parse error is caught and
        // only logged, so typing a partial number never crashes the dialog.
        TextWatcher quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = "";
                try {
                    str = s.toString();
                    // s.toString() is evaluated first, so an empty entry is handled here. It then
                    // falls through to the checks below, where the last branch also clears the
                    // discount.
                    if (s.toString().isEmpty() || s == null) {
                        ed_quantity.setHint("0");
                        ed_after_discount.setText("0");
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                    }
                    // A lone minus sign is the start of a negative quantity, so the fields show 0
                    // and nothing else is parsed.
                    if (s.toString().equals("-")) {
                        ed_after_discount.setText("0");
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                        return;
                    }
                    if (s.toString().equals(".")) {
                        ed_after_discount.setText("0");
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                    } else if (!s.toString().isEmpty() && Double.valueOf(s.toString()) != 0) {
                        // The price field may hold the symbol prefix added at startup, so it is
                        // stripped before parsing.
                        String itemPriceStr = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                        String itemAfterDiscount = calcPriceAfterDiscount(ed_Discount.getText().toString(), itemPriceStr);
                        ed_after_discount.setText(itemAfterDiscount);
                        double discountPercent = 0.0;
                        // With item discounts shown, the discount field is forced back to the
                        // price-list discount. Writing it triggers the discount watcher.
                        if (permission_pref.getBoolean("show_item_discount", false)) {
                            discountPercent = globalDiscountPrecent;
                            ed_Discount.setText(String.valueOf(globalDiscountPrecent));
                        } else {
                            discountPercent = Double.valueOf(ed_Discount.getText().toString());
                        }
                        // A 100 percent discount is reset to 0 before the total is computed.
                        if (discountPercent == 100) {
                            ed_Discount.setText("0");
                        }
                        // Total = quantity × (price − price × discount / 100). For example, 3 ×
                        // (80 − 10) = 210.0 at 12.5 percent.
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceStr));
                    } else if (s.toString().isEmpty() || Double.valueOf(s.toString()) == 0) {
                        // A zero quantity clears the after-discount price, the discount and the
                        // total.
                        ed_after_discount.setText("0");
                        ed_Discount.setText("0");
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                    }
                } catch (Exception e) {
                    // The parse error is only logged, with the raw text between asterisks so that
                    // blanks show up.
                    Log.e("item details dialog", "quantity is: *" + str + "*");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // When the discount changes, this recomputes the after-discount price and the total. An
        // empty discount shows the full price as the after-discount price. The guard flag stops
        // the after-discount watcher from writing the discount back.
        TextWatcher discountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Skipped while the after-discount watcher is already writing into the
                    // discount field.
                    if (!textWatcherinUse) {
                        textWatcherinUse = true;
                        // s.toString() is evaluated first, so a null s would throw before the null
                        // test. The catch below clears the flag in that case.
                        if (!s.toString().isEmpty() && s != null) {
                            String itemPriceStr = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            String itemAfterDiscount = calcPriceAfterDiscount(ed_Discount.getText().toString(), itemPriceStr);
                            ed_after_discount.setText(itemAfterDiscount);
                            ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceStr));
                        } else {
                            // An empty discount means no discount: the after-discount field shows
                            // the plain price.
                            String itemPriceStr = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            ed_after_discount.setText(itemPriceStr);
                            ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceStr));
                        }
                        // Cleared after both fields are written, so the next real user edit is
                        // handled again.
                        textWatcherinUse = false;
                    }
                } catch (Exception e) {
                    // Clears the guard even after a parse failure, so a bad entry does not leave
                    // both watchers disabled.
                    textWatcherinUse = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // When the after-discount price changes, this derives the discount percent and the total,
        // and then refreshes the profit panel if it is allowed. The profit part runs on every
        // change, whether or not the guard flag skipped the recompute.
        TextWatcher afterDiscountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!textWatcherinUse) {
                        textWatcherinUse = true;
                        // Discount = (base − after) × 100 / base. For example, base 80 and after
                        // 60 give 25.0.
                        if (!s.toString().isEmpty() && s != null) {
                            String itemPriceStr = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            double itemBasePrice = Double.valueOf(itemPriceStr);
                            double itemAfterDiscount = Double.valueOf(s.toString());
                            // A zero base price would divide by zero, so the discount is set to
                            // 0.0 and the total is taken from the after-discount field instead.
                            if (itemBasePrice != 0) {
                                double itemDiscont = ((itemBasePrice - itemAfterDiscount) * 100) / itemBasePrice;
                                double dtc = Const_Lib.roundDouble(itemDiscont, 2);
                                ed_Discount.setText(String.valueOf(dtc));
                                ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceStr));
                            } else {
                                // Writing the discount while the flag is set keeps the discount
                                // watcher from recomputing the after-discount field.
                                ed_Discount.setText(String.valueOf(0.0));
                                ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), ed_after_discount.getText().toString()));
                            }
                        } else {
                            // An empty after-discount price means everything is discounted, so the
                            // discount becomes "100" and the total comes out as 0.
                            ed_Discount.setText("100");

                            String itemPriceStr = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceStr));
                        }
                    }
                    // Runs whether or not the block above ran, so this watcher also clears a flag
                    // set by the discount watcher.
                    textWatcherinUse = false;
                } catch (Exception e) {
                    textWatcherinUse = false;
                }

                // The profit here uses the discounted price, unlike the profit button, which uses
                // the list price.
                if (permission_pref.getBoolean("enable_view_item_profit", false)) {
                    if (item.getItemCost() != null)
                        if (item.getItemCost().equals("null")) {
                            //set 0 into cost item
                            item.setItemCost("0");
                        }
                    if (item.getItemCost() == null) {
                        //set 0 into cost item
                        item.setItemCost("0");
                    }
                    // Both the text "null" and a real null cost became "0" above, so parsing fails
                    // only on other non-numeric text, which leaves cost at 0.
                    double cost = 0.0;
                    try {
                        cost = Double.parseDouble(item.getItemCost());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The symbol is removed and a parse failure leaves the price at 0.0, so the
                    // profit becomes minus the cost.
                    String item_price_after_discount = ed_after_discount.getText().toString();
                    item_price_after_discount = item_price_after_discount.replace(getItemCurrencySymbol(item.getCurrency()), "");
                    double price_after_discount = 0.0;
                    try {
                        price_after_discount = Double.parseDouble(item_price_after_discount);

                    } catch (Exception e) {

                    }
                    // For example, after-discount 60 and cost 50 give profit 10.0 and 10 × 100 /
                    // 50 = 20.0 percent. A zero cost gives Infinity, and the check below turns
                    // that into the error text.
                    double profit_item_nis = price_after_discount - cost;
                    double tgt = Const_Lib.roundDouble(profit_item_nis, 2);
                    profit_item.setText("₪ " + tgt);
                    // stays 100 when the cost can't be parsed
                    double profit_item_percent = 100.0;
                    double profit_item_times_100 = (profit_item_nis * 100);
                    try {
                        profit_item_percent = profit_item_times_100 / Double.parseDouble(item.getItemCost());
                    } catch (Exception e) {

                    }
                    profit_percent.setText("% " + profit_item_percent);
                    if (profit_percent.getText().toString().contains("Infinity")) {
                        profit_percent.setText(c.getString(R.string.item_details_dialog_error_profit));
                    } else {
                        double pprc = Const_Lib.roundDouble(profit_item_percent, 2);
                        profit_percent.setText("% " + pprc);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Shows stock minus the working quantity, in red when the result is zero or below. It uses
        // the quant field, which only the plus and minus buttons change. For example, stock 10 and
        // quant 3 show 7.0.
        TextWatcher inventoryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // A stock value that is not a number throws and is ignored, so the view keeps
                    // its previous text.
                    double origin_inventory = Double.valueOf(item.getQuantity());
                    double new_inventory = origin_inventory - quant;
                    itemInventoryOnHand.setText(String.valueOf(new_inventory));
                    // Red marks stock used up or overdrawn by this line. Otherwise the normal text
                    // color is used.
                    if (new_inventory <= 0) {
                        itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
                    } else itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.primary_text));

                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Any change to the price writes the quantity back into its own field. That fires the
        // quantity watcher, so the after-discount price and total follow the new price.
        TextWatcher priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This setText with unchanged text exists only to re-run the quantity watchers.
                ed_quantity.setText(ed_quantity.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Mirrors the line total with VAT added into the include-VAT view.
        ed_Total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double total = 0.0;
                try {
                    // A total without a readable number counts as 0.
                    total = Double.valueOf(ed_Total.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Adds 17 percent. For example, a total of 100 shows 117.0 in the include-VAT
                // view.
                double totalToShow = total + (total * 0.17);
                idad_item_sub_total_include_vat.setText(String.valueOf(Const_Lib.roundDouble(totalToShow, 2)));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Two watchers sit on quantity, and the price, quantity and inventory watchers run in the
        // order they were added. Every setText after this point triggers the matching recompute.
        ed_quantity.addTextChangedListener(quantityWatcher);
        ed_Discount.addTextChangedListener(discountWatcher);
        ed_after_discount.addTextChangedListener(afterDiscountWatcher);
        ed_quantity.addTextChangedListener(inventoryWatcher);
        itemPrice.addTextChangedListener(priceWatcher);

        // Increments the quantity. quant is set before setText, so the inventory watcher, fired by
        // setText, already subtracts the new value.
        plus_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantity = ed_quantity.getText().toString();
                try {
                    // An empty field falls back to the stored quant. For example, quant 1 with an
                    // empty field gives 2.0.
                    if (!quantity.isEmpty()) {
                        double tempInt = Double.valueOf(ed_quantity.getText().toString());
                        quant = tempInt + 1;
                        ed_quantity.setText(String.valueOf(quant));
                        price = Double.valueOf(item.getItemPrice()) * quant;
                    } else {//calculate case that quantity is empty.
                        // The empty-field case continues from the last known quant, not from zero.
                        quant = quant + 1;
                        ed_quantity.setText(String.valueOf(quant));
                        price = Double.valueOf(item.getItemPrice()) * quant;
                    }
                } catch (Exception e) {
                    // Failures are reported to crash logging with the raw text. quant may already
                    // be changed while the field shows the old text.
                    FirebaseCrash.log("plus_quantity.setOnClick *" + quantity + "*");
                    FirebaseCrash.report(new Exception(e));
                }

            }
        });


        // Same steps as plus, with one taken away. There is no lower bound, so quantity can go to
        // zero or below, and the quantity watcher then clears the prices.
        minus_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantity = ed_quantity.getText().toString();
                try {
                    if (!quantity.isEmpty()) {
                        double tempInt = Double.valueOf(ed_quantity.getText().toString());
                        quant = tempInt - 1;
                        ed_quantity.setText(String.valueOf(quant));
                        price = Double.valueOf(item.getItemPrice()) * quant;
                    } else {
                        quant = quant - 1;
                        ed_quantity.setText(String.valueOf(quant));
                        price = Double.valueOf(item.getItemPrice()) * quant;
                    }
                } catch (Exception e) {
                    FirebaseCrash.log("minus_quantity.setOnClick *" + quantity + "*");
                    FirebaseCrash.report(new Exception(e));
                }

            }
        });

        // Lowers the discount by 1, stopping at 0. For example, 0.5 gives −0.5 after rounding.
        // Only values already at 0 or below are clamped back to "0".
        minus_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp = ed_Discount.getText().toString();
                if (temp.isEmpty()) {
                    ed_Discount.setText("0");
                } else {
                    // A discount that is not a number throws here. No catch is present, so it is
                    // not trapped the way plus_quantity is.
                    double discount = Double.valueOf(temp);
                    if (discount <= 0) {
                        ed_Discount.setText("0");
                    } else {
                        double dtc = Const_Lib.roundDouble((discount - 1), 2);
                        ed_Discount.setText(String.valueOf(dtc));
                    }
                }
            }
        });

        // Raises the discount by 1. An empty field becomes "1". There is no upper cap here, so
        // values above 100 are passed through.
        plus_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp = ed_Discount.getText().toString();
                if (temp.isEmpty()) {
                    ed_Discount.setText("1");
                } else {
                    double discount = Double.valueOf(temp);
                    discount = discount + 1;
                    double dc = Const_Lib.roundDouble(discount, 2);
                    ed_Discount.setText(String.valueOf(dc));
                }

            }
        });

        // Lowers the after-discount price by 1. A value at 0 or below, or one that is not a
        // number, is reset to "0".
        minus_after_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp = ed_after_discount.getText().toString();
                if (temp.isEmpty()) {
                    ed_after_discount.setText("0");
                } else {
                    double discount = 0.0;
                    try {
                        // A failed parse leaves 0.0, which the check below turns into "0".
                        discount = Double.valueOf(temp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (discount <= 0) {
                        ed_after_discount.setText("0");
                    } else {
                        double dc = Const_Lib.roundDouble((discount - 1), 2);
                        ed_after_discount.setText(String.valueOf(dc));
                    }
                }
            }
        });

        // Raises the after-discount price by 1, starting from "1" when the field is empty.
        plus_after_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp = ed_after_discount.getText().toString();
                if (temp.isEmpty()) {
                    ed_after_discount.setText("1");
                } else {
                    double afterDiscount = Double.valueOf(temp);
                    afterDiscount = afterDiscount + 1;
                    double cs = Const_Lib.roundDouble(afterDiscount, 2);
                    ed_after_discount.setText(String.valueOf(cs));
                }

            }
        });
        // Loads the item photo from a local file. The try covers a null image link, which would
        // throw on isEmpty.
        try {
            // An empty link is replaced on the item itself with the default image path, so later
            // copies of the item carry that path.
            if (item.getItemImageLink().isEmpty()) {
                item.setItemImageLink(Const_Lib.PATH_IMAGE_DEFAULT);
            }
            // The no-cache policies make a photo just saved under the same file name show up
            // instead of a cached copy.
            Picasso.get().load(new File(item.getItemImageLink())).error(R.drawable.ic_error_outline_gray_24dp).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(itemPhoto, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    // On error, the same file is loaded once more without the error drawable or
                    // the cache policies.
                    Picasso.get().load(new File(item.getItemImageLink())).into(itemPhoto);
                }
            });
        } catch (Exception e) {
            Log.e("Fail to import image", "exception", e);
        }

        // Another local database handler, used for the price, group and price-list lookups below.
        DB_QuateVo_Handler handler1 = new DB_QuateVo_Handler(c);
        // default quantity
        quant = 1;
        // A null list price falls back to the database bruto price for the item code. Otherwise
        // the neto price wins over the list price.
        if (item.getItemPrice() == null) {
            price = Double.valueOf(String.valueOf(handler1.getItemPriceByItemCode(item.getItemCode()).getItemBrutoPrice()));
        } else if (item.getItemNetoPrice() != null) {
            // A neto price, when present, is the starting price after discount.
            price = Double.valueOf(item.getItemNetoPrice());
        } else {
            price = Double.valueOf(item.getItemPrice());
        }
        // The watchers are attached by now, so this fires the quantity watchers once with quantity
        // 1.
        ed_quantity.setText(String.valueOf(quant));
        // The symbol prefix is added here, which is why every parse of this field strips it first.
        // This write also fires the price watcher.
        itemPrice.setText(getItemCurrencySymbol(item.getCurrency()) + item.getItemPrice());
        mItem_name.setText(item.getItemName().trim());
        mItem_barcode.setText(item.getItemBarCode());
        mItem_catalog.setText(item.getItemPartNumber());
        mItem_location.setText(item.getItemLocation());
        // Null, "." , "-" and empty stock all become 0 so that parseDouble cannot fail on them.
        String itemQuantityStr = "0";
        if (item.getQuantity() != null)
            itemQuantityStr = item.getQuantity();
        // An entry of only a sign or a point counts as zero stock.
        itemQuantityStr = itemQuantityStr.equals(".") || itemQuantityStr.equals("-") || itemQuantityStr.isEmpty() ? "0" : itemQuantityStr;
        double itemQuantityInt = Double.parseDouble(itemQuantityStr);
        // The committed view shows the item's stock figure and the free view is cleared. All three
        // stock views start in red.
        committedInventory_tv.setText(String.valueOf(itemQuantityInt));
        freeInventory_tv.setText("");
        // All three start red. updateItemInventory or the storage task later recolors the on-hand
        // view when their results arrive.
        itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
        committedInventory_tv.setTextColor(activity.getResources().getColor(R.color.red_600));
        freeInventory_tv.setTextColor(activity.getResources().getColor(R.color.red_600));
        if (itemQuantityInt <= 0) {
            itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
        }
        // Shows the raw stock string, which may differ from the cleaned value used above.
        itemInventoryOnHand.setText(item.getQuantity());
        itemCodeTextVier.setText(item.getItemCode());

        // Group and price-list names come from the database. A missing group or list throws, and
        // the catch leaves both views unchanged.
        try {
            String item_group_name = handler1.getItemGroupObject(item.getItemGroupId()).getItmsGrpNam();
            itemGroup.setText(item_group_name);
            //set PriceListName
            idad_price_list_name.setText(handler1.getPriceListName(item.getPriceListCode()).getPriceListName());

        } catch (Exception e) {

        }
        // Fires the after-discount watcher, which derives a discount from price against the list
        // price. The discount field is reset from the item at the end of the constructor, and that
        // write restores the item's discount.
        ed_after_discount.setText(price + "");
        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + (price + ""));
        // The caller's screen name picks the mode. A name that matches no case keeps the default
        // layout with the add button.
        switch (currentClassName) {
            // Catalog mode only shows the item: there is no add button and no price editing, and
            // an edit button and read-only price row appear instead.
            case "Items_catalog_activity":
                //check if current item want to add or only show item details
                mButton_add.setVisibility(View.GONE);
                idad_button_edit.setVisibility(View.VISIBLE);
                idad_button_add_picture.setVisibility(View.GONE);
                idad_container_layout.setVisibility(View.GONE);
                // These two views are bound only in this case, so they stay null in every other
                // mode.
                price_tv = (TextView) findViewById(R.id.idad_item_price2);
                price_container_layout = (LinearLayout) findViewById(R.id.price_container_layout);
                price_container_layout.setVisibility(View.VISIBLE);
                price_tv.setText(item.getItemPrice());


                if (permission_pref.getBoolean("enable_view_item_profit", false)) {
                    layout_view_profit.setVisibility(View.VISIBLE);
                }
                break;
            // Editing an existing document line: delete and save replace add, and the quantity
            // field shows the line's stored quantity.
            case "receipt_details_dialog":
                //check if current item want to edit or only show item details
                mItem_name.setEnabled(true);
                idt_button_itmdtl_delete.setVisibility(View.VISIBLE);
                btn_save_changes.setVisibility(View.VISIBLE);
                mButton_add.setVisibility(View.GONE);
                // Writing the stored quantity fires the quantity watchers again, so the total
                // follows the line's quantity.
                ed_quantity.setText(item.getQuantity().toString());
                description_layout.setVisibility(View.GONE);
                TextView item_location_tv = findViewById(R.id.item_location_tv);
                item_location_tv.setVisibility(View.GONE);
                mItem_location.setVisibility(View.GONE);
                if (permission_pref.getBoolean("enable_view_item_profit", false)) {
                    layout_view_profit.setVisibility(View.VISIBLE);
                }
                break;
            // Editing a transfer line: it also shows the transfer controls and hides profit. The
            // warehouse can be changed only if agents may reach warehouses.
            case "Items_for_transfer_storage":
                //check if current item want to edit or only show item details
                mItem_name.setEnabled(true);
                idt_button_itmdtl_delete.setVisibility(View.VISIBLE);
                btn_save_changes.setVisibility(View.VISIBLE);
                mButton_add.setVisibility(View.GONE);
                ed_quantity.setText(item.getQuantity().toString());

                // Disabling the layout stops its click listener from opening the picker.
                if (!settingsPreferences.getBoolean("allow_agent_access_to_warehouses", false)) {
                    layout_warehouse_list.setEnabled(false);
                }

                layout_store_transfer.setVisibility(View.VISIBLE);
                layout_view_profit.setVisibility(View.GONE);

                break;
            // Adding to a transfer. With warehouse management on, the default storage becomes the
            // line's warehouse and its name is shown.
            case "Items_for_lauyout_transfer_storage":

                // This is the only place in the constructor that sets warehouse_id. Outside this
                // case it keeps its earlier static value.
                if (settingsPreferences.getBoolean("allow_manage_warehouses", false)) {
                    warehouse_id = settingsPreferences.getString("storage_id", "-1");

                    if (warehouses_list != null && !warehouses_list.isEmpty())
                        for (int i = 0; i < warehouses_list.size(); i++) {
                            if (warehouses_list.get(i).getWhsCode().equals(warehouse_id)) {
                                text_warehouse_name.setText(warehouses_list.get(i).getWhsName());
                                break;
                            }
                        }
                    if (!settingsPreferences.getBoolean("allow_agent_access_to_warehouses", false)) {
                        layout_warehouse_list.setEnabled(false);
                    }
                }


                layout_store_transfer.setVisibility(View.VISIBLE);
                layout_view_profit.setVisibility(View.GONE);

                break;
        }

        // Document types 4 and 5 store the unit price as a negative number, except on the transfer
        // screen.
        int document_type_preferences = pref.getInt("document_type_preferences", 0);
        // For example, a price of 50 becomes −50.0 and the price field loses its symbol. The price
        // watcher then recomputes the totals.
        if ((document_type_preferences == 5 || document_type_preferences == 4) && !(c instanceof Sales_Store_Transfer)) {
            if (price > 0) {
                // Only positive prices are negated, so a price that is already zero or negative
                // stays as it is.
                price = -price;
                itemPrice.setText(String.valueOf(price));
            }

        }

        // Builds a new Item from the dialog fields and hands it to the host screen. It first
        // checks price limits, the warehouse choice and the sign rules for the document type, and
        // any failed check shows a message and keeps the dialog open.
        mButton_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                add_new_item = new Item();
                // && binds before ||, so the checks run when the type is neither 5 nor 4, or when
                // the screen is a transfer. For example, type 4 on the sales screen skips both
                // limits.
                if (preferences_current_document.getInt("document_type_preferences", 0) != 5 && preferences_current_document.getInt("document_type_preferences", 0) != 4 || c instanceof Sales_Store_Transfer) {
                    if (!check_item_price_limitation(item.getItemPrice(), ed_after_discount.getText().toString())) {
                        return;
                    } else if (!check_item_limit_profit(item.getItemPrice(), ed_after_discount.getText().toString())) {
                        return;
                    }
                }

                // On a transfer with warehouse management on, the "-1" no-warehouse choice is
                // rejected with a snackbar. A null warehouse_id passes and is stored as is.
                if (settingsPreferences.getBoolean("allow_manage_warehouses", false) && c instanceof Sales_Store_Transfer) {
                    if (warehouse_id != null && warehouse_id.equals("-1")) {
                        Snackbar snackbar = Snackbar.make(idad_container, activity.getString(R.string.item_details_dialog_no_warehouse_selected), Snackbar.LENGTH_LONG);
                        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        snackbar.show();
                        return;
                    } else {
                        add_new_item.setItemStoreNumber(warehouse_id);
                    }
                } else {
                    // Without warehouse management, whatever warehouse_id holds, possibly null,
                    // goes onto the line.
                    add_new_item.setItemStoreNumber(warehouse_id);
                }
                // Same test as above. Normal documents take the price field as is, and a value
                // that is not a number becomes 0.0.
                if (preferences_current_document.getInt("document_type_preferences", 0) != 5 && preferences_current_document.getInt("document_type_preferences", 0) != 4 || c instanceof Sales_Store_Transfer) {
                    String item_percise_price_str = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                    double itemPricePrecise = 0.0;
                    try {
                        itemPricePrecise = Double.valueOf(item_percise_price_str);
                    } catch (Exception e) {
                    }
                    add_new_item.setItemPrice(String.valueOf(itemPricePrecise));
                } else {
                    // Types 4 and 5 need a price of zero or below and a quantity above zero. For
                    // example, −50 with quantity 2 passes, while 50, or any price with quantity 0,
                    // shows the alert.
                    String item_percise_price_str = itemPrice.getText().toString();
                    String quantity_str = ed_quantity.getText().toString();
                    item_percise_price_str = item_percise_price_str.replace(getItemCurrencySymbol(item.getCurrency()), "");
                    double item_price_precise = 0.0;
                    try {
                        item_price_precise = Double.valueOf(item_percise_price_str);
                        double quantity_double = Double.valueOf(quantity_str);
                        // Text that can't be parsed skips this check and falls through to a price
                        // of 0.0.
                        if (item_price_precise > 0 || quantity_double <= 0) {
                            new android.app.AlertDialog.Builder(activity)
                                    .setMessage("מחיר ₪ ליחידה חייב להיות שלילי! שדה כמות צריך להיות חיובי")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                    } catch (Exception e) {
                        item_price_precise = 0.0;
                    }
                    add_new_item.setItemPrice(String.valueOf(item_price_precise));
                }
                // Copies the identifying and pricing fields from the source item. The quantity
                // copied here is replaced below by the quantity typed in the dialog.
                add_new_item.setItemCode(item.getItemCode());
                add_new_item.setItemBarCode(item.getItemBarCode());
                add_new_item.setItemPartNumber(item.getItemPartNumber());
                add_new_item.setItemGroupId(item.getItemGroupId());
                add_new_item.setItemImageLink(item.getItemImageLink());
                add_new_item.setTaxCode(item.getTaxCode());
                add_new_item.setLineTotal(item.getLineTotal());
                add_new_item.setQuantity(item.getQuantity());
                add_new_item.setCurrency(item.getCurrency());
                add_new_item.setPriceListCode(item.getPriceListCode());
                // parseDouble throws on non-numeric text that is not empty, and nothing catches it
                // here. The value is set again below inside a try.
                double disc_item_precent = ed_Discount.getText().toString().isEmpty() ? 0 : Double.parseDouble(ed_Discount.getText().toString());
                add_new_item.setDiscountPrecent(disc_item_precent);
                add_new_item.setExempt_vat(exemp_vat);

                // attach the item barcode to the item name
                if (permission_pref.getBoolean("enable_attach_barcode_to_item_name", false)) {
                    // With the permission on, the name is prefixed with the barcode and a space.
                    add_new_item.setItemName(item.getItemBarCode() + " " + mItem_name.getText().toString().trim());
                } else {
                    add_new_item.setItemName(mItem_name.getText().toString().trim());
                }
                // Appends the item location in parentheses when the current document type is in
                // the selected set and the location is not empty.
                if (settingsPreferences.getBoolean("switch_add_item_location_in_warehouse_do_document", false)) {
                    Set<String> selectedWarehouse = (Set<String>) settingsPreferences.getStringSet("warehouse_location_selected_set", null);
                    int documentType = preferences_current_document.getInt("selected_doc_type", 0);
                    String docType = String.valueOf(documentType);
                    // The loop runs once per set entry, but every pass tests the same contains, so
                    // the location is appended at most once, after which the break ends it.
                    if (selectedWarehouse != null)
                        for (int i = 0; i < selectedWarehouse.size(); i++) {
                            if (selectedWarehouse.contains(docType)) {
                                if (item.getItemLocation() != null) {
                                    if (!item.getItemLocation().isEmpty()) {
                                        add_new_item.setItemName(add_new_item.getItemName() + " (" + item.getItemLocation() + ")");
                                        break;
                                    }
                                }
                            }
                        }

                }

                // Partial entries such as ".", "-", "-." and ".-", or an empty field, are stored
                // as quantity "0".
                String quantity_str = ed_quantity.getText().toString();
                quantity_str = quantity_str.equals(".") || quantity_str.equals("-") || quantity_str.equals("-.") || quantity_str.equals(".-") || quantity_str.isEmpty() ? "0" : quantity_str;
                add_new_item.setQuantity(quantity_str);
                String item_disc_precent_str = ed_Discount.getText().toString();
                double item_disc_precent = 0.0;
                try {
                    // An empty discount is stored as 0.0. A parse failure keeps the value set
                    // earlier.
                    item_disc_precent = item_disc_precent_str == null || item_disc_precent_str.isEmpty() ? 0.0 : Double.valueOf(item_disc_precent_str);
                    add_new_item.setDiscountPrecent(item_disc_precent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Price after discount is copied as displayed text. The bruto price is the price
                // field, symbol included, and is set only on the sales screen with a customer and
                // item discounts on.
                add_new_item.setItemCost(item.getItemCost());
                add_new_item.setItemNetoPrice(ed_after_discount.getText().toString());
                add_new_item.setCurrency_id(item.getCurrency_id());
                add_new_item.setSale_mtc(item.getSale_mtc());
                // Records the displayed list price as bruto only when the price-list discount mode
                // is active.
                if (c instanceof Sales && mBpCard != null && permission_pref.getBoolean("show_item_discount", false)) {
                    add_new_item.setItemBrutoPrice(itemPrice.getText().toString());
                }
                // The line total is the total field without its symbol and rounded to 2 places.
                // Empty or unreadable text gives 0.
                String line_total = ed_Total.getText().toString();
                line_total = line_total.replace(getItemCurrencySymbol(item.getCurrency()), "");
                double line_total_num = 0;
                if (!line_total.isEmpty()) {
                    try {
                        line_total_num = Double.valueOf(line_total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                line_total_num = Const_Lib.roundDouble(line_total_num, 2);
                add_new_item.setLineTotal(String.valueOf(line_total_num));
                // On the sales screen the line is first added to the current document, and the
                // returned id is set on the item before the screen refreshes its list.
                if (c instanceof Sales) {
                    // Sales.lastDocument is a static document object that assigns the row id used
                    // for later updates.
                    long id = Sales.lastDocument.addItem(add_new_item);
                    add_new_item.set_id(id);
                    ((Sales) c).addOrUpdateItem(add_new_item, currentPosition, "add");
                    dismiss();
                }
                // The transfer screen receives the line without a document id.
                if (c instanceof Sales_Store_Transfer) {
                    ((Sales_Store_Transfer) c).addOrUpdateItem(add_new_item, currentPosition, "add");
                    dismiss();
                }
                // Keeps the host's keyboard hidden after the dialog closes.
                c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        });

        // Removes the line from the host document. The sales screen also gets the list position,
        // and the transfer screen only the item.
        idt_button_itmdtl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other host only closes the dialog.
                if (activity instanceof Sales) {
                    ((Sales) activity).deleteItemFromDocument(item, currentPosition);
                } else if (activity instanceof Sales_Store_Transfer) {
                    ((Sales_Store_Transfer) activity).deleteItemFromDocument(item);
                }
                dismiss();
            }
        });

        // Writes the dialog fields back into the existing item rather than into a copy. On the
        // sales and transfer screens it then asks the host to update the line, after an optional
        // stock check. In catalog mode it returns the item with the new image path.
        btn_save_changes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is written before any check, so a failed check still leaves the edited
                // name on the item.
                if (c instanceof Sales || c instanceof Sales_Store_Transfer) {
                    item.setItemName(mItem_name.getText().toString());
                    // Unlike add, this test has no transfer exception, so types 4 and 5 skip the
                    // price limit even on the transfer screen.
                    if (preferences_current_document.getInt("document_type_preferences", 0) != 5 && preferences_current_document.getInt("document_type_preferences", 0) != 4) {
                        if (!check_item_price_limitation(item.getItemPrice(), ed_after_discount.getText().toString())) {
                            return;
                        }
                    }
                    // The profit limit runs for every document type here, while add skips it for
                    // types 4 and 5.
                    if (!check_item_limit_profit(item.getItemPrice(), ed_after_discount.getText().toString())) {
                        return;
                    }


                    // Same warehouse rule as add: the "-1" choice is refused on a managed
                    // transfer.
                    if (settingsPreferences.getBoolean("allow_manage_warehouses", false) && c instanceof Sales_Store_Transfer) {
                        if (warehouse_id != null && warehouse_id.equals("-1")) {
                            Snackbar snackbar = Snackbar.make(idad_container, activity.getString(R.string.item_details_dialog_no_warehouse_selected), Snackbar.LENGTH_LONG);
                            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            snackbar.show();
                            return;
                        } else {
                            item.setItemStoreNumber(warehouse_id);
                        }
                    } else {
                        item.setItemStoreNumber(warehouse_id);
                    }

                    // Same price and sign handling as the add button, applied to the existing
                    // item.
                    if (preferences_current_document.getInt("document_type_preferences", 0) != 5 && preferences_current_document.getInt("document_type_preferences", 0) != 4) {
                        String item_percise_price_str = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                        double itemPricePrecise = 0.0;
                        try {
                            itemPricePrecise = Double.valueOf(item_percise_price_str);
                        } catch (Exception e) {
                        }
                        item.setItemPrice(String.valueOf(itemPricePrecise));
                    } else {
                        String item_percise_price_str = itemPrice.getText().toString();
                        String quantity_str = ed_quantity.getText().toString();
                        item_percise_price_str = item_percise_price_str.replace(getItemCurrencySymbol(item.getCurrency()), "");
                        double item_price_precise = 0.0;
                        try {
                            item_price_precise = Double.valueOf(item_percise_price_str);
                            double quantity_double = Double.valueOf(quantity_str);
                            if (item_price_precise > 0 || quantity_double <= 0) {
                                new android.app.AlertDialog.Builder(activity)
                                        .setMessage("מחיר ₪ ליחידה חייב להיות שלילי! שדה כמות צריך להיות חיובי")
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                                return;
                            }
                        } catch (Exception e) {
                            item_price_precise = 0.0;
                        }
                        item.setItemPrice(String.valueOf(item_price_precise));
                    }

                    // Same normalisation of partial quantities as on add.
                    String quantity_str = ed_quantity.getText().toString();
                    quantity_str = quantity_str.equals(".") || quantity_str.equals("-") || quantity_str.equals("-.") || quantity_str.equals(".-") || quantity_str.isEmpty() ? "0" : quantity_str;
                    item.setQuantity(quantity_str);
                    try {
                        String item_disc_precent_str = ed_Discount.getText().toString();
                        double item_disc_precent = item_disc_precent_str == null || item_disc_precent_str.isEmpty() ? 0.0 : Double.valueOf(item_disc_precent_str);
                        item.setDiscountPrecent(item_disc_precent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Double.valueOf below has no catch, so total text that is not empty and not
                    // numeric throws out of the click.
                    item.setItemNetoPrice(ed_after_discount.getText().toString());
                    String line_total = ed_Total.getText().toString();
                    line_total = line_total.replace(getItemCurrencySymbol(item.getCurrency()), "");
                    double line_total_num = 0;
                    if (!line_total.isEmpty()) {
                        line_total_num = Double.valueOf(line_total);
                    }
                    line_total_num = Const_Lib.roundDouble(line_total_num, 2);
                    item.setLineTotal(String.valueOf(line_total_num));
                    item.setLineNum(item.getLineNum());
                    item.setCurrency_id(item.getCurrency_id());
                    item.setSale_mtc(item.getSale_mtc());

                    item.setExempt_vat(exemp_vat);

                    // With sending without inventory allowed (the default), the change is saved at
                    // once. Otherwise the quantity must be positive stock and no more than the
                    // on-hand figure shown.
                    if (activity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).getBoolean("AllowSendingDocumentWithOutInventory", true)) {
                        if (c instanceof Sales) {
                            ((Sales) c).addOrUpdateItem(item, currentPosition, "save_changes");
                            Sales.lastDocument.updateItem(item, currentPosition, ed_Discount.getText().toString(), ed_after_discount.getText().toString());
                            dismiss();
                        }
                        if (c instanceof Sales_Store_Transfer) {
                            ((Sales_Store_Transfer) c).addOrUpdateItem(item, currentPosition, "save_changes");
                            dismiss();
                        }
                    } else {
                        // Stock text that can't be parsed counts as 0 and blocks the save with the
                        // no-stock snackbar.
                        double num_check = 0.0;
                        try {
                            num_check = Double.valueOf(itemInventoryOnHand.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For example, on-hand 5 with quantity 6 shows the quantity-too-high
                        // snackbar, and quantity 5 saves.
                        if (num_check > 0) {
                            double qua = Double.valueOf(quantity_str);
                            // The comparison uses the on-hand view text, which the inventory
                            // watcher may already have lowered by quant.
                            if (qua <= num_check) {
                                if (c instanceof Sales) {
                                    ((Sales) c).addOrUpdateItem(item, currentPosition, "save_changes");
                                    Sales.lastDocument.updateItem(item, currentPosition, ed_Discount.getText().toString(), ed_after_discount.getText().toString());
                                    dismiss();
                                }
                                if (c instanceof Sales_Store_Transfer) {
                                    ((Sales_Store_Transfer) c).addOrUpdateItem(item, currentPosition, "save_changes");
                                    dismiss();
                                }
                            } else {
                                // The indefinite snackbar has an OK action that only dismisses it,
                                // and the dialog stays open for correction.
                                Snackbar.make(idad_container, "לא ניתן להוסיף פריט, כמות גבוהה מהמלאי", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }
                        } else {
                            // Shown when on-hand stock is zero or below.
                            Snackbar.make(idad_container, "לא ניתן להוסיף פריט ללא מלאי", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    }
                } else if (c instanceof ItemsCatalogActivity) {
                    // Catalog mode stores the photo path, null if no photo was taken, and returns
                    // the item through the host's callback. The host must implement
                    // OnItemDetails_Dialog_Items_activity or the cast throws.
                    item.setItemImageLink(image_path);
                    ((OnItemDetails_Dialog_Items_activity) c).onItemDetails_Dialog_Dismissed(item, currentPosition);
                    dismiss();
                }
            }
        });
        // Catalog edit hands the item to the catalog's add-item dialog. The dialog closes in every
        // case.
        idad_button_edit.setOnClickListener(view -> {
            if (activity instanceof ItemsCatalogActivity)
                ((ItemsCatalogActivity) activity).openDialogAddNewItem(item);
            dismiss();
        });
        // The add-picture button has an empty listener.
        idad_button_add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Runs after the after-discount price was set, so the discount watcher recomputes the
        // after-discount price and total from the item's own discount.
        ed_Discount.setText(String.valueOf(oItem.getDiscountPrecent()));
        // The opposite of the condition before the overall stock request: stock comes from the
        // default storage only.
        if ((settingsPreferences.getBoolean("switch_show_only_default_warehouse_inventory", false)) && !(settingsPreferences.getString("storage_id", "-1")).equals("-1")) {
            Task_Get_Item_Quantity_From_Storage item_quantity_from_storage = new Task_Get_Item_Quantity_From_Storage(activity);
            item_quantity_from_storage.execute("api_token", item.getItemCode(), settingsPreferences.getString("storage_id", "-1"));

        }

        // Sales shows the transfer controls only when agents may both reach and manage warehouses.
        if (c instanceof Sales && settingsPreferences.getBoolean("allow_agent_access_to_warehouses", false) && settingsPreferences.getBoolean("allow_manage_warehouses", false)) {
            layout_store_transfer.setVisibility(View.VISIBLE);
        }
        // Fetches the customer's price-list price on the thread pool. It is skipped when editing
        // an existing line, so a stored line price is not overwritten.
        if (c instanceof Sales && mBpCard != null && permission_pref.getBoolean("show_item_discount", false) && !currentClassName.equals("receipt_details_dialog")) {//if show item discount
            TaskGetPriceListSingle taskGetPriceListSingle = new TaskGetPriceListSingle();
            taskGetPriceListSingle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mBpCard.getPriceListNum()), item.getItemCode());
        }
        // Tapping the stock card fetches per-storage stock and lists each storage with its
        // quantity in a simple dialog.
        View card_show_inventory = findViewById(R.id.card_show_inventory);
        card_show_inventory.setOnClickListener(view -> {
            // The callback receives raw JSON. Gson fills ItemStorage, and each row's warehouse
            // name is looked up in the local database.
            TaskGetItemStorage taskGetItemStorage = new TaskGetItemStorage(activity, result -> {
                // A null parse result shows nothing. A report missing its data object would throw
                // in the loop below.
                ItemStorage itemStorage = new Gson().fromJson(result, ItemStorage.class);
                if (itemStorage != null) {
                    // Fills whs_name, which ItemStorageReport.toString prints for each row.
                    for (int i = 0; i < itemStorage.data.item_storage_report.size(); i++)
                        itemStorage.data.item_storage_report.get(i).whs_name = handler1.getWarehouseName(String.valueOf(itemStorage.data.item_storage_report.get(i).storage_id));

                    // The ArrayAdapter shows each row through toString, as name then quantity.
                    ListView modeList = new ListView(activity);
                    ArrayAdapter modeAdapter = new ArrayAdapter
                            (activity, android.R.layout.simple_list_item_1, itemStorage.data.item_storage_report);
                    modeList.setAdapter(modeAdapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(modeList);
                    builder.setPositiveButton(android.R.string.ok, null);
                    final Dialog dialog = builder.create();
                    dialog.show();

                }
            });
            taskGetItemStorage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getItemCode());
        });
        // Sets up the VAT spinner after the other fields. Its listener writes exemp_vat, which add
        // and save copy onto the item.
        checkVatExempt(item);

        // The include-VAT row starts hidden. The arrow toggles it after its rotation ends.
        LinearLayout layout_include_vat = findViewById(R.id.layout_include_vat);
        layout_include_vat.setVisibility(View.GONE);
        ImageButton arrow_show_include_vat = findViewById(R.id.arrow_show_include_vat);
        arrow_show_include_vat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates to −90 when the row is open and to 90 when it is closed, then flips
                // visibility in onAnimationEnd, so the row changes only after the arrow finishes
                // turning.
                arrow_show_include_vat.animate().rotation(layout_include_vat.getVisibility() == View.VISIBLE ? -90 : 90).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layout_include_vat.setVisibility(layout_include_vat.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    }
                }).start();

            }
        });
    }

    /**
     * Records the picked warehouse for this dialog's next add or save and shows its name. It also
     * stores the code as "from_storage_id" in the current-document preferences and closes the
     * picker if it is showing.
     */
    public static void set_warehouse_name_and_code(Warehouse warehouse) {
        warehouse_id = warehouse.getWhsCode();
        text_warehouse_name.setText(warehouse.getWhsName());
        SharedPreferences pref = activity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Both branches store the same code, so "-1" is stored as "-1".
        if (warehouse.getWhsCode().equals("-1"))
            editor.putString("from_storage_id", "-1");
        else
            editor.putString("from_storage_id", warehouse.getWhsCode());
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
        // Closes the static picker opened by the warehouse row. It is skipped when no picker
        // exists or it is already closed.
        if (dialog_warehouse_list != null && dialog_warehouse_list.isShowing()) {
            dialog_warehouse_list.dismiss();
        }
    }

    /**
     * Fills the VAT spinner from the exemp_vat string array. It is visible only with the
     * partial-VAT permission, but its listener sets the flag either way.
     */
    private void checkVatExempt(Item item) {
        spin_exemp_vat = findViewById(R.id.spinner_exemp_vat);
        // Creating adapter for spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.exemp_vat, R.layout.simple_spinner_item);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Hiding the spinner doesn't stop the initial selection from setting the flag.
        spin_exemp_vat.setVisibility(permission_pref.getBoolean("enable_partial_item_vat", false) ? View.VISIBLE : View.GONE);
        spin_exemp_vat.setAdapter(adapter);
        spin_exemp_vat.setSelection(0);
        // Position 0 marks the item VAT exempt and position 1 clears it. Other positions leave the
        // flag unchanged.
        spin_exemp_vat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        exemp_vat = true;
                        break;
                    case 1:
                        exemp_vat = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Converts the price field between with-VAT and without-VAT at 17 percent and writes it back
     * without a currency symbol. Writing the field fires the price watcher.
     */
    private void calculateVat(Item item, boolean isIncluded) {
        // get price of item
        double curPrice = 0.0;
        try {
            curPrice = Double.valueOf(itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // For example, 100 becomes 117.0 when adding VAT and about 85.47 when removing it.
        double result = isIncluded ? curPrice * 1.17 : curPrice / 1.17;

        // Locale.US forces a dot as the decimal separator, so Double.valueOf can read the field
        // back.
        itemPrice.setText(String.format(Locale.US, "%.2f", result));
    }

    /**
     * Blocks a sale below the list price when editing under the price list is not allowed. It
     * returns true when allowed and false after showing a dialog.
     */
    private boolean check_item_price_limitation(String itemPrice, String afterDiscountPrice) {
        try {
            // Only the shekel sign is stripped from the after-discount text. The list price is
            // passed in as stored on the item, without a prefix.
            afterDiscountPrice = afterDiscountPrice.replaceAll("₪", "");
            // The permission defaults to true, which means editing is allowed and the check is
            // skipped.
            if (!permission_pref.getBoolean("enable_edit_item_price_under_p_list", true)) {
                double priceItem = Double.parseDouble(itemPrice);
                double afterDiscountItem = Double.parseDouble(afterDiscountPrice);
                // For example, list 100 and after-discount 90 show the limit dialog and return
                // false. 100 or more passes.
                if (afterDiscountItem < priceItem) {
                    // Use the Builder class for convenient dialog construction
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                    builder.setIcon(R.drawable.ic_info_outline_black_24dp)
                            .setTitle(Html.fromHtml("<font color='#FF0000'>" + getContext().getString(R.string.item_details_dialog_limit_price_title) + "</font>"))
                            .setMessage(activity.getString(R.string.item_details_dialog_limit_price_details, itemPrice))
                            .setPositiveButton(android.R.string.ok, null);
                    // Create the AlertDialog object and return it
                    android.app.AlertDialog dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
                    dialog.show();
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as a null or non-numeric price, also blocks the line.
            return false;
        }

        // Reached when editing under the price list is allowed.
        return true;
    }

    /**
     * Blocks a discounted price below the allowed margin when the profit limit is on. The floor is
     * the undiscounted price minus the limit percent of it.
     */
    private boolean check_item_limit_profit(String item_price_without_discount, String item_price_with_discount) {
        if (permission_pref.getBoolean("enable_limit_item_profit", false)) {
            item_price_without_discount = item_price_without_discount.replaceAll("₪", "");
            item_price_with_discount = item_price_with_discount.replaceAll("₪", "");
            try {
                int limit_profit_value = permission_pref.getInt("seekbar_limit_profit", 0);
                double itemCost = Double.parseDouble(item_price_without_discount);
                double itemPriceWithDiscount = Double.parseDouble(item_price_with_discount);
                // For example, price 200 with a 15 percent limit gives 200 − 30 = 170. An
                // after-discount price of 160 is refused.
                double newLowPrice = Const_Lib.roundDouble(itemCost - Const_Lib.roundDouble(limit_profit_value * itemCost / 100, 2), 2);
                // The message shows the undiscounted price and the floor, each followed by the
                // shekel sign.
                if (itemPriceWithDiscount < newLowPrice) {//if item with discount < limit
                    String message = activity.getResources().getString(R.string.item_details_dialog_limit_profit_details, String.valueOf(itemCost) + " ₪ ", String.valueOf(newLowPrice) + " ₪ ");
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle(Html.fromHtml("<font color='#FF0000'>" + activity.getString(R.string.item_details_dialog_limit_profit_title) + "</font>"))
                            .setMessage(String.format(activity.getString(R.string.item_details_dialog_limit_profit_msg), limit_profit_value) + "%\n\n" + message)
                            .setNegativeButton(activity.getString(android.R.string.ok), null)
                            .show();
                    return false;
                }
            } catch (Exception e) {

            }
        }
        return true;
    }

    /**
     * Writing the after-discount field fires its watcher, so the discount and total follow the
     * chosen price. Then the history panel closes and the main view comes back.
     */
    public void set_item_price(double item_price) {
        ed_after_discount.setText(String.valueOf(item_price));
        layout_item_dialog_history.setVisibility(View.GONE);
        layout_item_dialog_container.setVisibility(View.VISIBLE);
        item_dialog_dismiss.setVisibility(View.VISIBLE);
        item_dialog_back_arrow.setVisibility(View.INVISIBLE);
        item_dialog_sort_history.setVisibility(View.GONE);
    }

    /**
     * Loads a picture from a file path into the latest dialog's photo view. It does nothing when
     * there is no view or no path. The no-cache policies make a replaced file show up.
     */
    public static void setItemImageView(String uri) {
        if (itemPhoto != null && uri != null) {
            // The image is scaled into a 350×350 box, keeping its aspect ratio.
            Picasso.get().load("file://" + uri).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).resize(350, 350).centerInside().into(itemPhoto);
        }
    }

    //implementing camera for take a photo of item
    private void takePhoto() {

        // The camera result goes to the host activity's onActivityResult under TAKE_PICTURE, not
        // to this dialog.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(takePictureIntent, TAKE_PICTURE);
    }

    //implementing gallery installed in phone for add a photo from galley to item image
    private void select_from_gallery() {
        // Opens any image picker through a chooser. The result comes back to the host activity as
        // PICK_IMAGE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);

    }

    /**
     * Price after a percent discount, rounded to 2 places. An empty discount counts as 0, and an
     * empty or non-numeric price counts as 0. For example, 80 at 12.5 gives 70.0.
     */
    private String calcPriceAfterDiscount(String discount, String price) {
        double itemDiscount = discount.isEmpty() ? 0 : Double.valueOf(discount.toString());
        // Constants.isDoubleNumber screens the price so that text with a symbol yields 0 instead
        // of throwing.
        double originPrice = price.isEmpty() || !Constants.isDoubleNumber(price) ? 0 : Double.valueOf(price);
        return String.valueOf(Const_Lib.roundDouble(originPrice - ((itemDiscount * originPrice) / 100), 2));
    }

    /**
     * Line total from quantity, discount and price. An empty quantity counts as 1.
     */
    private String calcTotalPriceAfterDiscount(String quantity, String discount, String price) {
        // For example, quantity 3 with 70.0 after discount gives 210.0. Non-numeric quantity text
        // throws to the calling watcher's catch.
        double intQuantity = quantity.isEmpty() ? 1 : Double.valueOf(quantity.toString());
        String itemAfterDiscount = calcPriceAfterDiscount(discount, price);
        double dbAfterDiscount = Double.valueOf(itemAfterDiscount);
        return String.valueOf(Const_Lib.roundDouble(dbAfterDiscount * intQuantity, 2));
    }

    /**
     * Shows a new photo, shows the save button, and writes the bitmap to item_<code>.jpg under
     * PATH_IMAGES. That path goes into image_path. It returns false when there is no view or
     * bitmap, or when writing fails.
     */
    public static boolean setImageInImageView(Bitmap bitmap) {
        if (itemPhoto != null && bitmap != null) {
            btn_save_changes.setVisibility(View.VISIBLE);
            itemPhoto.setImageBitmap(bitmap);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 with lossless PNG output. The bytes go to a file whose name ends in
            // .jpg.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] byteArray = bytes.toByteArray();
            // One file per item code, so a later photo of the same item replaces the earlier file.
            image_path = Const_Lib.PATH_IMAGES + "item_" + itemCode + ".jpg";
            File file = new File(image_path);
            FileOutputStream fo;
            try {
                fo = new FileOutputStream(file);
                fo.write(byteArray);
                fo.flush();
                fo.close();
            } catch (FileNotFoundException e) {
                Log.d("TAG", e.getMessage());
                return false;
            } catch (IOException e) {
                Log.d("TAG", e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the overall stock response. A non-zero error_code leaves the view unchanged. Otherwise
     * data.quantity is shown, in green when zero or below and in the normal color when above.
     */
    public static void updateItemInventory(String result) {
        try {
            JSONObject rootObj = new JSONObject(result);
            int error_code = rootObj.getInt("error_code");
            if (error_code != 0) {
                return;
            }
            JSONObject dataJson = rootObj.getJSONObject("data");
            double quantity = dataJson.getDouble("quantity");
            // The color is chosen before the text is set. Both apply to the latest dialog's view.
            if (quantity <= 0) {
                itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.green_600));
            } else itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.primary_text));
            itemInventoryOnHand.setText(String.valueOf(quantity));


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("ContentValues", "Exception No Connection " + e.getMessage());
        }
    }

    //get current currency symbol
    private String getItemCurrencySymbol(String currencyCode) {
        // Symbol to strip from and prefix to price fields. It comes from the "local_currency"
        // setting, and unknown settings keep the shekel default.
        String symbol = null;
        String local_currency = settingsPreferences.getString("local_currency", "ILS");
        //base symbol
        symbol = "₪";
        // Codes and symbols are both accepted, so "USD" and "$" give the same result.
        switch (local_currency) {
            // "ILS" falls through to the shekel case.
            case "ILS":

            case "₪":
                symbol = "₪";
                break;
            case "Eur":
            case "€":
                symbol = "€";
                break;
            case "USD":
            case "$":
                symbol = "$";
                break;
            case "FR":
            case "₣":
                symbol = "₣";
                break;
            case "GBP":
            case "£":
                symbol = "£";
                break;
            case "JPY":
            case "¥":
                symbol = "¥";
                break;
        }
        return symbol;
    }

    /**
     * Offers 1 to 12 months on a number picker. The picker value equals the month count, because
     * label index 0 is 1 month. OK saves the value and runs the date filter.
     */
    private void openDateNumberPickerDialog() {
        // Spinner Drop down elements
        List<String> monthList = new ArrayList<>();
        monthList.add(0, "1 חודש");
        for (int x = 2; x <= 12; x++) {
            monthList.add(String.format("%s %s", x, "חודשים"));
        }

        // Values 1 to 12 map to labels at indices 0 to 11.
        NumberPicker myNumberPicker = new NumberPicker(getContext());
        myNumberPicker.setMinValue(1);
        myNumberPicker.setMaxValue(monthList.size());
        myNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        myNumberPicker.setWrapSelectorWheel(false);
        String[] listData = monthList.toArray(new String[0]);
        myNumberPicker.setDisplayedValues(listData);
        int months = settingsPreferences.getInt("months", 0);
        // A saved 18, 24 or 36 months is above 12, so the picker opens at its minimum instead.
        if (months > 0 && months <= monthList.size()) {
            myNumberPicker.setValue(months);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The filtered list returned by getHistoryListByDate is not shown here.
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, j) -> {
            settingsPreferences.edit().putInt("months", myNumberPicker.getValue()).apply();
            getHistoryListByDate(myNumberPicker.getValue());
        })
                .setView(myNumberPicker);

        final Dialog d = builder.create();
        d.show();
    }

    /**
     * Keeps history entries dated on or after today minus the given months. It returns an empty
     * list when the month is 0 or no history adapter is set yet.
     */
    private List<ItemHistory> getHistoryListByDate(int monthSelected) {
        List<ItemHistory> itemHistoryListByDate = new ArrayList<>();
        List<ItemHistory> itemHistoryList = new ArrayList<>();
        // If validation fails, the list stays empty rather than null, so the loop finds nothing
        // and an empty list is returned.
        if (checkValidation(monthSelected)) {
            itemHistoryList = getItemHistoryListFromDB();
        }
        if (itemHistoryList == null) {
            return null;
        }
        // Entry dates are read as day/month/two-digit year. An entry in any other format is
        // skipped through the ParseException catch.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // For example, 3 moves the cutoff three calendar months back from now.
        cal.add(Calendar.MONTH, -monthSelected);
        Date month = cal.getTime();
        for (int i = 0; i < itemHistoryList.size(); i++) {
            Date itemDate = null;
            try {
                itemDate = dateFormat.parse(itemHistoryList.get(i).getDocument_date());
                // Formatting and parsing the cutoff drops its time of day, so entries dated on the
                // cutoff day count as in range.
                Date parseMonth = dateFormat.parse(dateFormat.format(month));
                // A comparison of zero or more keeps the entry.
                if (itemDate.compareTo(parseMonth) >= 0) {
                    itemHistoryListByDate.add(itemHistoryList.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return itemHistoryListByDate;
    }

    /**
     * The filter needs a non-zero month and a history list that already has an adapter.
     */
    private boolean checkValidation(int monthSelected) {
        if (monthSelected != 0 &&
                recycler_item_history != null &&
                recycler_item_history.getAdapter() != null) {
            return true;
        }
        return false;
    }

    /**
     * Reloads the item's history for the customer stored under "bp_card_code" in the
     * current-document preferences, using the static itemCode.
     */
    private List<ItemHistory> getItemHistoryListFromDB() {
        List<ItemHistory> itemHistoryList = new ArrayList<>();
        DB_QuateVo_Handler handler = new DB_QuateVo_Handler(activity);
        SharedPreferences shared_pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        String bp_card_code = shared_pref.getString("bp_card_code", "");
        itemHistoryList.addAll(handler.selectItemHistoryListByItemCode(itemCode, bp_card_code));
        return itemHistoryList;
    }

    /**
     * Catalog hosts implement this to receive the edited item and its list position when changes
     * are saved.
     */
    public interface OnItemDetails_Dialog_Items_activity {
        void onItemDetails_Dialog_Dismissed(Item item, int position);
    }

    /**
     * Posts the customer's price list id and the item id to the price-list endpoint. It then puts
     * the returned price, discount and stock into the dialog. It is an inner class so
     * onPostExecute can write this dialog's fields.
     */
    public class TaskGetPriceListSingle extends AsyncTask<String, Integer, String> {
        private String SERVER_URL, TOKEN;

        /**
         * The base address and token are read once, from the "Parameters" and settings
         * preferences, with built-in defaults.
         */
        public TaskGetPriceListSingle() {
            SharedPreferences pref_parameters = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SharedPreferences settingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
            TOKEN = settingsPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        }

        @Override
        protected String doInBackground(String... params) {

            // "Fail" is the sentinel for every failure path, and onPostExecute checks for it
            // before parsing.
            StringBuilder response = new StringBuilder();
            String return_value = "Fail";
            // Object to JSON in String
            try {
                // Appends the endpoint name to the base address, so the stored base must end with
                // a slash.
                URL url = new URL(SERVER_URL + "PriceList.Items");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                //set the output to true
                conn.setRequestMethod("POST");
                // Set HTTP method
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Connect and read timeouts are 240 seconds each.
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);
                // Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                // params[0] is the price list id and params[1] is the item code, in that order.
                try {
                    jsonParam.put("api_token", TOKEN);
                    jsonParam.put("price_list_id", params[0]);
                    jsonParam.put("item_id", params[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return return_value;
                }

                OutputStream os = conn.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();
                BufferedReader br;
                // A non-200 reply reads the error stream instead, so an error body is returned and
                // parsed like a normal one.
                InputStream in = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
                if (in == null) {
                    return return_value;
                }
                br = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                // Lines are joined without separators, which is enough for JSON.
                return_value = response.toString();
            } catch (IOException e) {
                return return_value;
            }
            return return_value;
        }

        /**
         * Runs on the main thread. It applies only the first price row and ignores error codes and
         * malformed JSON.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject rootObj = null;
                // The sentinel stops here. Any other text goes to the JSON parser.
                if (result != null && result.equals("Fail"))
                    return;
                rootObj = new JSONObject(result);
                int error_code = rootObj.getInt("error_code");
                if (error_code != 0) {
                    return;
                }
                //Get JSON data
                JSONObject dataJson = rootObj.getJSONObject("data");
                // Only the first row of price_list_items is used. An empty array throws and is
                // caught below.
                JSONArray jsonArray_prices = dataJson.getJSONArray("price_list_items");
                // The row is turned back into text and parsed again as its own object.
                JSONObject jsonObject_item_prices = new JSONObject(jsonArray_prices.get(0).toString());
                int price_list_id = jsonObject_item_prices.getInt("price_list_id");
                int item_id = jsonObject_item_prices.getInt("item_id");
                int currency_id = jsonObject_item_prices.getInt("currency_id");
                double origin_price_nis = jsonObject_item_prices.getDouble("original_price_nis");
                double origin_price_mtc = jsonObject_item_prices.getDouble("original_price_mtc");
                double discount_percent = jsonObject_item_prices.getDouble("discount_percent");
                double price_nis = jsonObject_item_prices.getDouble("price_nis");
                double price_mtc = jsonObject_item_prices.getDouble("price_mtc");
                double quantity = jsonObject_item_prices.getDouble("quantity");
                // The returned stock replaces the item's quantity, which the inventory watcher
                // then uses.
                oItem.setQuantity(String.valueOf(quantity));
                // With a discount, the field shows the original price and the discount is applied
                // on top of it. Without one, it shows the final price. Either write fires the
                // price watcher.
                if (discount_percent > 0)
                    itemPrice.setText(String.valueOf(origin_price_nis));
                else itemPrice.setText(String.valueOf(price_nis));
                // Stored first, so the quantity watcher, triggered through the price watcher,
                // already forces this discount.
                globalDiscountPrecent = discount_percent;
                ed_Discount.setText(String.valueOf(globalDiscountPrecent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for the item's stock in one storage. The item and storage ranges are each
     * set to a single value. The quantity is shown and labelled with the storage name.
     */
    private class Task_Get_Item_Quantity_From_Storage extends AsyncTask<String, Integer, String> {
        private String SERVER_URL, TOKEN;
        private SharedPreferences pref_parameters;
        private Activity mActivity;

        /**
         * Reads the base address and token from the given activity's preferences, with built-in
         * defaults.
         */
        private Task_Get_Item_Quantity_From_Storage(Activity context) {
            mActivity = context;
            pref_parameters = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SharedPreferences pref_api_token = mActivity.getSharedPreferences("settings_preferences",
                    Context.MODE_PRIVATE);
            SERVER_URL = pref_parameters.getString("SERVER_BASE_URL",
                    "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
            TOKEN = pref_api_token.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        }


        /**
         * Returns the response body on HTTP 200 and "Fail" on any other status or error.
         */
        @Override
        protected String doInBackground(String... params) {
            String return_value = "Fail";

            try {
                // Same connection setup as the price-list task, with 240-second timeouts.
                URL url = new URL(SERVER_URL + "Item.StorageReport");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                //set the output to true
                conn.setRequestMethod("POST");
                // Set HTTP method
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);
                JSONObject jsonParam = new JSONObject();

                try {
                    jsonParam.put("api_token", TOKEN);
                    // params[0] is not read. Item and storage come from params[1] and params[2].
                    jsonParam.put("from_item_id", params[1]);
                    jsonParam.put("to_item_id", params[1]);
                    // From and to are equal, so the report covers one storage only.
                    jsonParam.put("from_storage_id", params[2]);
                    jsonParam.put("to_storage_id", params[2]);

                } catch (JSONException e) {
                    return return_value;
                }

                OutputStream os = conn.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();
                // Unlike the price-list task, a non-200 status leaves the "Fail" sentinel.
                if (conn.getResponseCode() == 200) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            (conn.getInputStream())));

                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine).append("");

                    }
                    // The connection is disconnected only on the success path.
                    conn.disconnect();
                    return_value = response.toString();
                }


            } catch (IOException e) {
                return return_value;
            }
            return return_value;
        }

        /**
         * Applies the first report row. A "Fail" result or a non-zero error code leaves the views
         * unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground never returns null, so equals is always called on a string.
            if (result.equals("Fail"))
                return;

            try {
                JSONObject rootObj = new JSONObject(result);

                int error_code = rootObj.getInt("error_code");
                if (error_code != 0) {
                    return;
                }

                //Get JSON data
                JSONObject dataJson = rootObj.getJSONObject("data");
                JSONArray jsonArray = dataJson.getJSONArray("item_storage_report");
                // Only the first report row is used. An empty report throws and is caught below.
                JSONObject itemJsonObject = new JSONObject(jsonArray.get(0).toString());
                double quantity = itemJsonObject.getDouble("quantity");
                int storage_id = itemJsonObject.getInt("storage_id");
                // The storage quantity replaces the on-hand value and gets a fixed color, so it is
                // not mistaken for overall stock.
                itemInventoryOnHand.setText(String.valueOf(quantity));
                itemInventoryOnHand.setTextColor(Color.parseColor("#007dc0"));


                // Labels the stock with the matching warehouse name. When no code matches, the
                // label stays as it is.
                if (warehouses_list != null && !warehouses_list.isEmpty()) {
                    for (int i = 0; i < warehouses_list.size(); i++) {
                        if (warehouses_list.get(i).getWhsCode().equals(String.valueOf(storage_id))) {
                            storage_name_text.setText("מלאי ב" + warehouses_list.get(i).getWhsName());
                            storage_name_text.setTextColor(Color.parseColor("#007dc0"));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Gson model for the storage report. Only data.item_storage_report is read, and whs_name is
     * filled in locally after parsing.
     */
    private class ItemStorage implements Serializable {

        public String client_message;

        public String debug_message;

        public int error_code;

        public Data data;

        private class Data {
            /**
             * One row per storage that holds the item.
             */
            List<ItemStorageReport> item_storage_report;

            private class ItemStorageReport {
                public int storage_id;
                public double quantity;
                public String whs_name;

                public int item_id;

                public String item_name;

                /**
                 * The list dialog shows each row through this, as the warehouse name followed by
                 * the quantity.
                 */
                @Override
                public String toString() {
                    return String.format("%s %s", whs_name, quantity);
                }


            }
        }
    }

}
