/*
 * Shows catalog items as an image-only grid in a RecyclerView and routes taps on the cards back to
 * the hosting activity. The adapter keeps the list, activity, column count and card width in
 * static fields, and the static view holder reads them to size each card as the list width divided
 * by the column count. A tap opens an ItemDetails_Dialog whose mode string depends on whether the
 * host is Sales, Sales_Store_Transfer or another activity. In Sales, a long press starts a drag
 * that carries a PassObject and slides in the recite panel.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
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

import androidx.annotation.NonNull;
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

public class ItemsGridImageOnlyAdapter extends RecyclerView.Adapter<ItemsGridImageOnlyAdapter.ItemsViewHolder> {

    /**
     * These four fields are static, so every adapter instance shares them and the most recently
     * constructed adapter's values win; the static ItemsViewHolder reads them directly, so it only
     * works after a constructor has run.
     */
    private static RecyclerView recyclerView;
    private static Activity context;
    private static int column_number;
    /**
     * Pixel width of one card; it is 0 when computed before the RecyclerView has been laid out,
     * because getWidth() is then 0.
     */
    private static int card_item_width;
    private List<Item> itemsList = Collections.emptyList();
    private DB_QuateVo_Handler handler;
    private LinearLayout reciteLayout;
    private FrameLayout frameLayout;

    /**
     * column_number must be nonzero or the width division throws ArithmeticException; with a 1080
     * px wide list and 4 columns each card gets 270 px.
     */
    public ItemsGridImageOnlyAdapter(Activity context, List<Item> itemsList, RecyclerView recyclerView, int column_number) {
        this.itemsList = itemsList;
        this.context = context;
        this.recyclerView=recyclerView;
        this.column_number = column_number;
        handler = new DB_QuateVo_Handler(context);
        ItemsGridImageOnlyAdapter.card_item_width = this.recyclerView.getWidth()/ column_number;

    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_images_only_layout, parent, false);
        // Looked up from the activity on every holder creation so the long-press handler can
        // animate these views; they are null when the current layout lacks those ids.
        reciteLayout= context.findViewById(R.id.recite_layout);
        frameLayout = context.findViewById(R.id.frame_layout_sales);


        ItemsViewHolder myViewHolder = new ItemsViewHolder(context, itemView,
                new ItemsViewHolder.MyViewHolderClicks() {

                    @Override
                    public void onShortClick(View caller) {

                        // Uses the layout position of the tapped card view within the RecyclerView
                        // to index into this adapter's list.
                        int itemPosition = recyclerView.getChildLayoutPosition(caller);
                        Item item = itemsList.get(itemPosition);

                        // The third argument picks the dialog mode: an empty string for Sales, a
                        // transfer tag for Sales_Store_Transfer, and a catalog tag for any other
                        // host; the last argument is 0 in every case.
                        if (context instanceof Sales) {
                            ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(context,item,"",0);

                            itemDetails_dialog.show();
                        }else if (context instanceof Sales_Store_Transfer) {
                            ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(context,item,"Items_for_lauyout_transfer_storage",0);

                            itemDetails_dialog.show();

                        }else {
                            ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(context, item,"Items_catalog_activity",0);

                            itemDetails_dialog.show();

                        }


                    }

                    @Override
                    public void onLongClick(View caller) {

                        int itemPosition = recyclerView.getChildLayoutPosition(caller);

                        // Only a Sales host gets drag behaviour; for other hosts a long press is
                        // consumed and does nothing.
                        if(context instanceof Sales){
                            // The ClipData is empty because the drop target receives the real
                            // payload through the PassObject local state passed to startDrag.
                            ClipData data = ClipData.newPlainText("", "");
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                                    caller);

                            //get current list of the recyclerView
                            ItemsGridImageOnlyAdapter adapter =
                                    (ItemsGridImageOnlyAdapter) recyclerView.getAdapter();
                            List<Item> itemsList = adapter.getList();

                            //get item anyway
                            Item item = ItemsGridImageOnlyAdapter.this.itemsList.get(itemPosition);

                            PassObject passObject = new PassObject(caller, item, itemPosition,
                                    itemsList);
                            caller.startDrag(data, shadowBuilder, passObject, 0);

                            //if moving item to sales_recite_items start animation recite in
                            if (context.findViewById(R.id.main_small_device) != null) {
                                Animation animation1 = AnimationUtils.loadAnimation(context,
                                        R.anim.slide_right);
                                reciteLayout.startAnimation(animation1);
                                reciteLayout.setVisibility(View.VISIBLE);
                                frameLayout.startAnimation(animation1);

                            } else if (context.findViewById(R.id.main_larg_land) != null) {

                                if(context instanceof  Sales) {
                                    if (!((Sales) context).isReciteOpen()) {
                                        ((Sales) context).animateReciteIn();
                                    }
                                }
                                if(context instanceof  Sales_Store_Transfer) {
                                    if (!((Sales_Store_Transfer) context).isReciteOpen()) {
                                        ((Sales_Store_Transfer) context).animateReciteIn();
                                    }
                                }
                            }
                        }
                    }
                });
        return myViewHolder;

    }


    @Override
    public void onBindViewHolder(@NonNull ItemsViewHolder holder, int position) {

        // Recomputes the width lazily, so a card width of 0 from a constructor that ran before
        // layout gets corrected once binding starts.
        if(ItemsGridImageOnlyAdapter.card_item_width==0)
            ItemsGridImageOnlyAdapter.card_item_width = this.recyclerView.getWidth()/ column_number;


        if (itemsList.get(position).getItemImageLink() != null &&
                !itemsList.get(position).getItemImageLink().isEmpty()) {
            Picasso.get().load("file://" + itemsList.get(position).getItemImageLink())
                    .error(R.drawable.itemholdergrid)
                    .into(holder.itemPhoto);
        } else {
            // Cancelling first stops an earlier load started for a recycled holder from replacing
            // the placeholder after it is set.
            Picasso.get().cancelRequest(holder.itemPhoto);
            holder.itemPhoto.setImageResource(R.drawable.itemholdergrid);
        }
        // Items whose db id is -1 are hidden, and their holder is marked non-recyclable so the
        // hidden card is not reused for a real item; other items make the holder recyclable again.
        if (itemsList.get(position).getDb_id()== -1){
            holder.card_container.setVisibility(View.GONE);
            holder.setIsRecyclable(false);

        }else {
            holder.setIsRecyclable(true);
        }


        if (context instanceof Sales) {

            // In Sales, items already in the cart get a light orange card background and all
            // others get white; other hosts leave the background untouched.
            if (((Sales) context).is_added_to_cart(itemsList.get(position).getItemCode())) {
                holder.cv.setBackgroundColor(Color.parseColor("#FFFFF3E0"));
            } else {
                holder.cv.setBackgroundColor(Color.WHITE);
            }
        }

    }



    @Override
    public int getItemCount() {
        return itemsList.size();    }



    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    /**
     * Returns the adapter's live list reference, so changes made by the caller show up in later
     * binds.
     */
    public List<Item> getList() {
        return itemsList;
    }


    /**
     * Replaces the list reference wholesale and rebinds every visible row through
     * notifyDataSetChanged; the raw ArrayList is accepted without an element-type check.
     */
    public void setList(ArrayList list) {
        this.itemsList=list;
        notifyDataSetChanged();
    }

    private void fixListSize(int size,int number) {

        int fix=0;
        // Counts how many entries would bring size up to the next multiple of 2*number; for size 7
        // and number 2 that is 4-3=1. An exact multiple yields 2*number, which the next check
        // treats as needing none.
        fix =2*number-(size %(2*number));
        if (fix!=2*number) {

            for (int i =0;i< fix;i++) {}
        }
    }


    /**
     * Caches the card's child views, sizes the card from the adapter's static width, and forwards
     * clicks and long presses to a MyViewHolderClicks callback.
     */
    public  static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{


        TextView itemName, itemPrice;
        final TextView itemQuantity_fast_mode;
        ImageView itemPhoto , itemHistoryImage, itemInventoryImage;
        CardView cv;
        LinearLayout card_container;
        LinearLayout fast_mode_button_container;
        ImageButton fast_mode_button_plus,fast_mode_button_minus;
        public MyViewHolderClicks myViewHolderClicks;


        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {

            super(itemView);

            card_container= itemView.findViewById(R.id.card_container);
            LinearLayout.LayoutParams layoutParams;
            LinearLayout.LayoutParams layoutParamsPhoto=null;

            // Every host-specific branch below builds the same pair of parameters: the photo fills
            // its parent, and the card is card_item_width wide with full height. For hosts other
            // than the catalog, Sales and Sales_Store_Transfer, the card parameters end up null
            // and the photo parameters stay null.
            if (context instanceof ItemsCatalogActivity){

                // Width is recomputed here from the static RecyclerView and column count each time
                // a holder is created, overwriting the shared value.
                ItemsGridImageOnlyAdapter.card_item_width = recyclerView.getWidth()/ column_number;

                if (ItemsGridImageOnlyAdapter.context.findViewById(R.id.main_small_device)!= null) {
                    layoutParamsPhoto = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                }else {
                    layoutParamsPhoto = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                }

            }else{

                card_item_width = recyclerView.getWidth() / column_number;

                if (context instanceof Sales) {

                    if (ItemsGridImageOnlyAdapter.context.findViewById(R.id.main_small_device)!= null) {
                        layoutParamsPhoto = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                    }else {
                        if (!((Sales) context).isReciteOpen()) {

                            layoutParamsPhoto = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                        }else {
                            layoutParamsPhoto = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                        }
                    }

                } else if (context instanceof Sales_Store_Transfer) {

                    if (ItemsGridImageOnlyAdapter.context.findViewById(R.id.main_small_device)!= null) {
                        layoutParamsPhoto = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                    }else {
                        if (!((Sales_Store_Transfer) context).isReciteOpen()) {

                            layoutParamsPhoto = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                        }else {
                            layoutParamsPhoto = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams = new LinearLayout.LayoutParams(card_item_width , ViewGroup.LayoutParams.MATCH_PARENT);

                        }
                    }

                } else {
                    layoutParams = null;
                }
            }

            cv = itemView.findViewById(R.id.cv);
            itemName = itemView.findViewById(R.id.product_name);
            itemPrice = itemView.findViewById(R.id.product_price);
            itemQuantity_fast_mode = itemView.findViewById(R.id.product_quantity);
            itemPhoto = itemView.findViewById(R.id.product_photo);
            itemHistoryImage= itemView.findViewById(R.id.icg_history_image);
            itemInventoryImage= itemView.findViewById(R.id.icg_inventory_image);

            // Parameters are applied only after all child views are found, because card_container
            // and itemPhoto must already be resolved.
            card_container.setLayoutParams(layoutParams);
            itemPhoto.setLayoutParams(layoutParamsPhoto);
            itemPhoto.setBackgroundResource(R.drawable.custom_edittext);


            //fast mode button
            fast_mode_button_container= itemView.findViewById(R.id.icg_button_container);
            fast_mode_button_plus = itemView.findViewById(R.id.icg_button_plus);
            fast_mode_button_minus = itemView.findViewById(R.id.icg_button_minus);


            this.myViewHolderClicks=myViewHolderClicks;


            // The holder itself is the listener for the whole card, so taps anywhere on the card
            // reach MyViewHolderClicks.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);


        }


        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the same gesture does not also fire
            // onClick.
            myViewHolderClicks.onLongClick(v);
            return true;
        }

        /**
         * Supplied by the adapter when it creates each holder; the callbacks receive the card view
         * so the adapter can work out its layout position.
         */
        public interface MyViewHolderClicks {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }

    }
}
