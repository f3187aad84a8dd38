/*
 * One price list's code and name. JSON uses price_list_id and price_list_name in both directions,
 * so createJSONObject output can be read back by parcelJSONObject. ContentValues instead use
 * PriceListCode and PriceListName, and toString gives just the name, so a collection of these
 * prints as their names.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceListListObject extends ESObject {

    private String PriceListCode;
    private String PriceListName;


    public PriceListListObject(String priceListCode, String priceListName) {
        PriceListCode = priceListCode;
        PriceListName = priceListName;
    }

    public PriceListListObject() {
    }

    public String getPriceListCode() {
        return PriceListCode;
    }

    public void setPriceListCode(String priceListCode) {
        PriceListCode = priceListCode;
    }

    public String getPriceListName() {
        return PriceListName;
    }

    public void setPriceListName(String priceListName) {
        PriceListName = priceListName;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("price_list_id",PriceListCode);
            jsonObject.put("price_list_name",PriceListName);

            return jsonObject;

        } catch (JSONException e) {
            // Callers get null instead of a half-filled object if a put fails.
            return null;
        }
    }

    @Override
    public boolean parcelJSONObject(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);

            this.PriceListCode = jsonObject.getString("price_list_id");
            // If price_list_name is missing, PriceListCode has already been replaced and false is
            // returned.
            this.PriceListName = jsonObject.getString("price_list_name");

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues c = new ContentValues();
        c.put("PriceListCode", PriceListCode);
        // These column keys differ from the JSON keys, so rows and server entries use two naming
        // schemes.
        c.put("PriceListName", PriceListName);
        return c;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return this.PriceListName;
    }
}
