/*
 * Abstract base for objects that carry a local database id and a token and must build JSON, parse
 * a JSON string and produce ContentValues. ESInterface covers classes that only parse JSON without
 * extending the base.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONObject;

public abstract class ESObject {

    private int db_id;
    private String token;

    public ESObject() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public abstract JSONObject createJSONObject();

    public abstract boolean parcelJSONObject(String jsonString);

    public abstract ContentValues getContentValues();

    public interface ESInterface {
        boolean parcelJSONObject(String jsonString);
    }

}
