/*
 * Shows a customer's general ledger as a flat list in which section items act as date headers and
 * the rest as entry rows. getItemViewType picks the layout from isSection. Headers are plain
 * TextViews styled in code, while entries are inflated and show amounts, references, dates and a
 * balance, with negatives in parentheses. When the adapter is clickable, tapping an entry maps its
 * detail text to a document type and starts either a receipt HTML task or a document PDF link task
 * for customer_id.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF_Link;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_HTML;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;

import java.util.List;
import java.util.Locale;

public class GeneralLedgerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    private Activity mActivity;
    private List<GeneralLedger> mDataSet;
    private String customer_id;
    /**
     * Defaults to true for the three-argument constructor; the four-argument one can turn taps
     * off.
     */
    private boolean isClickable = true;


    public GeneralLedgerAdapter(Activity mActivity, List<GeneralLedger> generalLedgerSectionItems, String cardCode) {
        this.mActivity = mActivity;
        this.mDataSet = generalLedgerSectionItems;
        this.customer_id = cardCode;
    }

    public GeneralLedgerAdapter(Activity mActivity, List<GeneralLedger> generalLedgerSectionItems, String cardCode,boolean clickable) {
        this.mActivity = mActivity;
        this.mDataSet = generalLedgerSectionItems;
        this.customer_id = cardCode;
        this.isClickable = clickable;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == SECTION_VIEW) {
            // Headers need no layout file; the TextView is created here and styled entirely in
            // SectionHeaderViewHolder.
            return new SectionHeaderViewHolder(new TextView(mActivity));
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.general_ledger_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == SECTION_VIEW) {
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
            GeneralLedger item = mDataSet.get(position);
            sectionHeaderViewHolder.header.setText(item.getDue_date());

            // Binding a header copies the preceding item's balance into it, so this write repeats
            // on every bind and depends on the item at position - 1; position 0 has no predecessor
            // and keeps its own balance.
            if(position != 0){
                item.setBalance(mDataSet.get(position - 1).getBalance());
            }
        }
        else {
            ViewHolder contentViewHolder = (ViewHolder) holder;
            GeneralLedger item = mDataSet.get(position);
            contentViewHolder.credit_amount.setText(String.valueOf(item.getCredit_amount()));
            contentViewHolder.debit_amount.setText(String.valueOf(item.getDebit_amount()));
            contentViewHolder.details.setText(item.getDetails());
            // Due and reference dates are placed into string resources rather than shown raw.
            contentViewHolder.due_date.setText(mActivity.getString(R.string.generalLedgerFragment_recycler_header_due_date,item.getDue_date()));
            contentViewHolder.reference1.setText(item.getReference1());
            contentViewHolder.reference_date.setText(mActivity.getString(R.string.generalLedgerFragment_recycler_header_reference_date,item.getReference_date()));

            // The absolute value is formatted and the sign becomes parentheses, e.g. -1234.5 shows
            // "(1234.50)" and 80 shows "80.00"; Locale.getDefault() can produce a decimal comma
            // instead of a point.
            double balance = item.getBalance();

            if(balance < 0){
                balance = -balance;
            }

            String formatted_balance = String.format(Locale.getDefault(),"%.2f",balance);

            // negative balances are shown in parentheses
            contentViewHolder.balance.setText(item.getBalance() < 0 ? "(" + formatted_balance + ")" : formatted_balance);

        }
      }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).isSection() ? SECTION_VIEW : CONTENT_VIEW;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView credit_amount;
       TextView debit_amount;
        TextView details;
        TextView due_date;
        TextView reference1;
        TextView reference_date;
        TextView balance;

        ViewHolder(View v) {
            super(v);

            credit_amount = v.findViewById(R.id.customer_journal_credit_amount);
            debit_amount = v.findViewById(R.id.customer_journal_debit_amount);
            details = v.findViewById(R.id.customer_journal_details);
            due_date = v.findViewById(R.id.customer_journal_due_date);
            reference1 = v.findViewById(R.id.customer_journal_reference1);
            reference_date = v.findViewById(R.id.customer_journal_reference_date);
            balance = v.findViewById(R.id.customer_journal_balance);

            // isClickable is read while the holder is built, so it applies to every row for the
            // adapter's lifetime.
            if(isClickable){
            v.setOnClickListener(view -> {
                GeneralLedger item = mDataSet.get(getAdapterPosition());

                // Entries without details cannot be mapped to a document type and are ignored.
                if(item.getDetails() == null){
                    return;
                }

                String doc_type = getDocTypeFromDetails(mDataSet.get(getAdapterPosition()).getDetails());

                // "-1" opens the receipt; every other code, including the "0" fallback, goes to
                // the PDF link task.
                if(doc_type.equals("-1")){

                    new Task_Get_Receipt_HTML(mActivity,"1",String.valueOf(item.getReference1())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"theToken",String.valueOf(item.getReference1()),"1");
                }
                else{
                    // For code "12" the second reference is sent instead of the first.
                    new Task_Get_Document_PDF_Link(mActivity,customer_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,doc_type,doc_type.equals("12") ? String.valueOf(item.getReference2()) : String.valueOf(item.getReference1()));
                }
            });
         }
         else{
                v.setClickable(false);
            }
        }
    }

    // maps the Hebrew document description to a document type code; "-1" means a receipt
    private String getDocTypeFromDetails(String s) {
        // "0" is returned when no test matches.
        String result = "0";
        // Tests run in order and the first match wins, so the specific phrases are checked before
        // the broad test in the fourth branch; e.g. text holding the second phrase returns "3"
        // even though it would also pass the fourth test, which would give "1".
        if (s.contains("חשבונית-קליטה מפנקס")) {
            result = "12";
        } else if (s.contains("חשבונית מס זיכוי")) {
            result = "3";
        } else if (s.contains("חשבונית מס קבלה")) {
            result = "2";
        } else if (s.contains("חשבונית") && !s.contains("קבלה")){
            result = "1";
        } else if (!s.contains("חשבונית") && s.contains("קבלה")) {
                result = "-1";

        }else if (s.contains("מחשבונית") && s.contains("קבלה")) {
            result = "-1";
        }
        return result;
    }


    /**
     * An inner class, so it can use mActivity for sizing.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView header;

        public SectionHeaderViewHolder(View view) {
            super(view);
            header = (TextView) view;
            // Full width and 30 dp tall via AppUtils.dp2px, with weight 0 so the header does not
            // stretch.
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dp2px(mActivity, 30), 0.0f);
            header.setLayoutParams(linearLayoutParam);
            header.setTextColor(Color.WHITE);
            // Right-aligned, vertically centred text with 10 dp of padding on each side.
            header.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            header.setBackgroundColor(Color.parseColor("#9EA3A7"));
            header.setPadding(AppUtils.dp2px(mActivity, 10), 0,
                    AppUtils.dp2px(mActivity, 10), 0);
        }
    }
}
