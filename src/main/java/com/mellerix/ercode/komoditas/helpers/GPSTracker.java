/*
 * Reads a location once, in the constructor; the getters only return that stored fix.
 */
package com.mellerix.ercode.komoditas.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or the network. Without the location permission
 * or a fix, canGetLocation() is false.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        // GPS is tried first, and the network provider only when GPS gave no fix; a
        // SecurityException is logged and the next provider is tried.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (location == null && lm.isProviderEnabled(provider)) {
                    location = lm.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                RbHelper.pre("GPSTracker: " + e.getMessage());
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call only when canGetLocation() is true; otherwise location is null.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
