/*
 * Lists the cheque payments of a receipt, one card per cheque, showing account, bank, cheque
 * number, due date and amount. The list, the RecyclerView and the measured list width are static
 * fields, shared by every instance and by the static view holder, and setList can replace the list
 * from outside. A short click on a row asks for confirmation and then removes that cheque from
 * this list and from ReceiptsActivity.lastReceipt, rebuilds the receipt's JSON and refreshes the
 * activity's totals. A long click does nothing but is consumed.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;

import java.util.ArrayList;
import java.util.List;


public class CheckFragmentAdapter extends RecyclerView.Adapter<CheckFragmentAdapter.ItemsViewHolder> {



    /**
     * Static, so the constructor and setList overwrite the list seen by every instance of this
     * adapter.
     */
    private static ArrayList<Payment_Rivhit> checkList;
    private static RecyclerView recyclerView;
    private static int  item_width_full_screen;
    private Activity context;
    private ItemsViewHolder holder;
    private DB_QuateVo_Handler handler;
    private SharedPreferences pref_currentDoc;



    public CheckFragmentAdapter(Activity context, ArrayList<Payment_Rivhit> checkList, RecyclerView recyclerView) {

        this.checkList = checkList;
        this.context = context;
        this.recyclerView = recyclerView;
        // Reads 0 if the RecyclerView has not been laid out yet; binding and holder creation
        // measure again while the value is still 0.
        item_width_full_screen = recyclerView.getWidth();
        this.handler = new DB_QuateVo_Handler(context);
        pref_currentDoc = context.getSharedPreferences("CurrentDoc",
                Context.MODE_PRIVATE);

            }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_item_layout, parent, false);


        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {

            @Override
            public void onShortClick(View caller) {

                // The layout position indexes checkList directly, so it assumes the list has not
                // changed since the last layout.
                int position = recyclerView.getChildLayoutPosition(caller);
                Payment_Rivhit check_temp = checkList.get(position);


                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(context.getLayoutInflater().inflate(R.layout.check_fragment_delete_check_row_dialog, null));

                FloatingActionButton delete_check_btn = (FloatingActionButton) dialog.findViewById(R.id.check_fragment_delete_check_row_delete_btn);
                FloatingActionButton cancel_btn = (FloatingActionButton) dialog.findViewById(R.id.check_fragment_delete_check_row_cancel_btn);

                TextView tv = (TextView) dialog.findViewById(R.id.check_fragment_delete_check_row_tv);
                tv.setText(context.getString(R.string.check_fragment_delete_check_row_dialog));


                delete_check_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove(Object) removes the first element equal to the clicked cheque,
                        // first from the displayed list and then from the receipt's payment list;
                        // the JSON is rebuilt after both removals so that it no longer holds the
                        // cheque, and the totals are refreshed last.
                        checkList.remove(check_temp);
                        notifyDataSetChanged();
                        ReceiptsActivity.lastReceipt.getPayment_rivhit_List().remove(check_temp);
                        ReceiptsActivity.lastReceipt.createJSONObject();
                        ((ReceiptsActivity)context).update_total_layout();

                        dialog.dismiss();

                    }
                });

                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }

            @Override
            public void onLongClick(View caller) {


             }
        });

        return holder;

    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder , int listPosition) {

        // Measures again here because the RecyclerView may have had no width yet when the
        // constructor ran.
        if (item_width_full_screen == 0)
            item_width_full_screen = recyclerView.getWidth();

         // Numeric fields go through String.valueOf, because setText with an int would be read as
         // a string resource id.
         holder.AccounttNum_tv.setText(String.valueOf( checkList.get(listPosition).getBank_account_number() ));
         holder.CheckNumber_tv.setText(String.valueOf( checkList.get(listPosition).getCheck_number() ));
         holder.DueDate_tv.setText(checkList.get(listPosition).getDue_date());
         holder.CheckSum_tv.setText(String.valueOf( checkList.get(listPosition).getAmount_nis() ));
         holder.BankCode_tv.setText(String.valueOf( checkList.get(listPosition).getBank_code() ));

     }

    @Override
    public int getItemCount() {
        return checkList.size();
    }

     public static class ItemsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener ,View.OnLongClickListener{


        CardView cv;
        TextView AccounttNum_tv, CheckNumber_tv , DueDate_tv,CheckSum_tv
                ,BankCode_tv;

        Context context;



         public MyViewHolderClicks myViewHolderClicks;


        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks listener ) {
            super(itemView);

            // Reads the static RecyclerView, because a static nested class has no access to the
            // adapter's instance fields.
            if (item_width_full_screen == 0)
                item_width_full_screen = recyclerView.getWidth();

            cv = (CardView)itemView.findViewById(R.id.check_row_layout_cv);

            AccounttNum_tv = (TextView) itemView.findViewById(R.id.check_row_layout_AccounttNum_tv);
            BankCode_tv = (TextView) itemView.findViewById(R.id.check_row_layout_BankCode_tv);
            CheckNumber_tv = (TextView) itemView.findViewById(R.id.check_row_layout_CheckNumber_tv);
            CheckSum_tv = (TextView) itemView.findViewById(R.id.check_row_layout_CheckSum_tv);
            DueDate_tv = (TextView) itemView.findViewById(R.id.check_row_layout_DueDate_tv);

            // column widths as percentages of the list width (computed but not applied)
            int w1=0 , w2=0 , w3=0 , w4=0 , w5=0 ;

             if ((((Activity)context).findViewById(R.id.main_small_device) != null )) {

                 // ++++ SMALL DEVICE ++++
                 if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                     // Integer percentages of the list width, truncated; for a width of 1000 this
                     // gives 200, 100, 250, 150 and 250, and all four branches use the same
                     // shares, which add up to 95 percent.
                     w1=((item_width_full_screen*20)/100);
                     w2=((item_width_full_screen*10)/100);
                     w3=((item_width_full_screen*25)/100);
                     w4=((item_width_full_screen*15)/100);
                     w5=((item_width_full_screen*25)/100);

                 }
                 else {

                     w1=((item_width_full_screen*20)/100);
                     w2=((item_width_full_screen*10)/100);
                     w3=((item_width_full_screen*25)/100);
                     w4=((item_width_full_screen*15)/100);
                     w5=((item_width_full_screen*25)/100);
                 }

             }
             else {

                 // +++ OTHER DEVICES ++++
                 if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                     w1=((item_width_full_screen*20)/100);
                     w2=((item_width_full_screen*10)/100);
                     w3=((item_width_full_screen*25)/100);
                     w4=((item_width_full_screen*15)/100);
                     w5=((item_width_full_screen*25)/100);

                 }
                 else {

                     w1=((item_width_full_screen*20)/100);
                     w2=((item_width_full_screen*10)/100);
                     w3=((item_width_full_screen*25)/100);
                     w4=((item_width_full_screen*15)/100);
                     w5=((item_width_full_screen*25)/100);
                 }

             }


              this.context = context;

            myViewHolderClicks = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }



        @Override
        public void onClick(View view) {



            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            return  true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);

        }
    }




    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
     }

     public List<Payment_Rivhit> getList(){
        return checkList;
     }

     /**
      * Replaces the shared list without calling notifyDataSetChanged, so rows already on screen
      * stay unchanged until the adapter is notified.
      */
     public static void setList(ArrayList<Payment_Rivhit> payment_rivhits) {
         checkList = payment_rivhits;

     }
 }
