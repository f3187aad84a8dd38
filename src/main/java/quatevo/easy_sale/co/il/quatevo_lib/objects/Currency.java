/*
 * Holds one currency's exchange-rate record as strings and moves it between a server JSON reply,
 * outgoing JSON and database ContentValues. parcelJSONObject fills every field except TimeMili,
 * taking ErrorCode and ErrorMessage from a nested Error object. createJSONObject writes the seven
 * rate fields back but leaves out the error fields and TimeMili. getContentValues writes all
 * parsed fields plus a TimeMili column stamped with the current time, so the stored time is when
 * the row was built, not the TimeMili field.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Currency  extends ESObject
{
    private String  ExchangeRate;
    private String  ISOCurrCod;
    private String  LocalCurrency;
    private String  Rate;
    private String Date;
    private String  SystemCurrency;
    private String  UpdateCurrent;
    private String ErrorMessage;
    private String ErrorCode;
    /**
     * Set only through setTimeMili; none of the conversions in this class read or fill it.
     */
    private String  TimeMili;


    public Currency(){}

    /**
     * Date, TimeMili and both error fields stay null after this constructor.
     */
    public Currency(String exchangeRate, String ISOCurrCod, String localCurrency, String rate, String systemCurrency, String updateCurrent) {
        ExchangeRate = exchangeRate;
        this.ISOCurrCod = ISOCurrCod;
        LocalCurrency = localCurrency;
        Rate = rate;
        SystemCurrency = systemCurrency;
        UpdateCurrent = updateCurrent;
    }

    public String getExchangeRate() {
        return ExchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        ExchangeRate = exchangeRate;
    }

    public String getISOCurrCod() {
        return ISOCurrCod;
    }

    public void setISOCurrCod(String ISOCurrCod) {
        this.ISOCurrCod = ISOCurrCod;
    }

    public String getLocalCurrency() {
        return LocalCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        LocalCurrency = localCurrency;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getSystemCurrency() {
        return SystemCurrency;
    }

    public void setSystemCurrency(String systemCurrency) {
        SystemCurrency = systemCurrency;
    }

    public String getUpdateCurrent() {
        return UpdateCurrent;
    }

    public void setUpdateCurrent(String updateCurrent) {
        UpdateCurrent = updateCurrent;
    }

    public String getTimeMili() {
        return TimeMili;
    }

    public void setTimeMili(String timeMili) {
        TimeMili = timeMili;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // A field still null here leaves its key out of the output, because Android's
            // JSONObject.put with a null value removes the mapping rather than storing JSON null.
            json.put("ExchangeRate",ExchangeRate);
            json.put("ISOCurrCod",ISOCurrCod);
            json.put("LocalCurrency",LocalCurrency);
            json.put("Rate",Rate);
            json.put("Date",Date);
            json.put("SystemCurrency", SystemCurrency);
            json.put("UpdateCurrent", UpdateCurrent);
        } catch (JSONException e) {
            // Returns null rather than a partial object when any put fails, so callers get either
            // the full object or null.
            return null;
        }
        return json;
    }

    @Override
    public boolean parcelJSONObject(String jSon)
    {
        try
        {
            // Every key is required: getString throws for a missing key, so one absent field,
            // including the Error object, makes the whole parse return false, while fields
            // assigned before it keep their new values. getString also turns numbers into text,
            // e.g. a Rate of 3.5 is stored as "3.5".
            JSONObject j = new JSONObject(jSon);
            this.ExchangeRate       = j.getString("ExchangeRate");
            this.ISOCurrCod         = j.getString("ISOCurrCod");
            this.LocalCurrency      = j.getString("LocalCurrency");
            this.Rate               = j.getString("Rate");
            this.Date               = j.getString("Date");
            this.SystemCurrency     = j.getString("SystemCurrency");
            this.UpdateCurrent      = j.getString("UpdateCurrent");
            // The reply is accepted whatever the ErrorCode value is; the code is only stored for
            // the caller to inspect.
            this.ErrorCode          = j.getJSONObject("Error").getString("ErrorCode");
            this.ErrorMessage       = j.getJSONObject("Error").getString("ErrorMessage");
            return true;
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("ExchangeRate", ExchangeRate);
        cv.put("ISOCurrCod", ISOCurrCod);
        cv.put("Date", Date);
        cv.put("LocalCurrency", LocalCurrency);
        cv.put("Rate", Rate);
        cv.put("SystemCurrency", SystemCurrency);
        cv.put("UpdateCurrent", UpdateCurrent);
        cv.put("ErrorCode", ErrorCode);
        cv.put("ErrorMessage", ErrorMessage);
        // The current wall-clock time in milliseconds is stored as a long column, so saving the
        // same Currency twice gives two different stamps.
        cv.put("TimeMili", Calendar.getInstance().getTimeInMillis());  //Time and Date to Milliseconds
        return cv;
    }
}
