/*
 * Reads a card swipe through the AndroidMSR singleton and hands the result to the hosting
 * activity. The constructor shows a progress dialog at once, and readMagneticCard then attaches
 * PaymentHandler and starts the read, so the constructor must run first. The reader posts its data
 * to PaymentHandler as a Bundle. parsingMSRData splits that data into tracks, and the second slot
 * goes to the activity through SwipeCallback. Dismissing the dialog by any path cancels the read
 * through the shared androidMSR field.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.sewoo.request.android.AndroidMSR;

public class MagneticCard {

    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    private final Handler paymentHandler = new PaymentHandler();
    private AndroidMSR androidMSR;

    public MagneticCard(Activity activity) {
        mActivity = activity;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("סלוק כרטיס");
        mProgressDialog.show();
        // If the dialog is dismissed before readMagneticCard has assigned androidMSR, the call
        // fails on the null field and the catch only logs it.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    androidMSR.cancelMSR();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void readMagneticCard() {
        androidMSR = AndroidMSR.getInstance();
        androidMSR.setHandler(paymentHandler);

        try {
            // Any result other than 0x40 counts as a failure: the user sees an alert, and the
            // dismissal also runs cancelMSR through the listener.
            int resultOfChanging = androidMSR.readMSR(50);

            if (resultOfChanging != 0x40) {
                showAlertDialog("Fail to change MSR mode.");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

        } catch (Exception e) {
            showAlertDialog(e.getMessage());
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Always returns three slots. The data is cut at the first etx byte and then split at each fs
     * byte, and the piece before the first fs is dropped. Example: X fs A fs B etx gives track X,
     * A, B (length 3), so the result is A, B, null. A split count outside 2 to 4 leaves all three
     * slots null.
     */
    private static String[] parsingMSRData(byte[] rawData) {
        byte[] fs = {0x1c};
        byte[] etx = {0x03};

        String strMSR = new String(rawData);
        String[] arrMSR = strMSR.split(new String(etx));
        String[] track = arrMSR[0].split(new String(fs));
        String[] parsinged = new String[3];

        switch (track.length) {
            case 2:
                parsinged[0] = track[1];
                break;
            case 3:
                parsinged[0] = track[1];
                parsinged[1] = track[2];
                break;
            case 4:
                parsinged[0] = track[1];
                parsinged[1] = track[2];
                parsinged[2] = track[3];
                break;
        }

        return parsinged;
    }

    private class PaymentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = (Bundle) msg.obj;
            // A Bundle with one entry or fewer is treated as invalid data, and the progress dialog
            // stays open.
            if (b.size() > 1) {
                byte[] rawData = b.getByteArray("RawData");

                String[] parsingMSRData = parsingMSRData(rawData);

                if (parsingMSRData.length >= 3) {
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ((SwipeCallback) mActivity).onSwipeCardFinished(parsingMSRData[1]);
                    } catch (Exception e) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        showAlertDialog(e.getMessage());
                    }
                }

            } else {
                showAlertDialog("Invalid MSR Data.");
            }
        }
    }

    public interface SwipeCallback {

        void onSwipeCardFinished(String trackOne);
    }

    /**
     * Errors while building or showing the alert are only logged, so callers never get an
     * exception from here.
     */
    private void showAlertDialog(String message) {
        try {
            new AlertDialog.Builder(mActivity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
