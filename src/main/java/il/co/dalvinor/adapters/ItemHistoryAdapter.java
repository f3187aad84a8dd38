/*
 * Shows a list of ItemHistory records in a RecyclerView, one row per record with net price, gross
 * price, discount, quantity and a header line built from the document type, number and date. The
 * layout manager calls onCreateViewHolder to inflate list_item_history rows and onBindViewHolder
 * to fill them from mDataset by position. Tapping a row passes that record's price to the
 * ItemDetails_Dialog given at construction, if one was given. The list is held by reference and
 * handed back unchanged by getDataSet, so the adapter and its caller share it.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemHistory;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;

import java.util.ArrayList;

public class ItemHistoryAdapter extends RecyclerView.Adapter<ItemHistoryAdapter.ViewHolder> {
    private ArrayList<ItemHistory> mDataset;
    private Activity mActivity;
    /**
     * May be null; the row click handler checks for null and then does nothing.
     */
    private ItemDetails_Dialog itemDetailsDialog;

    /**
     * Stores the list reference as given, so later changes the caller makes to it show up after
     * the adapter is notified.
     */
    public ItemHistoryAdapter(Activity mActivity, ItemDetails_Dialog itemDetailsDialog, ArrayList<ItemHistory> mDataset) {
        this.mActivity = mActivity;
        this.itemDetailsDialog = itemDetailsDialog;
        this.mDataset = mDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.item_history_price_nis.setText(String.valueOf(mDataset.get(position).getPrice_nis()));
        holder.item_history_bruto_price.setText(String.valueOf(mDataset.get(position).getBruto_price_nis()));
        // Numbers are shown as String.valueOf gives them, and the discount gets a " % " suffix, so
        // 15.0 is shown as "15.0 % ".
        holder.item_history_discount.setText(String.valueOf(mDataset.get(position).getDiscount_percent()) + " % ");
        holder.item_history_quantity.setText(String.valueOf(mDataset.get(position).getQuantity()));
        // The document type is turned into text here and parsed back to an int in
        // get_doc_name_by_type. For type 4, number 123 and date D, the header is the label for 4,
        // then "123", then the item_history_from_date string, then D, separated by single spaces.
        holder.text_item_hist_header.setText(get_doc_name_by_type(String.valueOf(mDataset.get(position).getDocument_type())) + " " + String.valueOf(mDataset.get(position).getDocument_number()) + " " + mActivity.getString(R.string.item_history_from_date) + " " + mDataset.get(position).getDocument_date());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count is the shared list's current size.
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_history_price_nis, item_history_bruto_price, item_history_discount, item_history_quantity, text_item_hist_header;

        public ViewHolder(View v) {
            super(v);
            item_history_price_nis = (TextView) v.findViewById(R.id.item_history_price_nis);
            item_history_bruto_price = (TextView) v.findViewById(R.id.item_history_bruto_price);
            item_history_discount = (TextView) v.findViewById(R.id.item_history_discount);
            item_history_quantity = (TextView) v.findViewById(R.id.item_history_quantity);
            text_item_hist_header = (TextView) v.findViewById(R.id.text_item_hist_header);

            // The listener is attached once per holder and reads the position at click time, so a
            // recycled holder reports the row it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemDetailsDialog != null)
                        itemDetailsDialog.set_item_price(mDataset.get(getAdapterPosition()).getPrice_nis());
                }
            });
        }
    }

    /**
     * Maps a document type code to a fixed label. Codes 1 to 7 and 999 each have a label and any
     * other number gives "*". Integer.parseInt throws NumberFormatException if the text is not a
     * whole number.
     */
    private String get_doc_name_by_type(String type) {
        String icon;
        switch (Integer.parseInt(type)) {
            case 1:
                icon = "חשבונית";
                break;
            case 2:
                icon = "ח. מס קבלה";
                break;
            case 3:
                icon = "חשבונית מס זיכוי";
                break;
            case 4:
                icon = "ת. משלוח";
                break;
            case 5:
                icon = "ת. החזרה";
                break;
            case 6:
                icon = "הצעת מחיר";
                break;
            case 7:
                icon = "הזמנה";
                break;
            case 999:
                icon = "ת. משלוח בין מחסנים";
                break;
            default:
                icon = "*";
        }
        return icon;
    }

    /**
     * Returns the list this adapter displays.
     */
    public ArrayList<ItemHistory> getDataSet() {
        return mDataset;
    }
}
