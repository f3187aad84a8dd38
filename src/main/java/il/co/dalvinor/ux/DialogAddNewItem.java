/*
 * A dialog that adds a new catalog item or edits an existing one, collecting name, sale price,
 * cost price, barcode, part number, item group and an optional picture. A null item means add
 * mode; otherwise the fields are prefilled and saving updates that item. Saving validates input in
 * createItem, sends it through Task_Add_Item or Task_Update_Item, stores the server's answer in
 * the local database, and then may start TaskUploadImage or TaskClearItemImage, which broadcast
 * "update_image_finished". Pictures come back through the host activity, which must pass activity
 * results to setImageIntoDialog. The shared field mPath drives the image step: null leaves the
 * picture alone, Const_Lib.PATH_IMAGE_DEFAULT removes it, and any other path is a new file to
 * upload.
 */
package il.co.dalvinor.ux;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Add_Item;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Update_Item;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemGroupSearchAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor must be an Activity that implements OnSave. The camera and
 * gallery methods also cast it to AppCompatActivity and ItemsCatalogActivity, so a context of
 * another type fails with ClassCastException.
 */
public class DialogAddNewItem extends AlertDialog {

    // request codes for activity results
    private static final int PICK_IMAGE = 2;
    /**
     * The permission requests in openCamera and selectFromGallery reuse the values 1 and 2, so a
     * camera permission result and a camera capture result share the code 1.
     */
    private static final int TAKE_PICTURE = 1;

    private Context mContext;
    private DB_QuateVo_Handler mDbHandler;
    private TextInputLayout item_name_input_layout;
    private TextInputLayout item_price_input_layout;
    private TextInputLayout item_cost_price_layout;
    private EditText item_name;
    private EditText sale_nis;
    private EditText item_cost_price;
    private EditText barcode;
    private EditText item_part_num;
    private ImageView mItemImage;
    private Activity mActivity;
    /**
     * The item being edited, or null in add mode. After a successful server save, the save
     * callbacks replace it with the item the task returned, so the image tasks read the server's
     * item code from it.
     */
    private Item mItem;
    /**
     * The host activity cast from the constructor's context. TaskUploadImage calls it when an
     * upload finishes.
     */
    private OnSave callback;
    /**
     * Button that rotates a newly loaded picture. It stays hidden until the camera or gallery
     * supplies an image.
     */
    ImageView mRotateImage;

    /**
     * The camera output file. It is reset when the user removes the picture.
     */
    private File tempFile;
    /**
     * Path of the pending picture file, or null if the user has not touched the picture. It is set
     * to Const_Lib.PATH_IMAGE_DEFAULT when the user removes the picture, and saveItem branches on
     * these three states.
     */
    String mPath;

    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mPermissionsPreferences;
    private LinearLayout itemGroupLL;
    private TextView itemGroupTv;
    /**
     * Kept in a field so updateItemGroupSelected can dismiss the search dialog after a choice.
     */
    private Dialog groupItemSearchDialog;

    /**
     * Loaded once in onCreate. Its first entry is the default group for a new item when the user
     * picks none.
     */
    private ArrayList<ItemGroup> mItemGroupList;
    /**
     * Null until the user picks a group, in which case createItem falls back to the first group or
     * to the edited item's group.
     */
    private ItemGroup mSelectedItemGroup;

