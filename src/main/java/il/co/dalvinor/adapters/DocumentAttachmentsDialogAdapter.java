/*
 * Lists file attachments in a dialog and downloads one when its card is tapped. onCreateViewHolder
 * builds each holder with a MyViewHolderClicks callback that turns the tapped view back into a
 * list index through the RecyclerView. It then starts Task_Get_Attachet_File with that
 * attachment's entry, line, name and extension. onBindViewHolder only copies six fields into text
 * views, and the static holder owns no data and forwards its clicks to the callback.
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

public class DocumentAttachmentsDialogAdapter extends RecyclerView.Adapter<DocumentAttachmentsDialogAdapter.ItemsViewHolder> {

    /**
     * Shared with callers through getList; the adapter never copies it.
     */
    private ArrayList<FileAttachment > fileAttachmentList;
    private RecyclerView recyclerView;
    /**
     * Overwritten by every onCreateViewHolder call, so it holds only the most recently created
     * holder.
     */
    private ItemsViewHolder holder;

    private Activity context;

    public DocumentAttachmentsDialogAdapter(Activity context, ArrayList<FileAttachment> fileAttachmentList, RecyclerView recyclerView)
    {
        this.fileAttachmentList = fileAttachmentList;
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_attachment_single_item_layout, parent, false);
        holder = new ItemsViewHolder(context,v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // Works only when the RecyclerView passed to the constructor is the one showing
                // this adapter; the layout position of the tapped card is used as the index into
                // fileAttachmentList.
                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                FileAttachment item = fileAttachmentList.get(itemPosition);
                // Arguments go in a fixed order: a literal token, AbsEntry, Line, file name and
                // extension, with the two numbers converted to strings.
                new Task_Get_Attachet_File(context).execute("token",
                        String.valueOf(item.getAbsEntry()),
                        String.valueOf(item.getLine()),
                        item.getFileName(),
                        item.getFileExt());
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


        // AbsEntry and Line are numbers and go through String.valueOf, since setText with an int
        // would be taken as a string resource id.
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

    /**
     * Returns the same list the adapter reads, so edits through it change what is shown once the
     * adapter is notified.
     */
    public ArrayList<FileAttachment> getList(){
        return fileAttachmentList;
    }

    /**
     * Static, so it holds no reference to the adapter; all click behaviour comes from the
     * MyViewHolderClicks passed in.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press, so no click is fired for it as well.
            return true;
        }

        public interface MyViewHolderClicks
        {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }

        public MyViewHolderClicks myViewHolderClicks;
        CardView cv;

        TextView AbsEntry;
        TextView Date;
        TextView FileExt;
        TextView FileName;
        TextView Line;
        TextView trgtPath;
        ImageView attachmentImageView;
        Context context;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks clicks) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.file_attachment_card);



            AbsEntry = (TextView)itemView.findViewById(R.id.file_attachment_AbsEntry_tv);
            Date = (TextView)itemView.findViewById(R.id.file_attachment_Date_tv);
            FileExt = (TextView)itemView.findViewById(R.id.file_attachment_FileExt_tv);
            FileName = (TextView)itemView.findViewById(R.id.file_attachment_FileName_tv);
            Line = (TextView)itemView.findViewById(R.id.file_attachment_Line_tv);
            trgtPath = (TextView)itemView.findViewById(R.id.file_attachment_trgtPath_tv);
            attachmentImageView = itemView.findViewById(R.id.bpPhoto);
            this.context = context;

            this.myViewHolderClicks = clicks;

            // The whole item view is the click target, which is why the callback receives that
            // view and can look up its position from it.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


    }
}
