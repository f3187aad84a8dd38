/*
 * Holds Receipt objects built from a server reply whose top level carries error_code and a data
 * object with a receipt_list array. parcelJSONObject appends to the current list, so calling it
 * twice on one instance keeps the receipts from both replies.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCopyList {
    private ArrayList<Receipt> receiptArrayList;

    public ArrayList<Receipt> getReceiptArrayList() {
        return receiptArrayList;
    }

    public ReceiptCopyList() {
        this.receiptArrayList = new ArrayList<Receipt>();
    }

    public ReceiptCopyList(ArrayList<Receipt> receiptArrayList) {
        this.receiptArrayList = receiptArrayList;
    }

    public void setReceiptArrayList(ArrayList<Receipt> receiptArrayList) {
        this.receiptArrayList = receiptArrayList;
    }

    /**
     * Returns false when error_code is nonzero or a required key is missing. Receipts added before
     * such a failure stay in the list. Each array element is turned back into a string and passed
     * to Receipt.parcelJSONObject, and the receipt is added once that call completes.
     */
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            if (jobject.getInt("error_code") != 0) {
                return false;
            }
            JSONObject data = jobject.getJSONObject("data");
            JSONArray receiptForCoppyRecords = data.getJSONArray("receipt_list");
            Receipt currentReceipt;
            for (int i = 0; i < receiptForCoppyRecords.length(); i++) {
                currentReceipt = new Receipt();
                currentReceipt.parcelJSONObject(receiptForCoppyRecords.getJSONObject(i).toString());
                this.receiptArrayList.add(currentReceipt);
            }
            return true;
        } catch (JSONException E) {
            return false;
        }
    }
}
