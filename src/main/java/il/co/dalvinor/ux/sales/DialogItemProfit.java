/*
 * Shows a dialog that totals the sale price, cost and profit of a list of items and lists each
 * item's profit in a scrolling list. The item list arrives as a serializable argument in onCreate,
 * and onViewCreated sums it into the fields. updateInfo then turns those sums into profit and a
 * percentage and fills the header text views. ItemProfitAdapter works out each row's figures again
 * on its own while binding, using the unit price rather than the line total.
 */
package il.co.dalvinor.ux.sales;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;

import java.util.List;

public class DialogItemProfit extends DialogFragment {

    private Context mContext;
    private List<Item> mDataSet;
    private RecyclerView mRecyclerView;
    private TextView tv_sumProfit, tv_sumProfitPercent, tv_sumPrice, tv_sumCost;
    private Button btn_ok;

    /**
     * Running totals, filled once per view creation by the loop in onViewCreated, starting from
     * zero.
     */
    private double sumProfit = 0, sumProfitPercent = 0, sumPrice = 0, sumCost = 0;
    /**
     * Scratch values reused for each line of the loop; profitPercent is set only in updateInfo.
     */
    private double quantity = 0, pricePerItem = 0, costPerItem = 0, profitPercent = 0;

    public static DialogItemProfit getInstance() {
        return new DialogItemProfit();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        // With no arguments mDataSet stays null, so the totals are skipped and the adapter reports
        // zero rows.
        if ((getArguments() != null)) {
            mDataSet = (List<Item>) getArguments().getSerializable("itemList");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_item_profit, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // Sizes the dialog window relative to the screen, e.g. 1080×1920 pixels gives 972×1440.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75);
        getDialog().getWindow().setLayout(width, height);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigns the enter and exit animation style on the window's attributes before the dialog
        // content is filled.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBottomSheetAnimation;

        initializeView(view);

        if (mDataSet != null) {
            // Loop dataset and calculate info
            for (int i = 0; i < mDataSet.size(); i++) {
                // Price comes from the line total, which already covers the quantity, so it is
                // added as is.
                pricePerItem = Double.parseDouble(mDataSet.get(i).getLineTotal());

                // An item cost that is not a number counts as zero cost rather than stopping the
                // loop.
                try {
                    costPerItem = Double.parseDouble(mDataSet.get(i).getItemCost());
                } catch (NumberFormatException e) {
                    costPerItem = 0;
                }

                quantity = Double.parseDouble(mDataSet.get(i).getQuantity());
                // Unit cost times quantity gives the line cost, matching the line total used for
                // price.
                costPerItem *= quantity;

                sumPrice += pricePerItem;

                sumCost += costPerItem;
            }

            // Example: line totals 100 and 50 with unit costs 20 at quantities 3 and 1 give
            // sumPrice 150 and sumCost 80.
            updateInfo(sumPrice, sumCost);
        }

        btn_ok.setOnClickListener(_v -> {
            dismiss();
        });

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(view.getContext()));
        // The adapter gets the same list reference that was summed above.
        RecyclerView.Adapter mAdapter = new ItemProfitAdapter(mContext, mDataSet);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * The parameters shadow the fields, so the roundings below change only the local copies, while
     * sumProfit is written to the field by calculateProfit.
     */
    private void updateInfo(double sumPrice, double sumCost) {
        calculateProfit(sumPrice, sumCost);

        sumProfit = Const_Lib.roundDouble(sumProfit, 2);
        sumPrice = Const_Lib.roundDouble(sumPrice, 2);
        sumCost = Const_Lib.roundDouble(sumCost, 2);

        // Zero or negative profit is shown in red, positive in green.
        tv_sumProfit.setTextColor((sumProfit > 0) ? getResources().getColor(R.color.green_600) : getResources().getColor(R.color.red_600));
        tv_sumProfit.setText(String.format(" %s", sumProfit));
        tv_sumPrice.setText(String.format(" %s", sumPrice));
        tv_sumCost.setText(String.format(" %s", sumCost));
        // Percentage is profit relative to cost, rounded to two places; with the numbers above,
        // (150 − 80) / 80 × 100 = 87.5.
        profitPercent = Const_Lib.roundDouble(((sumPrice - sumCost) / sumCost) * 100, 2);

        tv_sumProfitPercent.setTextColor((profitPercent > 0) ? getResources().getColor(R.color.green_600) : getResources().getColor(R.color.red_600));
        tv_sumProfitPercent.setText(profitPercent + "%");

    }

    /**
     * Writes the difference into the sumProfit field, which updateInfo reads right after.
     */
    private void calculateProfit(double sumPrice, double sumCost) {
        sumProfit = (sumPrice - sumCost);
    }

    /**
     * Must run before any text view or button is used, since these fields stay null until looked
     * up here.
     */
    private void initializeView(View view) {
        mRecyclerView = view.findViewById(R.id.dip_recycler_view);
        tv_sumProfit = view.findViewById(R.id.dip_sum_profit_text_view);
        tv_sumProfitPercent = view.findViewById(R.id.dip_sum_profit_percent_text_view);
        tv_sumPrice = view.findViewById(R.id.dip_sum_price_text_view);
        tv_sumCost = view.findViewById(R.id.dip_sum_cost_text_view);
        btn_ok = view.findViewById(R.id.dip_ok_btn);

    }

    /**
     * Binds one row per item and computes each row's figures from the item's unit price, cost and
     * quantity, independent of the dialog totals.
     */
    private class ItemProfitAdapter extends RecyclerView.Adapter<ItemProfitAdapter.ViewHolder> {

        private Context mContext;
        private List<Item> mDataSet;

        public ItemProfitAdapter(Context context, List<Item> dataSet) {
            mDataSet = dataSet;
            mContext = context;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            CardView view_profit_card_view;
            TextView tv_count, tv_item_name, tv_sum_price, tv_profit_per_item, tv_profit_total, tv_quantity, tv_cost, tv_price, tv_percent;

            public ViewHolder(View itemView) {
                super(itemView);

                view_profit_card_view = itemView.findViewById(R.id.view_profit_card_view);
                tv_profit_total = itemView.findViewById(R.id.ipr_profit_text_view);
                tv_quantity = itemView.findViewById(R.id.ipr_quantity_text_view);
                tv_profit_per_item = itemView.findViewById(R.id.ipr_profit_per_text_view);
                tv_price = itemView.findViewById(R.id.ipr_price_text_view);
                tv_sum_price = itemView.findViewById(R.id.ipr_sum_price_text_view);
                tv_cost = itemView.findViewById(R.id.ipr_cost_text_view);
                tv_item_name = itemView.findViewById(R.id.ipr_item_name_text_view);
                tv_count = itemView.findViewById(R.id.ipr_line_number_text_view);
                tv_percent = itemView.findViewById(R.id.ipr_percent_text_view);
            }

        }

        @NonNull
        @Override
        public ItemProfitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profit_row, parent, false);
            return new ItemProfitAdapter.ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull ItemProfitAdapter.ViewHolder holder, int position) {

            // Alternates row backgrounds: even positions white, odd positions light grey.
            holder.view_profit_card_view.setCardBackgroundColor((position %2 == 0) ? Color.WHITE : Color.parseColor("#eeeeee"));

            // Shows a one-based line number.
            holder.tv_count.setText(String.format(" .%s", (position + 1)));
            holder.tv_item_name.setText(mDataSet.get(position).getItemName());

            double costPerItem = 0;
            // An unparsable cost leaves costPerItem at 0 and only prints the stack trace.
            try {
                costPerItem = Double.parseDouble(mDataSet.get(position).getItemCost());
                costPerItem = Const_Lib.roundDouble(costPerItem, 2);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            double itemPrice = Double.parseDouble(mDataSet.get(position).getItemBrutoPrice());
            double profitPerItem = itemPrice - costPerItem;
            // Percentage is profit relative to unit cost. Example: cost 8 and price 10 give profit
            // 2 and 25.0%. A zero cost shows 100.
            double profitPercent = (costPerItem !=0) ? 100.0 * (profitPerItem / costPerItem) : 100; // You can't divide by 0
            profitPercent = Const_Lib.roundDouble(profitPercent, 1);
            // Total profit scales the unrounded unit profit by quantity, e.g. 2 × 3 = 6, and is
            // rounded only afterwards.
            double profit = profitPerItem * Double.parseDouble(mDataSet.get(position).getQuantity());
            profitPerItem = Const_Lib.roundDouble(profitPerItem, 2);
            profit = Const_Lib.roundDouble(profit, 2);
            // Row sum is unit price times quantity, e.g. 10 × 3 = 30, rounded to two places.
            double sumPerItem = Const_Lib.roundDouble(itemPrice * Double.parseDouble(mDataSet.get(position).getQuantity()), 2);
            holder.tv_sum_price.setText(sumPerItem + "");
            holder.tv_cost.setText(costPerItem + " ");
            holder.tv_price.setText(mDataSet.get(position).getItemBrutoPrice());
            holder.tv_profit_per_item.setText(profitPerItem + "");
            // The total's colour follows the unit profit, which has the same sign as the total
            // whenever quantity is positive.
            holder.tv_profit_total.setTextColor((profitPerItem > 0) ? getResources().getColor(R.color.green_600) : getResources().getColor(R.color.red_600));
            holder.tv_profit_total.setText(profit + "");
            holder.tv_quantity.setText(mDataSet.get(position).getQuantity());
            holder.tv_percent.setTextColor((profitPercent > 0) ? getResources().getColor(R.color.green_600) : getResources().getColor(R.color.red_600));
            holder.tv_percent.setText(profitPercent + "%");

        }

        @Override
        public int getItemCount() {
            // A null list yields an empty list view.
            return (mDataSet == null) ? 0 : mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same view type, so one row layout serves all positions.
            return 1;
        }

    }
}
