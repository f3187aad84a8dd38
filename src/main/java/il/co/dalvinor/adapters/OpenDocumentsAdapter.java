/*
 * Shows a list of open documents in a RecyclerView where entries marked as sections render as a
 * code-built header TextView with the customer name, and all others inflate a row with document
 * name and number, dates, amounts, balance, item descriptions and a checkbox. Checking or
 * unchecking a row adds or subtracts that document's balance from a running total held in the
 * adapter. Both these per-row toggles and the bulk setChecked push the new total to the hosting
 * ReportsOpenDocuments activity through sumOpenDocuments. Tapping a content row passes its
 * document to that activity's openDocument, so the adapter must be hosted in it, since contexts
 * are cast to it.
 */
package il.co.dalvinor.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentDetails;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocuments;
import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocumentsList;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.ReportsOpenDocuments;

import java.util.ArrayList;
import java.util.List;

public class OpenDocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View types returned by getItemViewType; onCreateViewHolder and onBindViewHolder branch on
     * them, so headers and documents share one list and one position space.
     */
    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    /**
     * Holds section entries and documents together in display order; every adapter position
     * indexes straight into it.
     */
    private ArrayList<OpenDocuments> mDataSet;

    public OpenDocumentsAdapter(OpenDocumentsList data){
        mDataSet = data.getOpenDocuments();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_VIEW) {
            return new SectionHeaderViewHolder(new TextView(parent.getContext()));
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_documents_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Running sum of the balances of checked documents: changed by each checkbox toggle,
     * recomputed by setChecked and zeroed by setDataSet. Example: checking rows with balances 100
     * and 40 gives 140, then unchecking the 40 row gives 100.
     */
    private double balance;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder vh = (SectionHeaderViewHolder) holder;
            OpenDocuments section = mDataSet.get(position);
            vh.header.setText(section.getCustomer_name());
        }
        else {
            final ViewHolder vh = (ViewHolder) holder;
            final OpenDocuments document = mDataSet.get(position);

            vh.doc_number.setText(String.format("%s %s מתאריך: %s",document.getDocument_name(),document.getDocument_number(),document.getDue_date()));
            vh.issue_date.setText(document.getIssue_date());
            vh.total_amount.setText(document.getTotal_amount());
            vh.paid_amount.setText(document.getPaid_amount());
            vh.balance.setText(String.valueOf(document.getBalance()));
            // The listener is cleared before setChecked so that restoring a recycled row's checked
            // state does not fire the previous binding's listener and change balance.
            vh.checkBox.setOnCheckedChangeListener(null);
            vh.checkBox.setChecked(document.isChecked());
            vh.checkBox.setOnCheckedChangeListener((compoundButton, check) -> {
                document.setChecked(check);

                // The total is adjusted by this document's balance only, not recomputed over the
                // list, and the new value is reported to the activity right away.
                if (check)
                    balance+=document.getBalance();
                else
                    balance-=document.getBalance();

                ((ReportsOpenDocuments)vh.itemView.getContext()).sumOpenDocuments(balance);


            });
            // A null or empty item list clears the text, because a recycled row may still show the
            // previous document's items.
            if(document.itemList!=null && document.itemList.size()>0){
                vh.item_list.setText(getItemListDetails(document.itemList));
            }else {
                vh.item_list.setText("");
            }
        }


    }

    /**
     * Appends each item's description followed by a newline, then trims, which drops the final
     * newline; descriptions A and B give "A\nB".
     */
    private String getItemListDetails(List<DocumentDetails.Data.Items> itemList) {


        StringBuilder document_full_name = new StringBuilder();

        for (int i =0 ; i<itemList.size();i++){
            document_full_name.append(itemList.get(i).description + "\n");
        }
        return  document_full_name.toString().trim();
    }



    @Override
    public int getItemViewType(int position) {
        // The isSection flag on the data entry alone decides which of the two row types is used.
        if (mDataSet.get(position).isSection()) {
            return SECTION_VIEW;
        }
        return CONTENT_VIEW;
    }

    public void setDataSet(ArrayList<OpenDocuments> mDataSet) {
        this.mDataSet = mDataSet;
        balance = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Sets the checked flag on every entry in the list, section entries included. When checking,
     * balance becomes the sum of getBalance over all entries; when unchecking it ends at zero.
     */
    public void setChecked(RecyclerView recyclerView,boolean check) {
        balance = 0;
        for (int i = 0; i < mDataSet.size(); i++) {
            mDataSet.get(i).setChecked(check);
            if (check)
                balance+=mDataSet.get(i).getBalance();
            else
                balance=0;

        }

        // Rows are rebound before the total is reported; the listener reset in onBindViewHolder
        // keeps this rebind from changing balance again.
        notifyDataSetChanged();
        ((ReportsOpenDocuments)recyclerView.getContext()).sumOpenDocuments(balance);
    }

    /**
     * Looks up the row's views once. A row tap is forwarded to the activity with the entry at the
     * holder's current adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView doc_number;
        TextView issue_date;
        TextView total_amount;
        TextView paid_amount;
        TextView balance;
        CheckBox checkBox;
        TextView total_open_documents;
        TextView item_list;
        ViewHolder (View itemView){
            super(itemView);
            doc_number = itemView.findViewById(R.id.doc_number);
            issue_date = itemView.findViewById(R.id.issue_date);
            total_amount = itemView.findViewById(R.id.total_amount);
            paid_amount = itemView.findViewById(R.id.paid_amount);
            balance = itemView.findViewById(R.id.balance);
            checkBox = itemView.findViewById(R.id.checkbox_open_documents);
            total_open_documents = itemView.findViewById(R.id.total_open_documents);
            item_list = itemView.findViewById(R.id.item_list);


            // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending, and
            // the click is then ignored.
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                ((ReportsOpenDocuments)view.getContext()).openDocument(mDataSet.get(position));
            });
        }
    }

    /**
     * The header is built in code rather than inflated: full width, right-aligned and vertically
     * centred, one line ellipsized at the end, with 10dp horizontal and 2dp vertical padding
     * converted through AppUtils.dp2px.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        SectionHeaderViewHolder(View itemView) {
            super(itemView);
            header =  (TextView) itemView;

            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setTextColor(Color.WHITE);
            header.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            header.setBackgroundColor(0xFF9EA3A7);

            header.setLines(1);
            header.setMaxLines(1);
            header.setEllipsize(TextUtils.TruncateAt.END);

            header.setPadding(AppUtils.dp2px(itemView.getContext(), 10),AppUtils.dp2px(itemView.getContext(), 2), AppUtils.dp2px(itemView.getContext(), 10),AppUtils.dp2px(itemView.getContext(), 2));
        }
    }
}
