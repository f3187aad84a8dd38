/*
 * Collects a bank transfer payment (account, date and sum) and sets it on
 * ReceiptsActivity.lastReceipt with payment type 9. The save handler validates, hides the
 * keyboard, parses the values, updates the receipt, confirms with a snackbar, and refreshes the
 * totals. The three input fields are static so that the static setDate, restoreBankTransfer and
 * clearBankTransfer can be called from outside; they point to the views of the most recently
 * created view. restoreBankTransfer runs in onCreateView and refills the form when the current
 * receipt already holds a type-9 payment.
 */
package il.co.dalvinor.ux.receipts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;

import il.co.dalvinor.R;

public class BankTransferFragment extends Fragment {



    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so each onCreateView rebinds them to the new view, and the static helpers act on
     * that latest view.
     */
    private static EditText TransferAccount_editText,TransferDate_editText,TransferSum_editText;

    private FloatingActionButton save_changes_btn,set_transfer_date_btn;
    private Snackbar snackbar;
    private SharedPreferences.Editor editor;
    private Activity context;
    private Payment_Rivhit bankTransfer_object;

    public BankTransferFragment() {
    }

    /**
     * Only the section number goes into the arguments bundle, under ARG_SECTION_NUMBER.
     */
    public static Fragment newInstance(int sectionNumber , String title) {
        BankTransferFragment fragment = new BankTransferFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.bank_transfer_fragment, container, false);

        // The host activity is cached for the save handler, which casts it to ReceiptsActivity and
        // uses it for strings and system services.
        context = this.getActivity();
        editor = this.getActivity().getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit();

        TransferAccount_editText = rootView.findViewById(R.id.bank_transfer_fragment_TransferAccount_editText);
        TransferDate_editText = rootView.findViewById(R.id.bank_transfer_fragment_TransferDate_editText);
        TransferSum_editText = rootView.findViewById(R.id.bank_transfer_fragment_TransferSum_editText);
        save_changes_btn = rootView.findViewById(R.id.bank_transfer_fragment_save_changes_btn);
        set_transfer_date_btn=rootView.findViewById(R.id.bank_transfer_fragment_set_date_btn);

        // Must come after the findViewById calls, because it writes into the static fields they
        // set.
        restoreBankTransfer();

