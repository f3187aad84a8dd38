/*
 * Shows a searchable list of warehouses in a dialog. The constructor applies the custom style and
 * window animation, sets the layout, then finds the views, attaches an adapter over the full list
 * and installs the search listener, in that order because each step uses views found by the step
 * before. Each change to the search text builds a new list by case-insensitive substring match on
 * code or name and hands it, with the query, to a fresh adapter; the constructor's list and flag
 * are passed along unchanged.
 */
package il.co.dalvinor.ux;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.WarehouseListAdapter;

import java.util.ArrayList;

public class Dialog_Warehouse_List extends Dialog {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private Activity mActivity;
    /**
     * Result of the latest filter, rebuilt from scratch on each text change.
     */
    private ArrayList<Warehouse> temp_search;
    /**
     * Full list given to the constructor; every search filters from it, so an earlier query never
     * narrows a later one.
     */
    private ArrayList<Warehouse> warehouses_list;
    private SearchView searchbox_select_warehouse;
    /**
     * Passed unchanged to each adapter the dialog creates.
     */
    private int flag;



    public Dialog_Warehouse_List(Activity activity, final ArrayList<Warehouse> warehouses_list, int flag) {
        super(activity, R.style.CustomDialogStyle);
        getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

        this.mActivity = activity;
        this.warehouses_list = warehouses_list;
        this.flag = flag;



        setContentView(R.layout.dialog_warehouse_list);

        initialize_views();
        // The first adapter gets the whole list and no query.
        set_recycler_adapter(warehouses_list,null);
        initialize_search();

    }

    private void initialize_views() {

        searchbox_select_warehouse = (SearchView) findViewById(R.id.searchbox_select_warehouse);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }



    /**
     * Replaces the recycler's adapter instead of updating the old one, so each call rebinds from
     * scratch with the given list and query.
     */
    private void set_recycler_adapter(ArrayList<Warehouse> warehouses_list,String searchQuery) {
        mAdapter = new WarehouseListAdapter(this.mActivity,warehouses_list,searchQuery,flag);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initialize_search() {
        searchbox_select_warehouse= (SearchView) findViewById(R.id.searchbox_select_warehouse);

        searchbox_select_warehouse.setFocusable(false);

        searchbox_select_warehouse.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                temp_search = warehouses_list;

                temp_search = new ArrayList<Warehouse>();
                for (Warehouse warehouse : warehouses_list) {
                    // Both sides are lowercased before contains, so a query "Ab" matches a code
                    // "MAB1" or a name containing "ab".
                    if (warehouse.getWhsCode().toLowerCase().contains(newText.toLowerCase()) || warehouse.getWhsName().toLowerCase().contains(newText.toLowerCase())) {
                        temp_search.add(warehouse);
                    }
                    // The adapter is rebuilt inside the loop after each warehouse is checked, so
                    // the last pass attaches the complete filtered list.
                    set_recycler_adapter(temp_search,newText);
                }
                return false;
            }
        });
    }



}
