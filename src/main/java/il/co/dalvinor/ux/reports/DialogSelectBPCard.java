/*
 * Dialog that lists cards from the local database and lets the user narrow them with a search box
 * and pick one. initializeViews chooses which cards to load from the host activity type, the saved
 * agent id and a permissions flag, then fills a RecyclerView and hooks up the search. Each query
 * change rebuilds the adapter over a result list, and searchArrayMatrix caches one list per query
 * length so that deleting characters can reuse earlier results instead of filtering again. Tapping
 * a row hides the keyboard, passes the card to the listener given to the constructor and dismisses
 * the dialog.
 */
package il.co.dalvinor.ux.reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCardList;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogSelectBPCard extends AlertDialog {

    /**
     * Receives the tapped card; when null, a tap only closes the dialog.
     */
    private final OnBPCardSelectedListener mListener;
    private RecyclerView mRecyclerView;
    private DB_QuateVo_Handler handler;
    /**
     * Card list loaded once in initializeViews; searches start from its getBp_list().
     */
    private BPCardList mDataSet;
    private Context mContext;
    private SearchView mSearchView;
    /**
     * Result list currently shown; replaced on each query change.
     */
    private ArrayList<BPCard> mTempSearch;
    private TextView bpf_count_result, bpf_empty_result;
    private SharedPreferences mPermissionsPreferences;
    private SharedPreferences mSettingsPrefernces;
    /**
     * Length of the previous query, compared with the new length to tell typing from deleting.
     */
    private int SEARCH_LENGTH = 0;
    /**
     * Result cache indexed by query length minus one, so entry i belongs to a query of i+1
     * characters; slots that were skipped hold empty lists.
     */
    private ArrayList<ArrayList<BPCard>> searchArrayMatrix = new ArrayList<>();

    public DialogSelectBPCard(Context context, OnBPCardSelectedListener listener) {
        super(context);
        mListener = listener;
        mContext = context;
    }

    /**
     * setView must run before super.onCreate, because AlertDialog installs its content there using
     * the view set at that moment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.reports_select_bp_dialog, null);

        initializeViews(view);
        setView(view);

        // The hidden state keeps the keyboard from opening for the focusable search box when the
        // dialog appears.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View view) {

        handler = new DB_QuateVo_Handler(getContext());
        mPermissionsPreferences = getContext().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        mSettingsPrefernces = getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Falls back to "WithoutAgent" when no agent id is saved, so the "0" branches below are
        // taken only for a stored empty string.
        String agentId = mSettingsPrefernces.getString("agent_id", "WithoutAgent");

        // The context given to the constructor must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) mContext;
        if (activity instanceof Reports) {
            // In Reports, an attached GeneralLedger fragment switches to the three-argument query,
            // passing the enable_all_card_general_ledger permission, which is false if unset.
            GeneralLedgerFragment generalLedgerFragment = (GeneralLedgerFragment) activity.getSupportFragmentManager().findFragmentByTag("GeneralLedger");
            if (generalLedgerFragment != null) {
                mDataSet = handler.getAllCards(0, agentId, mPermissionsPreferences.getBoolean("enable_all_card_general_ledger", false));
            } else if (agentId != null && !agentId.equals("")) {
                mDataSet = handler.getAllCards(0, agentId);
            } else {
                mDataSet = handler.getAllCards(0, "0");
            }
        } else if (activity instanceof ReceiptsActivity) {
            // From ReceiptsActivity the permission is not read and false is passed.
            mDataSet = handler.getAllCards(0, agentId, false);
        } else {
            if (agentId != null && !agentId.equals("")) {
                mDataSet = handler.getAllCards(0, agentId);
            } else {
                mDataSet = handler.getAllCards(0, "0");
            }
        }

        mRecyclerView = view.findViewById(R.id.selectbpdialogrecycler);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView = view.findViewById(R.id.selectbpdialogrecycler);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The initial adapter gets a null query, so no highlighting is applied until the user
        // types.
        SelectBPDialogAdapter mAdapter = new SelectBPDialogAdapter(mDataSet.getBp_list(), null);
        mRecyclerView.setAdapter(mAdapter);

        bpf_empty_result = view.findViewById(R.id.bpf_empty_result);
        bpf_count_result = view.findViewById(R.id.bpf_count_result);

        // Before any search the count is the size of the full list.
        bpf_count_result.setText(mContext.getString(R.string.search_total_results, mDataSet.getBp_list().size()));

        mSearchView = view.findViewById(R.id.searchbox_bp_fragment_dialog);
        mSearchView.setFocusable(true);
        setSearch();
    }

    /**
     * Shows the empty-result label only when mTempSearch is empty and writes its size into the
     * count text.
     */
    private void setSearchSummery(int searchLength) {
        if (mTempSearch.isEmpty()) {
            bpf_empty_result.setVisibility(View.VISIBLE);
        } else {
            bpf_empty_result.setVisibility(View.GONE);
        }

        bpf_count_result.setText(mContext.getString(R.string.search_total_results, mTempSearch.size()));
    }

    /**
     * Case-insensitive substring test using the default locale's lower-casing; a null field never
     * matches. For example ("Main St", "main") is true.
     */
    private static boolean fieldContains(String field, String query) {
        return field != null && field.toLowerCase().contains(query.toLowerCase());
    }

    /**
     * Trims or pads the cache with empty lists to searchLength-1 entries, then appends one list,
     * so it ends with searchLength entries. If the cache is empty at that point, which happens
     * only for searchLength 1, the full list is appended instead of TempSearch. For example,
     * storing results for "a" leaves [full], and then storing r_ab for "ab" gives [full, r_ab].
     */
    private void addSearchListToMatrix(ArrayList<BPCard> TempSearch, int searchLength) {

        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }

        while (searchArrayMatrix.size() > searchLength - 1) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }
        while (searchArrayMatrix.size() < searchLength - 1) {
            searchArrayMatrix.add(new ArrayList<BPCard>());
        }
        if (searchArrayMatrix.size() != 0) {
            searchArrayMatrix.add(TempSearch);
        } else {
            searchArrayMatrix.add(mDataSet.getBp_list());
        }
    }

    /**
     * Pads or trims the cache to searchLength+1 entries, then drops the last. That leaves
     * searchLength entries whose last is the cached list for the shorter query: [full, r_ab,
     * r_abc] with searchLength 2 becomes [full, r_ab].
     */
    private void removeSearchListFromMatrix(ArrayList<BPCard> TempSearch, int searchLength) {

        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }

        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }

        while (searchArrayMatrix.size() - 1 > searchLength) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }
        while (searchArrayMatrix.size() - 1 < searchLength) {
            searchArrayMatrix.add(new ArrayList<BPCard>());
        }
        if (searchArrayMatrix.size() > 0) {
            searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
    }

    private void setSearch() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returns early without filtering; the cache is cleared so the next first
                // character starts from scratch.
                if (newText.length() == 0) {//reset
                    mTempSearch = mDataSet.getBp_list();
                    searchArrayMatrix = new ArrayList<>();
                    SEARCH_LENGTH = newText.length();
                    mRecyclerView.setAdapter(new DialogSelectBPCard.SelectBPDialogAdapter(mTempSearch, newText));
                    setSearchSummery(mTempSearch.size());
                    return true;
                } else if (newText.length() == 1) {
                    SEARCH_LENGTH = newText.length();
                    addSearchListToMatrix(mDataSet.getBp_list(), newText.length());//Init With the original list
                }


                // A query that is as long or longer than before is filtered from the previous
                // result; a shorter one is served from the cache unless its cached entry is empty,
                // in which case it is filtered again from the full list. This assumes each edit is an
                // append or a delete at the end. A replacement of the same length is filtered only
                // within the earlier matches.
                if (SEARCH_LENGTH > newText.length() && searchArrayMatrix.get(newText.length() - 1).isEmpty()) {
                    searchArrayMatrix = new ArrayList<>();
                    SEARCH_LENGTH = 0;
                }
                if (SEARCH_LENGTH <= newText.length()) {
                    mTempSearch = new ArrayList<>();
                    if (searchArrayMatrix.size() == 0) {
                        addSearchListToMatrix(mDataSet.getBp_list(), newText.length());//Init With the original list
                    }

                    // Filters the last cached list, which holds the previous query's results, or
                    // the full list when the cache was just seeded.
                    for (BPCard card : searchArrayMatrix.get(searchArrayMatrix.size() - 1)) {
                        // Case-insensitive substring match on name, code, city, address, phone or
                        // company id. A null field does not match.
                        if (fieldContains(card.getCardName(), newText) || fieldContains(card.getCardCode(), newText) ||
                                fieldContains(card.getCity(), newText) ||
                                fieldContains(card.getAddress(), newText) ||
                                fieldContains(card.getPhone1(), newText) ||
                                fieldContains(card.getCompanyId(), newText)) {
                            mTempSearch.add(card);
                        }
                    }
                    // Stores the new results as the cache entry for this query length.
                    addSearchListToMatrix(mTempSearch, newText.length());
                } else {
                    // Shorter query: drops cache entries down to this length and shows the last
                    // remaining one without filtering.
                    removeSearchListFromMatrix(mTempSearch, newText.length());
                    // The shown list is the cached object itself, not a copy; the raw cast only
                    // satisfies the field's type.
                    mTempSearch = (ArrayList) searchArrayMatrix.get(searchArrayMatrix.size() - 1);
                }

                SEARCH_LENGTH = newText.length();
                mRecyclerView.setAdapter(new SelectBPDialogAdapter(mTempSearch, newText));
                setSearchSummery(mTempSearch.size());
                // The filtering path returns false, while the reset path above returns true.
                return false;
            }
        });
    }

    public interface OnBPCardSelectedListener {
        void onBPCardSelected(BPCard item);
    }

    /**
     * Binds a card list to rows showing name and code, and highlights occurrences of the query
     * inside the name.
     */
    public class SelectBPDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BPCard> mDataSet;
        /**
         * Query to highlight; null disables highlighting.
         */
        private String mSearchedChar;

        public SelectBPDialogAdapter(ArrayList<BPCard> dataSet, String searchedChar) {
            mDataSet = dataSet;
            mSearchedChar = searchedChar;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_basic_card, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerView.ViewHolder tempHolder = holder;
            final ViewHolder mHolder = (ViewHolder) tempHolder;
            mHolder.bpName.setText(mDataSet.get(position).getCardName());
            mHolder.bpSP.setText(mDataSet.get(position).getCardCode());

            // Highlighting applies only when the name itself contains the query, so a card matched
            // on city, phone or another field shows its name plain.
            if (mSearchedChar != null) {
                String bp_name = mDataSet.get(position).getCardName();
                if (bp_name.toLowerCase().contains(mSearchedChar.toLowerCase())) {
                    // The span is built over the lower-cased name, so a highlighted row shows the
                    // name in lower case: "Blue Shop" searched with "SH" displays "blue shop" with
                    // "sh" marked.
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(bp_name.toLowerCase());
                    // Pattern.quote makes characters such as "." or "+" in the query match
                    // literally.
                    Pattern pattern = Pattern.compile(Pattern.quote(mSearchedChar.toLowerCase()));
                    Matcher matcher = pattern.matcher(bp_name.toLowerCase());
                    // Each occurrence is marked from its start for the query's length.
                    while (matcher.find())
                        spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + mSearchedChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mHolder.bpName.setText(spanText);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Returns the adapter's own list, not a copy.
         */
        public List<BPCard> getList() {
            return mDataSet;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView bpName;
            TextView bpSP;

            ViewHolder(View view) {
                super(view);

                bpName = view.findViewById(R.id.bpName);
                bpSP = view.findViewById(R.id.bp_SP);

                // getAdapterPosition indexes the list this adapter was built with, so the card
                // passed on is the one in the tapped row. The keyboard is hidden first and the
                // listener runs before the dialog closes.
                view.setOnClickListener(v -> {
                    AppUtils.hideKeyboard(getCurrentFocus(), true);
                    if (mListener != null) {
                        mListener.onBPCardSelected(mDataSet.get(getAdapterPosition()));
                    }
                    DialogSelectBPCard.this.dismiss();
                });
            }
        }
    }
}