    /**
     * Columns read in getOrientation. The result depends only on DATA being non-empty and on
     * ORIENTATION.
     */
    private static final String[] projectionPhotos = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION
    };

    /**
     * The normalized bitmap of the new picture, the same image that was last written to mPath. The
     * rotate button turns it and writes it back to that file.
     */
    Bitmap mImageCaptured;

    public DialogAddNewItem(Context context, Item item) {
        super(context);
        mContext = context;
        mItem = item;
        callback = (OnSave) context;
        mActivity = (Activity) mContext;
    }

    /**
     * The layout is given to setView before super.onCreate because AlertDialog installs its
     * content during that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = mContext.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mDbHandler = new DB_QuateVo_Handler(mContext);
        mItemGroupList = mDbHandler.getItemGroupObject();
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.add_new_item_dialog, null);
        initializeViews(dialogView);
        setView(dialogView);
        // Keeps the keyboard closed when the dialog opens, even though an edit field may take
        // focus.
        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Any edit in the name, sale price or cost field clears the errors on both the name and price
     * layouts, so a message set by createItem disappears as soon as the user types.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            item_name_input_layout.setError("");
            item_price_input_layout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The pulse animation runs only after Picasso has actually drawn the new image. Load errors
     * are ignored and leave the view as it was.
     */
    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            animateItemImage();
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Binds the views, prefills them in edit mode and wires the listeners for saving, image
     * selection, group search and rotation. The header text depends on whether an item was given.
     */
    private void initializeViews(View dialogView) {
        TextView dialogHeaderTv = dialogView.findViewById(R.id.add_new_item_dialog_header);
        dialogHeaderTv.setText(mItem != null ? mContext.getString(R.string.add_new_item_edit) : mContext.getString(R.string.add_new_item_menu));

        item_name = dialogView.findViewById(R.id.free_item_name);

        item_name_input_layout = dialogView.findViewById(R.id.item_name_input_layout);
        item_price_input_layout = dialogView.findViewById(R.id.item_price_input_layout);
        item_cost_price_layout = dialogView.findViewById(R.id.item_cost_price_input_layout);
        sale_nis = dialogView.findViewById(R.id.free_sale_nis);
        item_cost_price = dialogView.findViewById(R.id.free__cost_price_nis);
        barcode = dialogView.findViewById(R.id.free_barcode);
        item_part_num = dialogView.findViewById(R.id.free_item_part_num);
        mItemImage = dialogView.findViewById(R.id.free_item_image);
        itemGroupLL = dialogView.findViewById(R.id.linear_layout_item_group);
        itemGroupTv = dialogView.findViewById(R.id.text_view_free_item_group);

        // In add mode setText(null) leaves each field empty.
        item_name.setText(mItem != null ? mItem.getItemName() : null);
        sale_nis.setText(mItem != null ? mItem.getItemPrice() : null);
        item_cost_price.setText(mItem != null ? mItem.getItemCost() : null);
        barcode.setText(mItem != null ? mItem.getItemBarCode() : null);
        item_part_num.setText(mItem != null ? mItem.getItemPartNumber() : null);

        item_name.addTextChangedListener(textWatcher);
        sale_nis.addTextChangedListener(textWatcher);
        item_cost_price.addTextChangedListener(textWatcher);

        // visibility of cost price by permission
        if (mItem != null && mPermissionsPreferences.getBoolean("permissions_prevent_edit_price_cost", false)) {
            item_cost_price_layout.setVisibility(View.GONE);
            item_cost_price.setVisibility(View.GONE);
        }
        loadItemImage();
        dialogView.findViewById(R.id.add_new_item_dialog_dismiss).setOnClickListener(view -> dismiss());
        dialogView.findViewById(R.id.add_new_item_dialog_save).setOnClickListener(view -> saveItem());
        dialogView.findViewById(R.id.fab_add_new_image).setOnClickListener(view -> {
            openBottomSheetDialog();
        });
        mRotateImage = dialogView.findViewById(R.id.rotate_image);

        // The label first shows the first group. In edit mode the loop then replaces it with the
        // group whose numeric code, turned into a string, equals the item's group id; for example,
        // code 7 matches "7". If nothing matches, the label keeps showing the first group, while
        // createItem still saves the item's own group id.
        if (mItemGroupList != null) {
            if (mItemGroupList.size() > 0)
                itemGroupTv.setText(mItemGroupList.get(0).getItmsGrpNam());
        }

        if (mItem != null) {
            String itemGroupId = mItem.getItemGroupId();
            for (int i = 0; i < mItemGroupList.size(); i++) {
                if (String.valueOf(mItemGroupList.get(i).getItmsGrpCod()).equals(itemGroupId)) {
                    itemGroupTv.setText(mItemGroupList.get(i).getItmsGrpNam());
                    break;
                }
            }
        }

        // A new search dialog and adapter are built on each tap, both backed by the full
        // mItemGroupList.
        itemGroupLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupItemSearchDialog = new Dialog(mContext, R.style.CustomDialogStyle);
                groupItemSearchDialog.setContentView(R.layout.dialog_search_gruop_item);

                SearchView searchView = groupItemSearchDialog.findViewById(R.id.search_view_search);
                RecyclerView recyclerView = groupItemSearchDialog.findViewById(R.id.item_group_recycler);
                ImageView closeBtn = groupItemSearchDialog.findViewById(R.id.image_view_close);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

                ItemGroupSearchAdapter mAdapter = new ItemGroupSearchAdapter(mActivity, mItemGroupList);
                recyclerView.setAdapter(mAdapter);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The filter is a case-sensitive substring match, so "Dri" matches
                        // "Drinks" but not "drinks". An empty query matches every group, so
                        // clearing the search restores the full list.
                        ArrayList<ItemGroup> tempItemGroupList = new ArrayList<>();
                        for (int i = 0; i < mItemGroupList.size(); i++) {
                            if (mItemGroupList.get(i).getItmsGrpNam().contains(newText)) {
                                tempItemGroupList.add(mItemGroupList.get(i));
                            }
                        }

                        mAdapter.setData(tempItemGroupList);
                        // Returning false leaves the SearchView's default handling in place.
                        return false;
                    }
                });

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        groupItemSearchDialog.dismiss();
                    }
                });

                groupItemSearchDialog.show();
            }
        });

        // Hidden until setImageIntoDialog has a picture that can be rotated.
        mRotateImage.setVisibility(View.GONE);
        // Create a shape to display the color
        OvalShape ovalShape = new OvalShape();
        ovalShape.resize(AppUtils.dp2px(mContext, 2), AppUtils.dp2px(mContext, 2));
        ShapeDrawable coloredOval = new ShapeDrawable(ovalShape);
        // setColor gets a value with no alpha byte, so the paint would be fully transparent; the
        // setAlpha call after it makes the oval show at 100 of 255.
        coloredOval.getPaint().setColor(0xB6B6B6);
        coloredOval.getPaint().setAlpha(100);
        mRotateImage.setBackground(coloredOval);

        mRotateImage.setOnClickListener(view -> {

            // The button is disabled while the animation runs and re-enabled in onAnimationEnd, so
            // taps do not pile up rotations.
            mRotateImage.setEnabled(false);
            if (mImageCaptured != null && mPath != null) {
                // The bitmap and the view both turn 90 degrees counter-clockwise, so the preview
                // matches the data. Two taps take the view rotation from 0 to -90 and then to
                // -180.
                mImageCaptured = rotateImage(mImageCaptured, -90);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mItemImage, "rotation", mItemImage.getRotation(), mItemImage.getRotation() - 90f);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mRotateImage.setEnabled(true);
                        // The rotated bitmap overwrites the file at mPath as a quality-100 JPEG,
                        // so a later upload sends the rotated picture.
                        try (FileOutputStream out = new FileOutputStream(mPath)) {
                            mImageCaptured.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                objectAnimator.start();
            }
        });

        // A long press spins the view by -1800 degrees, which is five full turns, over 3.5 seconds
        // and ends at the same visible angle. The bitmap and file are not changed.
        mRotateImage.setOnLongClickListener(view -> {
            mRotateImage.setEnabled(false);
            ObjectAnimator fabRotation = ObjectAnimator.ofFloat(mItemImage, "rotation", mItemImage.getRotation(), mItemImage.getRotation() + -1800f);
            fabRotation.setDuration(3500);
            fabRotation.setInterpolator(new AccelerateDecelerateInterpolator());
            fabRotation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mRotateImage.setEnabled(true);
                }
            });
            fabRotation.start();
            return true;
        });
    }

    /**
     * Records the chosen group for createItem, shows its name and closes the search dialog if one
     * was opened.
     */
    public void updateItemGroupSelected(ItemGroup itemGroup) {
        mSelectedItemGroup = itemGroup;
        itemGroupTv.setText(itemGroup.getItmsGrpNam());
        if (groupItemSearchDialog != null)
            groupItemSearchDialog.dismiss();
    }

    /**
     * Returns null after setting an error when the name or sale price is blank. The name is
     * checked first, so only one of the two errors appears at a time. Values are stored as trimmed
     * strings with no numeric parsing. The image link is carried over from the edited item, or set
     * to the default for a new one; the image tasks change it later.
     */
    private Item createItem() {
        if (item_name.getText().toString().trim().isEmpty()) {
            item_name_input_layout.setError(mContext.getString(R.string.free_item_added_enter_item_name));
            return null;
        }

        if (sale_nis.getText().toString().trim().isEmpty()) {
            item_price_input_layout.setError(mContext.getString(R.string.free_item_added_enter_item_price));
            return null;
        }

        Item item = new Item();
        item.setItemName(item_name.getText().toString().trim());
        item.setItemPrice(sale_nis.getText().toString().trim());
        item.setItemCost(item_cost_price.getText().toString().trim());

        item.setItemBarCode(barcode.getText().toString().trim());
        item.setItemPartNumber(item_part_num.getText().toString().trim());

        item.setItemImageLink(mItem != null ? mItem.getItemImageLink() : Const_Lib.PATH_IMAGE_DEFAULT);
        // A new item with no chosen group takes the first group's code, which needs a non-empty
        // group list. Otherwise the chosen group wins, and if there is none the edited item keeps
        // its existing group id.
        if (mSelectedItemGroup == null && mItem == null)
            item.setItemGroupId(String.valueOf(mItemGroupList.get(0).getItmsGrpCod()));
        else
            item.setItemGroupId(mSelectedItemGroup != null ? String.valueOf(mSelectedItemGroup.getItmsGrpCod()) : mItem.getItemGroupId());
        return item;
    }

    /**
     * Saving is blocked entirely in demo mode. The add path runs Task_Add_Item on the thread-pool
     * executor. The edit path first checks the edit permission and then runs Task_Update_Item with
     * plain execute, which uses AsyncTask's default executor.
     */
    private void saveItem() {

        if (mSettingsPreferences.getBoolean("demo_version", false)) {
            AppUtils.showSnackBar(getWindow().getDecorView(), mContext.getString(R.string.demo_version_no_permission_massage));
            return;
        }

        if (mItem == null) {
            Item item = createItem();
            if (item == null) // item name or item price not entered
                return;
            Task_Add_Item.is_new_item = true;
            new Task_Add_Item(mContext, item, (response, mItem) -> {

                // The task reports a transport failure as the literal "Fail". Any other response
                // is parsed as JSON with error_code (0 means success), client_message, and
                // data.item_id holding the server's new item code.
                if (response.equals("Fail")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.items_catalog_activity_toast_add_new_item_fail), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("error_code") != 0) {
                            new androidx.appcompat.app.AlertDialog.Builder(mContext).setMessage(jsonObject.getString("client_message"))
                                    .setPositiveButton(android.R.string.ok, null).show();
                        } else {
                            JSONObject mData = jsonObject.getJSONObject("data");
                            // The server's id becomes the item code before the local insert, so
                            // the local row and later image uploads use the same key.
                            mItem.setItemCode(mData.getString("item_id"));
                            if (mDbHandler.insertSingleItemRow(mItem)) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.items_catalog_activity_toast_add_new_item_success), Toast.LENGTH_LONG).show();
                                if (mPath != null && !mPath.equals(Const_Lib.PATH_IMAGE_DEFAULT)) { // if user selected image
                                    // Inside this lambda, "this" is the dialog, so the field takes
                                    // the task's item, which is shadowed here by the parameter of
                                    // the same name. TaskUploadImage then reads the new item code
                                    // from it.
                                    this.mItem = mItem;
                                    new TaskUploadImage(true).execute();
                                } else {
                                    // With no picture to upload, the current activity is restarted
                                    // right away by an Intent for its own class. With a picture,
                                    // TaskUploadImage does the restart after the upload.
                                    mContext.startActivity(new Intent(mContext, mContext.getClass()));
                                }
                            } else { // local insert failed
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.items_catalog_activity_toast_add_new_item_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {

            // The edit permission defaults to true when the preference was never written.
            if (!mPermissionsPreferences.getBoolean("enable_item_edit", true)) {
                AppUtils.showSnackBar(getWindow().getDecorView(), mContext.getString(R.string.permissions_settings_activity_no_pemission_msg));
                return;
            }

            Item item = createItem();
            if (item == null) // item name or item price not entered
                return;

            // Copying the existing code onto the rebuilt item makes the update target the same
            // record.
            item.setItemCode(mItem.getItemCode());
            Task_Update_Item.is_edit_item = true;
            new Task_Update_Item(mContext, item, ((response, mItem) -> {
                if (response.equals("Fail")) {
                    Toast.makeText(mContext, mContext.getString(R.string.items_catalog_activity_toast_update_item_fail), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("error_code") != 0) {
                            new androidx.appcompat.app.AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.items_catalog_activity_toast_update_item_fail))
                                    .setMessage(jsonObject.getString("client_message"))
                                    .setPositiveButton(android.R.string.ok, null).show();
                        } else {
                            if (mDbHandler.updateItemByItemCode(mItem)) {

                                Toast.makeText(mContext, mContext.getString(R.string.items_catalog_activity_toast_update_item_success), Toast.LENGTH_LONG).show();
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                        new Intent("update_image_finished").putExtra("item", mItem)
                                );

                                // The field still holds the item as it was before editing, so this
                                // is the old image link, read before the field is replaced below.
                                String itemImageLink = this.mItem.getItemImageLink();
                                // If the user removed the picture and the item had a real one, the
                                // server copy is cleared. If the item already had the default
                                // image, nothing is sent. A newly chosen file is uploaded without
                                // a progress dialog.
                                if (mPath != null && mPath.equals(Const_Lib.PATH_IMAGE_DEFAULT)
                                        && !Const_Lib.PATH_IMAGE_DEFAULT.equals(itemImageLink)) {
                                    // if before update the image wasn't default and user want to delete this image
                                    this.mItem = mItem;
                                    new TaskClearItemImage().execute();
                                } else {
                                    if (mPath != null && !mPath.equals(Const_Lib.PATH_IMAGE_DEFAULT)) { // if user selected other image
                                        this.mItem = mItem;
                                        new TaskUploadImage().execute();
                                    }
                                }

                                // The dialog closes right away. The image tasks keep running and
                                // use the dialog's fields after it is dismissed.
                                dismiss();
                            } else { // local update failed
                                Toast.makeText(mContext, mContext.getString(R.string.items_catalog_activity_toast_update_item_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is shown to the user as raw text.
                        new androidx.appcompat.app.AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.items_catalog_activity_toast_update_item_fail))
                                .setMessage(response)
                                .setPositiveButton(android.R.string.ok, null).show();
                        e.printStackTrace();
                    }
                }
            })).execute();
        }
    }

    /**
     * Removes the item's picture on the server, then locally. The request path carries the token
     * and then the item code.
     */
    private class TaskClearItemImage extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                URL url = new URL(String.format("%s/%s/%s", "https://api.backoffice.example/online/FileService.svc/ClearItemPicAPI", AppUtils.getToken(mContext), mItem.getItemCode()));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Both timeouts are 240000 ms, which is four minutes.
                conn.setConnectTimeout(240000);
                conn.setReadTimeout(240000);

                // Flushing the output stream sends the POST with an empty body. Success is counted
                // only for HTTP 200; an IOException gives false.
                conn.getOutputStream().flush();
                if (conn.getResponseCode() == 200)
                    return true;
            } catch (IOException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Deletes the cached local file, PATH_IMAGES followed by "item_<code>.jpg"; code
                // "123", for example, gives item_123.jpg. The default link is then saved to the
                // database and broadcast.
                new File(String.format("%sitem_%s.jpg", Const_Lib.PATH_IMAGES, mItem.getItemCode())).delete();
                mItem.setItemImageLink(Const_Lib.PATH_IMAGE_DEFAULT);
                new DB_QuateVo_Handler(mContext).updateItemImageLink(mItem.getItemCode(),
                        mItem.getItemImageLink());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("update_image_finished").putExtra("item", mItem)
                );
            }
        }
    }

    /**
     * Uploads the file at mPath for mItem. When isNewItem is true, a progress dialog blocks the
     * screen and the activity is restarted when the upload ends.
     */
    private class TaskUploadImage extends AsyncTask<Void, Integer, Boolean> {

        private ProgressDialog mProgressDialog;
        private boolean isNewItem;

        public TaskUploadImage(boolean isNewItem) {
            this.isNewItem = isNewItem;
        }

        public TaskUploadImage() {
            this(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isNewItem) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage("\u05d0\u05e0\u05d0 \u05d4\u05de\u05ea\u05df... \u05de\u05e2\u05d3\u05db\u05df \u05ea\u05de\u05d5\u05e0\u05d4");
                // The progress dialog cannot be cancelled by back or by an outside touch, so it
                // stays until onPostExecute dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return uploadFile();
        }

        /**
         * Sends the raw file bytes as an application/octet-stream POST body. Here the path carries
         * the item code and then the token, the opposite order from TaskClearItemImage. Every
         * exception is caught and gives false, and only HTTP 200 gives true.
         */
        @SuppressWarnings("deprecation")
        private boolean uploadFile() {

            HttpClient Client = new DefaultHttpClient();
            String url = String.format("%s/%s/%s", "https://api.backoffice.example/online/FileService.svc/UploadItemPicAPI", mItem.getItemCode(), AppUtils.getToken(mContext));

            HttpPost post = new HttpPost(url);
            try {

                File sourceFile = new File(mPath);
                FileEntity entity = new FileEntity(sourceFile, "application/octet-stream");
                post.setEntity(entity);

                HttpResponse response = Client.execute(post);

                if (response.getStatusLine().getStatusCode() == 200)
                    return true;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * On success, the temporary file is renamed to item_<code>.jpg inside PATH_IMAGES,
         * provided the folder and the file exist. The absolute path then goes into the item, the
         * database and a broadcast.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                File f = new File(Const_Lib.PATH_IMAGES);
                if (f.exists()) {

                    File from = new File(mPath);
                    File to = new File(f, String.format("item_%s%s", mItem.getItemCode(), ".jpg"));
                    if (from.exists()) {
                        if (from.renameTo(to)) {
                            mItem.setItemImageLink(to.getAbsolutePath());
                            new DB_QuateVo_Handler(mContext).updateItemImageLink(mItem.getItemCode(),
                                    mItem.getItemImageLink());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                    new Intent("update_image_finished").putExtra("item", mItem)
                            );
                        }
                    }
                }
            }
            // The progress dialog is closed and the activity restarted only in new-item mode. The
            // OnSave callback below runs whether or not the upload succeeded.
            if (isNewItem && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mContext.startActivity(new Intent(mContext, mContext.getClass()));
            }
            callback.onItemSave(mItem);
        }
    }

    /**
     * Implemented by the host activity. It receives the item after an image upload attempt.
     */
    public interface OnSave {
        void onItemSave(Item item);
    }

    private void loadItemImage() {
        if (mItem != null) {
            if (mItem.getItemImageLink() == null || mItem.getItemImageLink().contains("api.backoffice.example")) {
                Picasso.get().load(R.drawable.itemholdergrid).networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(200, 200).centerCrop()
                        .transform(new CircleTransform())
                        .into(mItemImage);
            } else {

                Picasso.get().load("file://" + mItem.getItemImageLink()).networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(200, 200).centerCrop()
                        .transform(new CircleTransform())
                        .into(mItemImage);
            }
        } else {
            Picasso.get().load(R.drawable.itemholdergrid).networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new CircleTransform())
                    .into(mItemImage);
        }
    }

    /**
     * The side margins are a fraction of the screen width: 0 for a phone in portrait, 0.1 for a
     * phone in landscape and 0.2 for a tablet. For example, a landscape phone 1920 px wide gets
     * 192 px on each side. On show, the sheet is expanded and its peek height is set to its full
     * height, so it opens completely.
     */
    private void openBottomSheetDialog() {

        BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_image_dialog, null);
        dialog.setContentView(sheetView);

        if (sheetView != null && getWindow() != null) {
            Resources resources = mContext.getResources();
            boolean isTablet = resources.getBoolean(R.bool.is_tablet);
            boolean isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
            dialog.setOnShowListener(dialogInterface -> {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(sheetView.getHeight());
            });

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            double width = (!isLandscape && !isTablet) ? 0 : (isLandscape && !isTablet) ? 0.1 : 0.2;
            int marginInPixel = (int) (displaymetrics.widthPixels * width);

            View dialogParent = ((View) sheetView.getParent());
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dialogParent.getLayoutParams();
            params.setMargins(marginInPixel, 0, marginInPixel, 0);
            dialogParent.setLayoutParams(params);
        }
        dialog.show();

        FloatingActionButton camera = sheetView.findViewById(R.id.item_image_select_from_camera);
        FloatingActionButton gallery = sheetView.findViewById(R.id.item_image_select_from_gallery);
        FloatingActionButton delete = sheetView.findViewById(R.id.item_image_remove);

        camera.setOnClickListener(view -> {
            openCamera();
            dialog.dismiss();
        });

        gallery.setOnClickListener(view -> {
            selectFromGallery();
            dialog.dismiss();
        });

        // Removing sets mPath to the default-image sentinel and shows the default file. saveItem
        // then clears the server picture if the item had one. The rotate button is hidden because
        // there is nothing left to rotate.
        delete.setOnClickListener(view -> {
            mRotateImage.setVisibility(View.GONE);
            tempFile = null;
            mPath = Const_Lib.PATH_IMAGE_DEFAULT;
            Picasso.get().load(new File(mPath)).resize(200, 200).centerCrop()
                    .transform(new CircleTransform())
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(mItemImage, picassoCallback);
            dialog.dismiss();
        });
    }

    // create temp file for the camera image
    // start camera intent for activity result with TAKE_PICTURE = 1
    public void openCamera() {
        // Without the camera permission, this only requests it with code 1 and returns, so the
        // user has to tap again after granting it. Both branches make the same request.
        AppCompatActivity activity = (AppCompatActivity) mContext;

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {

            tempFile = null;
            // Camera and gallery both write to the fixed name item_new.jpg, so each new picture
            // overwrites the previous pending one.
            tempFile = new File(Const_Lib.PATH_IMAGES + "item_new.jpg");
            mPath = tempFile.getAbsolutePath();

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mContext, "il.co.dalvinor.provider", tempFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                try {
                    ((ItemsCatalogActivity) mContext).startActivityForResult(intent, TAKE_PICTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // while the image is larger than about 2 MB, shrink it to 3/4 of its size
    // used after taking a photo with the camera
    private Bitmap shrinkImageSize(String mPath) {
        Bitmap scaled = BitmapFactory.decodeFile(mPath);
        try {
            // The getByteCount limit is 2,048,000 bytes. Dividing before multiplying truncates
            // each step. With 4 bytes per pixel, 4000x3000 shrinks through 3000x2250, 2250x1686,
            // 1686x1263, 1263x945 and 945x708 to 708x531, which is about 1.5 MB. A failed decode
            // gives null, which lands in the catch, and null is returned.
            while (scaled.getByteCount() > 2048000) { // (2 Megabyte)
                scaled = Bitmap.createScaledBitmap(scaled, scaled.getWidth() / 4 * 3,
                        scaled.getHeight() / 4 * 3, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaled;
    }

    /**
     * Scales the decoded image to fit inside the target box while keeping its aspect ratio. For
     * 4000x3000 and an 800x800 box, the ratio 1.33 exceeds the target ratio 1, so the height
     * becomes 800 / 1.33 = 600, giving 800x600. A 3000x4000 source gives 600x800. Smaller images
     * are scaled up the same way, and non-positive targets return the decoded image unchanged.
     */
    private Bitmap shrinkImageSize(String mPath, int targetWidth, int targetHeight) {
        Bitmap scaled = BitmapFactory.decodeFile(mPath);
        if (targetHeight > 0 && targetWidth > 0) {
            float ratio = (float) scaled.getWidth() / (float) scaled.getHeight();

            float targetRatio = targetWidth / (float) targetHeight;
            if (targetRatio > ratio)
                targetWidth = (int) (targetHeight * ratio);
            else
                targetHeight = (int) (targetWidth / ratio);
            scaled = Bitmap.createScaledBitmap(scaled, targetWidth,
                    targetHeight, true);
        }
        return scaled;
    }

    // pick image from gallery and check storage permission
    public void selectFromGallery() {
        AppCompatActivity activity = (AppCompatActivity) mContext;
        // Without storage permission, this only requests it with code 2 and returns. Both branches
        // make the same request.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                ((ItemsCatalogActivity) mContext).startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // show the image picked from the gallery or taken with the camera in the dialog
    public void setImageIntoDialog(int requestCode, Intent data) {

        switch (requestCode) {
            case TAKE_PICTURE:
                // The view's rotation is reset because the rotate button may have turned the
                // previous preview.
                mItemImage.setRotation(0);
                mImageCaptured = shrinkImageSize(mPath);
                try {
                    // The EXIF orientation is applied to the pixels; for example, ROTATE_90 turns
                    // the bitmap 90 degrees clockwise. Bitmap.compress writes no EXIF data, so the
                    // rewritten file is not rotated a second time when it is read again.
                    ExifInterface exif = new ExifInterface(mPath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            mImageCaptured = rotateImage(mImageCaptured, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            mImageCaptured = rotateImage(mImageCaptured, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            mImageCaptured = rotateImage(mImageCaptured, 270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try (FileOutputStream out = new FileOutputStream(mPath)) {
                    mImageCaptured.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The rotate button appears only once a new picture is in place.
                mRotateImage.setVisibility(View.VISIBLE);
                Picasso.get().load("file://" + mPath).error(R.drawable.itemholdergrid)
                        .resize(350, 350)
                        .transform(new CircleTransform())
                        .centerInside().networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(mItemImage, picassoCallback);

                break;

            case PICK_IMAGE:
                mItemImage.setRotation(0);
                // A null Uri leaves the dialog unchanged.
                Uri filePath = data.getData();

                if (filePath != null) {
                    try {

                        // Orientation is looked up from MediaStore in degrees and passed straight
                        // to rotateImage. An unknown orientation stays 0, which means no rotation.
                        int orientation = getOrientation(filePath);
                        InputStream inputStream = mContext.getContentResolver().openInputStream(filePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // If the stream cannot be decoded, the method returns before touching
                        // mPath, so the previous picture state stays.
                        if (bitmap == null)
                            return;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // The decoded image is written to the fixed file as a full-size JPEG
                        // first, so that shrinkImageSize can decode it again inside an 800x800
                        // box. The rotated result then overwrites the same file.
                        mPath = Const_Lib.PATH_IMAGES + "item_new.jpg";
                        File jpegFile = new File(mPath);
                        FileOutputStream fos = new FileOutputStream(jpegFile);
                        try {
                            fos.write(out.toByteArray());
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mImageCaptured = shrinkImageSize(mPath, 800, 800);
                        mImageCaptured = rotateImage(mImageCaptured, orientation);
                        try (FileOutputStream out2 = new FileOutputStream(mPath)) {
                            mImageCaptured.compress(Bitmap.CompressFormat.JPEG, 100, out2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mRotateImage.setVisibility(View.VISIBLE);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (mPath != null)
                        Picasso.get().load("file://" + mPath).error(R.drawable.itemholdergrid)
                                .resize(350, 350)
                                .transform(new CircleTransform())
                                .centerInside().networkPolicy(NetworkPolicy.NO_CACHE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(mItemImage, picassoCallback);

                }
                break;

        }
    }

    /**
     * The first query reads column 0 of the picked row and keeps the text after the last colon, so
     * "image:42" gives "42" and a plain "42" is kept as it is. The second query finds that id in
     * the external images table and uses its ORIENTATION value only when DATA is non-empty. Any
     * exception leaves the result at 0.
     */
    private int getOrientation(Uri selectedImage) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        Cursor c = null;
        String image_id = null;
        try {
            c = mContext.getContentResolver().query(selectedImage, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String wholeID = c.getString(0);
                image_id = wholeID.substring(wholeID.lastIndexOf(":") + 1);
                c.close();
                c = null;
            }

            c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos,
                    MediaStore.Images.Media._ID + " = ? ",
                    new String[]{image_id},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (c != null) {

                int idColumn = c.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketColumn = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketDisplayNameColumn = c.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
                int timeColumn = c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int colOrientation = c.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                if (c.moveToFirst()) {
                    int idTemp = c.getInt(idColumn);
                    int bucket = c.getInt(bucketColumn);
                    String bucketDisplayName = c.getString(bucketDisplayNameColumn);
                    String dataTemp = c.getString(dataColumn);
                    long time = c.getLong(timeColumn);
                    int orientationTemp = c.getInt(colOrientation);

                    if (dataTemp != null) {
                        boolean isPathNotNull = dataTemp.length() != 0;
                        if (isPathNotNull) {
                            orientation = orientationTemp;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return orientation;
    }

    /**
     * Returns a new bitmap. For 90 and 270 degrees the width and height swap, so 800x600 becomes
     * 600x800. The filter flag smooths the resampling.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void animateItemImage() {
        // Animates the image to look like it's being pressed
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(ImageView.SCALE_X, 0.85f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(ImageView.SCALE_Y, 0.85f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mItemImage, scaleX, scaleY);
        // One repeat in REVERSE mode shrinks to 0.85 and comes back to the original scale, taking
        // 400 ms in total.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(200);
        animator.start();
    }
}