        set_transfer_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // מחליט לאיזה פרגמנט מעבירים
                editor.putInt("receipts_activity_set_date_to_fragment", 82);
                // commit stores 82 synchronously before the picker opens; AddCheckRow_Dialog
                // writes 81 to the same key.
                editor.commit();
                ((ReceiptsActivity) getActivity()).showDatePickerDialog(v);
            }
        });

        save_changes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is parsed or changed until every field passes the presence checks.
                if (validateRequest()) {

                    // הסתרת מקלדת
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null, so the call is skipped then.
                    // showSoftwareKeyboard wraps the same call in a try.
                    View focused_view = context.getCurrentFocus();
                    if (focused_view != null) {
                        inputManager.hideSoftInputFromWindow(focused_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    bankTransfer_object = new Payment_Rivhit();

                    String transfer_account = TransferAccount_editText.getText().toString();
                    String transfer_date = TransferDate_editText.getText().toString();
                    String transfer_sum = TransferSum_editText.getText().toString();


                    double transfer_sum_double;
                    long transfer_account_long;
                    try {
                        // Non-numeric text such as "12-3" marks the field and stops the save.
                        // Leading zeros are lost: "00123" is stored as 123, and
                        // restoreBankTransfer later shows "123".
                        transfer_account_long = Long.valueOf(transfer_account);
                    } catch (NumberFormatException e) {
                        TransferAccount_editText.setError(context.getString(R.string.required_field_error_massage));
                        return;
                    }
                    try {
                        // A sum such as "." passes validation but fails here, marking the field
                        // and leaving the receipt unchanged.
                        transfer_sum_double = Double.valueOf(transfer_sum);
                    } catch (NumberFormatException e) {
                        TransferSum_editText.setError(context.getString(R.string.required_field_error_massage));
                        return;
                    }

                    // הוספה לקבלה הנוכחית
                    Payment_Rivhit payment_rivhit = new Payment_Rivhit();
                    payment_rivhit.setBank_account_number(transfer_account_long);
                    payment_rivhit.setDue_date(transfer_date);
                    payment_rivhit.setAmount_nis(transfer_sum_double);
                    // restoreBankTransfer checks for type 9, so a saved transfer refills this form
                    // the next time it is shown.
                    payment_rivhit.setPayment_type(9);

                    // בוא נהפוך את הקבלה הנוכחית לפי מה שהוזן
                    ReceiptsActivity.lastReceipt.setPayment_rivhit(payment_rivhit);

                    // The message uses the raw typed text, such as "150", not the parsed 150.0. It
                    // stays until OK is pressed.
                    snackbar = Snackbar.make(getView(),
                            getResources().getString(R.string.the_amount) + " " +
                                    transfer_sum + " " +
                                    getResources().getString(R.string.added_to_receipt), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    View snackbarView = snackbar.getView();
                    TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.show();

                    // createJSONObject runs after the payment is set, and update_total_layout runs
                    // last, so the totals reflect this transfer.
                    ReceiptsActivity.lastReceipt.createJSONObject();

                    ((ReceiptsActivity) context).update_total_layout();

                }
            }
        });

        return rootView;
    }
    /**
     * Called from outside when a date is picked; it writes to whichever date field the latest
     * onCreateView bound.
     */
    public static void setDate(String date) {
        TransferDate_editText.setText(date);
    }

    /**
     * Reads the current receipt's payment and fills the fields only when its type is 9. The sum
     * goes through String.valueOf(double), so 150 shows as "150.0".
     */
    public static void restoreBankTransfer(){

        if (ReceiptsActivity.lastReceipt.getPayment_rivhit().getPayment_type() == 9) {

            long bankTransferAccount = ReceiptsActivity.lastReceipt.getPayment_rivhit().getBank_account_number();
            String bankTransferDate =  ReceiptsActivity.lastReceipt.getPayment_rivhit().getDue_date();
            double bankTransferSum = ReceiptsActivity.lastReceipt.getPayment_rivhit().getAmount_nis();

            TransferAccount_editText.setText(String.valueOf(bankTransferAccount));
            TransferDate_editText.setText(bankTransferDate);
            TransferSum_editText.setText(String.valueOf(bankTransferSum));

        }

    }
    /**
     * Empties all three static fields; it does not change lastReceipt.
     */
    public static void clearBankTransfer(){
        TransferAccount_editText.setText("");
        TransferDate_editText.setText("");
        TransferSum_editText.setText("");
    }

    /**
     * Checks the account, then the date, then the sum. It stops at the first field that is empty
     * or a single space, marking it and showing a long snackbar. A sum of exactly "0" fails with
     * the amount message; "0.0" passes because matches needs the whole text to equal "0".
     */
    private boolean validateRequest() {

        if (TransferAccount_editText.getText().toString().isEmpty() || TransferAccount_editText.getText().toString().equals(" ") || TransferAccount_editText.getText().toString() == null) {
            TransferAccount_editText.setError(context.getString(R.string.required_field_error_massage));
            snackbar = Snackbar.make(getView(),
                    getResources().getString(R.string.receipts_activity_enter_account_number), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            View snackbarView = snackbar.getView();
            TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            snackbarText.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }
        if (TransferDate_editText.getText().toString().isEmpty() || TransferDate_editText.getText().toString().equals(" ") || TransferDate_editText.getText().toString() == null) {
            TransferDate_editText.setError(context.getString(R.string.required_field_error_massage));
            snackbar = Snackbar.make(getView(),
                    getResources().getString(R.string.receipts_activity_enter_date), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            View snackbarView = snackbar.getView();
            TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            snackbarText.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }

        if (TransferSum_editText.getText().toString().isEmpty() || TransferSum_editText.getText().toString().equals(" ") || TransferSum_editText.getText().toString() == null) {
            TransferSum_editText.setError(context.getString(R.string.required_field_error_massage));
            snackbar = Snackbar.make(getView(),
                    getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            View snackbarView = snackbar.getView();
            TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            snackbarText.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }
        else {
            if (TransferSum_editText.getText().toString().matches("0")) {
                snackbar = Snackbar.make(getView(),
                        getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                View snackbarView = snackbar.getView();
                TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The keyboard is hidden after super.onAttach, so getActivity already returns the host
        // when showSoftwareKeyboard runs.
        super.onAttach(context);
        showSoftwareKeyboard(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showSoftwareKeyboard(false);
    }

    /**
     * Always hides the keyboard for the currently focused view. Any exception is swallowed, for
     * example when no view has focus and getCurrentFocus returns null.
     */
    protected void showSoftwareKeyboard(boolean showKeyboard){
        Activity activity = this.getActivity();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try{
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){}
    }

}
