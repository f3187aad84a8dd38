package il.co.dalvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.StorageReport;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.StorageReportActivity;

import java.util.ArrayList;

/**
 * Lists storage report rows: quantity, storage name, item name and item barcode.
 */
public class StorageReportAdapter
        extends
        RecyclerView.Adapter<StorageReportAdapter.ViewHolder> {
    private ArrayList<StorageReport> mDataset;
    /**
     * Must be a StorageReportActivity. onBindViewHolder casts to it to look up names and barcodes,
     * so any other Activity throws ClassCastException on the first bind.
     */
    private Activity mActivity;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder
            extends RecyclerView.ViewHolder {
        TextView text_storage_quantity;
        TextView text_storage_storage_id;
        TextView text_storage_item_name;
        TextView text_storage_item_barcode;

        public ViewHolder(View itemView) {
            super(itemView);

            text_storage_quantity = itemView.findViewById(R.id.text_storage_quantity);
            text_storage_storage_id = itemView.findViewById(R.id.text_storage_storage_id);
            text_storage_item_name = itemView.findViewById(R.id.text_storage_item_name);
            text_storage_item_barcode = itemView.findViewById(R.id.text_storage_item_barcode);

            // This click listener is empty, so tapping a row does nothing.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }
            );

        }
    }

    public StorageReportAdapter(Activity context,
                                ArrayList<StorageReport> data) {
        mActivity = context;
        mDataset = data;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
// Create a new view.
        View v = (View) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_storage_report_list,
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

        holder.text_storage_quantity.setText(String.valueOf(mDataset.get(position).getQuantity()));
        // The row stores only ids. The storage name and barcode are looked up through the activity
        // on every bind, including when views are recycled.
        holder.text_storage_storage_id.setText(((StorageReportActivity) mActivity).get_storage_name_by_id(mDataset.get(position).getStorage_id()));
        holder.text_storage_item_name.setText(mDataset.get(position).getItem_name());
        // The item id is converted to a String because the barcode lookup takes a string key.
        holder.text_storage_item_barcode.setText(((StorageReportActivity) mActivity).get_item_barcode_by_item_id(String.valueOf(mDataset.get(position).getItem_id())));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
