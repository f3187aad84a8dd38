/*
 * Shows item groups from an ItemGroupList in a RecyclerView dialog, each as the group code in
 * parentheses followed by the name, and reports a tapped group's code to the hosting activity
 * through OnGroups_Dialog_Adapter. A group with code -1 is drawn bold in the primary colour and
 * shows a settings button. That button opens a dialog that reads the boolean
 * "items_catalog_group_selected" from the "settings_preferences" SharedPreferences, saves the
 * user's choice on confirm and reports it through SelectedPriceListSetting. The tap callback casts
 * the activity to OnGroups_Dialog_Adapter, and the settings callback is set only when the context
 * is a Sales activity. setDataSet swaps in a new list and redraws every row.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.sales.Sales;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemsCatalogGroupsDialogAdapter extends RecyclerView.Adapter<ItemsCatalogGroupsDialogAdapter.ItemsViewHolder> {

    /**
     * Holds only the most recently created holder.
     */
    private ItemsViewHolder holder;
    private ItemGroupList itemGroupList;
    private Activity mActivity;
    private RecyclerView recyclerView;
    private SharedPreferences mSettingsPreferences;
    private String searched_char;

    /**
     * Replaces the whole list; notifyDataSetChanged makes every visible row bind again from the
     * new one.
     */
    public void setDataSet(ItemGroupList itemGroupList) {
        this.itemGroupList = itemGroupList;
        notifyDataSetChanged();
    }

    public ItemsCatalogGroupsDialogAdapter(Activity mActivity, RecyclerView recyclerView, ItemGroupList itemGroupList, String searched_char) {
        this.itemGroupList = itemGroupList;
        this.recyclerView = recyclerView;
        this.mActivity = mActivity;
        this.searched_char = searched_char;
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_item_layout, parent, false);
        // Each holder gets a click handler that finds its row with getChildLayoutPosition on the
        // RecyclerView given to the constructor, so that must be the view showing this adapter.
        holder = new ItemsViewHolder(mActivity, view, new ItemsViewHolder.MyViewHolderClicks() {
            public void onShortClick(View caller) {
                int pos = recyclerView.getChildLayoutPosition(caller);

                // The cast below throws ClassCastException if the activity does not implement
                // OnGroups_Dialog_Adapter.
                ItemGroup item = itemGroupList.getItemGroupsList().get(pos);
                ((OnGroups_Dialog_Adapter) mActivity).onGroups_Dialog_Adapter_Dismissed(item.getItmsGrpCod());
            }

            public void onLongClick(View caller) {
                int pos = recyclerView.getChildLayoutPosition(caller);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {

        // For code 12 and name "Tools" the text is "(12)Tools", with no space. A group with code
        // -1 shows only its name.
        int group_code = itemGroupList.getItemGroupsList().get(position).getItmsGrpCod();
        if (group_code != -1)
            holder.groupName.setText("(" + itemGroupList.getItemGroupsList().get(position).getItmsGrpCod() + ")" + itemGroupList.getItemGroupsList().get(position).getItmsGrpNam());
        else
            holder.groupName.setText(itemGroupList.getItemGroupsList().get(position).getItmsGrpNam());

        // A match replaces the whole text with the lowercased name alone, so the "(code)" prefix
        // is lost: with search "to", "(12)Tools" becomes "tools" with "to" highlighted.
        if (searched_char != null) {
            String yourString = itemGroupList.getItemGroupsList().get(position).getItmsGrpNam();
            if (yourString.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable WordToSpan = Spannable.Factory.getInstance().newSpannable(yourString.toLowerCase());
                Pattern wordToFind = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher match = wordToFind.matcher(yourString.toLowerCase());
                while (match.find()) {
                    WordToSpan.setSpan(new BackgroundColorSpan(0xFFFFFF00), match.start(), match.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.groupName.setText(WordToSpan);
            }
        }

        // Colour, typeface and button visibility are set in both branches because holders are
        // recycled, and a style left unset would carry over from the previous row.
        if (group_code == -1) {
            holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.ColorPrimary));
            holder.groupName.setTypeface(null, Typeface.BOLD);
            holder.setting.setVisibility(View.VISIBLE);
        } else {
            holder.groupName.setTextColor(Color.DKGRAY);
            holder.groupName.setTypeface(null, Typeface.NORMAL);
            holder.setting.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the current group list.
        return itemGroupList.getItemGroupsList().size();
    }

    /**
     * Forwards row clicks and long clicks to the MyViewHolderClicks built by the adapter, and owns
     * the settings dialog opened from the settings button.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public MyViewHolderClicks myViewHolderClicks;
        LinearLayout parent;
        ImageButton setting;
        TextView groupName;
        Context context;
        SelectedPriceListSetting callback;
        /**
         * The setting being edited, loaded from preferences each time the dialog opens and saved
         * only on confirm.
         */
        boolean radioGroupSettingCatalogGroupSelectedId;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks thisItemsViewHolderClicks) {
            super(itemView);
            setting = itemView.findViewById(R.id.button_custom_setting);
            groupName = itemView.findViewById(R.id.group_name_tv);
            parent = itemView.findViewById(R.id.parent);
            this.context = context;
            // Sales must implement SelectedPriceListSetting or this cast throws. For any other
            // context, callback stays null.
            if (context instanceof Sales)
                callback = (SelectedPriceListSetting) context;
            this.myViewHolderClicks = thisItemsViewHolderClicks;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // A new dialog is built on every tap, using the tapped view's context for the layout
            // and the preferences.
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View alert_view) {
                    Context context = alert_view.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.setting_items_catalog_group_dialog, null);

                    builder.setView(view);
                    final RadioGroup radio_group = view.findViewById(R.id.radio_group);
                    final RadioButton radioPriceListYes = view.findViewById(R.id.radio_button_yes);
                    final RadioButton radioPriceListNo = view.findViewById(R.id.radio_button_no);
                    final FloatingActionButton damtc_dismiss_dialog = view.findViewById(R.id.damtc_dismiss_dialog);
                    final FloatingActionButton damtc_confirm = view.findViewById(R.id.damtc_confirm);

                    SharedPreferences preference = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                    radioGroupSettingCatalogGroupSelectedId = preference.getBoolean("items_catalog_group_selected", false);
                    final SharedPreferences.Editor editor = preference.edit();

                    // The mapping is inverted: stored false, which is also the default when the
                    // key is missing, checks the "yes" button, and stored true checks "no".
                    if (!radioGroupSettingCatalogGroupSelectedId) {
                        radioPriceListYes.setChecked(true);
                        radioPriceListNo.setChecked(false);
                    } else {
                        radioPriceListYes.setChecked(false);
                        radioPriceListNo.setChecked(true);
                    }

                    // The animation style is set on the window attributes before show so it
                    // applies when the dialog opens.
                    final AlertDialog dialog = builder.create();
                    // set the animation style
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

                    // Changing the radio choice only updates the field; nothing is saved until
                    // confirm. Any other checked id leaves the value as it was.
                    radio_group.setOnCheckedChangeListener((group, checkedId) -> {
                        switch (checkedId) {
                            case R.id.radio_button_yes:
                                radioGroupSettingCatalogGroupSelectedId = false;
                                break;

                            case R.id.radio_button_no:
                                radioGroupSettingCatalogGroupSelectedId = true;
                                break;
                        }
                    });

                    // Saves with apply, which writes in the background, then closes the dialog and
                    // reports the saved value to the Sales callback.
                    damtc_confirm.setOnClickListener(confirm_view -> {
                        editor.putBoolean("items_catalog_group_selected", radioGroupSettingCatalogGroupSelectedId);
                        editor.apply();
                        dialog.dismiss();
                        callback.onSelected(radioGroupSettingCatalogGroupSelectedId);
                    });

                    // Closing without confirming leaves the stored preference as it was.
                    damtc_dismiss_dialog.setOnClickListener(dismiss_view -> {
                        dialog.dismiss();
                    });

                    dialog.show();

                }
            });
        }

        @Override
        public void onClick(View view) {

            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            // Returning true marks the long click as handled, so it does not also fire as a short
            // click.
            return true;
        }

        /**
         * Receives the saved "items_catalog_group_selected" value after confirm.
         */
        public interface SelectedPriceListSetting {
            void onSelected(boolean selected);
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }
    }


    /**
     * The hosting activity implements this to receive the code of the tapped group.
     */
    public interface OnGroups_Dialog_Adapter {
        void onGroups_Dialog_Adapter_Dismissed(int group_code);
    }

    /**
     * Returns the live list inside itemGroupList, not a copy.
     */
    public List<ItemGroup> getList() {
        return itemGroupList.getItemGroupsList();
    }
}
