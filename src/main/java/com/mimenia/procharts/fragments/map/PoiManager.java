/*
 * Draws four categories of point-of-interest markers on the main fragment's Google map and opens a
 * details dialog for a tapped point. When the camera settles, onCameraIdle updates the scale bar
 * and works out the visible box. For each category switched on in DataManager, it either reads
 * spots from the local database (aids to navigation, obstructions) or requests them from
 * ApiManager (tides, currents), in which case markers are built in the listener. Each category
 * keeps a spot list and a marker list as shared state, and its configure method removes the old
 * markers before adding new ones, so a refresh replaces rather than accumulates. One instance is
 * held statically, and map access always goes through mFragment, so setFragment must be called
 * when the fragment changes.
 */
package com.mimenia.procharts.fragments.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.model.DatabaseAccess;
import com.mimenia.procharts.model.Spot;
import com.mimenia.procharts.utils.UIUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiManager implements GoogleMap.OnCameraIdleListener {

    /**
     * Lazily created shared instance; getInstance uses its fragment argument only when creating
     * it, so later fragments reach the manager only through setFragment.
     */
    private static PoiManager mInstance;
    private MainFragment mFragment;
    /**
     * Markers currently on the map for each category. The remove methods replace these lists with
     * new ones rather than clearing them.
     */
    List<Marker> atnMarkers = new ArrayList<>();
    List<Marker> obstructionMarkers = new ArrayList<>();
    List<Marker> tideMarkers = new ArrayList<>();
    List<Marker> currentMarkers = new ArrayList<>();
    /**
     * Spot lists stay null until their category's first load; the configure methods call size() on
     * them, so each is only called after its list has been assigned.
     */
    public List<Spot> atnSpots;
    public List<Spot> obstructionSpots;
    public List<Spot> tideSpots;
    public List<Spot> currentSpots;

    /**
     * The cast means any Fragment that is not a MainFragment throws ClassCastException here.
     */
    public PoiManager(Fragment fragment) {
        mFragment = (MainFragment) fragment;
    }

    /**
     * Not synchronized; meant for calls from a single thread.
     */
    public static PoiManager getInstance(Fragment fragment) {
        if (mInstance == null) {
            mInstance = new PoiManager(fragment);
        }
        return mInstance;
    }

    /**
     * Only drops the reference so the next getInstance builds a fresh manager; markers it added
     * are not removed from the map here.
     */
    public static void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /*
    Update fragment
     */
    public void setFragment(MainFragment fragment) {
        // Markers already tracked in the lists stay on whichever map they were added to.
        mFragment = fragment;
    }

    @Override
    public void onCameraIdle() {
        // Requires mFragment.googleMap and scaleView to be set before the camera first goes idle.
        CameraPosition cameraPosition = mFragment.googleMap.getCameraPosition();
        mFragment.scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);

        LatLngBounds bounds = mFragment.googleMap.getProjection().getVisibleRegion().latLngBounds;
        final double latSpan = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
        final double lonSpan = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
        // Example: center (10, 20), latSpan 2, lonSpan 4 gives north 11, south 9, west 18, east 22.
        final double north = bounds.getCenter().latitude + (latSpan / 2.0);
        final double west = bounds.getCenter().longitude - (lonSpan / 2.0);
        final double south = bounds.getCenter().latitude - (latSpan / 2.0);
        final double east = bounds.getCenter().longitude + (lonSpan / 2.0);

        // Each flag defaults to false and is checked on every idle. A category that is off is
        // skipped, and its existing markers are left as they are.
        if (DataManager.getInstance(mFragment.mActivity).getValue("AIDS_TO_NAVIGATION", false)) {
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(mFragment.mActivity);
            // The database is opened and closed around each single query, and the read runs inside
            // this callback.
            databaseAccess.open();
            // The local queries take (north, west, south, east). The API calls below take
            // (north, west, east, south), which ApiManager sends as minLat, maxLon, minLon and
            // maxLat, so the argument order differs between the two.
            atnSpots = databaseAccess.getAtNPois(north, west, south, east);
            databaseAccess.close();
            configureAtnPois();
        }

        if (DataManager.getInstance(mFragment.mActivity).getValue("OBSTRCUTIONS", false)) {
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(mFragment.mActivity);
            databaseAccess.open();
            obstructionSpots = databaseAccess.getObstructionPois(north, west, south, east);
            databaseAccess.close();
            configureObstructionPois();
        }

        if (DataManager.getInstance(mFragment.mActivity).getValue("TIDES", false)) {
            // Only successCallback(JSONObject) acts; the string and error callbacks are empty, so
            // a failed request leaves the previous tide markers in place.
            ApiManager.getInstance(mFragment.mActivity).getPoiSpots(15, north,
                    west, east, south, new ApiListener() {
                        @Override
                        public void successCallback(String string) {
                        }

                        @Override
                        public void successCallback(JSONObject jsonObject) {
                            try {
                                // A new list is built for each response. Each entry of items must
                                // wrap an item object holding every field read below; a missing
                                // key throws JSONException, which is caught below, so
                                // configureTidePois never runs and tideSpots keeps the partial
                                // list.
                                tideSpots = new ArrayList<>();
                                JSONArray array = jsonObject.getJSONArray("items");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject spotObject = array.getJSONObject(i);
                                    JSONObject itemObject = spotObject.getJSONObject("item");
                                    Spot spot = new Spot();
                                    spot.spotId = itemObject.getString("id");
                                    spot.name = itemObject.getString("name");
                                    spot.latitude = itemObject.getDouble("latitude");
                                    spot.longitude = itemObject.getDouble("longitude");
                                    spot.line1 = itemObject.getString("line1");
                                    spot.line2 = itemObject.getString("line2");
                                    spot.line3 = itemObject.getString("line3");
                                    spot.line4 = itemObject.getString("line4");
                                    spot.line5 = itemObject.getString("line5");
                                    spot.line6 = itemObject.getString("line6");
                                    spot.type = itemObject.getInt("type");
                                    // isLocal is set false for every spot built from the API
                                    // response.
                                    spot.isLocal = false;
                                    tideSpots.add(spot);
                                }
                                configureTidePois();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void errorCallback(String error) {
                        }
                    });
        }

        if (DataManager.getInstance(mFragment.mActivity).getValue("CURRENTS", false)) {
            // The parsing is the same as the tide branch, but with request code 16, and it fills
            // currentSpots and calls configureCurrentPois.
            ApiManager.getInstance(mFragment.mActivity).getPoiSpots(16, north,
                    west, east, south, new ApiListener() {
                        @Override
                        public void successCallback(String string) {
                        }

                        @Override
                        public void successCallback(JSONObject jsonObject) {
                            try {
                                currentSpots = new ArrayList<>();
                                JSONArray array = jsonObject.getJSONArray("items");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject spotObject = array.getJSONObject(i);
                                    JSONObject itemObject = spotObject.getJSONObject("item");
                                    Spot spot = new Spot();
                                    spot.spotId = itemObject.getString("id");
                                    spot.name = itemObject.getString("name");
                                    spot.latitude = itemObject.getDouble("latitude");
                                    spot.longitude = itemObject.getDouble("longitude");
                                    spot.line1 = itemObject.getString("line1");
                                    spot.line2 = itemObject.getString("line2");
                                    spot.line3 = itemObject.getString("line3");
                                    spot.line4 = itemObject.getString("line4");
                                    spot.line5 = itemObject.getString("line5");
                                    spot.line6 = itemObject.getString("line6");
                                    spot.type = itemObject.getInt("type");
                                    spot.isLocal = false;
                                    currentSpots.add(spot);
                                }
                                configureCurrentPois();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void errorCallback(String error) {
                        }
                    });
        }
    }

    /**
     * Clears the old markers first, then adds one marker per spot at its coordinates. An empty
     * list therefore leaves no aids-to-navigation markers on the map.
     */
    private void configureAtnPois() {
        removeAtnPoiMarkers();
        if (atnSpots.size() == 0) {
            return;
        }
        for (int i = 0; i < atnSpots.size(); i++) {
            Spot spot = atnSpots.get(i);
            // getSizeBitmap runs for every spot, so the icon is loaded and scaled once per marker.
            // For example, 50 spots means 50 scaled bitmaps.
            Marker marker = mFragment.googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(getSizeBitmap(R.drawable.ic_poi_atn)))
                    .position(new LatLng(spot.latitude, spot.longitude)));
            atnMarkers.add(marker);
        }
    }

    /**
     * Takes each marker off the map, then starts a new list, so the old list object itself is not
     * modified.
     */
    private void removeAtnPoiMarkers() {
        for (int i = 0; i < atnMarkers.size(); i++) {
            Marker marker = atnMarkers.get(i);
            marker.remove();
        }
        atnMarkers = new ArrayList<>();
    }

    /**
     * Same replace-then-add pattern as configureAtnPois, using the obstruction icon.
     */
    private void configureObstructionPois() {
        removeObstructionPoiMarkers();
        if (obstructionSpots.size() == 0) {
            return;
        }
        for (int i = 0; i < obstructionSpots.size(); i++) {
            Spot spot = obstructionSpots.get(i);
            Marker marker = mFragment.googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(getSizeBitmap(R.drawable.ic_poi_obstruction)))
                    .position(new LatLng(spot.latitude, spot.longitude)));
            obstructionMarkers.add(marker);
        }
    }

    private void removeObstructionPoiMarkers() {
        for (int i = 0; i < obstructionMarkers.size(); i++) {
            Marker marker = obstructionMarkers.get(i);
            marker.remove();
        }
        obstructionMarkers = new ArrayList<>();
    }

    /**
     * Runs from the API listener after tideSpots has been rebuilt, and replaces the previous tide
     * markers.
     */
    private void configureTidePois() {
        removeTideMarkers();
        if (tideSpots.size() == 0) {
            return;
        }
        for (int i = 0; i < tideSpots.size(); i++) {
            Spot spot = tideSpots.get(i);
            Marker marker = mFragment.googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(getSizeBitmap(R.drawable.ic_poi_tide)))
                    .position(new LatLng(spot.latitude, spot.longitude)));
            tideMarkers.add(marker);
        }
    }

    private void removeTideMarkers() {
        for (int i = 0; i < tideMarkers.size(); i++) {
            Marker marker = tideMarkers.get(i);
            marker.remove();
        }
        tideMarkers = new ArrayList<>();
    }

    /**
     * Runs from the API listener after currentSpots has been rebuilt, and replaces the previous
     * current markers.
     */
    private void configureCurrentPois() {
        removeCurrentMarkers();
        if (currentSpots.size() == 0) {
            return;
        }
        for (int i = 0; i < currentSpots.size(); i++) {
            Spot spot = currentSpots.get(i);
            Marker marker = mFragment.googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(getSizeBitmap(R.drawable.ic_poi_current)))
                    .position(new LatLng(spot.latitude, spot.longitude)));
            currentMarkers.add(marker);
        }
    }

    private void removeCurrentMarkers() {
        for (int i = 0; i < currentMarkers.size(); i++) {
            Marker marker = currentMarkers.get(i);
            marker.remove();
        }
        currentMarkers = new ArrayList<>();
    }

    private Bitmap getSizeBitmap(int drawable) {
        // The cast requires the resource to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mFragment.mActivity.getResources().getDrawable(drawable);
        Bitmap b = bitmapDrawable.getBitmap();
        int iconSize = UIUtility.dpToPx(mFragment.mActivity, 30);
        // Width and height both come from dpToPx(30), so the icon is square whatever the source
        // aspect ratio; the false argument turns off filtering when scaling.
        Bitmap bitmap = Bitmap.createScaledBitmap(b, UIUtility.dpToPx(mFragment.mActivity, 30), iconSize, false);
        return bitmap;
    }

    public void handlePoiClickEvent(final Spot spot) {
        // The dialog is built on UIManager's activity, not on mFragment.mActivity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UIManager.getInstance().mActivity);
        alertDialogBuilder.setView(R.layout.dialog_map_poi);
        final AlertDialog dialog = alertDialogBuilder.show();

        // The views are looked up only after show(), because a layout set with setView is inflated
        // when the dialog is shown; before that these lookups would find nothing.
        TextView name = dialog.findViewById(R.id.txv_dialog_poi_name);
        TextView position = dialog.findViewById(R.id.txv_dialog_poi_position);
        TextView distance = dialog.findViewById(R.id.txv_dialog_poi_distance);

        name.setText(spot.name);
        String lat = UnitUtils.getLatitudeWithSettings(UIManager.getInstance().mActivity, spot.latitude);
        String lon = UnitUtils.getLongitudeWithSettings(UIManager.getInstance().mActivity, spot.longitude);
        position.setText(lat + ", " + lon);

        // The Location serves only as a coordinate holder, so its provider name is left empty.
        // GPSTracker measures from its own position, and the result is formatted with the user's
        // unit settings.
        Location destination = new Location("");
        destination.setLatitude(spot.latitude);
        destination.setLongitude(spot.longitude);
        double meters = GPSTracker.getInstance(UIManager.getInstance().mActivity).getDistanceFromHere(destination);
        String distanceString = UnitUtils.getDistanceStringWithSettings(UIManager.getInstance().mActivity, meters);
        distance.setText(distanceString);

        View information = dialog.findViewById(R.id.rl_dialog_poi_information);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The spot is serialized with Gson and passed under the key spot with the
                // navigation action, then the dialog closes.
                bundle.putString("spot", new Gson().toJson(spot));
                UIManager.getInstance().mActivity.navController.navigate(R.id.action_mainFragment_to_poiDetailFragment, bundle);
                dialog.dismiss();
            }
        });

        View navigateHere = dialog.findViewById(R.id.rl_dialog_poi_navigate);
        navigateHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts navigation on the fragment with the spot's coordinates before the dialog
                // is dismissed.
                mFragment.startNavigation(spot.latitude, spot.longitude);
                dialog.dismiss();
            }
        });

        View cancel = dialog.findViewById(R.id.rl_dialog_poi_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
