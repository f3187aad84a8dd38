/*
 * Shows a list of appointment records in a RecyclerView, one row per record inflated from
 * list_appointment. onBindViewHolder copies seven fields of the record at each position into the
 * row's text views and makes a tap on the row hand that record to the optional Callback.
 * setDataSet swaps in a whole new list and has every row redrawn.
 */
package il.co.dalvinor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.tracks.AppointmentList;

import il.co.dalvinor.R;

import java.util.List;

public class AppointmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The list is held by reference. getItemCount and onBindViewHolder read it as it is at that
	 * moment, so changes the caller makes to it show only after a notify call such as the one in
	 * setDataSet.
	 */
	private List<AppointmentList.Data> mDataSet;
	private Callback mListener;

	public AppointmentListAdapter(List<AppointmentList.Data> dataSet,Callback listener) {
		mDataSet = dataSet;
		mListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_appointment, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		// The cast holds because onCreateViewHolder only ever returns this class's ViewHolder,
		// whatever the view type.
		ViewHolder viewHolder = (ViewHolder) holder;
		AppointmentList.Data data = mDataSet.get(i);

		viewHolder.address.setText(data.address);
		viewHolder.description.setText(data.description);
		// String.valueOf turns each of these fields into text, whatever its type, before it is
		// shown.
		viewHolder.appointment_id.setText(String.valueOf(data.appointment_id));
		viewHolder.start_date.setText(String.valueOf(data.start_date));
		viewHolder.start_time.setText(String.valueOf(data.start_time));
		viewHolder.end_date.setText(String.valueOf(data.end_date));
		viewHolder.end_time.setText(String.valueOf(data.end_time));

		// The lambda captures the record bound at this position, so a tap reports the record shown
		// in the row. When no listener was given, taps are ignored.
		viewHolder.itemView.setOnClickListener(v -> {
			if(mListener != null){
				mListener.onItemClick(data);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDataSet.size();
	}

	/**
	 * The new list replaces the old reference. notifyDataSetChanged then rebinds every visible
	 * row, since no per-item change is computed.
	 */
	public void setDataSet(List<AppointmentList.Data> dataSet){
		mDataSet = dataSet;
		notifyDataSetChanged();
	}

	public interface Callback {
		void onItemClick(AppointmentList.Data data);
	}

	public class ViewHolder extends RecyclerView.ViewHolder{

		private TextView address;
		private TextView description;
		private TextView appointment_id;
		private TextView start_date;
		private TextView start_time;
		private TextView end_date;
		private TextView end_time;

		public ViewHolder(View itemView) {
			super(itemView);

			address = (TextView) itemView.findViewById(R.id.address);
			description = (TextView) itemView.findViewById(R.id.description);
			appointment_id = (TextView) itemView.findViewById(R.id.appointment_id);
			start_date = (TextView) itemView.findViewById(R.id.start_date);
			start_time = (TextView) itemView.findViewById(R.id.start_time);
			end_date = (TextView) itemView.findViewById(R.id.end_date);
			end_time = (TextView) itemView.findViewById(R.id.end_time);
		}
	}
}
