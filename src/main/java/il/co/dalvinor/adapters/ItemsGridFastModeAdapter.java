/*
 * Drives a sales "fast mode" grid in which each card shows an item and has plus and minus buttons
 * that change its quantity and line total in place. Card width is the RecyclerView width divided
 * by the column count, kept in a static field that the static ItemsViewHolder constructor reads.
 * The host Activity is expected to implement OnFastMode_Item_add_remove: checkQuantity supplies
 * the current quantity, and onFastMode_Item_add_remove_clicked is told about each add. A short tap
 * opens an ItemDetails_Dialog whose mode depends on the Activity type. A long tap inside Sales
 * starts a drag carrying a PassObject and brings the recite layout into view.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.PassObject;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemsGridFastModeAdapter extends RecyclerView.Adapter<ItemsGridFastModeAdapter.ItemsViewHolder> {

    /**
     * These static fields are shared by every instance and by the static view holder, and each
     * constructor overwrites them, so the most recently built adapter's activity, RecyclerView and
     * column count apply to all.
     */
    private static Activity context;
    private static RecyclerView recyclerView;
    private static int column_number;
    private static int card_item_width;
    private ItemsViewHolder holder;
    private List<Item> itemsList = Collections.emptyList();
    private DB_QuateVo_Handler handler;
    private OnFastMode_Item_add_remove callback;
    private LinearLayout reciteLayout;
    private FrameLayout frameLayout;
    private SharedPreferences pref_card_code;
    private String cardCode;

    //Constructor
    public ItemsGridFastModeAdapter(Activity context, List<Item> itemsList, RecyclerView recyclerView,
                                    int column_number) {
        this.itemsList = itemsList;
        ItemsGridFastModeAdapter.context = context;
        ItemsGridFastModeAdapter.recyclerView = recyclerView;
        ItemsGridFastModeAdapter.column_number = column_number;
        handler = new DB_QuateVo_Handler(context);
        // This is integer division, for example 1000 px / 3 columns = 333. It gives 0 while the
        // RecyclerView has not been laid out yet, a case onBindViewHolder retries. column_number
        // must not be zero.
        card_item_width = recyclerView.getWidth() / column_number;
        try {
            // If the Activity does not implement the interface, the ClassCastException is printed
            // and callback stays null.
            this.callback = (OnFastMode_Item_add_remove) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        pref_card_code = context.getSharedPreferences("current_document", 0);
        cardCode = pref_card_code.getString("bp_card_code", "");


    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = (LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card_grid, parent, false));

        // Both layouts are looked up in the Activity each time a holder is created and are used
        // only by the long-press animation.
        reciteLayout = context.findViewById(R.id.recite_layout);
        frameLayout = context.findViewById(R.id.frame_layout_sales);

        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {

            public void onShortClick(View caller) {

                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                Item item = itemsList.get(itemPosition);

                // Sales passes the real position and an empty tag, while store transfer and any
                // other Activity pass a tag string and position 0.
                if (context instanceof Sales) {
                    new ItemDetails_Dialog(context, item, "", itemPosition).show();
                } else if (context instanceof Sales_Store_Transfer) {
                    new ItemDetails_Dialog(context, item, "Items_for_lauyout_transfer_storage", 0).show();
                } else {
                    new ItemDetails_Dialog(context, item, "Items_catalog_activity", 0).show();
                }

            }

            public void onLongClick(View caller) {

                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                if (context instanceof Sales) {

                    // The clip data is empty; the real payload is the PassObject passed as drag
                    // local state, which drop listeners read during the drag.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(caller);
                    // This casts the RecyclerView's current adapter to this class, so it has to be
                    // this adapter instance or another of the same type.
                    List<Item> items_in_order =
                            ((ItemsGridFastModeAdapter) recyclerView.getAdapter()).getList();
                    Item item = itemsList.get(itemPosition);
                    caller.startDrag(data, shadowBuilder, new PassObject(caller, item, itemPosition, items_in_order), 0);


                    // The layout variant is detected by which root view exists. On a small device
                    // the recite layout slides in and becomes visible. In large landscape the
                    // Activity animates it in only if it is not already open.
                    if (context.findViewById(R.id.main_small_device) != null) {

                        Animation slideLeft = AnimationUtils.loadAnimation(context, R.anim.slide_right);
                        reciteLayout.startAnimation(slideLeft);
                        reciteLayout.setVisibility(View.VISIBLE);
                        frameLayout.startAnimation(slideLeft);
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
        return holder;
    }


    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, final int position) {

        // This recomputes the width once the RecyclerView has been measured, in case the
        // constructor ran before layout and got 0.
        if (card_item_width == 0) {
            card_item_width = recyclerView.getWidth() / column_number;
        }

        holder.itemName.setText(itemsList.get(position).getItemName());
        holder.itemPrice.setText(itemsList.get(position).getItemPrice());


        // A null or "0" price is normalized to "0" in the Item and drawn in red. The text is set
        // again below so that a null price displays as "0".
        if (itemsList.get(position).getItemPrice() == null ||
                itemsList.get(position).getItemPrice().equals("0")) {
            itemsList.get(position).setItemPrice("0");
            holder.itemPrice.setTextColor(context.getResources().getColor(R.color.red_500));

        } else {
            holder.itemPrice.setTextColor(context.getResources().getColor(R.color.primary_text_sap));
        }

        holder.itemPrice.setText(itemsList.get(position).getItemPrice());
        holder.itemHistoryImage.setVisibility(itemsList.get(position).history ? View.VISIBLE : View.GONE);


        // With a null or empty link no image load is started.
        if ((itemsList.get(position).getItemImageLink() == null))
            ;
        else if (itemsList.get(position).getItemImageLink().isEmpty())
            ;
        else {

            Picasso.get().load("file://" + itemsList.get(position).getItemImageLink())
                    .error(R.drawable.itemholdergrid).into(holder.itemPhoto);
        }


        // The quantity text is filled only when checkQuantity returns non-zero, for example 2.0
        // gives "2.0". Any exception, including one from a null callback, leaves 0 and the text
        // unchanged.
        if (itemsList.get(position).getQuantity() != null) {
            double currentQuantity = 0;
            try {
                currentQuantity = callback.checkQuantity(itemsList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (currentQuantity != 0) {
                String string_quantity = "" + currentQuantity;
                holder.itemQuantity_fast_mode.setText(string_quantity);

            }

        }

        holder.fast_mode_button_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new quantity is the callback's current quantity plus one, for example 2.0
                // becomes 3.0. If checkQuantity throws, quantity1 stays null and counting starts
                // from 0, giving 1.
                String quantity1 = null;
                try {
                    quantity1 = String.valueOf(callback.checkQuantity(itemsList.get(position)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                double inventoryQuantity;
                inventoryQuantity = ((quantity1 == null) || (quantity1.isEmpty())) ? 0 : Double.valueOf(quantity1);
                inventoryQuantity++;
                // When the flag is absent it defaults to true, which lets items be added without
                // checking inventory.
                SharedPreferences prefs = context.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
                if (prefs.getBoolean("AllowSendingDocumentWithOutInventory", true)) {

                    // Neto price is set to bruto price, and the line total is quantity × price
                    // rounded to 2 decimals, for example 3 × "12.50" = 37.5.
                    itemsList.get(position).setItemNetoPrice(itemsList.get(position).getItemBrutoPrice());
                    itemsList.get(position).setQuantity(String.valueOf(inventoryQuantity));
                    double lineTotal = Const_Lib.roundDouble(inventoryQuantity * Double.valueOf(itemsList.get(position).getItemPrice()), 2);
                    itemsList.get(position).setLineTotal(String.valueOf(lineTotal));

                    notifyDataSetChanged();
                    callback.onFastMode_Item_add_remove_clicked(itemsList.get(position), position, "add");
                } else {
                    // In this branch the item's own quantity string acts as the inventory level.
                    // An unparsable value counts as 0 and a value below 1 (for example 0.5) is
                    // refused with a toast, so the item is left unchanged.
                    double tottalFromInventory = 0;
                    try {
                        tottalFromInventory = Double.valueOf(itemsList.get(position).getQuantity());
                    } catch (Exception e) {

                    }

                    if (tottalFromInventory != 0) {

                        if ((1 <= tottalFromInventory)) {

                            itemsList.get(position).setQuantity(String.valueOf(inventoryQuantity));
                            double lineTotal = Const_Lib.roundDouble(inventoryQuantity * Double.valueOf(itemsList.get(position).getItemPrice()), 2);
                            itemsList.get(position).setLineTotal(String.valueOf(lineTotal));
                            holder.itemQuantity_fast_mode.setText(itemsList.get(position).getQuantity());
                            notifyDataSetChanged();
                            callback.onFastMode_Item_add_remove_clicked(itemsList.get(position), position, "add");

                        } else {
                            Toast.makeText(context, "לא ניתן להוסיף פריט, כמות גבוהה מהמלאי", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "לא ניתן להוסיף פריט ללא מלאי", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        holder.fast_mode_button_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Minus works from the item's stored quantity rather than checkQuantity, and only
                // decrements when it is at least 1, for example "1.0" becomes "0.0" with line
                // total 0. No callback is made.
                String quantity1 = itemsList.get(position).getQuantity();
                if ((quantity1 != null) && (!quantity1.isEmpty())) {

                    double inventoryQuantity = Double.valueOf(quantity1);
                    double tottalFromInventory = inventoryQuantity;


                    if ((1 <= tottalFromInventory)) {

                        inventoryQuantity--;

                        itemsList.get(position).setQuantity(String.valueOf(inventoryQuantity));
                        double lineTotal = Const_Lib.roundDouble(inventoryQuantity * Double.valueOf(itemsList.get(position).getItemPrice()), 2);
                        itemsList.get(position).setLineTotal(String.valueOf(lineTotal));
                        holder.itemQuantity_fast_mode.setText(itemsList.get(position).getQuantity());
                        notifyDataSetChanged();

                    }
                }
            }
        });

        // Holders showing a quantity, or bound to an item with db id -1, are marked non-recyclable
        // so RecyclerView does not reuse them for other positions.
        if (!holder.itemQuantity_fast_mode.getText().toString().isEmpty()) {
            holder.setIsRecyclable(false);
        } else {
            holder.setIsRecyclable(true);
        }

        if (itemsList.get(position).getDb_id() == -1) {
            holder.setIsRecyclable(false);

        }

    }

    // Counts the cells missing to complete a double row; the count is not used
    private void fixListSize(int size, int columns_number) {
        int rowFit = size;
        rowFit = columns_number * 2;
        // For example, size 10 with 3 columns gives rowFit 6 and remainder 4, and the loop stops
        // at number 2.
        int remainder = size % rowFit;
        int number = 0;
        while ((size + number) % rowFit != 0 && remainder != 0) {
            number++;
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the live list that the buttons above modify, not a copy.
     */
    public List<Item> getList() {
        return itemsList;
    }


    /**
     * The raw list replaces the current one and the whole grid is rebound.
     */
    public void setList(ArrayList new_list) {
        this.itemsList = new_list;
        notifyDataSetChanged();
    }

    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        LinearLayout card_container, fast_mode_button_container;
        CardView cv;
        TextView itemName, itemPrice;
        final TextView itemQuantity_fast_mode;
        ImageView itemPhoto, itemHistoryImage, itemInventoryImage;
        ImageButton fast_mode_button_plus, fast_mode_button_minus;
        public MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);


            card_container = (LinearLayout) itemView.findViewById(R.id.card_container);
            // The width is taken from the static card_item_width when the holder is built, so
            // holders already created keep that width even if it is recomputed later.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(card_item_width, LinearLayout.LayoutParams.MATCH_PARENT);
            card_container.setLayoutParams(lp);

            cv = (CardView) itemView.findViewById(R.id.cv);
            itemName = (TextView) itemView.findViewById(R.id.product_name);
            itemPrice = (TextView) itemView.findViewById(R.id.product_price);
            itemQuantity_fast_mode = (TextView) itemView.findViewById(R.id.product_quantity);
            itemPhoto = (ImageView) itemView.findViewById(R.id.product_photo);
            itemHistoryImage = (ImageView) itemView.findViewById(R.id.icg_history_image);
            itemInventoryImage = (ImageView) itemView.findViewById(R.id.icg_inventory_image);

            itemPhoto.setBackgroundResource(R.drawable.custom_edittext);
            fast_mode_button_plus = (ImageButton) itemView.findViewById(R.id.icg_button_plus);
            fast_mode_button_minus = (ImageButton) itemView.findViewById(R.id.icg_button_minus);

            this.myViewHolderClicks = myViewHolderClicks;
            // listen to clicks
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);

        }

        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            return true;
        }

        public static interface MyViewHolderClicks {
            public void onShortClick(View caller);

            public void onLongClick(View caller);
        }
    }


    /**
     * The host Activity implements this to supply the current quantity of an item and to hear
     * about each quantity added from a card.
     */
    public interface OnFastMode_Item_add_remove {
        void onFastMode_Item_add_remove_clicked(Item selected_item, int position, String add_or_remove);

        double checkQuantity(Item item);
    }


}
