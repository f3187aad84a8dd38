/*
 * Lists Item objects in a RecyclerView for choosing an item in the storage report, showing code,
 * name and a round thumbnail on each row. When a search text was given, every case-insensitive
 * occurrence of it in the name and in the code is highlighted in yellow. A row whose code is "-1"
 * shows a fixed prompt in place of its code. Tapping a row hands the tapped Item to
 * StorageReportActivity.set_item_selected, but only when the hosting activity is that class.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.CircleTransform;
import il.co.dalvinor.ux.reports.StorageReportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemListStorageAdapter extends RecyclerView.Adapter<ItemListStorageAdapter.ViewHolder> {
    private ArrayList<Item> mDataset;
    private Activity mActivity;
    /**
     * Search text fixed at construction; null turns off all highlighting.
     */
    private String searched_char;

    public ItemListStorageAdapter(Activity mActivity, ArrayList<Item> mDataset, String searched_char) {
        this.mActivity = mActivity;
        this.mDataset = mDataset;
        this.searched_char = searched_char;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemListStorageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_storage_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemListStorageAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.dialog_storage_item_id.setText(mDataset.get(position).getItemCode().equals("-1") ? "בחר להצגת כל הפריטים" : mDataset.get(position).getItemCode());
        holder.dialog_storage_item_name.setText(mDataset.get(position).getItemName());

        // Loads the image from a local file path, scales it to 100 by 100 with centre crop, makes
        // it round with CircleTransform, and fills the ImageView when loading ends.
        Picasso.get()
                .load(new File(mDataset.get(position).getItemImageLink()))
                .resize(100, 100)
                .centerCrop()
                .transform(new CircleTransform())
                .into(holder.dialog_storage_item_image);

        // The text is replaced only when the name contains the search text. The span is built on
        // the lowercased name, so a matching row shows its name in lower case: with search "cup",
        // "Blue Cup" is shown as "blue cup" with "cup" highlighted. Pattern.quote makes the search
        // literal, so "." or "(" match only themselves.
        if (searched_char != null) {
            String yourString = mDataset.get(position).getItemName();
            if (yourString.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(yourString.toLowerCase());
                Pattern wordToFind = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = wordToFind.matcher(yourString.toLowerCase());
                while (match.find()) {
                    // The highlight ends at the search text's length from each match start.
                    // 0xFFFFFF00 is opaque yellow in ARGB.
                    WordToSpan.setSpan(new BackgroundColorSpan(0xFFFFFF00), match.start(), match.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.dialog_storage_item_name.setText(WordToSpan);
            }
        }


        // Runs after the name step and works the same way on the code. With code "-1" and search
        // "-", this replaces the fixed prompt with a highlighted "-1".
        if (searched_char != null) {
            String yourString = mDataset.get(position).getItemCode();
            if (yourString.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(yourString.toLowerCase());
                Pattern wordToFind = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = wordToFind.matcher(yourString.toLowerCase());
                while (match.find()) {
                    WordToSpan.setSpan(new BackgroundColorSpan(0xFFFFFF00), match.start(), match.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.dialog_storage_item_id.setText(WordToSpan);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dialog_storage_item_name, dialog_storage_item_id;
        ImageView dialog_storage_item_image;

        public ViewHolder(View v) {
            super(v);
            dialog_storage_item_name = (TextView) v.findViewById(R.id.dialog_storage_item_name);
            dialog_storage_item_id = (TextView) v.findViewById(R.id.dialog_storage_item_id);
            dialog_storage_item_image = (ImageView) v.findViewById(R.id.dialog_storage_item_image);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps in any other activity do nothing.
                    if (mActivity instanceof StorageReportActivity)
                        ((StorageReportActivity) mActivity).set_item_selected(mDataset.get(getAdapterPosition()));
                }
            });
        }
    }
}
