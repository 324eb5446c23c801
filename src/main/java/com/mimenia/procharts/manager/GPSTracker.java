package com.mimenia.procharts.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last GPS or network fix and tells the listeners about each new one. Distances are in
 * meters, speed in meters per second.
 */
public class GPSTracker implements LocationListener {
    private static GPSTracker mInstance;
    private Context mContext;
    // The last activity passed to getInstance, which asks for the location permission.
    private WeakReference<Activity> mActivity;
    private LocationManager locationManager;
    private List<LocationChangeListener> listeners = new ArrayList<>();

    public double latitude;
    public double longitude;
    public double speed;

    public interface LocationChangeListener {
        void locationChanged(Location location);
    }

    public static synchronized GPSTracker getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GPSTracker();
            mInstance.mContext = context.getApplicationContext();
            mInstance.locationManager = (LocationManager) mInstance.mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        if (context instanceof Activity) {
            mInstance.mActivity = new WeakReference<>((Activity) context);
        }
        return mInstance;
    }

    /**
     * Without the permission it asks for it (request code 123, answered by BaseActivity) and returns
     * false. Otherwise it starts the updates and returns true when GPS or network is on.
     */
    public boolean canGetLocation() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
            return false;
        }
        getLocation();
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts updates from the enabled providers and takes their last known fix, GPS before network.
     */
    public void getLocation() {
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) last = location;
                }
            }
            if (last != null) {
                latitude = last.getLatitude();
                longitude = last.getLongitude();
                speed = last.getSpeed();
            }
        } catch (SecurityException e) {
            // No permission yet: canGetLocation asks for it.
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void addLocationListener(LocationChangeListener listener) {
        listeners.add(listener);
    }

    public double getDistanceFromHere(Location location) {
        Location here = new Location("");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        return getDistance(here, location);
    }

    public double getDistance(Location from, Location to) {
        return from.distanceTo(to);
    }

    public double mileFromHere(Location location) {
        return getDistanceFromHere(location) / 1609.344;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        for (LocationChangeListener listener : listeners) {
            listener.locationChanged(location);
        }
    }

    // Abstract before API 29, which minSdk 23 still runs.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
