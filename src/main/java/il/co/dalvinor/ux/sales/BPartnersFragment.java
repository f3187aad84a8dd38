/*
 * Lists business partner cards for the stored agent id in a RecyclerView grid, with text search,
 * sorting, a column-count toggle and a highlight animation for one card. onCreateView loads the
 * cards from the local database, sets the result count and wires the search box so each text
 * change runs doSearch. Sorting, refreshing and searching each build a new BPItemsAdapter and set
 * it on the recycler rather than updating the old one. Search keeps a matrix of result lists
 * indexed by query length, so shortening the query reads a saved level instead of scanning again.
 * The chosen column count persists under "bpf_span_count" in the settings preferences.
 */
package il.co.dalvinor.ux.sales;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCardList;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.BPItemsAdapter;
import il.co.dalvinor.db.Constants;

import java.util.ArrayList;

/**
 * A Fragment that displays a {@link RecyclerView} with the {@link BPItemsAdapter}.
 * @see BPItemsAdapter
 */
public class BPartnersFragment extends Fragment {

    private RecyclerView bpRecycler;
    private BPItemsAdapter bpRecyclerAdapter;
    private BPCardList bpCardList;
    private DB_QuateVo_Handler handler;
    private Context context;
    private String agent_id;
    private GridLayoutManager glm;

    private SharedPreferences mSettingPreferences;

