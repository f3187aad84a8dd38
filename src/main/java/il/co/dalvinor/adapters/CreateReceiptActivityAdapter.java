/*
 * Shows a customer's open documents, each with a checkbox labelled with its balance and a line
 * giving the document type, number and due date. Checked state lives on each OpenDocuments item.
 * The hosting activity, which must be a ReceiptsActivity, is told when a box is clicked and when a
 * row's document image is tapped.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocuments;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;

import java.util.ArrayList;

public class CreateReceiptActivityAdapter extends RecyclerView.Adapter<CreateReceiptActivityAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<OpenDocuments> mDataset;

    public CreateReceiptActivityAdapter(Activity activity, ArrayList<OpenDocuments> myDataset) {
        this.mActivity = activity;
        mDataset = myDataset;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_open_balance, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        double thisbalance = mDataset.get(position).getBalance();
        holder.check_box_open_balance.setText(String.valueOf(thisbalance));
        // Negative balances show in red, and the else branch resets recycled rows to black.
        if (thisbalance < 0)
            holder.check_box_open_balance.setTextColor(Color.RED);
        else
            holder.check_box_open_balance.setTextColor(Color.BLACK);

        // Clearing the listener first keeps a recycled holder's old listener from writing this
        // restored state into an item; the new listener reads the adapter position only when the
        // event fires.
        holder.check_box_open_balance.setOnCheckedChangeListener(null);
        holder.check_box_open_balance.setChecked(mDataset.get(position).isChecked());
        holder.check_box_open_balance.setOnCheckedChangeListener((buttonView, isChecked) ->
                mDataset.get(holder.getAdapterPosition()).setChecked(isChecked)
        );
        String s = String.format("%s %s %s %s %s", getDocName(mDataset.get(position).getDocument_type()), "מספר", mDataset.get(position).getDocument_number(), "מתאריך", mDataset.get(position).getDue_date());
        holder.doc_details.setText(s);
        // Type 3 rows get a blue-grey background, and every other row is reset to white because
        // the view may have been recycled from a type 3 row.
        if (mDataset.get(position).getDocument_type() == 3)
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.blue_grey_50));
        else
            holder.itemView.setBackgroundColor(Color.WHITE);
    }

    public void setDataSet(ArrayList<OpenDocuments> items) {
        mDataset = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView doc_details;
        ImageView get_current_doc;
        CheckBox check_box_open_balance;


        public ViewHolder(View itemView) {
            super(itemView);
            doc_details = itemView.findViewById(R.id.doc_details);
            get_current_doc = itemView.findViewById(R.id.get_current_doc);
            check_box_open_balance = itemView.findViewById(R.id.check_box_open_balance);
            // The checked-change listener set in onBindViewHolder runs before this click listener,
            // so setOpenBalanceChecked sees the item already updated.
            check_box_open_balance.setOnClickListener(view -> ((ReceiptsActivity) mActivity).setOpenBalanceChecked());
            // Passes the item at the holder's current position along with the row view itself.
            get_current_doc.setOnClickListener(view -> ((ReceiptsActivity) mActivity).get_current_doc(mDataset.get(getAdapterPosition()), itemView));
        }
    }

    /**
     * Maps document type codes 1, 3 and 12 to their display labels; any other code yields null.
     */
    private String getDocName(int doc) {
        if (doc == 1) {
            return "חשבונית";
        } else if (doc == 3) {
            return "חשבונית מס זיכוי";
        } else if (doc == 12) {
            return "חשבונית-קליטה מפנקס";
        }
        return null;
    }
}
