package com.fenvelia.frame.detectstation.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * GPS state and location updates over the system LocationManager; App sets its context at start.
 */
public class LocationUtils {

    /**
     * Context stays null until App calls setContext; any call before that throws
     * NullPointerException in manager().
     */
    private static final LocationUtils instance = new LocationUtils();
    /** Updates come at most every 5 s. */
    private static final long MIN_TIME_MS = 5000;

    private Context context;

    public static LocationUtils getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // The application context is kept so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGpsEnabled() {
        return manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts GPS updates for the listener on the main thread; without the location permission
     * nothing starts.
     */
    public void startLocation(LocationListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum distance of 0 means fixes are limited by MIN_TIME_MS only; the main looper
        // runs callbacks on the main thread whatever thread called this.
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
    }

    public void stopLocation(LocationListener listener) {
        manager().removeUpdates(listener);
    }
}
