/*
 * Carries one currency entry (id, name, ISO code and exchange rate) read from server JSON and
 * turned into ContentValues for a database row with the same column names. It works inbound only,
 * since createJSONObject returns null.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyList extends ESObject
{
    private int currency_id;
    private String currency_name;
    private String iso_code ;
    private double exchange_rate;

    public CurrencyList() {
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getIso_code() {
        return iso_code;
    }

    public void setIso_code(String iso_code) {
        this.iso_code = iso_code;
    }

    public double getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(double exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jSon) {
        try {
            JSONObject j = new JSONObject(jSon);
            // currency_id, currency_name and iso_code are required. A missing one prints the stack
            // trace and makes the method return false, with any earlier fields already
            // overwritten.
            this.currency_id = j.getInt("currency_id");
            this.currency_name = j.getString("currency_name");
            this.iso_code = j.getString("iso_code");
            // optDouble yields NaN when exchange_rate is missing or not numeric, so a parse can
            // succeed and still store NaN as the rate.
            this.exchange_rate = j.optDouble("exchange_rate");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("currency_id",currency_id);
        cv.put("currency_name",currency_name);
        cv.put("iso_code",iso_code);
        cv.put("exchange_rate",exchange_rate);
        return cv;
    }
}
