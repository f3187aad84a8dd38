/*
 * Collects one check payment in a dialog, hands it to the hosting screen, and prefills the next
 * dialog for the following check in a series. On save, the fields are read and parsed into a
 * Payment_Rivhit with payment type 1 and the bank code chosen in the spinner. That payment is set
 * on ReceiptsActivity.lastReceipt, the totals are refreshed, and the payment is passed back
 * through OnCheckRowDialog. The dialog then stores the next check's values in the "temp_check_row"
 * preferences, which the constructor reads back on the next opening. The hosting activity must be
 * a ReceiptsActivity that also implements OnCheckRowDialog, because both casts are unchecked.
 */
package il.co.dalvinor.ux.receipts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.BankItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddCheckRow_Dialog extends Dialog {

    /**
     * Receives the finished payment after lastReceipt has been updated and the totals refreshed,
     * and before the dialog is dismissed.
     */
    public interface OnCheckRowDialog {
        void onAddCheckRow_Finished(Payment_Rivhit payment_rivhit);
    }

    private EditText AccounttNum_editText,Branch_editText,CheckNumber_editText,CheckSum_editText,Details_editText;
    /**
     * Static so the static setDate can reach it without an instance; each new dialog overwrites
     * it, so setDate always writes to the most recently built dialog.
     */
    private static TextView DueDate_check;
    private Activity activity;
    private SharedPreferences.Editor editor;
    private FloatingActionButton save_changes_btn;
    private Snackbar snackbar;
    private OnCheckRowDialog callback;
    private static Spinner bank_names_spinner;
    /**
     * Null until the spinner's selection listener runs, and then passed as is to setBank_code on
     * save.
     */
    Integer bank_code;
    /**
     * Number of months added to today's date to prefill the next due date. It starts at 1, grows
     * by one on each save, and is saved as "dueDate_count". Example: the first save prefills today
     * plus 1 month and stores 2; the next dialog restores 2, so its save prefills today plus 2
     * months.
     */
    private int count_date = 1;
    private LinearLayout check_set_date;

    public AddCheckRow_Dialog(Activity activity, ArrayList<BankItem> BankArray) {
        super(activity,R.style.CustomDialogStyle);
        this.activity = activity;
        // Android requires window features to be requested before setContentView adds content, so
        // these two calls cannot swap.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.receipts_add_check_row_dialog);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        AccounttNum_editText = this.findViewById(R.id.check_fragment_Account_number_editText);
        Branch_editText = this.findViewById(R.id.check_fragment_Branch_editText);
        CheckNumber_editText = this.findViewById(R.id.check_fragment_CheckNumber_editText);
        CheckSum_editText = this.findViewById(R.id.check_fragment_CheckSum_editText);
        Details_editText = this.findViewById(R.id.check_fragment_Details_editText);
        DueDate_check = this.findViewById(R.id.check_fragment_DueDate_editText);
        save_changes_btn = this.findViewById(R.id.check_fragment_save_changes_btn);
        check_set_date = this.findViewById(R.id.check_set_date);
        bank_names_spinner = this.findViewById(R.id.check_fragment_BankCode_spinner);

        // Two preference files are in use: "Temp_values" holds the date-picker target flag, which
        // BankTransferFragment also writes, and "temp_check_row" holds the check series carried
        // between dialogs.
        editor = activity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit();
        final SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("temp_check_row", Context.MODE_PRIVATE);

        // The save handler writes all four keys in one commit, so after the first save the form is
        // prefilled. The sum and details are never stored, so each check needs its own amount.
        if (sharedPreferences.contains("accounttNum_string") && sharedPreferences.contains("branch_string") &&
                sharedPreferences.contains("check_num_string") && sharedPreferences.contains("dueDate_string")){

            AccounttNum_editText.setText(sharedPreferences.getString("accounttNum_string", " "));
            Branch_editText.setText(sharedPreferences.getString("branch_string", " "));
            CheckNumber_editText.setText(sharedPreferences.getString("check_num_string", " "));
            DueDate_check.setText(sharedPreferences.getString("dueDate_string", " "));
            count_date = Integer.parseInt(sharedPreferences.getString("dueDate_count", " "));

        }


        check_set_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the key already holds 81 when
                // showDatePickerDialog runs; BankTransferFragment writes 82 to the same key before
                // opening the same picker.
                editor.putInt("receipts_activity_set_date_to_fragment", 81);
                editor.commit();
                ((ReceiptsActivity) activity).showDatePickerDialog(v);
            }
        });

        // The due-date text and the surrounding row both open the picker and write the same flag.
        DueDate_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editor.putInt("receipts_activity_set_date_to_fragment", 81);
                editor.commit();

                ((ReceiptsActivity) activity).showDatePickerDialog(v);

            }
        });

        // The order of this array must match the position-to-code switch below, because codes are
        // picked by index, not by the item's text.
        String[] BankType = activity.getResources().getStringArray(R.array.BankTypes); //selected item will look like a spinner set from XML

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, BankType);

        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        bank_names_spinner.setAdapter(spinnerArrayAdapter);

        bank_names_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View viwe, int position, long id) {

                // Turns the spinner position into a numeric bank code; for example, position 11
                // gives 4. A position above 15 leaves bank_code unchanged.
                switch (position) {
                    case 0:
                        bank_code = 10;
                        break;
                    case 1:
                        bank_code = 11;
                        break;
                    case 2:
                        bank_code = 12;
                        break;
                    case 3:
                        bank_code = 13;
                        break;
                    case 4:
                        bank_code = 14;
                        break;
                    case 5:
                        bank_code = 17;
                        break;
                    case 6:
                        bank_code = 20;
                        break;
                    case 7:
                        bank_code = 24;
                        break;
                    case 8:
                        bank_code = 28;
                        break;
                    case 9:
                        bank_code = 31;
                        break;
                    case 10:
                        bank_code = 34;
                        break;
                    case 11:
                        bank_code = 4;
                        break;
                    case 12:
                        bank_code = 46;
                        break;
                    case 13:
                        bank_code = 7;
                        break;
                    case 14:
                        bank_code = 9;
                        break;
                    case 15:
                        bank_code = 54;
                        break;
                }

                // This local editor shadows the field of the same name. The position is stored as
                // a string so the next dialog can restore the same bank.
                SharedPreferences.Editor editor = activity.getSharedPreferences("temp_check_row", Context.MODE_PRIVATE).edit();
                editor.putString("bank_spinner", String.valueOf(position));
                editor.commit();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });

        // The selection is restored only after the listener is attached, so the restored position
        // sets bank_code through the same switch.
        if (sharedPreferences.contains("bank_spinner")) {
            bank_names_spinner.setSelection(Integer.parseInt(sharedPreferences.getString("bank_spinner", "")));

        }

        save_changes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateRequest only checks for presence. A sum that is not a number, such as
                // ".", is marked on its field; non-numeric text in the account number, such as
                // "12a" or "1.5", still reaches Long.valueOf and throws.
                if (validateRequest()) {

                    String accounttNum = AccounttNum_editText.getText().toString();
                    String branch = Branch_editText.getText().toString();
                    String check_num = CheckNumber_editText.getText().toString();
                    String checkSum = CheckSum_editText.getText().toString();
                    String dueDate = DueDate_check.getText().toString();
                    String details = Details_editText.getText().toString();

                    double check_sum_double;
                    try {
                        // The sum is parsed before any payment is built, so a bad sum marks its
                        // field and leaves lastReceipt untouched.
                        check_sum_double = Double.valueOf(checkSum);
                    } catch (NumberFormatException e) {
                        CheckSum_editText.setError(activity.getString(R.string.required_field_error_massage));
                        return;
                    }
                    Payment_Rivhit payment_rivhit = new Payment_Rivhit();
                    payment_rivhit.setBank_account_number(Long.valueOf(accounttNum));
                    payment_rivhit.setBranch_number(Long.valueOf(branch));
                    payment_rivhit.setCheck_number(Long.valueOf(check_num));
                    payment_rivhit.setAmount_nis(check_sum_double);
                    payment_rivhit.setDue_date(dueDate);
                    payment_rivhit.setDescription(details);
                    // Type 1 marks a check payment; the bank transfer screen uses 9.
                    payment_rivhit.setPayment_type(1);
                    payment_rivhit.setBank_code(bank_code);

                    // בוא נהפוך את הקבלה הנוכחית לפי מה שהוזן
                    ReceiptsActivity.lastReceipt.setPayment_rivhit(payment_rivhit);
                    // lastReceipt is updated and createJSONObject is called before
                    // update_total_layout and the callback run, so both work with the new payment.
                    ReceiptsActivity.lastReceipt.createJSONObject();

                    ((ReceiptsActivity)activity).update_total_layout();
                    // שיעביר לאחור את הנתונים
                    callback = (OnCheckRowDialog) activity;
                    callback.onAddCheckRow_Finished(payment_rivhit);
                    // The preferences below are written after dismiss; this works because the
                    // fields still hold the dialog's views.
                    dismiss(); // סוגר את הניאלוג לאחר שניכנס לרשימה הנוכחית

                    SharedPreferences.Editor editor = AddCheckRow_Dialog.this.getContext().getSharedPreferences("temp_check_row", Context.MODE_PRIVATE).edit();
                    editor.putString("accounttNum_string", AccounttNum_editText.getText().toString());
                    editor.putString("branch_string", Branch_editText.getText().toString());

                    // Prefills the next check number; for example, 1005 becomes 1006 and is stored
                    // as "check_num_string".
                    long check_num_long = Long.valueOf(CheckNumber_editText.getText().toString());
                    CheckNumber_editText.setText(String.valueOf(check_num_long+1));
                    editor.putString("check_num_string", CheckNumber_editText.getText().toString());

                    // The next due date is counted from today, not from the date just entered.
                    // Calendar.add clamps the day to the month's end, so January 31 plus one month
                    // gives the last day of February.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.MONTH, count_date);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String output = sdf.format(c.getTime());
                    DueDate_check.setText(output);
                    editor.putString("dueDate_string", DueDate_check.getText().toString());

                    // Incremented after formatting, so the following save moves one month further
                    // out.
                    count_date++; // מוסיף עוד חודש אחד

                    editor.putString("dueDate_count", String.valueOf(count_date));
                    // All keys of the series go to disk together in one synchronous write.
                    editor.commit();

                }


            }
        });

    }

    /**
     * Called from outside the dialog when a date is picked; it writes to the static field, which
     * belongs to the latest constructed dialog.
     */
    public static void setDate(String date) {
        DueDate_check.setText(date);
    }

    /**
     * Checks the fields in order and stops at the first one that is empty or a single space,
     * marking it with an error. A sum of exactly "0" shows a snackbar instead; "0.0" and "00" pass
     * because matches needs the whole text to equal "0".
     */
    private boolean validateRequest() {

        if (AccounttNum_editText.getText().toString().isEmpty() || AccounttNum_editText.getText().toString().equals(" ") || AccounttNum_editText.getText().toString() == null) {
            AccounttNum_editText.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }
        if (Branch_editText.getText().toString().isEmpty() || Branch_editText.getText().toString().equals(" ") || Branch_editText.getText().toString() == null) {
            Branch_editText.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }
        if (CheckNumber_editText.getText().toString().isEmpty() || CheckNumber_editText.getText().toString().equals(" ") || CheckNumber_editText.getText().toString() == null) {
            CheckNumber_editText.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }

        if (CheckSum_editText.getText().toString().isEmpty() || CheckSum_editText.getText().toString().equals(" ") || CheckSum_editText.getText().toString() == null) {
            CheckSum_editText.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }

        if (DueDate_check.getText().toString().isEmpty() || DueDate_check.getText().toString().equals(" ") || DueDate_check.getText().toString() == null) {
            DueDate_check.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }

        if (CheckSum_editText.getText().toString().matches("0")) {

            // Indefinite, so it stays until the OK action is pressed. That action's empty handler
            // still closes it, since a Snackbar dismisses itself when its action is clicked.
            snackbar = Snackbar.make(this.getWindow().getDecorView(), R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount, Snackbar.LENGTH_INDEFINITE)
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
        return true;
    }
}
