/*
 * Shows Item records as picture-only cards in a RecyclerView grid, each card as wide as the
 * RecyclerView divided by the column count. The host Activity, RecyclerView and column count live
 * in static fields set by the constructor, and the static view holder reads them when it sizes
 * each card. Binding sets only the picture, hides filler items and, in a Sales host, tints cards
 * already in the cart. A tap opens an ItemDetails_Dialog tagged by host type. A long press in
 * Sales starts a drag with a PassObject and reveals the recite_layout panel.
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

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.PassObject;
import il.co.dalvinor.ux.ItemsCatalogActivity;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomizablePicturesGridAdapter extends RecyclerView.Adapter<CustomizablePicturesGridAdapter.ItemsViewHolder>{

    /**
     * Empty until the constructor or setList assigns a list; getItemCount reads its size directly.
     */
    private List<Item> itemsList = Collections.emptyList();
    /**
     * Static because the static holder reaches the Activity through the class name; creating
     * another adapter of this class replaces it for every instance.
     */
    private static Activity context;
    private static RecyclerView recyclerView;
    /**
     * Shared with ItemsViewHolder, which recomputes it per holder; 0 means the RecyclerView had no
     * width yet.
     */
    private static int card_item_width;
    private static int column_number;
    private DB_QuateVo_Handler handler;
    private LinearLayout reciteLayout;
    private FrameLayout frameLayout;
    public CustomizablePicturesGridAdapter(Activity context, List<Item> itemsList, RecyclerView recyclerView, int column_number) {
        this.itemsList = itemsList;
        CustomizablePicturesGridAdapter.context = context;
        CustomizablePicturesGridAdapter.recyclerView = recyclerView;
        CustomizablePicturesGridAdapter.column_number = column_number;
        handler = new DB_QuateVo_Handler(context);
        // For a 1080-pixel RecyclerView and 4 columns this is 270. Before layout the width is 0,
        // and so is this result; a column_number of 0 throws ArithmeticException.
        card_item_width = CustomizablePicturesGridAdapter.recyclerView.getWidth()/column_number;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses grid_item_images_only_layout. recite_layout and frame_layout_sales are looked up
        // again on each holder creation because the long-press handler animates them.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_images_only_layout, parent, false);
        reciteLayout = context.findViewById(R.id.recite_layout);
        frameLayout = context.findViewById(R.id.frame_layout_sales);
        return new ItemsViewHolder(context,v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The caller is the card's root view, whose layout position indexes itemsList.
                int position = recyclerView.getChildLayoutPosition(caller);
                Item item = itemsList.get(position);
                // Dialog tag: empty for Sales, the transfer tag for Sales_Store_Transfer, and the
                // catalog tag for any other host.
                if(context instanceof Sales)
                    new ItemDetails_Dialog(context,item,"",0).show();
                else if(context instanceof Sales_Store_Transfer)
                    new ItemDetails_Dialog(context,item,"Items_for_lauyout_transfer_storage",0).show();
                else
                new ItemDetails_Dialog(context,item,"Items_catalog_activity",0).show();
            }

            @Override
            public void onLongClick(View caller) {
                int position = recyclerView.getChildLayoutPosition(caller);
                // Only a Sales host starts a drag; elsewhere the long press is still consumed by
                // the holder but does nothing.
                if(context instanceof Sales) {
                    ClipData dragData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadow = new View.DragShadowBuilder(caller);
                    // The adapter is read back from the RecyclerView and cast to this class, so
                    // the list handed on is the one that adapter currently holds.
                    List<Item> items_list_to_move = ((CustomizablePicturesGridAdapter) recyclerView.getAdapter()).getList();
                    Item item_to_move = itemsList.get(position);
                    PassObject passObject = new PassObject(caller,item_to_move,position,items_list_to_move);
                    // The PassObject travels as the drag's local state, the empty ClipData carries
                    // no payload, and the shadow is drawn from the card itself.
                    caller.startDrag(dragData, shadow, passObject, 0);
                    // On the main_small_device layout the panel and frame slide in with
                    // slide_right; on main_larg_land the Activity animates the panel only if it is
                    // not already open.
                    if(context.findViewById(R.id.main_small_device)!=null){
                        Animation animationText = AnimationUtils.loadAnimation(context, R.anim.slide_right);
                        reciteLayout.startAnimation(animationText);
                        reciteLayout.setVisibility(View.VISIBLE);
                        frameLayout.startAnimation(animationText);
                    }
                    else if(context.findViewById(R.id.main_larg_land)!=null){
                        if(context instanceof Sales && ! ((Sales) context).isReciteOpen())
                            ((Sales) context).animateReciteIn();
                        if(context instanceof Sales_Store_Transfer && ! ((Sales_Store_Transfer) context).isReciteOpen())
                            ((Sales_Store_Transfer) context).animateReciteIn();
                    }
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        // Fills in the card width late if the RecyclerView was still 0 wide when the adapter was
        // built.
        if(card_item_width == 0)
            card_item_width = recyclerView.getWidth()/ column_number;
        if(itemsList.get(position).getItemImageLink() != null && !itemsList.get(position).getItemImageLink().isEmpty()) {
            Picasso.get().load("file://"+itemsList.get(position).getItemImageLink()).error(R.drawable.itemholdergrid).into(holder.itemPhoto);
        }
        else {
            Picasso.get().cancelRequest(holder.itemPhoto);
            holder.itemPhoto.setImageResource(R.drawable.itemholdergrid);
        }
        // db_id -1 marks a filler entry: its card is hidden and its holder kept out of recycling,
        // while every other item's holder is marked recyclable again.
        if(itemsList.get(position).getDb_id() == -1){
            holder.card_container.setVisibility(View.GONE);
            holder.setIsRecyclable(false);
        }
        else
            holder.setIsRecyclable(true);
        // The background is set on every bind in Sales, so a reused holder never keeps a previous
        // item's cart tint.
        if(context instanceof Sales){
            if(((Sales) context).is_added_to_cart(itemsList.get(position).getItemCode()))
                holder.cv.setBackgroundColor(Color.parseColor("#FFFFF3E0"));
            else
                holder.cv.setBackgroundColor(Color.WHITE);
        }

    }

    // return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * The live list, the same one the drag's PassObject carries.
     */
    public List<Item> getList(){
        return itemsList;
    }
    /**
     * Swaps in a new raw list by reference and redraws every visible item.
     */
    public void setList(ArrayList items){
        itemsList = items;
        notifyDataSetChanged();
    }

    // ViewHolder
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        LinearLayout card_container;
        CardView cv;
        TextView itemName;
        ImageView itemPhoto,itemHistoryImage,itemInventoryImage;
        TextView itemPrice;
        final TextView itemQuantity_fast_mode;
        LinearLayout fast_mode_button_container;
        ImageButton fast_mode_button_plus,fast_mode_button_minus;
        public MyViewHolderClicks myViewHolderClicks;

        /**
         * Sizes the card container to card_item_width and the photo to fill it, looks up the
         * views, and forwards taps and long presses on the card to the adapter's callbacks. All
         * branches yield the same layout parameters, and unlike the other grid adapter the photo
         * gets no weight. It depends on the static recyclerView and column_number that the adapter
         * constructor sets.
         */
        ItemsViewHolder(Context context,View v, MyViewHolderClicks myViewHolderClicks) {
            super(v);

            card_container = v.findViewById(R.id.card_container);
            LinearLayout.LayoutParams imageLayoutParams,card_container_params;
            if(context instanceof ItemsCatalogActivity) {
                // Recomputed for each new holder, so cards created after a resize match the new
                // width.
                card_item_width = recyclerView.getWidth() / column_number;
                if(CustomizablePicturesGridAdapter.context.findViewById(R.id.main_small_device)!=null){
                    imageLayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    card_container_params = new LinearLayout.LayoutParams(card_item_width,LinearLayout.LayoutParams.MATCH_PARENT);
                }
                else{
                    imageLayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    card_container_params = new LinearLayout.LayoutParams(card_item_width,LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
            else{
                card_item_width = recyclerView.getWidth() / column_number;
                if(CustomizablePicturesGridAdapter.context.findViewById(R.id.main_small_device)!=null){
                    imageLayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    card_container_params = new LinearLayout.LayoutParams(card_item_width,LinearLayout.LayoutParams.MATCH_PARENT);
                }
                else if(context instanceof Sales && !((Sales) context).isReciteOpen()){
                    imageLayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    card_container_params = new LinearLayout.LayoutParams(card_item_width,LinearLayout.LayoutParams.MATCH_PARENT);
                }
                else{
                    imageLayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    card_container_params = new LinearLayout.LayoutParams(card_item_width,LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
            cv = v.findViewById(R.id.cv);
            itemName = v.findViewById(R.id.product_name);
            itemPrice = v.findViewById(R.id.product_price);
            itemQuantity_fast_mode = v.findViewById(R.id.product_quantity);
            itemPhoto = v.findViewById(R.id.product_photo);
            itemHistoryImage = v.findViewById(R.id.icg_history_image);
            itemInventoryImage = v.findViewById(R.id.icg_inventory_image);
            card_container.setLayoutParams(card_container_params);
            itemPhoto.setLayoutParams(imageLayoutParams);
            itemPhoto.setBackgroundResource(R.drawable.custom_edittext); // big image - layout stetch - set max width and height!!!!
            fast_mode_button_container = v.findViewById(R.id.icg_button_container);
            fast_mode_button_plus = v.findViewById(R.id.icg_button_plus);
            fast_mode_button_minus = v.findViewById(R.id.icg_button_minus);

            this.myViewHolderClicks = myViewHolderClicks;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            // Returning true marks the long press as handled, so no tap follows it.
            return true;
        }

        /**
         * Callback pair implemented in onCreateViewHolder, where the adapter's list and host
         * Activity are in scope.
         */
        public interface MyViewHolderClicks {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }
    }
    private void fixListSize(int x, int j){
        SharedPreferences sp = context.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE);
        int rows =  sp.getInt("customizable_pictures_rows",2);
        sp.getInt("customizable_pictures_column",2);
        int i;
        // Padding needed to round x up to a multiple of j times the stored row count: x=10, j=4,
        // rows=2 gives 8, 10%8=2, so i=6; an exact multiple gives 0, and j or rows of 0 throws
        // ArithmeticException.
        int x_size_required = j*rows;
        if(x%(x_size_required) != 0)
            i = (x_size_required)-x%(x_size_required);
        else
            i = 0;
        for(int y=0;y <i ;y++) {
        }
    }
}
