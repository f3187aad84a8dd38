/*
 * Holds one line of a customer's purchase history and converts it between JSON and Android
 * ContentValues. The fields are customer, document type, number and date, item, quantity, prices
 * and discount. The static parcelJSONObjectList reads a whole server reply: it checks error_code,
 * walks data.purchase_history, and fills one fresh instance per entry through parcelJSONObject.
 * parcelJSONObject reads all nine fields by key. getContentValues writes the same nine names back
 * out, while createJSONObject builds no JSON at all.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemHistory extends ESObject {

    private int customer_id;
    private int document_type;
    private int document_number;
    /**
     * Kept as the text received from JSON; no date parsing or formatting happens here.
     */
    private String document_date;
    private int item_id;
    private double quantity;
    private double price_nis;
    private double bruto_price_nis;
    private double discount_percent;

    /**
     * Stores each argument as given; no field is checked or converted.
     */
    public ItemHistory(int customer_id, int document_type, int document_number, String document_date, int item_id, double quantity, double price_nis, double bruto_price_nis, double discount_percent) {
        this.customer_id = customer_id;
        this.document_type = document_type;
        this.document_number = document_number;
        this.document_date = document_date;
        this.item_id = item_id;
        this.quantity = quantity;
        this.price_nis = price_nis;
        this.bruto_price_nis = bruto_price_nis;
        this.discount_percent = discount_percent;
    }

    /**
     * Leaves every number at 0 and document_date null until parcelJSONObject or the setters fill
     * them; parcelJSONObjectList relies on this constructor.
     */
    public ItemHistory(){};

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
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

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getPrice_nis() {
        return price_nis;
    }

    public void setPrice_nis(double price_nis) {
        this.price_nis = price_nis;
    }

    public double getBruto_price_nis() {
        return bruto_price_nis;
    }

    public void setBruto_price_nis(double bruto_price_nis) {
        this.bruto_price_nis = bruto_price_nis;
    }

    public double getDiscount_percent() {
        return discount_percent;
    }

    public void setDiscount_percent(double discount_percent) {
        this.discount_percent = discount_percent;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Reads the keys in the order shown and stops at the first missing or unconvertible one.
     * getInt/getDouble throw JSONException and the method returns false. Fields assigned before
     * the failure keep their new values and later ones keep their old ones. For example, a missing
     * "item_id" still leaves customer_id through document_date updated.
     */
    @Override
    public boolean parcelJSONObject(String s) {
        try {
            JSONObject data = new JSONObject(s);

            this.customer_id = data.getInt("customer_id");
            this.document_type = data.getInt("document_type");
            this.document_number = data.getInt("document_number");
            this.document_date = data.getString("document_date");
            this.item_id = data.getInt("item_id");
            this.quantity = data.getDouble("quantity");
            this.price_nis = data.getDouble("price_nis");
            this.bruto_price_nis = data.getDouble("bruto_price_nis");
            this.discount_percent = data.getDouble("discount_percent");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Uses the JSON key names as the ContentValues keys, so a row written here and a server entry
     * share one naming. document_date goes in as null if it was never set.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("customer_id", customer_id);
        contentValues.put("document_type", document_type);
        contentValues.put("document_number", document_number);
        contentValues.put("document_date", document_date);
        contentValues.put("item_id", item_id);
        contentValues.put("quantity", quantity);
        contentValues.put("price_nis", price_nis);
        contentValues.put("bruto_price_nis", bruto_price_nis);
        contentValues.put("discount_percent", discount_percent);

        return contentValues;

    }

    /**
     * Returns null when the text is not JSON, when error_code, data or purchase_history is
     * missing, or when error_code is nonzero. An empty purchase_history array gives an empty list.
     * The expected shape is {"error_code":0,"data":{"purchase_history":[{...},{...}]}}, and
     * entries keep the array's order.
     */
    public static ArrayList<ItemHistory> parcelJSONObjectList(String data){


            ArrayList<ItemHistory> list = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(data);

                int error_code = jsonObject.getInt("error_code");

                if(error_code != 0)//0 indicates success
                {
                    return null;
                }

                JSONObject data1 = jsonObject.getJSONObject("data");

                JSONArray jsonArray = data1.getJSONArray("purchase_history");


                for(int i =0 ;i<jsonArray.length();i++)
                {


                    JSONObject event = jsonArray.getJSONObject(i);

                    // A fresh object per entry, so no values carry over from the previous entry.
                    ItemHistory itemHistory = new ItemHistory();
                    // The boolean result is not used, so an entry that fails partway is still
                    // added. It holds the fields read before the failure and 0 or null for the
                    // rest.
                    itemHistory.parcelJSONObject(event.toString());
                    list.add(itemHistory);
                }



            } catch (JSONException e) {

                // Any list built so far is dropped here; the caller gets null, not a partial list.
                return null;
            }
        return list;

    }
}
