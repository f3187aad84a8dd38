/*
 * A bank code and name pair that can be filled from JSON. getContentValues and createJSONObject
 * return null, so the object never produces database values or JSON output.
 */
package il.co.dalvinor.objects;

import android.content.ContentValues;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BankItem extends ESObject {

    private String BankCode;
    private String BankName;

    public BankItem(){

    }

    public BankItem(String BankCode , String BankName){

        this.BankCode = BankCode;
        this.BankName = BankName;

    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String BankCode) {
        this.BankCode = BankCode;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    /**
     * Callers get null here, not an empty ContentValues.
     */
    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String json) {

        try {

            // Either key missing returns false. Fields are assigned in order, so a missing
            // BankName leaves BankCode already updated.
            JSONObject jsonObject = new JSONObject(json);

            BankCode = jsonObject.getString("BankCode");
            BankName = jsonObject.getString("BankName");

                return true;

        } catch (JSONException e) {

            return false;
        }

    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }
}
