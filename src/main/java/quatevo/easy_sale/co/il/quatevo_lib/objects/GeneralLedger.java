/*
 * Holds one general-ledger line, with credit and debit amounts, details, due date, journal id,
 * month and year, opposite account, two references and a reference date, read from JSON by
 * parcelJSONObject. balance and section are never read from JSON: balance is set only through its
 * setter, and the two-argument constructor builds an instance holding just a due date and the
 * section flag, with every amount and number at zero.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralLedger implements ESObject.ESInterface {
    /**
     * credit_amount and debit_amount are kept as separate values; nothing here combines them into
     * balance.
     */
    private double credit_amount, debit_amount;
    private String details;
    private String due_date;
    private int journal_id;
    private int journal_month;
    private int journal_year;
    private int opposite_account;
    private String reference1;
    private String reference2;
    private String reference_date;
    private double balance;
    private boolean section;

    public GeneralLedger() {
    }

    public GeneralLedger(String due_date, boolean section) {
        this.due_date = due_date;
        this.section = section;
    }

    public double getCredit_amount() {
        return credit_amount;
    }

    public void setCredit_amount(double credit_amount) {
        this.credit_amount = credit_amount;
    }

    public double getDebit_amount() {
        return debit_amount;
    }

    public void setDebit_amount(double debit_amount) {
        this.debit_amount = debit_amount;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public int getJournal_id() {
        return journal_id;
    }

    public void setJournal_id(int journal_id) {
        this.journal_id = journal_id;
    }

    public int getJournal_month() {
        return journal_month;
    }

    public void setJournal_month(int journal_month) {
        this.journal_month = journal_month;
    }

    public int getJournal_year() {
        return journal_year;
    }

    public void setJournal_year(int journal_year) {
        this.journal_year = journal_year;
    }

    public int getOpposite_account() {
        return opposite_account;
    }

    public void setOpposite_account(int opposite_account) {
        this.opposite_account = opposite_account;
    }

    public String getReference1() {
        return reference1;
    }

    public void setReference1(String reference1) {
        this.reference1 = reference1;
    }

    public String getReference2() {
        return reference2;
    }

    public void setReference2(String reference2) {
        this.reference2 = reference2;
    }

    public String getReference_date() {
        return reference_date;
    }

    public void setReference_date(String reference_date) {
        this.reference_date = reference_date;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    /**
     * Reads eleven keys with the strict org.json getters in field order; a missing key or
     * unconvertible value throws JSONException, which is printed and turned into false, with
     * fields before that key already updated. details is trimmed of leading and trailing
     * whitespace, so a value of "  Invoice 12  " is stored as "Invoice 12", while the other
     * strings are kept as received. A successful parse leaves balance and section as they were, so
     * values set before the call survive it.
     */
    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.credit_amount = jsonObject.getDouble("credit_amount");
            this.debit_amount = jsonObject.getDouble("debit_amount");
            this.details = jsonObject.getString("details").trim();
            this.due_date = jsonObject.getString("due_date");
            this.journal_id = jsonObject.getInt("journal_id");
            this.journal_month = jsonObject.getInt("journal_month");
            this.journal_year = jsonObject.getInt("journal_year");
            this.opposite_account = jsonObject.getInt("opposite_account");
            this.reference1 = jsonObject.getString("reference1");
            this.reference2 = jsonObject.getString("reference2");
            this.reference_date = jsonObject.getString("reference_date");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }
}
