/*
 * Wraps ServiceCall objects parsed from a server reply made of an Error object with ErrorCode and
 * an sc_list array. It can also build a request object that carries the ESObject token.
 * parcelJSONObject appends to the list, so reusing one instance keeps calls from successive
 * replies.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallsList extends ESObject {
        private ArrayList<ServiceCall> serviceCalls;

    public ServiceCallsList(ArrayList<ServiceCall> serviceCalls) {
        this.serviceCalls = serviceCalls;
    }

    public ServiceCallsList() {
        this.serviceCalls = new ArrayList<ServiceCall>();
    }

    public ArrayList<ServiceCall> getServiceCalls() {
        return serviceCalls;
    }

    public void setServiceCalls(ArrayList<ServiceCall> serviceCalls) {
        this.serviceCalls = serviceCalls;
    }

    /**
     * The Token value comes from ESObject.getToken.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", super.getToken());
            JSONArray serviceCallsJSArray = new JSONArray();
            ServiceCall s;
            for (int i = 0; i < serviceCalls.size(); i++) {
                s = serviceCalls.get(i);
                serviceCallsJSArray.put(s.createJSONObject());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A nonzero ErrorCode or a missing key returns false, and calls added before the failure stay
     * in the list. Each sc_list entry becomes a new ServiceCall and is appended whatever its own
     * parse returns. A call whose entry lacks a key is therefore kept with only the fields read
     * before that key.
     */
    @Override
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            if (jobject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                return false;
            }
            JSONArray jArray = jobject.getJSONArray("sc_list");
            ServiceCall sc;
            for (int i = 0; i < jArray.length(); i++) {
                sc = new ServiceCall();
                sc.parcelJSONObject(jArray.getJSONObject(i).toString());
                this.serviceCalls.add(sc);
            }
            return true;
        } catch (JSONException E) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
