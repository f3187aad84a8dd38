/*
 * ItemGroupList wraps an ArrayList of ItemGroup. It writes the groups out as a token plus a JSON
 * array, and it fills the list from a server response. Parsing checks error_code first, then hands
 * each element of data.item_group_list to ItemGroup.parcelJSONObject.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroupList extends ESObject {
    private ArrayList<ItemGroup> ItemGroupsList;

    public ItemGroupList() {
        ItemGroupsList = new ArrayList<ItemGroup>();
    }

    /**
     * Stores the caller's list itself, so groups added by a later parse also appear in that list.
     */
    public ItemGroupList(ArrayList<ItemGroup> ItemGroupsList) {
        this.ItemGroupsList = ItemGroupsList;
    }

    public ArrayList<ItemGroup> getItemGroupsList() {
        return ItemGroupsList;
    }

    public void setItemGroupsList(ArrayList<ItemGroup> ItemGroupsList) {
        this.ItemGroupsList = ItemGroupsList;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jRoot = new JSONObject();
        JSONArray jItemGroups = new JSONArray();

        try {
            // The token comes from ESObject.getToken and is sent under "Token", beside the array
            // of groups.
            jRoot.put("Token", super.getToken());

            for (int i = 0; i < ItemGroupsList.size(); i++) {
                JSONObject jItemGroup = ItemGroupsList.get(i).createJSONObject();
                jItemGroups.put(jItemGroup);
            }

            jRoot.put("ItemGroupsList", jItemGroups);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRoot;
    }

    @Override
    public boolean parcelJSONObject(String input) {

        try {
            JSONObject json = new JSONObject(input);
            // A non-zero error_code returns false before data is read, and the list is left
            // untouched.
            if (json.getInt("error_code") != 0)
                return false;
            JSONObject jData = json.getJSONObject("data");
            JSONArray jItemGroups = jData.getJSONArray("item_group_list");

            // Groups are appended to the current list without clearing it first, so parsing twice
            // duplicates entries. Each child parse result is ignored, so a group missing its name
            // is still added with only its code.
            for (int i = 0; i < jItemGroups.length(); i++) {
                JSONObject jItemGroup = jItemGroups.getJSONObject(i);
                ItemGroup itemsCategory = new ItemGroup();
                itemsCategory.parcelJSONObject(jItemGroup.toString());
                ItemGroupsList.add(itemsCategory);
            }
            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Returns null instead of a row, so a list cannot be stored through the ContentValues path the
     * way a single ItemGroup can.
     */
    @Override
    public ContentValues getContentValues() {
        return null;
    }

}
