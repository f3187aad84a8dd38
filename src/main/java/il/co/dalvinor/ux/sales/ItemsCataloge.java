/*
 * Lists items in a RecyclerView whose adapter and layout manager depend on the stored view mode.
 * Data moves in two stages. loadItems reads and prices items from the local db, filters them by
 * group and marks purchase history into sourceItems. doSearch then filters that list by the
 * current query into shownItems, and setAdapter rebuilds the adapter. Public methods, called by
 * dialogs and host activities, change the sort, group, price list or view mode and rerun the
 * matching stage; most return early without an activity or views. Row refreshes look items up in
 * shownItems, so they follow the current filter.
 */
package il.co.dalvinor.ux.sales;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.BaseFragment;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.BasicItemsAdapter;
import il.co.dalvinor.adapters.CustomizableGridAdapter;
import il.co.dalvinor.adapters.CustomizablePicturesGridAdapter;
import il.co.dalvinor.adapters.GridItemsAdapter;
import il.co.dalvinor.adapters.ItemsGridFastModeAdapter;
import il.co.dalvinor.adapters.ItemsGridImageOnlyAdapter;
import il.co.dalvinor.adapters.MasterItemAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.ItemViewObject;
import il.co.dalvinor.ux.ItemsCatalogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Items catalog pane of Sales, Sales_Store_Transfer and ItemsCatalogActivity. Items come from the
 * local db with the prices of the document's price list (CurrentDoc "0"); the view mode
 * (CurrentDoc "view_preferences") picks the adapter. Methods called on an unattached instance do
 * nothing.
 */
