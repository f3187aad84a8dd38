/*
 * Captures the app's "settings_preferences" and "permissions_preferences" SharedPreferences files
 * as a tree of PreferencesFile objects, each holding one PreferencesLine per stored key. It turns
 * that tree into JSON tagged with a modification date and the device's Android ID. The reverse
 * path, parcelJSONObject, reads a response that carries the same tree as text and rebuilds it, and
 * each PreferencesLine writes its value back into the preferences file it names. The inner classes
 * are non-static and open preferences through the outer mContext, so they depend on a
 * ConfigurationManager whose context is set. getValueType gives each value read from a file the
 * type tag that both inner classes switch on.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.provider.Settings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager extends ESObject {
    /**
     * One PreferencesFile per preferences file, in the order they were read; parcelJSONObject
     * replaces it with a fresh list before parsing.
     */
    private ArrayList<PreferencesFile> allPreferencesFilesList;
    private String encryptedLicense;
    /**
     * Day/month/four-digit-year text, set to the current day on construction and overwritten by
     * LastDateModified from a parsed response.
     */
    private String last_date_modified;
    private Context mContext;
    private SharedPreferences settings_prefrences;


    /**
     * Only stores the context: the list stays null and no preferences are read, so call
     * setAllPreferencesFilesList or parcelJSONObject before relying on createJSONObject.
     */
    public ConfigurationManager(Activity activity, String encrypted_license) {
    mContext = activity;

}

    public ConfigurationManager(Context context) {
        mContext = context;
        this.allPreferencesFilesList=new ArrayList<>();

        settings_prefrences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SimpleDateFormat d=new SimpleDateFormat("dd/MM/yyyy");
        last_date_modified = d.format(new Date());

        // Each entry is a preferences name plus ".xml"; the list is fixed, so only these two files
        // are captured.
        String[] prefFiles={"settings_preferences.xml","permissions_preferences.xml"};
        String temp;

        for (int i = 0; i <prefFiles.length ; i++) {
            // strip the ".xml" extension to get the preferences name
            temp=prefFiles[i].substring(0,prefFiles[i].length()-4);
            // Building the PreferencesFile reads every entry of that file at once, so the snapshot
            // holds the values at construction time, not at createJSONObject time.
            PreferencesFile mTemp=new PreferencesFile(temp);
            // The name is overwritten only after the file was opened under its real name. It
            // becomes the JSON key of this file's lines array, which is the fixed
            // "SharedPreference" key PreferencesFile.parcelJSONObject reads; the real name still
            // travels in each line's file_name.
            mTemp.file_name="SharedPreference";
            this.allPreferencesFilesList.add(mTemp);
        }

    }

    public ArrayList<PreferencesFile> getAllPreferencesFilesList() {
        return allPreferencesFilesList;
    }

    public void setAllPreferencesFilesList(ArrayList<PreferencesFile> allPreferencesFilesList) {
        this.allPreferencesFilesList = allPreferencesFilesList;
    }

    /**
     * Chooses the tag by comparing the value's exact runtime class, so a subclass matches no
     * branch and gets "". PreferencesFile and PreferencesLine pick their value field from this
     * tag, and a HashSet value is tagged "String".
     */
    public String getValueType(Map.Entry<String, ?> entry) {
        if (entry.getValue().getClass().equals(String.class))
            return "String";

        else if (entry.getValue().getClass().equals(Integer.class))
            return "Integer";

        else if (entry.getValue().getClass().equals(Boolean.class))
            return "Boolean";

        else if (entry.getValue().getClass().equals(Double.class))
            return "Double";

        else if (entry.getValue().getClass().equals(Long.class))
            return "Long";

        else if (entry.getValue().getClass().equals(Float.class))
            return "Float";

        else if (entry.getValue().getClass().equals(Serializable.class))
            return "Serializable";

        else if (entry.getValue().getClass().equals(Parcelable.class))
            return "Parcelable";

        else if (entry.getValue().getClass().equals(HashSet.class))
            return "String";

        else
            return "";
    }

    /**
     * Serializes every file into one array and puts it twice: as text under "FullJson", which is
     * the form parcelJSONObject reads back, and as a nested array under "allPreferencesFilesList".
     * Any exception stops the remaining puts, and the partly filled object is still returned.
     */
    @Override
    public JSONObject createJSONObject() {

        JSONObject JSON = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try{

            for (int i=0;i<this.allPreferencesFilesList.size();i++)
            {
                jsonArray.put(i,this.allPreferencesFilesList.get(i).createJSONObject());
            }

            JSON.put("LastDateModified",last_date_modified);

            // The Android ID is read at call time from the secure settings through the context's
            // ContentResolver.
            JSON.put("DeviceId",Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID));

            JSON.put("FullJson",jsonArray.toString());
            JSON.put("allPreferencesFilesList",jsonArray);


        }catch (Exception e){
            e.getCause();
        }

        return JSON;
    }

    /**
     * Clears the list, then returns true only for a response shaped like
     * {"Error":{"ErrorCode":0},"SettingResponse":{"FullJson":"[...]"}}. A nonzero code, a missing
     * Error or FullJson, or malformed text gives false, leaving the list empty or partly filled.
     * Parsing has a side effect: each PreferencesLine commits its value to the device's
     * SharedPreferences as it is read.
     */
    @Override
    public boolean parcelJSONObject(String JSONStr) {

        JSONObject encrypted_JSONFile;

        this.allPreferencesFilesList = new ArrayList<>();

        try {
            encrypted_JSONFile = new JSONObject(JSONStr);

            if(encrypted_JSONFile.has("Error"))
            {
                JSONObject errorObj=encrypted_JSONFile.getJSONObject("Error");
                if(errorObj.getInt("ErrorCode")==0)
                {
                    JSONObject responseObj=encrypted_JSONFile.getJSONObject("SettingResponse");
                    // LastDateModified is taken before FullJson is checked, so it changes even
                    // when the method ends up returning false.
                    if(responseObj.has("LastDateModified"))
                        this.last_date_modified=responseObj.getString("LastDateModified");
                    if(responseObj.has("FullJson"))
                    {
                        // FullJson is read as a string and parsed a second time, matching
                        // createJSONObject, which stores the array's text under that key.
                        JSONArray jsonArray =new JSONArray(responseObj.getString("FullJson"));
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            PreferencesFile mPreferencesFile=new PreferencesFile();
                            // The returned boolean is ignored, so a file whose parse failed is
                            // still added.
                            mPreferencesFile.parcelJSONObject(jsonArray.get(i).toString());
                            this.allPreferencesFilesList.add(mPreferencesFile);
                        }

                        return true;
                    }
                }
            }

        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    /**
     * One preferences file as a name plus its lines. It is built either from the device through
     * the String constructor, or from JSON through the no-arg constructor followed by
     * parcelJSONObject.
     */
    public class PreferencesFile extends ESObject
    {
        private String file_name;
        /**
         * Set only by the String constructor; the other two constructors leave it null.
         */
        private SharedPreferences sharedPreferences;
        private ArrayList<PreferencesLine> preferencesLines;


        public PreferencesFile() {
            this.preferencesLines=new ArrayList<>();
        }

        /**
         * Opens the file named file_name2 and makes one PreferencesLine per stored entry, in the
         * order getAll's map yields them. A cast failure inside the switch is printed, and the
         * line is still added with its key and type but no value. A "" tag matches no case, so
         * that line keeps default values.
         */
        public PreferencesFile(String file_name2) {
            this.preferencesLines=new ArrayList<>();

            this.file_name=file_name2;
            this.sharedPreferences = mContext.getSharedPreferences(file_name, Context.MODE_PRIVATE);
            String line_type;

            PreferencesLine temp;

            for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet())
            {
                line_type=getValueType(entry);
                temp=new PreferencesLine();
                temp.setFile_name(file_name);
                temp.setKey(entry.getKey());
                temp.setType(line_type);

                try
                {
                    switch (line_type)
                    {
                        case "Boolean":
                        {
                            temp.setBoolean_value((Boolean)entry.getValue());
                            break;
                        }
                        case "Integer":
                        {
                            temp.setInt_value((Integer)entry.getValue());
                            break;
                        }
                        case "String":
                        {
                            temp.setString_value((String)entry.getValue());
                            break;
                        }
                        case "Double":
                        {
                            temp.setDouble_value((Double)entry.getValue());
                            break;
                        }
                        case "Float":
                        {
                            temp.setFloat_value((Float)entry.getValue());
                            break;
                        }
                        case "Long":
                        {
                            temp.setLong_value((Long)entry.getValue());
                            break;
                        }
                        case "Serializable":
                        {
                            temp.setSerializable_value((Serializable)entry.getValue());
                            break;
                        }
                        case "Parcelable":
                        {
                            temp.setParcelable_value((Parcelable)entry.getValue());
                            break;
                        }


                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                preferencesLines.add(temp);
            }

        }

        /**
         * Uses the given list as it is; file_name and sharedPreferences stay null.
         */
        public PreferencesFile(ArrayList<PreferencesLine> preferencesLines) {
            this.preferencesLines = preferencesLines;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public ArrayList<PreferencesLine> getPreferencesLines() {
            return preferencesLines;
        }

        public void setPreferencesLines(ArrayList<PreferencesLine> preferencesLines) {
            this.preferencesLines = preferencesLines;
        }


        /**
         * Puts the lines array under a key equal to this.file_name, and sets "file_name" from the
         * first line when there is one, else from this.file_name. Example: a file built by the
         * outer constructor has file_name "SharedPreference" and lines named
         * "settings_preferences", giving
         * {"file_name":"settings_preferences","SharedPreference":[...]}.
         */
        @Override
        public JSONObject createJSONObject() {
            JSONObject JSON = new JSONObject();
            JSONArray jsonArray=new JSONArray();

            try{
                for (int i=0;i<this.preferencesLines.size();i++)
                {
                    jsonArray.put(i,this.preferencesLines.get(i).createJSONObject());
                }

                if(jsonArray.length()!=0)
                    JSON.put("file_name",jsonArray.getJSONObject(0).getString("file_name"));
                else
                    JSON.put("file_name",this.file_name);
                JSON.put(this.file_name,jsonArray);

            }catch (Exception e){
                e.getCause();
            }

            return JSON;
        }

        /**
         * Reads "file_name" and the fixed "SharedPreference" array; malformed input or a missing
         * key gives false. Lines are appended to the current list, and each line's parse commits
         * its value to SharedPreferences. After the loop file_name holds the last line's
         * file_name, or the top-level value if the array is empty.
         */
        @Override
        public boolean parcelJSONObject(String JSONStr) {
            JSONObject JSONFile;
            JSONArray jsonArray=new JSONArray();
            try {
                JSONFile = new JSONObject(JSONStr);
                PreferencesLine temp;

                this.file_name=JSONFile.getString("file_name");
                jsonArray=JSONFile.getJSONArray("SharedPreference");

                for (int i = 0; i <jsonArray.length() ; i++) {
                    temp=new PreferencesLine();
                    // The result is ignored, so a line whose parse failed is still added with
                    // whatever fields it read before the failure.
                    temp.parcelJSONObject(jsonArray.get(i).toString());
                    this.file_name=temp.getFile_name();
                    preferencesLines.add(temp);
                }

                return true;

            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }

    /**
     * One key and value from a preferences file; only the field matching type holds the value, and
     * the others keep their defaults.
     */
    public class PreferencesLine extends ESObject
    {
        private String file_name;
        private String key;
        private String string_value;
        private int int_value;
        private boolean boolean_value;
        private double double_value;
        private float float_value;
        private long long_value;

        private Parcelable parcelable_value;
        private Serializable serializable_value;

        /**
         * A tag from getValueType, or "" when none matched; it selects the value field in
         * createJSONObject and parcelJSONObject.
         */
        private String type;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getString_value() {
            return string_value;
        }

        public void setString_value(String string_value) {
            this.string_value = string_value;
        }

        public int getInt_value() {
            return int_value;
        }

        public void setInt_value(int int_value) {
            this.int_value = int_value;
        }

        public boolean isBoolean_value() {
            return boolean_value;
        }

        public void setBoolean_value(boolean boolean_value) {
            this.boolean_value = boolean_value;
        }

        public double getDouble_value() {
            return double_value;
        }

        public void setDouble_value(double double_value) {
            this.double_value = double_value;
        }

        public float getFloat_value() {
            return float_value;
        }

        public void setFloat_value(float float_value) {
            this.float_value = float_value;
        }

        public long getLong_value() {
            return long_value;
        }

        public void setLong_value(long long_value) {
            this.long_value = long_value;
        }

        public Parcelable getParcelable_value() {
            return parcelable_value;
        }

        public void setParcelable_value(Parcelable parcelable_value) {
            this.parcelable_value = parcelable_value;
        }

        public Serializable getSerializable_value() {
            return serializable_value;
        }

        public void setSerializable_value(Serializable serializable_value) {
            this.serializable_value = serializable_value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        /**
         * Writes file_name, key and type, then "value" from the field matching type. A tag with no
         * case, such as "", leaves out "value". A null type makes the switch throw; the catch
         * swallows it and returns the object without "value".
         */
        @Override
        public JSONObject createJSONObject() {
            JSONObject JSON = new JSONObject();

            try{

                JSON.put("file_name",this.file_name);
                JSON.put("key",this.key);
                JSON.put("type",this.type);

                switch (this.type)
                {
                    case "Boolean":
                    {
                        JSON.put("value",this.isBoolean_value());
                        break;
                    }
                    case "Integer":
                    {
                        JSON.put("value",this.getInt_value());
                        break;
                    }
                    case "String":
                    {
                        JSON.put("value",this.getString_value());
                        break;
                    }
                    case "Double":
                    {
                        JSON.put("value",this.getDouble_value());
                        break;
                    }
                    case "Float":
                    {
                        JSON.put("value",this.getFloat_value());
                        break;
                    }
                    case "Long":
                    {
                        JSON.put("value",this.getLong_value());
                        break;
                    }
                    case "Serializable":
                    {
                        JSON.put("value", this.getSerializable_value());
                        break;
                    }
                    case "Parcelable":
                    {
                        JSON.put("value", this.getParcelable_value());
                        break;
                    }

                }

            }catch (Exception e){
                e.getCause();
            }

            return JSON;
        }

        /**
         * Requires file_name, key and type; if one is missing it returns false, keeping the fields
         * assigned before it. It then commits the value synchronously to the file named by
         * file_name, opening one editor per line. Tags without a case, including "Serializable"
         * and "Parcelable", write nothing and still return true. A missing or mistyped value
         * returns false with nothing written.
         */
        @Override
        public boolean parcelJSONObject(String JSONStr) {

            JSONObject JSONFile;
            SharedPreferences.Editor mEditor;

                try {
                    JSONFile = new JSONObject(JSONStr);


                    this.file_name = JSONFile.getString("file_name");
                    this.key = JSONFile.getString("key");
                    this.type=JSONFile.getString("type");

                    mEditor= mContext.getSharedPreferences(this.file_name,Context.MODE_PRIVATE).edit();

                    switch (this.type)
                    {
                        case "Boolean":
                        {
                            this.boolean_value=JSONFile.getBoolean("value");
                            mEditor.putBoolean(this.key,this.boolean_value).commit();
                            break;
                        }
                        case "Integer":
                        {
                            this.int_value=JSONFile.getInt("value");
                            mEditor.putInt(this.key, this.int_value).commit();
                            break;
                        }
                        case "String":
                        {
                            // A JSON null becomes a null string, and putString with null removes
                            // the key from the file.
                            this.string_value=(JSONFile.isNull("value")) ? null : JSONFile.getString("value");
                            mEditor.putString(this.key, this.string_value).commit();
                            break;
                        }
                        case "Double":
                        {
                            // SharedPreferences has no double type, so the value is cast to long,
                            // truncating toward zero: 2.7 is stored as 2 and reads back later as a
                            // Long.
                            this.double_value=JSONFile.getDouble("value");
                            mEditor.putLong(this.key, (long)this.double_value).commit();
                            break;
                        }
                        case "Float":
                        {
                            // The float was written to JSON as a number, so it comes back as a
                            // double and is narrowed here; 1.5 becomes 1.5f.
                            this.float_value= BigDecimal.valueOf(JSONFile.getDouble("value")).floatValue();
                            mEditor.putFloat(this.key,  this.float_value).commit();
                            break;
                        }
                        case "Long":
                        {
                            this.long_value=JSONFile.getLong("value");
                            mEditor.putLong(this.key, this.long_value).commit();
                            break;
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

            return true;
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }
}
