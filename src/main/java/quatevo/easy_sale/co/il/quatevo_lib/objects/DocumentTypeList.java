/*
 * Describes one document type with its names and three flags, filled from JSON by parcelJSONObject
 * and turned into ContentValues by getContentValues under the same key names. The two-argument
 * constructor sets only the type number and name, leaving the flags false and the English name
 * null. Text conversion yields only the name.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTypeList extends ESObject {

    private int document_type;
    private String document_name;
    private String document_english_name;
    private boolean is_invoice_receipt;
    private boolean is_accounting;
    private boolean price_include_vat;

    public DocumentTypeList() {
    }

    public DocumentTypeList(int document_type, String document_name) {
        this.document_type = document_type;
        this.document_name = document_name;
    }

    public int getDocument_type() {
        return document_type;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public String getDocument_name() {
        return document_name;
    }

    public void setDocument_name(String document_name) {
        this.document_name = document_name;
    }

    public String getDocument_english_name() {
        return document_english_name;
    }

    public void setDocument_english_name(String document_english_name) {
        this.document_english_name = document_english_name;
    }

    public boolean isIs_invoice_receipt() {
        return is_invoice_receipt;
    }

    public void setIs_invoice_receipt(boolean is_invoice_receipt) {
        this.is_invoice_receipt = is_invoice_receipt;
    }

    public boolean isIs_accounting() {
        return is_accounting;
    }

    public void setIs_accounting(boolean is_accounting) {
        this.is_accounting = is_accounting;
    }

    public boolean isPrice_include_vat() {
        return price_include_vat;
    }

    public void setPrice_include_vat(boolean price_include_vat) {
        this.price_include_vat = price_include_vat;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Reads six keys with the strict org.json getters; a missing or unconvertible key throws
     * JSONException, which is printed and turned into false, with fields before that key already
     * overwritten. For example, {"document_type":2,"document_name":"A"} sets the type and name,
     * then fails on document_english_name and returns false.
     */
    @Override
    public boolean parcelJSONObject(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.document_type = jsonObject.getInt("document_type");
            this.document_name = jsonObject.getString("document_name");
            this.document_english_name = jsonObject.getString("document_english_name");
            this.is_invoice_receipt = jsonObject.getBoolean("is_invoice_receipt");
            this.is_accounting = jsonObject.getBoolean("is_accounting");
            this.price_include_vat = jsonObject.getBoolean("price_include_vat");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new ContentValues on each call whose keys are identical to the JSON keys read by
     * parcelJSONObject; the three flags go in as Boolean values and a null name is stored as a
     * null entry.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("document_type", document_type);
        values.put("document_name", document_name);
        values.put("document_english_name", document_english_name);
        values.put("is_invoice_receipt", is_invoice_receipt);
        values.put("is_accounting", is_accounting);
        values.put("price_include_vat", price_include_vat);
        return values;
    }

    /**
     * Returns document_name, so the text is null when no name has been set.
     */
    @Override
    public String toString() {
        return document_name;
    }
}
