/*
 * Requests a stock report for the selected item and warehouse and lists the returned rows.
 * item_code starts as "-1" and warehouse_code as null, which sends no warehouse filter;
 * set_item_selected and set_warehouse_name_and_code update these fields and their labels and close
 * the dialog that opened. The search button sends the current pair.
 * On_Get_Item_Storage_Report_Finished parses the response into a fresh adapter. The two lookup
 * methods resolve warehouse names and barcodes through the local database handler.
 */
package il.co.dalvinor.ux.reports;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.StorageReport;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_Storage_Report;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.adapters.StorageReportAdapter;
import il.co.dalvinor.ux.Dialog_All_Items;
import il.co.dalvinor.ux.Dialog_Warehouse_List;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock per warehouse (Item.StorageReport) for one item or all items ("-1"), in one warehouse or
 * in all of them.
 */
public class StorageReportActivity extends BaseActivity implements Task_Get_Item_Storage_Report.Post_Run_Callback {

    private DB_QuateVo_Handler handler;
    private RecyclerView mRecyclerView;
    private TextView item_tv, warehouse_tv;
    private String item_code = "-1";
    /**
     * Null until a warehouse is chosen, so a search before any choice sends no warehouse filter.
     */
    private String warehouse_code;
    private Dialog_All_Items dialog_all_items;
    private Dialog_Warehouse_List dialog_warehouse_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_report);
        Toolbar toolbar = findViewById(R.id.storage_report_toolbar);
        toolbar.setTitle(R.string.title_activity_storage_report);
        setSupportActionBar(toolbar);

        handler = new DB_QuateVo_Handler(this);
        item_tv = findViewById(R.id.storage_report_item);
        warehouse_tv = findViewById(R.id.storage_report_warehouse);
        mRecyclerView = findViewById(R.id.storage_report_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(this));
        mRecyclerView.setAdapter(new StorageReportAdapter(this, new ArrayList<>()));

        item_tv.setOnClickListener(v -> {
            dialog_all_items = new Dialog_All_Items(this);
            dialog_all_items.show();
        });
        warehouse_tv.setOnClickListener(v -> {
            ArrayList<Warehouse> warehouses = handler.selectWarehouseList().getWhsList();
            // The all-warehouses row is inserted at the top of the list the handler returns, with
            // code "-1".
            warehouses.add(0, new Warehouse("-1", getString(R.string.receipts_new_all_warehouses)));
            dialog_warehouse_list = new Dialog_Warehouse_List(this, warehouses, 3);
            dialog_warehouse_list.show();
        });
        findViewById(R.id.storage_report_search).setOnClickListener(v ->
                new Task_Get_Item_Storage_Report(this).execute(null, item_code, warehouse_code));
    }

    public void set_item_selected(Item item) {
        item_code = item.getItemCode();
        item_tv.setText(item.getItemName());
        // The dialog is dismissed only if it was opened and is still showing.
        if (dialog_all_items != null && dialog_all_items.isShowing()) dialog_all_items.dismiss();
    }

    public void set_warehouse_name_and_code(Warehouse warehouse) {
        // "-1" is the "all warehouses" row, sent as no warehouse filter.
        warehouse_code = "-1".equals(warehouse.getWhsCode()) ? null : warehouse.getWhsCode();
        warehouse_tv.setText(warehouse.getWhsName());
        if (dialog_warehouse_list != null && dialog_warehouse_list.isShowing()) dialog_warehouse_list.dismiss();
    }

    @Override
    public void On_Get_Item_Storage_Report_Finished(String result) {
        ArrayList<StorageReport> rows = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            // On a server error its client_message is shown and the method returns before setting
            // an adapter, so the previous rows stay.
            if (json.getInt("error_code") != 0) {
                Toast.makeText(this, json.optString("client_message"), Toast.LENGTH_LONG).show();
                return;
            }
            JSONArray array = json.getJSONObject("data").getJSONArray("item_storage_report");
            for (int i = 0; i < array.length(); i++) {
                StorageReport row = new StorageReport();
                // Rows that fail to parse are dropped, and the rest are kept.
                if (row.parcelJSONObject(array.getJSONObject(i).toString())) rows.add(row);
            }
        } catch (JSONException e) {
            // After a JSON failure the rows parsed before it are still shown. A failure on the
            // third row shows the first two, and a failure on the top level clears the list.
            Toast.makeText(this, getString(R.string.receipts_new_no_results), Toast.LENGTH_SHORT).show();
        }
        mRecyclerView.setAdapter(new StorageReportAdapter(this, rows));
    }

    public String get_storage_name_by_id(int storage_id) {
        String name = handler.getWarehouseName(String.valueOf(storage_id));
        // Falls back to the numeric id when the database has an empty name for it.
        return !name.isEmpty() ? name : String.valueOf(storage_id);
    }

    public String get_item_barcode_by_item_id(String item_id) {
        return handler.getBarcodeNumberByItemNumber(item_id);
    }
}
