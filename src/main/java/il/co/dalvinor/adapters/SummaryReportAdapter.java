/*
 * Binds a list of summary objects into header rows that all inflate the same header layout, using
 * four view-type constants to choose a holder class. onCreateViewHolder maps a type to its holder,
 * and any type not listed falls back to the section holder. onBindViewHolder casts the holder
 * according to the type of the same position, so the two methods must agree. getItemViewType
 * returns SECTION_VIEW for every position, so each row is created as a section holder and bound
 * with an empty title.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.SummaryObject;

import java.util.ArrayList;

public class SummaryReportAdapter
        extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SummaryObject> mDataset;
    private Activity mActivity;

    /**
     * These are the type codes returned by getItemViewType; onCreateViewHolder and
     * onBindViewHolder both branch on them and must stay in step.
     */
    public static final int SECTION_VIEW = 0;
    public static final int DOCUMENTS_VIEW = 1;
    public static final int PAYCODES_VIEW = 2;
    public static final int RECEIPTS_VIEW = 3;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SectionHeaderViewHolder
            extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.headerTitleTextview);
        }
    }

    /**
     * The four holder classes differ only in their type. Each looks up the same
     * headerTitleTextview, which works because every type inflates list_items_header.
     */
    public class DocumentsViewHolder
            extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;

        public DocumentsViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.headerTitleTextview);
        }
    }

    public class PayCodesViewHolder
            extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;

        public PayCodesViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.headerTitleTextview);
        }
    }

    public class ReceiptsViewHolder
            extends RecyclerView.ViewHolder {
        TextView headerTitleTextview;

        public ReceiptsViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = itemView.findViewById(R.id.headerTitleTextview);
        }
    }

    public SummaryReportAdapter(Activity context,
                                ArrayList<SummaryObject> data) {
        mActivity = context;
        mDataset = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the layout's own size parameters apply.
        if (viewType == DOCUMENTS_VIEW) {
            return new DocumentsViewHolder(LayoutInflater.from
                    (parent.getContext()).inflate(R.layout.list_items_header, parent, false));
        } else if (viewType == PAYCODES_VIEW) {
            return new PayCodesViewHolder(LayoutInflater.from
                    (parent.getContext()).inflate(R.layout.list_items_header, parent, false));
        } else if (viewType == RECEIPTS_VIEW) {
            return new ReceiptsViewHolder(LayoutInflater.from
                    (parent.getContext()).inflate(R.layout.list_items_header, parent, false));
        } else {
            // SECTION_VIEW, and any value not listed above, lands here.
            return new SectionHeaderViewHolder(LayoutInflater.from
                    (parent.getContext()).inflate(R.layout.list_items_header, parent, false));
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // Each branch casts to the holder class that onCreateViewHolder created for that same
        // type; if the two disagree, the cast throws ClassCastException.
        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
            SummaryObject section = mDataset.get(position);
            sectionHeaderViewHolder.headerTitleTextview.setText("");
        } else if (getItemViewType(position) == DOCUMENTS_VIEW) {
            DocumentsViewHolder documentsViewHolder = (DocumentsViewHolder) holder;
            SummaryObject section = mDataset.get(position);
            // The title comes from the inner documents list at the outer row's position, so that
            // list needs more than position elements or get throws IndexOutOfBoundsException.
            documentsViewHolder.headerTitleTextview.setText(
                    section.getDocumentsArrayList().get(position).getDocTypeName());
        } else if (getItemViewType(position) == PAYCODES_VIEW) {
            PayCodesViewHolder paycodesViewHolder = (PayCodesViewHolder) holder;
            SummaryObject section = mDataset.get(position);
            paycodesViewHolder.headerTitleTextview.setText(
                    section.getPayCodesArrayList().get(position).getPayCodeTypeName());
        }else if (getItemViewType(position) == RECEIPTS_VIEW) {
            ReceiptsViewHolder receiptsViewHolder = (ReceiptsViewHolder) holder;
            SummaryObject section = mDataset.get(position);
            receiptsViewHolder.headerTitleTextview.setText(
                    section.getReceiptsArrayList().get(position).getReceiptTypeName());
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The value is the same for every row, so RecyclerView may reuse any holder for any
        // position.
        return SECTION_VIEW;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // There is one row per summary object; an empty list shows no rows.
        return mDataset.size();
    }

}
