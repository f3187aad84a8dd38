/*
 * Shows catalog items in a RecyclerView as cards in one of three layouts, chosen by the list-type
 * string given to the constructor, with prices taken from the item or looked up in the local
 * database. Each card's view holder sends clicks back through a listener created in
 * onCreateViewHolder. A short click opens an item details dialog whose mode depends on the hosting
 * activity. A long click in the sales or store-transfer screens starts a drag that carries the
 * item and the current list, and brings the receipt panel into view. setDataSet swaps the bound
 * list, and getList hands out that same list object.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class BasicItemsAdapter  extends RecyclerView.Adapter<BasicItemsAdapter.ItemsViewHolder> {


    /**
     * The list that positions index into; setDataSet replaces it, and getList returns it without
     * copying, so changes made by callers show up on the next bind.
     */
    private ArrayList<Item> itemsList;
    /**
     * Static, so it is shared by every instance and holds the list given to the most recently
     * built adapter; setDataSet does not update it.
     */
    private static ArrayList<Item> itm;
    private Activity context;
    private RecyclerView recyclerView;
    /**
     * One of "list_details_only", "list_with_picture" or "list_with_picture_double_size"; any
     * other value binds no text or images, and only the cart background is set.
     */
    private String FLAG_LIST_TYPE;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently created
     * holder.
     */
    private ItemsViewHolder holder;
    private DB_QuateVo_Handler handler;
    private SharedPreferences pref_currentDoc,pref_card_code;
    private String cardCode;

    //-------XML------
    private LinearLayout reciteLayout;
    private FrameLayout  frameLayout_sales;
    //--------XML-----





    public BasicItemsAdapter(Activity context, ArrayList<Item> itemsList, RecyclerView recyclerView , String FLAG_LIST_TYPE) {

        this.itemsList = itemsList;
        itm=itemsList;
        this.context = context;
        this.recyclerView = recyclerView;
        this.FLAG_LIST_TYPE = FLAG_LIST_TYPE;
        this.handler = new DB_QuateVo_Handler(context);
        pref_currentDoc = this.context.getSharedPreferences("CurrentDoc",
                Context.MODE_PRIVATE);
        pref_card_code = this.context.getSharedPreferences(
                "current_document", Context.MODE_PRIVATE);

         // Read once here, so a card code saved to the preferences later is not seen by this
         // adapter.
         cardCode = pref_card_code.getString("bp_card_code", "");

    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_small_image_card, parent, false);

        // Looked up in the hosting activity rather than in the row, because the long-click handler
        // slides these activity-level panels.
        reciteLayout = (LinearLayout)context.findViewById(R.id.recite_layout);
        frameLayout_sales = (FrameLayout)context.findViewById(R.id.frame_layout_sales);



        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                // The row's layout position is used as an index into itemsList, so it assumes the
                // list has not changed since the last layout pass.
                int position = recyclerView.getChildLayoutPosition(caller);
                Item temp_item = itemsList.get(position);

                // Items without an item code ignore short clicks.
                if(temp_item.getItemCode()!=null) {

                    if(context instanceof Sales) {

                        ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(context, temp_item, "", 0);
                        itemDetails_dialog.show();
                    }

                    else if(context instanceof Sales_Store_Transfer) {

                        ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(context, temp_item, "Items_for_lauyout_transfer_storage", 0);
                        itemDetails_dialog.show();
                    }else if(context instanceof ItemsCatalogActivity) {


                        // Only the catalog screen reloads the full item by its code before showing
                        // it; the sales screens pass the list entry as it is.
                        Item full_item =  handler.getItemByItemCode(itemsList.get(position).getItemCode());

                        ItemDetails_Dialog itemDetails_dialog = new ItemDetails_Dialog(context, full_item, "Items_catalog_activity" , 0);
                        itemDetails_dialog.show();
                    }

                }


            }

            @Override
            public void onLongClick(View caller) {

                int position = recyclerView.getChildLayoutPosition(caller);
                if (context instanceof Sales) {

                    // The clip data is empty; the item travels in the drag's local state instead,
                    // which only views in this same process can read.
                    ClipData dragData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(caller);

                    // Reads the list through whatever adapter the RecyclerView holds now, so the
                    // drag carries the current list even if another adapter has been set.
                    List<Item> list = ((BasicItemsAdapter)recyclerView.getAdapter()).getList();
                    Item dragged_item = itemsList.get(position);

                    caller.startDrag(dragData,  // the data to be dragged
                            myShadow,  // the drag shadow builder
                            new PassObject(caller, dragged_item ,position , list ),     // other local data
                            0          // flags
                    );


                    // The presence of this view in the activity marks the small-device layout: the
                    // sales frame is hidden and the receipt panel slides in over it.
                    if (context.findViewById(R.id.main_small_device) != null) {

                        frameLayout_sales.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_right);
                        reciteLayout.startAnimation(animation);
                        reciteLayout.setVisibility(View.VISIBLE);
                    }
                    else if(context.findViewById(R.id.main_larg_land) != null) {

                        // On the large landscape layout the panel is animated in only when it is
                        // not already open, so repeated drags do not replay the animation.
                        if(!((Sales) context).isReciteOpen()) {
                            ((Sales) context).animateReciteIn();
                        }
                     }
                }

                // Kept as a separate if, not else-if, but the two activity types differ, so at
                // most one of the two drag branches runs.
                if (context instanceof Sales_Store_Transfer) {


                    ClipData dragData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(caller);

                    List<Item> list = ((BasicItemsAdapter)recyclerView.getAdapter()).getList();
                    Item dragged_item = itemsList.get(position);

                    caller.startDrag(dragData,  // the data to be dragged
                            myShadow,  // the drag shadow builder
                            new PassObject(caller, dragged_item ,position , list ),     // other local data
                            0          // flags
                    );

                    if (context.findViewById(R.id.main_small_device) != null) {

                        frameLayout_sales.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_right);
                        reciteLayout.startAnimation(animation);
                        reciteLayout.setVisibility(View.VISIBLE);
                    }
                    else if(context.findViewById(R.id.main_larg_land) != null) {

                        if(!((Sales_Store_Transfer) context).isReciteOpen()) {
                            ((Sales_Store_Transfer) context).animateReciteIn();
                        }
                    }

                 }

             }
        });

        return holder;

    }

    @Override
    public void onBindViewHolder(BasicItemsAdapter.ItemsViewHolder holder, int listPosition) {

        // A missing preference counts as true and turns the price red; when the preference is
        // false the colour is left unchanged, so a recycled holder keeps whatever colour it had.
        if (pref_currentDoc.getBoolean("Price_Text_Red", true))
            holder.itemPrice.setTextColor(Color.RED);


        switch (FLAG_LIST_TYPE){
            case "list_details_only":{

                if (itemsList.get(listPosition).history) {
                    holder.itemHistoryImage.setVisibility(View.VISIBLE);
                } else
                    holder.itemHistoryImage.setVisibility(View.GONE);

                // With a null quantity the inventory icon keeps whatever visibility the recycled
                // holder had. A non-numeric quantity hides the icon.
                if(itemsList.get(listPosition).getQuantity() != null){
                    try {
                    if(Double.valueOf(itemsList.get(listPosition).getQuantity())>0){
                        holder.itemInventoryImage.setVisibility(View.VISIBLE);
                    }else
                        holder.itemInventoryImage.setVisibility(View.GONE);
                    } catch (NumberFormatException ex) {
                        holder.itemInventoryImage.setVisibility(View.GONE);
                    }
                }

                holder.itemName.setText(itemsList.get(listPosition).getItemName());

                // A null price falls back to a database lookup by item code; for example an item
                // with code "A1" and no price shows the price that getItemPriceByItemCode returns
                // for "A1".
                if(itemsList.get(listPosition).getItemPrice() == null) {
                    Item item = handler.getItemPriceByItemCode(itemsList.get(listPosition).getItemCode());
                    holder.itemPrice.setText(item.getItemPrice());
                }
                else {
                    holder.itemPrice.setText(itemsList.get(listPosition).getItemPrice());
                 }

                holder.itemSerialNum.setVisibility(View.VISIBLE);
                holder.itemSerialNum.setText(itemsList.get(listPosition).getItemBarCode());

                holder.itemPhoto.setVisibility(View.GONE);
            }
            break;

            case "list_with_picture" : {

                   holder.itemName.setText(itemsList.get(listPosition).getItemName());

                if(itemsList.get(listPosition).getItemPrice() == null) {
                    Item item = handler.getItemPriceByItemCode(itemsList.get(listPosition).getItemCode());
                    // Only this layout puts the shekel sign before the price.
                    holder.itemPrice.setText("₪" + item.getItemPrice());
                }
                else {
                    holder.itemPrice.setText("₪" + itemsList.get(listPosition).getItemPrice());
                 }


                  if (itemsList.get(listPosition).history) {
                      holder.itemHistoryImage.setVisibility(View.VISIBLE);
                 } else
                     holder.itemHistoryImage.setVisibility(View.GONE);

                // Any exception is swallowed here, so a non-numeric quantity leaves the inventory
                // icon as the recycled holder had it; unlike the other layouts, a null quantity
                // hides the icon.
                try {
                    if (itemsList.get(listPosition).getQuantity() != null) {
                        if (Double.valueOf(itemsList.get(listPosition).getQuantity()) > 0) {
                            holder.itemInventoryImage.setVisibility(View.VISIBLE);
                        } else
                            holder.itemInventoryImage.setVisibility(View.GONE);
                    } else
                        holder.itemInventoryImage.setVisibility(View.GONE);

                }
                catch (Exception ex){}

                // Only a non-empty local path is loaded. Both caches are skipped, so the file is
                // re-read each bind and a replaced image shows at once. Without a path the
                // placeholder is shown.
                if(itemsList.get(listPosition).getItemImageLink()!= null
                        && !itemsList.get(listPosition).getItemImageLink().isEmpty()) {

                    // +++++ IMAGE +++++
                    Picasso.get().load("file://" + itemsList.get(listPosition).getItemImageLink())
                            .networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE)
                            .error(R.drawable.itemholdergrid)
                            .resize(200, 200)
                            .centerCrop()
                            .transform(new CircleTransform())
                            .into(holder.itemPhoto);
                } else {
                    // Cancelling first stops an earlier load for a recycled holder from finishing
                    // later and covering the placeholder.
                    Picasso.get().cancelRequest(holder.itemPhoto);
                    holder.itemPhoto.setImageResource(R.drawable.itemholdergrid);
                }



             }
             break;

            case "list_with_picture_double_size" :{


                if ((context.findViewById(R.id.main_small_device) != null)) {
                    // Layout params are in pixels; the small-device layout gets the larger 600×600
                    // photo, and every other layout gets 300×300.
                    holder.itemPhoto.getLayoutParams().height = 600;
                    holder.itemPhoto.getLayoutParams().width = 600;
                }else{
                    holder.itemPhoto.getLayoutParams().height = 300;
                    holder.itemPhoto.getLayoutParams().width = 300;
                 }


                // setTextSize takes scaled pixels, so these sizes follow the user's font scale.
                holder.itemName.setTextSize(26);
                holder.itemPrice.setTextSize(20);


                holder.itemName.setText(itemsList.get(listPosition).getItemName());
                if(itemsList.get(listPosition).getItemPrice() == null) {
                    Item item = handler.getItemPriceByItemCode(itemsList.get(listPosition).getItemCode());
                    holder.itemPrice.setText(item.getItemPrice());

                }
                else {
                    holder.itemPrice.setText(itemsList.get(listPosition).getItemPrice());

                 }

                if (itemsList.get(listPosition).history) {
                    holder.itemHistoryImage.setVisibility(View.VISIBLE);
                } else
                    holder.itemHistoryImage.setVisibility(View.GONE);


                if(itemsList.get(listPosition).getQuantity() != null){
                    try {
                    if(Double.valueOf(itemsList.get(listPosition).getQuantity())>0){
                        holder.itemInventoryImage.setVisibility(View.VISIBLE);
                    }else
                        holder.itemInventoryImage.setVisibility(View.GONE);
                    } catch (NumberFormatException ex) {
                        holder.itemInventoryImage.setVisibility(View.GONE);
                    }
                }


                if (itemsList.get(listPosition).getItemImageLink() == null
                        || itemsList.get(listPosition).getItemImageLink().isEmpty()) {
                    // Writes the default image path into the item itself, so the list entry keeps
                    // that path after this bind.
                    itemsList.get(listPosition).setItemImageLink(Const_Lib.PATH_IMAGE_DEFAULT);
                }



                File file = new File(itemsList.get(listPosition).getItemImageLink());

                Picasso.get()
                        .load(file)
                        .error(R.drawable.ic_error_outline_gray_24dp)
                        .fit()
                        .into(holder.itemPhoto, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure the same file is tried once more at 100×100 with a
                                // centre crop; this retry has no error image, so a second failure
                                // leaves the photo view unchanged.
                                Picasso.get()
                                        .load(file)
                                        .resize(100 , 100)
                                        .centerCrop()
                                        .into(holder.itemPhoto);

                            }
                        });

            }
            break;
          }

        // ++++++++++ BACKGROUND IN CASE ITEM ALREADY IN RECITE +++++++++++
        if(context instanceof Sales)
        {
            Sales sales = (Sales) context;
            // Cards whose item code is already in the sales cart get a tinted background, and all
            // other cards are set back to white, so recycled holders do not keep the tint.
            if(sales.is_added_to_cart(itemsList.get(listPosition).getItemCode())){
                holder.cv.setBackgroundColor(Color.parseColor("#FFFFF3E0"));
             }else {
                holder.cv.setBackgroundColor(Color.WHITE);
             }
        }


     }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

     /**
      * Holds the row's views and forwards the row's clicks to the listener from
      * onCreateViewHolder, which keeps the adapter's list and activity logic out of the holder.
      */
     public static class ItemsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener ,View.OnLongClickListener{

         LinearLayout list_item_layout;
         CardView cv;
        TextView itemName, itemPrice , itemSerialNum;
         ImageView itemPhoto, itemHistoryImage,itemInventoryImage;

        Context context;
         public MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks listener ) {
            super(itemView);
            list_item_layout = (LinearLayout)itemView.findViewById(R.id.list_item_layout);
            cv = (CardView)itemView.findViewById(R.id.cv);

            itemName = (TextView) itemView.findViewById(R.id.product_name);
            itemPrice = (TextView) itemView.findViewById(R.id.product_price);
            itemSerialNum = (TextView) itemView.findViewById(R.id.product_serial_num);
            itemPhoto = (ImageView) itemView.findViewById(R.id.product_photo);
            itemHistoryImage = (ImageView) itemView.findViewById(R.id.icg_history_image);
            itemInventoryImage = (ImageView) itemView.findViewById(R.id.icg_inventory_image);
            this.context = context;

            myViewHolderClicks = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }



        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            // Returning true consumes the long press, so the same touch does not also fire a short
            // click.
            return  true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);

        }
    }


    /**
     * Replaces the list reference without copying it and redraws every row; positions of any drag
     * already started refer to the old list.
     */
    public void setDataSet(ArrayList<Item> items_filter) {
        itemsList = items_filter;
        notifyDataSetChanged();

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
     }

     public List<Item> getList(){
        return itemsList;
     }

}
