/*
 * A single log entry of timestamp text, message and device id. It can be built from the current
 * clock and the device, written to JSON, read back from JSON, or turned into ContentValues. All
 * three conversions use the same three keys: time_stamp, message and device_id.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LogObject extends ESObject {
    private String time_stamp;
    private String message;
    private String device_id;

    /**
     * Leaves all three fields null; LogObjectList uses it before calling parcelJSONObject.
     */
    public LogObject() {
    }

    public LogObject(String time_stamp, String message, String device_id) {
        this.time_stamp = time_stamp;
        this.message = message;
        this.device_id = device_id;
    }


    /**
     * Builds the timestamp from the local clock at the moment of construction. Calendar.MONTH is
     * zero-based, so it is shifted by one, and no part is zero-padded. Month index 2, day 5,
     * 09:07:03 give "5-3-<year>  ,  9 : 7 : 3".
     */
    public LogObject(Context context, String message) {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int month = 1 + (int) calendar.get(Calendar.MONTH);
        String m = month + "";

        this.setTime_stamp(calendar.get(Calendar.DAY_OF_MONTH) + "-" + m + "-" + y + "  ,  " + calendar.get(Calendar.HOUR_OF_DAY) + " : " + calendar.get(Calendar.MINUTE) + " : " + calendar.get(Calendar.SECOND));

        // "no_id" stays if the Secure settings lookup throws, for example with a null context. The
        // exception is swallowed so construction always completes.
        String android_id = "no_id";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e)
        {

        }

        this.setDevice_id(android_id);

        this.setMessage(message);

    }


    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


    /**
     * Callers get null instead of a partly filled object if a put fails.
     */
    @Override
    public JSONObject createJSONObject() {

        JSONObject logObject = new JSONObject();

        try {

            logObject.put("time_stamp",time_stamp);
            logObject.put("message",message);
            logObject.put("device_id",device_id);
        }
        catch (JSONException e) {

            return null;
        }

        return logObject;

    }

    /**
     * Fields are overwritten in key order, so a missing "device_id" still replaces time_stamp and
     * message before returning false.
     */
    @Override
    public boolean parcelJSONObject(String s) {
        try {


            JSONObject log_object = new JSONObject(s);

            this.time_stamp = log_object.getString("time_stamp");
            this.message = log_object.getString("message");
            this.device_id = log_object.getString("device_id");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The ContentValues keys match the JSON keys, and any field never set is stored as null.
     */
    @Override
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("time_stamp",time_stamp);
        contentValues.put("message",message);
        contentValues.put("device_id",device_id);

        return contentValues;

    }
}
