/*
 * Shows device contacts as name and email rows, highlighting in yellow every case-insensitive
 * occurrence of the search text. onBindViewHolder first sets plain text and then, when a search
 * string was given, replaces the name and email with highlighted spans. Tapping a row hands the
 * shown email and the adapter's email_type to EmailDetailsDialog.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.DeviceContacts;
import il.co.dalvinor.services.EmailDetailsDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceContactsAdapter extends RecyclerView.Adapter<DeviceContactsAdapter.ViewHolder>{

    /**
     * Search text to highlight; null turns highlighting off for every row.
     */
    private String searched_char;
    private Activity mActivity;
    private int email_type;

    /**
     * Public and read directly by getItemCount and onBindViewHolder, so changing its contents
     * needs a notify call before the list redraws.
     */
    public ArrayList<DeviceContacts> mDataset;

    public DeviceContactsAdapter(Activity activity, ArrayList<DeviceContacts> mDataset,String search_char,int email_type) {
        this.mActivity = activity;
        this.mDataset = mDataset;
        this.searched_char = search_char;
        this.email_type = email_type;
    }

    @Override
    public DeviceContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_device_contact, parent, false);

        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // Plain text is set first so a recycled holder never keeps spans from an earlier row; the
        // highlight below overwrites it only on a match.
        holder.contact_name.setText(mDataset.get(position).getContact_name());
        holder.contact_email.setText(mDataset.get(position).getContact_email());


        if(searched_char!=null){
            String name = mDataset.get(position).getContact_name();

            if(name.toLowerCase().contains(searched_char.toLowerCase())){
                // The span is built over the lowercased name, so a matching row displays the name
                // in lower case; the match offsets come from the same lowercased string, so they
                // line up with the span text.
                Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(name.toLowerCase());
                // Pattern.quote makes regex characters in the search text match literally, e.g.
                // searching "a.b" does not match "axb".
                Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher( name.toLowerCase());

                while(matcher.find())
                {
                    WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start()+searched_char.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.contact_name.setText(WordtoSpan);

            }

            // The email is checked independently of the name, so a row can have both fields
            // highlighted.
            String email = mDataset.get(position).getContact_email();

            if(email.toLowerCase().contains(searched_char.toLowerCase())){
                Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(email.toLowerCase());
                Matcher matcher = Pattern.compile(Pattern.quote(searched_char.toLowerCase())).matcher( email.toLowerCase());

                while(matcher.find())
                {
                    WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start()+searched_char.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.contact_email.setText(WordtoSpan);
            }

        }


    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView contact_name;
        TextView contact_email;

        public ViewHolder(View v) {
            super(v);
            contact_name = v.findViewById(R.id.contact_name);
            contact_email = v.findViewById(R.id.contact_email);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the text currently shown, so after highlighting this is the lowercased
                    // email.
                    EmailDetailsDialog.set_email(contact_email.getText().toString(),email_type);
                }
            });

        }
    }
}
