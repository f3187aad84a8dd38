/*
 * Batches LogObject entries for sending and reading. createJSONObject writes the base class's
 * Token and an "arr" array with each entry's own JSON. parcelJSONObject expects a different reply
 * shape from the other list classes here. The error code sits under Error.ErrorCode, and the
 * entries are in a top-level LogObjectList array. Parsed entries are appended to the existing
 * list.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogObjectList extends ESObject {

    /**
     * Created eagerly so a new instance can be filled or parsed into at once;
     * setLogObjectArrayList can swap in another list, including null.
     */
    private ArrayList<LogObject>    logObjectArrayList  = new ArrayList<LogObject>();

    public ArrayList<LogObject> getLogObjectArrayList() {
        return logObjectArrayList;
    }

    public void setLogObjectArrayList(ArrayList<LogObject> logObjectArrayList) {
        this.logObjectArrayList = logObjectArrayList;
    }

    @Override
    public JSONObject createJSONObject() {
       JSONObject jsonObjectList = new JSONObject();

        try {

            JSONArray jsonArray = new JSONArray();

            jsonObjectList.put("Token",super.getToken());

            for (int i = 0; i< logObjectArrayList.size(); i++)
                jsonArray.put(logObjectArrayList.get(i).createJSONObject());

            jsonObjectList.put("arr",jsonArray);

        } catch (JSONException e) {
            // The partly built object is still returned after the stack trace is printed.
            e.printStackTrace();
        }

        return jsonObjectList;

    }

    @Override
    public boolean parcelJSONObject(String s) {

        try {

            JSONObject LogObjectListFinalObject = new JSONObject(s);

            // Example of an accepted reply: {"Error":{"ErrorCode":0},"LogObjectList":[...]}. A
            // missing Error object or ErrorCode returns false.
            int error_code = LogObjectListFinalObject.getJSONObject("Error").getInt("ErrorCode");

            if(error_code != 0)//0 indicates success
            {
                return false;
            }

            JSONArray LogObjectList = LogObjectListFinalObject.getJSONArray("LogObjectList");


            for (int i = 0; i < LogObjectList.length(); i++) {
                JSONObject logObject_json = LogObjectList.getJSONObject(i);
                LogObject logObject = new LogObject();
                // The entry is added whether or not its own parse succeeded.
                logObject.parcelJSONObject(logObject_json.toString());
                logObjectArrayList.add(logObject);
            }

                return true;

        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
