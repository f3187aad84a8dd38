/*
 * Holds one contact person tied to a card by CardCode and CardName and moves it between JSON,
 * whose keys match the field names, and ContentValues for a database row. createJSONObject and
 * parcelJSONObject mirror each other: a null string field is left out of the JSON and reads back
 * as null, so a round trip keeps it null.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact Person Object
 * Methods:
 * Get contact person data
 * Get database form of contact person
 * Create JSONObject from contact person object
 * Parcel JSONObject to contact person object
 */

public class ContactPerson extends ESObject {

    private String CardName;
    private String CardCode;
    private String Name;
    /**
     * The only numeric field; parcelJSONObject requires it, while every string field may be
     * absent.
     */
    private int ContactCode;
    private String Position;
    private String Tel1;
    private String Tel2;
    private String Cellolar;
    private String E_mail;
    private String Fax;
    private String Address;
    private String Notes1;
    private String Notes2;
    private String CreateDate;
    private String UpdateDate;

    public ContactPerson()
    {
    }

    /**
     * The parameters start with ContactCode, CardCode and CardName, an order different from the
     * field declarations, so positional callers must follow the signature.
     */
    public ContactPerson(int ContactCode,String CardCode,String CardName, String name, String position, String tel1, String tel2, String cellolar, String e_mail, String fax, String address, String notes1, String notes2,String CreateDate,String UpdateDate) {
        this.ContactCode=ContactCode;
        this.CardCode=CardCode;
        this.CardName=CardName;
        this.Name = name;
        this.Position = position;
        this.Tel1 = tel1;
        this.Tel2 = tel2;
        this.Cellolar = cellolar;
        this.E_mail = e_mail;
        this.Fax = fax;
        this.Address = address;
        this.Notes1 = notes1;
        this.Notes2 = notes2;
        this.CreateDate=CreateDate;
        this.UpdateDate=UpdateDate;
    }


    /******GETTERS & SETTERS*******/

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getContactCode() {
        return ContactCode;
    }

    public void setContactCode(int contactCode) {
        ContactCode = contactCode;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getTel1() {
        return Tel1;
    }

    public void setTel1(String tel1) {
        Tel1 = tel1;
    }

    public String getTel2() {
        return Tel2;
    }

    public void setTel2(String tel2) {
        Tel2 = tel2;
    }

    public String getCellolar() {
        return Cellolar;
    }

    public void setCellolar(String cellolar) {
        Cellolar = cellolar;
    }

    public String getE_mail() {
        return E_mail;
    }

    public void setE_mail(String e_mail) {
        E_mail = e_mail;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getNotes1() {
        return Notes1;
    }

    public void setNotes1(String notes1) {
        Notes1 = notes1;
    }

    public String getNotes2() {
        return Notes2;
    }

    public void setNotes2(String notes2) {
        Notes2 = notes2;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    /**
     * Writes each field under its own name. A null string field is dropped, because put with a
     * null value removes the key, while ContactCode is always written and is 0 when unset. A
     * JSONException is printed and the object built so far is returned.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("CardCode",CardCode);
            object.put("Name",Name);
            object.put("ContactCode",ContactCode);
            object.put("CardName",CardName);
            object.put("Position",Position);
            object.put("Tel1",Tel1);
            object.put("Tel2",Tel2);
            object.put("Cellolar",Cellolar);
            object.put("E_mail",E_mail);
            object.put("Fax",Fax);
            object.put("Address",Address);
            object.put("Notes1",Notes1);
            object.put("Notes2",Notes2);
            object.put("CreateDate",CreateDate);
            object.put("UpdateDate",UpdateDate);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;

    }

    @Override
    public boolean parcelJSONObject(String JSONStr) {
        JSONObject object;
        try {
            // A missing string key is read as null. A missing or invalid ContactCode makes
            // getInt throw, and the method returns false with the fields read so far already assigned.
            object = new JSONObject(JSONStr);
            this.CardCode=optNullableString(object,"CardCode");
            this.Name=optNullableString(object,"Name");
            this.ContactCode=object.getInt("ContactCode");
            this.CardName=optNullableString(object,"CardName");
            this.Position=optNullableString(object,"Position");
            this.Tel1=optNullableString(object,"Tel1");
            this.Tel2=optNullableString(object,"Tel2");
            this.Cellolar=optNullableString(object,"Cellolar");
            this.E_mail=optNullableString(object,"E_mail");
            this.Fax=optNullableString(object,"Fax");
            this.Address=optNullableString(object,"Address");
            this.Fax=optNullableString(object,"Fax");
            this.Notes1=optNullableString(object,"Notes1");
            this.Notes2=optNullableString(object,"Notes2");
            this.CreateDate=optNullableString(object,"CreateDate");
            this.UpdateDate=optNullableString(object,"UpdateDate");

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Tells an absent key, read as null, from a present one; getString turns a present number into
     * its text, so 5 becomes "5".
     */
    private static String optNullableString(JSONObject object, String key) throws JSONException {
        return object.has(key) ? object.getString(key) : null;
    }

    /**
     * Two columns use keys that differ from the JSON keys: CardCode goes to "card_code" and
     * CardName to "cardName"; the rest match. Null strings become null column values.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues=new ContentValues();

        contentValues.put("ContactCode",ContactCode);
        contentValues.put("card_code",CardCode);
        contentValues.put("cardName",CardName);
        contentValues.put("Name",Name);
        contentValues.put("Position",Position);
        contentValues.put("Tel1",Tel1);
        contentValues.put("Tel2",Tel2);
        contentValues.put("Cellolar",Cellolar);
        contentValues.put("E_mail",E_mail);
        contentValues.put("Fax",Fax);
        contentValues.put("Address",Address);
        contentValues.put("Notes1",Notes1);
        contentValues.put("Notes2",Notes2);
        contentValues.put("CreateDate",CreateDate);
        contentValues.put("UpdateDate",UpdateDate);

        return contentValues;
    }

    /**
     * Name, a space, then the card code: Name "Buyer" and CardCode "C100" give "Buyer C100"; a
     * null field prints as "null".
     */
    @Override
    public String toString() {
        return Name + " " + CardCode;
    }
}
