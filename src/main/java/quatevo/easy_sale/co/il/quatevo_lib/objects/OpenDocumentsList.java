/*
 * Collects OpenDocuments entries. parcelJSONObject reads
 * {"error_code":0,"data":{"open_documents":[...]}} and appends one parsed document per entry to
 * the existing list. createJSONObject wraps each document's own JSON together with the base
 * class's Token.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDocumentsList extends ESObject implements Serializable {

    /**
     * Starts empty so parsing can append at once; the setter can replace it, including with null.
     */
    private ArrayList<OpenDocuments> openDocuments = new ArrayList<OpenDocuments>();

    public ArrayList<OpenDocuments> getOpenDocuments() {
        return openDocuments;
    }

    public void setOpenDocuments(ArrayList<OpenDocuments> openDocuments) {
        this.openDocuments = openDocuments;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject Object = new JSONObject();

        try {

            JSONArray jsonArray = new JSONArray();

            Object.put("Token",super.getToken());

            for (int i = 0; i< openDocuments.size(); i++)
                jsonArray.put(openDocuments.get(i).createJSONObject());

            Object.put("?",jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Object;
    }

    @Override
    public boolean parcelJSONObject(String s) {
        try {

            JSONObject ObjectFinal = new JSONObject(s);

            int error_code = ObjectFinal.getInt("error_code");

            if(error_code != 0)//0 indicates success
            {
                // Nothing is appended when the code is nonzero, so the list keeps its earlier
                // contents.
                return false;
            }

            JSONObject data = ObjectFinal.getJSONObject("data");


            JSONArray Objects = data.getJSONArray("open_documents");


            for (int i = 0; i < Objects.length(); i++) {
                JSONObject item_json = Objects.getJSONObject(i);
                OpenDocuments item = new OpenDocuments();
                // The document is added even if its parse fails partway; a missing customer_id,
                // for instance, leaves that field at 0.
                item.parcelJSONObject(item_json.toString());
                openDocuments.add(item);
            }


            return true;

        } catch (JSONException e) {
            // Documents appended before the failure remain in the list.
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
