/*
 * Keeps a customer's card code with its email, email_bc and email_bcc addresses and turns them
 * into ContentValues under the same names for a database row. It has no JSON form:
 * createJSONObject returns null and parcelJSONObject always returns false without reading its
 * input, so the fields are filled only through the setters. Being Serializable, a whole instance
 * can be passed as one value.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONObject;

public class Device_Contact_To_Mail extends ESObject implements Serializable
{
    private String card_code;
    private String email;
    private String email_bc;
    private String email_bcc;

    public String getCard_code() {
        return card_code;
    }

    public void setCard_code(String card_code) {
        this.card_code = card_code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_bc() {
        return email_bc;
    }

    public void setEmail_bc(String email_bc) {
        this.email_bc = email_bc;
    }

    public String getEmail_bcc() {
        return email_bcc;
    }

    public void setEmail_bcc(String email_bcc) {
        this.email_bcc = email_bcc;
    }

    @Override
    public ContentValues getContentValues()
    {
        // Unset fields go in as null column values rather than being skipped.
        ContentValues cv = new ContentValues();
        cv.put("card_code",card_code);
        cv.put("email",email);
        cv.put("email_bc",email_bc);
        cv.put("email_bcc",email_bcc);
        return cv;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jSon) {
        return false;
    }
}
