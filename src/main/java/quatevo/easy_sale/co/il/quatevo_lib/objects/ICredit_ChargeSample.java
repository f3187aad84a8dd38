/*
 * Builds the JSON body for a card charge and keeps a masked, line-split copy of it. The Activity
 * constructor opens a private preferences file named by Const_Lib.iCREDIT_SENT_JSON and its
 * editor; the field constructor fills a record from stored date, time, branch and result values.
 * createJSONObject (keyed card entry) and createJSONObjectToMagneticCard (Track2 entry) both read
 * the token from the "settings_preferences" file, put the charge fields into a new object, pass it
 * through maskCardData, save the masked text in sent_json and in preferences, and return the
 * unmasked object. Both build methods need the Activity constructor, since they read through
 * activity and write through edit.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class ICredit_ChargeSample extends ESObject
{

    /**
     * Used only to reach SharedPreferences; only the Activity constructor sets it.
     */
    private Activity activity;
    private int Global_id;
    private double Amount;
    private double FirstAmount;
    private String CardNum;
    private String Cvv2;
    private String ExpDate_YYMM;
    private String Id;
    private int TransactionType;
    private int NumOfPayment;
    private String RequestReference;
    private boolean PreventDuplicates;
    private String transaction_date;
    private String transaction_time;
    private String success;
    /**
     * Masked text of the last request built by this instance, or the value given to the field
     * constructor; public, so callers may read it without the getter.
     */
    public  String sent_json ;
    private  String branch_number;
    /**
     * Preferences file whose name is Const_Lib.iCREDIT_SENT_JSON; the build methods write the
     * masked request into it under that same name as key.
     */
    private SharedPreferences temp_pref;
    private SharedPreferences.Editor edit;
    /**
     * Sent only by createJSONObjectToMagneticCard; the keyed-card body does not include it.
     */
    private String Track2;

    public ICredit_ChargeSample(Activity activity)
    {
        this.activity = activity;
        temp_pref = activity.getSharedPreferences(Const_Lib.iCREDIT_SENT_JSON,Context.MODE_PRIVATE);
        edit = temp_pref.edit();


    }



    /**
     * Fills a stored record; activity, temp_pref and edit stay null, and Track2, RequestReference
     * and PreventDuplicates keep their defaults, so the build methods need an instance made by the
     * other constructor.
     */
    public ICredit_ChargeSample( int Global_id , String transaction_date , String transaction_time , int TransactionType  , double Amount, int NumOfPayment,
                                 double FirstAmount, String CardNum ,String ExpDate_YYMM , String Cvv2, String Id ,  String branch_number,  String success, String sent_json )
    {
        this.Global_id = Global_id;
        this.transaction_date   =   transaction_date;
        this.transaction_time   =   transaction_time;
        this.TransactionType = TransactionType;
        this.Amount = Amount;
        this.NumOfPayment = NumOfPayment;
        this.FirstAmount = FirstAmount;
        this.CardNum = CardNum;
        this.ExpDate_YYMM = ExpDate_YYMM ;
        this.Cvv2 = Cvv2;
        this.Id = Id;
        this.branch_number = branch_number;
        this.success = success;
        this.sent_json = sent_json;

    }


    public int getGlobal_id()
    {
        return Global_id;
    }

    public double getAmount()
    {
        return Amount;
    }

    public void setAmount(double amount)
    {
        this.Amount = amount;
    }

    public double getFirstAmount()
    {
        return FirstAmount;
    }

    public void setFirstAmount(double firstAmount)
    {
        FirstAmount = firstAmount;
    }

    public String getCardNum()
    {
        return CardNum;
    }

    public void setCardNum(String cardNum)
    {
        this.CardNum = cardNum;
    }

    public String getCvv2()
    {
        return Cvv2;
    }

    public void setCvv2(String cvv2)
    {
        this.Cvv2 = cvv2;
    }

    public String getExpDate_YYMM()
    {
        return ExpDate_YYMM;
    }

    public void setExpDate_YYMM(String expDate_YYMM)
    {
        this.ExpDate_YYMM = expDate_YYMM;
    }

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        this.Id = id;
    }

    public int getTransactionType()
    {
        return TransactionType;
    }

    public void setTransactionType(int transactionType)
    {
        this.TransactionType = transactionType;
    }

    public int getNumOfPayment()
    {
        return NumOfPayment;
    }

    public void setNumOfPayment(int numOfPayment)
    {
        this.NumOfPayment = numOfPayment;
    }

    public String getRequestReference()
    {
        return RequestReference;
    }

    public void setRequestReference(String requestReference)
    {
        this.RequestReference = requestReference;
    }

    public boolean isPreventDuplicates()
    {
        return PreventDuplicates;
    }

    public void setPreventDuplicates(boolean preventDuplicates)
    {
        this.PreventDuplicates = preventDuplicates;
    }

    public String getTransaction_date()
    {
        return transaction_date;
    }

    public void setTransaction_date(String transaction_date)
    {
        this.transaction_date = transaction_date;
    }

    public String getTransaction_time()
    {
        return transaction_time;
    }

    public void setTransaction_time(String transaction_time)
    {
        this.transaction_time = transaction_time;
    }

    public String getSuccess()
    {
        return success;
    }

    public void setSuccess(String success)
    {
        this.success = success;
    }

    public String getSent_json()
    {
        return sent_json;
    }

    public void setSent_json(String sent_json)
    {
        this.sent_json = sent_json;
    }

    public String getBranch_number()
    {
        return branch_number;
    }

    public void setBranch_number(String branch_number)
    {
        this.branch_number = branch_number;
    }

    public String getTrack2()
    {
        return Track2;
    }

    public void setTrack2(String track2)
    {
        Track2 = track2;
    }

    /**
     * Parsing into this object is not done here: the call always reports false, and
     * getContentValues gives null.
     */
    @Override
    public boolean parcelJSONObject(String jsonData)
    {
        return false;
    }

    @Override
    public ContentValues getContentValues()
    {
        return null;
    }

    @Override
    public JSONObject createJSONObject()
    {
        JSONObject temp_json_obj  = new JSONObject();
        try
        {
            // The token is the "iCredit_token" entry of the "settings_preferences" file; when that
            // entry is absent, the default text given here is sent instead.
            temp_json_obj.put("CreditboxToken", activity.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE)
                                                        .getString("iCredit_token","YOUR_ICREDIT_TOKEN"));
            temp_json_obj.put("Amount",Amount);
            temp_json_obj.put("FirstAmount",FirstAmount);
            temp_json_obj.put("CardNum",CardNum);
            temp_json_obj.put("Cvv2",Cvv2);
            temp_json_obj.put("ExpDate_YYMM",ExpDate_YYMM);
            temp_json_obj.put("Id",Id);
            temp_json_obj.put("TransactionType",TransactionType);
            temp_json_obj.put("NumOfPayment",NumOfPayment);
            temp_json_obj.put("PreventDuplicates",PreventDuplicates);
            // JSONObject.put with a null value removes the key, so a RequestReference or any other
            // String field that was never set is left out of the body rather than sent as null.
            temp_json_obj.put("RequestReference",RequestReference);

        }
        catch (JSONException e)
        {
            // A failing put is only logged; the object keeps the keys added before the failure and
            // is still masked, stored and returned.
            e.printStackTrace();
        }

        // Masking works on a copy, so the returned object still carries the full card data while
        // sent_json does not; replaceAll adds a line break after every comma, including any comma
        // inside a value, so {"Amount":10,"Id":"7"} becomes two lines split after "10,".
        sent_json  = maskCardData(temp_json_obj).toString().replaceAll("[,]",",\n");
        
        // commit writes synchronously before returning, so the stored text is in place when the
        // method returns; each call replaces the previous request.
        edit.putString(Const_Lib.iCREDIT_SENT_JSON,sent_json).commit();

        return  temp_json_obj;
    }

    /**
     * Unlike createJSONObject, this body carries Track2 and leaves out CardNum, Cvv2, Id and
     * TransactionType.
     */
    public JSONObject createJSONObjectToMagneticCard()
    {
        JSONObject temp_json_obj  = new JSONObject();
        try
        {
            temp_json_obj.put("CreditboxToken", activity.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE).getString("iCredit_token","YOUR_ICREDIT_TOKEN"));
            temp_json_obj.put("Amount",Amount);
            temp_json_obj.put("FirstAmount",FirstAmount);
            temp_json_obj.put("ExpDate_YYMM",ExpDate_YYMM);
            temp_json_obj.put("NumOfPayment",NumOfPayment);
            temp_json_obj.put("PreventDuplicates",PreventDuplicates);
            temp_json_obj.put("RequestReference",RequestReference);
            temp_json_obj.put("Track2",Track2);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Here maskCardData hides ExpDate_YYMM and Track2; CardNum is absent, so its step is
        // skipped.
        sent_json  = maskCardData(temp_json_obj).toString().replaceAll("[,]",",\n");

        edit.putString(Const_Lib.iCREDIT_SENT_JSON,sent_json).commit();

        return  temp_json_obj;
    }

    /**
     * Returns a masked copy made by serializing and reparsing the source, so the caller's object
     * is left with its full values.
     */
    private static JSONObject maskCardData(JSONObject source)
    {
        try
        {
            JSONObject masked = new JSONObject(source.toString());
            // The null fallback is returned only when CardNum is absent, which is how the magnetic
            // body skips this step.
            String cardNum = masked.optString("CardNum", null);
            if (cardNum != null)
            {
                // Keeps at most the last four characters: "4580123456781234" gives "****1234",
                // "12" gives visible 2 and "****12", and an empty number gives "****".
                int visible = Math.min(4, cardNum.length());
                masked.put("CardNum", "****" + cardNum.substring(cardNum.length() - visible));
            }
            // Cvv2, ExpDate_YYMM and Track2 are replaced whole whenever their key exists, whatever
            // their length.
            if (masked.has("Cvv2"))
            {
                masked.put("Cvv2", "***");
            }
            if (masked.has("ExpDate_YYMM"))
            {
                masked.put("ExpDate_YYMM", "****");
            }
            if (masked.has("Track2"))
            {
                masked.put("Track2", "****");
            }
            return masked;
        }
        catch (JSONException e)
        {
            // If copying or replacing fails, an empty object is returned, so sent_json becomes
            // "{}" and no card data is stored.
            e.printStackTrace();
            return new JSONObject();
        }
    }

}
