/*
 * Shows a report as one flat list that mixes section rows and content rows. A section row shows
 * its document's header, and a content row shows number, date, customer and amount. The document's
 * isSection flag decides the view type, and both onCreateViewHolder and onBindViewHolder branch on
 * that type. setDataSet replaces the whole list and redraws it, and get_report_total sums that
 * same list.
 */
package il.co.dalvinor.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentCopy;

import il.co.dalvinor.R;

import java.util.List;

/**
 * Agent report rows: the documents or receipts of the report, each type under a section row.
 */
public class SalesManAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    private List<DocumentCopy> mDataSet;

    /**
     * The list is kept as given, not copied, so outside changes to it show after the next notify.
     */
    public SalesManAdapter(List<DocumentCopy> dataSet) {
        mDataSet = dataSet;
    }

    public void setDataSet(List<DocumentCopy> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /** Sum of the rows' amounts, credits (type 3) less; section rows and cancelled documents are not counted. */
    public double get_report_total() {
        double total = 0;
        for (DocumentCopy document : mDataSet) {
            // Example: an invoice of 100, a credit (type 3) of 30 and a cancelled document of 50
            // give 100 − 30 = 70.
            int sign = document.getDocument_type() == 3 ? -1 : 1;
            if (!document.isSection() && !document.isIs_cancelled()) total += sign * document.getAmount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).isSection() ? SECTION_VIEW : CONTENT_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_VIEW) {
            // Section rows are built in code rather than inflated from a layout; the padding
            // values are in pixels.
            TextView header = new TextView(parent.getContext());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(16, 12, 16, 12);
            header.setBackgroundColor(Color.LTGRAY);
            return new SectionViewHolder(header);
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_man_report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocumentCopy document = mDataSet.get(position);
        // The branch depends on the holder's class; since the holder was created from the same
        // isSection flag, a section document always gets a SectionViewHolder here.
        if (holder instanceof SectionViewHolder) {
            ((TextView) holder.itemView).setText(document.getHeader());
            return;
        }
        ViewHolder vh = (ViewHolder) holder;
        vh.number.setText(String.valueOf(document.getDocument_number()));
        vh.date.setText(document.getDocument_date());
        vh.customer.setText(document.getCustomer_name());
        vh.amount.setText(String.valueOf(document.getAmount()));
        // Cancelled documents are still listed, with the amount in red, even though the total
        // leaves them out.
        vh.amount.setTextColor(document.isIs_cancelled() ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        SectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView number, date, customer, amount;

        ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.smr_document_number);
            date = itemView.findViewById(R.id.smr_document_date);
            customer = itemView.findViewById(R.id.smr_customer_name);
            amount = itemView.findViewById(R.id.smr_amount);
        }
    }
}
