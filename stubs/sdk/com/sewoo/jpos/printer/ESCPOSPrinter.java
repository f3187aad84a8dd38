// Stand-in for the Sewoo ESC/POS printer SDK (com.sewoo.jpos.printer.ESCPOSPrinter).
package com.sewoo.jpos.printer;

import android.graphics.Typeface;

import com.sewoo.port.android.BluetoothPort;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ESCPOSPrinter {

    private final String charset;
    private int status;

    public ESCPOSPrinter() {
        this("ISO-8859-1");
    }

    public ESCPOSPrinter(String charset) {
        this.charset = charset;
    }

    private void write(byte[] data) {
        // A closed port carries nothing to the printer.
        if (!BluetoothPort.getInstance().isConnected()) return;
        BluetoothPort.getInstance().getOutputStream().write(data, 0, data.length);
    }

    public void printNormal(String data) throws UnsupportedEncodingException {
        write(data.getBytes(charset));
    }

    public void lineFeed(int lines) {
        for (int i = 0; i < lines; i++) {
            write(new byte[]{0x0a});
        }
    }

    public void printAndroidFont(Typeface typeface, boolean bold, String data, int width, int size, int align) throws IOException {
        write((data + "\n").getBytes(charset));
    }

    public void printerCheck() throws UnsupportedEncodingException {
        // 0 = ready; a port with no printer behind it answers as not ready.
        status = BluetoothPort.getInstance().isConnected() ? 0 : -1;
    }

    public int status() {
        return status;
    }
}
