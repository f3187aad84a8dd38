/*
 * Holds a document summary row as an ESObject subclass, together with three values that parsing
 * never touches: the is_open and setActionMode flags and CardName, each set only through its
 * setter. parcelJSONObject fills five of the document fields from JSON; the time, exempt amount,
 * agent and cancellation fields change only through setters.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsCopy extends ESObject {
    /**
     * Starts false explicitly; every other field relies on its Java default.
     */
    private boolean is_open = false;
    private int document_type;
    private int document_number;
    private String document_date;
    private String document_time;
    private double amount, amount_exempt;
    private int customer_id;
    private int agent_id;
    private boolean is_cancelled;
    private boolean setActionMode;
    private String CardName;

    public DocumentsCopy() {
    }

    /**
     * Getter for is_open; unlike the other boolean getters it has no is or get prefix.
     */
    public boolean is_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public int getDocument_type() {
        return document_type;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public int getDocument_number() {
        return document_number;
    }

    public void setDocument_number(int document_number) {
        this.document_number = document_number;
    }

    public String getDocument_date() {
        return document_date;
    }

    public void setDocument_date(String document_date) {
        this.document_date = document_date;
    }

    public String getDocument_time() {
        return document_time;
    }

    public void setDocument_time(String document_time) {
        this.document_time = document_time;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount_exempt() {
        return amount_exempt;
    }

    public void setAmount_exempt(double amount_exempt) {
        this.amount_exempt = amount_exempt;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    public boolean isIs_cancelled() {
        return is_cancelled;
    }

    public void setIs_cancelled(boolean is_cancelled) {
        this.is_cancelled = is_cancelled;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public boolean isSetActionMode() {
        return setActionMode;
    }

    public void setSetActionMode(boolean setActionMode) {
        this.setActionMode = setActionMode;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Reads customer_id, document_date, document_number, document_type and amount in that order
     * with strict getters. On a missing or unconvertible key it returns false without printing
     * anything, and fields read before that key keep their new values; for example, a JSON without
     * document_type updates customer id, date and number, leaves type and amount as they were, and
     * returns false.
     */
    @Override
    public boolean parcelJSONObject(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            this.customer_id = obj.getInt("customer_id");
            this.document_date = obj.getString("document_date");
            this.document_number = obj.getInt("document_number");
            this.document_type = obj.getInt("document_type");
            this.amount = obj.getDouble("amount");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
