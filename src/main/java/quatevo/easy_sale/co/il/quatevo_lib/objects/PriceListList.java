/*
 * Holds the available price lists as PriceListListObject code-and-name entries. parcelJSONObject
 * checks error_code, reads data.price_list_list and appends each parsed entry. createJSONObject
 * writes only a Price_List array, with no Token, unlike the other list wrappers here. On
 * JSONException it returns null rather than a partial object.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceListList extends ESObject {



    /**
     * Starts as an empty list from the no-arg constructor, or as whatever list, including null,
     * the other constructor receives.
     */
    private ArrayList<PriceListListObject> Price_List;

    public PriceListList(ArrayList<PriceListListObject> price_List) {
        this.Price_List = price_List;
    }

    public PriceListList(){ Price_List = new ArrayList<PriceListListObject>(); }

    public ArrayList<PriceListListObject> getPrice_List() {
        return Price_List;
    }

    public void setPrice_List(ArrayList<PriceListListObject> price_List) {
        this.Price_List = price_List;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject priceListObject  = new JSONObject();

        try {

            JSONArray arr = new JSONArray();

            for(int i =0;i<Price_List.size();i++) {
                JSONObject temp = new JSONObject();
                arr.put(Price_List.get(i).createJSONObject());

            }

            priceListObject.put("Price_List",arr);

            // Returned from inside the try, so the only other result is the null below.
            return priceListObject;



        }
        catch (JSONException e) {
            return null;
        }



    }

    @Override
    public boolean parcelJSONObject(String s) {
        try {


            JSONObject jsonObject = new JSONObject(s);

            int error_code = jsonObject.getInt("error_code");

            if(error_code != 0)//0 indicates success
            {
                return false;
            }

            JSONObject data = jsonObject.getJSONObject("data");

            // The expected reply shape is
            // {"error_code":0,"data":{"price_list_list":[{"price_list_id":...,"price_list_name":...}]}}.
            JSONArray PriceListListArray = data.getJSONArray("price_list_list");


            for(int i =0 ;i<PriceListListArray.length();i++)
            {
                JSONObject PriceListObject_json = PriceListListArray.getJSONObject(i);
                PriceListListObject priceListListObject = new PriceListListObject();
                // A failed entry parse does not stop the loop; the entry is still added with
                // whichever of its two fields were read.
                priceListListObject.parcelJSONObject(PriceListObject_json.toString());
                Price_List.add(priceListListObject);
            }



            return true;

        } catch (JSONException e) {
            // Entries added before the failure stay in Price_List.
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
