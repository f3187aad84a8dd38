/*
 * Shows the local database's warehouses in a plain list and passes the tapped one to a Callback.
 * Everything is built in the constructor; with a null or empty list no adapter is set and
 * dismiss() is called at once.
 */
package il.co.dalvinor.ux;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;

import java.util.List;

public class DialogSelectWarehouse extends AlertDialog {
    private Callback mListener;
    private List<Warehouse> mDataSet;

    protected DialogSelectWarehouse(Context context, Callback listener) {
        super(context);
        this.mListener = listener;

        // initialize list view
        final ListView view = new ListView(context);
        setView(view);

        // read warehouse list from local db
        DB_QuateVo_Handler handler = new DB_QuateVo_Handler(context);
        mDataSet = handler.selectWarehouseList().getWhsList();

        // Rows use ArrayAdapter's simple one-line layout, so each row shows the warehouse's
        // toString() text.
        if (mDataSet != null && !mDataSet.isEmpty()) {
            // initialize array adapter
            final ArrayAdapter<Warehouse> adapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_1, mDataSet);

            // set list view adapter
            view.setAdapter(adapter);

            view.setOnItemClickListener((parent, view1, position, id) -> {
                // selected warehouse
                Warehouse warehouse = adapter.getItem(position);

                // A null listener just closes the dialog without reporting a choice.
                if (mListener != null) {
                    // send selected warehouse to listener
                    mListener.OnWarehouseSelected(warehouse);
                }

                DialogSelectWarehouse.this.dismiss();
            });
        } else
            DialogSelectWarehouse.this.dismiss();
    }

    public interface Callback {
        void OnWarehouseSelected(Warehouse warehouse);
    }
}
