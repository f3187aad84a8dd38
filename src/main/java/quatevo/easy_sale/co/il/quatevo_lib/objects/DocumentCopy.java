/*
 * Holds one document summary row parsed from a JSON string, either from document keys through
 * parcelJSONObject or from receipt keys through parcelJSONObjectForReceipt, and exposes each value
 * through a getter and setter. Both parsers write into the same fields, so a receipt and a
 * document end up in one shape for callers. The header text and section flag are never read from
 * JSON; they are set only through the two-argument constructor or their setters.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentCopy implements ESObject.ESInterface {
    private int document_type, document_number;
    private String document_date, document_time;
    private double amount, amount_exempt;
    private int customer_id, agent_id;
    private boolean is_cancelled;
    private String customer_name;
    private String header;
    private boolean section;

    public DocumentCopy() {
    }

    /**
     * Builds an instance holding only a header and the section flag; every document field stays at
     * its Java default (0, 0.0, false or null).
     */
    public DocumentCopy(String header, boolean section) {
        this.header = header;
        this.section = section;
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

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    /**
     * Reads all ten keys with the strict org.json getters, so a missing key or a value that cannot
     * be converted throws JSONException, which is caught, printed and turned into false. Fields
     * are assigned one by one in key order, so on failure the fields before the failing key
     * already hold new values and the rest keep their old ones; for example, a JSON lacking only
     * amount_exempt leaves type, number, date, time and amount updated and returns false.
     */
    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.document_type = jsonObject.getInt("document_type");
            this.document_number = jsonObject.getInt("document_number");
            this.document_date = jsonObject.getString("document_date");
            this.document_time = jsonObject.getString("document_time");
            this.amount = jsonObject.getDouble("amount");
            this.amount_exempt = jsonObject.getDouble("amount_exempt");
            this.customer_id = jsonObject.getInt("customer_id");
            this.agent_id = jsonObject.getInt("agent_id");
            this.is_cancelled = jsonObject.getBoolean("is_cancelled");
            this.customer_name = jsonObject.getString("customer_name");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps receipt_type, receipt_number, receipt_date and receipt_time onto the document fields
     * and reads amount, customer_id, is_cancelled and customer_name under their own names.
     * amount_exempt and agent_id are not read, so they keep whatever value they held before the
     * call. Failure works as in parcelJSONObject: fields before the failing key stay written and
     * false is returned.
     */
    public boolean parcelJSONObjectForReceipt(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.document_type = jsonObject.getInt("receipt_type");
            this.document_number = jsonObject.getInt("receipt_number");
            this.document_date = jsonObject.getString("receipt_date");
            this.document_time = jsonObject.getString("receipt_time");
            this.amount = jsonObject.getDouble("amount");
            this.customer_id = jsonObject.getInt("customer_id");
            this.is_cancelled = jsonObject.getBoolean("is_cancelled");
            this.customer_name = jsonObject.getString("customer_name");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
