/*
 * Holds the item entries of a price list as PriceListObject instances. parcelJSONObject reads
 * data.price_list_items from a reply whose error_code is 0 and appends each parsed entry.
 * createJSONObject builds a request with the base class's Token and a Price_List array. The
 * accessors are named getItem_list and setItem_list but read and replace price_List.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceList extends ESObject {


    private ArrayList<PriceListObject> price_List;

    /**
     * Keeps the caller's list reference; null here makes later serializing or parsing throw
     * NullPointerException.
     */
    public PriceList(ArrayList<PriceListObject> price_List) {
        this.price_List = price_List;
    }

    public PriceList(){ price_List = new ArrayList<PriceListObject>(); }

    public ArrayList<PriceListObject> getItem_list() {
        return price_List;
    }

    public void setItem_list(ArrayList<PriceListObject> price_List) {
        this.price_List = price_List;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject itemListObject  = new JSONObject();

        try {

            itemListObject.put("Token",super.getToken());

            JSONArray arr = new JSONArray();

            for(int i =0;i<price_List.size();i++) {
                // Each element is serialized by PriceListObject.createJSONObject, which writes
                // only its four string fields.
                arr.put(price_List.get(i).createJSONObject());

            }

            itemListObject.put("Price_List",arr);

        }
        catch (JSONException e) {
            // The object is returned with whatever was put before the failure.
            e.printStackTrace();
        }


        return itemListObject;
    }

    @Override
    public boolean parcelJSONObject(String s) {
        try {

            JSONObject priceListFinalObject = new JSONObject(s);

            int error_code = priceListFinalObject.getInt("error_code");

            if(error_code != 0)//0 indicates success
            {
                return false;
            }



            JSONObject ItemListObject = priceListFinalObject.getJSONObject("data");

            // The expected reply shape is {"error_code":0,"data":{"price_list_items":[...]}}.
            JSONArray ItemsList = ItemListObject.getJSONArray("price_list_items");


            for (int i = 0; i < ItemsList.length(); i++) {
                JSONObject item_json = ItemsList.getJSONObject(i);
                PriceListObject item = new PriceListObject();
                // The entry is added even when its own parse returns false, keeping whichever
                // fields were read.
                item.parcelJSONObject(item_json.toString());
                price_List.add(item);
            }


            return true;

        } catch (JSONException e) {
            // Entries appended before the failure stay in price_List.
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
