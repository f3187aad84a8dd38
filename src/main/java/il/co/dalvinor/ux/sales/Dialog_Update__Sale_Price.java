/*
 * Turns a wanted final sum into a global discount percentage. The constructor computes and shows
 * the current sum. The OK button validates the input, records both sums on Sales.lastDocument when
 * one exists, and passes the percentage to the host through OnUpdate. The host activity must
 * implement OnUpdate, because it is cast to that interface without a check.
 */
package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import il.co.dalvinor.R;

/**
 * Asks for the wanted final sum of the document and hands the matching global discount percent to
 * the activity (OnUpdate). The shown sum of Sales adds 17% VAT only in the "excluding VAT" mode (2).
 */
public class Dialog_Update__Sale_Price extends Dialog {

    public interface OnUpdate {
        void onUpdatePrice(double price);
    }

    public Dialog_Update__Sale_Price(final Activity activity, double total, int vatSelectedId) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_sale_price);
        // realSum is both the shown value and the base of the percentage; for example, total 100
        // in mode 2 gives 117.
        final double realSum = vatSelectedId == 2 ? total * 1.17 : total;
        ((TextView) findViewById(R.id.dusp_current_total)).setText(String.valueOf(Const_Lib.roundDouble(realSum, 2)));
        final EditText wanted = findViewById(R.id.dusp_wanted_total);
        findViewById(R.id.dusp_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.dusp_ok).setOnClickListener(v -> {
            double wantedSum;
            try {
                wantedSum = Double.parseDouble(wanted.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Empty or unparsable input becomes -1, so it fails the check below like a
                // negative entry.
                wantedSum = -1;
            }
            // Accepts values from 0 to realSum inclusive. Requiring realSum above 0 also keeps the
            // division below from dividing by zero.
            if (realSum <= 0 || wantedSum < 0 || wantedSum > realSum) {
                wanted.setError(activity.getString(R.string.dialog_update_sale_price_invalid));
                return;
            }
            if (Sales.lastDocument != null) {
                Sales.lastDocument.setDocumentTotalWanted(wantedSum);
                Sales.lastDocument.setDocumentRealSum(realSum);
            }
            ((OnUpdate) activity).onUpdatePrice(Const_Lib.roundDouble((1 - wantedSum / realSum) * 100, 4));
            dismiss();
        });
    }
}
