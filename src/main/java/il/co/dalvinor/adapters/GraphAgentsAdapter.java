/*
 * Lists BPCard entries as one checkbox per row, labelled with the card name and ticked from the
 * card's checked flag. Toggling a checkbox writes the new state back into the BPCard in the
 * adapter's list. The selection therefore lives in the list objects, and getDataSet returns that
 * same list to callers. setDataSet swaps the list and rebinds every row.
 */
package il.co.dalvinor.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import java.util.List;

public class GraphAgentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<BPCard> mDataSet;

	public GraphAgentsAdapter(List<BPCard> dataSet)
	{
		this.mDataSet = dataSet;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {return new ViewHolder(new LinearLayout(parent.getContext()));}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ViewHolder viewHolder = (ViewHolder) holder;
		BPCard     bpCard     = mDataSet.get(position);

		viewHolder.checkBox.setText(bpCard.getCardName());
		// The old listener is removed before the checked state is set, so neither listener fires
		// during bind.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(bpCard.isChecked());
		// The position is read when the user taps, not at bind time, so the toggle updates
		// whichever item the holder currently shows even if rows have shifted.
		viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mDataSet.get(viewHolder.getAdapterPosition()).setChecked(isChecked));
	}

	@Override
	public int getItemCount() {return mDataSet.size();}

	public void setDataSet(List<BPCard> dataSet)
	{
		this.mDataSet = dataSet;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list reference, including the user's checked changes.
	 */
	public List<BPCard> getDataSet() {return mDataSet;}

	@Override
	public int getItemViewType(int position)
	{
		// Every row uses the same view type, 1.
		return 1;
	}


	class ViewHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout linearLayout;
		private CheckBox     checkBox;

		public ViewHolder(View itemView)
		{
			super(itemView);

			linearLayout = (LinearLayout) itemView;
			// The row and its checkbox share these params: full width, height wrapping the
			// content.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layoutParams);
			int padding1 = AppUtils.dp2px(itemView.getContext(), 8);
			int padding2 = AppUtils.dp2px(itemView.getContext(), 16);
			// 16dp of left and right padding, 8dp of top and bottom padding.
			linearLayout.setPadding(padding2, padding1, padding2, padding1);


			checkBox = new CheckBox(itemView.getContext());
			checkBox.setLayoutParams(layoutParams);
			checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			linearLayout.addView(checkBox);
		}
	}
}
