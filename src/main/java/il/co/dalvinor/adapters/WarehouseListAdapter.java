/*
 * Lists warehouses by code and name, highlighting in yellow each place where the search string
 * occurs, and on a tap hands the chosen warehouse back to the screen that opened the list. The
 * flag given to the constructor, together with the activity's class, picks that callback. Flag 0
 * goes to AgentSettings, 1 to Sales_Store_Transfer, 3 to StorageReportActivity, and 2 to the
 * static ItemDetails_Dialog setter from either Sales_Store_Transfer or Sales. The search string
 * and the flag have no setters, so a new search needs a new adapter.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.StorageReportActivity;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;
import il.co.dalvinor.ux.settings.AgentSettings;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WarehouseListAdapter
        extends
        RecyclerView.Adapter<WarehouseListAdapter.ViewHolder> {
    private ArrayList<Warehouse> mDataset;
    private Activity mActivity;
    /**
     * When this is null, no highlighting is done; when set, matching ignores case.
     */
    private String searched_char;
    /**
     * This works together with the activity's type to select the click callback; a combination
     * that matches no branch makes taps do nothing.
     */
    private int flag;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder
            extends RecyclerView.ViewHolder {
        TextView warehouse_code;
        TextView warehouse_name;

        public ViewHolder(View itemView) {
            super(itemView);

            warehouse_code = itemView.findViewById(R.id.warehouse_code);
            warehouse_name = itemView.findViewById(R.id.warehouse_name);

            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition gives the row's current index in mDataset at tap
                            // time, so the warehouse passed back is the one shown in the tapped
                            // row.
                            if (mActivity instanceof AgentSettings && flag==0) {
                                ((AgentSettings) mActivity).set_warehouse_name_and_code(mDataset.get(getAdapterPosition()));
                            }
                            if (mActivity instanceof Sales_Store_Transfer && flag==1) {
                                ((Sales_Store_Transfer) mActivity).set_warehouse_name_and_code(mDataset.get(getAdapterPosition()));
                            }
                            if (mActivity instanceof Sales_Store_Transfer && flag==2) {
                                // For flag 2 the warehouse goes to a static setter on
                                // ItemDetails_Dialog rather than to the activity; the same call is
                                // made from Sales below.
                                ItemDetails_Dialog.set_warehouse_name_and_code(mDataset.get(getAdapterPosition()));
                            }
                            if (mActivity instanceof StorageReportActivity && flag==3) {
                                ((StorageReportActivity) mActivity).set_warehouse_name_and_code(mDataset.get(getAdapterPosition()));
                            }
                            if (mActivity instanceof Sales && flag==2) {
                                ItemDetails_Dialog.set_warehouse_name_and_code(mDataset.get(getAdapterPosition()));
                            }

                        }
                    }
            );

        }
    }

    public WarehouseListAdapter(Activity context,
                                ArrayList<Warehouse> data,String searched_char,int flag) {
        mActivity = context;
        mDataset = data;
        this.searched_char = searched_char;
        this.flag = flag;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
// Create a new view.
        View v = (View) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_warehouse_list,
                        parent,
                        false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder,
                                 int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.warehouse_code.setVisibility(mDataset.get(position).getWhsCode().equals("-1")?View.GONE:View.VISIBLE);
        // Plain text is set first, so rows with no match show this item's values rather than spans
        // left over from a reused row. The code view is hidden when the code is "-1", but its text
        // is still set.
        holder.warehouse_code.setText(mDataset.get(position).getWhsCode());
        holder.warehouse_name.setText(mDataset.get(position).getWhsName());
        if (searched_char != null) {
            String warehouse_code = mDataset.get(position).getWhsCode();
            // Both sides are lowercased so the match ignores case. For code "AB12" and search
            // "b1", "ab12" contains "b1", the matcher finds it at index 1, and indexes 1 to 3 are
            // highlighted.
            if (warehouse_code.toLowerCase().contains(searched_char.toLowerCase()))  {
                // The spannable is built from the lowercased text, so a matching value is
                // displayed in lowercase, while a value with no match keeps its original case.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(warehouse_code.toLowerCase());
                // Pattern.quote makes characters such as . or * in the search match literally. The
                // loop colours every non-overlapping occurrence, not just the first.
                final Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(warehouse_code.toLowerCase());
                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.warehouse_code.setText(spannable);
            }
        }

        // The name gets the same highlighting as the code; for example, name "Main Store" with
        // search "st" shows "main store" with "st" in yellow.
        if (searched_char != null) {
            String warehouse_name = mDataset.get(position).getWhsName();
            if (warehouse_name.toLowerCase().contains(searched_char.toLowerCase()))  {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(warehouse_name.toLowerCase());
                final Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher(warehouse_name.toLowerCase());
                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.warehouse_name.setText(spannable);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // There is one row per warehouse in the list given to the constructor.
        return mDataset.size();
    }

}
