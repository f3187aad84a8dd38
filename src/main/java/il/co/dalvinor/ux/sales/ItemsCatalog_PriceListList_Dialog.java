/*
 * Shows the price lists a user may view in a searchable dialog list. A permission preference
 * decides where the list comes from. When watching price lists is allowed, or the flag is missing,
 * every price list is loaded and an entry with code "0" and a fixed label is placed first.
 * Otherwise only the price list codes found on the agent's local cards are loaded, and each one is
 * resolved to its name. Typing in the search box filters that list by name or code and swaps in a
 * new adapter that carries the query.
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

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemsCatalogPriceListListDialogAdapter;

import java.util.ArrayList;

public class ItemsCatalog_PriceListList_Dialog extends DialogFragment {

    private TextView icpl_empty_result, icpl_count_result;
    private RecyclerView price_lisy_list_recycler;
    private ItemsCatalogPriceListListDialogAdapter price_lisy_list_DialogAdapter;
    private Context context;
    private View v;
    private DB_QuateVo_Handler handler;

    private SearchView search;

    /**
     * price_list_list_object_list is the full list built in onCreateView, and temp_search holds
     * the matches of the latest query.
     */
    private ArrayList<PriceListListObject> price_list_list_object_list, temp_search;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.items_catalog_price_list_list_dialog, container, false);

        //removes the dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The application context is used only for the layout manager. The adapters and the
        // database handler get the activity.
        context = getActivity().getApplicationContext();

        handler = new DB_QuateVo_Handler(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // Defaults to true, so a missing flag shows all price lists.
        boolean enable_watching_price_lists = preferences.getBoolean("enable_watching_price_lists",true);


        if (enable_watching_price_lists) {
            price_list_list_object_list = handler.getPriceListListTable();
            price_list_list_object_list.add(0,new PriceListListObject("0","מחיר פריט כללי"));
        }
        //agents can only see their price list list
        else {
            ArrayList<PriceListListObject> temp_price_list_list_object_list=new ArrayList<>();
            temp_price_list_list_object_list= handler.getPriceListListTableForAgentLocalCards();

            // The list is created only when none exists yet. An existing list is appended to.
            if(price_list_list_object_list==null){
                price_list_list_object_list=new ArrayList<>();
            }

            // Each code read from the agent's cards is looked up with getPriceListName and
            // appended in the same order, one entry per returned row.
            for (int i=0;i<temp_price_list_list_object_list.size();i++){
                PriceListListObject temp_price_list_list_object=handler.getPriceListName(temp_price_list_list_object_list.get(i).getPriceListCode());
                price_list_list_object_list.add(temp_price_list_list_object);
            }
        }

        price_lisy_list_recycler = v.findViewById(R.id.items_catalog_price_list_list_dialog_recycler_view);
        price_lisy_list_recycler.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        price_lisy_list_recycler.setLayoutManager(layoutManager);

        price_lisy_list_DialogAdapter = new ItemsCatalogPriceListListDialogAdapter(getActivity(), price_list_list_object_list, price_lisy_list_recycler);
        price_lisy_list_recycler.setAdapter(price_lisy_list_DialogAdapter);

        icpl_empty_result = v.findViewById(R.id.icpl_empty_result);
        icpl_count_result = v.findViewById(R.id.icpl_count_result);
        // The starting count includes the code "0" entry when all price lists are shown.
        icpl_count_result.setText(getString(R.string.search_total_results, price_list_list_object_list.size()));

        search = v.findViewById(R.id.searchbox_items_catalog_price_list_list_dialog);
        search.setFocusable(false);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                temp_search = price_list_list_object_list;

                    // Each query starts from an empty result and scans the full list, so deleting
                    // characters widens the matches again.
                    temp_search = new ArrayList<>();

                    //collect into temp search the price lists whose name or code match
                    for (PriceListListObject object : price_list_list_object_list) {
                        // Case-insensitive substring test on name or code. For example, the query
                        // "0" matches the code "0" entry and every code containing a zero, and an
                        // empty query matches everything.
                        if (object.getPriceListName().toLowerCase().contains(s.toLowerCase())
                                || object.getPriceListCode().toLowerCase().contains(s.toLowerCase())) {
                            temp_search.add(object);
                        }

                        //set up the adapter of the recycler view - in the search we are also sending the searched word string s
                        price_lisy_list_DialogAdapter = new ItemsCatalogPriceListListDialogAdapter(getActivity(), temp_search, price_lisy_list_recycler, s);
                        // The adapter, empty message and count are refreshed after each object is
                        // examined, so once the final object has been examined they match the
                        // whole result.
                        price_lisy_list_recycler.setAdapter(price_lisy_list_DialogAdapter);

                        //if we dont get any search results show a message
                        if (temp_search.isEmpty())
                            icpl_empty_result.setVisibility(View.VISIBLE);
                        else
                            icpl_empty_result.setVisibility(View.GONE);

                        icpl_count_result.setText(getString(R.string.search_total_results, temp_search.size()));
                    }

                return false;
            }
        });

        return v;
    }
}
