/*
 * Pairs a Google Maps Marker with a card code and an id string; the class only stores and returns
 * these three values, with no checks.
 */
package il.co.dalvinor.objects;

import com.google.android.gms.maps.model.Marker;

public class SapMapMarker {
    private Marker Marker;
    private String CardCode;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    private String Id;

    public SapMapMarker(){

    }

    /**
     * Stores the three arguments as given; the no-argument constructor leaves all three null.
     */
    public SapMapMarker(Marker marker,String cardCode,String id) {
        Marker = marker;
        CardCode = cardCode;
        Id = id;
    }

    public com.google.android.gms.maps.model.Marker getMarker() {
        return Marker;
    }

    public void setMarker(com.google.android.gms.maps.model.Marker marker) {
        Marker = marker;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }
}
