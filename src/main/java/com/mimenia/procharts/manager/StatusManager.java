/*
 * Keeps app-wide navigation and map-view state, saving most of it through DataManager under fixed
 * string keys and holding two UI modes in enum fields. startNavigation turns on the navigation
 * flag and stores the destination. The bearing, distance, time and ETA getters each build Location
 * objects for the current GPSTracker fix and the stored destination, then return a display string,
 * or "---" while navigation is off. The map methods save and restore the zoom, the center and a
 * cached bounding box, and the center falls back to the live GPS fix.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mimenia.procharts.R;
import com.mimenia.procharts.utils.DateUtils;

public class StatusManager {
    /**
     * The single shared instance, created lazily by getInstance while holding the class lock.
     */
    private static StatusManager mInstance;
    private Context mContext;

    /**
     * The context is stored only on the first call. Later calls return the same instance and
     * ignore their argument, so every DataManager and GPSTracker lookup in this class uses that
     * first context.
     */
    public static synchronized StatusManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StatusManager();
            mInstance.mContext = context;
            return mInstance;
        }

        return mInstance;
    }

    public enum CenterStatus {
        CENTER_STATUS0,
        CENTER_STATUS1,
        CENTER_STATUS2,
        CENTER_STATUS3
    }

    public enum TrackStatus {
        TRACK_ENABLED,
        TRACK_DISABLED
    }

    public enum RulerStatus {
        RULER_DEFAULT,
        RULER_ENABLED,
        RULER_DISABLED
    }

    /**
     * Public mode fields that callers read and write directly. The constructor starts them at
     * CENTER_STATUS0 and RULER_DEFAULT, and this class never writes them to DataManager.
     */
    public CenterStatus centerStatus;
    public RulerStatus rulerStatus;

    public StatusManager() {
        centerStatus = CenterStatus.CENTER_STATUS0;
        rulerStatus = RulerStatus.RULER_DEFAULT;
    }

    // navigation status
    public void configureNavigation(boolean status) {
        // Sets the flag that every destination getter checks. Turning it off makes those getters
        // return null or "---", but the saved coordinates stay in place.
        DataManager.getInstance(mContext).put("NAVIGATION", status);
    }

    public boolean getNavigationStatus() {
        return DataManager.getInstance(mContext).getValue("NAVIGATION", false);
    }

    public void setNavigationDest(double latitude, double longitude) {
        // The coordinates are narrowed to float before storage, so the destination keeps only
        // about seven significant digits. The getters read them back with a float default.
        DataManager.getInstance(mContext).put("NAVIGATION_LATITUDE", (float)latitude);
        DataManager.getInstance(mContext).put("NAVIGATION_LONGITUDE", (float)longitude);
    }

    public LatLng getNavigationDest() {
        // Returns null while navigation is off. While it is on, the coordinates are read with 0.0
        // as their default.
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            // navigation status is true
            double lat = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0F);
            double lon = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0F);

            return new LatLng(lat, lon);
        }

        return null;
    }

    public void startNavigation(double latitude, double longitude) {
        configureNavigation(true);
        setNavigationDest(latitude, longitude);
    }

    // get navigation bearing
    public String getBearingDestination() {
        String result = "---";
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            // The Location providers are left empty because these objects are used only for
            // geometry between two points.
            Location lastLoc = new Location("");
            Location newLoc = new Location("");

            double lat = GPSTracker.getInstance(mContext).latitude;
            double lon = GPSTracker.getInstance(mContext).longitude;

            lastLoc.setLatitude(lat);
            lastLoc.setLongitude(lon);

            // get dest loc
            lat = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0F);
            lon = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0F);

            newLoc.setLatitude(lat);
            newLoc.setLongitude(lon);

            // bearingTo gives degrees from -180 to 180. Adding 360 and taking the remainder maps
            // that onto 0 to 360, so -90 becomes 270 and 45 stays 45.
            float bearing = (lastLoc.bearingTo(newLoc) + 360) % 360;

            // Formatted with two decimals and followed by the localized degree sign.
            result = String.format("%.2f", bearing) + mContext.getResources().getString(R.string.degree);
        }

        return result;
    }

    // get navigation distance
    public String getDistanceDestination() {
        String result = "---";
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location lastLoc = new Location("");
            Location newLoc = new Location("");

            double lat = GPSTracker.getInstance(mContext).latitude;
            double lon = GPSTracker.getInstance(mContext).longitude;

            lastLoc.setLatitude(lat);
            lastLoc.setLongitude(lon);

            // get dest loc
            lat = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0F);
            lon = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0F);

            newLoc.setLatitude(lat);
            newLoc.setLongitude(lon);

            // The distance in meters is passed to UnitUtils together with the context, and
            // UnitUtils builds the display string.
            float distance = lastLoc.distanceTo(newLoc); // meters

            result = UnitUtils.getDistanceStringWithSettings(mContext, distance);
        }

        return result;
    }

    // get navigation time
    public String getTimeDestination() {
        String result = "---";
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location lastLoc = new Location("");
            Location newLoc = new Location("");

            double lat = GPSTracker.getInstance(mContext).latitude;
            double lon = GPSTracker.getInstance(mContext).longitude;

            lastLoc.setLatitude(lat);
            lastLoc.setLongitude(lon);

            // get dest loc
            lat = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0F);
            lon = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0F);

            newLoc.setLatitude(lat);
            newLoc.setLongitude(lon);

            // Uses the same pair of positions as the distance getter, then divides the distance by
            // the tracker's speed to estimate the travel time.
            double distance = lastLoc.distanceTo(newLoc); // meters

            // get current speed
            double speed = GPSTracker.getInstance(mContext).speed;
            // Double division by zero would give infinity, so the placeholder is kept while the
            // speed is zero.
            if (speed == 0) {
                result = "---";
            }
            else {
                double time = distance / speed; // seconds

                // Splits the estimate into parts. For 5000 s: hours = 1, mins = 83 % 60 = 23, sec
                // = 20. When there is at least one hour, the seconds are dropped and hours and
                // minutes are shown on two lines.
                int hours = (int) (time / 3600);
                int mins = (int)(time / 60) % 60;
                int sec = (int)time % 60;

                // Under an hour, minutes and zero-padded seconds are shown on two lines instead.
                if (hours == 0) {
                    result = String.format("%d %s \n%02d%s", mins, mContext.getResources().getString(R.string.mins), sec, mContext.getResources().getString(R.string.seconds));
                } else {
                    result = String.format("%d %s \n%02d%s ", hours, mContext.getResources().getString(R.string.hours), mins, mContext.getResources().getString(R.string.mins));
                }
            }
        }

        return result;
    }

    // get navigation eta
    public String getEtaDestination() {
        String result = "---";
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location lastLoc = new Location("");
            Location newLoc = new Location("");

            double lat = GPSTracker.getInstance(mContext).latitude;
            double lon = GPSTracker.getInstance(mContext).longitude;

            lastLoc.setLatitude(lat);
            lastLoc.setLongitude(lon);

            // get dest loc
            lat = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0F);
            lon = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0F);

            newLoc.setLatitude(lat);
            newLoc.setLongitude(lon);

            double distance = lastLoc.distanceTo(newLoc); // meters

            // get current speed
            double speed = GPSTracker.getInstance(mContext).speed;
            if (speed == 0) {
                result = "---";
            }
            else {
                double time = distance / speed; // seconds

                // The estimate is truncated to whole seconds and passed to DateUtils to get the
                // arrival time, which is then formatted with the pattern hh:mm a.
                result = DateUtils.datetimeToString(DateUtils.getDateAfterTimeStamp((int)time), "hh:mm a");
            }
        }

        return result;
    }

    // map zoom level
    public void saveMapZoomLevel(float zoom) {
        DataManager.getInstance(mContext).put("MAP_ZOOM_LEVEL", zoom);
    }

    // map position
    public void saveMapPostion(LatLng postion) {
        DataManager.getInstance(mContext).put("MAP_CENTER_LATITUDE", (float)postion.latitude);
        DataManager.getInstance(mContext).put("MAP_CENTER_LONGITUDE", (float)postion.longitude);
    }

    public void saveMapCache(double southWestLatitude, double southWestLongtitude, double northEastLatitude, double northEastLongitude) {
        DataManager.getInstance(mContext).put("MAP_CACHE_MIN_LATITUDE_KEY", (float)southWestLatitude);
        DataManager.getInstance(mContext).put("MAP_CACHE_MIN_LONGITUDE_KEY", (float)southWestLongtitude);

        DataManager.getInstance(mContext).put("MAP_CACHE_MAX_LATITUDE_KEY", (float)northEastLatitude);
        DataManager.getInstance(mContext).put("MAP_CACHE_MAX_LONGITUDE_KEY", (float)northEastLongitude);

        // The cached zoom range is always stored as the ints 1 and 15, whatever zoom the map
        // currently shows.
        DataManager.getInstance(mContext).put("MAP_CACHE_MIN_ZOOM_KEY", 1);
        DataManager.getInstance(mContext).put("MAP_CACHE_MAX_ZOOM_KEY", 15);
    }

    public float getMapZoomLevel() {
        // Uses 12 as the default zoom when none was saved.
        float zoomLevel = DataManager.getInstance(mContext).getValue("MAP_ZOOM_LEVEL", 12.0F);
        return zoomLevel;
    }
    public LatLng getMapCenterPostion() {
        double lat = DataManager.getInstance(mContext).getValue("MAP_CENTER_LATITUDE", 0.0F);
        double lon = DataManager.getInstance(mContext).getValue("MAP_CENTER_LONGITUDE", 0.0F);

        // A zero in either coordinate is taken to mean no center was saved, so the live GPS fix is
        // returned instead. A saved center lying exactly on latitude 0 or longitude 0 takes this
        // path too.
        if (lat == 0 || lon == 0) {
            return new LatLng(GPSTracker.getInstance(mContext).latitude, GPSTracker.getInstance(mContext).longitude);
        }

        return new LatLng(lat, lon);
    }
}
