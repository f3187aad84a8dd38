/*
 * Builds its controls from saved values in the constructor and writes them back only when Save is
 * pressed; Cancel or any other way of closing leaves the stored settings unchanged. The
 * printer-type radio buttons and the per-document-type price checkboxes are made in code from two
 * fixed arrays. The array index links each control to the value it stands for. The four simple
 * options are stored under Constants keys, and the price options under "price_doc_type_" plus the
 * type number.
 */
package il.co.dalvinor.printer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.printer.sewoo.BluetoothConnectMenu;

/**
 * Printer set-up: the printer type, what is printed (no prices on the ticked document types,
 * discount, barcode instead of catalogue number, customer balance) and pairing a Bluetooth
 * printer. Saved to "printer_settings".
 */
public class DialogPrinterOptions extends Dialog {

    /** Printer types in the order of R.array.printer_options_types (PRINTER_STAR … PRINTER_UNIVERSAL). */
    private static final int[] PRINTER_TYPES = {Constants.PRINTER_STAR, Constants.PRINTER_SEWOO_2,
            Constants.PRINTER_SEWOO_4, Constants.PRINTER_HP_MOBILE_100, Constants.PRINTER_UNIVERSAL};
    /** Document types whose prices can be hidden, as read by Constants.printPriceByDocType. */
    private static final int[] PRICE_DOC_TYPES = {6, 7, 4, 1, 5, 3, 2, 8, 999};

    private final SharedPreferences printerSettings;
    private final RadioGroup typeGroup;
    private final CheckBox withoutPrice, withDiscount, forBarcode, customerBalance;
    /**
     * Filled in the constructor, one checkbox for each PRICE_DOC_TYPES entry at the same index.
     */
    private final CheckBox[] priceDocTypes = new CheckBox[PRICE_DOC_TYPES.length];

    public DialogPrinterOptions(final Activity activity) {
        super(activity, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_printer_options);
        getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

        printerSettings = activity.getSharedPreferences(Constants.PRINTER_SETTINGS, Context.MODE_PRIVATE);

        typeGroup = findViewById(R.id.printer_options_type_group);
        // typeNames must have at least as many entries as PRINTER_TYPES, in the same order, or the
        // label lookup below fails.
        String[] typeNames = activity.getResources().getStringArray(R.array.printer_options_types);
        int selectedType = printerSettings.getInt(Constants.PRINTER_TYPE, Constants.PRINTER_STAR);
        for (int i = 0; i < PRINTER_TYPES.length; i++) {
            RadioButton rb = new RadioButton(activity);
            // Ids start at 1 because save reads the array at id − 1 and treats a positive id as a
            // checked button; for example, the third button has id 3 and saves PRINTER_TYPES[2].
            rb.setId(i + 1);
            rb.setText(typeNames[i]);
            typeGroup.addView(rb);
            // With no saved type the default PRINTER_STAR checks the first button; a saved value
            // not in the array leaves none checked.
            if (PRINTER_TYPES[i] == selectedType) typeGroup.check(rb.getId());
        }

        withoutPrice = bindCheckBox(R.id.printer_options_without_price_cb, Constants.PRINT_WITHOUT_PRICE, false);
        withDiscount = bindCheckBox(R.id.printer_options_with_discount_cb, Constants.PRINT_WITH_DISCOUNT, false);
        // Barcode printing defaults to on, the other three options to off.
        forBarcode = bindCheckBox(R.id.printer_options_for_barcode_cb, Constants.PRINT_FOR_BARCODE, true);
        customerBalance = bindCheckBox(R.id.printer_options_customer_balance_cb, Constants.PRINT_CUSTOMER_BALANCE, false);

        LinearLayout priceLayout = findViewById(R.id.printer_options_price_doc_types);
        for (int i = 0; i < PRICE_DOC_TYPES.length; i++) {
            priceDocTypes[i] = new CheckBox(activity);
            // getDocumentTypeName has no name for 999, the store transfer between warehouses.
            priceDocTypes[i].setText(PRICE_DOC_TYPES[i] == 999 ? activity.getString(R.string.title_activity_store_transfer)
                    : Constants.getDocumentTypeName(PRICE_DOC_TYPES[i], activity));
            // Every price option is ticked until it has been saved once.
            priceDocTypes[i].setChecked(printerSettings.getBoolean("price_doc_type_" + PRICE_DOC_TYPES[i], true));
            priceLayout.addView(priceDocTypes[i]);
        }

        findViewById(R.id.printer_options_pair_btn).setOnClickListener(v -> activity.startActivity(new Intent(activity, BluetoothConnectMenu.class)));
        findViewById(R.id.printer_options_cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.printer_options_save_btn).setOnClickListener(v -> save());
    }

    private CheckBox bindCheckBox(int id, String key, boolean defaultValue) {
        CheckBox cb = findViewById(id);
        cb.setChecked(printerSettings.getBoolean(key, defaultValue));
        return cb;
    }

    private void save() {
        SharedPreferences.Editor editor = printerSettings.edit();
        int checked = typeGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked; the stored type is then left
        // as it was.
        if (checked > 0) editor.putInt(Constants.PRINTER_TYPE, PRINTER_TYPES[checked - 1]);
        editor.putBoolean(Constants.PRINT_WITHOUT_PRICE, withoutPrice.isChecked());
        editor.putBoolean(Constants.PRINT_WITH_DISCOUNT, withDiscount.isChecked());
        editor.putBoolean(Constants.PRINT_FOR_BARCODE, forBarcode.isChecked());
        editor.putBoolean(Constants.PRINT_CUSTOMER_BALANCE, customerBalance.isChecked());
        for (int i = 0; i < PRICE_DOC_TYPES.length; i++)
            editor.putBoolean("price_doc_type_" + PRICE_DOC_TYPES[i], priceDocTypes[i].isChecked());
        // apply writes in the background, so the dialog closes without waiting for the write.
        editor.apply();
        dismiss();
    }
}
