/*
 * Holds one stock line: an item id and name, a quantity, and a storage id, filled from JSON by
 * parcelJSONObject. createJSONObject and getContentValues return null, so the object has no
 * outgoing JSON or database-row form.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageReport extends ESObject {
    private int item_id;
    private String item_name;
    /**
     * A double, so fractional amounts such as 2.5 can be held.
     */
    private double quantity;
    private int storage_id;

    public StorageReport() {
    }

    /**
     * Leaves item_name null; only setItem_name or parcelJSONObject sets it.
     */
    public StorageReport(int item_id, double quantity, int storage_id) {
        this.item_id = item_id;
        this.quantity = quantity;
        this.storage_id = storage_id;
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

    public int getStorage_id() {
        return storage_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setStorage_id(int storage_id) {
        this.storage_id = storage_id;
    }

    /**
     * On failure it prints the stack trace and then returns false. Fields read before the missing
     * key keep their new values; for example, item_id and quantity are set even when storage_id is
     * absent.
     */
    @Override
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            this.item_id = jobject.getInt("item_id");
            this.quantity = jobject.getDouble("quantity");
            this.storage_id = jobject.getInt("storage_id");
            this.item_name = jobject.getString("item_name");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
