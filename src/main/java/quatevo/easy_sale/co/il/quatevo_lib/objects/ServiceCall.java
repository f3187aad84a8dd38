/*
 * Models one service call read from the server: customer code and name, contact, item and serial
 * number, subject, status, and the call's dates and times. parcelJSONObject fills every field and
 * turns the raw StartTime and EndTime values into HH:MM strings. createJSONObject and
 * getContentValues both return null, so callers get no JSON or row form from them. The three
 * constructors fill shrinking subsets of fields and leave the rest null or zero.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCall extends ESObject {
    private String cardCode;
    private String endDate;
    private String startDate;
    private int callID;
    private String startTime;
    private String endTime;
    private String closeDate;
    private int contctCode;
    private String createDate;
    private String custmrName;
    private String descrption;
    private String internalSN;
    private String itemCode;
    private String itemName;
    private String subject;
    private String statusName;
    private int statusCode;

    public ServiceCall() {
    }

    /**
     * Full constructor. Its argument order places subject before internalSN and differs from the
     * field declaration order, so positional arguments must follow this signature exactly.
     */
    public ServiceCall(String cardCode, String endDate, String startDate, int callID, String closeDate, int contctCode, String createDate, String custmrName, String descrption, String subject, String internalSN, String itemCode, String itemName, String startTime, String endTime, String statusName, int statusCode) {
        this.cardCode = cardCode;
        this.endDate = endDate;
        this.startDate = startDate;
        this.callID = callID;
        this.closeDate = closeDate;
        this.contctCode = contctCode;
        this.createDate = createDate;
        this.custmrName = custmrName;
        this.descrption = descrption;
        this.subject = subject;
        this.internalSN = internalSN;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.statusName = statusName;
        this.statusCode = statusCode;
    }

    /**
     * Same as the full constructor without the status pair, so statusName stays null and
     * statusCode stays 0.
     */
    public ServiceCall(String cardCode, String endDate, String startDate, int callID, String closeDate, int contctCode, String createDate, String custmrName, String descrption, String subject, String internalSN, String itemCode, String itemName, String startTime, String endTime) {
        this.cardCode = cardCode;
        this.endDate = endDate;
        this.startDate = startDate;
        this.callID = callID;
        this.closeDate = closeDate;
        this.contctCode = contctCode;
        this.createDate = createDate;
        this.custmrName = custmrName;
        this.descrption = descrption;
        this.subject = subject;
        this.internalSN = internalSN;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Also drops the times, so startTime, endTime and statusName stay null and statusCode stays 0.
     */
    public ServiceCall(String cardCode, String endDate, String startDate, int callID, String closeDate, int contctCode, String createDate, String custmrName, String descrption, String subject, String internalSN, String itemCode, String itemName) {
        this.cardCode = cardCode;
        this.endDate = endDate;
        this.startDate = startDate;
        this.callID = callID;
        this.closeDate = closeDate;
        this.contctCode = contctCode;
        this.createDate = createDate;
        this.custmrName = custmrName;
        this.descrption = descrption;
        this.subject = subject;
        this.internalSN = internalSN;
        this.itemCode = itemCode;
        this.itemName = itemName;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getCallID() {
        return callID;
    }

    public void setCallID(int callID) {
        this.callID = callID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public int getContctCode() {
        return contctCode;
    }

    public void setContctCode(int contctCode) {
        this.contctCode = contctCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCustmrName() {
        return custmrName;
    }

    public void setCustmrName(String custmrName) {
        this.custmrName = custmrName;
    }

    public String getDescrption() {
        return descrption;
    }

    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public String getInternalSN() {
        return internalSN;
    }

    public void setInternalSN(String internalSN) {
        this.internalSN = internalSN;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Key spelling and case vary from field to field (CardCode, callID, StatusID), and any missing
     * key makes the whole call return false. Fields are assigned in order, so on failure those
     * read before the missing key are already overwritten. statusCode is taken from StatusID.
     */
    @Override
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            this.cardCode= jobject.getString("CardCode");
            this.endDate=jobject.getString("EndDate");
            this.startDate=jobject.getString("StartDate");
            this.callID=jobject.getInt("callID");
            this.closeDate=jobject.getString("closeDate");
            this.contctCode=jobject.getInt("contctCode");
            this.subject=jobject.getString("subject");
            // times come as HHMM without leading zeros; pad to four digits and format as HH:MM
            this.startTime = jobject.getString("StartTime");
            // Example: "930" becomes "0930" and then "09:30". An empty string becomes "0000",
            // giving "00:00".
            while (startTime.length()<4){
                startTime = "0"+startTime;
            }
            // Only the first four characters are used, so "12345" gives "12:34" and the rest is
            // dropped.
            String hours = startTime.substring(0,2);
            String mins = startTime.substring(2,4);
            startTime = hours+":"+mins;
            this.endTime = jobject.getString("EndTime");
            // Same padding as for the start time; the hours and mins variables are reused below.
            while (endTime.length()<4){
                endTime = "0"+endTime;
            }
             // There is no range check on the digits, so "2575" becomes "25:75".
             hours = endTime.substring(0,2);
             mins = endTime.substring(2,4);
            endTime = hours+":"+mins;
            this.createDate=jobject.getString("createDate");
            this.custmrName=jobject.getString("custmrName");
            this.descrption=jobject.getString("descrption");
            this.internalSN=jobject.getString("internalSN");
            this.itemCode= jobject.getString("itemCode");
            this.itemName=jobject.getString("itemName");
            this.statusName = jobject.getString("StatusName");
            this.statusCode = jobject.getInt("StatusID");
            return true;
        } catch (JSONException E) {
            return false;
        }
    }

    /**
     * Returns null instead of a JSON form. ServiceCallsList.createJSONObject passes this value to
     * JSONArray.put for each call.
     */
    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Returns null, so a service call has no database-row form.
     */
    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
