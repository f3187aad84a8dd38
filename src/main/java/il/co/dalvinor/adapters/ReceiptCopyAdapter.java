/*
 * Lists receipt copies in a RecyclerView. Each row shows a 1-based line number, the formatted
 * date, the customer name looked up in the local database by card code, the card code, the
 * document number and the total, plus a button that opens a BPDetails_Dialog for that customer. A
 * tap on a row stores the receipt's card code in the Temp_values shared preferences and starts a
 * Task_Get_Receipt_HTML for that document, showing the ReceiptCopyActivity progress bar. The
 * context passed in must be a ReceiptCopyActivity for that path, and the RecyclerView passed in is
 * the one used to turn a tapped view into a list position. get_report_total sums the document
 * totals of the current list.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Receipt;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ReceiptCopyList;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Receipt_HTML;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.ReceiptCopyActivity;
import il.co.dalvinor.ux.sales.BPDetails_Dialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReceiptCopyAdapter extends RecyclerView.Adapter<ReceiptCopyAdapter.ItemsViewHolder> {
    private ArrayList<Receipt> itemsList;

    private ItemsViewHolder holder;

    /**
     * The static fields are shared by every instance of this adapter.
     */
    private static int item_width;
    private static double report_tax = 0;
    /**
     * report_total is reset at the start of each call to get_report_total.
     */
    private static double report_total = 0;
    private static double report_total_including_tax = 0;
    /**
     * Must be the RecyclerView this adapter is attached to, since tap positions are resolved
     * through its getChildLayoutPosition.
     */
    private RecyclerView recyclerView;

    private Activity context;
    private DB_QuateVo_Handler handler;
    /**
     * Editor on the Temp_values file, opened once here and reused by every row tap.
     */
    private SharedPreferences.Editor temp_values_shared_pref;
    /**
     * Takes the receipt list from document_data as the backing list, opens a database handler used
     * for name and customer lookups, and prepares the preference editor.
     */
    public ReceiptCopyAdapter(Activity context, ReceiptCopyList document_data, RecyclerView recyclerView) {
        this.itemsList = document_data.getReceiptArrayList();

        this.context = context;
        this.recyclerView = recyclerView;
        handler = new DB_QuateVo_Handler(context);

        temp_values_shared_pref = this.context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit();
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_copy_item, parent, false);

        // Only the last created holder is kept in the field; the click callback maps the tapped
        // view back to its list position through this adapter's RecyclerView.
        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The layout position of the tapped child view is used directly as the index into
                // itemsList.
                int i = recyclerView.getChildLayoutPosition(caller);

                final Receipt item = itemsList.get(i);
                // The card code is written under two keys of the same Temp_values file, each
                // committed synchronously before the task is started.
                temp_values_shared_pref.putString("receipt_card_code", item.getCardCode());
                temp_values_shared_pref.commit();
                SharedPreferences.Editor temp_values_shared_pref = context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit();
                temp_values_shared_pref.putString("temp_card_code", item.getCardCode());
                temp_values_shared_pref.commit();

                // A new task is started only when none exists yet or the previous one has
                // FINISHED; a tap while a task is pending or running starts nothing.
                if (task_get_document_html == null) {
                    // The task is built and executed with the document number and the value 1,
                    // both passed as strings.
                    task_get_document_html = new Task_Get_Receipt_HTML(context, String.valueOf(1), String.valueOf(item.getDocumentNumber()));
                    task_get_document_html.execute("theToken", String.valueOf(item.getDocumentNumber()), String.valueOf(1));
                    ((ReceiptCopyActivity)context).setReceiptCopyActivityProgressBarVisibility(true);

                }else if(task_get_document_html.getStatus() == AsyncTask.Status.FINISHED ){
                    task_get_document_html = new Task_Get_Receipt_HTML(context, String.valueOf(1), String.valueOf(item.getDocumentNumber()));
                    task_get_document_html.execute("theToken", String.valueOf(item.getDocumentNumber()), String.valueOf(1));
                    ((ReceiptCopyActivity)context).setReceiptCopyActivityProgressBarVisibility(true);

                }
            }

            @Override
            public void onLongClick(View caller) {
                int i = recyclerView.getChildLayoutPosition(caller);
                if (context.findViewById(R.id.main_small_device) != null) {
                }
                else {
                    if (context.findViewById(R.id.main_larg_land) != null) {
                    }
                }
            }
        });

        return holder;
    }

    /**
     * Last task started by a tap; it is shared across all rows, so at most one started here runs
     * at a time.
     */
    private Task_Get_Receipt_HTML task_get_document_html;
    @Override
    public void onBindViewHolder(ItemsViewHolder holder, final int position) {
        // Line numbers are 1-based: position 0 shows 1.
        holder.line_number.setText(String.valueOf(position+1));

        String date_of_receipt_string = itemsList.get(position).getDocDate();

        String receipt_date = null;

        try {
            // The date is parsed as epoch milliseconds; a non-numeric value throws and leaves
            // receipt_date null, and the raw string is then shown below.
            long time_of_receipt = Long.valueOf(date_of_receipt_string);

            String format_date = "dd/MM/yyyy";
            // The pattern is formatted through a Calendar in the device's default time zone, so 1
            // millisecond past a midnight UTC may show the previous or the same day depending on
            // the zone.
            SimpleDateFormat sdf = new SimpleDateFormat(format_date);
            Calendar date_of_receipt = Calendar.getInstance();
            date_of_receipt.setTimeInMillis(time_of_receipt);

            receipt_date = sdf.format(date_of_receipt.getTime());

        } catch (Exception e) {
        }


        // The name lookup uses the trimmed card code, while the card code shown and the details
        // dialog use it untrimmed.
        String card_name = handler.getCardNameByCardCode(itemsList.get(position).getCardCode().trim());

        holder.card_name.setText(card_name);
        holder.document_date.setText(receipt_date != null ? receipt_date : itemsList.get(position).getDocDate());

        holder.card_code.setText(itemsList.get(position).getCardCode());
        holder.document_number.setText(String.valueOf(itemsList.get(position).getDocumentNumber()));
        holder.total_of_document.setText(String.valueOf(itemsList.get(position).getDocumentTotal()));

        // A new listener is attached on every bind; it captures this position and fetches the
        // customer card from the database only when the button is pressed.
        holder.bp_details_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BPCard bp_details = handler.getBPCard(itemsList.get(position).getCardCode());
                BPDetails_Dialog bp_details_dialog = new BPDetails_Dialog(context, bp_details);
                bp_details_dialog.show();
            }
        });




    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the adapter's own backing list, so changes made through it show only after a notify
     * call.
     */
    public List<Receipt> getList() {
        return itemsList;
    }

    /**
     * The running static total is cleared before the list is summed.
     */
    public double get_report_total(){
        report_total = 0;
        // Example: totals 100.0 and 25.5 give 125.5; an empty list gives 0.
        for (int i =0 ; i<itemsList.size(); i++){
            double total_of_documents = itemsList.get(i).getDocumentTotal();
            report_total += total_of_documents;
        }
        return report_total;
    }

    /**
     * Replaces the backing list and redraws every row; the report total is only updated when
     * get_report_total is called again.
     */
    public void setData(ArrayList<Receipt> data){
        this.itemsList = data;
        notifyDataSetChanged();
    }

    /**
     * Forwards both short and long clicks to the MyViewHolderClicks supplied by the adapter,
     * passing the row view so the adapter can find its position.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        Context context;
        public MyViewHolderClicks myViewHolderClicks;

        CardView cv;
        TextView line_number;
        TextView document_date;
        TextView card_name;
        TextView card_code;
        TextView document_number;
        TextView total_of_document;
        ImageButton bp_details_btn;

        public interface MyViewHolderClicks {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }

        ItemsViewHolder(Context context, View v, MyViewHolderClicks clicks) {
            super(v);

            cv = (CardView) v.findViewById(R.id.document_card_view);

            line_number = (TextView) v.findViewById(R.id.line_number);
            document_date = (TextView) v.findViewById(R.id.document_date);
            card_name = (TextView) v.findViewById(R.id.bp_name);
            card_code = (TextView) v.findViewById(R.id.bp_code);
            document_number = (TextView) v.findViewById(R.id.document_number);
            total_of_document = (TextView) v.findViewById(R.id.total_of_document);
            bp_details_btn = (ImageButton) v.findViewById(R.id.bp_details_btn);

            this.context = context;
            myViewHolderClicks = clicks;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View caller) {
            myViewHolderClicks.onShortClick(caller);
        }

        @Override
        public boolean onLongClick(View caller) {
            myViewHolderClicks.onLongClick(caller);
            // Returning true consumes the long press, so it is not also delivered as a short
            // click.
            return true;
        }
    }
}
