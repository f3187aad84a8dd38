// Stand-in for the Sewoo Android SDK Bluetooth port (com.sewoo.port.android.BluetoothPort).
package com.sewoo.port.android;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Only records the device address and buffers written bytes in memory; the Sewoo SDK opens a
 * Bluetooth connection.
 */
public class BluetoothPort {

    private static final BluetoothPort INSTANCE = new BluetoothPort();

    private String address;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public static BluetoothPort getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(BluetoothDevice device) throws IOException {
        if (device == null || device.getAddress() == null) {
            throw new IOException("No device");
        }
        address = device.getAddress();
        out.reset();
    }

    public synchronized boolean isConnected() {
        return address != null;
    }

    public synchronized void disconnect() throws IOException, InterruptedException {
        address = null;
    }

    /** Bytes sent to the connected printer since the last connect. */
    public ByteArrayOutputStream getOutputStream() {
        return out;
    }
}
