/*
 * Holds one customer type, a numeric code with its name, parsed from server JSON and saved as
 * ContentValues under the same two keys. createJSONObject returns null, so it is never sent back,
 * and toString gives a code-and-name label.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerTypeList extends ESObject {
    private int customer_type;
    private String customer_type_name;

    public CustomerTypeList() {
    }

    public CustomerTypeList(int customer_type, String customer_type_name) {
        this.customer_type = customer_type;
        this.customer_type_name = customer_type_name;
    }

    public int getCustomer_type() {
        return customer_type;
    }

    public void setCustomer_type(int customer_type) {
        this.customer_type = customer_type;
    }

    public String getCustomer_type_name() {
        return customer_type_name;
    }

    public void setCustomer_type_name(String customer_type_name) {
        this.customer_type_name = customer_type_name;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jSon) {
        try {
            JSONObject j = new JSONObject(jSon);
            // Both keys are required. On a missing key or a non-integer customer_type, the
            // exception is printed and false is returned, with customer_type possibly already
            // changed.
            this.customer_type = j.getInt("customer_type");
            this.customer_type_name = j.getString("customer_type_name");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("customer_type", this.customer_type);
        cv.put("customer_type_name", this.customer_type_name);
        return cv;
    }

    @Override
    public String toString() {
        // For example, type 3 named "Retail" prints as "3 - Retail", and a null name prints as "3
        // - null".
        return this.customer_type + " - " +this.customer_type_name ;
    }
}
