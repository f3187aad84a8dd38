/*
 * Collects card-payment details in a dialog, checks them field by field, fills an
 * ICredit_ChargeSample and sends it with an async task, either as a typed-in phone transaction or,
 * for card transactions, after connecting to a card reader over Bluetooth. The card-reader path
 * runs in order: connectToBluetooth, then setMagneticCardDetails with the read tracks, then
 * handleMagneticCardResult with the response. Typed entries end in handleResult. Both result
 * handlers parse the JSON response, switch between the success and failure views, pass the result
 * to the hosting ReceiptsActivity and may print a slip on the Sewoo 2-inch printer. The
 * chargeSample field is the state shared by the send path, the card-reader path and both handlers.
 */
package il.co.dalvinor.ux.receipts;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_ChargeSample;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_Transaction_Full_Details;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_iCredit_ChargeSimple;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_iCredit_Magnetic_Card;

import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.printer.sewoo.BluetoothConnectMenu;
import il.co.dalvinor.printer.sewoo.SewooConnect;
import il.co.dalvinor.printer.sewoo.Sewoo_Printer_2_Inch;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for displaying dialog for iCredit transaction process
 */

public class Dialog_iCredit extends Dialog {

    /**
     * Request code passed with the system "enable Bluetooth" request, so the activity can
     * recognise that result when it comes back.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    // region PRIVATE VARIABLES
    private Activity activity;
    /**
     * Database helper used to write the finished chargeSample to the iCredit log; handleResult
     * builds a new one before each write.
     */
    private DB_QuateVo_Handler handler;
    /**
     * The request being built: the send button and setMagneticCardDetails fill it, and the result
     * handlers record the status and authorisation number on it before logging.
     */
    private ICredit_ChargeSample chargeSample;
    /**
     * temp_pref reads "Temp_values"; preferences reads "settings_preferences", where the iCredit
     * token is kept.
     */
    private SharedPreferences temp_pref, preferences;
    private CardView card_first_amount;
    private TextView first_payment_tv;
    private FloatingActionButton send_transaction;
    /**
     * first_amount is filled automatically with the total divided by the chosen number of
     * payments, and the user can still edit it before sending.
     */
    private EditText total_amount, card_number, expiration_month, expiration_year, card_cvv, person_id, first_amount;
    private ProgressBar progress_icredit;
    private TextView fail_details_tv;
    private LinearLayout success_details, cvv_info, fail_details;
    private TextView auth_num, amount_num;
    private Snackbar snackbar;
    /**
     * Positions matter: 0 is the prompt entry, 1 the phone transaction and 2 the credit-card
     * transaction, as checked in the send handler.
     */
    private Spinner spinner_transactionCode;
    /**
     * Offers payment counts 1 to 10, so the count used anywhere below is always the selected
     * position plus one.
     */
    private Spinner spinner_number_of_payments;
    // endregion

    public Dialog_iCredit(Activity context) {
        // Uses the AppCompat light alert-dialog theme instead of the activity's theme.
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

        this.activity = context;

        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.dialog_receipt_transaction);

