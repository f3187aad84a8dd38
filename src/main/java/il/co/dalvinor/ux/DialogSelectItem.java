/*
 * Shows the items from the local database in a searchable list and hands the tapped item to a
 * Callback. onCreate builds the view, and initializeViews loads the full list into mDataSet and a
 * SelectItemAdapter. Each query change filters that full list on a background thread and posts the
 * matches back to the adapter on the UI thread, while mDataSet itself is never replaced. A barcode
 * scan just writes its value into the search view, which runs the same filter. Tapping a row
 * reports the item from the adapter's current, possibly filtered, list and dismisses the dialog.
 */
package il.co.dalvinor.ux;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.ApplicationLoader;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.ux.barcode.MaterialBarcodeScannerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Class description: Shows dialog in which item can be selected
 */
public class DialogSelectItem extends AlertDialog {

    /**
     * May be null; rows then ignore taps and the dialog stays open.
     */
    private Callback mListener;
    private DB_QuateVo_Handler handler;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Latest search results handed to the adapter.
     */
    private List<Item> mTempSearch;
    /**
     * Full item list from the database; every search filters this list.
     */
    private List<Item> mDataSet;
    private Context mContext;

    public DialogSelectItem(Context context, Callback listener) {
        super(context);
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * Initialize views and logic
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No parent exists yet, so the layout is inflated without one.
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.select_item_dialog, null);

        initializeViews(dialogLayout);
        // The layout is given to setView before super.onCreate, because AlertDialog installs its
        // view there.
        setView(dialogLayout);

        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Initialize dialog views and view triggers
     *
     * @param view root view
     */
    private void initializeViews(View view) {
        view.findViewById(R.id.scan_item_barcode).setOnClickListener(view1 -> startScan());

        mRecyclerView = view.findViewById(R.id.select_item_recycler);
        mRecyclerView.setHasFixedSize(true);

        // RecyclerView layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // RecyclerView item divider
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(mContext, 16, 70));

        mSearchView = view.findViewById(R.id.select_item_search);

        // get all items from local DB
        handler = new DB_QuateVo_Handler(mContext);
        // A null list is treated as no data: no adapter is set and searches find nothing.
        mDataSet = handler.getAllItems(0).getItem_list();

        // RecyclerView adapter
        if (mDataSet != null) {
            mRecyclerView.setAdapter(new SelectItemAdapter(mDataSet));
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Matching is a case-insensitive substring test on name, code, barcode and part
                // number, done off the UI thread; an empty query matches every item, which
                // restores the full list.
                ApplicationLoader.getInstance().runOnBackground(() -> {
                    List<Item> results = new ArrayList<>();

                    if (mDataSet != null) {
                        for (Item item : mDataSet) {
                            if (item.getItemName().toLowerCase().contains(query.toLowerCase()) ||
                                    item.getItemCode().toLowerCase().contains(query.toLowerCase()) ||
                                    item.getItemBarCode().toLowerCase().contains(query.toLowerCase()) ||
                                    item.getItemPartNumber().toLowerCase().contains(query.toLowerCase())) {
                                results.add(item);
                            }
                        }
                    }

                    // Each search posts its own list; results for a query that is no longer the
                    // current one are dropped.
                    ApplicationLoader.runOnUIThread(() -> {
                        // Drops stale results: if the search for "a" finishes after the user has
                        // typed "ab", its list is discarded because the view's query no longer
                        // equals "a".
                        if (!query.equals(mSearchView.getQuery().toString())) {
                            return;
                        }
                        // Only the adapter's list is swapped, so mDataSet stays the full list for
                        // later searches.
                        mTempSearch = results;
                        // update recycler view with search results data set
                        if (mTempSearch != null && mRecyclerView.getAdapter() != null) {
                            ((SelectItemAdapter) mRecyclerView.getAdapter()).setDataSet(mTempSearch);
                        }
                    });
                });
                // true marks the change as handled.
                return true;
            }
        });
    }

    /**
     * Starts barcode scan and puts the result into the search view
     */
    private void startScan() {
        // The context must be an AppCompatActivity, since the scanner builder is given it as its
        // activity.
        MaterialBarcodeScannerBuilder builder =
                new MaterialBarcodeScannerBuilder()
                        .withActivity((AppCompatActivity) mContext)
                        .withEnableAutoFocus(true)
                        .withBackfacingCamera()
                        .withText("סורק...")
                        .withResultListener(barcode -> {
                            if (mSearchView != null) {
                                // setQuery fires onQueryTextChange, so a scanned value filters the
                                // list like typed text; the submit that follows is not handled.
                                mSearchView.setQuery(barcode.rawValue, true);
                            }
                        });
        builder.build().startScan();
    }

    /**
     * RecyclerView adapter class
     */
    private class SelectItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list currently displayed; it starts as the full list, is replaced by setDataSet, and
         * inside this adapter hides the dialog's field of the same name.
         */
        private List<Item> mDataSet;

        /**
         * Recycler View adapter constructor
         *
         * @param list item list
         */
        public SelectItemAdapter(List<Item> list) {
            mDataSet = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_select_item_dialog, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder ui = (ViewHolder) holder;
            Item item = mDataSet.get(position);

            ui.itemName.setText(item.getItemName());
            ui.itemCode.setText(item.getItemCode());

            // Images are loaded from a local file path, scaled to 100 by 100 and passed through
            // CircleTransform.
            Picasso.get().load("file://" + item.getItemImageLink())
                    .resize(100, 100)
                    .transform(new CircleTransform()).into(ui.itemImage);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Replaces the whole list and rebinds every row.
         */
        public void setDataSet(List<Item> dataSet){
            mDataSet = dataSet;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows use the same layout, so one fixed view type is enough.
            int viewType = 1;
            return viewType;
        }

        /**
         * RecyclerView View holder class
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            private TextView itemName, itemCode;
            private ImageView itemImage;

            /**
             * RecyclerView view holder constructor
             *
             * @param view view
             */
            public ViewHolder(View view) {
                super(view);
                itemName = view.findViewById(R.id.item_name);
                itemCode = view.findViewById(R.id.item_code);
                itemImage = view.findViewById(R.id.item_image);

                // view item click
                view.setOnClickListener(view1 -> {
                    if (mListener != null) {
                        // getAdapterPosition indexes the adapter's current list, so after a search
                        // the tapped row maps to the filtered item, not to the full list.
                        mListener.OnItemSelected(mDataSet.get(getAdapterPosition()));
                        DialogSelectItem.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Callback interface for item select dialog
     */
    public interface Callback {
        /**
         * Receives the tapped row's item; the dialog is dismissed right after.
         */
        void OnItemSelected(Item item);
    }
}
