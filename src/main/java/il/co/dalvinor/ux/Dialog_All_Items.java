/*
 * Shows every item from the local database in a searchable list, headed by an extra "all items"
 * entry with code "-1". The constructor fixes the order: window style and animation, layout, view
 * setup, data load, adapter, then the search listener. Each query change filters the stored list
 * on the UI thread and builds a new ItemListStorageAdapter from the matches together with the
 * query text.
 */
package il.co.dalvinor.ux;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemListStorageAdapter;

import java.util.ArrayList;

/**
 * class description: Shows all items dialog
 */
public class Dialog_All_Items extends Dialog {

    private Activity mActivity;
    private SearchView searchbox_select_storage_item;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private DB_QuateVo_Handler handler;
    private ArrayList<Item> item_list;
    private ArrayList<Item> temp_search;

    public Dialog_All_Items(Activity context) {
        super(context, R.style.CustomDialogStyle);
        // The animation style is set on the window's attributes before the content is set.
        getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
        mActivity = context;
        setContentView(R.layout.dialog_all_items);

        initialize_view();

        handler = new DB_QuateVo_Handler(getContext());
        // The returned list is changed in place by the insert below, so it must accept additions.
        item_list = handler.getAllItems(0).getItem_list();
        // "all items" entry at the top of the list
        item_list.add(0, new Item("כל הפריטים", "-1", ""));

        // A null query shows the unfiltered list.
        set_recycler_adapter(item_list, null);

        initialize_search();
    }

    /**
     * initialize ui elements
     */
    private void initialize_view() {
        searchbox_select_storage_item = findViewById(R.id.searchbox_select_storage_item);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * sets recycler adapter and view
     */
    private void set_recycler_adapter(
            ArrayList<Item> data_set,
            String query) {
        // A new adapter is created on every call instead of updating the old one, and the query is
        // passed along with the list.
        mAdapter = new ItemListStorageAdapter(
                mActivity,
                data_set, query);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * initialize search
     */
    private void initialize_search() {
        // Not focusable at first, so the search box does not grab focus as soon as the dialog
        // opens.
        searchbox_select_storage_item.setFocusable(false);
        searchbox_select_storage_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                temp_search = item_list;
                temp_search = new ArrayList<>();
                for (Item itemTemp : item_list) {
                    // Case-insensitive substring test on name and code only; an empty query
                    // matches every item, including the "all items" entry.
                    if (itemTemp.getItemName().toLowerCase().contains(query.toLowerCase()) ||
                            itemTemp.getItemCode().toLowerCase().contains(query.toLowerCase())) {
                        temp_search.add(itemTemp);
                    }
                    set_recycler_adapter(temp_search, query);
                }
                // false leaves the change to the SearchView's default handling.
                return false;
            }
        });
    }
}
