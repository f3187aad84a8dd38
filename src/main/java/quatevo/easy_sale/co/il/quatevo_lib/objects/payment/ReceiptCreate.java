/*
 * Gathers a customer code and a list of payment lines and serializes them as one receipt request.
 * createJSONObject writes the customer id and a fixed receipt type, then calls
 * createJSONArray_Payments_Object_List, which turns each Payment_Rivhit into JSON. Parsing only
 * checks that the input is well-formed JSON, and no ContentValues are produced. JournalRemarks,
 * Address and openInvoiceArrayList are not written by any of the conversions.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects.payment;

import android.content.ContentValues;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ESObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCreate extends ESObject {

    public String CardCode;
    public String JournalRemarks;
    public String Address;
    private ArrayList<OpenInvoice> openInvoiceArrayList;
    /**
     * Fallback payment serialized in place of any null entry in payment_objectList.
     */
    public Payment_Rivhit payment_object = new Payment_Rivhit();
    /**
     * Starts empty, so unless a list is set or entries are added, the "payments" array is empty.
     */
    public ArrayList<Payment_Rivhit> payment_objectList = new ArrayList<>();

    public void setPayment_objectList(ArrayList<Payment_Rivhit> payment_objectList) {
        this.payment_objectList = payment_objectList;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getJournalRemarks() {
        return JournalRemarks;
    }

    public void setJournalRemarks(String journalRemarks) {
        JournalRemarks = journalRemarks;
    }

    @Override
    public JSONObject createJSONObject () {

        JSONObject jsonObj = new JSONObject();

        try {
            // CardCode must be a decimal integer string: "1024" becomes 1024, while null or
            // "C1024" throws NumberFormatException, which the catch swallows, and since this is
            // the first put the object comes back with no keys.
            jsonObj.put("customer_id", Integer.valueOf(CardCode));
            // The receipt type is always 1, whatever the data.
            jsonObj.put("receipt_type", 1);

            jsonObj.put("payments", createJSONArray_Payments_Object_List());

        } catch (Exception ex) {
            ex.getCause();
        }
        return jsonObj;
    }

    public JSONArray createJSONArray_Payments_Object_List() {
        JSONArray Payments_JSONArray = new JSONArray();
        for (int i=0; i < payment_objectList.size(); i++) {
            Payment_Rivhit payment = payment_objectList.get(i);
            // One element per list entry, in list order, so the array length equals the list size;
            // a null entry is replaced by payment_object.
            Payments_JSONArray.put((payment != null ? payment : payment_object).createJSONObject());
        }
        return Payments_JSONArray;
    }

    @Override
    public boolean parcelJSONObject(String json_string_value) {
        JSONObject JSONObject;
        try {
            // The parsed object is discarded, so true only means the string is well-formed JSON;
            // no field is read from it.
            JSONObject = new JSONObject(json_string_value);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // Returns null rather than an empty ContentValues, so callers have to check for it.
        return null;
    }
}
