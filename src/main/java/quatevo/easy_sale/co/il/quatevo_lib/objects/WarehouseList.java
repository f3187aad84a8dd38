/*
 * Collects Warehouse objects, added one by one through addNewWarehouse or parsed from a server
 * reply. That reply has error_code at the top level and a storage_list array inside data.
 * parcelJSONObject reads each entry's storage_id and storage_name as strings and passes them to
 * addNewWarehouse, which appends, so successive parses accumulate.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseList extends ESObject {
    private ArrayList<Warehouse> whsList;

    public WarehouseList() {
        whsList = new ArrayList<Warehouse>();
    }

    public WarehouseList(ArrayList<Warehouse> whsList) {
        this.whsList = whsList;
    }

    public ArrayList<Warehouse> getWhsList() {
        return whsList;
    }

    public void setWhsList(ArrayList<Warehouse> whsList) {
        this.whsList = whsList;
    }

    /**
     * Creates the list when it is null, which covers an instance built with the list constructor
     * and a null argument, or after setWhsList(null).
     */
    public void addNewWarehouse(String whsCode, String whsName) {
        if (whsList == null) {
            whsList = new ArrayList<Warehouse>();
        }
        Warehouse w = new Warehouse(whsCode, whsName);
        this.whsList.add(w);
    }

    /**
     * The Token value comes from ESObject.getToken.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("Token", super.getToken());
            JSONArray jwhsList = new JSONArray();
            for (int i = 0; i < whsList.size(); i++) {
                jwhsList.put(whsList.get(i).createJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }

    /**
     * Returns false on a nonzero error_code or any missing key. Warehouses added before a failing
     * entry stay in the list.
     */
    @Override
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            if (jobject.getInt("error_code") != 0) {
                return false;
            }
            // From here on, jobject refers to the data object, not the whole reply.
            jobject = jobject.getJSONObject("data");

            JSONArray jArray = jobject.getJSONArray("storage_list");
            for (int i = 0; i < jArray.length(); i++) {
                // Each entry is fetched by index twice, once for each key.
                addNewWarehouse(jArray.getJSONObject(i).getString("storage_id"),
                        jArray.getJSONObject(i).getString("storage_name"));
            }
            return true;
        } catch (JSONException E) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
