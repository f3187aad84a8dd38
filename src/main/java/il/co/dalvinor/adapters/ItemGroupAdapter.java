/*
 * Shows a numbered list of item groups, each with a checkbox, and keeps each group's checked flag
 * in step with its box. Binding clears the checkbox listener before restoring the stored state,
 * then adds a listener that writes user changes into the group at the holder's current position. A
 * click listener, set once per holder, also hands the clicked group to the hosting settings
 * activity.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.settings.PermissionsSettingsActivity;

import java.util.ArrayList;

public class ItemGroupAdapter extends RecyclerView.Adapter<ItemGroupAdapter.ViewHolder> {

    /**
     * Checked state lives in the ItemGroup objects of this list, not in the views.
     */
    public ArrayList<ItemGroup> mDataset;
    /**
     * Must be a PermissionsSettingsActivity, since the click handler casts it to that type.
     */
    private Activity mActivity;


    public ItemGroupAdapter(Activity activity, ArrayList<ItemGroup> myDataset) {
        mActivity = activity;
        mDataset = myDataset;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Rows are shown 1-based, so position 0 displays "1".
        holder.position.setText(""+(position+1));
        holder.group_name.setText(mDataset.get(position).getItmsGrpNam()+" "+ mDataset.get(position).getItmsGrpCod());
            // Detaching first stops the setChecked below from firing the previous listener and
            // writing into the list while binding.
            holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(mDataset.get(position).isChecked());


        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // getAdapterPosition follows the holder if rows move after binding.
               mDataset.get(holder.getAdapterPosition()).setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView position;
        TextView group_name;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            group_name = (TextView) itemView.findViewById(R.id.group_name);
            position = (TextView) itemView.findViewById(R.id.position);
            checkbox = (CheckBox)itemView.findViewById(R.id.item_group_checkbox);


            // A click toggles the box first, so the group's flag is already updated when the
            // activity receives it.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   ((PermissionsSettingsActivity)mActivity).set_groups_list_checked(mDataset.get(getAdapterPosition()));

                }
            });
        }

    }
}
