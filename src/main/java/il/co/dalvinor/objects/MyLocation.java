/*
 * Each lookup registers one listener with every enabled provider and posts a timeout on the main
 * handler. Whichever comes first, a location update or the timeout, calls deliver, which cancels
 * both and passes one location on. The delivered flag keeps a second update, arriving before
 * removal takes effect, from being reported. The manager and provider flags are held in fields
 * because the timeout path reads them again.
 */
package il.co.dalvinor.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot location lookup: listens to the GPS and network providers and hands the first fix to
 * the LocationResult. When no fix arrives within the timeout, the newest last-known location (or
 * null) is handed on instead. The result is always delivered on the main thread.
 */
public class MyLocation {

    /**
     * Twenty seconds; after that the last known locations are used.
     */
    private static final long TIMEOUT_MS = 20000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean gpsEnabled, networkEnabled, delivered;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(getLastKnownLocation());
        }
    };

    /**
     * Starts the lookup. Returns false (and reports nothing) when neither provider is enabled.
     * The caller must hold the location permissions.
     */
    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;

        // If a provider check throws, its flag keeps its previous value (false on a new instance),
        // so that provider is treated as off.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
        if (!gpsEnabled && !networkEnabled)
            return false;

        delivered = false;
        // A minimum time and distance of 0 ask for updates as often as the provider sends them;
        // the main looper makes the callbacks arrive on the main thread.
        if (gpsEnabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        if (networkEnabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        handler.postDelayed(timeout, TIMEOUT_MS);
        return true;
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        Location gps = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location net = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
        // Of two cached locations, the one with the later timestamp wins; for example, GPS at time
        // 1000 and network at 1500 give the network one.
        if (gps != null && net != null)
            return gps.getTime() >= net.getTime() ? gps : net;
        return gps != null ? gps : net;
    }

    private void deliver(final Location location) {
        // The timeout and updates are cancelled before the delivered check, so a late call still
        // cleans up.
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(listener);
        if (delivered)
            return;
        delivered = true;
        // The result is posted rather than called, so gotLocation runs after the current callback
        // has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                locationResult.gotLocation(location);
            }
        });
    }
}
