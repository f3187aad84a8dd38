/*
 * Fills one receipt from the text of a JSON object and exposes its fields through getters. Until
 * parcelJSONObject succeeds, the getters return the defaults null, 0 and 0.0.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the Receipt.List reply (data.receipt_list).
 */
public class Receipt implements ESObject.ESInterface {
    private String cardCode;
    private String docDate;
    private int documentNumber;
    private double documentTotal;

    public Receipt() {
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getDocDate() {
        return docDate;
    }

    public int getDocumentNumber() {
        return documentNumber;
    }

    public double getDocumentTotal() {
        return documentTotal;
    }

    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // JSON keys differ from the field names: customer_id feeds cardCode, receipt_number
            // documentNumber, receipt_date docDate and amount documentTotal.
            this.cardCode = jsonObject.getString("customer_id");
            this.documentNumber = jsonObject.getInt("receipt_number");
            this.docDate = jsonObject.getString("receipt_date");
            this.documentTotal = jsonObject.getDouble("amount");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
