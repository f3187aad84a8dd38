package il.co.dalvinor.ux.barcode;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Builder of a barcode scan: the host activity, camera options, the text shown while scanning and
 * the listener that receives the detected barcode.
 */
public class MaterialBarcodeScannerBuilder {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    AppCompatActivity activity;
    String text = "";
    OnResultListener resultListener;

    public MaterialBarcodeScannerBuilder withActivity(AppCompatActivity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enabled) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        return this;
    }

    public MaterialBarcodeScannerBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(OnResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public MaterialBarcodeScanner build() {
        if (activity == null)
            throw new IllegalStateException("Please provide an Activity with withActivity()");
        return new MaterialBarcodeScanner(this);
    }
}