    //Search Components
    private SearchView search;
    /**
     * Length of the previous query; doSearch compares it with the new length to decide between
     * filtering and going back a level.
     */
    private int SEARCH_LENGTH       = 0;
    private TextView bp_empty_result,bp_count_result;
    /**
     * Index k holds the results for a query of length k + 1; levels never computed are null
     * placeholders.
     */
    private ArrayList<ArrayList<BPCard>> searchArrayMatrix  = new ArrayList<ArrayList<BPCard>>();
    /**
     * The list currently shown, also read by setSearchSummery for the empty label and count.
     */
    private ArrayList<BPCard> temp_search;

    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bp_fragment,container,false);

        final SharedPreferences settingPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // "WithoutAgent" is used when no agent id is stored, and the same value goes to every
        // getAllCards call in this class.
        agent_id = settingPreferences.getString("agent_id", "WithoutAgent");

        context = getActivity().getApplicationContext();
        handler = new DB_QuateVo_Handler(getActivity());
        mSettingPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        // Order code 0 matches sort_by(0), so the initial list and a refresh share the same order.
        bpCardList = handler.getAllCards(0, agent_id);
        Constants.dismissProgressBar();
        bpRecycler = (RecyclerView) view.findViewById(R.id.bprv);
        bpRecycler.setHasFixedSize(true);

        bp_empty_result = (TextView) view.findViewById(R.id.bp_empty_result);
        bp_count_result = (TextView) view.findViewById(R.id.bp_count_result);
        bp_count_result.setText(getString(R.string.search_total_results, bpCardList.getBp_list().size()));

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        search = (SearchView) view.findViewById(R.id.searchbox_bp_fragment);
        // The search box does not take focus when the screen opens.
        search.setFocusable(false);
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String cs) {
                doSearch(cs, false);
                return false;
            }
        });

        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
        // Defaults to 3 columns on tablets and 1 on phones; both branches build the same layout
        // manager from the stored count.
        int num_columns_in_list = mSettingPreferences.getInt("bpf_span_count", is_tablet ? 3 : 1);
        if(is_tablet)
            bpRecycler.setLayoutManager(new GridLayoutManager(context, num_columns_in_list));
        else
            bpRecycler.setLayoutManager(new GridLayoutManager(context, num_columns_in_list));

        bpRecyclerAdapter = new BPItemsAdapter(getActivity(), bpCardList.getBp_list(), bpRecycler,null);
        bpRecycler.setAdapter(bpRecyclerAdapter);

        return view;
    }

    public static Fragment newInstance(int sectionNumber, String cs) {
        BPartnersFragment fragment = new BPartnersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * change ArrayList
     * order_by: 0 - name ; 1 - code
     */
    public void sort_by(int order_by){

        switch (order_by){
            case 0:
                bpCardList  = handler.getAllCards(0, agent_id);
                break;
            case 1:
                bpCardList  = handler.getAllCards(2, agent_id);
                break;
            case 2:
                bpCardList  = handler.getAllCards(5, agent_id);
                break;
        }

        bpRecyclerAdapter = new BPItemsAdapter(getActivity(), bpCardList.getBp_list(), bpRecycler,null);
        bpRecycler.setAdapter(bpRecyclerAdapter);

    }

    /**
     * Cycles the column count and stores it: tablets go 1 → 2 → 3 → 1, phones 1 → 2 → 1. A tablet
     * at 3 exceeds 2, so it drops back to 1.
     */
    public void setViewMode(){
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
        int num_columns_in_list = mSettingPreferences.getInt("bpf_span_count", is_tablet ? 3 : 1);
        if(is_tablet) {
            if (num_columns_in_list > 2) {
                bpRecycler.setLayoutManager(new GridLayoutManager(context, 1));
                mSettingPreferences.edit().putInt("bpf_span_count", 1).apply();
            } else {
                bpRecycler.setLayoutManager(new GridLayoutManager(context, num_columns_in_list + 1));
                mSettingPreferences.edit().putInt("bpf_span_count", num_columns_in_list + 1).apply();
            }
        }else {
            if (num_columns_in_list > 1) {
                bpRecycler.setLayoutManager(new GridLayoutManager(context, 1));
                mSettingPreferences.edit().putInt("bpf_span_count", 1).apply();
            } else {
                bpRecycler.setLayoutManager(new GridLayoutManager(context, num_columns_in_list + 1));
                mSettingPreferences.edit().putInt("bpf_span_count", num_columns_in_list + 1).apply();
            }
        }

    }

    /**
     * Reloads in name order (code 0) and resets the count, but leaves searchArrayMatrix and
     * SEARCH_LENGTH as they were.
     */
    public void refreshBPAdapter() {
        bpCardList = handler.getAllCards(0, agent_id);
        bp_count_result.setText(getString(R.string.search_total_results, bpCardList.getBp_list().size()));
        bpRecyclerAdapter = new BPItemsAdapter(getActivity(), bpCardList.getBp_list(), bpRecycler, null);
        bpRecycler.setAdapter(bpRecyclerAdapter);
    }

    /**
     * Incremental search. searchArrayMatrix keeps one result list per query length. Each query of
     * equal or greater length filters the full list. A shorter query goes back to a saved level
     * instead of searching again.
     */
    public void doSearch(String search_str,boolean menu_item){

        if(menu_item){
            search.setQuery(search_str, false);//change query without trigger listener
        }

        // An empty query shows the full list and discards all saved levels; SEARCH_LENGTH then
        // becomes 0 at the end.
        if(search_str.length() == 0){
            temp_search = bpCardList.getBp_list();
            searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
        }
        else{
            // A one-character query only seeds the full list as level 0, and the full list is
            // shown.
            if(search_str.length() == 1){
                SEARCH_LENGTH = search_str.length();
                addSearchListToMatrix(bpCardList.getBp_list(),search_str.length());
                temp_search = bpCardList.getBp_list();
            }

            else{
                // The query grew or stayed the same length: filter the full list.
                if(SEARCH_LENGTH <= search_str.length()){
                    temp_search = new ArrayList<BPCard>();

                    // The matrix can be empty here, for example when a multi-character query
                    // arrives directly. Seeding it first gives the matrix its base level.
                    if(searchArrayMatrix.size() == 0){
                        addSearchListToMatrix(bpCardList.getBp_list(),search_str.length());
                    }

                        for(BPCard bpc : bpCardList.getBp_list()){
                            // A null field does not match, and the other fields are still checked.
                            try {
                                // Case-insensitive substring match over seven fields; the first
                                // match adds the card, so no card is added twice.
                                if(fieldContains(bpc.getCardName(), search_str) ||
                                        fieldContains(bpc.getFirstName(), search_str) ||
                                        fieldContains(bpc.getCardCode(), search_str) ||
                                        fieldContains(bpc.getCity(), search_str) ||
                                        fieldContains(bpc.getAddress(), search_str) ||
                                        fieldContains(bpc.getPhone1(), search_str) ||
                                        fieldContains(bpc.getCompanyId(), search_str)) {
                                    temp_search.add(bpc);
                                }
                            }
                            catch(Exception e){

                            }
                        }
                        // Stores this result at index length − 1, replacing any deeper levels left
                        // from a longer query.
                        addSearchListToMatrix(temp_search,search_str.length());

                }
                else{
                    // Trims the matrix so its last entry is the level for the new length. With
                    // levels for lengths 1 to 4 (size 4) and a new query of length 2, size drops
                    // to 2, and get(1) returns the results for length 2.
                    removeSearchListFromMatrix(temp_search,search_str.length());
                    temp_search = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
                    // A null placeholder means that level was never computed. Resetting
                    // SEARCH_LENGTH to 0 sends the recursive call through the filtering branch, so
                    // the recursion ends after one step.
                    if(temp_search == null){
                        SEARCH_LENGTH = 0;
                        doSearch(search_str, false);
                        return;
                    }
                }
            }

        }

        // Recorded after every path so the next call can tell whether the query grew or shrank.
        SEARCH_LENGTH = search_str.length();
        bpRecyclerAdapter = new BPItemsAdapter(getActivity(), temp_search, bpRecycler, search_str);
        bpRecycler.setAdapter(bpRecyclerAdapter);
        setSearchSummery(temp_search.size());

    }


    /**
     * Shows the empty-result label only when temp_search has no entries and writes temp_search's
     * size to the count label.
     */
    private void setSearchSummery(int num_of_matches_found){
        if (temp_search.isEmpty()) {
            bp_empty_result.setVisibility(View.VISIBLE);
        } else {
            bp_empty_result.setVisibility(View.GONE);
        }
        bp_count_result.setText(getString(R.string.search_total_results,temp_search.size()));

    }

    /**
     * Null fields never match; both sides are lowercased with the default locale before the
     * substring test.
     */
    private static boolean fieldContains(String field, String query){
        return field != null && field.toLowerCase().contains(query.toLowerCase());
    }

    /**
     * Trims the matrix to length − 1 entries, pads it with nulls up to that size, then appends so
     * the new list lands at index length − 1. For a first query of length 3 the matrix becomes
     * [null, null, list]. Callers pass a length of at least 1.
     */
    private void addSearchListToMatrix(ArrayList<BPCard> temp,int search_str_length){

        if(searchArrayMatrix == null){
            searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
        }

        while(searchArrayMatrix.size() > search_str_length -1){
            if(searchArrayMatrix.size() > 0){
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }

        while(searchArrayMatrix.size() < search_str_length -1){
            searchArrayMatrix.add(null);
        }

        // When the matrix is still empty, as for a one-character query, the full card list becomes
        // level 0 in place of temp.
        if(searchArrayMatrix.size() != 0){
            searchArrayMatrix.add(temp);
        }else{
            searchArrayMatrix.add(bpCardList.getBp_list());
        }

    }

    /**
     * Resizes the matrix to length + 1 entries, then drops the last, leaving exactly
     * search_str_length entries so the last index is the level for that length.
     */
    private void removeSearchListFromMatrix(ArrayList<BPCard> temp,int search_str_length){

        if(searchArrayMatrix == null){
            searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
        }

        if(searchArrayMatrix == null){
            searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
        }

        while(searchArrayMatrix.size() - 1 > search_str_length){
            if(searchArrayMatrix.size() > 0){
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }

        // Padding uses empty lists, not nulls, so a padded level read by doSearch shows no results
        // rather than taking the null fallback.
        while(searchArrayMatrix.size() - 1 < search_str_length){
            searchArrayMatrix.add(new ArrayList<BPCard>());
        }

        if(searchArrayMatrix.size() > 0){
            searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }

    }

    /**
     * Animates card for a short time.
     * @param card_code code of the card to highlight
     */
    public void animateCard(String card_code){
        final String temp_card_code = card_code;
        //find position in list.
        final int position = bpRecyclerAdapter.getCardPosition(card_code);

        if(position != -1) {
            // For far positions the list first jumps to 50 rows before the target, and a smooth
            // scroll follows 10 ms later; position 120 jumps to 70, then scrolls to 120.
            if(position >= 50){
                bpRecycler.scrollToPosition(position - 50);  // 50 is rendered off screen.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bpRecycler.smoothScrollToPosition(position);
                    }
                },10);
            }

            // Runs for every found position, including far ones, before the delayed scroll.
            bpRecycler.smoothScrollToPosition(position);
            // Waits for scrolling to stop (state 0, idle). It then checks that the card is still
            // at that position in the current adapter, since searches and sorts replace the
            // adapter. If so, it fades the card's background from red to white over 3 seconds.
            bpRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                ValueAnimator valueAnimator;
                View cardView;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == 0){
                        try {
                            // The holder is null when the row is not laid out; the resulting
                            // exception is caught and only printed.
                            BPItemsAdapter.ItemsViewHolder viewHolder = (BPItemsAdapter.ItemsViewHolder) bpRecycler.findViewHolderForLayoutPosition(position);
                            if(((BPItemsAdapter) bpRecycler.getAdapter()).getList().get(position).getCardCode().equals(temp_card_code)) {
                                cardView = viewHolder.itemView.findViewById(R.id.bp_card);
                                valueAnimator = ObjectAnimator.ofInt(cardView, "backgroundColor", Color.RED, Color.WHITE);
                                valueAnimator.setDuration(3000);
                                valueAnimator.setRepeatCount(0);
                                valueAnimator.setEvaluator(new ArgbEvaluator());
                                valueAnimator.start();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // Removes itself so the highlight runs once per call. It then adds a
                        // second listener that cancels the fade and restores white at the next
                        // scroll change.
                        bpRecycler.removeOnScrollListener(this);
                        bpRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                if (valueAnimator != null) {
                                    valueAnimator.cancel();
                                    valueAnimator.removeAllListeners();
                                    bpRecycler.removeOnScrollListener(this);
                                    if (cardView != null)
                                        cardView.setBackgroundColor(Color.WHITE);
                                }
                            }
                        });
                    }
                }
            });

        }

    }

}
