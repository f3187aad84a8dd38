/*
 * Shows FileAttachment records in cards, and on a tap starts a Task_Get_Attachet_File for that
 * attachment with its entry, line, file name and extension. Each holder receives a callback object
 * from onCreateViewHolder and forwards its item view's click and long click to it. The callback
 * maps the tapped view back to a list index through the RecyclerView passed to the constructor.
 * The list is kept and returned by getList by reference.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.FileAttachment;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Attachet_File;

import il.co.dalvinor.R;

import java.util.ArrayList;

public class ItemDetailsDialogAttachmentsAdapter extends RecyclerView.Adapter<ItemDetailsDialogAttachmentsAdapter.ItemsViewHolder> {
    private ArrayList<FileAttachment> fileAttachmentList;
    /**
     * Overwritten by each onCreateViewHolder call, so it refers only to the most recently created
     * holder.
     */
    private ItemsViewHolder holder;
    private Activity context;
    /**
     * Used only to turn a clicked item view into its layout position.
     */
    private RecyclerView recyclerView;

    public ItemDetailsDialogAttachmentsAdapter(Activity context, ArrayList<FileAttachment> list, RecyclerView recyclerView) {
        this.fileAttachmentList = list;
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_attachment_single_item_layout, parent, false);
        // Each new holder gets its own anonymous callback, but all of them share the adapter's
        // list and RecyclerView.
        holder = new ItemsViewHolder(context, view, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                // The view passed in is the holder's item view, because the holder sets its
                // listeners on itemView, so getChildLayoutPosition gives that row's index in
                // fileAttachmentList.
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                FileAttachment fileAttachment = fileAttachmentList.get(itemPosition);
                Task_Get_Attachet_File getAttachment = new Task_Get_Attachet_File(context);
                // Arguments are passed as strings in a fixed order: the literal "token", the entry
                // number, the line number, the file name and the file extension.
                getAttachment.execute("token", String.valueOf(fileAttachment.getAbsEntry()), String.valueOf(fileAttachment.getLine()), fileAttachment.getFileName(), fileAttachment.getFileExt());
            }

            @Override
            public void onLongClick(View caller) {
                recyclerView.getChildLayoutPosition(caller);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        // Numeric fields go through String.valueOf so that setText gets text and not an int, which
        // it would treat as a resource id.
        holder.AbsEntry.setText(String.valueOf(fileAttachmentList.get(position).getAbsEntry()));
        holder.Date.setText(fileAttachmentList.get(position).getDate());
        holder.FileExt.setText(fileAttachmentList.get(position).getFileExt());
        holder.FileName.setText(fileAttachmentList.get(position).getFileName());
        holder.Line.setText(String.valueOf(fileAttachmentList.get(position).getLine()));
        holder.trgtPath.setText(fileAttachmentList.get(position).getTrgtPath());
    }

    @Override
    public int getItemCount() {
        return fileAttachmentList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public ArrayList<FileAttachment> getList() {
        return fileAttachmentList;
    }


    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView AbsEntry, Date, FileExt, FileName, Line, trgtPath;
        ImageView attachmentImageView;

        CardView cv;
        Context context;
        public MyViewHolderClicks myViewHolderClicks;

        /**
         * Both listeners are set on the whole item view, so a tap anywhere on the card reaches the
         * callback.
         */
        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks itemViewHolderClicks) {
            super(itemView);
            cv = itemView.findViewById(R.id.file_attachment_card);
            AbsEntry = itemView.findViewById(R.id.file_attachment_AbsEntry_tv);
            Date = itemView.findViewById(R.id.file_attachment_Date_tv);
            FileExt = itemView.findViewById(R.id.file_attachment_FileExt_tv);
            FileName = itemView.findViewById(R.id.file_attachment_FileName_tv);
            Line = itemView.findViewById(R.id.file_attachment_Line_tv);
            trgtPath = itemView.findViewById(R.id.file_attachment_trgtPath_tv);
            attachmentImageView = itemView.findViewById(R.id.bpPhoto);
            this.context = context;
            this.myViewHolderClicks = itemViewHolderClicks;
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
            // Returning true consumes the long press, so a tap is not also delivered and no
            // download starts.
            return true;
        }

        public static interface MyViewHolderClicks {
            public void onShortClick(View caller);

            public void onLongClick(View caller);
        }
    }
}
