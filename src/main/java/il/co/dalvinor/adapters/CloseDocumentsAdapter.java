/*
 * Shows a list of closed-document lines split by section header rows, with a checkbox on each row
 * whose state is kept on the Item objects themselves. Both constructors store the list in a static
 * field, so every instance of the adapter, and any caller of getDataSet, shares the one list that
 * the latest constructor or setDataSet supplied. Header checkboxes report clicks to the hosting
 * activity through OnCheckBoxSelected. Row checkboxes call on the activity, which must be a Sales
 * screen, to fetch document details and to learn whether a line is already chosen.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.sales.Sales;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloseDocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;


    private Activity mActivity;
    /**
     * Static, so assigning it in any constructor or in setDataSet replaces the list seen by every
     * instance; the view holders read it when a click happens, not when they are bound.
     */
    public static ArrayList<Item> mDataset;
    private String searched_char;
    /**
     * Selects the wide row layout; only the four-argument constructor can set it to false.
     */
    private boolean isTablet = true;
    private OnCheckBoxSelected callback;


    public CloseDocumentsAdapter(Activity activity, ArrayList<Item> myDataset, String searched_char) {
        this.mActivity = activity;
        mDataset = myDataset;
        this.searched_char = searched_char;
        // The activity must implement OnCheckBoxSelected, or this cast throws ClassCastException
        // when the adapter is built.
        this.callback = (OnCheckBoxSelected) activity;
    }

    public CloseDocumentsAdapter(Activity activity, ArrayList<Item> myDataset, String searched_char, Boolean isTablet) {
        this.mActivity = activity;
        mDataset = myDataset;
        this.searched_char = searched_char;
        this.isTablet = isTablet;
        this.callback = (OnCheckBoxSelected) mActivity;

    }



    /**
     * Implemented by the hosting activity; it receives a section header's adapter position and its
     * new checked state when the header checkbox is clicked.
     */
    public interface OnCheckBoxSelected {
        void onSelected(int pos, boolean isChecked);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the reference to the activity once the RecyclerView releases the adapter.
        this.callback = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Section rows always use the header layout whatever isTablet is; content rows pick the
        // full or the small layout.
        if (viewType == SECTION_VIEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items_header, parent, false);
            return new SectionHeaderViewHolder(v);
        }
        if (isTablet)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_select_close_document, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_select_close_document_small, parent, false);

        holder = new ViewHolder(v);
        return holder;
    }

    // Returns the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        if (mDataset != null) {
            // A row's type comes from Item.isSection, so headers and content items are mixed in
            // one list in display order.
            if (mDataset.get(position).isSection())
                return SECTION_VIEW;
            return CONTENT_VIEW;
        } else return SECTION_VIEW;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder holder1 = (SectionHeaderViewHolder) holder;
            final Item item = mDataset.get(position);
            holder1.headerTitleTextview.setText(item.getItemName());
            // Restores the header box from its item; the header only has a click listener, so this
            // setChecked triggers nothing.
            try {
                holder1.masterCheckbox.setChecked(mDataset.get(position).isChecked());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ViewHolder holder1 = (ViewHolder) holder;
            final Item item = mDataset.get(position);
            holder1.item_name.setText(item.getItemName());
            holder1.item_line.setText(String.valueOf(item.getClosedDocumentLine()));
            holder1.item_quantity.setText(item.getQuantity());
            holder1.item_total.setText(item.getLineTotal());

            // A checked item stays checked; otherwise the Sales activity decides from the line's
            // document type, number and line whether it is already in its destination list. The
            // holder's checked-change listener is still attached, so setChecked writes that answer
            // back into the item at this holder's position.
            try {
                if (mDataset.get(position).isChecked())
                    holder1.checkbox.setChecked(mDataset.get(position).isChecked());
                else
                    holder1.checkbox.setChecked(((Sales) mActivity).is_item_in_dest_list(item.getClosedDocumentType(), item.getClosedDocumentNum(), item.getClosedDocumentLine()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Highlighting works on a lowercased copy, so a matching name is displayed in lower
            // case, while a name with no match keeps the text set above.
            if (searched_char != null) {
                String Original_text = mDataset.get(position).getItemName();
                if (Original_text.toLowerCase().contains(searched_char.toLowerCase())) {
                    try {
                        Spannable spannable = Spannable.Factory.getInstance().newSpannable(Original_text.toLowerCase());
                        // Pattern.quote makes the search text match literally, so a dot is not a
                        // wildcard. Example: searching "ab" in "Cabab" lowercases it to "cabab",
                        // finds matches at 1 and 3, and paints yellow spans over 1 to 3 and 3 to
                        // 5.
                        Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                        Matcher matcher = pattern.matcher(Original_text.toLowerCase());
                        while (matcher.find())
                            spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder1.item_name.setText(spannable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Replaces the shared static list and redraws every row.
     */
    public void setDataSet(ArrayList<Item> items) {
        mDataset = items;
        this.notifyDataSetChanged();
    }

    public ArrayList<Item> getDataSet() {
        return mDataset;
    }

    private void selectAll(RecyclerView.ViewHolder holder, int pos, boolean isChecked) {
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;
        CheckBox masterCheckbox;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.headerTitleTextview);
            masterCheckbox = itemView.findViewById(R.id.select_all_details_document_checkbox);
            // Saves the header's new state on its item and passes the current adapter position to
            // the callback; a click on a holder that has no position is ignored.
            masterCheckbox.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                Item i = mDataset.get(getAdapterPosition());
                i.setChecked(((CompoundButton) view).isChecked());
                callback.onSelected(getAdapterPosition(), ((CompoundButton) view).isChecked());
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_total;
        TextView item_quantity;
        TextView item_name;
        TextView item_line;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            item_total = itemView.findViewById(R.id.item_total);
            item_quantity = itemView.findViewById(R.id.item_quantity);
            item_name = itemView.findViewById(R.id.item_name);
            item_line = itemView.findViewById(R.id.item_line);
            checkbox = itemView.findViewById(R.id.select_entire_document_checkbox);

            // CompoundButton toggles, which fires the checked-change listener below, before it
            // runs this click listener, so the item's checked flag is already updated when the
            // Sales activity receives the item.
            checkbox.setOnClickListener(view -> {
                if (ViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION)
                    ((Sales) mActivity).get_document_details(mDataset.get(ViewHolder.this.getAdapterPosition()));
            });

            // Keeps the item's checked flag in step with the box, including changes made by
            // setChecked during binding.
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (ViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mDataset.get(ViewHolder.this.getAdapterPosition()).setChecked(isChecked);
            });

        }
    }
}
