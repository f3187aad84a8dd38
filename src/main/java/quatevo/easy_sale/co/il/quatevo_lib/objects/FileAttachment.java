/*
 * Describes one attached file by entry number, line, date, extension, name and target path, filled
 * either through the six-argument constructor or from JSON by parcelJSONObject. FileAttachmentList
 * builds one instance per element of its filesList array.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment extends ESObject {

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them without the accessors.
     */
    String Date, FileExt, FileName, trgtPath;
    int AbsEntry, Line;

    public FileAttachment() {
    }

    public FileAttachment(int AbsEntry, String Date, String FileExt, String FileName, int Line, String trgtPath) {
        this.AbsEntry = AbsEntry;
        this.Date = Date;
        this.FileExt = FileExt;
        this.FileName = FileName;
        this.Line = Line;
        this.trgtPath = trgtPath;
    }

    public int getAbsEntry() {
        return AbsEntry;
    }

    public void setAbsEntry(int absEntry) {
        AbsEntry = absEntry;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getFileExt() {
        return FileExt;
    }

    public void setFileExt(String fileExt) {
        FileExt = fileExt;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public int getLine() {
        return Line;
    }

    public void setLine(int line) {
        Line = line;
    }

    public String getTrgtPath() {
        return trgtPath;
    }

    public void setTrgtPath(String trgtPath) {
        this.trgtPath = trgtPath;
    }

    /**
     * Keys are case-sensitive and must match the capitalized names exactly; a missing key or
     * unconvertible value makes it return false without printing anything, with fields before that
     * key already overwritten.
     */
    @Override
    public boolean parcelJSONObject(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.AbsEntry = json.getInt("AbsEntry");
            this.Date = json.getString("Date");
            this.FileExt = json.getString("FileExt");
            this.FileName = json.getString("FileName");
            this.Line = json.getInt("Line");
            this.trgtPath = json.getString("trgtPath");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