public class ItemsCataloge extends BaseFragment {

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private TextView tv_count;
    private SearchView search;
    private DB_QuateVo_Handler handler;
    /**
     * Items after pricing and group filtering, before the text search.
     */
    private ArrayList<Item> sourceItems = new ArrayList<>();
    /**
     * What the adapter currently shows; positions passed to notifyItemChanged index this list.
     */
    private ArrayList<Item> shownItems = new ArrayList<>();
    /**
     * An empty priceListCode means the general item price. query is kept so reloads reapply it.
     */
    private String viewFlag, priceListCode, query = "";
    /**
     * Null means no group filter; -1 means only the price list's items.
     */
    private Integer groupCode;
    private boolean isPriceListSelected, showIconHistory;
    private ItemsCatalog_Groups_Dialog groupsDialog;
    private ItemsCatalog_PriceListList_Dialog priceListDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_cataloge, container, false);
        handler = new DB_QuateVo_Handler(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            isPriceListSelected = args.getBoolean("isPriceListSelected", false);
            showIconHistory = args.getBoolean("showIconHistory", false);
        }
        // the catalog activity is not tied to a document, so it starts with the general item price
        priceListCode = getActivity() instanceof ItemsCatalogActivity ? "" : mCurrentDocumentPreferences.getString("0", "");
        viewFlag = mCurrentDocumentPreferences.getString("view_preferences", Constants.LIST_WITH_PICTURE);

        recycler = view.findViewById(R.id.items_cataloge_recycler);
        tv_count = view.findViewById(R.id.items_cataloge_count);
        search = view.findViewById(R.id.items_cataloge_search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke. Returning false leaves the default handling to
                // SearchView.
                doSearch(s, false);
                return false;
            }
        });

        view.findViewById(R.id.items_cataloge_view_mode).setOnClickListener(v ->
                new ItemsCatalog_ViewMode_Dialog().show(getActivity().getFragmentManager(), "view_mode"));
        view.findViewById(R.id.items_cataloge_sort).setOnClickListener(v ->
                new ItemsCatalog_SortType_Dialog().show(getActivity().getFragmentManager(), "sort_type"));
        view.findViewById(R.id.items_cataloge_groups).setOnClickListener(v -> {
            // Kept so getGroupItemsList can dismiss it after a choice.
            groupsDialog = new ItemsCatalog_Groups_Dialog();
            groupsDialog.show(getActivity().getFragmentManager(), "groups");
        });
        // the price list adapter reports to the host, which only the catalog activity implements
        View priceLists = view.findViewById(R.id.items_cataloge_price_lists);
        priceLists.setVisibility(getActivity() instanceof ItemsCatalogActivity ? View.VISIBLE : View.GONE);
        priceLists.setOnClickListener(v -> {
            priceListDialog = new ItemsCatalog_PriceListList_Dialog();
            priceListDialog.show(getActivity().getFragmentManager(), "price_lists");
        });

        final LinearLayout layoutRotateImage = view.findViewById(R.id.items_cataloge_rotate_layout);
        final ImageView rotateImage = view.findViewById(R.id.items_cataloge_rotate_image);
        layoutRotateImage.setOnClickListener(v -> {
            // Disabled to block further taps while rotating; the layout is handed to the animator
            // listener.
            layoutRotateImage.setEnabled(false);
            // The stored rotation steps by 90 and wraps around, so 270 becomes 0.
            int rotation = (mLayoutPreferences.getInt("image_rotation", 0) + 90) % 360;
            mLayoutPreferences.edit().putInt("image_rotation", rotation).apply();
            // The icon's angle starts from its current value and is never wrapped, so it keeps
            // growing (360, 450, ...) while the stored value cycles.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rotateImage, "rotation", rotateImage.getRotation(), rotateImage.getRotation() + 90);
            animator.addListener(new ItemsCatalogeRotateAnimatorListener(this, layoutRotateImage));
            animator.start();
            setAdapter(shownItems); // rows take the rotation when they are built
        });

        // Runs after the views are found, because doSearch and setAdapter need recycler and
        // tv_count.
        loadItems();

        // Closes the host's pending items dialog and the progress bar now that the list is built.
        if (getActivity() instanceof Sales)
            Sales.dismiss_Open_ItemsFragment_Dialog();
        else if (getActivity() instanceof Sales_Store_Transfer)
            Sales_Store_Transfer.dismiss_Open_ItemsFragment_Dialog();
        Constants.dismissProgressBar();
        return view;
    }

    /**
     * Reads the items (all items priced from the price list, or only the price list's items) and
     * keeps the selected group, then shows them.
     */
    private void loadItems() {
        int sort = mCurrentDocumentPreferences.getInt(Constants.ITEMS_CATALOG_USER_SORT_Preferences, 0);
        // Items joined with the chosen price list's prices. They are used directly when only
        // priced items are wanted, and otherwise serve as a price lookup.
        ArrayList<Item> priced = handler.getAllItemsInnerJoinPrices(null, sort, priceListCode).getItem_list();
        // Either the argument flag or group -1 restricts the list to priced items.
        boolean onlyPriceList = isPriceListSelected || (groupCode != null && groupCode == -1);
        ArrayList<Item> items;
        if (onlyPriceList) {
            items = priced;
        } else {
            // Keyed by item code, so a duplicate code keeps the last row. Items with no entry keep
            // their own price and discount.
            HashMap<String, Item> prices = new HashMap<>();
            for (Item p : priced)
                prices.put(p.getItemCode(), p);
            items = handler.getAllItems(sort).getItem_list();
            for (Item i : items) {
                Item p = prices.get(i.getItemCode());
                if (p != null) {
                    i.setItemPrice(p.getItemPrice());
                    i.setDiscountPrecent(p.getDiscountPrecent());
                }
            }
        }
        sourceItems = new ArrayList<>();
        // History is marked only when the argument asks for it and a customer is set, at the cost
        // of one db query per item.
        String cardCode = getActivity().getSharedPreferences("current_document", 0).getString("bp_card_code", "");
        for (Item i : items) {
            // Group ids are compared as strings, so group 5 matches only an item group of "5".
            if (groupCode != null && groupCode != -1 && !String.valueOf(groupCode).equals(i.getItemGroupId()))
                continue;
            if (showIconHistory && !cardCode.isEmpty())
                i.history = !handler.selectItemHistoryListByItemCode(i.getItemCode(), cardCode).isEmpty();
            sourceItems.add(i);
        }
        // Reapplies the current search so a reload keeps the user's filter.
        doSearch(query, false);
    }

    private void setAdapter(ArrayList<Item> items) {
        // The default column count depends on whether the device is a tablet. The customized modes
        // override it from settings.
        int columns = isTablet ? Constants.GRID_ADAPTER_COLUMN_NUMBER : Constants.GRID_ADAPTER_COLUMN_NUMBER_Mobile;
        switch (viewFlag) {
            case Constants.LIST_WITH_PICTURE_DOUBLE_SIZE:
            case Constants.LIST_DETAILS_ONLY:
            case Constants.LIST_WITH_PICTURE:
                recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new BasicItemsAdapter(getActivity(), items, recycler, viewFlag);
                break;
            case Constants.GRID:
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                if (mLayoutPreferences.getBoolean("fast_mode", false))
                    adapter = new ItemsGridFastModeAdapter(getActivity(), items, recycler, columns);
                else
                    adapter = new GridItemsAdapter(getActivity(), items, recycler, viewFlag, columns);
                break;
            case Constants.GRID_PICTURE_ONLY:
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                adapter = new ItemsGridImageOnlyAdapter(getActivity(), items, recycler, columns);
                break;
            case Constants.CUSTOMIZED_CATALOG:
                columns = mSettingsPreferences.getInt(Constants.USER_PREFRENCES_Prefered_display_Customizable_catalog_columns, 2);
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                adapter = new CustomizableGridAdapter(getActivity(), items, recycler, columns);
                break;
            case Constants.CUSTOMIZED_PICTURES:
                columns = mSettingsPreferences.getInt(Constants.USER_PREFRENCES_Prefered_display_Customizable_pictures_columns, 2);
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                adapter = new CustomizablePicturesGridAdapter(getActivity(), items, recycler, columns);
                break;
            default: // list_as_grid: rows laid out by layout_preferences
                // view_type 1 selects a grid with num_of_grid columns; any other value gives a
                // vertical list.
                recycler.setLayoutManager(mLayoutPreferences.getInt("view_type", 0) == 1
                        ? new GridLayoutManager(getActivity(), mLayoutPreferences.getInt("num_of_grid", 1))
                        : new LinearLayoutManager(getActivity()));
                adapter = new MasterItemAdapter(getActivity(), items, recycler);
                break;
        }
        // A new adapter is built on every call, so changes to view mode, rotation and columns take
        // effect.
        recycler.setAdapter(adapter);
        tv_count.setText(String.format(getString(R.string.search_total_results), items.size()));
    }

    private int indexOf(String itemCode) {
        for (int i = 0; i < shownItems.size(); i++)
            if (shownItems.get(i).getItemCode() != null && shownItems.get(i).getItemCode().equals(itemCode))
                return i;
        return -1;
    }

    public void refreshAfterImage(Item item) {
        if (adapter == null) return;
        int i = indexOf(item.getItemCode());
        if (i < 0) return;
        // Copies the new link into the listed item and sets newImage on it before redrawing that
        // row.
        shownItems.get(i).setItemImageLink(item.getItemImageLink());
        shownItems.get(i).newImage = true;
        adapter.notifyItemChanged(i);
    }

    public void refreshPosition(String itemCode) {
        if (adapter == null) return;
        int i = indexOf(itemCode);
        if (i >= 0) adapter.notifyItemChanged(i);
    }

    /** Reads the items again from the local db, keeping group and search. */
    public void reload() {
        // Does nothing before onCreateView has created the db handler, or while detached.
        if (getActivity() != null && handler != null) loadItems();
    }

    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void updateViewMode(ItemViewObject mode) {
        switch (mode.getId()) {
            case Constants.LIST_WITH_PICTURE_NUMBER: viewFlag = Constants.LIST_WITH_PICTURE; break;
            case Constants.LIST_WITH_PICTURE_DOUBLE_SIZE_NUMBER: viewFlag = Constants.LIST_WITH_PICTURE_DOUBLE_SIZE; break;
            case Constants.LIST_DETAILS_ONLY_NUMBER: viewFlag = Constants.LIST_DETAILS_ONLY; break;
            case Constants.GRID_NUMBER: viewFlag = Constants.GRID; break;
            case Constants.GRID_PICTURE_ONLY_NUMBER: viewFlag = Constants.GRID_PICTURE_ONLY; break;
            case Constants.CUSTOMIZABLE_CATALOG: viewFlag = Constants.CUSTOMIZED_CATALOG; break;
            case Constants.CUSTOMIZABLE_PICTURES: viewFlag = Constants.CUSTOMIZED_PICTURES; break;
            default: viewFlag = Constants.LIST_AS_GRID; break; // also -999, the user-laid-out mode
        }
        // viewFlag changes even without an activity, but it is saved and applied only when
        // attached.
        if (getActivity() == null) return;
        // commit writes synchronously, so the next onCreateView reads the new mode.
        mCurrentDocumentPreferences.edit().putString("view_preferences", viewFlag).commit();
        if (recycler != null) setAdapter(shownItems);
    }

    public void sortItemsList(int type) {
        if (getActivity() == null || handler == null) return;
        // Saved before loadItems, which reads the sort from this same preference.
        mCurrentDocumentPreferences.edit().putInt(Constants.ITEMS_CATALOG_USER_SORT_Preferences, type).commit();
        loadItems();
    }

    /** -1 = only the items of the selected price list. */
    public void getGroupItemsList(int groupCode) {
        // Dismissed before the attach check, so the dialog closes even when nothing reloads.
        if (groupsDialog != null) groupsDialog.dismiss();
        if (getActivity() == null || handler == null) return;
        this.groupCode = groupCode;
        loadItems();
    }

    /** Catalog activity only: show the prices of another price list ("0" = general item price). */
    public void setPriceList(String priceListCode) {
        if (priceListDialog != null) priceListDialog.dismiss();
        if (getActivity() == null || handler == null) return;
        // The dialog's "0" maps to "", the same general-price code used at start.
        this.priceListCode = "0".equals(priceListCode) ? "" : priceListCode;
        loadItems();
    }

    public void doSearch(String search_str, boolean menu_item) {
        // There are no views before onCreateView; the query is not stored in that case.
        if (recycler == null) return;
        if (menu_item)
            search.setQuery(search_str, false);
        query = search_str == null ? "" : search_str;
        // Matching is case-insensitive using Locale.ROOT; for example, "AB" matches the name
        // "xabc".
        String q = query.toLowerCase(Locale.ROOT);
        shownItems = new ArrayList<>();
        for (Item i : sourceItems) {
            // An empty query shows everything. Otherwise an item is shown if its name, code,
            // barcode or part number contains the query.
            if (q.isEmpty() || contains(i.getItemName(), q) || contains(i.getItemCode(), q)
                    || contains(i.getItemBarCode(), q) || contains(i.getItemPartNumber(), q))
                shownItems.add(i);
        }
        setAdapter(shownItems);
    }

    private static boolean contains(String field, String q) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(q);
    }
}
