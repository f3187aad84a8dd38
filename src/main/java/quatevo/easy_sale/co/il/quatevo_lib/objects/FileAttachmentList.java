/*
 * Parses a file-list response into FileAttachment objects collected in one list, using the
 * response's Error.ErrorCode to decide whether the files are read at all.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachmentList extends ESObject {
    private ArrayList<FileAttachment> attachmentsList;

    public FileAttachmentList() {
        this.attachmentsList = new ArrayList<>();
    }

    public FileAttachmentList(ArrayList<FileAttachment> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    public ArrayList<FileAttachment> getAttachmentsList() {
        return attachmentsList;
    }

    public void setAttachmentsList(ArrayList<FileAttachment> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Only an ErrorCode of 0 leads to reading filesList; any other code returns false with the
     * list unchanged, and a missing Error, ErrorCode or filesList returns false through the catch.
     * Each element is turned back into a string and parsed by FileAttachment, and every element is
     * appended whatever its own parse returns. Entries are added to the existing list, so calling
     * this twice appends both batches.
     */
    @Override
    public boolean parcelJSONObject(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.getJSONObject("Error").getInt("ErrorCode") == 0) {
                JSONArray jsonArray = json.getJSONArray("filesList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    FileAttachment file = new FileAttachment();
                    file.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                    attachmentsList.add(file);
                }
                return true;
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
