/*
 * Finds which image records the server holds that need fetching, by matching them against the list
 * kept in the local database through DB_QuateVo_Handler. sImgList holds the records being
 * compared, and deltaImgList collects those with no local match or with a strictly later
 * CreateDate than the local copy. Records are matched by ItemCode. For setDeltaServerImageList,
 * sImgList must already be filled, for instance by parcelJSONObject. setDeltaServerImageList1
 * instead loads sImgList from the database and compares incoming JSON against it. Both delta
 * methods only append, so repeated calls on one instance can add the same record again.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.app.Activity;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerImageList {
    /**
     * In the usual flow these are the server records; setDeltaServerImageList1 replaces the list
     * with the one read from the database.
     */
    private ArrayList<ServerImageListeObject> sImgList;
    /**
     * Records chosen for download. This class only appends to it and has no setter or clear for
     * it.
     */
    private ArrayList<ServerImageListeObject> deltaImgList;

    public ServerImageList(ArrayList<ServerImageListeObject> sImgList) {
        this.sImgList = sImgList;
        this.deltaImgList = new ArrayList<ServerImageListeObject>();
    }

    public ServerImageList() {
        this.sImgList = new ArrayList<ServerImageListeObject>();
        this.deltaImgList = new ArrayList<ServerImageListeObject>();
    }

    public ArrayList<ServerImageListeObject> getsImgList() {
        return sImgList;
    }

    public void setsImgList(ArrayList<ServerImageListeObject> sImgList) {
        this.sImgList = sImgList;
    }

    /**
     * Expects an Error object whose ErrorCode is 0 and an img_list array. A nonzero code or a
     * missing key returns false, and items parsed before the failure stay in sImgList.
     */
    public boolean parcelJSONObject(String JSONObject) {
        try {
            JSONObject jobject = new JSONObject(JSONObject);
            if (jobject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                return false;
            }
            JSONArray jArray = jobject.getJSONArray("img_list");
            ServerImageListeObject sci;
            for (int i = 0; i < jArray.length(); i++) {
                sci = new ServerImageListeObject();
                sci.parcelJSONObject(jArray.getJSONObject(i).toString());
                this.sImgList.add(sci);
            }
            return true;
        } catch (JSONException E) {
            return false;
        }
    }

    public ArrayList<ServerImageListeObject> getDeltaImgList() {
        return deltaImgList;
    }

    /**
     * Loads the local list first, then walks the server JSON. An ItemCode with no local match goes
     * straight into the delta. A matched item goes in only when its server CreateDate is strictly
     * later: a server time five minutes after the local one adds it, while an equal time does not.
     * On a nonzero ErrorCode or bad JSON it returns false, and items already appended stay in
     * deltaImgList.
     */
    public boolean setDeltaServerImageList1(Activity activity, String jsonObjecArray) {
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(activity);
        sImgList = db.getServerImageList().sImgList;
        try {
            JSONObject jobject = new JSONObject(jsonObjecArray);
            if (jobject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                return false;
            }
            JSONArray jarray = jobject.getJSONArray("img_list");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject tmp = jarray.getJSONObject(i);
                String itemCode = tmp.getString("ItemCode");
                ServerImageListeObject local = getEquivalentObject(this.sImgList, itemCode);
                if (local == null) {
                    ServerImageListeObject edi = new ServerImageListeObject();
                    edi.parcelJSONObject(tmp.toString());
                    this.deltaImgList.add(edi);
                } else {
                    if (localImgObIsOlderThenServerImgOb1(tmp.getString("CreateDate"), local)) {
                        ServerImageListeObject edi = new ServerImageListeObject();
                        edi.parcelJSONObject(tmp.toString());
                        deltaImgList.add(edi);
                    }
                }
            }
            return true;
        } catch (JSONException E) {
            return false;
        }
    }

    /**
     * Compares the already-filled sImgList against the database list. It returns deltaImgList
     * itself rather than a copy, so the caller shares the list this object keeps appending to.
     */
    public ArrayList<ServerImageListeObject> setDeltaServerImageList(Activity activity) {
        DB_QuateVo_Handler db = new DB_QuateVo_Handler(activity);
        ArrayList<ServerImageListeObject> isbdImgList = db.getServerImageList().sImgList;

        for (ServerImageListeObject selm : this.sImgList) {
            ServerImageListeObject local = getEquivalentObject(isbdImgList, selm.getItemCode());
            if (local == null) {
                this.deltaImgList.add(selm);
            } else {
                // The first argument is the server record and the second the local one; the result
                // is true only when the server date is later.
                if (localImgObIsOlderThenServerImgOb(selm, local))
                    deltaImgList.add(selm);
            }
        }

        return this.deltaImgList;
    }

    /**
     * Dates are "MM-dd-yyyy HH:mm" with a 24-hour hour field. Unparseable dates count as not newer.
     */
    private boolean localImgObIsOlderThenServerImgOb1(String serverdate, ServerImageListeObject localImgObIsOlderThenServerImgOb) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm");

        Date date1;
        try {
            date1 = dateFormat.parse(localImgObIsOlderThenServerImgOb.getCreateDate());
            Date date2 = dateFormat.parse(serverdate);

            // Strictly later: identical timestamps return false, so an unchanged image is not
            // picked again.
            if (date2.after(date1)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * Same comparison as the string variant, but both dates come from records. It is true when the
     * first record's CreateDate falls after the second's, and false on equal or unparseable dates.
     */
    private boolean localImgObIsOlderThenServerImgOb(ServerImageListeObject localImgObIsOlderThenServerImgOb, ServerImageListeObject isbdImgObIsOlderThenServerImgOb) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm");

        Date date1;
        try {
            date1 = dateFormat.parse(isbdImgObIsOlderThenServerImgOb.getCreateDate());
            Date date2 = dateFormat.parse(localImgObIsOlderThenServerImgOb.getCreateDate());

            if (date2.after(date1)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * Linear search that returns the first element whose ItemCode equals the code, or null if none
     * does. Every element in inArray must have a non-null ItemCode, since equals is called on it.
     */
    private ServerImageListeObject getEquivalentObject(ArrayList<ServerImageListeObject> inArray, String itemCode) {
        for (ServerImageListeObject ab : inArray) {
            if (ab.getItemCode().equals(itemCode))
                return ab;
        }
        return null;
    }

}
