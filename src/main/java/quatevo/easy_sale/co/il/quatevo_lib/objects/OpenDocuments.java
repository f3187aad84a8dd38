/*
 * One document for a customer, holding balance, number, type, due and issue dates, and paid and
 * total amounts. It also holds the customer's name and id, the checked and section flags, a
 * document name and an item list. parcelJSONObject fills nine fields from JSON, including
 * customer_name and customer_id. createJSONObject writes back only the seven document fields,
 * leaving out the customer, the flags, document_name and itemList. getContentValues returns null.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenDocuments extends ESObject implements Serializable{

    private String customer_name;
    /**
     * balance is numeric, while paid_amount and total_amount below are kept as the strings
     * received.
     */
    private double balance;
    /**
     * Stored as a string, unlike document_type, so values are not limited to int range or digits.
     */
    private String document_number;
    private int document_type;
    private String due_date;
    private String issue_date;
    private String paid_amount;
    private String total_amount;
    /**
     * Only changed through setChecked; no parsing or JSON output touches it.
     */
    private boolean checked;
    private int customer_id;
    private boolean section;
    private String document_name;
    /**
     * No method of this class reads or writes itemList, including parsing, JSON output and
     * toString.
     */
    public List<DocumentDetails.Data.Items> itemList;


    public OpenDocuments() {
    }

    /**
     * Sets only the name and the section flag; every other field stays at 0, false or null.
     */
    public OpenDocuments(String customer_name, boolean Section) {
        this.customer_name = customer_name;
        this.section = Section;
    }

    public String getCustomer_name() {
        // An empty name is returned as a single space, while null and non-empty names pass
        // through. "" gives " ", null gives null, and "Dan" gives "Dan".
        return customer_name != null && customer_name.isEmpty() ? " " : customer_name;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getDocument_name() {
        return document_name;
    }

    public void setDocument_name(String document_name) {
        this.document_name = document_name;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getDocument_number() {
        return document_number;
    }

    public void setDocument_number(String document_number) {
        this.document_number = document_number;
    }


    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public int getDocument_type() {
        return document_type;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("balance",this.balance);
            jsonObject.put("document_number",this.document_number);
            jsonObject.put("document_type",this.document_type);
            jsonObject.put("due_date",this.due_date);
            jsonObject.put("issue_date",this.issue_date);
            jsonObject.put("paid_amount",this.paid_amount);
            jsonObject.put("total_amount",this.total_amount);
        } catch (JSONException e) {
            // The partly filled object is still returned after the stack trace is printed.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reads keys in the order shown. customer_id is read last, so a reply without it still fills
     * the other eight fields and then returns false. customer_name is read here but not written by
     * createJSONObject.
     */
    @Override
    public boolean parcelJSONObject(String s) {
        try {

            JSONObject jsonObject = new JSONObject(s);

            this.balance = jsonObject.getDouble("balance");
            this.customer_name = jsonObject.getString("customer_name");
            this.document_number = jsonObject.getString("document_number");
            this.document_type = jsonObject.getInt("document_type");
            this.due_date = jsonObject.getString("due_date");
            this.issue_date = jsonObject.getString("issue_date");
            this.paid_amount = jsonObject.getString("paid_amount");
            this.total_amount = jsonObject.getString("total_amount");
            this.customer_id = jsonObject.getInt("customer_id");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * Only three fields make up the text. A balance of 150.5, paid_amount "100" and no due date
     * give "150.5 100 null".
     */
    @Override
    public String toString() {
        return balance+" "+paid_amount+" "+due_date;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
