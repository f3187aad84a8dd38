/*
 * Shows the item catalog inside a dialog fragment as a vertical list. onCreateView reads the
 * "CurrentDoc" preferences for the default price list, the sort order and the last view mode,
 * loads items joined with that price list from the local database, falls back to all items when
 * the join returns none, and attaches an adapter. updateViewMode stores a chosen mode and rebuilds
 * the adapter, and onStart rebuilds it again whenever items are loaded. setItemsRecyclerAdapter
 * needs the recycler, context and viewFlag set in onCreateView, so it must not run before that,
 * and whatever mode is stored, the list-with-picture layout is the one shown.
 */
package il.co.dalvinor.ux;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.GridItemsAdapter;
import il.co.dalvinor.adapters.ItemsDialogFragmentAdapter;
import il.co.dalvinor.adapters.ItemsGridFastModeAdapter;
import il.co.dalvinor.adapters.ItemsGridImageOnlyAdapter;
import il.co.dalvinor.objects.ItemViewObject;
import il.co.dalvinor.ux.gallery_recycler.CustomManager;
import il.co.dalvinor.ux.gallery_recycler.GalleryRecyclerView;
import il.co.dalvinor.ux.sales.ItemsCatalog_Groups_Dialog;
import il.co.dalvinor.ux.sales.ItemsCatalog_PriceListList_Dialog;
import il.co.dalvinor.ux.sales.ItemsCataloge;

import java.util.ArrayList;

public class ItemsCatalog_Dialog_Fragment extends DialogFragment{


    // variables
    private static String[] p_list_names;
    /**
     * Argument key under which newInstance stores the page number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int currentPosition;
    private String default_Price_List_Num;
    /**
     * Current view mode name; it holds the "view_preferences" value until setItemsRecyclerAdapter
     * resets it to "list_with_picture".
     */
    private String viewFlag;
    /**
     * Shared "CurrentDoc" preferences: key "0" holds the default price list number,
     * "sort_preferences" the sort type and "view_preferences" the view mode.
     */
    private SharedPreferences pref_current_document;

    // adapters & arrays
    private ItemsDialogFragmentAdapter catalogRecyclerAdapter;
    private GridItemsAdapter gridItemsAdapter;
    private ItemsGridFastModeAdapter gridFastModeAdapter;
    private ItemsGridImageOnlyAdapter gridImageOnlyAdapter;
    /**
     * cardItemsCatalog is the list every adapter rebuild uses.
     */
    private ArrayList<Item> cardItemsCatalog, temp_list;
    private ItemGroupList itemGroupList;
    private ArrayList<ItemViewObject> view_mode_list;
    private int user_preference_Sort_type;

    // Db handler
    private DB_QuateVo_Handler handler;

    //dialogs
    private ItemsCatalog_Groups_Dialog groupsDialog;
    private ItemsCatalog_PriceListList_Dialog p_list_list_Dialog;

    //UI variables

    private FloatingActionButton rightButton, leftButton;
    private TextView tv_page_index;
    private Toolbar toolbar;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private CustomManager glm;
    /**
     * Application context rather than the activity, used to build the layout manager.
     */
    private Context context;
    private GalleryRecyclerView catalogeRecycler;

    private int f1 = 0, f2 = 0, f3 = 0, f4 = 0;
    private Button show_bp_prices_history_btn;
    private boolean bp_history_prices_is_shown = false;

    private int numberOfItemsInPage;
    private int count;
    private boolean isSeekBarSearch = true;


    /**
     * A public no-argument constructor lets the framework recreate the fragment on its own, for
     * example after a configuration change.
     */
    public ItemsCatalog_Dialog_Fragment() {
        super();

    }


