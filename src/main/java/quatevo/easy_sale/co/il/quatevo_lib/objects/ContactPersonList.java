/*
 * Wraps a list of ContactPerson objects and fills it from a response that carries an Error object
 * and a "cnt_list" array of contact JSON objects. createJSONObject writes the ESObject token under
 * "Token".
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContactPersonList object
 * An object that holds a list of contact persons
 *
 */


public class ContactPersonList extends ESObject {

    private ArrayList<ContactPerson> cp_list;

    /**
     * Keeps the given list; parcelJSONObject later appends to it.
     */
    public ContactPersonList(ArrayList<ContactPerson> cp_list) {
        this.cp_list = cp_list;
    }

    public ContactPersonList() {
        this.cp_list = new ArrayList<>();
    }

    public ArrayList<ContactPerson> getContactPersonList() {
        return cp_list;
    }

    public void setContactPerson_list(ArrayList<ContactPerson> cp_list) {
        this.cp_list = cp_list;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject JSON=new JSONObject();

        try{
            JSON.put("Token", super.getToken());
            JSONArray jsonArray=new JSONArray();

            for (int i=0;i<this.cp_list.size();i++)
            {
                jsonArray.put(this.cp_list.get(i).createJSONObject());
            }
        }catch (JSONException e){

            e.printStackTrace();
        }

        return JSON;
    }

    /**
     * Returns false when Error.ErrorCode is nonzero, when Error, ErrorCode or cnt_list is missing,
     * or when the text is malformed. Contacts are appended to the current list, so parsing the
     * same response twice doubles the entries. Each contact's own result is ignored, so a contact
     * that failed part way is still added.
     */
    @Override
    public boolean parcelJSONObject(String JSONStr) {
        JSONObject JSON;
        JSONArray jsonArray;
        ContactPerson temp;

        try {
            JSON=new JSONObject(JSONStr);
            JSONObject errorOb= JSON.getJSONObject("Error");
            if(errorOb.getInt("ErrorCode")==0) {

                jsonArray = JSON.getJSONArray("cnt_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    temp = new ContactPerson();
                    temp.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                    this.cp_list.add(temp);
                }
            }
            else
                return false;

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

}