        handler = new DB_QuateVo_Handler(activity);
        chargeSample = new ICredit_ChargeSample(activity);
        temp_pref = activity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        preferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        card_first_amount = findViewById(R.id.card_first_amount);
        first_payment_tv = findViewById(R.id.first_payment_tv);
        send_transaction = findViewById(R.id.send_transaction);
        total_amount = findViewById(R.id.total_amount);
        card_number = findViewById(R.id.card_number);
        expiration_month = findViewById(R.id.expiration_month);
        expiration_year = findViewById(R.id.expiration_year);
        card_cvv = findViewById(R.id.card_cvv);
        person_id = findViewById(R.id.person_id);
        first_amount = findViewById(R.id.first_amount);
        progress_icredit = findViewById(R.id.progress_icredit);
        fail_details_tv = findViewById(R.id.fail_details_tv);
        success_details = findViewById(R.id.success_details);
        cvv_info = findViewById(R.id.cvv_info);
        fail_details = findViewById(R.id.fail_details);
        auth_num = findViewById(R.id.auth_num);
        amount_num = findViewById(R.id.amount_num);
        spinner_transactionCode = findViewById(R.id.spinner_transactionCode);
        // The order of these three strings fixes the spinner positions that the send handler
        // compares against.
        String[] Transaction_type_array = new String[]{
                activity.getString(R.string.icredit_spinner_transaction_type),
                activity.getString(R.string.icredit_spinner_phone_transaction),
                activity.getString(R.string.icredit_spinner_credit_card_transaction)
        };
        ArrayAdapter<String> transArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Transaction_type_array);
        transArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_transactionCode.setAdapter(transArrayAdapter);
        // Nothing happens on selection; the send handler reads the current position when the
        // button is pressed.
        spinner_transactionCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_number_of_payments = findViewById(R.id.spinner_number_of_payments);
        // Index and value differ by one, so position 0 means a single payment.
        Integer[] number_of_payments = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        ArrayAdapter<Integer> payArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, number_of_payments);
        payArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_number_of_payments.setAdapter(payArrayAdapter);
        spinner_number_of_payments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is a single payment, so the first-payment field is hidden and
                // cleared; an empty field makes the send path send a first amount of 0.0.
                if (position == 0) {
                    // hide card for first payment
                    first_payment_tv.setVisibility(View.GONE);
                    card_first_amount.setVisibility(View.GONE);
                    first_amount.setText("");
                } else {
                    // Show card for first payment
                    first_payment_tv.setVisibility(View.VISIBLE);
                    card_first_amount.setVisibility(View.VISIBLE);
                    if (!total_amount.getText().toString().isEmpty()) {
                        try {
                            // The payment count is position + 1; for a total of 250 with position
                            // 1 (two payments) this gives 125.0, shown as "125.00".
                            double first_payment = Double.valueOf(total_amount.getText().toString()) / (position + 1);
                            // Formatted with a fixed dot-decimal locale so the later
                            // Double.parseDouble on first_amount accepts it, e.g. "33.33".
                            first_amount.setText(String.format(Locale.US, "%.2f", first_payment));
                        } catch (NumberFormatException e) {
                            // A total that is not a number leaves first_amount as it was.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // calculate the first payment
        total_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the first payment on every change to the total, using the payment
                // count currently selected.
                int number_of_pay = spinner_number_of_payments.getSelectedItemPosition() + 1;
                // With a single payment nothing is written, because the spinner listener already
                // cleared the field; with more payments, a total of 90 over 3 gives "30.00", and
                // an emptied total clears it.
                if (number_of_pay > 1)
                    if (total_amount.getText().toString().isEmpty())
                        first_amount.setText("");
                    else {
                        try {
                            double first_payment = Double.valueOf(total_amount.getText().toString()) / number_of_pay;
                            first_amount.setText(String.format(Locale.US, "%.2f", first_payment));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // beforeTextChanged sees the text before the edit, so focus jumps to the year when a
        // character is added while the month holds exactly one, that is, as the second digit is
        // typed.
        expiration_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (expiration_month.getText().toString().length() == 1) {
                    expiration_year.requestFocus();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        expiration_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same jump as for the month: once a second digit is entered into the year, focus
                // moves on to the CVV.
                if (expiration_year.getText().toString().length() == 1) {
                    card_cvv.requestFocus();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        card_cvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Checks the length before the edit, so focus moves to the ID field as the third
                // CVV digit is typed.
                if (card_cvv.getText().toString().length() == 2) {
                    person_id.requestFocus();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens a separate small dialog explaining the CVV, closed by its own dismiss button.
        cvv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_cvv);
                com.google.android.material.floatingactionbutton.FloatingActionButton dismiss = dialog.findViewById(R.id.dismiss);
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Send flow: first an online check, then the transaction-type check, then a validation
        // chain that stops at the first bad field; a request is sent only if every check passes.
        send_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, nothing is sent; the alert's button opens the system settings
                // screen.
                if (!Constants.isDeviceOnline(activity)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                    alertDialogBuilder.setTitle(activity.getString(R.string.login_alert_no_connection)).setIcon(R.drawable.ic_info_outline_black_24dp).setMessage(activity.getString(R.string.login_alert_no_internet_connection)).setCancelable(true).setNegativeButton(activity.getString(R.string.login_alert_go_to_settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            activity.startActivity(dialogIntent);
                        }
                    });

                    AlertDialog alert11 = alertDialogBuilder.create();
                    alert11.show();
                } else {
                    // Position 0 is still the prompt entry, so a snackbar repeats the prompt
                    // instead of sending.
                    if (spinner_transactionCode.getSelectedItemPosition() == 0) {
                        closeKeyboard();
                        snackbar = Snackbar.make(getWindow().getDecorView(), activity.getString(R.string.icredit_spinner_transaction_type), Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        // snackbar_text is the message view inside the Material snackbar; its text
                        // is forced to white.
                        TextView snackbarActionTextView = snackbarView.findViewById(R.id.snackbar_text);
                        snackbarActionTextView.setTextColor(Color.WHITE);
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.show();

                    } else {
                        // A new sample on each press, so values from a previous attempt do not
                        // carry into this one.
                        chargeSample = new ICredit_ChargeSample(activity);
                        if (spinner_transactionCode.getSelectedItemPosition() == 1) {
                            // Records the spinner position (1 here) as the transaction type.
                            chargeSample.setTransactionType(spinner_transactionCode.getSelectedItemPosition());
                            // set valid amount value
                            if (total_amount.getText().toString().isEmpty()) {
                                total_amount.setError(activity.getString(R.string.icredit_error_enter_amount));
                            } else {
                                chargeSample.setAmount(Double.parseDouble(total_amount.getText().toString()));
                                // if there is no first payment send 0.0
                                if (spinner_number_of_payments.getSelectedItemPosition() > 0 && first_amount.getText().toString().isEmpty()) {
                                    first_amount.setError(activity.getString(R.string.icredit_error_first_payment));
                                } else {
                                    if (!first_amount.getText().toString().isEmpty()) {
                                        chargeSample.setFirstAmount(Double.parseDouble(first_amount.getText().toString()));
                                    } else {
                                        chargeSample.setFirstAmount(0.0);
                                    }
                                    // set valid card number
                                    if (card_number.getText().toString().isEmpty()) {
                                        card_number.setError(activity.getString(R.string.icredit_error_enter_card_number));
                                    } else {
                                        // At least four characters are required, which
                                        // handleResult relies on when it cuts out the last four
                                        // digits.
                                        if (card_number.getText().toString().length() < 4) {
                                            card_number.setError(activity.getString(R.string.icredit_error_enter_valid_card_number));
                                        } else {
                                            chargeSample.setCardNum(card_number.getText().toString());

                                            // set valid expiration date
                                            if (expiration_month.getText().toString().isEmpty() || expiration_month.getText().toString().length() < 2) {
                                                expiration_month.setError(activity.getString(R.string.icredit_error_enter_expiration_month));
                                            } else {
                                                if (expiration_year.getText().toString().isEmpty() || expiration_year.getText().toString().length() < 2) {
                                                    expiration_year.setError(activity.getString(R.string.icredit_error_enter_expiration_year));
                                                } else {
                                                    // set valid expiration date
                                                    chargeSample.setExpDate_YYMM(expiration_year.getText().toString() + expiration_month.getText().toString());

                                                    // read the cvv
                                                    if (card_cvv.getText().toString().isEmpty()) {
                                                        card_cvv.setError(activity.getString(R.string.icredit_error_enter_cvv));
                                                    } else {
                                                        chargeSample.setCvv2(card_cvv.getText().toString());

                                                        // set valid person ID
                                                        if (person_id.getText().toString().isEmpty()) {
                                                            person_id.setError(activity.getString(R.string.icredit_error_enter_person_id));
                                                        } else {
                                                            chargeSample.setId(person_id.getText().toString());

                                                            // Converts the spinner position to the payment
                                                            // count, so position 2 sends 3.
                                                            chargeSample.setNumOfPayment(spinner_number_of_payments.getSelectedItemPosition() + 1);
                                                            // The current time in milliseconds serves as the
                                                            // request reference, sent with the
                                                            // duplicate-prevention flag set.
                                                            chargeSample.setRequestReference(String.valueOf(System.currentTimeMillis()));
                                                            chargeSample.setPreventDuplicates(true);
                                                            closeKeyboard();
                                                            // save the date at which the transaction was made
                                                            chargeSample.setTransaction_date(getDate());
                                                            chargeSample.setTransaction_time(getTime());
                                                            // check if the token entered is the testing one
                                                            if (preferences.getString("iCredit_token", "YOUR_ICREDIT_DEMO_TOKEN").equals("YOUR_ICREDIT_DEMO_TOKEN")) {
                                                                new AlertDialog.Builder(activity).setIcon(R.drawable.ic_info_outline_black_24dp).setTitle(R.string.icredit_dialog_token_demo_title).setMessage(R.string.icredit_dialog_token_demo_message).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                        // actual sending of the transaction
                                                                        send_transaction.setVisibility(View.GONE);
                                                                        progress_icredit.setVisibility(View.VISIBLE);
                                                                        // send the details using async task
                                                                        Task_iCredit_ChargeSimple task_iCredit_ChargeSimple = new Task_iCredit_ChargeSimple(activity, chargeSample);
                                                                        temp_pref.getString(Const_Lib.iCREDIT_SENT_JSON, "");
                                                                        chargeSample.setSent_json(temp_pref.toString());
                                                                        task_iCredit_ChargeSimple.execute();
                                                                    }
                                                                }).show();
                                                            } else {
                                                                // actual sending of the transaction
                                                                send_transaction.setVisibility(View.GONE);
                                                                progress_icredit.setVisibility(View.VISIBLE);
                                                                // send the details using async task
                                                                Task_iCredit_ChargeSimple task_iCredit_ChargeSimple = new Task_iCredit_ChargeSimple(activity, chargeSample);
                                                                temp_pref.getString(Const_Lib.iCREDIT_SENT_JSON, "");
                                                                chargeSample.setSent_json(temp_pref.toString());
                                                                task_iCredit_ChargeSimple.execute();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // launch bluetooth for connecting with magnetic card reader
                        if (spinner_transactionCode.getSelectedItemPosition() == 2) {
                            if (total_amount.getText().toString().isEmpty()) {
                                total_amount.setError(activity.getString(R.string.icredit_error_enter_amount));
                            } else {
                                chargeSample.setAmount(Double.parseDouble(total_amount.getText().toString()));
                                closeKeyboard();
                                // The keyboard is closed before the Bluetooth flow starts; the
                                // transaction itself is sent later, from setMagneticCardDetails.
                                connectToBluetooth();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard of this dialog's focused view; it is called before snackbars and
     * before any request is sent.
     */
    private void closeKeyboard() {
        // hide the soft keyboard from the currently focused view
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // getCurrentFocus() may be null when no view in the dialog has focus; nothing is hidden then.
            View focused_view = getCurrentFocus();
            if (focused_view != null) {
                imm.hideSoftInputFromWindow(focused_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1; day and month are not zero-padded, so the
     * fifth day of the third month starts "5/3/".
     */
    private String getDate() {
        // getting date of transaction
        final Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        return day + "/" + month + "/" + year;
    }

    /**
     * Uses the 24-hour field and pads each part to two digits, so 9 hours, 5 minutes and 7 seconds
     * give "09:05:07".
     */
    private String getTime() {
        Calendar mcurrentTime = Calendar.getInstance(Locale.getDefault());
        String hour = String.valueOf(mcurrentTime.get(Calendar.HOUR_OF_DAY));
        if (hour.length() == 1)
            hour = "0" + hour;
        String minute = String.valueOf(mcurrentTime.get(Calendar.MINUTE));
        if (minute.length() == 1)
            minute = "0" + minute;
        String second = String.valueOf(mcurrentTime.get(Calendar.SECOND));
        if (second.length() == 1)
            second = "0" + second;
        String time = hour + ":" + minute + ":" + second;
        return time;
    }

    /**
     * Returns silently when the device has no Bluetooth adapter. If Bluetooth is off, it asks the
     * user to turn it on. If no Sewoo device id is saved, it opens the device selection screen.
     * Otherwise it either tells ReceiptsActivity the reader is connected or starts connecting.
     */
    public void connectToBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {//device not support Bluetooth
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            // The same saved Sewoo device id is used both for the card reader here and for the
            // printer in printPhoneTransaction.
            String bluetoothId = sharedPreferences.getString("sewoo_2_printer_bt_id", null);
            if (bluetoothId != null) {
                mSewooConnect = new SewooConnect(activity, bluetoothId);
                if (mSewooConnect.isConnected()) {
                    ((ReceiptsActivity) activity).onMagneticCardConnected();
                } else {
                    // Connects with a listener, unlike printPhoneTransaction's plain connect, so
                    // the connection result can be reported back.
                    mSewooConnect.connectWithListener(mBluetoothAdapter);
                }
            } else {
                Intent i = new Intent(activity, BluetoothConnectMenu.class);
                activity.startActivity(i);
            }
        } else {
            // After this request the method ends; connecting does not continue by itself once the
            // user has turned Bluetooth on.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Expects the track string laid out as the substrings below assume: characters 0–15 are the
     * card number, 17–18 the year and 19–20 the month. For a track beginning
     * "1234567890123456=2612", this gives year "26" and month "12". The string must be at least 21
     * characters long.
     */
    public void setMagneticCardDetails(String tracks) {
        String card_num = tracks.substring(0, 16);
        card_number.setText(card_num);

        String month = tracks.substring(19, 21);
        expiration_month.setText(month);
        String year = tracks.substring(17, 19);
        expiration_year.setText(year);
        // Rebuilds the expiry as YYMM from the fields just filled, matching the send path's order.
        chargeSample.setExpDate_YYMM(expiration_year.getText().toString() + expiration_month.getText().toString());

        // if there is no first payment send 0.0
        if (!first_amount.getText().toString().isEmpty()) {
            chargeSample.setFirstAmount(Double.parseDouble(first_amount.getText().toString()));
        } else {
            chargeSample.setFirstAmount(0.0);
        }
        chargeSample.setNumOfPayment(spinner_number_of_payments.getSelectedItemPosition() + 1);
        chargeSample.setRequestReference(String.valueOf(System.currentTimeMillis()));
        chargeSample.setPreventDuplicates(true);
        // The whole track string is passed on, not only the card number.
        chargeSample.setTrack2(tracks);

        // send the details using async task
        Task_iCredit_Magnetic_Card task_iCredit_Magnetic_Card = new Task_iCredit_Magnetic_Card(activity, chargeSample);
        task_iCredit_Magnetic_Card.execute();
    }

    /**
     * Handles the typed-entry response. It restores the send button, then treats the literal
     * "Fail" as a failed request and anything else as JSON with a Status field, where 0 means
     * success.
     */
    public void handleResult(final String result) {
        send_transaction.setVisibility(View.VISIBLE);
        progress_icredit.setVisibility(View.GONE);
        // The "Fail" branch returns early, so that attempt is not written to the iCredit log.
        if (result.equals("Fail")) {
            chargeSample.setSuccess(activity.getString(R.string.icredit_status_fail));
            chargeSample.setBranch_number("-");

            Toast.makeText(activity, "פעולה נכשלה", Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                JSONObject jObj = new JSONObject(result);
                int status = jObj.getInt("Status");
                // ErrorMessage is read before Status is checked, so a response without it goes to
                // the JSONException catch and skips both views; the log below is still written.
                String error_message = jObj.getString("ErrorMessage");
                if (status == 0) {
                    chargeSample.setSuccess(activity.getString(R.string.icredit_status_success));
                    String auth_num_ = jObj.getString("AuthNum");
                    chargeSample.setBranch_number(auth_num_);
                    String amount_value = jObj.getString("Amount");
                    // A trailing space is added for display; the trim calls below remove it before
                    // the values are passed on.
                    auth_num.setText(auth_num_ + " ");
                    amount_num.setText(amount_value + " ");

                    fail_details.setVisibility(View.GONE);
                    success_details.setVisibility(View.VISIBLE);

                    String cardNum = card_number.getText().toString();
                    // Safe length-wise because the send path requires at least four characters; a
                    // 16-digit number gives characters 12 to 15.
                    String last4Digits = cardNum.substring(cardNum.length() - 4, cardNum.length());
                    // Shown as month/year, e.g. "07/26", unlike the YYMM value sent in the
                    // request.
                    String expTime = expiration_month.getText().toString() + "/" + expiration_year.getText().toString();
                    String totalAmount = amount_num.getText().toString().trim();
                    String authNumber = auth_num.getText().toString().trim();
                    String numberOfPayments = String.valueOf(chargeSample.getNumOfPayment());

                    ((ReceiptsActivity) activity).setCreditCardResult(last4Digits, expTime, totalAmount, authNumber, numberOfPayments);

                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.icredit_result_done_success)).setMessage(activity.getString(R.string.icredit_result_amount) + " " + totalAmount + "\n" + activity.getString(R.string.icredit_result_branch_number) + " " + authNumber).setPositiveButton(activity.getString(R.string.ok), null).show();
                    // Only this dialog closes; the result alert just shown stays on screen.
                    dismiss();

                    SharedPreferences prefs = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                    // A slip is offered only when the mobile-numbers setting is on and the saved
                    // printer type is the Sewoo 2-inch, which falls back to the Star printer when
                    // no type is saved.
                    if(prefs.getBoolean("enable_support_mobile_numbers", false)) {
                        SharedPreferences printerPrefs = activity.getSharedPreferences("printer_settings", Context.MODE_PRIVATE);
                        int printerType = printerPrefs.getInt(Constants.PRINTER_TYPE, Constants.PRINTER_STAR);

                        if(printerType == Constants.PRINTER_SEWOO_2) {
                            new AlertDialog.Builder(activity)
                                    .setMessage("האם להדפיס ספח?")
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            printPhoneTransaction(result);
                                        }
                                    })
                                    .show();
                        }
                    }
                } else {
                    chargeSample.setSuccess(activity.getString(R.string.icredit_status_fail));
                    chargeSample.setBranch_number("-");
                    success_details.setVisibility(View.GONE);
                    fail_details.setVisibility(View.VISIBLE);
                    fail_details_tv.setText(error_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // save the transaction process result
        handler = new DB_QuateVo_Handler(activity);
        handler.add_to_iCredit_log(chargeSample);
    }

    // region PRIVATE VARIABLES
    private BluetoothAdapter mBluetoothAdapter;
    private SewooConnect mSewooConnect;
    /**
     * Stays null until a slip is requested; afterwards it holds that response so the no-argument
     * handleMagneticCardResult can print it again.
     */
    private String phoneTransactionString = null;

    /**
     * Stores the response first, then does nothing further without an adapter, with Bluetooth off
     * or with no saved device id; it prints only if the printer is already connected.
     */
    private void printPhoneTransaction(final String result) {
        // Kept so handleMagneticCardResult() can print this result once the printer is connected.
        phoneTransactionString = result;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {//device not support Bluetooth
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            String bluetoothId = sharedPreferences.getString("sewoo_2_printer_bt_id", null);
            if (bluetoothId != null) {
                mSewooConnect = new SewooConnect(activity, bluetoothId);
                // Prints when already connected; otherwise connects in the background, and the
                // activity's onPrinterConnected prints through handleMagneticCardResult().
                if(mSewooConnect.isConnected()) {

                    Sewoo_Printer_2_Inch mPrinter = new Sewoo_Printer_2_Inch(activity);
                    ICredit_Transaction_Full_Details transactionDetails = new ICredit_Transaction_Full_Details();

                    // Printing happens only when the response parses into the details object.
                    boolean result_parse = transactionDetails.parcelJSONObject(result);

                    if (result_parse) {
                        try {
                            mPrinter.printICreditSlip(transactionDetails);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    mSewooConnect.connect(mBluetoothAdapter);

            }

        }
    }

    /**
     * Handles the card-reader response. Its checks and views match handleResult, but it writes
     * nothing to the iCredit log. On success it prints the slip directly, without asking the user
     * or checking the printer-type setting.
     */
    public void handleMagneticCardResult(final String result) {
        send_transaction.setVisibility(View.VISIBLE);
        progress_icredit.setVisibility(View.GONE);
        if (result.equals("Fail")) {
            chargeSample.setSuccess(activity.getString(R.string.icredit_status_fail));
            chargeSample.setBranch_number("-");

            // There is no early return here, which makes no difference because nothing follows the
            // if-else.
            Toast.makeText(activity, "פעולה נכשלה", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jObj = new JSONObject(result);
                int status = jObj.getInt("Status");
                String error_message = jObj.getString("ErrorMessage");
                if (status == 0) {
                    chargeSample.setSuccess(activity.getString(R.string.icredit_status_success));
                    String auth_num_ = jObj.getString("AuthNum");
                    chargeSample.setBranch_number(auth_num_);
                    String amount_value = jObj.getString("Amount");
                    auth_num.setText(auth_num_ + " ");
                    amount_num.setText(amount_value + " ");

                    fail_details.setVisibility(View.GONE);
                    success_details.setVisibility(View.VISIBLE);

                    // card_number holds the 16 digits set by setMagneticCardDetails, so the last
                    // four are always present.
                    String cardNum = card_number.getText().toString();
                    String last4Digits = cardNum.substring(cardNum.length() - 4, cardNum.length());
                    String expTime = expiration_month.getText().toString() + "/" + expiration_year.getText().toString();
                    String totalAmount = amount_num.getText().toString().trim();
                    String authNumber = auth_num.getText().toString().trim();
                    String numberOfPayments = String.valueOf(chargeSample.getNumOfPayment());

                    ((ReceiptsActivity) activity).setCreditCardResult(last4Digits, expTime, totalAmount, authNumber, numberOfPayments);

                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.icredit_result_done_success)).setMessage(activity.getString(R.string.icredit_result_amount) + " " + totalAmount + "\n" + activity.getString(R.string.icredit_result_branch_number) + " " + authNumber).setPositiveButton(activity.getString(R.string.ok), null).show();
                    dismiss();

                    // A parse failure skips printing, and an encoding error is only printed; the
                    // success alert and the activity result are already in place by then.
                    try {
                        Sewoo_Printer_2_Inch mPrinter = new Sewoo_Printer_2_Inch(activity);
                        ICredit_Transaction_Full_Details transactionDetails = new ICredit_Transaction_Full_Details();

                        boolean result_parse = transactionDetails.parcelJSONObject(result);

                        if (result_parse) {
                            mPrinter.printICreditSlip(transactionDetails);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-zero status shows the response's ErrorMessage in the failure view and
                    // keeps the dialog open.
                    chargeSample.setSuccess(activity.getString(R.string.icredit_status_fail));
                    chargeSample.setBranch_number("-");
                    success_details.setVisibility(View.GONE);
                    fail_details.setVisibility(View.VISIBLE);
                    fail_details_tv.setText(error_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prints the slip of the stored phone result; does nothing if no phone slip was requested.
     */
    public void handleMagneticCardResult() {
        // This no-argument handler prints only after printPhoneTransaction has stored a response;
        // before that it does nothing.
        if(phoneTransactionString != null)
            printPhoneTransaction(phoneTransactionString);
    }
}
