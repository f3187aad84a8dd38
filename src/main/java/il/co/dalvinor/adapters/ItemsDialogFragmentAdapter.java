/*
 * Shows a list of Item objects as small image cards in a RecyclerView and hands the tapped Item to
 * the hosting Activity. Each card shows the item's name and price. It also shows a history icon
 * when the item's history flag is set, an inventory icon when its quantity is above zero, and a
 * photo read from a local file. ItemsViewHolder turns clicks into calls on a MyViewHolderClicks
 * built in onCreateViewHolder. That callback finds the card's position through the RecyclerView
 * passed to the constructor.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemsDialogFragmentAdapter extends RecyclerView.Adapter<ItemsDialogFragmentAdapter.ItemsViewHolder> {


    private Activity context;
    private ItemsViewHolder holder;
    private ArrayList<Item> itemsList;
    private On_Item_Selected callback;
    private DB_QuateVo_Handler handler;
    private RecyclerView recyclerView;
    private SharedPreferences pref_card_code;
    private String cardCode;

    //Constructor
    public ItemsDialogFragmentAdapter(Activity context, ArrayList<Item> itemsList, RecyclerView recyclerView) {
        this.itemsList = itemsList;
        this.context = context;
        this.recyclerView = recyclerView;
        // The cast throws ClassCastException at construction unless the Activity implements
        // On_Item_Selected, so the host must implement it before building this adapter.
        this.callback = (On_Item_Selected) context;
        handler = new DB_QuateVo_Handler(context);
        // Mode 0 is MODE_PRIVATE; the card code falls back to an empty string when none is stored.
        pref_card_code = this.context.getSharedPreferences("current_document", 0);
        cardCode = pref_card_code.getString("bp_card_code", "");
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = (LayoutInflater.from(parent.getContext())
                .inflate(R.layout.basic_small_image_card, parent, false));

        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {

            public void onShortClick(View caller) {

                // getChildLayoutPosition maps the tapped card back to its index in itemsList, so
                // the card must be a direct child of the RecyclerView given to the constructor.
                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                Item item = itemsList.get(itemPosition);

                callback.on_Item_Selected_Dialog_Dismissed(item);
            }

            public void onLongClick(View caller) {

                int itemPosition = recyclerView.getChildLayoutPosition(caller);

            }

        });
        return holder;
    }


    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {


        holder.itemName.setText(itemsList.get(position).getItemName());
        holder.itemPrice.setText(itemsList.get(position).getItemPrice());


        holder.itemHistoryImage.setVisibility(itemsList.get(position).history ? View.VISIBLE : View.GONE);

        // The quantity string is parsed as a number. For example "2.5" shows the inventory icon,
        // while "0" or a negative value hides it.
        if (Double.valueOf(itemsList.get(position).getQuantity()) > 0) {
            holder.itemInventoryImage.setVisibility(View.VISIBLE);
        } else {
            holder.itemInventoryImage.setVisibility(View.GONE);
        }

        // An empty link is replaced by the default image path and written back into the Item
        // itself, so later binds and other users of the list see the default path.
        if (itemsList.get(position).getItemImageLink().isEmpty()) {
            itemsList.get(position).setItemImageLink(Const_Lib.PATH_IMAGE_DEFAULT);
        }

        File file = new File(itemsList.get(position).getItemImageLink());
        // Picasso loads the file asynchronously, scales it to 80x80 pixels and center-crops it to
        // fill the photo view.
        Picasso.get().load(file).resize(80, 80).centerCrop().into(holder.itemPhoto);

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
     * Returns the adapter's own list instance, so callers that change it must trigger a notify
     * call themselves.
     */
    public List<Item> getList() {
        return itemsList;
    }


    /**
     * The host Activity implements this to receive the Item picked from the list.
     */
    public interface On_Item_Selected {
        void on_Item_Selected_Dialog_Dismissed(Item selected_item);
    }

    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CardView cv;
        Context context;
        TextView itemName, itemPrice, itemSerialNum;
        ImageView itemPhoto, itemHistoryImage, itemInventoryImage;
        public ItemsDialogFragmentAdapter.ItemsViewHolder.MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(Context context, View itemView, ItemsDialogFragmentAdapter.ItemsViewHolder.MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            itemName = (TextView) itemView.findViewById(R.id.product_name);
            itemPrice = (TextView) itemView.findViewById(R.id.product_price);
            itemSerialNum = (TextView) itemView.findViewById(R.id.product_serial_num);
            itemPhoto = (ImageView) itemView.findViewById(R.id.product_photo);
            itemHistoryImage = (ImageView) itemView.findViewById(R.id.icg_history_image);
            itemInventoryImage = (ImageView) itemView.findViewById(R.id.icg_inventory_image);

            this.context = context;
            this.myViewHolderClicks = myViewHolderClicks;
            // listen to clicks
            itemView.setOnClickListener(this);
            // onLongClick returns true, which consumes the long press so no short click follows
            // it.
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


}
