/*
 * Holds one customer's address and map position and turns them into ContentValues for a database
 * write, under the column names that getContentValues puts.
 */
package il.co.dalvinor.ux.geographics;

import android.content.ContentValues;

import com.google.android.gms.maps.model.LatLng;

import il.co.dalvinor.db.Constants;

/**
 * A customer's address with its map coordinates; one row of the location table.
 */
public class LocationAddress {

    private String id;
    private String customerName;
    private String address;
    private LatLng latLng;

    public LocationAddress(String id, String customerName, String address, LatLng latLng) {
        this.id = id;
        this.customerName = customerName;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Latitude and longitude are stored as their decimal string forms, so 32.08 becomes "32.08". A
     * null latLng makes this throw a NullPointerException, because both reads go through it.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("customer_id", id);
        values.put("customer_name", customerName);
        values.put(Constants.COLUMN_NAME_MAP_ADDRESS, address);
        values.put(Constants.COLUMN_NAME_MAP_LAT, String.valueOf(latLng.latitude));
        values.put(Constants.COLUMN_NAME_MAP_LON, String.valueOf(latLng.longitude));
        return values;
    }
}
