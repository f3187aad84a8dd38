/*
 * Shows one row per document entry with three equal-width text columns: document type name, amount
 * with two decimals, and customer name. Tapping a row passes its bound index to the hosting
 * DashboardActivity through setGraphPosition. setPosition stores the highlighted index and rebinds
 * every row, so only the row whose index matches gets the grey background. The click handler casts
 * the row's context to DashboardActivity, so this adapter only works inside that activity.
 * setDataSet swaps the list and redraws all rows.
 */
package il.co.dalvinor.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentList;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.ux.dashboard.DashboardActivity;

import java.util.List;
import java.util.Locale;

public class GraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private List<DocumentList.Data.List> mDataSet;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setPosition is called.
	 */
	private int position;

	public GraphAdapter(List<DocumentList.Data.List> mDataSet)
	{
		this.mDataSet = mDataSet;
	}


	/**
	 * Each row is a bare LinearLayout built in code; the holder creates its children.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {return new ViewHolder(new LinearLayout(parent.getContext()));}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos)
	{
		ViewHolder viewHolder = (ViewHolder) holder;
		// A null customer name is shown as an empty string.
		viewHolder.agentName.setText(mDataSet.get(pos).customer_name != null ? mDataSet.get(pos).customer_name : "");
		// Uses the device locale, so 12.5 appears as "12.50" with a dot separator or "12,50" with
		// a comma separator.
		viewHolder.docTotal.setText(String.format(Locale.getDefault(), "%.2f", mDataSet.get(pos).amount));
		viewHolder.docName.setText(mDataSet.get(pos).document_type_name);
		// The index captured here is the bind-time position, and it is the value handed to the
		// activity on tap.
		viewHolder.mainLayout.setOnClickListener(view -> ((DashboardActivity) viewHolder.itemView.getContext()).setGraphPosition(pos));

		// Both branches set a colour because holders are recycled; without the else, a reused row
		// would keep an old highlight. Either colour replaces the ripple background set in the
		// holder constructor.
		if(position == pos)
			viewHolder.mainLayout.setBackgroundColor(0xFFB1B1B1);
		else
			viewHolder.mainLayout.setBackgroundColor(0x00000000);
	}

	@Override
	public int getItemCount() {return mDataSet.size();}

	public void setDataSet(List<DocumentList.Data.List> dataSet)
	{
		this.mDataSet = dataSet;
		notifyDataSetChanged();
	}

	public void setPosition(int pos)
	{
		this.position = pos;
		// A full rebind is needed so the old highlighted row is cleared as well as the new one
		// painted.
		notifyDataSetChanged();
	}


	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout mainLayout;
		private TextView     docName, docTotal, agentName;

		public ViewHolder(View itemView)
		{
			super(itemView);

			mainLayout = (LinearLayout) itemView;
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mainLayout.setLayoutParams(mLayoutParams);
			mainLayout.setPadding(0, AppUtils.dp2px(itemView.getContext(), 8), 0, AppUtils.dp2px(itemView.getContext(), 8));



			docName = new TextView(itemView.getContext());
			docTotal = new TextView(itemView.getContext());
			agentName = new TextView(itemView.getContext());

			// Each child has weight 1 and a match-parent width, so the three columns share the row
			// width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT,
					1);

			docName.setLayoutParams(params);
			docTotal.setLayoutParams(params);
			agentName.setLayoutParams(params);

			docName.setGravity(Gravity.CENTER);
			docTotal.setGravity(Gravity.CENTER);
			// The customer name sits against the right edge, with 8dp of padding on that side.
			agentName.setGravity(Gravity.RIGHT);

			agentName.setPadding(0, 0, AppUtils.dp2px(itemView.getContext(), 8), 0);

			mainLayout.addView(docName);
			mainLayout.addView(docTotal);
			mainLayout.addView(agentName);

			// Resolves the theme's selectableItemBackground for touch feedback until
			// onBindViewHolder replaces it with a solid colour.
			TypedValue outValue = new TypedValue();
			mainLayout.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			mainLayout.setBackgroundResource(outValue.resourceId);
		}
	}
}
