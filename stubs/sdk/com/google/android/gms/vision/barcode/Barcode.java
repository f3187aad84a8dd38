// Stand-in for the Google Mobile Vision barcode result (com.google.android.gms.vision.barcode.Barcode).
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
