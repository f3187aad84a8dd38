/*
 * Shows a list of Apk entries as numbered card rows and lets the user confirm one of them.
 * onCreateViewHolder inflates a row, and myViewHolder caches its views. onBindViewHolder fills
 * those views from mDataSet and adds a click listener that builds a confirmation Dialog over
 * mActivity. Only that dialog's OK button passes the row's Apk to the OnSelected callback; cancel
 * just closes it.
 */
package il.co.dalvinor.ux.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.Apk;

import java.util.List;

public class ApkAdapter extends RecyclerView.Adapter<ApkAdapter.myViewHolder> {

    /**
     * Read by getItemCount and onBindViewHolder; when it is null the list shows no rows.
     */
    List<Apk> mDataSet;
    /**
     * Set on each row tap to the tapped entry so the dialog's texts come from it; the OK handler
     * reads mDataSet again by position instead.
     */
    private Apk currentApk;
    private Activity mActivity;
    OnSelected callback;

    public ApkAdapter(Activity activity , List<Apk> dataSet,OnSelected callback ) {
        this.mDataSet = dataSet;
        this.mActivity=activity;
        this.callback=callback;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create new view

        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apk_row,parent,false);
        myViewHolder holder = new myViewHolder(itemLayoutView);
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, final int position) {
        // Stripes rows by index: position 0 is white, position 1 is the light grey 0xffeeeeee, and
        // position 2 is white again.
        holder.cardView.setCardBackgroundColor((position % 2 == 0) ? Color.WHITE : 0xffeeeeee);

        // The shown number is 1-based, so position 0 displays "1".
        holder.positionTV.setText(String.valueOf(position + 1));
        holder.apkNameTV.setText(mDataSet.get(position).getFileName());
        holder.apkFolderTV.setText(mDataSet.get(position).getFolderName());


        //click item row in recycler for show dialog confirm
        holder.cardView.setOnClickListener((View view) -> {

                currentApk = mDataSet.get(position);
                Dialog dialog = new Dialog(mActivity);
                dialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.confirm_dowmload_old_apk, null));

                // The dialog takes half the screen width and 30% of its height; on a 1080×1920
                // screen that is 540×576 pixels.
                int width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.50);
                int height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.30);

                dialog.getWindow().setLayout(width, height);

                MaterialButton okButton = (MaterialButton) dialog.findViewById(R.id.dip_ok_btn);
                MaterialButton cancelButton = (MaterialButton) dialog.findViewById(R.id.dip_cancel_btn);

                TextView fileNameTV = dialog.findViewById(R.id.tv_file_name);
                TextView folderNameTV = dialog.findViewById(R.id.tv_folder_name);

                fileNameTV.setText(currentApk.getFileName());
                folderNameTV.setText(currentApk.getFolderName());

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this button reports the choice, using the position captured when
                        // the row was bound.
                        callback.onSelectApk(mDataSet.get(position));
                        dialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so RecyclerView never asks to bind a row.
        return (mDataSet != null ? mDataSet.size() : 0);
    }

    /**
     * Caches the four row views once per inflated row, so binding does not repeat findViewById.
     */
    public class myViewHolder extends RecyclerView.ViewHolder {
     CardView cardView;
     TextView apkNameTV;
     TextView apkFolderTV;
     TextView positionTV;

        public myViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            apkNameTV = itemView.findViewById(R.id.tv_apk_name);
            apkFolderTV = itemView.findViewById(R.id.tv_apk_folder);
            positionTV = itemView.findViewById(R.id.tv_position);

        }
    }


    //Interface

    public interface OnSelected {
        /**
         * Called with the Apk whose confirmation dialog was accepted.
         */
        void onSelectApk(Apk apk);
    }
}