    /**
     * Create method for the fragment.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * onCreateView method for the fragment.
     * Sets up the views, loads the catalog items and attaches the recycler adapter.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return the view of the fragment
     */

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.items_catalog_dialog_fragment, container, false);

        // requestFeature has to be called before the dialog window gets its content, so the title
        // is removed here, before the view is attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setHasOptionsMenu(true);

        pref_current_document = getActivity().getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);

        handler = new DB_QuateVo_Handler(getActivity());

        itemGroupList = handler.selectItemGroupsList();

        toolbar = (Toolbar) rootView.findViewById(R.id.view_pager_tool_bar);

        progressBar = (ProgressBar) rootView.findViewById(R.id.items_catalog_progress_bar);

        // Returning true consumes every toolbar menu click without acting on it.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });

        context = getActivity().getApplicationContext();

        catalogeRecycler = (GalleryRecyclerView) rootView.findViewById(R.id.rv);
        catalogeRecycler.setHasFixedSize(true);

        glm = new CustomManager(context, 2, LinearLayoutManager.HORIZONTAL, false);

        rightButton = (FloatingActionButton) rootView.findViewById(R.id.right_button);
        leftButton = (FloatingActionButton) rootView.findViewById(R.id.left_button);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        tv_page_index = (TextView) rootView.findViewById(R.id.page_index);


        temp_list = new ArrayList<>();


        // When a key is absent, the default given here is passed straight to the joined query.
        default_Price_List_Num = pref_current_document.getString("0", "");
        user_preference_Sort_type = pref_current_document.getInt("sort_preferences", 0);


        cardItemsCatalog = handler.getAllItemsInnerJoinPrices(null, user_preference_Sort_type,
                default_Price_List_Num).getItem_list();

        // An empty join result falls back to getAllItems(0), so the catalog is empty only when
        // that query also returns nothing.
        if (cardItemsCatalog.isEmpty()) {
            cardItemsCatalog = handler.getAllItems(0).getItem_list();
        }


        //Restoring last choseen viewMode or setting default viewMode

        String viewFlagDef = "list_with_picture";

        // The stored view mode decides which branch of setItemsRecyclerAdapter runs; any other
        // value falls back to the list with picture.
        viewFlag = pref_current_document.getString("view_preferences", viewFlagDef);

        setItemsRecyclerAdapter(cardItemsCatalog);


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until setItemsRecyclerAdapter has run; after that, all rows are
        // redrawn from its current list.
        if (catalogRecyclerAdapter != null)
            catalogRecyclerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so on first display the adapter built there is replaced
        // by a fresh one over the same list; an empty or null catalog keeps the existing adapter.
        if (cardItemsCatalog != null && !cardItemsCatalog.isEmpty()){
            setItemsRecyclerAdapter(cardItemsCatalog);
        }
    }



    /**
     * Returns a new ItemsCataloge fragment with the given section number in its arguments.
     *
     * @param pageNumber the section number
     * @param label      unused
     * @return a fragment
     */

    public static Fragment newInstance(int pageNumber, String label) {
        Fragment fragment = new ItemsCataloge();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, pageNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateViewMode(ItemViewObject viewMode){

        // Each branch sets the field and stores the same name with commit, which writes
        // synchronously, before the rebuild below.
        SharedPreferences.Editor editor = pref_current_document.edit();
        switch (viewMode.getId()){

            case 0:
                viewFlag = "list_with_picture";
                editor.putString("view_preferences", "list_with_picture");
                editor.commit();
                break;

            case 1:
                viewFlag = "list_with_picture_double_size";
                editor.putString("view_preferences", "list_with_picture_double_size");
                editor.commit();
                break;


            case 2:
                viewFlag = "list_details_only";
                editor.putString("view_preferences", "list_details_only");
                editor.commit();
                break;

            // Id 4 maps to the picture-only grid and id 3 to the grid; the order of the cases has
            // no effect.
            case 4:
                viewFlag = "grid_picture_only";
                editor.putString("view_preferences", "grid_picture_only");
                editor.commit();
                break;

            case 3:
                viewFlag = "grid";
                editor.putString("view_preferences", "grid");
                editor.commit();
                break;

            // Any other id, for example 7, falls back to list_with_picture in both the field and
            // the preferences.
            default:
                viewFlag = "list_with_picture";
                editor.putString("view_preferences", "list_with_picture");
                editor.commit();
        }
        // Example: id 3 stores "grid", then this rebuild resets the field to list_with_picture,
        // while the stored preference stays "grid" for the next onCreateView.
        setItemsRecyclerAdapter(cardItemsCatalog);
    }


    /**
     * Sets the layout manager and adapter of the catalog recycler for the current view mode.
     * Only the list-with-picture mode is handled.
     */

    public void setItemsRecyclerAdapter(final ArrayList<Item> items) {

        // Only "list_with_picture" attaches a layout manager and adapter; other stored modes
        // fall back to it.
        switch (viewFlag) {

            // The default label shares this case, so every non-null viewFlag reaches it; a null
            // viewFlag would throw in the string switch.
            default:
            case "list_with_picture":
                viewFlag = "list_with_picture";
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                catalogeRecycler.setLayoutManager(layoutManager);

                // A new adapter is created on every call and kept in catalogRecyclerAdapter so
                // that onResume can refresh it; it gets the recycler itself as well as the list.
                catalogRecyclerAdapter = new ItemsDialogFragmentAdapter(getActivity(),
                        items, catalogeRecycler);
                catalogeRecycler.setAdapter(catalogRecyclerAdapter);
                break;
        }
    }



}
