/*
 * Shows the item groups read from the local database in a searchable, sortable dialog list. When
 * hosted by Sales, a placeholder group with code -1 for the items selected in the price list is
 * pinned at the top. sort removes it, sorts the rest and then re-inserts it, so it never moves.
 * The sort order comes from a saved preference and is changed from a popup menu. Typing in the
 * search box builds a filtered copy of the full list for display.
 */
package il.co.dalvinor.ux.sales;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;

import java.util.Collections;

public class ItemsCatalog_Groups_Dialog extends DialogFragment {

    private DB_QuateVo_Handler handler;
    private RecyclerView mRecyclerView;
    /**
     * Preference key for the sort type, 0 for name and 1 for code. It is read when the dialog
     * opens and written when a menu choice is made.
     */
    public static final String SORT_ITEM_GROUP = "sort_item_group";
    private SearchView search;
    private SharedPreferences mSettingsPreferences;
    private TextView icgd_empty_result, icgd_count_result;
    /**
     * itemGroupList is the full list, including the placeholder when hosted by Sales. temp_search
     * holds only the matches of the latest query and is replaced on every keystroke.
     */
    private ItemGroupList itemGroupList, temp_search;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items_catalog_groups_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // This has to run first: sort only restores the placeholder and pushes data when the
        // recycler view already has an adapter, and initializeView supplies it.
        initializeView(view);


        mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        handler = new DB_QuateVo_Handler(getActivity());
        //get all item groups
        itemGroupList = handler.selectItemGroupsListForGroups();
        //add the selected catalog group at the top
        if (getActivity() instanceof Sales)
            itemGroupList.getItemGroupsList().add(0, new ItemGroup(-1, -1, getString(R.string.item_catalog_selected_items_in_the_price_list)));

        // Defaults to sort type 1, by code. sort removes index 0 first, which is the placeholder
        // just added, so these two steps must stay together.
        sort(mSettingsPreferences.getInt(SORT_ITEM_GROUP, 1));
        setSearch(view);
    }

    private void setSearch(View view) {
        //sets the text views to display no results or total results
        icgd_empty_result = view.findViewById(R.id.icgd_empty_result);
        icgd_count_result = view.findViewById(R.id.icgd_count_result);
        // The starting count covers the full list, including the placeholder when hosted by Sales.
        icgd_count_result.setText(getString(R.string.search_total_results, itemGroupList.getItemGroupsList().size()));

        search = view.findViewById(R.id.searchbox_items_catalog_groups_dialog);
        search.setFocusable(false);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each query starts from an empty result and scans the full list, so deleting
                // characters widens the matches again.
                temp_search = new ItemGroupList();
                //collect into temp search the item groups whose name or code match
                if (itemGroupList != null && itemGroupList.getItemGroupsList() != null) {
                    for (int j = 0; j < itemGroupList.getItemGroupsList().size(); j++) {
                        // Case-insensitive substring test on the name or on the code written in
                        // decimal. For example, the query "12" matches code 112, the placeholder's
                        // code "-1" matches the query "1", and an empty query matches every group.
                        if (itemGroupList.getItemGroupsList().get(j).getItmsGrpNam().toLowerCase().contains(s.toLowerCase())
                                || ((String.valueOf(itemGroupList.getItemGroupsList().get(j).getItmsGrpCod()).toLowerCase()).contains(s.toLowerCase())))
                            temp_search.getItemGroupsList().add(itemGroupList.getItemGroupsList().get(j));

                        //set up the adapter of the recycler view - in the search we are also sending the searched word string s
                        mRecyclerView.setAdapter(new ItemsCatalogGroupsDialogAdapter(getActivity(), mRecyclerView, temp_search, s));

                        //if we dont get any search results show a message
                        if (temp_search.getItemGroupsList().isEmpty())
                            icgd_empty_result.setVisibility(View.VISIBLE);
                        else
                            icgd_empty_result.setVisibility(View.GONE);

                        // The adapter, empty message and count are refreshed after each group is
                        // examined, so once the last group has been examined they reflect the
                        // whole result.
                        icgd_count_result.setText(getString(R.string.search_total_results, temp_search.getItemGroupsList().size()));
                    }
                }
                return false;
            }
        });
    }

    private void initializeView(View v) {
        mRecyclerView = v.findViewById(R.id.items_catalog_groups_dialog_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts with an empty adapter so that sort can hand it the real data through setDataSet.
        // Search later replaces it with adapters that carry the query.
        mRecyclerView.setAdapter(new ItemsCatalogGroupsDialogAdapter(getActivity(), mRecyclerView, new ItemGroupList(), null));

        v.findViewById(R.id.item_group_menu).setOnClickListener(view -> {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            // Menu item ids 0 and 1 are the same values as the sort types passed to sort and saved
            // under SORT_ITEM_GROUP.
            popupMenu.getMenu().add(0, 0, 0, R.string.ItemsCatalog_Groups_Dialog_sort_name);
            popupMenu.getMenu().add(0, 1, 1, R.string.ItemsCatalog_Groups_Dialog_sort_code);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case 0:
                        mSettingsPreferences.edit().putInt(SORT_ITEM_GROUP, 0).apply();
                        sort(0);
                        break;
                    case 1:
                        mSettingsPreferences.edit().putInt(SORT_ITEM_GROUP, 1).apply();
                        sort(1);
                        break;
                    default:
                        return false;
                }
                return true;
            });
            popupMenu.show();
        });
    }

    /**
     * Sorts the full list in place and pushes it to the current adapter. Type 0 compares names
     * with String.compareTo, which is case-sensitive, and type 1 compares codes numerically. Any
     * other value treats every pair as equal, and because Collections.sort is stable the order
     * stays unchanged.
     */
    private void sort(int sortType) {
        if (getActivity() instanceof Sales && itemGroupList != null && itemGroupList.getItemGroupsList() != null)
            itemGroupList.getItemGroupsList().remove(0);
        if (itemGroupList != null && itemGroupList.getItemGroupsList() != null) {
            Collections.sort(itemGroupList.getItemGroupsList(), (o1, o2) -> {
                switch (sortType) {
                    case 0:
                        return o1.getItmsGrpNam().compareTo(o2.getItmsGrpNam());
                    case 1:
                        return Integer.compare(o1.getItmsGrpCod(), o2.getItmsGrpCod());
                    default:
                        return 0;
                }
            });
            //Update UI
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                //add the selected catalog group
                if (getActivity() instanceof Sales)
                    itemGroupList.getItemGroupsList().add(0, new ItemGroup(-1, -1, getString(R.string.item_catalog_selected_items_in_the_price_list)));

                ((ItemsCatalogGroupsDialogAdapter) mRecyclerView.getAdapter()).setDataSet(itemGroupList);
            }
        }
    }
}
