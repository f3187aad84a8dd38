/*
 * Lists price lists (PriceListListObject) by name in a RecyclerView dialog and reports the tapped
 * list's code, as an int, to the hosting activity through OnPriceListList_Dialog_Adapter. The two
 * constructors differ only in the search text. With one, every case-insensitive occurrence of it
 * in a name is highlighted in yellow. With the three-argument constructor searched_char stays null
 * and nothing is highlighted. Each holder forwards its clicks to a MyViewHolderClicks built in
 * onCreateViewHolder, which finds the row from the clicked view's layout position in the given
 * RecyclerView.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;

import il.co.dalvinor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemsCatalogPriceListListDialogAdapter extends RecyclerView.Adapter<ItemsCatalogPriceListListDialogAdapter.ItemsViewHolder> {

    private ItemsViewHolder holder;
    private ArrayList<PriceListListObject> priceListListObjects_list;
    private Activity context;
    private RecyclerView recyclerView;
    private String searched_char;

    /**
     * Leaves searched_char null, so names are never highlighted.
     */
    public ItemsCatalogPriceListListDialogAdapter(Activity context, ArrayList<PriceListListObject> list, RecyclerView recyclerView) {
        this.priceListListObjects_list = list;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public ItemsCatalogPriceListListDialogAdapter(Activity context, ArrayList<PriceListListObject> list, RecyclerView recyclerView, String searched_char) {
        this.priceListListObjects_list = list;
        this.context = context;
        this.recyclerView = recyclerView;
        this.searched_char = searched_char;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_list_list_item_layout, parent, false);
        // Clicks are resolved through the RecyclerView given to the constructor, which must be the
        // one showing this adapter.
        holder = new ItemsViewHolder(context, view, new ItemsViewHolder.MyViewHolderClicks() {
            public void onShortClick(View caller) {
                int pos = recyclerView.getChildLayoutPosition(caller);

                // Throws ClassCastException if the activity does not implement
                // OnPriceListList_Dialog_Adapter.
                OnPriceListList_Dialog_Adapter dialog = (OnPriceListList_Dialog_Adapter) context;
                PriceListListObject item = priceListListObjects_list.get(pos);
                // The code goes through Integer.valueOf and is unboxed to the int the listener
                // takes.
                dialog.onPriceListList_Dialog_Adapter_Dismissed(Integer.valueOf(item.getPriceListCode()));
            }

            public void onLongClick(View caller) {
                int pos = recyclerView.getChildLayoutPosition(caller);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        // Plain text is set first on every bind, so a recycled row never keeps spans from an
        // earlier list.
        holder.price_list_Name.setText(priceListListObjects_list.get(position).getPriceListName());
        // Only names that contain the search text are replaced, and the spannable is built on the
        // lowercased name, so with search "ret" the name "Retail" is shown as "retail" with "ret"
        // highlighted. Pattern.quote makes the search literal.
        if (searched_char != null) {
            String yourString = priceListListObjects_list.get(position).getPriceListName();
            if (yourString.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(yourString.toLowerCase());
                Pattern wordToFind = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = wordToFind.matcher(yourString.toLowerCase());
                while (match.find()) {
                    // Each highlight is opaque ARGB yellow and as long as the search text.
                    WordToSpan.setSpan(new BackgroundColorSpan(0xFFFFFF00), match.start(), match.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.price_list_Name.setText(WordToSpan);
            }
        }

    }

    @Override
    public int getItemCount() {
        return priceListListObjects_list.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Returns the list this adapter displays.
     */
    public List<PriceListListObject> getList() {
        return priceListListObjects_list;
    }

    public interface OnPriceListList_Dialog_Adapter {
        void onPriceListList_Dialog_Adapter_Dismissed(int price_list_code);
    }

    /**
     * Forwards row clicks and long clicks to the MyViewHolderClicks supplied by the adapter.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public MyViewHolderClicks myViewHolderClicks;
        TextView price_list_Name;
        Context context;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks thisItemsViewHolderClicks) {
            super(itemView);
            price_list_Name = itemView.findViewById(R.id.p_list_name_tv);
            this.context = context;
            this.myViewHolderClicks = thisItemsViewHolderClicks;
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
            // Returning true marks the long click as handled, so no short click follows it.
            return true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }
    }
}
