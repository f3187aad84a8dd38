/*
 * Shows Item objects as grid cards whose size comes from the RecyclerView width divided by the
 * column count, and changes its behaviour by host activity type. A short tap opens
 * ItemDetails_Dialog. Sales and Sales_Store_Transfer pass the list item with their own mode
 * string, while any other host reloads the item from DB_QuateVo_Handler by item code. A long
 * press, only in those two sales hosts, starts a drag carrying a PassObject and brings in the
 * recite panel. The context, recycler, column count and card width are static, so the static
 * holder can read them, and every new adapter overwrites them for all instances.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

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
import java.util.Collections;
import java.util.List;

public class GridItemsAdapter extends RecyclerView.Adapter<GridItemsAdapter.ItemsViewHolder>{

    /**
     * Holds an immutable empty list until the constructor assigns the caller's list.
     */
    private List<Item> itemsList = Collections.emptyList();
    private static Activity context;
    private static int column_number;
    private String flag;
    private static RecyclerView recyclerView;
    private LinearLayout reciteLayout;
    private FrameLayout frameLayout;


    /**
     * Card width in pixels is the recycler width divided by column_number; for example 1080 / 3 =
     * 360. It is 0 while the recycler has not been measured.
     */
    private static int card_object_width;
    private DB_QuateVo_Handler handler;

   public GridItemsAdapter(Activity context,List<Item> itemsList, RecyclerView recyclerView, String flag,int column_number) {
        this.itemsList = itemsList;
       this.context = context;
        this.recyclerView = recyclerView;
        this.flag = flag;
       this.column_number = column_number;
       handler = new DB_QuateVo_Handler(this.context);
       // If the RecyclerView has not been laid out yet, getWidth returns 0 and so does this value.
       // A column_number of 0 throws ArithmeticException.
       card_object_width = (this.recyclerView.getWidth() / column_number);
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_grid, parent, false);

        // These panels are looked up in the activity on every holder creation. A lookup returns
        // null when the activity layout lacks that id.
        reciteLayout = (LinearLayout) context.findViewById(R.id.recite_layout);
        frameLayout = (FrameLayout) context.findViewById(R.id.frame_layout_sales);

        ItemsViewHolder vh = new ItemsViewHolder(context,v,new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                // Uses the clicked view's layout position to find its item in the current list.
                int ipos = recyclerView.getChildLayoutPosition(caller);
                final Item item = itemsList.get(ipos);

                if(context instanceof Sales) {

                    ItemDetails_Dialog details_dialog = new ItemDetails_Dialog(context, item,"",0);
                    details_dialog.show();

                } else if(context instanceof Sales_Store_Transfer){

                    // The third argument is a mode string that tells the dialog which host opened
                    // it.
                    ItemDetails_Dialog details_dialog = new ItemDetails_Dialog(context, item,"Items_for_lauyout_transfer_storage",0);
                    details_dialog.show();

                }else {

                    // Other hosts do not use the list entry; they reload the item from the
                    // database by its item code.
                    Item item_stock = handler.getItemByItemCode(itemsList.get(ipos).getItemCode());
                    ItemDetails_Dialog details_dialog = new ItemDetails_Dialog(context,item_stock,"Items_catalog_activity",0);
                    details_dialog.show();
                }
            }

            @Override
            public void onLongClick(View caller) {

                int ipos = recyclerView.getChildLayoutPosition(caller);

                // Dragging is only offered in the two sales hosts; elsewhere a long press does
                // nothing beyond being consumed.
                if(context instanceof Sales || context instanceof Sales_Store_Transfer) {

                    // The clip data is empty; the real payload travels as the drag's local state,
                    // the PassObject.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(caller);

                    GridItemsAdapter adapter = (GridItemsAdapter) recyclerView.getAdapter();

                    // This local list comes from whatever adapter the recycler holds, while the
                    // item comes from this adapter's field. The two are the same list when this
                    // adapter is the one attached.
                    List<Item> itemsList = adapter.getList();
                    Item item = GridItemsAdapter.this.itemsList.get(ipos);

                    //parameters for drag event
                    PassObject passObject = new PassObject(caller, item, ipos, itemsList);
                    caller.startDrag(data, shadowBuilder, passObject, 0);


                    // The root layout decides how the panel appears. On the small-device layout,
                    // the recite layout is shown and slides in together with the sales frame. On
                    // the large landscape layout, the host animates the panel only if it is not
                    // already open.
                    if (context.findViewById(R.id.main_small_device) != null) {

                        Animation reciteInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right);

                        reciteLayout.startAnimation(reciteInAnimation);
                        reciteLayout.setVisibility(View.VISIBLE);
                        frameLayout.startAnimation(reciteInAnimation);

                    } else if (context.findViewById(R.id.main_larg_land) != null) {

                        if (context instanceof Sales) {

                            if (!((Sales) context).isReciteOpen()) {

                                ((Sales) context).animateReciteIn();

                            }
                        }

                        if (context instanceof Sales_Store_Transfer) {

                            if (!((Sales_Store_Transfer) context).isReciteOpen()) {
                                ((Sales_Store_Transfer) context).animateReciteIn();
                            }
                        }

                    }
                }
            }
        });

        return vh;

    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder itemViewHolder, int i) {

        // The width is recomputed lazily because the constructor may run before layout. It stays 0
        // if the recycler is still unmeasured.
        if (card_object_width == 0) {
            card_object_width = (this.recyclerView.getWidth() / column_number);
        }

        itemViewHolder.itemName.setText(itemsList.get(i).getItemName());
        itemViewHolder.itemPrice.setText(itemsList.get(i).getItemPrice());

        // The fast-mode plus and minus buttons are always hidden in this adapter.
        itemViewHolder.fast_mode_button_container.setVisibility(View.GONE);

        // If anything in this block throws, the history icon keeps whatever visibility the
        // recycled holder had.
        try {
            SharedPreferences pref = context.getSharedPreferences("current_document", Context.MODE_PRIVATE);
            pref.getString("bp_card_code", "");

            if(itemsList.get(i).history) {

                itemViewHolder.itemHistoryImage.setVisibility(View.VISIBLE);

            } else {

                itemViewHolder.itemHistoryImage.setVisibility(View.GONE);
            }

        }catch (Exception e){}

        // The image link is treated as a local file path. Picasso's memory and network caches are
        // bypassed, so a changed file is read again on each bind. The image is cropped to 200x200,
        // made circular, and falls back to the placeholder on error.
        if(itemsList.get(i).getItemImageLink() != null && !itemsList.get(i).getItemImageLink().isEmpty()) {

            Picasso.get().load("file://" + itemsList.get(i).getItemImageLink()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.itemholdergrid).resize(200, 200).centerCrop().
                    transform(new CircleTransform()).into(itemViewHolder.itemPhoto);
        } else {
            // Cancelling matters for recycled holders; otherwise a load still pending for the
            // previous item could overwrite the placeholder.
            Picasso.get().cancelRequest(itemViewHolder.itemPhoto);
            itemViewHolder.itemPhoto.setImageResource(R.drawable.itemholdergrid);
        }

        // A db id of -1 hides the card. The holder is then made non-recyclable, so the hidden
        // container is never reused for a visible item.
        if(itemsList.get(i).getDb_id() == -1){

            itemViewHolder.card_container.setVisibility(View.GONE);
            itemViewHolder.setIsRecyclable(false);

        }else{itemViewHolder.setIsRecyclable(true);}

        // Only Sales tints cards: items already in the cart get a light orange (#FFFFF3E0)
        // background and others get white.
        if(context instanceof Sales){

            if(((Sales)context).is_added_to_cart(itemsList.get(i).getItemCode())){

                itemViewHolder.cv.setBackgroundColor(Color.parseColor("#FFFFF3E0"));


            }else{

                itemViewHolder.cv.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Item> getList() {
        return itemsList;
    }

    /**
     * Takes a raw ArrayList, replaces the list outright and rebinds every card.
     */
    public void setList(ArrayList list){

        this.itemsList = list;
        this.notifyDataSetChanged();
    }

    /**
     * A static class, so its sizing code reads the adapter's static fields rather than an adapter
     * instance.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CardView cv;
        TextView itemName;
        TextView itemPrice;
        final TextView itemQuantity_fast_mode;
        ImageView itemPhoto;
        ImageView itemHistoryImage;
        ImageView itemInventoryImage;
        LinearLayout card_container;
        LinearLayout fast_mode_button_container;
        ImageButton fast_mode_button_plus;
        ImageButton fast_mode_button_minus;

        public MyViewHolderClicks myViewHolderClicks;

        /**
         * Card and image sizes depend on which root layout id the activity has, then on the host
         * type. For Sales hosts the static card width is recomputed from the recycler first.
         */
        ItemsViewHolder(final Context context,View itemView, MyViewHolderClicks myViewHolderClicks) {

            super(itemView);

            card_container = (LinearLayout)itemView.findViewById(R.id.card_container);

            LinearLayout.LayoutParams image_params = null;
            LinearLayout.LayoutParams card_object_params = null;

            if (context instanceof Activity) {

                final Activity activity = (Activity) context;

                if (activity.findViewById(R.id.main_small_device) != null) {

                    if(context instanceof ItemsCatalogActivity) {

                        // Small-device catalog: the card fills its cell and the image is 120px
                        // shorter, so 360 gives a 360x240 image.
                        image_params = new LinearLayout.LayoutParams(card_object_width, (card_object_width - 120));
                        card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        card_container.setLayoutParams(card_object_params);
                    }

                    else if(context instanceof Sales) {

                        // Both recite-open branches here produce the same sizes; the open state
                        // makes no difference on small devices.
                        if(!((Sales)context).isReciteOpen()){

                            card_object_width = (recyclerView.getWidth() / column_number);
                            image_params = new LinearLayout.LayoutParams(card_object_width, (card_object_width - 120));
                            card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            card_container.setLayoutParams(card_object_params);
                        }
                        else {

                            card_object_width = (recyclerView.getWidth() / column_number);
                            image_params = new LinearLayout.LayoutParams(card_object_width, (card_object_width - 120));
                            card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            card_container.setLayoutParams(card_object_params);
                        }
                    }

                    else if(context instanceof Sales_Store_Transfer){

                        if(!((Sales_Store_Transfer)context).isReciteOpen()) {

                            card_object_width = (recyclerView.getWidth() / column_number);
                            image_params = new LinearLayout.LayoutParams(card_object_width, (card_object_width - 120));
                            card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            card_container.setLayoutParams(card_object_params);

                        }else{

                            card_object_width = (recyclerView.getWidth() / column_number);
                            image_params = new LinearLayout.LayoutParams(card_object_width, (card_object_width - 120));
                            card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            card_container.setLayoutParams(card_object_params);
                        }
                    }

                } else if (activity.findViewById(R.id.main_larg_land) != null
                        ) {

                    if(context instanceof ItemsCatalogActivity) {

                        // Large landscape catalog: two-thirds of the cell. For a 360 cell, 360 -
                        // 120 = 240 wide, with an image 240x200.
                        image_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), card_object_width - (card_object_width / 3) - 40);
                        card_object_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), LinearLayout.LayoutParams.WRAP_CONTENT);

                        card_container.setLayoutParams(card_object_params);
                    }

                    else if(context instanceof Sales) {

                        if(!((Sales)context).isReciteOpen()){

                            card_object_width = (recyclerView.getWidth() / column_number);
                            // With the recite panel closed, the Sales image is 10px shorter than
                            // the catalog image; a 360 cell gives 240x190.
                            image_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), card_object_width - (card_object_width / 3) - 50);
                            card_object_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), LinearLayout.LayoutParams.WRAP_CONTENT);

                            card_container.setLayoutParams(card_object_params);
                        }
                        else {

                            card_object_width = (recyclerView.getWidth() / column_number);
                            // With the panel open, the card takes the full cell and the image is
                            // 6px narrower and 50px shorter; a 360 cell gives 354x310.
                            image_params = new LinearLayout.LayoutParams(card_object_width - 6, (card_object_width - 50));
                            card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            card_container.setLayoutParams(card_object_params);
                        }
                    }

                    else if(context instanceof Sales_Store_Transfer){

                        if(!((Sales_Store_Transfer)context).isReciteOpen()) {

                            card_object_width = (recyclerView.getWidth() / column_number);
                            image_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), card_object_width - (card_object_width / 3) - 50);
                            card_object_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), LinearLayout.LayoutParams.WRAP_CONTENT);

                            card_container.setLayoutParams(card_object_params);

                        }else{

                            card_object_width = (recyclerView.getWidth() / column_number);
                            image_params = new LinearLayout.LayoutParams(card_object_width - 6, card_object_width - 50);
                            card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            card_container.setLayoutParams(card_object_params);
                        }
                    }
                }

                else if(context instanceof ItemsCatalogActivity) {

                    if (context.getResources().getBoolean(R.bool.is_tablet)) {

                        image_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), (card_object_width - (card_object_width / 3) - 40));
                        card_object_params = new LinearLayout.LayoutParams(card_object_width - (card_object_width / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {

                        image_params = new LinearLayout.LayoutParams(card_object_width, (card_object_width - 120));
                        card_object_params = new LinearLayout.LayoutParams(card_object_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }

                    card_container.setLayoutParams(card_object_params);
                }

            }

            cv = (CardView) itemView.findViewById(R.id.cv);
            itemName = (TextView) itemView.findViewById(R.id.product_name);
            itemPrice = (TextView) itemView.findViewById(R.id.product_price);
            itemQuantity_fast_mode = (TextView) itemView.findViewById(R.id.product_quantity);
            itemPhoto = (ImageView) itemView.findViewById(R.id.product_photo);
            itemHistoryImage = (ImageView)itemView.findViewById(R.id.icg_history_image);
            itemInventoryImage = (ImageView)itemView.findViewById(R.id.icg_inventory_image);
            itemPhoto.setLayoutParams(image_params);
            itemPhoto.setBackgroundResource(R.drawable.custom_edittext);

            fast_mode_button_container = (LinearLayout)itemView.findViewById(R.id.icg_button_container);
            fast_mode_button_plus = (ImageButton)itemView.findViewById(R.id.icg_button_plus);
            fast_mode_button_minus = (ImageButton)itemView.findViewById(R.id.icg_button_minus);

            this.myViewHolderClicks = myViewHolderClicks;
            // Taps and long presses on the whole card are forwarded to the adapter's callbacks.
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

         @Override
        public void onClick(View v) {

             myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v)
        {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press, so a normal click is not also delivered for
            // the same touch.
            return true;
        }

        /**
         * Implemented by the adapter to route taps to the dialog and long presses to the drag.
         */
        public interface MyViewHolderClicks {

             void onShortClick(View caller);
             void onLongClick(View caller);
        }
     }
}
