/*
 * Carries one image's metadata (item code, file name, creation date, size, extension) and converts
 * it among three forms. parcelJSONObject reads server JSON, createJSONObject builds outgoing JSON,
 * and getContentValues builds a database row. The JSON keys match the field names. The
 * ContentValues keys are snake_case columns, and ImageSize is stored under file_length. db_id
 * lives only in memory; none of the three conversions read or write it.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerImageListeObject extends ESObject {
    private int db_id;
    private String ItemCode;
    private String ImageName;
    private String CreateDate;
    private int ImageSize;
    private String Extention;

    public ServerImageListeObject() {
    }

    /**
     * Leaves ItemCode null, so call setItemCode before the object goes through ServerImageList's
     * ItemCode matching.
     */
    public ServerImageListeObject(int db_id, String imageName, String createDate, int imageSize, String extention) {
        this.db_id = db_id;
        ImageName = imageName;
        CreateDate = createDate;
        ImageSize = imageSize;
        Extention = extention;
    }


    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    @Override
    public int getDb_id() {
        return db_id;
    }

    @Override
    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }


    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getImageSize() {
        return ImageSize;
    }

    public void setImageSize(int imageSize) {
        ImageSize = imageSize;
    }

    public String getExtention() {
        return Extention;
    }

    public void setExtention(String extention) {
        Extention = extention;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jobject = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so unset string fields are
            // left out of the result instead of being written as null.
            jobject.put("ItemCode", ItemCode);
            jobject.put("ImageName", ImageName);
            jobject.put("CreateDate", CreateDate);
            jobject.put("ImageSize", ImageSize);
            jobject.put("Extention", Extention);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject;
    }

    /**
     * All five keys are required. At the first missing or mistyped one it returns false, and the
     * fields read before it have already been overwritten.
     */
    @Override
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            ItemCode = jobject.getString("ItemCode");
            ImageName = jobject.getString("ImageName");
            CreateDate = jobject.getString("CreateDate");
            ImageSize = jobject.getInt("ImageSize");
            Extention = jobject.getString("Extention");

            return true;
        } catch (JSONException E) {
            return false;
        }
    }

    /**
     * Builds the row from the same five fields as the JSON form, under column names that differ
     * from the JSON keys.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("item_code", ItemCode);
        cv.put("image_name", ImageName);
        cv.put("create_date", CreateDate);
        cv.put("file_length", ImageSize);
        cv.put("extention", Extention);

        return cv;
    }
}
