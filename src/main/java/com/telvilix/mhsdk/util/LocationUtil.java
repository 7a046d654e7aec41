/*
 * Keeps one shared location in which the newest fix wins. getDetailLocation pulls the cached fixes
 * of the providers, and requestLocation asks for fresh fixes, which are delivered to LISTENER on
 * the main looper. Both paths feed update, which replaces the kept DetailLocation only with a fix
 * that has a later time. The kept value is volatile and is swapped as a whole new object, so
 * readers on any thread see either the old location or the new one.
 */
package com.telvilix.mhsdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the device's last known location, read from the Android LocationManager (GPS and
 * network providers). Without the location permission or an enabled provider nothing is found
 * and the getters return null.
 */
public class LocationUtil {

    /**
     * A point in degrees; -1, -1 stands for "no location". Stored as JSON (Gson) by file name.
     */
    public static class LatLonPoint {
        public double latitude;
        public double longitude;

        public LatLonPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A located point with its administrative district code. The Android location providers give
     * no district code, so districtCode stays null unless a provider that knows it fills it in.
     */
    public static class DetailLocation {
        public final LatLonPoint latLonPoint;
        public String districtCode;
        /** Time of the fix, milliseconds since the epoch. */
        public final long time;

        /**
         * Package-private, so instances come only from update.
         */
        DetailLocation(LatLonPoint latLonPoint, long time) {
            this.latLonPoint = latLonPoint;
            this.time = time;
        }
    }

    private static volatile DetailLocation lastLocation;

    /**
     * Registered through requestSingleUpdate on the main looper, so onLocationChanged runs on the
     * main thread; provider state changes are ignored because each call checks isProviderEnabled
     * again.
     */
    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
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

    /**
     * The last location received, without asking the system again; null if none yet.
     */
    public static DetailLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Takes the newest last-known location of the system providers when it is newer than the
     * kept one, and returns the kept location (null if none).
     */
    public static DetailLocation getDetailLocation() {
        LocationManager manager = getLocationManager();
        if (manager != null) {
            // The order does not decide the result, since update keeps whichever fix has the later
            // time.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        update(manager.getLastKnownLocation(provider));
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    MxLog.warn("no location from", provider, e.toString());
                }
            }
        }
        return lastLocation;
    }

    /**
     * Asks the enabled providers for one new fix, then waits for it off the main thread, checking
     * retryCount times with sleepMs between checks. On the main thread it only asks and returns
     * at once. The result is read with getLastLocation().
     */
    public static void requestLocation(int retryCount, long sleepMs) {
        // Captured to notice a new fix: update always stores a new object, so a changed reference
        // means a newer fix has arrived.
        final DetailLocation before = getDetailLocation();
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LocationManager manager = getLocationManager();
                if (manager == null) {
                    return;
                }
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    try {
                        if (manager.isProviderEnabled(provider)) {
                            manager.requestSingleUpdate(provider, LISTENER, Looper.getMainLooper());
                        }
                    } catch (SecurityException | IllegalArgumentException e) {
                        MxLog.warn("location request failed:", provider, e.toString());
                    }
                }
            }
        });
        // Sleeping on the main thread would hold up the main looper that delivers the fix, so the
        // wait is skipped there.
        if (ThreadUtil.isMainThread()) {
            return;
        }
        // Waits at most retryCount times sleepMs, e.g. 10 x 200 ms = 2 s, and stops early once a
        // newer fix is stored.
        for (int i = 0; i < retryCount && lastLocation == before; i++) {
            ThreadUtil.sleep(sleepMs);
        }
    }

    private static LocationManager getLocationManager() {
        Context context = SundryUtil.getAppContext();
        // Null when SundryUtil has no app context; callers then find no location.
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that the time check and the replacement form one step when the listener and
     * getDetailLocation update at the same time.
     */
    private static synchronized void update(Location location) {
        if (location == null) {
            return;
        }
        DetailLocation current = lastLocation;
        // A fix that is not newer is dropped: with a kept time of 1000, a fix at 1000 is ignored
        // and one at 1500 replaces it.
        if (current != null && current.time >= location.getTime()) {
            return;
        }
        lastLocation = new DetailLocation(new LatLonPoint(location.getLatitude(), location.getLongitude()), location.getTime());
    }
}
