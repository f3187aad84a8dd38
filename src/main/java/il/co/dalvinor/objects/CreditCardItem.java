/*
 * Holds an account code, card name and numeric card id, filled either by constructor or by
 * parcelJSONObject. getContentValues and createJSONObject return null, so the object is read from
 * JSON but never written back out.
 */
package il.co.dalvinor.objects;

import android.content.ContentValues;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardItem extends ESObject {

    private String AccountCode;
    private String CreditCardName;
    private int CreditCard_Id;



    public CreditCardItem(String accountCode , String creditCardName , int CreditCard_Id ){
    AccountCode = accountCode;
    CreditCardName = creditCardName;
    this.CreditCard_Id = CreditCard_Id;

    }
    /**
     * Leaves both strings null and the id 0 until parcelJSONObject runs.
     */
    public CreditCardItem(){

    }

    public String getAccountCode() {
        return AccountCode;
    }

    public void setAccountCode(String accountCode) {
        AccountCode = accountCode;
    }

    public String getCreditCardName() {
        return CreditCardName;
    }

    public void setCreditCardName(String creditCardName) {
        CreditCardName = creditCardName;
    }

    public int getCreditCard_Id() {
        return CreditCard_Id;
    }

    public void setCreditCard_Id(int creditCard_Id) {
        CreditCard_Id = creditCard_Id;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String json) {

            try {
                // Malformed JSON or any missing key returns false. Fields are set in order, so a
                // failure at a later key leaves the earlier ones already changed.
                JSONObject jsonObject = new JSONObject(json);

                AccountCode = (jsonObject.getString("AccountCode"));
                CreditCardName = (jsonObject.getString("CreditCardName"));
                // getInt also accepts a numeric string such as "5", but throws for a non-numeric
                // value, which returns false.
                CreditCard_Id = (jsonObject.getInt("CreditCard_Id"));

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
