package il.co.dalvinor.ux;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.StockCountingAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock counting: items picked from the item list with the counted quantity each. The count is
 * kept in Temp_values ("stock_counting", item code to quantity) so it survives leaving the screen.
 */
public class StockCountingActivity extends BaseActivity {

    private static final String KEY_COUNT = "stock_counting";

    private final ArrayList<Item> items = new ArrayList<>();
    private StockCountingAdapter mAdapter;
    private TextView empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_counting);
        setSupportActionBar((Toolbar) findViewById(R.id.stock_counting_toolbar));

        restore();
        empty_view = findViewById(R.id.stock_counting_empty);
        RecyclerView recyclerView = findViewById(R.id.stock_counting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StockCountingAdapter(items);
        recyclerView.setAdapter(mAdapter);
        setEmptyViewVisibility();

        findViewById(R.id.stock_counting_add).setOnClickListener(v -> new DialogSelectItem(this, item -> {
            int index = indexOf(item.getItemCode());
            if (index >= 0) {
                selectQuantityDialog(items.get(index), index);
            } else {
                item.setQuantity("1");
                selectQuantityDialog(item, -1);
            }
        }).show());
    }

    private int indexOf(String itemCode) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemCode().equals(itemCode)) return i;
        }
        return -1;
    }

    public void selectQuantityDialog(Item item, int position) {
        EditText quantity = new EditText(this);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        quantity.setText(item.getQuantity());
        quantity.setHint(R.string.item_quantity);
        quantity.setSelectAllOnFocus(true);
        new AlertDialog.Builder(this)
                .setTitle(item.getItemName())
                .setView(quantity)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String value = quantity.getText().toString().trim();
                    if (!value.isEmpty()) {
                        item.setQuantity(value);
                        if (position < 0) mAdapter.addItem(item); // a new item is listed once its count is confirmed
                        else mAdapter.notifyItemChanged(position);
                        setEmptyViewVisibility();
                        save(item.getItemCode(), value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void removeItem(Item item) {
        save(item.getItemCode(), null);
    }

    public void setEmptyViewVisibility() {
        empty_view.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private JSONObject load() {
        try {
            return new JSONObject(mTempPreferences.getString(KEY_COUNT, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void save(String itemCode, String quantity) {
        JSONObject count = load();
        try {
            if (quantity == null) count.remove(itemCode);
            else count.put(itemCode, quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mTempPreferences.edit().putString(KEY_COUNT, count.toString()).apply();
    }

    private void restore() {
        DB_QuateVo_Handler handler = new DB_QuateVo_Handler(this);
        JSONObject count = load();
        for (Iterator<String> codes = count.keys(); codes.hasNext(); ) {
            String code = codes.next();
            Item item = handler.getItemByItemCode(code);
            if (item != null) {
                item.setQuantity(count.optString(code));
                items.add(item);
            }
        }
    }
}
