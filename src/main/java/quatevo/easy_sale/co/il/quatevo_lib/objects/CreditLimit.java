/*
 * Holds payment-terms data (extra days and months, a pay-due-month value, and a group name and
 * number) and converts it to JSON with capitalized keys, back from such JSON, and to ContentValues
 * with camelCase keys.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credit Limit object.
 * Methods:
 * set, get credit limit data.
 * create JSONObject from credit limit object.
 * parcel JSONObject to credit limit object.
 */

public class CreditLimit extends ESObject {

    private int extraDays;
    private int extraMonth;
    private String payDuMonth;
    private String paymentTermsGroupName;
    private String paymentTermsGroupNum;

    public CreditLimit() {
    }

    public CreditLimit(int extraDays, int extraMonth, String payDuMonth, String paymentTermsGroupName, String paymentTermsGroupNum) {
        this.extraDays = extraDays;
        this.extraMonth = extraMonth;
        this.payDuMonth = payDuMonth;
        this.paymentTermsGroupName = paymentTermsGroupName;
        this.paymentTermsGroupNum = paymentTermsGroupNum;
    }


    /*******GETTERS & SETTERS********/

    public int getExtraDays() {
        return extraDays;
    }

    public void setExtraDays(int extraDays) {
        this.extraDays = extraDays;
    }

    public int getExtraMonth() {
        return extraMonth;
    }

    public void setExtraMonth(int extraMonth) {
        this.extraMonth = extraMonth;
    }

    public String getPayDuMonth() {
        return payDuMonth;
    }

    public void setPayDuMonth(String payDuMonth) {
        this.payDuMonth = payDuMonth;
    }

    public String getPaymentTermsGroupName() {
        return paymentTermsGroupName;
    }

    public void setPaymentTermsGroupName(String paymentTermsGroupName) {
        this.paymentTermsGroupName = paymentTermsGroupName;
    }

    public String getPaymentTermsGroupNum() {
        return paymentTermsGroupNum;
    }

    public void setPaymentTermsGroupNum(String paymentTermsGroupNum) {
        this.paymentTermsGroupNum = paymentTermsGroupNum;
    }

    /**
     * Returns null rather than a partial object if a put throws, so callers must check for null.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject JSON = new JSONObject();

        try{
            JSON.put("ExtraDays", this.extraDays);
            JSON.put("ExtraMonth", this.extraMonth);
            JSON.put("PayDuMonth", this.payDuMonth);
            JSON.put("PaymentTermsGroupName", this.paymentTermsGroupName);
            JSON.put("PaymentTermsGroupNum", this.paymentTermsGroupNum);
            return JSON;
        }catch (JSONException e) {
            return null;
        }
    }

    /**
     * All five keys are required; a missing key returns false, and the fields read before the
     * failure stay overwritten. Example: {"ExtraDays":30,"ExtraMonth":1} without the three strings
     * returns false after setting both counts.
     */
    @Override
    public boolean parcelJSONObject(String JSONStr) {
        JSONObject JSON;

        try {
            JSON = new JSONObject(JSONStr);

            this.extraDays=JSON.getInt("ExtraDays");
            this.extraMonth=JSON.getInt("ExtraMonth");
            this.payDuMonth=JSON.getString("PayDuMonth");
            this.paymentTermsGroupName=JSON.getString("PaymentTermsGroupName");
            this.paymentTermsGroupNum=JSON.getString("PaymentTermsGroupNum");

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * The keys are the camelCase field names, unlike the capitalized JSON keys, so this map and
     * the JSON form are not interchangeable.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues mContentValues = new ContentValues();

        mContentValues.put("extraDays", extraDays);
        mContentValues.put("extraMonth", extraMonth);
        mContentValues.put("payDuMonth", payDuMonth);
        mContentValues.put("paymentTermsGroupName", paymentTermsGroupName);
        mContentValues.put("paymentTermsGroupNum", paymentTermsGroupNum);


        return mContentValues;
    }
}
