/*
 * Lists ItemGroup names in cards and reports a tapped group to the hosting Activity. The
 * constructor casts the Activity to OnItemGroupSearch, so the Activity must implement that
 * interface or construction throws ClassCastException. setData swaps in a new list and redraws
 * every row.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;

import il.co.dalvinor.R;

import java.util.ArrayList;

public class ItemGroupSearchAdapter extends RecyclerView.Adapter<ItemGroupSearchAdapter.ViewHolder> {

    public ArrayList<ItemGroup> mDataset;
    private Activity mActivity;
    /**
     * The same Activity passed to the constructor, cast to the listener interface.
     */
    private OnItemGroupSearch callback;


    public ItemGroupSearchAdapter(Activity activity, ArrayList<ItemGroup> myDataset) {
        mActivity = activity;
        mDataset = myDataset;
        callback = (OnItemGroupSearch) activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_search_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.nameItemGroup.setText(mDataset.get(position).getItmsGrpNam());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Replaces the list reference instead of copying it, and notifyDataSetChanged makes every
     * visible row rebind from the new list.
     */
    public void setData(ArrayList<ItemGroup> mDataset){
        this.mDataset =mDataset;
        notifyDataSetChanged();

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView nameItemGroup;

        public ViewHolder(View itemView) {
            super(itemView);

            nameItemGroup = itemView.findViewById(R.id.group_name);
            cardView = itemView.findViewById(R.id.card_view_row);

            // Only the card view listens for taps. getLayoutPosition indexes the current mDataset,
            // so after setData the selection comes from the new list.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback.onSelected(mDataset.get(getLayoutPosition()));
                }
            });
        }
    }

    /**
     * Implemented by the hosting Activity; onSelected receives the ItemGroup object from the list,
     * not a copy.
     */
    public interface OnItemGroupSearch {
        void onSelected(ItemGroup itemGroup);
    }
}
