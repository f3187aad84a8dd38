/*
 * Shows the card charges read from the local database in a list, and narrows that list as the user
 * types in the search box. The charges are loaded once in onCreate and kept in transactions. Each
 * text change scans that same in-memory list, builds a new filtered list and passes it to show.
 * show swaps in a fresh adapter and turns the empty message on or off.
 */
package il.co.dalvinor.ux.receipts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_ChargeSample;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.adapters.ICreditAdapter;

import java.util.ArrayList;

/**
 * Log of the iCredit card charges kept in the local iCredit_log table, searchable by date, amount,
 * voucher and status.
 */
public class Receipt_iCredit extends BaseActivity {

    private RecyclerView mRecyclerView;
    private TextView empty_tv;
    private ArrayList<ICredit_ChargeSample> transactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_icredit);
        setSupportActionBar((Toolbar) findViewById(R.id.icredit_log_toolbar));

        empty_tv = findViewById(R.id.icredit_log_empty);
        mRecyclerView = findViewById(R.id.icredit_log_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(this));

        // Loaded only once: later searches filter this list and never query the database again, so
        // charges written while the screen is open are not shown.
        transactions = new DB_QuateVo_Handler(this).getFullTransactions();
        show(transactions, null);

        SearchView searchView = findViewById(R.id.icredit_log_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the box restores the full list and builds the adapter without a query.
                if (query.isEmpty()) {
                    show(transactions, null);
                    return true;
                }
                ArrayList<ICredit_ChargeSample> found = new ArrayList<>();
                for (ICredit_ChargeSample t : transactions) {
                    // A plain, case-sensitive substring match on any of four fields. The amount is
                    // matched through its String.valueOf form, so an amount of 150.0 matches the
                    // query "50".
                    if (contains(t.getTransaction_date(), query) || contains(String.valueOf(t.getAmount()), query)
                            || contains(t.getBranch_number(), query) || contains(t.getSuccess(), query)) {
                        found.add(t);
                    }
                }
                show(found, query);
                return true;
            }
        });
    }

    /**
     * A null field counts as no match instead of throwing.
     */
    private static boolean contains(String value, String query) {
        return value != null && value.contains(query);
    }

    private void show(ArrayList<ICredit_ChargeSample> list, String query) {
        // The query is handed to the adapter only when the list is being filtered.
        mRecyclerView.setAdapter(query == null ? new ICreditAdapter(this, list) : new ICreditAdapter(this, list, query));
        empty_tv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
