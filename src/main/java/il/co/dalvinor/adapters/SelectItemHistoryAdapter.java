/*
 * Lists document types as checkboxes, each ticked from its DocTypes.isChecked when bound. A tap
 * writes the new state back into that same DocTypes object in the list and hands the object to the
 * SystemSettings activity. The list and what the activity is told therefore stay in step.
 */
package il.co.dalvinor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocTypes;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.settings.SystemSettings;

import java.util.ArrayList;

/**
 * Checkbox list of document types whose item history is shown; each toggle is reported to
 * SystemSettings.set_history_list_checked.
 */
public class SelectItemHistoryAdapter extends RecyclerView.Adapter<SelectItemHistoryAdapter.ViewHolder> {

    private ArrayList<DocTypes> mDataset;
    private SystemSettings mActivity;

    public SelectItemHistoryAdapter(SystemSettings activity, ArrayList<DocTypes> myDataset) {
        mActivity = activity;
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_select_item_history_doc_type, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.checkbox.setText(mDataset.get(position).getDoc_name());
        // setChecked does not fire the click listener, so binding or rebinding a row never reports
        // a change to the activity.
        holder.checkbox.setChecked(mDataset.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkbox;

        /**
         * The listener is set once per holder and finds its row at tap time through
         * getAdapterPosition, so a recycled holder acts on the row it currently shows.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.item_history_doc_type_checkbox);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocTypes docTypes = mDataset.get(getAdapterPosition());
                    docTypes.setChecked(checkbox.isChecked());
                    mActivity.set_history_list_checked(docTypes);
                }
            });
        }
    }
}
