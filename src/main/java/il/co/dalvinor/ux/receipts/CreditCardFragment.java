/*
 * Collects a credit-card payment for the receipt held in ReceiptsActivity.lastReceipt and stores
 * it on that receipt as a Payment_Rivhit. The card details are either typed in by the user or
 * pushed in through SetCreditCardResult. onCreateView binds the views into static fields, refills
 * them from the receipt, and wires the date controls, the card-type spinner, the save button and
 * the card that opens Dialog_iCredit. Saving runs validateRequest, parses the four fields, writes
 * the payment, rebuilds the receipt's JSON and asks the activity to refresh its totals. The static
 * methods share the views, payment_rivhit and context with the instance, so they work only after
 * onCreateView has run at least once.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;

import il.co.dalvinor.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CreditCardFragment extends Fragment
{

    /**
     * Payment type code taken from the spinner row (4, 5 or 6). It stays null until the spinner
     * listener reports a selection, and the save button writes it as it stands.
     */
    Integer card_type;
    /**
     * Held statically so the static methods can reach the views without a fragment instance; each
     * onCreateView call repoints them at the newest inflated layout.
     */
    private static EditText CreditCardNumber_editText, CreditSum_editText, VoucherNum_editText;
    private static TextView CardValidUntil_text_view;
    private FloatingActionButton save_changes_btn, set_expiration_date_btn;
    private SharedPreferences.Editor editor;
    private CardView credit_card_transaction;
    private String numOfPayment;
    /**
     * Holds the most recent dialog opened from the transaction card; each tap replaces it with a
     * new instance.
     */
    public static Dialog_iCredit iCredit_Dialog;
    private static Spinner credit_card_type_spinner;
    /**
     * Payment shared by the save button and SetCreditCardResult. The save path reuses it when it
     * already exists, so a manual save after SetCreditCardResult overwrites number, date, sum,
     * voucher and type but keeps the number of payments set there.
     */
    private static Payment_Rivhit payment_rivhit;
    /**
     * Activity captured in onCreateView; the static methods use it for strings, for the snackbar's
     * root view and for the cast to ReceiptsActivity.
     */
    private static Activity context;
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.credit_card_fragment, container, false);

        context = getActivity();

        // The views must be bound before restoreCreditCard below, because it writes straight into
        // these static fields.
        CreditCardNumber_editText = (EditText) rootView.findViewById(R.id.credit_card_fragment_CreditCardNumber_editText);
        CardValidUntil_text_view = (TextView) rootView.findViewById(R.id.credit_card_fragment_CardValidUntil_editText);
        CreditSum_editText = (EditText) rootView.findViewById(R.id.credit_card_fragment_CreditSum_editText);
        VoucherNum_editText = (EditText) rootView.findViewById(R.id.credit_card_fragment_VoucherNum_editText);
        save_changes_btn = (FloatingActionButton) rootView.findViewById(R.id.credit_card_fragment_save_changes_btn);
        credit_card_type_spinner = (Spinner) rootView.findViewById(R.id.credit_card_fragment_CreditCard_spinner);
        set_expiration_date_btn = (FloatingActionButton) rootView.findViewById(R.id.credit_card_fragment_set_date_btn);
        credit_card_transaction = rootView.findViewById(R.id.credit_card_transaction);

        // Editor over the private Temp_values preferences; here it only carries the date-picker
        // flag.
        editor = getActivity().getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit();

        // Restore saved credit card data from the last receipt
        restoreCreditCard();

        set_expiration_date_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Commiting this flag for get Date from date picker
                editor.putInt("receipts_activity_set_date_to_fragment",80);
                // commit() writes synchronously, so the flag is stored before showDatePickerDialog
                // opens the picker.
                editor.commit();

                ((ReceiptsActivity) getActivity()).showDatePickerDialog(v);
            }
        });

        // Tapping the expiry text does the same as the date button: it sets the same flag and
        // opens the same picker.
        CardValidUntil_text_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Commiting this flag for get Date from date picker
                editor.putInt("receipts_activity_set_date_to_fragment",80);
                editor.commit();

                ((ReceiptsActivity) getActivity()).showDatePickerDialog(v);
            }
        });

        // Rows come from the CreditCardType array; their order must match the position-to-type
        // mapping in the listener below and in SetCreditCardResult.
        String[] strCreditCard_list = context.getResources().getStringArray(R.array.CreditCardType);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, strCreditCard_list);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        credit_card_type_spinner.setAdapter(adapter);

        credit_card_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long l)
            {
                // Maps spinner position to payment type code: 0 gives 4, 1 gives 5, 2 gives 6. Any
                // other position leaves card_type at its previous value.
                switch (position)
                {
                    case 0:
                    {
                        card_type = 4;
                    }
                    break;

                    case 1:
                    {
                        card_type = 5;
                    }
                    break;

                    case 2:
                    {
                        card_type = 6;
                    }
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        save_changes_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Parsing and saving happen only after every field has passed validateRequest; a
                // failed check has already shown its own message.
                if (validateRequest())
                {
                    final String credit_card_number = CreditCardNumber_editText.getText().toString();
                    final String credit_card_until = CardValidUntil_text_view.getText().toString();
                    final String credit_card_sum = CreditSum_editText.getText().toString();
                    final String credit_card_voucher = VoucherNum_editText.getText().toString();

                    long parsed_card_number;
                    double parsed_sum;
                    int parsed_voucher;
                    // failed_field is moved forward just before each parse, so the catch marks the
                    // field whose parse threw. Example: number "1234" parses, sum "12,5" throws,
                    // and the sum field gets the error.
                    EditText failed_field = CreditCardNumber_editText;
                    try
                    {
                        // A long holds up to 19 digits, so a 16-digit card number parses. Longer
                        // input or a non-digit throws and marks the number field.
                        parsed_card_number = Long.valueOf(credit_card_number);
                        failed_field = CreditSum_editText;
                        parsed_sum = Double.valueOf(credit_card_sum);
                        failed_field = VoucherNum_editText;
                        // The voucher must fit an int; "3000000000" overflows, throws
                        // NumberFormatException and marks the voucher field.
                        parsed_voucher = Integer.valueOf(credit_card_voucher);
                    }
                    catch (NumberFormatException e)
                    {
                        failed_field.setError(context.getString(R.string.required_field_error_massage));
                        return;
                    }

                    // A new payment starts with one payment. An existing one, for example from
                    // SetCreditCardResult, keeps its count.
                    if (payment_rivhit == null)
                    {
                        payment_rivhit = new Payment_Rivhit();
                        payment_rivhit.setNumber_of_payments(1);
                    }

                    // The card number is stored in the check-number field and the voucher in the
                    // branch-number field.
                    payment_rivhit.setCheck_number(parsed_card_number);
                    payment_rivhit.setDue_date(credit_card_until);
                    payment_rivhit.setAmount_nis(parsed_sum);
                    payment_rivhit.setBranch_number(parsed_voucher);
                    // Uses whatever type the spinner listener last reported.
                    payment_rivhit.setPayment_type(card_type);

                    // Attaches the payment to the receipt before the JSON rebuild below, so the
                    // rebuilt object includes it.
                    ReceiptsActivity.lastReceipt.setPayment_rivhit(payment_rivhit);

                    // The indefinite snackbar stays until the user taps OK, because a Snackbar
                    // action dismisses it after its handler runs, or until another snackbar
                    // replaces it.
                    snackbar = Snackbar.make(getView(), getResources().getString(R.string.the_amount) + " " + credit_card_sum + " " + getResources().getString(R.string.added_to_receipt), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            });

                    View sbView = snackbar.getView();
                    // snackbar_text is the Material Snackbar's own message view; recolouring it
                    // overrides the theme's text colour.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);

                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.show();

                    // Rebuilt only after every payment field is set; the totals refresh below runs
                    // after this rebuild.
                    ReceiptsActivity.lastReceipt.createJSONObject();

                    // Refresh the total sums of the receipt
                    ((ReceiptsActivity) context).update_total_layout();
                }
            }
        });

        // Every tap builds and shows a fresh Dialog_iCredit on the captured activity.
        credit_card_transaction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iCredit_Dialog = new Dialog_iCredit(context);
                iCredit_Dialog.show();
            }
        });

        return rootView;
    }

    /**
     * Builds the fragment with the section number in its arguments. The fragment's code shown here
     * does not read that argument back.
     */
    public static Fragment newInstance(int sectionNumber, String sectionName)
    {
        CreditCardFragment fragment = new CreditCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the picked expiry date into the shared text view. It needs onCreateView to have run
     * first, otherwise the static view is null.
     */
    public static void setDate(String credit_card_date)
    {
        CardValidUntil_text_view.setText(credit_card_date);
    }

    /**
     * Refills card number, sum and voucher from the receipt's payment only when its type is 4, 5
     * or 6, so other payment types leave the fields as inflated. Example: type 5 with sum 150.0
     * shows "150.0". lastReceipt and its payment must be non-null here.
     */
    public static void restoreCreditCard()
    {
        if (ReceiptsActivity.lastReceipt.getPayment_rivhit().getPayment_type() == 4 || ReceiptsActivity.lastReceipt.getPayment_rivhit().getPayment_type() == 5 || ReceiptsActivity.lastReceipt.getPayment_rivhit().getPayment_type() == 6)
        {
            long credit_card_number = ReceiptsActivity.lastReceipt.getPayment_rivhit().getCheck_number();
            String credit_card_until = ReceiptsActivity.lastReceipt.getPayment_rivhit().getDue_date();
            double credit_card_sum = ReceiptsActivity.lastReceipt.getPayment_rivhit().getAmount_nis();
            long credit_card_voucher = ReceiptsActivity.lastReceipt.getPayment_rivhit().getBranch_number();

            CreditCardNumber_editText.setText(String.valueOf(credit_card_number));
            CreditSum_editText.setText(String.valueOf(credit_card_sum));
            VoucherNum_editText.setText(String.valueOf(credit_card_voucher));
        }
    }

    /**
     * Empties all four input views. It does not reset payment_rivhit or the receipt's payment.
     */
    public static void clearCreditCard()
    {
        CreditCardNumber_editText.setText("");
        CreditSum_editText.setText("");
        CardValidUntil_text_view.setText("");
        VoucherNum_editText.setText("");
    }

    /**
     * Fills the views from the given card result and attaches a newly built payment to the
     * receipt. Any earlier payment_rivhit is replaced, so a later manual save reuses this one.
     */
    public static void SetCreditCardResult(String Card_num, String Card_expired, String Amount, String VoucherNumber, String Payment_count)
    {
        payment_rivhit = new Payment_Rivhit();

        // Rebuild Card expired to full date
        String numOfDays = getNumberDayInMonthByMonth(Card_expired.substring(0, 2), Card_expired.substring(3, 5));
        // Card_expired needs at least five characters, with the month at positions 0–1 and the
        // year at 3–4. Example: "09/27" gives 30 days and the date "30/09/27". Non-numeric parts
        // make the helper return null, so the text starts with "null/".
        String Card_expired_Date = numOfDays + "/" + Card_expired;

        CardValidUntil_text_view.setText(Card_expired_Date);
        CreditCardNumber_editText.setText(Card_num);
        CreditSum_editText.setText(Amount);
        VoucherNum_editText.setText(VoucherNumber + "");

        // Card_num, Amount and Payment_count are parsed without a catch. A bad value throws
        // NumberFormatException after the text views are already filled. The due date is read back
        // from the view just set.
        payment_rivhit.setCheck_number(Long.valueOf(Card_num));
        payment_rivhit.setDue_date(CardValidUntil_text_view.getText().toString());
        payment_rivhit.setAmount_nis(Double.valueOf(Amount));
        payment_rivhit.setNumber_of_payments(Integer.valueOf(Payment_count));

        try
        {
            // Only the voucher has a fallback: a non-numeric voucher stores 0 as the branch
            // number.
            payment_rivhit.setBranch_number(Integer.valueOf(VoucherNumber));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            payment_rivhit.setBranch_number(0);
        }

        // Type comes from the spinner's current position with the same 0, 1, 2 to 4, 5, 6 mapping;
        // any other position stores 0.
        int selected_position = credit_card_type_spinner.getSelectedItemPosition();
        int selected_card_type = 0;

        switch (selected_position)
        {
            case 0:
            {
                selected_card_type = 4;
            }
            break;

            case 1:
            {
                selected_card_type = 5;
            }
            break;

            case 2:
            {
                selected_card_type = 6;
            }
            break;
        }

        payment_rivhit.setPayment_type(selected_card_type);
        ReceiptsActivity.lastReceipt.setPayment_rivhit(payment_rivhit);

        // Anchored to the activity's decor view because this static method has no fragment view to
        // attach to.
        Snackbar snackbar = Snackbar.make(context.getWindow().getDecorView(), context.getResources().getString(R.string.the_amount) + " " + Amount + " " + context.getResources().getString(R.string.added_to_receipt), Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();

        // As in the save path, the JSON is rebuilt after the payment is attached and before the
        // totals refresh.
        ReceiptsActivity.lastReceipt.createJSONObject();

        // Refresh the total sums of the receipt
        ((ReceiptsActivity) context).update_total_layout();
    }

    /**
     * Returns the number of days in the given month as text, or null when month or year is not
     * numeric. The 1-based month becomes Calendar's 0-based month, and the year is taken
     * literally, so "27" means year 27. getActualMaximum reports 28, 29, 30 or 31 for that month.
     */
    private static String getNumberDayInMonthByMonth(String month, String year)
    {

        try
        {
            int i_month , i_year;

            i_month = Integer.parseInt(month) - 1;
            i_year = Integer.parseInt(year);

            GregorianCalendar gcalendar = new GregorianCalendar(i_year, i_month , 1);
            int numDays = gcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            return String.valueOf(numDays);

        } catch (NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }

        return null;
    }

    private static String getNextMonth()
    {
        Calendar c = Calendar.getInstance();
        String next_month;

        next_month = String.valueOf(c.get(c.MONTH) + 2);

        if((c.get( c.MONTH )) +  2  > 12 )
            next_month = "1";

        if(next_month.length() == 1)
            next_month = "0" + next_month;

        return "02" + "/" + next_month;
    }

    public static void setCreditCardSpinnerList()
    {
        credit_card_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * Last snackbar built by the save button or validateRequest; each new one replaces the
     * reference.
     */
    private Snackbar snackbar;

    /**
     * Checks, in this order, card number, expiry, sum, voucher and a zero sum, stopping at the
     * first failure. Each failure shows a LENGTH_LONG snackbar and returns false; all but the zero
     * check also put an error on the field. Empty text or a single space counts as missing.
     */
    private boolean validateRequest()
    {
        if (CreditCardNumber_editText.getText().toString().isEmpty() || CreditCardNumber_editText.getText().toString().equals(" ") || CreditCardNumber_editText.getText().toString() == null)
        {
            CreditCardNumber_editText.setError(context.getString(R.string.required_field_error_massage));

            snackbar = Snackbar.make(getView(), getResources().getString(R.string.receipts_activity_enter_credit_card_number), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }

        if (CardValidUntil_text_view.getText().toString().isEmpty() || CardValidUntil_text_view.getText().toString().equals(" ") || CardValidUntil_text_view.getText().toString() == null)
        {
            CardValidUntil_text_view.setError(context.getString(R.string.required_field_error_massage));

            snackbar = Snackbar.make(getView(), getResources().getString(R.string.credit_card_fragment_set_valid_until), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }

        if (CreditSum_editText.getText().toString().isEmpty() || CreditSum_editText.getText().toString().equals(" ") || CreditSum_editText.getText().toString() == null)
        {
            CreditSum_editText.setError(context.getString(R.string.required_field_error_massage));

            snackbar = Snackbar.make(getView(), getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }

        if (VoucherNum_editText.getText().toString().isEmpty() || VoucherNum_editText.getText().toString().equals(" ") || VoucherNum_editText.getText().toString() == null)
        {
            VoucherNum_editText.setError(context.getString(R.string.required_field_error_massage));

            snackbar = Snackbar.make(getView(), getResources().getString(R.string.receipts_activity_enter_voucher_number), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }

        // Only the exact text "0" is rejected here; "0.0" or "00" passes this check.
        if (CreditSum_editText.getText().toString().matches("0"))
        {
            snackbar = Snackbar.make(getView(), getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }

        return true;
    }



    /**
     * Hides any open soft keyboard when the fragment attaches, after super.onAttach has made
     * getActivity() available.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        showSoftwareKeyboard(false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        showSoftwareKeyboard(false);
    }

    /**
     * Hides the soft keyboard for the view that currently has focus. When nothing has focus,
     * getCurrentFocus() is null and the resulting exception is swallowed, so the call does
     * nothing.
     */
    protected void showSoftwareKeyboard(boolean showKeyboard)
    {
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try
        {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {

        }
    }
}
