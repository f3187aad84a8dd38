/*
 * On start it checks for a Bluetooth adapter, asks the user to turn Bluetooth on when it is off,
 * and then lists the bonded devices. The devices list and the text rows are filled in the same
 * order, so a tapped position finds its device. A tap hands the device address to a new
 * SewooConnect, which reports back through the Callback methods; either callback closes the
 * screen.
 */
package il.co.dalvinor.printer.sewoo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; choosing one connects to it through the Sewoo port, and
 * SewooConnect stores its address as the printer / card reader ("sewoo_2_printer_bt_id") used by
 * printing and the magnetic card reader.
 */
public class BluetoothConnectMenu extends BaseActivity implements SewooConnect.Callback {

    private static final int REQUEST_ENABLE_BT = 2;

    private BluetoothAdapter mBluetoothAdapter;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_connect_menu);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        emptyTv = findViewById(R.id.bt_connect_empty_tv);
        ListView listView = findViewById(R.id.bt_connect_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // A new SewooConnect is made for every tap, with this activity as both its context and its
        // callback.
        listView.setOnItemClickListener((parent, view, position, id) ->
                new SewooConnect(this, devices.get(position).getAddress(), this).connect(mBluetoothAdapter));

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            emptyTv.setText(R.string.bt_connect_not_supported);
            emptyTv.setVisibility(View.VISIBLE);
        } else if (!mBluetoothAdapter.isEnabled()) {
            // Listing waits until onActivityResult, once the user has answered the request.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            loadPairedDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user refuses to turn Bluetooth on, the screen closes.
            if (mBluetoothAdapter.isEnabled()) loadPairedDevices();
            else finish();
        }
    }

    @SuppressLint("MissingPermission")
    private void loadPairedDevices() {
        // Both lists are cleared together so that row positions keep matching device indexes.
        devices.clear();
        adapter.clear();
        try {
            devices.addAll(mBluetoothAdapter.getBondedDevices());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        for (BluetoothDevice device : devices)
            adapter.add((device.getName() == null ? "" : device.getName() + "\n") + device.getAddress());
        emptyTv.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPrinterConnected() {
        Toast.makeText(this, R.string.bt_connect_connected, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onMagneticCardConnected() {
        // A card reader connection is handled the same way as a printer.
        onPrinterConnected();
    }
}
