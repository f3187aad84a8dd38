package il.co.dalvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.TimeClock;

import il.co.dalvinor.R;

import java.util.ArrayList;

/**
 * Lists time clock entries: agent, time, date and status, plus an enter or exit icon.
 */
public class TimeClockAdapter
        extends
        RecyclerView.Adapter<TimeClockAdapter.ViewHolder> {
    private ArrayList<TimeClock> mDataSet;
    private Activity mActivity;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder
            extends RecyclerView.ViewHolder {
        TextView time_clock_agent;
        TextView time_clock_time;
        TextView time_clock_date;
        TextView time_clock_status;
        ImageView time_clock_image;

        public ViewHolder(View itemView) {
            super(itemView);

            time_clock_status = itemView.findViewById(R.id.time_clock_status);
            time_clock_time = itemView.findViewById(R.id.time_clock_time);
            time_clock_date = itemView.findViewById(R.id.time_clock_date);
            time_clock_agent = itemView.findViewById(R.id.time_clock_agent);
            time_clock_image = itemView.findViewById(R.id.time_clock_image);

            // This click listener is empty, so tapping a row does nothing.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }
            );

        }
    }

    public TimeClockAdapter(Activity context,
                            ArrayList<TimeClock> data) {
        mActivity = context;
        mDataSet = data;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
// Create a new view.
        View v = (View) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_time_clock,
                        parent,
                        false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder,
                                 int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.time_clock_agent.setText(mDataSet.get(position).getAgentName());
        holder.time_clock_time.setText(mDataSet.get(position).getTime());
        holder.time_clock_date.setText(mDataSet.get(position).getDate());
        holder.time_clock_status.setText(mDataSet.get(position).getStatus());
        // Only an exact match of the status with the entry string picks the enter icon. Any other
        // status, including an empty one, gets the exit icon. A null status throws
        // NullPointerException here, because equals is called on it.
        holder.time_clock_image.setImageResource(mDataSet.get(position).getStatus().equals("כניסה")?R.drawable.ic_enter_black_24dp:R.drawable.ic_exit_black_24dp);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

}
