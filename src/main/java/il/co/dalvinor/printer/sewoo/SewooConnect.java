/*
 * Opens a Bluetooth link to a device by MAC address through the BluetoothPort singleton and tells
 * the caller when it is ready. connect resolves the address, and btConn runs ConnTask, which
 * connects off the UI thread. On success, ConnTask starts a RequestHandler thread, saves the
 * address in shared preferences and fires one callback. The callback goes to the listener if one
 * was given; otherwise the activity is cast to Callback, and isMagneticCard picks which of its two
 * methods runs. disconnect closes the port and interrupts the RequestHandler thread.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.sewoo.port.android.BluetoothPort;
import com.sewoo.request.android.RequestHandler;

import java.io.IOException;

public class SewooConnect {

    private boolean isMagneticCard = false;
    private Activity mActivity;

    private Callback mListener;
    private Thread hThread;
    private String lastConnAddr;
    private BluetoothPort bluetoothPort;
    private ConnTask connectionTask;

    public SewooConnect(Activity activity, String MacAddress, Callback listener) {
        mActivity = activity;

        mListener = listener;
        this.lastConnAddr = MacAddress;

        bluetoothPort = BluetoothPort.getInstance();
    }

    /**
     * Without a listener, the activity itself must implement Callback, or onPostExecute throws on
     * the cast.
     */
    public SewooConnect(Activity activity, String MacAddress) {
        mActivity = activity;
        this.lastConnAddr = MacAddress;

        bluetoothPort = BluetoothPort.getInstance();
    }

    /**
     * Posts a disconnect 20 * 1000 = 20000 ms later on a Handler bound to the calling thread's
     * looper, so that thread must have a looper, such as the UI thread.
     */
    private void autoDisconnect() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, (long) 20 * 1000);
    }

    /**
     * Only a task that is still running is cancelled; a finished or pending one is simply
     * replaced. Each call builds a new ConnTask because an AsyncTask can execute only once.
     */
    private void btConn(BluetoothDevice btDev) throws IOException {
        if (connectionTask != null) {
            if (connectionTask.getStatus() == AsyncTask.Status.RUNNING) {
                connectionTask.cancel(true);
                if (!connectionTask.isCancelled()) {
                    connectionTask.cancel(true);
                }
                connectionTask = null;
            }
        }
        connectionTask = new ConnTask();
        connectionTask.execute(btDev);
    }

    public boolean isConnected() {
        return bluetoothPort.isConnected();
    }

    /**
     * Port errors are logged and ignored, so the result is true in every case.
     */
    public boolean disconnect() {
        try {
            if (bluetoothPort != null) {
                bluetoothPort.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hThread != null) {
            if (hThread.isAlive()) {
                hThread.interrupt();
            }
        }
        return true;
    }

    public void connect(BluetoothAdapter btAdapter) {
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and the
            // user sees that message as an alert.
            BluetoothDevice device = btAdapter.getRemoteDevice(lastConnAddr);
            btConn(device);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            new AlertDialog.Builder(mActivity)
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (IOException e) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public void connectWithListener(BluetoothAdapter btAdapter) {
        // The flag is cleared in onPostExecute after a failed connect, and after a successful one
        // only when no listener was passed in.
        isMagneticCard = true;
        connect(btAdapter);
    }

    class ConnTask extends AsyncTask<BluetoothDevice, Void, Integer> {
        private final ProgressDialog dialog = new ProgressDialog(mActivity);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("מתחבר...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(BluetoothDevice... params) {
            // Returns 0 when the port connects and -1 when it throws IOException, and
            // onPostExecute branches on that value. The address is read back from the connected
            // device before it is saved.
            Integer retVal = null;
            try {
                BluetoothPort.getInstance().connect(params[0]);
                lastConnAddr = params[0].getAddress();
                retVal = 0;
            } catch (IOException e) {
                retVal = -1;
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                RequestHandler rh = new RequestHandler();
                hThread = new Thread(rh);
                hThread.start();

                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                // commit writes the address synchronously before any callback below runs.
                SharedPreferences settings = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("sewoo_2_printer_bt_id", lastConnAddr);
                editor.commit();
                if (mListener != null) {
                    mListener.onPrinterConnected();
                } else if (isMagneticCard) {
                    ((Callback) mActivity).onMagneticCardConnected();
                    isMagneticCard = false;
                } else {
                    ((Callback) mActivity).onPrinterConnected();
                }

            } else {
                // Clearing the flag here keeps a failed card-reader attempt from sending a later
                // plain connect to onMagneticCardConnected.
                isMagneticCard = false;
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle("חיבור לבלוטות' נכשל")
                        .setMessage("בדוק את סטאטוס המכשיר או ההגדרות.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
            super.onPostExecute(result);
        }
    }

    public interface Callback {
        void onMagneticCardConnected();

        void onPrinterConnected();
    }
}
