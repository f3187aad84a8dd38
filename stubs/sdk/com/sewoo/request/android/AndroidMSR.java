// Stand-in for the Sewoo Android SDK magnetic card reader (com.sewoo.request.android.AndroidMSR).
package com.sewoo.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AndroidMSR {

    private static final AndroidMSR INSTANCE = new AndroidMSR();

    private Handler handler;
    private boolean reading;

    public static AndroidMSR getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Puts the reader in reading mode; 0x40 is the reader's "mode changed" answer. */
    public int readMSR(int mode) {
        reading = true;
        return 0x40;
    }

    public void cancelMSR() {
        reading = false;
    }

    /** A card swipe: hands the raw reader data (tracks split by 0x1c, ending with 0x03) to the handler. */
    public void swipe(byte[] rawData) {
        if (!reading || handler == null) {
            return;
        }
        reading = false;
        Bundle b = new Bundle();
        b.putByteArray("RawData", rawData);
        b.putInt("Size", rawData.length);
        handler.sendMessage(Message.obtain(handler, 0, b));
    }
}
