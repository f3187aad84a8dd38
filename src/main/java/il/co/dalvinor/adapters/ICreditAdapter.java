/*
 * Shows ICredit_ChargeSample records as rows of list_icredit: the id, date, amount, branch number
 * and success text. When a search term is given, every occurrence of it in each of these fields
 * except the id gets a yellow background. Tapping a row opens a dialog with the full record. The
 * raw sent JSON in that dialog is shown only after a long press on the row followed by a long
 * press on the dialog's close button. Two adapter-wide flags carry that gesture from the row
 * listener to the dialog listeners, and the dialog's dismiss listener clears both.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_ChargeSample;

import il.co.dalvinor.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICreditAdapter extends RecyclerView.Adapter<ICreditAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes made by the caller show up after the next bind or
     * notify.
     */
    public ArrayList<ICredit_ChargeSample> mDataset;
    private Activity mActivity;
    /**
     * Null when the two-argument constructor is used, which turns off all highlighting in
     * onBindViewHolder.
     */
    private String searched_char;
    private DB_QuateVo_Handler handler;

    /**
     * Set by a long press on any row and read by the dialog's close-button long press; it lives on
     * the adapter, not the holder, so it applies to whichever dialog opens next.
     */
    private boolean prepare_show_sent_json = false;
    /**
     * Becomes true only while prepare_show_sent_json is true; both are reset together when a
     * dialog is dismissed.
     */
    private boolean show_sent_json = false;




    public ICreditAdapter(Activity activity, ArrayList<ICredit_ChargeSample> myDataset) {
        mActivity = activity;
        mDataset = myDataset;
    }

    public ICreditAdapter(Activity activity, ArrayList<ICredit_ChargeSample> myDataset,String searched_char) {
        mActivity = activity;
        mDataset = myDataset;
        this.searched_char = searched_char;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_icredit, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        // The empty-string concatenation turns the number into text, since TextView.setText(int)
        // would treat an int as a string resource id.
        holder.position.setText("" + mDataset.get(position).getGlobal_id());
        holder.transaction_date.setText(mDataset.get(position).getTransaction_date());
        holder.total_amount.setText("" + mDataset.get(position).getAmount());
        // A null branch number is shown as "-", and the highlighting block below searches that
        // same placeholder.
        if (mDataset.get(position).getBranch_number() != null) {
            holder.branch_number.setText(mDataset.get(position).getBranch_number());
        } else {
            holder.branch_number.setText("-");
        }
        holder.success.setText(mDataset.get(position).getSuccess());


        // Highlight the search term.
        if (searched_char != null) {
            String transaction_date = mDataset.get(position).getTransaction_date();
            if (transaction_date.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(transaction_date.toLowerCase());
                Pattern WORD = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = WORD.matcher(transaction_date.toLowerCase());
                while (match.find()) {
                    WordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), match.start(), match.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.transaction_date.setText(WordToSpan);
            }
            // String.valueOf gives the same text that the plain binding above displayed, so span
            // offsets line up with what the user sees.
            String total_amount = String.valueOf(mDataset.get(position).getAmount());
            if (total_amount.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(total_amount.toLowerCase());
                Pattern WORD = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = WORD.matcher(total_amount.toLowerCase());
                while (match.find()) {
                    WordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), match.start(), match.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.total_amount.setText(WordToSpan);
            }
            // Starts from the same "-" placeholder used for a null branch number, so searching "-"
            // highlights the placeholder too.
            String branch_number = "-";
            if (mDataset.get(position).getBranch_number() != null) {
                branch_number = mDataset.get(position).getBranch_number();
            }
            if (branch_number.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(branch_number.toLowerCase());
                Pattern WORD = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = WORD.matcher(branch_number.toLowerCase());
                while (match.find()) {
                    WordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), match.start(), match.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.branch_number.setText(WordToSpan);
            }
            String success = mDataset.get(position).getSuccess();
            if (success.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(success.toLowerCase());
                Pattern WORD = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = WORD.matcher(success.toLowerCase());
                while (match.find()) {
                    WordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), match.start(), match.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.success.setText(WordToSpan);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView position;
        TextView transaction_date;
        TextView total_amount;
        TextView branch_number;
        TextView success;

        public ViewHolder(View itemView) {
            super(itemView);


            // Returning false does not consume the long press, so the click listener below still
            // runs when the finger lifts. The dialog then opens with the flag already set.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    prepare_show_sent_json = true;
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new Dialog is built on every tap; its views are looked up and filled from
                    // the record at the holder's current adapter position.
                    Dialog dialog = new Dialog(mActivity);
                    dialog.setContentView(R.layout.dialog_icredit_full_transaction);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                    final FloatingActionButton close_dialog = dialog.findViewById(R.id.close_dialog);
                    final EditText sent_json = dialog.findViewById(R.id.sent_json);

                    final TextView tv_transaction_date = dialog.findViewById(R.id.tv_transaction_date);
                    final TextView tv_transaction_time = dialog.findViewById(R.id.tv_transaction_time);
                    final TextView tv_total_amount = dialog.findViewById(R.id.tv_total_amount);
                    final TextView tv_branch_number = dialog.findViewById(R.id.tv_branch_number);
                    final TextView tv_status = dialog.findViewById(R.id.tv_status);
                    final TextView tv_payment_type = dialog.findViewById(R.id.tv_payment_type);
                    final TextView tv_number_of_payment = dialog.findViewById(R.id.tv_number_of_payment);
                    final TextView tv_first_amount = dialog.findViewById(R.id.tv_first_amount);
                    final TextView tv_card_number = dialog.findViewById(R.id.tv_card_number);
                    final TextView tv_card_expiration = dialog.findViewById(R.id.tv_card_expiration);
                    final TextView tv_card_cvv = dialog.findViewById(R.id.tv_card_cvv);
                    final TextView tv_card_holder_id = dialog.findViewById(R.id.tv_card_holder_id);


                    // Type 1 gets a fixed label; any other type is shown as its raw number.
                    if (mDataset.get(getAdapterPosition()).getTransactionType() == 1) {
                        tv_payment_type.setText(" סוג עסקה: עסקה טלפונית");
                    } else {
                        tv_payment_type.setText(" סוג עסקה: " + mDataset.get(getAdapterPosition()).getTransactionType());
                    }
                    tv_transaction_date.setText(" תאריך עסקה: " + mDataset.get(getAdapterPosition()).getTransaction_date());
                    tv_transaction_time.setText(" שעה: " + mDataset.get(getAdapterPosition()).getTransaction_time());
                    tv_total_amount.setText(" סכום: " + mDataset.get(getAdapterPosition()).getAmount());
                    // The branch line is hidden when the value is null or contains "-", which also
                    // covers the "-" placeholder style used in the list row.
                    if (mDataset.get(getAdapterPosition()).getBranch_number() != null && !mDataset.get(getAdapterPosition()).getBranch_number().contains("-")) {
                        tv_branch_number.setText(" מספר שובר: " + mDataset.get(getAdapterPosition()).getBranch_number());
                    } else {
                        tv_branch_number.setVisibility(View.GONE);
                    }
                    tv_status.setText(" סטטוס: " + mDataset.get(getAdapterPosition()).getSuccess());
                    tv_number_of_payment.setText(" מספר תשלומים: " + mDataset.get(getAdapterPosition()).getNumOfPayment());
                    // The first-amount line appears only when the number of payments is not 1.
                    if (mDataset.get(getAdapterPosition()).getNumOfPayment() != 1) {
                        tv_first_amount.setText(" סכום ראשון: " + mDataset.get(getAdapterPosition()).getFirstAmount());
                    } else {
                        tv_first_amount.setVisibility(View.GONE);
                    }
                    tv_card_number.setText(" 4 ספרות אחרונות: " + mDataset.get(getAdapterPosition()).getCardNum());

                    // Reorders a YYMM string into MM/YY by swapping its two character pairs; for
                    // example "2703" becomes "03/27". It expects at least four characters.
                    String cardExpiration = mDataset.get(getAdapterPosition()).getExpDate_YYMM();
                    String cardExpirationFinal = String.valueOf(cardExpiration.charAt(2) + String.valueOf(cardExpiration.charAt(3))) + "/" + String.valueOf(cardExpiration.charAt(0)) + String.valueOf(cardExpiration.charAt(1));

                    tv_card_expiration.setText(" תוקף כרטיס: " + cardExpirationFinal);
                    tv_card_cvv.setText(" 3 ספרות בגב הכרטיס: " + mDataset.get(getAdapterPosition()).getCvv2());
                    tv_card_holder_id.setText(" תעודת זהות: " + mDataset.get(getAdapterPosition()).getId());


                    // The JSON is always loaded into the field; only the long-press path below
                    // changes its visibility to VISIBLE.
                    String sent_json_text = mDataset.get(getAdapterPosition()).getSent_json();
                    sent_json.setText(sent_json_text);

                    // A plain tap on the close button dismisses the dialog, which also fires the
                    // dismiss listener that resets both flags.
                    close_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // When the row was long-pressed first, prepare_show_sent_json sets
                    // show_sent_json, so both are true and the JSON field is made visible.
                    // Otherwise the long press just dismisses the dialog.
                    close_dialog.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            if(prepare_show_sent_json){
                                show_sent_json = true;
                            }
                            if(prepare_show_sent_json&&show_sent_json){
                                sent_json.setVisibility(View.VISIBLE);
                            }else{
                                dialog.dismiss();
                            }

                            return false;
                        }
                    });
                    dialog.show();

                    // Registered on every dialog, so any way of closing it clears both flags and
                    // the next dialog again needs a row long press to reveal the JSON.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            prepare_show_sent_json = false;
                            show_sent_json = false;

                        }
                    });
                }
            });

            // These references are what onBindViewHolder writes into; the click listeners above
            // use only the dataset and the adapter position.
            position = (TextView) itemView.findViewById(R.id.position);
            transaction_date = (TextView) itemView.findViewById(R.id.transaction_date);
            total_amount = (TextView) itemView.findViewById(R.id.total_amount);
            branch_number = (TextView) itemView.findViewById(R.id.branch_number);
            success = (TextView) itemView.findViewById(R.id.success);

        }
    }
}
