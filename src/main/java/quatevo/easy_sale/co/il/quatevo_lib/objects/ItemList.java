/*
 * Wraps a list of Item objects for both directions of server traffic. createJSONObject builds a
 * request with the base class's Token and an Item_list array made from each Item's own JSON.
 * parcelJSONObject and parcelImagesFromJSONObject read data.item_list from a reply whose
 * error_code is 0. They differ only in which Item parsing method fills each entry. Both append to
 * the current list rather than replacing it, so parsing two replies into one instance holds the
 * items of both.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList extends ESObject {

    private ArrayList<Item> item_list;

    /**
     * Keeps the given list reference; a null list makes createJSONObject and both parsers throw
     * NullPointerException, which their JSONException handlers do not catch.
     */
    public ItemList(ArrayList<Item> item_list) {
        this.item_list = item_list;
    }

    /**
     * Starts with an empty list so the parsers can append straight away.
     */
    public ItemList(){item_list = new ArrayList<Item>();}

    public ArrayList<Item> getItem_list() {
        return item_list;
    }

    public void setItem_list(ArrayList<Item> item_list) {
        this.item_list = item_list;
    }

    @Override
    public JSONObject createJSONObject() {


        JSONObject itemListObject  = new JSONObject();

        try {


            // The token value comes from ESObject's getToken and is sent alongside the items.
            itemListObject.put("Token",super.getToken());

            JSONArray arr = new JSONArray();

            for(int i =0;i<item_list.size();i++) {

                arr.put(item_list.get(i).createJSONObject());


            }

            itemListObject.put("Item_list",arr);

        }
        catch (JSONException e) {
            // The object is still returned, holding whatever keys were put before the failure.
            e.printStackTrace();
        }


        return itemListObject;
    }

    /**
     * Returns false for non-JSON text, a nonzero error_code, or a missing data or item_list key.
     * Items appended before a later failure stay in the list.
     */
    @Override
    public boolean parcelJSONObject(String s) {
        try {

            JSONObject ItemListFinalObject = new JSONObject(s);

            int error_code = ItemListFinalObject.getInt("error_code");

            if(error_code != 0)//0 indicates success
            {
                return false;
            }



            JSONObject ItemListObject = ItemListFinalObject.getJSONObject("data");

            JSONArray ItemsList = ItemListObject.getJSONArray("item_list");


            for (int i = 0; i < ItemsList.length(); i++) {
                JSONObject item_json = ItemsList.getJSONObject(i);
                Item item = new Item();
                // The Item's own parse result is not checked; each entry is added even if it
                // parsed only partly.
                item.parcelJSONObject(item_json.toString());
                item_list.add(item);
            }


            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }


    /**
     * Follows the same reply shape and error rules as parcelJSONObject. Each entry is filled by
     * Item.parcelImagesFromJSONObject instead.
     */
    public boolean parcelImagesFromJSONObject(String s) {

        try {

            JSONObject ItemListFinalObject = new JSONObject(s);

            int error_code = ItemListFinalObject.getInt("error_code");

            if(error_code != 0)//0 indicates success
            {
                return false;
            }



            JSONObject ItemListObject = ItemListFinalObject.getJSONObject("data");

            JSONArray ItemsList = ItemListObject.getJSONArray("item_list");


            for (int i = 0; i < ItemsList.length(); i++) {
                JSONObject item_json = ItemsList.getJSONObject(i);
                Item item = new Item();
                item.parcelImagesFromJSONObject(item_json.toString());
                item_list.add(item);

            }


            return true;

        } catch (JSONException e) {
            return false;
        }

    }
}
