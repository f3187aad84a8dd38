/*
 * Holds a file name and folder name that parcelJSONObject fills from a JSON text.
 */
package il.co.dalvinor.objects;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ESObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Apk implements ESObject.ESInterface, Serializable {

    String FileName;
    String FolderName;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFolderName() {
        return FolderName;
    }

    public void setFolderName(String folderName) {
        FolderName = folderName;
    }


    @Override
    public boolean parcelJSONObject(String json) {

        try {

            // Returns false on malformed JSON or a missing key. If only FolderName is missing,
            // FileName has already been overwritten while FolderName keeps its old value.
            JSONObject jsonObject = new JSONObject(json);
            FileName = jsonObject.getString("FileName");
            FolderName = jsonObject.getString("FolderName");

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }


}
