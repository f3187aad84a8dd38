/*
 * Shows counted stock items as cards built in code, each with a quantity beside a one-line item
 * name, and lets the user edit or remove a row from a tap menu. The adapter holds the caller's
 * list itself, so addItem, setDataSet and the remove action all read and change that same list.
 * Tapping a card inside StockCountingActivity opens a popup whose choices call back into that
 * activity. Removal updates the activity first, then this list and the RecyclerView, then the
 * activity's empty view.
 */
package il.co.dalvinor.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.ux.StockCountingActivity;
import il.co.dalvinor.ux.ViewAnimationUtils;

import java.util.List;

public class StockCountingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, not copied, so it must support add and remove, and changes
     * made here show up in the caller's list.
     */
    private List<Item> mDataSet;

    public StockCountingAdapter(List<Item> dataSet) {
        mDataSet = dataSet;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return new ViewHolder(new CardView(parent.getContext()));

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        Item item = mDataSet.get(position);

        viewHolder.mItemName.setText(item.getItemName());
        viewHolder.mQuantity.setText(item.getQuantity());
        Typeface typeface = Typeface.DEFAULT_BOLD;
        viewHolder.mQuantity.setTypeface(typeface);

        viewHolder.cardView.setCardBackgroundColor(Color.WHITE);

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setDataSet(List<Item> dataSet) {
        mDataSet = dataSet;
        // A whole new list replaces the old one, so RecyclerView is told that everything changed
        // rather than which rows moved.
        notifyDataSetChanged();
    }

    public void addItem(Item item) {
        // New items go to index 0 and only that insertion is announced, so existing rows shift
        // down by one and are not all rebound.
        mDataSet.add(0, item);
        notifyItemInserted(0);
    }


    private void openPopupMenu(final Item item, View v, int position) {
        // This is called with false when the menu opens and with true from the dismiss listener,
        // so the two calls bracket the time the menu is open.
        ViewAnimationUtils.animateViewColor(v, false);
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);

        // Ids 0 and 1 are the values the switch below uses to choose between the quantity dialog
        // and removing the row.
        popupMenu.getMenu().add(0, 0, 0, "ערוך כמות");
        popupMenu.getMenu().add(0, 1, 1, "הסר שורה");

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case 0:
                    ((StockCountingActivity) v.getContext()).selectQuantityDialog(item, position);
                    return true;

                // The activity drops the item first, then this list loses the same index and
                // RecyclerView animates it out. The empty view is checked last, because the list
                // may now have zero rows. The position was captured at tap time, so it must still
                // point to this row when the menu item is chosen.
                case 1:
                    ((StockCountingActivity) v.getContext()).removeItem(item);
                    mDataSet.remove(position);
                    notifyItemRemoved(position);

                    ((StockCountingActivity) v.getContext()).setEmptyViewVisibility();
                    return true;

                default:
                    return false;
            }

        });

        popupMenu.show();

        popupMenu.setOnDismissListener(menu -> {
            ViewAnimationUtils.animateViewColor(v, true);
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView mItemName;
        TextView mQuantity;
        CardView cardView;
        LinearLayout linearLayout;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view;
            cardView.setRadius(0);
            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout = new LinearLayout(view.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int pixelPadding = AppUtils.dp2px(view.getContext(), 16);
            linearLayout.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);
            // The theme's selectableItemBackground attribute is resolved to a resource id so the
            // row shows the platform's touch feedback.
            TypedValue outValue = new TypedValue();
            view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            linearLayout.setBackgroundResource(outValue.resourceId);

            mItemName = new TextView(view.getContext());
            mItemName.setLines(1);
            mItemName.setMaxLines(1);
            mItemName.setEllipsize(TextUtils.TruncateAt.END);
            // Weight 1 with full width lets the name fill whatever space the quantity leaves. A
            // long name is cut to one line ending in an ellipsis, so it cannot push the quantity
            // out of the row.
            mItemName.setGravity(Gravity.RIGHT);
            mItemName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout.LayoutParams linearLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pixelPadding = AppUtils.dp2px(view.getContext(), 16);
            linearLayoutParams.rightMargin = pixelPadding;

            mQuantity = new TextView(view.getContext());
            mQuantity.setLayoutParams(linearLayoutParams);
            linearLayout.addView(mQuantity);
            linearLayout.addView(mItemName);
            cardView.addView(linearLayout);


            // The popup opens only inside StockCountingActivity, because every menu action casts
            // the context to that class. The item is found by adapter position, while the index
            // used for removal is the layout position.
            view.setOnClickListener(view1 -> {
                if (view1.getContext() instanceof StockCountingActivity) {
                    openPopupMenu(mDataSet.get(getAdapterPosition()), view, getLayoutPosition());

                }
            });
        }
    }
}
