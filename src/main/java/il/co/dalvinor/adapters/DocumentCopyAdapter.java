/*
 * Shows copies of documents as selectable cards on a Reports activity, to which mActivity is cast
 * on every click. Outside action mode a tap asks Reports for the document's PDF link. A long press
 * switches Reports into action mode and selects the pressed card. After that, taps toggle each
 * card's isSetActionMode flag, grey the card and report the selected count as the action mode
 * title. setDataset swaps the list and clears all selections.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentsCopy;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.Reports;

import java.util.ArrayList;

public class DocumentCopyAdapter extends RecyclerView.Adapter<DocumentCopyAdapter.ViewHolder>{

    /**
     * Must be a Reports instance; the click handlers cast it without checking.
     */
    private Activity mActivity;
    private ArrayList<DocumentsCopy> mDataset;

    public DocumentCopyAdapter(Activity activity, ArrayList<DocumentsCopy> mDataset) {
        this.mActivity = activity;
        this.mDataset = mDataset;
    }

    public void setDataset(ArrayList<DocumentsCopy> mDataset){
        this.mDataset = mDataset;

        // Clearing the flags before notifyDataSetChanged keeps every card white after a new list
        // is loaded, since onBindViewHolder colours cards by the flag.
        for (int i =0; i<mDataset.size();i++){
            if(mDataset.get(i).isSetActionMode()){
                mDataset.get(i).setSetActionMode(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public DocumentCopyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_copy_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Row numbers are 1-based: position 0 shows "1".
        holder.line_number.setText(String.valueOf(position + 1));
        holder.card_name.setText(String.valueOf(mDataset.get(position).getCardName()).trim());
        holder.card_code.setText(String.valueOf(mDataset.get(position).getCustomer_id()));
        holder.document_number.setText(String.valueOf(mDataset.get(position).getDocument_number()));
        holder.total_of_document.setText(String.valueOf(mDataset.get(position).getAmount()));
        holder.document_date.setText(mDataset.get(position).getDocument_date());

        // Binding recolours from the stored flag so a recycled card does not keep another row's
        // grey.
        holder.card_view.setCardBackgroundColor(mDataset.get(position).isSetActionMode() ? Color.LTGRAY : Color.WHITE);

        holder.open_close_Document.setImageResource(mDataset.get(position).is_open() ? R.drawable.ic_baseline_lock_open_24 : R.drawable.ic_baseline_lock_24);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView line_number;
        TextView document_date;
        TextView card_name;
        TextView card_code;
        TextView document_number;
        TextView total_of_document;
        CardView card_view;
        ImageView open_close_Document;

        public ViewHolder(View v) {
            super(v);
            line_number = v.findViewById(R.id.line_number);
            document_date = v.findViewById(R.id.document_date);
            card_name = v.findViewById(R.id.bp_name);
            card_code = v.findViewById(R.id.bp_code);
            document_number = v.findViewById(R.id.document_number);
            total_of_document = v.findViewById(R.id.total_of_document);
            card_view = v.findViewById(R.id.card_view);
            open_close_Document =v.findViewById(R.id.close_open_document);

            v.setOnClickListener(view -> {
                // A holder that is being removed or not yet bound has no position, and indexing
                // the list with it would throw.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                if(((Reports)mActivity).isActionModeEnabled()){

                    mDataset.get(getAdapterPosition()).setSetActionMode(!mDataset.get(getAdapterPosition()).isSetActionMode());

                    card_view.setCardBackgroundColor(mDataset.get(getAdapterPosition()).isSetActionMode() ? Color.LTGRAY : Color.WHITE);

                    // Recounts the whole list rather than keeping a running total, e.g. three
                    // flagged rows give a title count of 3.
                    int count =0;

                    for (int i = 0 ; i<mDataset.size();i++){
                        count += mDataset.get(i).isSetActionMode() ? 1 : 0;
                    }

                    ((Reports)mActivity).setActionModeTitle(count);

                }
                else{
                    ((Reports)mActivity).get_pdf_link(mDataset.get(getAdapterPosition()));

                }
            });

            v.setOnLongClickListener(view -> {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if(!((Reports)mActivity).isActionModeEnabled()){
                    ((Reports)mActivity).EnableActionMode();
                    // Runs the click listener right away, so the long-pressed card becomes the
                    // first selection with count 1.
                    v.performClick();
                    return true;
                }
                // When action mode is already on, the long press is left unconsumed.
                return false;
            });
        }
    }
}
