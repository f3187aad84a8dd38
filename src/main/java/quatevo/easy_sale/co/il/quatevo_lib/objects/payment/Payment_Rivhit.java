/*
 * Collects the fields of one payment line and turns them into a JSON object whose keys depend on
 * payment_type. Three keys are always written first; the switch then adds type-specific keys for
 * types 1, 4 to 6 and 9, while types 2, 3, 7, 8 and any other value get only the common three.
 * ReceiptCreate builds its "payments" array from objects of this class.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects.payment;

import org.json.JSONObject;

public class Payment_Rivhit {

    /**
     * Selects the branch of the switch in createJSONObject; a value outside 1 to 9 reaches the
     * default and adds no extra keys.
     */
    private int payment_type;
    /**
     * JSONObject.put rejects NaN and infinite doubles with JSONException; since this is the first
     * put, such an amount leaves the returned object with no keys at all.
     */
    private double amount_nis;
    /**
     * Kept as text and sent unchanged; no date format is checked here.
     */
    private String due_date;
    private long check_number;
    private int bank_code;
    private long branch_number;
    private long bank_account_number;
    private String description;
    private int number_of_payments;
    

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public double getAmount_nis() {
        return amount_nis;
    }

    public void setAmount_nis(double amount_nis) {
        this.amount_nis = amount_nis;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public long getCheck_number() {
        return check_number;
    }

    public void setCheck_number(long check_number) {
        this.check_number = check_number;
    }

    public int getBank_code() {
        return bank_code;
    }

    public void setBank_code(int bank_code) {
        this.bank_code = bank_code;
    }

    public long getBranch_number() {
        return branch_number;
    }

    public void setBranch_number(long branch_number) {
        this.branch_number = branch_number;
    }

    public long getBank_account_number() {
        return bank_account_number;
    }

    public void setBank_account_number(long bank_account_number) {
        this.bank_account_number = bank_account_number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNumber_of_payments() {
        return number_of_payments;
    }

    public void setNumber_of_payments(int number_of_payments) {
        this.number_of_payments = number_of_payments;
    }

    
    public JSONObject createJSONObject () {
        JSONObject PaymentItem = new JSONObject();
        try {
            // The common keys are written for every type; a null description is not written,
            // because org.json's put with a null value removes the key instead of storing it.
            PaymentItem.put("amount_nis", amount_nis);
            PaymentItem.put("payment_type", payment_type);
            PaymentItem.put("description", description);

            // extra fields depend on the payment type
            switch (payment_type) {
                // Type 1 writes all five bank-related fields, each under its own name.
                case 1:
                    PaymentItem.put("check_number", check_number);
                    PaymentItem.put("due_date", due_date);
                    PaymentItem.put("branch_number", branch_number);
                    PaymentItem.put("bank_account_number", bank_account_number);
                    PaymentItem.put("bank_code", bank_code);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                // Types 4, 5 and 6 fall through to one shared branch that writes due_date and
                // number_of_payments together with two number keys.
                case 4:
                case 5:
                case 6:
                    PaymentItem.put("bank_account_number", check_number);
                    PaymentItem.put("check_number", branch_number);
                    PaymentItem.put("due_date", due_date);
                    PaymentItem.put("number_of_payments", number_of_payments);
                    break;
                case 7:
                    break;
                case 8:
                    break;
                // Type 9 adds only the due date and the bank account number.
                case 9:
                    PaymentItem.put("due_date", due_date);
                    PaymentItem.put("bank_account_number", bank_account_number);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.getCause();
        }
        // Returned even after an exception, holding just the keys that were put before it was
        // thrown.
        return PaymentItem;
    }
}
