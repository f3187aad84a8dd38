/*
 * ItemGroup holds one item group as a code and a name. It writes them to JSON and to ContentValues
 * under the same two keys, item_group_id and item_group_name, and reads them back from JSON with
 * parcelJSONObject. The checked flag is kept only in memory and is written by neither output.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroup extends ESObject {

    private int ItmsGrpCod;
    private String ItmsGrpNam;
    private boolean checked;

    public ItemGroup() {
    }

    public ItemGroup(int db_id, int itmsGrpCod, String itmsGrpNam) {
        setDb_id(db_id);
        ItmsGrpCod = itmsGrpCod;
        ItmsGrpNam = itmsGrpNam;
    }

    public int getItmsGrpCod() {
        return ItmsGrpCod;
    }

    public void setItmsGrpCod(int itmsGrpCod) {
        ItmsGrpCod = itmsGrpCod;
    }

    public String getItmsGrpNam() {
        return ItmsGrpNam;
    }

    public void setItmsGrpNam(String itmsGrpNam) {
        ItmsGrpNam = itmsGrpNam;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A JSONException is printed and the object built so far is still returned, so this never
     * returns null; ItemGroupList relies on that when it adds each group to its array.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject jRoot = new JSONObject();
        try {
            jRoot.put("item_group_id", ItmsGrpCod);
            jRoot.put("item_group_name", ItmsGrpNam);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRoot;
    }

    /**
     * Both keys are required. If the name is missing, the code has already been overwritten when
     * false is returned.
     */
    @Override
    public boolean parcelJSONObject(String input) {

        try {
            JSONObject json = new JSONObject(input);

            ItmsGrpCod = json.getInt("item_group_id");
            ItmsGrpNam = json.getString("item_group_name");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The column names match the JSON keys, so a parsed group can be stored without renaming
     * anything.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("item_group_id", ItmsGrpCod);
        cv.put("item_group_name", ItmsGrpNam);
        return cv;
    }

    @Override
    public String toString() {
        return ItmsGrpNam;
    }
}
