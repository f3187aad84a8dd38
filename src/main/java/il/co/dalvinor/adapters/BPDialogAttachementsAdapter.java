/*
 * Lists file attachments in a RecyclerView and starts a fetch of the tapped file. Each row shows
 * six fields of a FileAttachment. The view holder only forwards clicks to a MyViewHolderClicks
 * built in onCreateViewHolder, so the click logic lives in the adapter. On a tap that logic turns
 * the row view into a position through the RecyclerView passed to the constructor, reads the
 * attachment at that position and runs Task_Get_Attachet_File with its entry, line, name and
 * extension.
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

public class BPDialogAttachementsAdapter extends RecyclerView.Adapter<BPDialogAttachementsAdapter.ItemsViewHolder>{
	private ArrayList<FileAttachment> fileAttachmentList;
	private Activity context;
	/**
	 * This is the RecyclerView the click handlers use to turn a row view into a list position. It
	 * has to be the view this adapter is attached to, or the positions will not match
	 * fileAttachmentList.
	 */
	private RecyclerView recyclerView;
	/**
	 * Only the holder created last is kept here, because each onCreateViewHolder call overwrites
	 * it.
	 */
	private ItemsViewHolder holder;

	public BPDialogAttachementsAdapter(Activity context, ArrayList<FileAttachment> fileAttachmentList, RecyclerView recyclerView) {
		this.fileAttachmentList = fileAttachmentList;
		this.context = context;
		this.recyclerView = recyclerView;
	}

	@Override
	public BPDialogAttachementsAdapter.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_attachment_single_item_layout, parent, false);

		holder = new BPDialogAttachementsAdapter.ItemsViewHolder(context, view, new BPDialogAttachementsAdapter.ItemsViewHolder.MyViewHolderClicks() {
			@Override
			public void onShortClick(View caller) {
				// The position is looked up at click time rather than captured when the holder is
				// created, because RecyclerView reuses a holder for different rows.
				int pos = recyclerView.getChildLayoutPosition(caller);
				FileAttachment fileAttachment = fileAttachmentList.get(pos);
				// The task takes all its arguments as strings in this order: the literal "token",
				// entry number, line, file name and extension. The two numeric values go through
				// String.valueOf.
				new Task_Get_Attachet_File(context).execute("token",String.valueOf(fileAttachment.getAbsEntry()),String.valueOf(fileAttachment.getLine()),fileAttachment.getFileName(),fileAttachment.getFileExt());
			}

			@Override
			public void onLongClick(View caller) {
				recyclerView.getChildLayoutPosition(caller);
			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(BPDialogAttachementsAdapter.ItemsViewHolder holder, int position) {
		// Each field is read from the attachment at this position. The entry number and line are
		// turned into text with String.valueOf before setText.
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

	/**
	 * As a static nested class the holder keeps no reference to the adapter. All click behaviour
	 * reaches it through the MyViewHolderClicks passed to the constructor.
	 */
	public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		CardView cv;
		TextView AbsEntry;
		TextView Date;
		TextView FileExt;
		TextView FileName;
		TextView Line;
		TextView trgtPath;
		Context context;
		ImageView attachmentImageView;
		public BPDialogAttachementsAdapter.ItemsViewHolder.MyViewHolderClicks myViewHolderClicks;

		public interface MyViewHolderClicks {
			void onShortClick(View caller);
			void onLongClick(View caller);
		}

		ItemsViewHolder(Context context, View itemView, BPDialogAttachementsAdapter.ItemsViewHolder.MyViewHolderClicks clicks) {
			super(itemView);
			cv = (CardView) itemView.findViewById(R.id.file_attachment_card);
			AbsEntry = (TextView) itemView.findViewById(R.id.file_attachment_AbsEntry_tv);
			Date = (TextView) itemView.findViewById(R.id.file_attachment_Date_tv);
			FileExt = (TextView) itemView.findViewById(R.id.file_attachment_FileExt_tv);
			FileName = (TextView) itemView.findViewById(R.id.file_attachment_FileName_tv);
			Line = (TextView) itemView.findViewById(R.id.file_attachment_Line_tv);
			trgtPath = (TextView) itemView.findViewById(R.id.file_attachment_trgtPath_tv);
			attachmentImageView = (ImageView) itemView.findViewById(R.id.bpPhoto);
			this.context = context;
			myViewHolderClicks = clicks;
			// Both listeners sit on the whole row, so the view passed on to the click callbacks is
			// itemView. That is the direct child that getChildLayoutPosition expects.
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
			// Returning true marks the long press as handled, so Android does not also fire a
			// short click for it.
			return true;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * This returns the adapter's own list, not a copy. Changes made through it show only after a
	 * notify call on the adapter.
	 */
	public ArrayList<FileAttachment> getList(){
		return fileAttachmentList;
	}

}
