/*
 * Lists contact people as cards showing name, card name and cellular number with a fixed person
 * icon, and opens a details dialog for the tapped contact. Each ItemsViewHolder forwards taps on
 * its item view to a MyViewHolderClicks callback built in onCreateViewHolder. That callback maps
 * the tapped view back to a list index through the RecyclerView given to the constructor, so that
 * RecyclerView must be the one displaying this adapter.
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

public class ContactPersonActivityAdapter extends RecyclerView.Adapter<ContactPersonActivityAdapter.ItemsViewHolder> {
    private Activity context;
    /**
     * Holds only the most recently created view holder, since each onCreateViewHolder call
     * overwrites it.
     */
    private ItemsViewHolder holder;
    private RecyclerView recyclerView;

    private ArrayList<ContactPerson> contactPersons;

    public ContactPersonActivityAdapter(Activity context, ArrayList<ContactPerson> contactPersons, RecyclerView recyclerView) {
        this.contactPersons = contactPersons;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_single_item_layout, parent, false);
        // A new callback is made for each holder and captures the adapter's list and RecyclerView,
        // so each lookup reads the current contents of contactPersons.
        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // caller is the holder's item view, so its layout position in recyclerView is the
                // index of the tapped card in contactPersons.
                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                ContactPerson c = contactPersons.get(itemPosition);
                new ContactDetails_Dialog(context, c).show();
            }

            @Override
            public void onLongClick(View caller) {
                int itemPosition = recyclerView.getChildLayoutPosition(caller);

            }
        });

        return holder;
    }


    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        holder.contact_person_name.setText(contactPersons.get(position).getName());
        holder.contact_person_card_code.setText(contactPersons.get(position).getCardName());
        holder.contact_person_cellolar.setText(contactPersons.get(position).getCellolar());
        // Every row gets the same person icon rather than a per-contact image.
        holder.contact_person_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_black_24dp));
    }


    @Override
    public int getItemCount() {
        return contactPersons.size();
    }


    /**
     * Static nested class, so it cannot reach adapter state and depends on the callback passed in
     * for any list access.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView contact_person_name, contact_person_card_code, contact_person_cellolar;
        ImageView contact_person_ImageView;
        public MyViewHolderClicks myViewHolderClicks;
        Context context;
        CardView cv;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            cv = itemView.findViewById(R.id.cp_single_item_layout_cv);
            contact_person_name = itemView.findViewById(R.id.cp_single_item_layout_name);
            contact_person_card_code = itemView.findViewById(R.id.cp_single_item_layout_card_code);
            contact_person_cellolar = itemView.findViewById(R.id.cp_single_item_layout_cellolar);
            contact_person_ImageView = itemView.findViewById(R.id.cp_single_item_layout_photo);
            this.context = context;
            this.myViewHolderClicks = myViewHolderClicks;


            // The whole card view is the target for both short and long presses.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press, so no short click follows it.
            return true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the adapter's own list object, not a copy, so changes made through it alter what the
     * adapter shows after a notify call.
     */
    public ArrayList<ContactPerson> getList() {
        return this.contactPersons;
    }


}
