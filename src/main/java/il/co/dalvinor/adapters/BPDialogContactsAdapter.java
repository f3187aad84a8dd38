/*
 * Lists contact persons in a RecyclerView. Each row shows the contact's name, card code and cell
 * number with a fixed person icon. A tap opens a ContactDetails_Dialog for that contact. The
 * holder forwards clicks to a MyViewHolderClicks made in onCreateViewHolder, and that callback
 * turns the row into a position through the RecyclerView from the constructor, then reads
 * contactPersons at that position.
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

import quatevo.easy_sale.co.il.quatevo_lib.objects.ContactPerson;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.ContactDetails_Dialog;

import java.util.ArrayList;

public class BPDialogContactsAdapter extends RecyclerView.Adapter<BPDialogContactsAdapter.ItemsViewHolder> {
	private ArrayList<ContactPerson> contactPersons;
	/**
	 * The Activity is both the owner of the details dialogs and the source of the icon drawable. A
	 * dialog needs an Activity context to be shown.
	 */
	private Activity context;
	private RecyclerView recyclerView;
	private ItemsViewHolder holder;

	public BPDialogContactsAdapter(Activity context, ArrayList<ContactPerson> contactPersons, RecyclerView recyclerView) {
		this.contactPersons = contactPersons;
		this.context = context;
		this.recyclerView = recyclerView;
	}

	@Override
	public BPDialogContactsAdapter.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_single_item_layout, parent, false);
		holder = new ItemsViewHolder(context, view, new ItemsViewHolder.MyViewHolderClicks() {
			@Override
			public void onShortClick(View caller) {
				// The position is read at click time because holders are recycled across rows. It
				// indexes contactPersons, which must match what the RecyclerView is showing.
				int pos = recyclerView.getChildLayoutPosition(caller);
				ContactPerson contactPerson = contactPersons.get(pos);
				// Each tap builds and shows a new dialog for the tapped contact.
				ContactDetails_Dialog contactDetails_dialog = new ContactDetails_Dialog(context, contactPerson);
				contactDetails_dialog.show();
			}

			@Override
			public void onLongClick(View caller) {
				recyclerView.getChildLayoutPosition(caller);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BPDialogContactsAdapter.ItemsViewHolder holder, int position) {
		holder.contact_person_name.setText(contactPersons.get(position).getName());
		holder.contact_person_card_code.setText(contactPersons.get(position).getCardCode());
		holder.contact_person_cellolar.setText(contactPersons.get(position).getCellolar());
		// Every row gets the same icon. It is set again on each bind, so a recycled row never
		// keeps another image.
		holder.contact_person_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_black_24dp));
	}

	@Override
	public int getItemCount() {
		return contactPersons.size();
	}

	/**
	 * This is a static holder with no link to the adapter. Taps and long presses on the whole row
	 * are passed on to the MyViewHolderClicks given at construction.
	 */
	public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		CardView cv;
		TextView contact_person_name;
		TextView contact_person_card_code;
		TextView contact_person_cellolar;
		ImageView contact_person_ImageView;
		Context context;
		public MyViewHolderClicks myViewHolderClicks;

		public interface MyViewHolderClicks {
			void onShortClick(View caller);

			void onLongClick(View caller);
		}

		ItemsViewHolder(Context context, View itemView, BPDialogContactsAdapter.ItemsViewHolder.MyViewHolderClicks clicks) {
			super(itemView);

			cv = (CardView) itemView.findViewById(R.id.cp_single_item_layout_cv);
			contact_person_name = (TextView) itemView.findViewById(R.id.cp_single_item_layout_name);
			contact_person_card_code = (TextView) itemView.findViewById(R.id.cp_single_item_layout_card_code);
			contact_person_cellolar = (TextView) itemView.findViewById(R.id.cp_single_item_layout_cellolar);
			contact_person_ImageView = (ImageView) itemView.findViewById(R.id.cp_single_item_layout_photo);
			this.context = context;
			myViewHolderClicks = clicks;
			// Listeners are set on itemView, so the callbacks receive the row view. That lets
			// getChildLayoutPosition resolve its position.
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
			// Returning true consumes the long press, so no short click follows it.
			return true;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * This exposes the adapter's live list rather than a copy.
	 */
	public ArrayList<ContactPerson> getList() {
		return contactPersons;
	}

}
