package il.co.dalvinor.ux.barcode;

import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * One barcode scan. There is no camera or barcode detector on this host: the detector's output
 * is the code handed to {@link #setDetectedCode(String)} (e.g. by a test), which the next scan
 * delivers to the result listener on the UI thread.
 */
public class MaterialBarcodeScanner {

    private static volatile String detectedCode;

    private final MaterialBarcodeScannerBuilder builder;

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    /** Sets the code the detector reports on the next scan (null = nothing detected). */
    public static void setDetectedCode(String code) {
        detectedCode = code;
    }

    public void startScan() {
        if (builder.text != null && !builder.text.isEmpty())
            Toast.makeText(builder.activity, builder.text, Toast.LENGTH_SHORT).show();

        final String code = detectedCode;
        detectedCode = null;
        if (code == null || builder.resultListener == null)
            return;
        builder.activity.runOnUiThread(() -> builder.resultListener.onResult(new Barcode(code)));
    }
}
