/*
 * Shows a list of Item records in a RecyclerView, either as rows or as grid cells, shaped by the
 * "layout_preferences" SharedPreferences (view type, visible fields, image style, sizes, fast
 * mode). onCreateViewHolder picks one of two layouts from the single view type in preferences. The
 * ViewHolder constructor applies visibility, size and listeners once per holder. onBindViewHolder
 * fills text, stock color, the Picasso image and the cart highlight for each position. The host
 * activity's class decides behavior: Sales gets fast-mode +/- buttons and cart highlighting, Sales
 * and Sales_Store_Transfer start drag-and-drop on long press, and clicks open ItemDetails_Dialog
 * tagged per activity.
 */
package il.co.dalvinor.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.PassObject;
import il.co.dalvinor.ux.CircleTransform;
import il.co.dalvinor.ux.ItemsCatalogActivity;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;

import java.util.ArrayList;
import java.util.List;

public class MasterItemAdapter extends RecyclerView.Adapter<MasterItemAdapter.ViewHolder> {


    private Activity mActivity;
    private ArrayList<Item> mDataset;
    private DB_QuateVo_Handler handler;
    /**
     * Pixel edge of the square Picasso resize. It starts at 150, and onBindViewHolder overwrites
     * it in grid mode. Because it is a field, a value such as 800 persists for later binds even
     * after the column preference changes to something other than 1 or 2.
     */
    private int mResize = 150;
    private String cardCode;
    /**
     * Both views are looked up from the activity in onCreateViewHolder, so they stay null until
     * the first holder is created; the long-press handler shows and hides them.
     */
    private FrameLayout frameLayout;
    private LinearLayout reciteLayout;
    private SharedPreferences mLayoutPreferences, pref_card_code, pref_currentDoc;

    private RecyclerView mRecyclerView;

    public MasterItemAdapter(Activity activity, ArrayList<Item> mDataset, RecyclerView mRecyclerView) {
        this.mActivity = activity;
        this.mDataset = mDataset;
        this.mRecyclerView = mRecyclerView;
        // The same preference file is read on every create and bind, so settings changes reach new
        // holders and new binds without rebuilding the adapter.
        mLayoutPreferences = activity.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
        handler = new DB_QuateVo_Handler(mActivity);
        pref_currentDoc = mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        pref_card_code = mActivity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        // Read once at construction; a later change to "bp_card_code" is not seen by this
        // instance.
        cardCode = pref_card_code.getString("bp_card_code", "");
    }


    @Override
    public MasterItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Reassigned on every holder creation, so the long-press handler always uses the
        // activity's current recite panel and sales frame.
        reciteLayout = mActivity.findViewById(R.id.recite_layout);
        frameLayout = mActivity.findViewById(R.id.frame_layout_sales);
        // Type 1 inflates the image layout, and type 0 or any other value falls through to the
        // list layout.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_images, parent, false);

