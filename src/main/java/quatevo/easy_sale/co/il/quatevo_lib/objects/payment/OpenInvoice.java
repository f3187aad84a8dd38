/*
 * Holds one invoice reference (type, entry and applied sum) and converts it to JSON, parses it
 * back from JSON and turns it into ContentValues through the ESObject overrides. Only InvoiceType
 * takes part in these conversions, always under the key "receipt_type"; DocEntry and SumApplied
 * are reachable only through the constructor and accessors.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects.payment;

import android.content.ContentValues;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInvoice extends ESObject {

    private int InvoiceType;
    private int DocEntry;
    private double SumApplied;

    public OpenInvoice() {

    }

    public OpenInvoice(int invoiceType, int docEntry, double sumApplied) {
        InvoiceType = invoiceType;
        DocEntry = docEntry;
        SumApplied = sumApplied;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public int getDocEntry() {
        return DocEntry;
    }

    public void setDocEntry(int docEntry) {
        DocEntry = docEntry;
    }

    public double getSumApplied() {
        return SumApplied;
    }

    public void setSumApplied(double sumApplied) {
        SumApplied = sumApplied;
    }

    @Override
    public JSONObject createJSONObject() {
        // The key is a constant and the value an int, so the put cannot fail, and the returned
        // object always holds exactly the one key.
        JSONObject openInvoiceItem = new JSONObject();
        try {
            openInvoiceItem.put("receipt_type", InvoiceType);
        } catch (Exception ex) {
        }
        return openInvoiceItem;
    }

    @Override
    public boolean parcelJSONObject(String json_string_value) {
        JSONObject JSONObject;
        try {
            // A malformed string, or a missing or non-integer "receipt_type", throws JSONException
            // and gives false; InvoiceType is only overwritten when getInt succeeds, so a failed
            // parse leaves the old value.
            JSONObject = new JSONObject(json_string_value);
            InvoiceType = JSONObject.getInt("receipt_type");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // Uses the same key as the JSON form, so both representations name the type alike.
        ContentValues contentValues = new ContentValues();
        contentValues.put("receipt_type", InvoiceType);
        return contentValues;
    }
}
