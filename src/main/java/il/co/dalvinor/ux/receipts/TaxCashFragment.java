/*
 * Lets the user enter a cash sum for the receipt held in ReceiptsActivity.lastReceipt.
 * onCreateView binds the layout, pre-fills the sum from that receipt and sets a save handler. The
 * handler runs validateRequest, hides the keyboard and parses the text. For a non-zero value it
 * stores a new Payment_Rivhit of type 3 on the receipt, rebuilds the receipt's JSON and asks the
 * host to refresh its totals. The sum field is kept in a static, so the static restoreCash and
 * clearCash act on whichever view was created last and need onCreateView to have run first.
 */
package il.co.dalvinor.ux.receipts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;

import il.co.dalvinor.R;

import java.util.ArrayList;

public class TaxCashFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static so restoreCash and clearCash can reach it without an instance; each onCreateView
     * overwrites it with the field of the newly inflated view.
     */
    private static EditText cashSum_editText;
    /**
     * Replaced by a fresh object on each accepted save rather than edited in place.
     */
    private Payment_Rivhit payment_rivhit;
    private static ArrayList<Payment_Rivhit> list;
    private Snackbar snackbar;
    private LinearLayout container_linearLayout;
    private FloatingActionButton save_changes_btn;
    /**
     * Host activity captured in onCreateView. The save handler uses it for the input service, the
     * focused view and the cast to ReceiptsActivity, so the host must be that activity.
     */
    private Activity context;

    public TaxCashFragment() {
    }

    /**
     * Builds the fragment with sectionNumber in its arguments; the activity string is not put in
     * the bundle.
     */
    public static Fragment newInstance(int sectionNumber, String activity) {
        Fragment fragment = new TaxCashFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the receipt's stored amount back into the field only when its payment is type 3; any
     * other type leaves the field as it is. String.valueOf on a double always gives a decimal
     * form, so a stored 100 shows as "100.0".
     */
    public static void restoreCash() {
        if (ReceiptsActivity.lastReceipt.getPayment_rivhit().getPayment_type() == 3) {
            double amount_nis = ReceiptsActivity.lastReceipt.getPayment_rivhit().getAmount_nis();
            cashSum_editText.setText(String.valueOf(amount_nis));
        }
    }

    /**
     * Only empties the text; the payment already set on lastReceipt stays there.
     */
    public static void clearCash() {
        cashSum_editText.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.tax_cash_fragment, container, false);

        context = getActivity();
        container_linearLayout = rootView.findViewById(R.id.tax_cash_fragment_container_linear_layout);
        cashSum_editText = rootView.findViewById(R.id.tax_cash_fragment_CashSum_editText);
        save_changes_btn = rootView.findViewById(R.id.tax_cash_fragment_save_changes_btn);

        // Must follow the findViewById above, since restoreCash writes through the static field it
        // sets.
        restoreCash();

        save_changes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateRequest shows its own message and returns false for an empty field, a
                // single space or exactly "0"; nothing else happens then.
                if (validateRequest()) {
                    // The current focus can be null when no view has focus, so the window token
                    // is only looked up when a view has focus; showSoftwareKeyboard guards this case with a try block.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View focusedView = context.getCurrentFocus();
                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    String sum = cashSum_editText.getText().toString();
                    if (sum != null && !sum.isEmpty()) {
                        // Double.valueOf throws NumberFormatException on text such as "." that is
                        // not a number; such text is treated as zero.
                        double cashSum;
                        try {
                            cashSum = Double.valueOf(sum);
                        } catch (NumberFormatException e) {
                            cashSum = 0.0;
                        }
                        // Text such as "0.0" or "00" passes validateRequest but parses to zero, so
                        // it lands in the else branch with a prompt that stays until dismissed.
                        if (cashSum != 0.0) {
                            // A new payment replaces any earlier one on lastReceipt, so typing an
                            // amount twice does not add the two up.
                            payment_rivhit = new Payment_Rivhit();
                            payment_rivhit.setAmount_nis(cashSum);
                            payment_rivhit.setPayment_type(3);
                            ReceiptsActivity.lastReceipt.setPayment_rivhit(payment_rivhit);

                            // The message embeds the text as typed, not the parsed number, so
                            // "050" is shown as "050" while 50.0 is stored.
                            snackbar = Snackbar
                                    .make(container_linearLayout, getResources().getString(R.string.the_amount)
                                            + " " + sum + " " + getResources().getString(R.string.added_to_receipt), Snackbar.LENGTH_LONG)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            // snackbar_text is the message view inside the Material snackbar
                            // layout; both it and the action text are forced to white.
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.show();

                            // The JSON is rebuilt after the payment is set so that it includes the
                            // new amount; only then is the host asked to redraw its totals.
                            ReceiptsActivity.lastReceipt.createJSONObject();
                            ((ReceiptsActivity) context).update_total_layout();
                        } else {
                            // LENGTH_INDEFINITE keeps this prompt up until it is dismissed.
                            snackbar = Snackbar
                                    .make(container_linearLayout, getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount),
                                            Snackbar.LENGTH_INDEFINITE)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.show();
                        }
                    }
                }
            }
        });
        return rootView;
    }

    private boolean validateRequest() {
        // Blank means empty or exactly one space. Two spaces pass here, then fail to parse in the
        // save handler and count as zero.
        if (cashSum_editText.getText().toString().isEmpty() || cashSum_editText.getText().toString().equals(" ") || cashSum_editText.getText().toString() == null) {
            cashSum_editText.setError(context.getString(R.string.required_field_error_massage));
            // This prompt is anchored on the fragment's root view; the one below uses the
            // container layout.
            snackbar = Snackbar
                    .make(getView(), getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();

            return false;
        } else if (cashSum_editText.getText().toString().matches("0")) {
            snackbar = Snackbar
                    .make(container_linearLayout, getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();

            return false;
        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hides any open keyboard as the fragment is attached to its activity, and again on detach
        // below.
        showSoftwareKeyboard(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showSoftwareKeyboard(false);
    }

    /**
     * Hides the keyboard of the host's focused view. With no focused view getCurrentFocus returns
     * null and the resulting exception is swallowed, so the call then does nothing.
     */
    protected void showSoftwareKeyboard(boolean showKeyboard) {
        Activity context_activity = getActivity();
        InputMethodManager imm = (InputMethodManager) context_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(context_activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception exception) {
        }
    }
}