                break;
            case 0:
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_items, parent, false);
                break;

        }

        return new MasterItemAdapter.ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {

        // Every position returns the same type, taken from the preference the ViewHolder
        // constructor also uses to pick row or grid sizing.
        return mLayoutPreferences.getInt("view_type", 0);
    }

    @Override
    public void onBindViewHolder(final MasterItemAdapter.ViewHolder holder, final int position) {

        if (mLayoutPreferences.getBoolean("with_item_name", true))
            holder.item_name.setText(mDataset.get(position).getItemName());


        // A null or "0" price is written back into the Item as "0" and shown in red. A string like
        // "0.0" does not match and gets the normal color.
        if (mDataset.get(position).getItemPrice() == null || mDataset.get(position).getItemPrice().equals("0")) {
            mDataset.get(position).setItemPrice("0");
            holder.item_price.setTextColor(mActivity.getResources().getColor(R.color.red_500));
        }
        else {
            holder.item_price.setTextColor(mActivity.getResources().getColor(R.color.primary_text_sap));
        }

        holder.item_price.setText(mDataset.get(position).getItemPrice());
        // This condition guards only the history icon on the next line; the price text above is
        // set regardless.
        if(mLayoutPreferences.getBoolean("with_item_price", true))
        holder.image_item_history.setVisibility(mDataset.get(position).history ? View.VISIBLE : View.GONE);
        if (mLayoutPreferences.getBoolean("with_item_id", true))
            holder.item_id.setText(mDataset.get(position).getItemCode());
        if (mLayoutPreferences.getBoolean("with_barcode", true))
            holder.item_barcode.setText(mDataset.get(position).getItemBarCode());
        if (mLayoutPreferences.getBoolean("with_part_num", false))
            holder.item_part_number.setText(mDataset.get(position).getItemPartNumber());
        if (mLayoutPreferences.getBoolean("with_item_discount", false))
            holder.item_discount.setText(String.valueOf(mDataset.get(position).getDiscountPrecent()));
        if (mLayoutPreferences.getBoolean("with_item_inventory", false))
            holder.item_inventory.setText(mDataset.get(position).getQuantity());

        // The fast-mode quantity comes from the Sales activity's own cart state, keyed by item
        // code.
        if(mActivity instanceof Sales &&
                mLayoutPreferences.getBoolean("fast_mode", false))
            holder.fast_mode_text_quantity.setText(((Sales) mActivity).  getItemQuantity(mDataset.get(position).getItemCode()));

        // Quantity is a string parsed as a double, and a non-numeric or null value makes this
        // throw. A positive stock gets one background tint; zero or negative gets the other.
        if (Double.parseDouble(mDataset.get(position).getQuantity()) > 0) {
            holder.layout_color_on_hand.setBackgroundColor(0x64008C36);
        } else {
            holder.layout_color_on_hand.setBackgroundColor(0x64FF0400);
        }


        if (mLayoutPreferences.getBoolean("with_image", true)) {
            if(mLayoutPreferences.getInt("view_type", 0) == 1){
                // Grid sizing: 1 column gives 800, 2 columns gives 400, and any other count keeps
                // whatever mResize already holds (150 initially).
                mResize = mLayoutPreferences.getInt("num_of_grid", 1) == 1 ? 800 : mResize;
                mResize = mLayoutPreferences.getInt("num_of_grid", 1) == 2 ? 400 : mResize;
            }
            if (mLayoutPreferences.getBoolean("circle_image", true)) {

                // When newImage is set, the image file has just been replaced, so Picasso's memory
                // and network caches are skipped to force a reread. The flag is then cleared so
                // later binds use the cache.
                if (mDataset.get(position).newImage) {

                    Picasso.get().load("file://" + ((mDataset.get(position).getItemImageLink() == null || mDataset.get(position).getItemImageLink().isEmpty()) ?
                            Const_Lib.PATH_IMAGE_DEFAULT : mDataset.get(position).getItemImageLink()))
                            .resize(mResize,mResize)
                            .centerCrop()
                            .transform(new CircleTransform())
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(holder.item_image);

                    mDataset.get(position).newImage = false;

                } else {

                    Picasso.get().load("file://" + ((mDataset.get(position).getItemImageLink() == null || mDataset.get(position).getItemImageLink().isEmpty()) ?
                            Const_Lib.PATH_IMAGE_DEFAULT : mDataset.get(position).getItemImageLink()))
                            .resize(mResize,mResize)
                            .centerCrop()
                            .transform(new CircleTransform())
                            .into(holder.item_image);
                }


            } else {

                // Same path selection as the circular branch, but scaled with centerInside and no
                // circle transform; newImage is cleared here too.
                if (mDataset.get(position).newImage) {

                    Picasso.get().load("file://" + ((mDataset.get(position).getItemImageLink() == null || mDataset.get(position).getItemImageLink().isEmpty()) ?
                            Const_Lib.PATH_IMAGE_DEFAULT : mDataset.get(position).getItemImageLink()))
                            .resize(mResize,mResize)
                            .centerInside()
                            .into(holder.item_image);
                    mDataset.get(position).newImage = false;
                } else {

                    Picasso.get().load("file://" + ((mDataset.get(position).getItemImageLink() == null || mDataset.get(position).getItemImageLink().isEmpty()) ?
                            Const_Lib.PATH_IMAGE_DEFAULT : mDataset.get(position).getItemImageLink()))
                            .resize(mResize,mResize)
                            .centerInside()
                            .into(holder.item_image);

                }
            }

        }
        // Both branches set a color, so a recycled holder never keeps the highlight of an item it
        // showed before.
        if (mActivity instanceof Sales) {
            if (((Sales) mActivity).is_added_to_cart(mDataset.get(position).getItemCode())) {
                holder.card_view_item.setBackgroundColor(0xfffff0bb);
            } else
                holder.card_view_item.setBackgroundColor(0xffffffff);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public List<Item> getList() {
        return mDataset;
    }


    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * The adapter keeps the caller's list object itself, so getList and getItem see the caller's
     * later mutations; notifyDataSetChanged rebinds every visible row.
     */
    public void setItemsList(ArrayList<Item> ItemList) {
        mDataset = ItemList;
        notifyDataSetChanged();
    }

    public Item getItem(int position){
        return mDataset.get(position);
    }
    /**
     * Visibility, row height, rotation, button size and all listeners are applied only here, at
     * creation. A preference change therefore affects only holders created afterwards, while binds
     * only change text, colors and images.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_name, item_price, item_id, item_inventory,
                item_barcode, item_part_number,
                item_discount,text_item_price, text_item_id, text_item_barcode, text_item_part_number, text_item_discount, text_item_inventory;
        ImageView item_image, image_item_history;
        LinearLayout layout_history_image,layout_color_on_hand;
        LinearLayout layoutView, layout_fast_mode;
        CardView card_view_item;
        FloatingActionButton fab_fast_mode_minus,fab_fast_mode_plus;
        TextView fast_mode_text_quantity;

        public ViewHolder(View v) {
            super(v);
            item_name = (TextView) v.findViewById(R.id.item_name);
            item_price = (TextView) v.findViewById(R.id.item_price);
            text_item_price = (TextView) v.findViewById(R.id.text_item_price);
            item_id = (TextView) v.findViewById(R.id.item_id);
            text_item_id = (TextView) v.findViewById(R.id.text_item_id);
            item_barcode = (TextView) v.findViewById(R.id.item_barcode);
            text_item_barcode = (TextView) v.findViewById(R.id.text_item_barcode);
            item_part_number = (TextView) v.findViewById(R.id.item_part_number);
            text_item_part_number = (TextView) v.findViewById(R.id.text_item_part_number);
            item_discount = (TextView) v.findViewById(R.id.item_discount);
            text_item_discount = (TextView) v.findViewById(R.id.text_item_discount);
            item_inventory = (TextView) v.findViewById(R.id.item_inventory);
            text_item_inventory = (TextView) v.findViewById(R.id.text_item_inventory);
            card_view_item = v.findViewById(R.id.card_view_item);
            image_item_history = (ImageView) v.findViewById(R.id.image_item_history);
            item_image = (ImageView) v.findViewById(R.id.item_image);
            layout_color_on_hand = v.findViewById(R.id.layout_color_on_hand);
            layout_history_image = v.findViewById(R.id.layout_history_image);
            layoutView = (LinearLayout) v.findViewById(R.id.layoutView);
            layout_fast_mode = (LinearLayout) v.findViewById(R.id.layout_fast_mode);
            fab_fast_mode_minus = (FloatingActionButton) v.findViewById(R.id.fab_fast_mode_minus);
            fab_fast_mode_plus = (FloatingActionButton) v.findViewById(R.id.fab_fast_mode_plus);
            fast_mode_text_quantity = (TextView) v.findViewById(R.id.fast_mode_text_quantity);


            // Fast-mode controls and the discount fields appear only when the host is Sales, which
            // is what makes the Sales casts in the fab listeners reachable.
            layout_fast_mode.setVisibility(mLayoutPreferences.getBoolean("fast_mode", false) && mActivity instanceof Sales ? View.VISIBLE : View.GONE);
            item_image.setVisibility(mLayoutPreferences.getBoolean("with_image", true) ? View.VISIBLE : View.GONE);
            item_name.setVisibility(mLayoutPreferences.getBoolean("with_item_name", true) ? View.VISIBLE : View.GONE);
            item_price.setVisibility(mLayoutPreferences.getBoolean("with_item_price", true) ? View.VISIBLE : View.GONE);
            text_item_price.setVisibility(mLayoutPreferences.getBoolean("with_item_price", true) ? View.VISIBLE : View.GONE);
            layout_history_image.setVisibility(mLayoutPreferences.getBoolean("with_item_price", true) ? View.VISIBLE : View.GONE);
            item_id.setVisibility(mLayoutPreferences.getBoolean("with_item_id", true) ? View.VISIBLE : View.GONE);
            text_item_id.setVisibility(mLayoutPreferences.getBoolean("with_item_id", true) ? View.VISIBLE : View.GONE);
            item_barcode.setVisibility(mLayoutPreferences.getBoolean("with_barcode", true) ? View.VISIBLE : View.GONE);
            text_item_barcode.setVisibility(mLayoutPreferences.getBoolean("with_barcode", true) ? View.VISIBLE : View.GONE);
            item_part_number.setVisibility(mLayoutPreferences.getBoolean("with_part_num", false) ? View.VISIBLE : View.GONE);
            text_item_part_number.setVisibility(mLayoutPreferences.getBoolean("with_part_num", false) ? View.VISIBLE : View.GONE);
            item_discount.setVisibility(mLayoutPreferences.getBoolean("with_item_discount", false) && mActivity instanceof Sales ? View.VISIBLE : View.GONE);
            text_item_discount.setVisibility(mLayoutPreferences.getBoolean("with_item_discount", false) && mActivity instanceof Sales ? View.VISIBLE : View.GONE);
            item_inventory.setVisibility(mLayoutPreferences.getBoolean("with_item_inventory", false) ? View.VISIBLE : View.GONE);
            text_item_inventory.setVisibility(mLayoutPreferences.getBoolean("with_item_inventory", false) ? View.VISIBLE : View.GONE);

            // The stored integer is applied as degrees of rotation.
            item_image.setRotation(mLayoutPreferences.getInt("image_rotation", 0));


            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Rows share 80% of the screen height. For a 2000 px screen that is 1600; list mode
            // with "vertical" 6 gives 266 px per row, and grid mode with 2 columns gives 800. A
            // stored 0 in either preference would throw ArithmeticException from the integer
            // division.
            int screen_height = (int) (metrics.heightPixels * 0.8);

            ViewGroup.LayoutParams layoutParams;

            if (mLayoutPreferences.getInt("view_type", 0) == 0) {

                layoutParams = layoutView.getLayoutParams();
                layoutParams.height = screen_height / mLayoutPreferences.getInt("vertical", 6);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutView.setLayoutParams(layoutParams);

            } else {
                layoutParams = layoutView.getLayoutParams();
                layoutParams.height = screen_height / mLayoutPreferences.getInt("num_of_grid", 1);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutView.setLayoutParams(layoutParams);
            }

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getAdapterPosition selects the data item, and getLayoutPosition is passed to
                    // the dialog. The tag string tells the dialog which activity opened it; any
                    // other host gets no dialog.
                    Item item = mDataset.get(getAdapterPosition());

                    if (mActivity instanceof Sales) {
                        new ItemDetails_Dialog(mActivity, item, "", getLayoutPosition()).show();

                    } else if (mActivity instanceof ItemsCatalogActivity) {
                        new ItemDetails_Dialog(mActivity, item, "Items_catalog_activity", getLayoutPosition()).show();

                    } else if (mActivity instanceof Sales_Store_Transfer) {
                        new ItemDetails_Dialog(mActivity, item, "Items_for_lauyout_transfer_storage", getLayoutPosition()).show();

                    }
                }
            });

            // Long press drives drag-and-drop into the recite panel. The ClipData is empty, so
            // drop targets must read the PassObject given as the drag's local state.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (mActivity instanceof Sales) {


                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                        // The list is taken from the RecyclerView's current adapter, which this
                        // cast requires to be a MasterItemAdapter.
                        List<Item> iList = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();

                        Item item = mDataset.get(getAdapterPosition());
                        PassObject passObject = new PassObject(v, item, getLayoutPosition(), iList);
                        v.startDrag(data, shadowBuilder, passObject, 0);

                        // On the small-device layout, the sales frame is hidden and the recite
                        // panel slides in. On large landscape, the activity animates its panel in
                        // only if it is not already open.
                        if (mActivity.findViewById(R.id.main_small_device) != null) {
                            frameLayout.setVisibility(View.GONE);
                            Animation in = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right);
                            reciteLayout.startAnimation(in);
                            reciteLayout.setVisibility(View.VISIBLE);

                        } else if (mActivity.findViewById(R.id.main_larg_land) != null) {
                            if (!((Sales) mActivity).isReciteOpen())
                                ((Sales) mActivity).animateReciteIn();
                        }

                    }

                    // Same drag start and panel handling as the Sales branch, but calling the
                    // Sales_Store_Transfer activity.
                    if (mActivity instanceof Sales_Store_Transfer) {


                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                        List<Item> iList = ((MasterItemAdapter) mRecyclerView.getAdapter()).getList();

                        Item item = mDataset.get(getAdapterPosition());
                        PassObject passObject = new PassObject(v, item, getLayoutPosition(), iList);
                        v.startDrag(data, shadowBuilder, passObject, 0);

                        if (mActivity.findViewById(R.id.main_small_device) != null) {
                            frameLayout.setVisibility(View.GONE);
                            Animation in = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right);
                            reciteLayout.startAnimation(in);
                            reciteLayout.setVisibility(View.VISIBLE);

                        } else if (mActivity.findViewById(R.id.main_larg_land) != null) {
                            if (!((Sales_Store_Transfer) mActivity).isReciteOpen())
                                ((Sales_Store_Transfer) mActivity).animateReciteIn();

                        }

                    }

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            // fast mode buttons: normal size for 1-2 grid columns, mini otherwise
            if(mLayoutPreferences.getInt("view_type", 0) == 1) {
                // List mode (view_type 0) never reaches this block, so the buttons keep the size
                // given by the layout.
                if(mLayoutPreferences.getInt("num_of_grid", 1) == 1 ||
                        mLayoutPreferences.getInt("num_of_grid", 1) == 2) {
                    fab_fast_mode_plus.setSize(0);
                    fab_fast_mode_minus.setSize(0);
                }else{
                    fab_fast_mode_plus.setSize(1);
                    fab_fast_mode_minus.setSize(1);
                }
            }


            fab_fast_mode_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The discount comes from the displayed text with "%" removed, so "10%" yields
                    // 10.0. If parsing fails, the item's stored percent is used when non-zero,
                    // otherwise 0.
                    double item_discount_fab = 0;
                    try {
                        item_discount_fab = Double.parseDouble(item_discount.getText().toString().replace("%","")) ;
                    }catch (Exception e){

                        if(mDataset.get(getAdapterPosition()).getDiscountPrecent() != 0 &&
                                mDataset.get(getAdapterPosition()).getDiscountPrecent() != 0.0){
                            item_discount_fab = mDataset.get(getAdapterPosition()).getDiscountPrecent();
                        }
                    }
                    // The plus button turns 90 degrees over 500 ms as feedback. The item is then
                    // added to the Sales cart with this discount.
                    ObjectAnimator.ofFloat(fab_fast_mode_plus, "rotation", 0f, 90f).setDuration(500).start();


                    ((Sales)mActivity).addFastModeItem(mDataset.get(getAdapterPosition()), getLayoutPosition(),item_discount_fab);
                    // The quantity text is refreshed right away, then notifyItemChanged rebinds
                    // the row so the cart highlight and fast-mode quantity are recomputed.
                    fast_mode_text_quantity.setText(((Sales)mActivity).getItemQuantity(mDataset.get(getAdapterPosition()).getItemCode()));
                    notifyItemChanged(getLayoutPosition());
                }
            });

            fab_fast_mode_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The minus button turns -180 degrees over 500 ms, and the item is removed
                    // from the Sales cart before the row is refreshed the same way as for plus.
                    ObjectAnimator.ofFloat(fab_fast_mode_minus, "rotation", 0f, -180f).setDuration(500).start();

                    ((Sales)mActivity).removeFastModeItem(mDataset.get(getAdapterPosition()));
                    fast_mode_text_quantity.setText(((Sales)mActivity).getItemQuantity(mDataset.get(getAdapterPosition()).getItemCode()));
                    notifyItemChanged(getLayoutPosition());
                }
            });
        }

        public ImageView getItem_image() {
            return item_image;
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounded to nearest by adding 0.5 before
     * truncation. For example, 33 dp at density 1.5 gives 49.5 + 0.5, which is 50.
     */
    private int getSize(int sizeDp) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        int sizeInPixels = (int) (sizeDp * scale + 0.5f);
        return sizeInPixels;
    }
}
