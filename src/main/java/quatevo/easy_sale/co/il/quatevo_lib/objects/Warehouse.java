/*
 * Holds a warehouse code and name. Its JSON form uses the keys storage_id and storage_name, and
 * its ContentValues use whsCode and whs_Name. toString returns only the name.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Warehouse extends ESObject implements Serializable {
    private String whsCode;
    private String whsName;

    public Warehouse() {
    }

    public Warehouse(String whsCode, String whsName) {
        this.whsCode = whsCode;
        this.whsName = whsName;
    }

    public String getWhsCode() {
        return whsCode;
    }

    public void setWhsCode(String whsCode) {
        this.whsCode = whsCode;
    }

    public String getWhsName() {
        return whsName;
    }

    public void setWhsName(String whsName) {
        this.whsName = whsName;
    }

    /**
     * Always returns false and ignores the input. WarehouseList builds warehouses directly from
     * storage_id and storage_name.
     */
    @Override
    public boolean parcelJSONObject(String JSONObject) {
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("whsCode", this.whsCode);
        cv.put("whs_Name", this.whsName);
        return cv;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jobject = new JSONObject();
        try {
            // whsCode is written under storage_id, the same key WarehouseList.parcelJSONObject
            // reads it from.
            jobject.put("storage_id", this.whsCode);
            jobject.put("storage_name", this.whsName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }

    /**
     * Returns null when no name has been set.
     */
    @Override
    public String toString() {
        return this.whsName;
    }
}
