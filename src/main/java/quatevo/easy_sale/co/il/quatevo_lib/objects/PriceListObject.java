/*
 * One priced item within a price list, filled only by parcelJSONObject and exposed through
 * read-only getters. parcelJSONObject reads eight server keys, and getContentValues stores all
 * eight under its own column names. createJSONObject writes just the four string fields under
 * PriceListCode, ItemCode, ItemPrice and Currency. Those differ from the keys parcelJSONObject
 * reads, so its output is not accepted back by parcelJSONObject.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceListObject extends ESObject {

    private String PriceListCode;
    private String ItemCode;
    /**
     * Kept as text from the price_nis key, while original_price_nis, discount_percent, price_mtc
     * and quantity are doubles.
     */
    private String ItemPrice;
    private String  Currency;
    private double original_price_nis;
    private double discount_percent;
    private double price_mtc;
    private double quantity;

    public String getPriceListCode() {
        return PriceListCode;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public String getItemPrice() {
        return ItemPrice;
    }

    public String getCurrency() {
        return Currency;
    }

    public double getPrice_mtc() {
        return price_mtc;
    }

    public double getOriginal_price_nis() {
        return original_price_nis;
    }

    public double getDiscount_percent() {
        return discount_percent;
    }

    public double getQuantity() {
        return quantity;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("PriceListCode",PriceListCode);
            jsonObject.put("ItemCode",ItemCode);
            jsonObject.put("ItemPrice",ItemPrice);
            jsonObject.put("Currency",Currency);

            return jsonObject;

        } catch (JSONException e) {
            // Callers get null instead of a partly built object if a put fails.
            return null;
        }
    }

    @Override
    public boolean parcelJSONObject(String s) {

        try {

            JSONObject jsonObject = new JSONObject(s);
            // JSON-to-field mapping: price_list_id to PriceListCode, item_id to ItemCode,
            // price_nis to ItemPrice and currency_id to Currency.
            this.PriceListCode = jsonObject.getString("price_list_id");
            this.ItemCode = jsonObject.getString("item_id");
            this.ItemPrice = jsonObject.getString("price_nis");
            this.Currency = jsonObject.getString("currency_id");
            // The four numeric keys must convert to double. A missing or non-numeric one returns
            // false, with the string fields already replaced.
            this.price_mtc= jsonObject.getDouble("price_mtc");
            this.original_price_nis= jsonObject.getDouble("original_price_nis");
            this.discount_percent= jsonObject.getDouble("discount_percent");
            this.quantity= jsonObject.getDouble("quantity");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues c = new ContentValues();

        // The key casing differs from createJSONObject: PriceListCode keeps its capital, while
        // itemCode, itemPrice and currency start lowercase.
        c.put("PriceListCode",this.PriceListCode);
        c.put("itemCode",this.ItemCode);
        c.put("itemPrice",this.ItemPrice);
        c.put("currency",this.Currency);
        c.put("price_mtc",this.price_mtc);
        c.put("original_price_nis",this.original_price_nis);
        c.put("discount_percent",this.discount_percent);
        // All eight fields go into the row, including the four numeric ones that createJSONObject
        // omits.
        c.put("quantity",this.quantity);

        return c;
    }
}
