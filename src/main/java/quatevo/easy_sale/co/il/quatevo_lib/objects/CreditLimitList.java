/*
 * Wraps a list of CreditLimit entries for exchange with the server as JSON. createJSONObject sends
 * the inherited token together with each entry's own JSON under "creditList". parcelJSONObject
 * reads a reply and rejects it unless its Error object carries ErrorCode 0. Parsed entries are
 * appended to the held list, so reusing one instance keeps earlier results alongside new ones.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditLimitList extends ESObject {

    /**
     * The list given to the constructor or setter is held as is, so later changes made through
     * that reference show up here.
     */
    private ArrayList<CreditLimit> creditLimitArrayList;

    public CreditLimitList() {
        creditLimitArrayList = new ArrayList<>();
    }

    public CreditLimitList(ArrayList<CreditLimit> creditLimitArrayList) {
        this.creditLimitArrayList = creditLimitArrayList;
    }

    public ArrayList<CreditLimit> getCreditLimitArrayList() {
        return creditLimitArrayList;
    }

    public void setCreditLimitArrayList(ArrayList<CreditLimit> creditLimitArrayList) {
        this.creditLimitArrayList = creditLimitArrayList;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("Token", super.getToken());
            JSONArray arr = new JSONArray();
            for (int i = 0; i < creditLimitArrayList.size(); i++) {
                arr.put(creditLimitArrayList.get(i).createJSONObject());
            }
            json.put("creditList", arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean parcelJSONObject(String jSon) {
        try {
            JSONObject j = new JSONObject(jSon);
            // A reply without an Error object or without creditList throws JSONException and
            // yields false. Entries added before a failing one stay in the list.
            JSONObject error = j.getJSONObject("Error");
            if (error.getInt("ErrorCode") != 0)
                return false;

            JSONArray jArr = j.getJSONArray("creditList");

            for (int i = 0; i < jArr.length(); i++) {
                CreditLimit creditLimit = new CreditLimit();
                creditLimit.parcelJSONObject(jArr.getJSONObject(i).toString());
                creditLimitArrayList.add(creditLimit);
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
}
