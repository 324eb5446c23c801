/*
 * Runs the main chart screen: a Google map with the boat marker, one chart tile overlay, a
 * two-point ruler, a navigation line, a compass dial and four configurable corner readouts.
 * onCreateView starts the orientation sensor, adds a one-time GPS listener and requests the map
 * asynchronously, so googleMap, myMarker and every map listener exist only after onMapReady runs
 * configureMapView. Each GPS fix refreshes the readouts and moves the marker, and the center mode
 * shared through StatusManager decides whether the camera follows or turns heading-up. Each corner
 * shows the item whose integer is stored under its DataManager key, and every fill method writes
 * only to corners holding its own number. Chart caching reads stored bounds and zoom levels,
 * estimates the download size, and confirms or refuses it before starting.
 */
package com.mimenia.procharts.fragments.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SensorUtils;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.TileDownloadManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.provider.CustomTileProvider;
import com.mimenia.procharts.utils.UIUtility;
import com.mimenia.procharts.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the orientation sensor listener, the click listener for its own buttons and corner
 * panels, and the drag and long-press callback of the TouchableWrapper around the map, so one
 * instance handles every input on this screen.
 */
public class MainFragment extends Fragment implements SensorEventListener, View.OnClickListener, TouchableWrapper.IGestureCallback {

    /**
     * Both arguments are ignored and the fragment gets no arguments bundle; all of its state comes
     * from the singletons it reads.
     */
    public static MainFragment newInstance(String arg1, String arg2) {
        MainFragment fragment = new MainFragment();
        return fragment;
    }
    /**
     * Stays null until onMapReady; any method that uses it without a check assumes the map
     * callback has already run.
     */
    public GoogleMap googleMap;
    /**
     * Set in onAttach and cleared in onDetach, it is the Context passed to every manager singleton
     * and the host that owns navController.
     */
    MainActivity mActivity;
    MapScaleView scaleView;
    /**
     * Keyed by the CHART_OVERLAY value that created the overlay; configureOverlayTiles empties it
     * first, so it holds at most one entry.
     */
    private final HashMap<Integer, TileOverlay> tileOverlays = new HashMap<>();

    //view
    MapView mMapView;
    ImageView campusImageView, centerIcon, markIcon, trackIcon, searchIcon,
            rulerIcon;
    TextView campusSpeedTextView, campusDegreeTextView, topLeftTextView, topRightTextView,
            bottomLeftTextView, bottomRightTextView, topLeftTypeTextView,
            topRightTypeTextView, bottomLeftTypeTextView, bottomRightTypeTextView,
            distanceFeetTextView, distanceMeterTextView, distanceYardTextView, distanceMileTextView;
    /**
     * Loaded in initUI; onSensorChanged rotates the compass only once both this and
     * campusImageView are set.
     */
    Bitmap campusBitmap;
    RelativeLayout topLeftContainer, topRightContainer, bottomLeftContainer, bottomRightContainer;
    LinearLayout distanceLayout;

    //sensor
    Timer animateTimer;
    boolean isTrackingLocation;


    //polyline
    Polyline rulerLine, navigateLine;
    /**
     * Endpoint markers of the ruler line; removeLine removes them from the map and sets them back
     * to null.
     */
    Marker rulerFirstMarker, rulerSecondMarker;
    /**
     * myMarker is the boat icon that configureMyMarker rebuilds; the two navigation markers sit at
     * the route start and destination and are replaced on each addNavigationRoute.
     */
    Marker myMarker, navigationMarker1, navigationMarker2;
    /**
     * Last computed speed in miles per hour, shared by both speed formatters, each of which
     * overwrites it before use.
     */
    float mSpeed;
    List<String> urlList;
    /**
     * Built by downloadTiles and kept so cacheTiles, which may run later from a dialog button,
     * works on the same bounds and URL settings.
     */
    TileDownloadManager tcd;
    /**
     * Ruler endpoints picked by map taps while the ruler is enabled; null means that point has not
     * been tapped yet.
     */
    LatLng rulerFirstLocation, rulerSecondLocation;
    /**
     * Positions map to the long-press switch: 0 creates a waypoint, 1 starts navigation and 2
     * cancels.
     */
    String[] longPressOptions = {"Create Waypoint", "Navigate To", "Cancel"};

    /**
     * configureMyMarker replaces this array so its first label matches the stored heading-line
     * setting; the click handler relies on positions 0 to 3 keeping this order.
     */
    String[] myMarkerOptions = {"Disable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"};

    /**
     * Position 0 hides the route and position 1 dismisses, matching the polyline click switch.
     */
    String[] navigationOptions = {"Hide Route", "Cancel"};

    /**
     * One flag per corner panel, flipped by its shadow tap to choose whether the next tap slides
     * the panel out or back.
     */
    boolean isTopLeftHidden, isTopRightHidden,
            isBottomLeftHidden, isBottomRightHidden;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain every id that initUI and configureMapView look up, including the
        // TouchableWrapper with id map_container and the scale view.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The sensor starts before the map or the views exist; onSensorChanged checks the compass
        // views and rotateCamera returns while myMarker is null, so early events are harmless.
        SensorUtils.getInstance(mActivity).startSensor(this);

        // Gets the MapView from the XML layout and creates it
        trackLocation();
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand; it gets the saved state here, is resumed
        // at once, and onResume, onPause, onDestroyView and onLowMemory forward the rest.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            // Any failure to initialize the maps library is only printed, and setup continues.
            MapsInitializer.initialize(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback runs later on the main thread, after initUI below has finished, so the
        // readout views and scale view exist when configureMapView runs.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // Rotation gestures stay off in every center mode; centerFunction and onDrag turn
                // them off again rather than on.
                googleMap = mMap;
                //disable map orientation rotate
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                configureMapView(view);

            }
        });

        // Runs before the map is ready, so nothing in initUI may touch googleMap or myMarker.
        initUI(view);
        // Lets the activity reach this fragment directly, for example to call startNavigation or
        // rotateCamera.
        mActivity.mainFragment = this;
        return view;
    }

    /**
     * Setting location listener
     */
    private void trackLocation() {
        // GPSTracker keeps its listeners for good, so each fragment adds one only once, and a
        // view created again is served by the same listener. Without a view it does nothing.
        if (isTrackingLocation) {
            return;
        }
        isTrackingLocation = true;
        // The listener captures this fragment, so each fix updates this instance's views even
        // after the view has been recreated.
        GPSTracker.getInstance(mActivity).addLocationListener(new GPSTracker.LocationChangeListener() {
            @Override
            public void locationChanged(Location location) {
                if (getView() == null) {
                    return;
                }

                // Readouts are refreshed first, then the marker, then the camera, so the text and
                // the marker show the same fix.
                configureCampusSpeedTextView();
                configureSpeedTextView();
                configureCoordinateTextView();
                configureBearingToDestination();
                configureDistanceToDestination();
                configureTimeToDestination();
                configureEtaDestination();


                moveMarker();
                // Only center mode 2 follows the boat on each fix; mode 1 centers just once, when
                // the button is pressed.
                if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS2) {
                    moveCamera();
                }
                if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS3) {
                    // Mode 3 is heading-up: each fix recenters the camera with the current compass
                    // azimuth as its bearing.
                    rotateCamera(SensorUtils.getInstance(mActivity).mAzimuth);
                }

            }
        });
    }

    /**
     * Configuring map setting
     *
     * @param view
     */

    private void configureMapView(View view) {
        // BASEMAP 0 is satellite, 1 hybrid and 2 terrain; any other stored value leaves the map at
        // its default normal type.
        switch (DataManager.getInstance(mActivity).getValue("BASEMAP", DataManager.BASE_MAP_DEFAULT)) {
            case 0:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 1:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2:
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
        // The boat marker is added before the track, waypoints and overlays so it exists when the
        // first GPS fix or sensor event arrives.
        configureMyMarker();
        configureInitialStatus();

        // The camera starts at the center and zoom that StatusManager stored, not at the GPS
        // position.
        LatLng centerPostion = StatusManager.getInstance(mActivity).getMapCenterPostion();
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(centerPostion)
                .zoom(StatusManager.getInstance(mActivity).getMapZoomLevel())
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        //configure scale view
        scaleView = view.findViewById(R.id.scaleView);

        // Only DISTANCE 1 switches the scale bar to meters; 0, 2 and any other value show miles.
        switch(DataManager.getInstance(mActivity).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT)) {
            case 0:
                scaleView.milesOnly();
                break;
            case 1:
                scaleView.metersOnly();
                break;
            case 2:
                scaleView.milesOnly();
                break;
            default:
                scaleView.milesOnly();
        }

        scaleView.setOutlineEnabled(true);
        // The camera listeners fire only on movement, so the scale is drawn once here for the
        // restored position.
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        /**
         * Add listener to get POI data and upload track line
         */
        googleMap.setOnCameraIdleListener(PoiManager.getInstance(this));
        // Keeps the scale bar in step with the zoom and latitude while the user pans or pinches.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
            }
        });
        // The older camera change callback is set as well and performs the same scale update.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
            }
        });
        // Only the navigation line reacts; the ruler line is never made clickable, so it raises no
        // click.
        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                if (polyline.equals(navigateLine)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setItems(navigationOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Navigation is switched off in StatusManager before the
                                    // readouts are refreshed, so they show the no-destination
                                    // values.
                                    StatusManager.getInstance(mActivity).configureNavigation(false);

                                    // The line could be tapped only after addNavigationRoute
                                    // created it together with both markers, so all three exist
                                    // here.
                                    navigateLine.remove();
                                    navigationMarker1.remove();
                                    navigationMarker2.remove();
                                    configureBearingToDestination();
                                    configureDistanceToDestination();
                                    configureTimeToDestination();
                                    configureEtaDestination();
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
        // Returning true below consumes every marker click, so the map never shows its default
        // info window or centers on the tapped marker.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker is checked against every list in turn, so a marker present in several
                // lists would trigger each matching handler.
                if (WaypointManager.getInstance(MainFragment.this).waypointMarkers.contains(marker)) {
                    WaypointManager.getInstance(MainFragment.this).handleWaypointClickEvent(marker);
                }
                if (PoiManager.getInstance(MainFragment.this).atnMarkers.contains(marker)) {
                    // Each marker list runs parallel to its spot list, so the marker's index
                    // selects the spot data it was drawn from.
                    int markerIndex = PoiManager.getInstance(MainFragment.this).atnMarkers.indexOf(marker);
                    PoiManager.getInstance(MainFragment.this)
                            .handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).atnSpots.get(markerIndex));
                }
                if (PoiManager.getInstance(MainFragment.this).obstructionMarkers.contains(marker)) {
                    int markerIndex = PoiManager.getInstance(MainFragment.this).obstructionMarkers.indexOf(marker);

                    PoiManager.getInstance(MainFragment.this)
                            .handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).obstructionSpots.get(markerIndex));
                }
                if (PoiManager.getInstance(MainFragment.this).tideMarkers.contains(marker)) {
                    int markerIndex = PoiManager.getInstance(MainFragment.this).tideMarkers.indexOf(marker);
                    PoiManager.getInstance(MainFragment.this)
                            .handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).tideSpots.get(markerIndex));
                }
                if (PoiManager.getInstance(MainFragment.this).currentMarkers.contains(marker)) {
                    int markerIndex = PoiManager.getInstance(MainFragment.this).currentMarkers.indexOf(marker);

                    PoiManager.getInstance(MainFragment.this)
                            .handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).currentSpots.get(markerIndex));
                }

                // Tapping the boat marker offers the heading-line toggle, the boat icon screen, a
                // waypoint at the boat, or cancel.
                if (marker.equals(myMarker)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setItems(myMarkerOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Flips the stored flag: true is saved as false and false as
                                    // true.
                                    boolean enableHeading = DataManager.getInstance(mActivity).getValue
                                            ("SHOW_HEADING_LINE", false);
                                    if (enableHeading) {
                                        DataManager.getInstance(mActivity).put("SHOW_HEADING_LINE", false);
                                    } else {
                                        DataManager.getInstance(mActivity).put("SHOW_HEADING_LINE", true);
                                    }
                                    // Rebuilds the marker so both the icon variant and the first
                                    // menu label follow the new setting.
                                    configureMyMarker();
                                    break;
                                case 1:
                                    //ChangeBoatIcon
                                    mActivity.navController.navigate(R.id.action_mainFragment_to_chartFragment);
                                    break;
                                case 2:
                                    //createwaypoint
                                    WaypointManager.getInstance(MainFragment.this).createWaypoint(myMarker.getPosition());
                                    break;
                                case 3:
                                    //CANCEL
                                    dialog.dismiss();
                                    break;

                            }
                        }
                    });

                    builder.show();

                }

                return true;
            }
        });
        // Taps do nothing unless the ruler is enabled; while it is enabled every tap is treated as
        // a ruler point.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (StatusManager.getInstance(mActivity).rulerStatus == StatusManager.RulerStatus.RULER_ENABLED) {
                    // Taps A, B, C give: A stored; A to B drawn; then the first point moves to B
                    // and B to C is drawn, so each new tap extends from the previous point.
                    if (rulerFirstLocation == null) {
                        rulerFirstLocation = latLng;
                    } else if (rulerSecondLocation == null) {
                        rulerSecondLocation = latLng;
                        drawLine();
                    } else {
                        rulerFirstLocation = rulerSecondLocation;
                        rulerSecondLocation = latLng;
                        drawLine();

                    }
                }
            }

        });

        // A long press works in any ruler or center mode and offers actions at the pressed
        // position.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.search_question);
                builder.setItems(longPressOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                WaypointManager.getInstance(MainFragment.this).createWaypoint(latLng);
                                break;
                            case 1:
                                //navigate to
                                startNavigation(latLng.latitude, latLng.longitude);
                                break;
                            case 2:
                                //cancel
                                dialog.dismiss();
                                break;

                        }
                    }
                });
                builder.show();

            }
        });
    }

    /**
     * Removing the old marker first keeps a single boat marker when the heading option or icon
     * changes.
     */
    private void configureMyMarker() {
        if (myMarker != null) {
            myMarker.remove();
        }
        LatLng currentLocation = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(),
                GPSTracker.getInstance(mActivity).getLongitude());
        MarkerOptions optionsMyMarker = new MarkerOptions().position(currentLocation);
        // Centered anchoring makes the rotation set in onSensorChanged and rotateCamera turn the
        // icon about its middle.
        optionsMyMarker.icon(BitmapDescriptorFactory.fromBitmap(getBoatBitmap())).anchor(0.5f, 0.5f);
        myMarker = googleMap.addMarker(optionsMyMarker);
        boolean enableHeading = DataManager.getInstance(mActivity).getValue
                ("SHOW_HEADING_LINE", false);
        // The first label is the action a tap will take: Disable when the heading line is on,
        // Enable when it is off.
        if (enableHeading) {
            myMarkerOptions = new String[]{"Disable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"};

        } else {
            myMarkerOptions = new String[]{"Enable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"};

        }


    }

    private Bitmap getBoatBitmap() {
        // The stored BOAT_ICON index selects from one of two parallel arrays, with or without a
        // heading line, so both arrays need an entry at every index the setting can hold.
        int iconPosition = DataManager.getInstance(mActivity).getValue("BOAT_ICON", DataManager.BOAT_ICON_DEFAULT);
        int boatIconID;
        boolean enableHeading = DataManager.getInstance(mActivity).getValue
                ("SHOW_HEADING_LINE", false);
        if (enableHeading) {
            boatIconID = DataManager.BOAT_ICON_HEADING_ARRAY[iconPosition];
        } else boatIconID = DataManager.BOAT_ICON_ARRAY[iconPosition];

        // The cast assumes each boat resource is a bitmap drawable; any other drawable type would
        // throw.
        Drawable boatIcon = getResources().getDrawable(boatIconID);
        Bitmap boatIconBitmap = ((BitmapDrawable) boatIcon).getBitmap();
        int mHeight = 45;
        // The icon is scaled to 45 dp high and keeps its width-to-height ratio. A 90×45 source
        // gives 90 dp wide, and a 60×45 source gives 60 dp.
        int mWidth = boatIconBitmap.getWidth() * mHeight / boatIconBitmap.getHeight();
        // Both sizes are given in dp and converted to pixels so the marker keeps the same size on
        // every screen density.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(boatIconBitmap, UIUtility.dpToPx(mActivity, mWidth),
                UIUtility.dpToPx(mActivity, mHeight), false);
        return resizedBitmap;
    }

    /**
     * Setting each field back to null lets later calls skip removals that were already made.
     */
    private void removeLine() {
        if (rulerLine != null) {
            rulerLine.remove();
            rulerLine = null;
        }
        if (rulerFirstMarker != null) {
            rulerFirstMarker.remove();
            rulerFirstMarker = null;
        }
        if (rulerSecondMarker != null) {

            rulerSecondMarker.remove();
            rulerSecondMarker = null;
        }
    }

    /**
     * Both ruler locations must be non-null; the map click handler calls this only after the
     * second point is set.
     */
    private void drawLine() {
        // Clearing first keeps just one ruler line and two endpoint markers on the map.
        removeLine();
        MarkerOptions options = new MarkerOptions().position(rulerFirstLocation);
        options.icon(BitmapDescriptorFactory.
                fromResource(R.mipmap.measure_annotation)).anchor(0.5f, 0.5f);

        MarkerOptions options1 = new MarkerOptions().position(rulerSecondLocation);
        options1.icon(BitmapDescriptorFactory.
                fromResource(R.mipmap.measure_annotation)).anchor(0.5f, 0.5f);

        // add the marker to your map
        rulerFirstMarker = googleMap.addMarker(options);
        rulerSecondMarker = googleMap.addMarker(options1);

        // create the polyline and add to map
        rulerLine = googleMap.addPolyline(new PolylineOptions().add(rulerFirstLocation, rulerSecondLocation)
                .width(5).zIndex(10).color(Color.RED));


        // These Location objects carry only coordinates so GPSTracker.getDistance can measure
        // them; the result is in meters.
        Location l1 = new Location("");
        l1.setLatitude(rulerFirstLocation.latitude);
        l1.setLongitude(rulerFirstLocation.longitude);

        Location l2 = new Location("");
        l2.setLatitude(rulerSecondLocation.latitude);
        l2.setLongitude(rulerSecondLocation.longitude);
        // The same meter distance is measured once per row and formatted as feet, meters, yards
        // and miles.
        distanceFeetTextView.setText(UnitUtils.getFeetDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(l1, l2)));
        distanceMeterTextView.setText(UnitUtils.getMetersDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(l1, l2)));
        distanceYardTextView.setText(UnitUtils.getYardsDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(l1, l2)));
        distanceMileTextView.setText(UnitUtils.getMilesDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(l1, l2)));
        // The panel stays visible until rulerFunction disables the ruler and hides it.
        distanceLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Configure Layer
     */

    private void clearOverlays() {
        // Every overlay is removed from the map as well as from the map of overlays, so nothing
        // drawn by an earlier setting remains.
        Iterator it = tileOverlays.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            TileOverlay tileView = (TileOverlay) pair.getValue();
            tileView.remove();
            it.remove(); // avoids a ConcurrentModificationException
        }
    }


    /**
     * CHART_OVERLAY values 1 to 9 each pick one CustomTileProvider mode, so a stored 3 adds a
     * global overlay under key 3; 0 or any other value just clears.
     */
    private void configureOverlayTiles() {
        // Clearing first means changing the setting swaps the overlay instead of stacking a second
        // one.
        clearOverlays();
        TileProvider tileProvider;
        TileOverlay tileView;
        switch (DataManager.getInstance(mActivity).
                getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)) {

            case 1:

                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_NOAA_RNC, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(1, tileView);
                break;

            case 2:

                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_NOAA_ENC, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(2, tileView);
                break;
            case 3:
                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_GLOBAL, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(3, tileView);
                break;

            case 4:

                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_ARMY_CORPS_OF_ENGINEERS, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(4, tileView);

                break;

            case 5:
                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_MINEAPOLIS_AREA, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(5, tileView);

                break;

            case 6:
                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_OPENSTREET_MAP, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(6, tileView);

                break;

            case 7:
                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_TERRAIN, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(7, tileView);

                break;

            case 8:
                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_USGS_TOPO, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(8, tileView);
                break;
            case 9:
                tileProvider = new CustomTileProvider(CustomTileProvider.MODE_BRAZIL, false);
                tileView = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider));
                tileOverlays.put(9, tileView);
                break;
        }
    }

    /**
     * Add Navigation route
     */
    private void addNavigationRoute() {
        // Does nothing unless StatusManager reports navigation active; otherwise it replaces the
        // old line and markers with fresh ones.
        if (StatusManager.getInstance(mActivity).getNavigationStatus()) {
            if (navigateLine != null) {
                navigateLine.remove();
            }
            if (navigationMarker1 != null) {
                navigationMarker1.remove();
            }
            if (navigationMarker2 != null) {
                navigationMarker2.remove();
            }

            // The route starts at the current GPS position, so each call redraws it from wherever
            // the boat is now.
            LatLng source = new LatLng(GPSTracker.getInstance(mActivity).latitude, GPSTracker.getInstance(mActivity).longitude);
            LatLng dest = StatusManager.getInstance(mActivity).getNavigationDest();
            // zIndex 12 places the route above the ruler line, which is drawn at 10.
            navigateLine = googleMap.addPolyline(new PolylineOptions()
                    .add(source, dest).width(10).color(getResources().getColor(R.color.colorPink)).zIndex(12));
            // Without this the polyline click handler in configureMapView would never receive the
            // route.
            navigateLine.setClickable(true);

            //marker options
            MarkerOptions optionsMarker1 = new MarkerOptions()
                    .position(new LatLng(source.latitude, source.longitude));
            MarkerOptions optionsMarker2 = new MarkerOptions()
                    .position(new LatLng(dest.latitude, dest.longitude));
            optionsMarker1.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navigate)).anchor(0.5f, 0.5f);
            optionsMarker2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navigate)).anchor(0.5f, 0.5f);
            navigationMarker1 = googleMap.addMarker(optionsMarker1);
            navigationMarker2 = googleMap.addMarker(optionsMarker2);


            // Readouts are refreshed after drawing so corners showing destination data reflect the
            // new route at once.
            configureBearingToDestination();
            configureDistanceToDestination();
            configureTimeToDestination();
            configureEtaDestination();
        }
    }


    /**
     * Does nothing before onMapReady has created myMarker.
     */
    private void moveMarker() {
        LatLng currentLocation = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(),
                GPSTracker.getInstance(mActivity).getLongitude());
        if (myMarker != null) {
            myMarker.setPosition(currentLocation);

        }


    }

    /**
     * Centers on the last fix while keeping zoom and bearing.
     */
    private void moveCamera() {
        LatLng currentLocation = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(),
                GPSTracker.getInstance(mActivity).getLongitude());
        // The move is skipped if either coordinate is exactly 0.0, so a fix at (0.0, 10.5) is
        // skipped as well as (0.0, 0.0).
        if (!(currentLocation.latitude == 0.0 || currentLocation.longitude == 0.0)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLocation));
        }


    }

    /**
     * Heading-up view: centers on the GPS position with the given bearing in degrees, keeps the
     * current zoom, and holds the marker at a fixed rotation of -90 instead of following the
     * azimuth.
     */
    public void rotateCamera(float bearing) {
        // Sensor events and fixes can arrive before onMapReady has set the map and the marker.
        if (myMarker == null) {
            return;
        }

        LatLng currentLocation = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(),
                GPSTracker.getInstance(mActivity).getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)
                .bearing(bearing)
                .zoom(googleMap.getCameraPosition().zoom)
                .build();
        myMarker.setPosition(currentLocation);
        myMarker.setRotation(-90);
        // moveCamera jumps without animation; sensor events call this method for every reading in
        // mode 3.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * An expired subscription shows the alert and returns before any destination is stored;
     * otherwise the destination is saved in StatusManager and the route drawn.
     */
    public void startNavigation(double latitude, double longitude) {
        if (SubscriptionManager.getInstance().validateExpiration()) {
            SubscriptionManager.getInstance().showSubscriptionAlert(null);
            return;
        }
        StatusManager.getInstance(mActivity).startNavigation(latitude, longitude);
        addNavigationRoute();
    }

    /**
     * Lifecycle actions
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the MapView lets it stop rendering while the fragment is not in front.
        mMapView.onPause();
        // onResume registers the sensors again.
        SensorUtils.getInstance(mActivity).stopSensor(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view has its own MapView, so it is destroyed with the view. The track button's
        // animation stops here, and configureIcons starts it again for the next view.
        mMapView.onDestroy();
        if (animateTimer != null) {
            animateTimer.cancel();
            animateTimer = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can free its caches when the system runs low on memory.
        mMapView.onLowMemory();
    }

    /**
     * UI Configurations
     */

    private void initUI(View view) {
        // The action bar is replaced with the custom toolbar layout before the download button
        // inside it is looked up.
        UIManager.getInstance().configureActionBar(true, R.string.app_name);
        UIManager.getInstance().configureCustomActionBar(R.layout.toolbar_main);
        // The download button belongs to the activity's toolbar, not this fragment's layout, so it
        // is found through the window's decor view.
        ImageView downloadButton = (ImageView) mActivity.getWindow().getDecorView().findViewById(R.id.imv_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadChart();
            }
        });
        campusImageView = view.findViewById(R.id.imv_campus);
        // The cast assumes ic_campus_rate is a bitmap drawable.
        campusBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_campus_rate)).getBitmap();
        campusDegreeTextView = view.findViewById(R.id.txv_campus_degree);
        campusSpeedTextView = view.findViewById(R.id.txv_campus_speed);
        topLeftTextView = view.findViewById(R.id.txv_topLeft);
        topRightTextView = view.findViewById(R.id.txv_topRight);
        bottomLeftTextView = view.findViewById(R.id.txv_bottomLeft);
        bottomRightTextView = view.findViewById(R.id.txv_bottomRight);
        topLeftTypeTextView = view.findViewById(R.id.txv_topleft_type);
        topRightTypeTextView = view.findViewById(R.id.txv_topright_type);
        bottomLeftTypeTextView = view.findViewById(R.id.txv_bottomleft_type);
        bottomRightTypeTextView = view.findViewById(R.id.txv_bottomright_type);
        topLeftContainer = view.findViewById(R.id.rl_topleft_container);
        topRightContainer = view.findViewById(R.id.rl_topright_container);
        bottomLeftContainer = view.findViewById(R.id.rl_bottomleft_container);
        bottomRightContainer = view.findViewById(R.id.rl_bottomright_container);
        centerIcon = view.findViewById(R.id.imv_center);
        markIcon = view.findViewById(R.id.imv_mark);
        trackIcon = view.findViewById(R.id.imv_track);
        searchIcon = view.findViewById(R.id.imv_search);
        rulerIcon = view.findViewById(R.id.imv_ruler);
        distanceLayout = view.findViewById(R.id.rl_distance);
        distanceFeetTextView = view.findViewById(R.id.txv_distance_feet);
        distanceMeterTextView = view.findViewById(R.id.txv_distance_meters);
        distanceYardTextView = view.findViewById(R.id.txv_distance_yards);
        distanceMileTextView = view.findViewById(R.id.txv_distance_miles);

        // These icons call onClick directly; the ruler is wired through its container rl_ruler
        // rather than rulerIcon.
        centerIcon.setOnClickListener(this);
        markIcon.setOnClickListener(this);
        trackIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        view.findViewById(R.id.rl_ruler).setOnClickListener(this);
        // Drags on the map reach onDrag through this wrapper, which leaves any follow mode.
        TouchableWrapper wrapper = view.findViewById(R.id.map_container);
        wrapper.setOnDragListener(this);
        // Shadow views slide their corner panel in and out, while the panels below open the
        // display chooser.
        view.findViewById(R.id.rl_topleft_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_topright_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomleft_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomright_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_topleft).setOnClickListener(this);
        view.findViewById(R.id.rl_topright).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomleft).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomright).setOnClickListener(this);
        // Corners, icons and the compass speed are filled from stored state, so the screen shows
        // values before the first new GPS fix.
        configureCornerMenus();
        configureIcons();
        configureCampusSpeedTextView();
    }

    /**
     * Configure Corner Actions
     */
    private void configureCornerMenus() {
        // Each corner's item number is read from its own key; a corner never stored falls back to
        // its DataManager default.
        configureCornerMenus(topLeftTextView, topLeftTypeTextView,
                DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT));
        // The top-right key is spelled CORNER_TOP_LIGHT_KEY in every read and in the write in
        // onClick, so those spellings must stay the same.
        configureCornerMenus(topRightTextView, topRightTypeTextView,
                DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT));
        // This key ends with a space. The reads in every configure method and the write in onClick
        // use that exact spelling, so all of them must change together or the bottom-left setting
        // splits in two.
        configureCornerMenus(bottomLeftTextView, bottomLeftTypeTextView,
                DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT));
        configureCornerMenus(bottomRightTextView, bottomRightTypeTextView,
                DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT));
    }

    /**
     * Sets the text sizes and label for items 0 to 6 and then calls the fill method for that item;
     * any other value leaves the corner as it was, and nothing runs while detached.
     */
    private void configureCornerMenus(TextView textView, TextView typeView, int position) {
        if (mActivity == null) {
            return;
        }
        switch (position) {
            case 0:
                textView.setTextSize(12);
                textView.setLines(1);
                // The fill method writes to every corner set to speed, not only the one being
                // configured here.
                configureSpeedTextView();
                typeView.setTextSize(18);
                typeView.setText("Speed");
                break;
            case 1:
                textView.setTextSize(12);
                textView.setLines(2);
                typeView.setTextSize(12);
                // Coordinates use two lines because configureCoordinateTextView joins latitude and
                // longitude with a newline.
                configureCoordinateTextView();
                typeView.setText("Coordniates");
                break;

            case 2:
                textView.setTextSize(18);
                textView.setLines(1);
                typeView.setTextSize(18);
                typeView.setText("Brg Dest");
                configureBearingToDestination();
                break;

            case 3:
                textView.setTextSize(18);
                textView.setLines(1);
                // The dashes are a placeholder that the fill method right after replaces with the
                // StatusManager text.
                textView.setText("---");
                typeView.setTextSize(18);
                typeView.setText("Dist Dest");
                configureDistanceToDestination();
                break;


            case 4:
                textView.setTextSize(18);
                textView.setLines(1);
                textView.setText("---");
                typeView.setTextSize(18);
                typeView.setText("Time Dest");
                configureTimeToDestination();
                break;

            case 5:
                textView.setTextSize(18);
                textView.setLines(1);
                textView.setText("---");
                typeView.setTextSize(18);
                typeView.setText("ETA Dest");
                configureEtaDestination();
                break;

            case 6:
                textView.setTextSize(24);
                textView.setLines(1);
                // The heading is filled again on every sensor event through onSensorChanged.
                configureHeadingView();
                typeView.setTextSize(18);
                typeView.setText("Heading");
                break;
        }
    }


    /**
     * Writes the integer azimuth plus the degree sign to each corner set to 6; if mActivity is
     * null nothing is written.
     */
    private void configureHeadingView() {
        if (mActivity != null) {
            if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 6) {
                topLeftTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
            if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 6) {
                topRightTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
            if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 6) {
                bottomLeftTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
            if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 6) {
                bottomRightTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
        }
    }

    /*********************************************************
     * Speed with enlarged integer and decimal parts *
     */

    private void configureSpeedTextView() {
        // Speed in meters per second times 2.23694 gives mph: 5 m/s becomes 11.18469, shown as
        // 11.2 mph.
        mSpeed = 2.23694f * (float) GPSTracker.getInstance(mActivity).speed;
        int typePosition = DataManager.getInstance(mActivity).getValue("SPEED", DataManager.SPEED_DEFAULT);
        String newString = "";
        String mSpeedUnit = "";
        // SPEED 0 shows mph, 1 kph and 2 knots, each converted from the mph value and rounded to
        // one decimal with a dot separator.
        switch (typePosition) {
            case 0:
                newString = String.format(Locale.US, "%.1f", mSpeed);
                mSpeedUnit = "mph";
                break;
            case 1:
                newString = String.format(Locale.US, "%.1f", Utils.convertMPhToKph(mSpeed));
                mSpeedUnit = "kph";
                break;
            case 2:
                newString = String.format(Locale.US, "%.1f", Utils.convertMPhToKnots(mSpeed));
                mSpeedUnit = "knots";
                break;
        }
        String unitSpeed = newString + " " + mSpeedUnit;

        Spannable spannable = new SpannableString(unitSpeed);
        // For "11.2 mph" the integer part "11" (indexes 0 to 2) is doubled and the decimal digit
        // "2" (3 to 4) is enlarged 1.5 times, while the dot and the unit stay normal size.
        spannable.setSpan(new RelativeSizeSpan(2f), 0, newString.split("\\.")[0].length(), 0);
        spannable.setSpan(new RelativeSizeSpan(1.5f), newString.split("\\.")[0].length() + 1, newString.length(), 0);
        // The same spannable goes to every corner set to 0, so two speed corners show identical
        // text.
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 0) {
            topLeftTextView.setText(spannable);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 0) {
            topRightTextView.setText(spannable);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 0) {
            bottomLeftTextView.setText(spannable);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 0) {
            bottomRightTextView.setText(spannable);
        }
    }

    /**
     * Formats the speed exactly as configureSpeedTextView does but always writes it to the compass
     * speed label, whatever the corners show.
     */
    private void configureCampusSpeedTextView() {
        mSpeed = 2.23694f * (float) GPSTracker.getInstance(mActivity).speed;//(meters/sec)*2.23694f = mph
        int typePosition = DataManager.getInstance(mActivity).getValue("SPEED", DataManager.SPEED_DEFAULT);
        String newString = "";
        String mSpeedUnit = "";
        switch (typePosition) {
            case 0:
                newString = String.format(Locale.US, "%.1f", mSpeed);
                mSpeedUnit = "mph";
                break;
            case 1:
                newString = String.format(Locale.US, "%.1f", Utils.convertMPhToKph(mSpeed));
                mSpeedUnit = "kph";
                break;
            case 2:
                newString = String.format(Locale.US, "%.1f", Utils.convertMPhToKnots(mSpeed));
                mSpeedUnit = "knots";
                break;
        }
        String unitSpeed = newString + " " + mSpeedUnit;

        Spannable spannable = new SpannableString(unitSpeed);
        spannable.setSpan(new RelativeSizeSpan(2f), 0, newString.split("\\.")[0].length(), 0);
        spannable.setSpan(new RelativeSizeSpan(1.5f), newString.split("\\.")[0].length() + 1, newString.length(), 0);

        campusSpeedTextView.setText(spannable);
    }


    /*********************************************************
     * Lat Long Coordinates *
     */
    private void configureCoordinateTextView() {
        // UnitUtils formats each coordinate according to the stored settings; the newline puts
        // latitude over longitude.
        String lat = UnitUtils.getLatitudeWithSettings(mActivity, GPSTracker.getInstance(mActivity).latitude);
        String lon = UnitUtils.getLongitudeWithSettings(mActivity, GPSTracker.getInstance(mActivity).longitude);
        String locationString = lat + "\n" + lon;
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 1) {
            topLeftTextView.setText(locationString);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 1) {
            topRightTextView.setText(locationString);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 1) {
            bottomLeftTextView.setText(locationString);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 1) {
            bottomRightTextView.setText(locationString);
        }
    }

    /*********************************************************
     * Brg Dest: bearing to destination *
     */

    private void configureBearingToDestination() {
        // The text comes ready-made from StatusManager and goes to corners set to 2.
        String bearing = StatusManager.getInstance(mActivity).getBearingDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 2) {
            topLeftTextView.setText(bearing);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 2) {
            topRightTextView.setText(bearing);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 2) {
            bottomLeftTextView.setText(bearing);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 2) {
            bottomRightTextView.setText(bearing);
        }
    }
    /*********************************************************
     * Dist Dest: distance to destination *
     */

    private void configureDistanceToDestination() {
        // The text comes ready-made from StatusManager and goes to corners set to 3.
        String distance = StatusManager.getInstance(mActivity).getDistanceDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 3) {
            topLeftTextView.setText(distance);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 3) {
            topRightTextView.setText(distance);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 3) {
            bottomLeftTextView.setText(distance);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 3) {
            bottomRightTextView.setText(distance);
        }
    }

    /*********************************************************
     * Time Dest: time to destination *
     */
    private void configureTimeToDestination() {
        // The text comes ready-made from StatusManager and goes to corners set to 4.
        String timeDestination = StatusManager.getInstance(mActivity).getTimeDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 4) {
            topLeftTextView.setText(timeDestination);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 4) {
            topRightTextView.setText(timeDestination);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 4) {
            bottomLeftTextView.setText(timeDestination);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 4) {
            bottomRightTextView.setText(timeDestination);
        }
    }

    /*********************************************************
     * Eta Dest: estimated arrival at destination *
     */

    private void configureEtaDestination() {
        // The text comes ready-made from StatusManager and goes to corners set to 5.
        String etaDestination = StatusManager.getInstance(mActivity).getEtaDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", DataManager.CORNER_TOP_LEFT_DEFAULT) == 5) {
            topLeftTextView.setText(etaDestination);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", DataManager.CORNER_TOP_RIGHT_DEFAULT) == 5) {
            topRightTextView.setText(etaDestination);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", DataManager.CORNER_BOTTOM_LEFT_DEFAULT) == 5) {
            bottomLeftTextView.setText(etaDestination);
        }

        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", DataManager.CORNER_BOTTOM_RIGHT_DEFAULT) == 5) {
            bottomRightTextView.setText(etaDestination);
        }
    }

    /**
     * Load Initial configuration
     */

    private void configureInitialStatus() {
        // All three managers get this fragment before any of them draws, so the track line and
        // waypoints are added to this fragment's map.
        TrackManager.getInstance(this).setFragment(this);
        PoiManager.getInstance(this).setFragment(this);
        WaypointManager.getInstance(this).setFragment(this);
        TrackManager.getInstance(this).drawInitialTrackLine();
        WaypointManager.getInstance(this).addWaypoints();
        // The overlay is rebuilt from the stored setting each time the map is configured.
        configureOverlayTiles();
        // If navigation was active before, the route is redrawn from the current position to the
        // stored destination.
        addNavigationRoute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with a ClassCastException if the fragment is attached to any activity
        // other than MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so configureCornerMenus and configureHeadingView stop writing once the fragment
        // is detached.
        mActivity = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The event itself is not read; the azimuth comes from SensorUtils.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        /**Update campus View**/
        if (campusImageView != null && campusBitmap != null) {
            // The dial turns against the azimuth: a reading of 30 degrees rotates the image by
            // -30.
            campusImageView.setRotation(-SensorUtils.getInstance(mActivity).mAzimuth);
        }
        if (campusDegreeTextView != null) {
            campusDegreeTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth));
        }

        /*****Rotate map******/
        if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS3) {
            // In heading-up mode the camera turns with each reading and rotateCamera sets the
            // marker rotation.
            rotateCamera(SensorUtils.getInstance(mActivity).mAzimuth);
        } else {
            if (myMarker != null) {
                // In other modes the map stays still and the marker turns: azimuth 90 gives
                // rotation 0 and azimuth 0 gives -90.
                myMarker.setRotation(SensorUtils.getInstance(mActivity).mAzimuth - 90);
            }
        }
        configureHeadingView();
    }

    @Override
    public void onClick(final View view) {
        // One handler serves every button and corner; the view's id decides the action.
        switch (view.getId()) {
            case R.id.imv_center:
                centerFunction();
                break;

            case R.id.imv_mark:
                markFunction();
                break;

            case R.id.imv_track:
                // Tracking needs a valid subscription; the alert gets this fragment here, while
                // startNavigation passes null.
                if (SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(this);
                } else {
                    trackFunction();
                }
                break;

            case R.id.imv_search:
                searchFunction();
                break;

            case R.id.rl_ruler:
                rulerFunction();
                break;
            // Left panels slide 90 dp to the left and right panels 90 dp to the right; the next
            // shadow tap returns them to 0.
            case R.id.rl_topleft_shadow:
                if (isTopLeftHidden) {
                    topLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isTopLeftHidden = false;
                } else {
                    topLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, -90));
                    isTopLeftHidden = true;
                }
                break;
            case R.id.rl_topright_shadow:
                if (isTopRightHidden) {
                    topRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isTopRightHidden = false;
                } else {
                    topRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 90));
                    isTopRightHidden = true;
                }
                break;
            case R.id.rl_bottomleft_shadow:
                if (isBottomLeftHidden) {
                    bottomLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isBottomLeftHidden = false;
                } else {
                    bottomLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, -90));
                    isBottomLeftHidden = true;
                }
                break;
            case R.id.rl_bottomright_shadow:
                if (isBottomRightHidden) {
                    bottomRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isBottomRightHidden = false;
                } else {
                    bottomRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 90));
                    isBottomRightHidden = true;
                }
                break;
            // All four panels share one chooser; the final view captured here tells the dialog
            // which corner key to write.
            case R.id.rl_topleft:
            case R.id.rl_topright:
            case R.id.rl_bottomleft:
            case R.id.rl_bottomright:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Display");

                builder.setItems(DataManager.MAIN_MAP_OPTIONS_ARRAY, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The last entry of MAIN_MAP_OPTIONS_ARRAY acts as cancel and stores
                        // nothing; any other index is stored as the corner's item, so the array
                        // must list items in the order of cases 0 to 6.
                        if (which != DataManager.MAIN_MAP_OPTIONS_ARRAY.length - 1) {
                            switch (view.getId()) {
                                case R.id.rl_topleft:
                                    DataManager.getInstance(mActivity).put("CORNER_TOP_LEFT_KEY", which);
                                    break;
                                case R.id.rl_topright:
                                    DataManager.getInstance(mActivity).put("CORNER_TOP_LIGHT_KEY", which);
                                    break;
                                case R.id.rl_bottomleft:
                                    // This write must keep the trailing space so it matches the
                                    // bottom-left reads.
                                    DataManager.getInstance(mActivity).put("CORNER_BOTTOM_LEFT_KEY ", which);
                                    break;
                                case R.id.rl_bottomright:
                                    DataManager.getInstance(mActivity).put("CORNER_BOTTOM_RIGHT_KEY", which);
                                    break;

                            }
                            // Every corner is rebuilt, so the changed one picks up its new label,
                            // size and text at once.
                            configureCornerMenus();
                        }
                    }
                });
                builder.show();
                break;
        }
    }


    /**
     * View Actions
     */
    private void centerFunction() {
        // Each tap advances the mode: 0 to 1, 1 to 2, 2 to 3, and 3 back to 1. Modes 0 to 2 first
        // center on the boat, while leaving mode 3 recenters with bearing 0.
        switch (StatusManager.getInstance(mActivity).centerStatus) {
            case CENTER_STATUS0:
                moveCamera();
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS1;
                break;
            case CENTER_STATUS1:
                moveCamera();
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS2;
                break;
            case CENTER_STATUS2:
                moveCamera();
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS3;
                // Rotation gestures stay off in every mode, so map bearing changes come only from
                // rotateCamera.
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                break;
            case CENTER_STATUS3:
                rotateCamera(0);
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS1;
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                break;
        }
        // The center icon and track button are refreshed after each change of mode.
        configureIcons();
    }

    private void markFunction() {
        Bundle bundle = new Bundle();
        bundle.putString("waypoint", "");
        // The waypoint screen opens with the default waypoint icon already chosen in DataManager.
        DataManager.getInstance(mActivity).waypointIcon = DataManager.getWaypointIcons()[DataManager.getDefaultWaypointIcon()];
        mActivity.navController.navigate(R.id.action_mainFragment_to_createWaypointFragment, bundle);
    }

    /**
     * Toggles recording through TrackManager and then refreshes the track button animation.
     */
    private void trackFunction() {
        switch (TrackManager.getInstance(this).trackStatus) {
            case TRACK_DISABLED:
                TrackManager.getInstance(this).startTracking();

                break;
            case TRACK_ENABLED:
                TrackManager.getInstance(this).stopTracking();
                break;
        }
        configureIcons();
    }

    private void searchFunction() {
        mActivity.navController.navigate(R.id.action_mainFragment_to_placeSearchFragment);

    }

    /**
     * Default and disabled both switch to enabled; enabled switches to disabled and clears the
     * ruler, so only the enabled state makes map taps measure.
     */
    private void rulerFunction() {
        switch (StatusManager.getInstance(mActivity).rulerStatus) {
            case RULER_DEFAULT:
                rulerIcon.setImageResource(R.mipmap.ic_ruler);
                StatusManager.getInstance(mActivity).rulerStatus = StatusManager.RulerStatus.RULER_ENABLED;
                break;
            case RULER_ENABLED:
                StatusManager.getInstance(mActivity).rulerStatus = StatusManager.RulerStatus.RULER_DISABLED;
                rulerIcon.setImageResource(R.mipmap.ic_ruler_disabled);
                distanceLayout.setVisibility(View.GONE);
                removeLine();
                // Both points are cleared so the next enabling starts with a fresh first tap.
                rulerFirstLocation = null;
                rulerSecondLocation = null;
                break;
            case RULER_DISABLED:
                rulerIcon.setImageResource(R.mipmap.ic_ruler);
                StatusManager.getInstance(mActivity).rulerStatus = StatusManager.RulerStatus.RULER_ENABLED;
                break;

        }
    }

    /**
     * Modes 0 and 1 share the same center icon; modes 2 and 3 each have their own.
     */
    private void configureIcons() {
        switch (StatusManager.getInstance(mActivity).centerStatus) {
            case CENTER_STATUS0:
                centerIcon.setImageResource(R.mipmap.ic_center1);
                break;
            case CENTER_STATUS1:
                centerIcon.setImageResource(R.mipmap.ic_center1);
                break;
            case CENTER_STATUS2:
                centerIcon.setImageResource(R.mipmap.ic_center2);
                break;
            case CENTER_STATUS3:
                centerIcon.setImageResource(R.mipmap.ic_center3);
                break;

        }
        // Track recording animates the button, and stopping it cancels the animation and shows the
        // disabled icon.
        switch (TrackManager.getInstance(this).trackStatus) {
            case TRACK_DISABLED:
                disableTrackButton();
                break;
            case TRACK_ENABLED:
                animateTrackButton();
                break;
        }
    }


    private void animateTrackButton() {

        // Five frames are shown one per second while tracking is active.
        final int[] icons = {
                R.mipmap.ic_track_enabled0,
                R.mipmap.ic_track_enabled1,
                R.mipmap.ic_track_enabled2,
                R.mipmap.ic_track_enabled3,
                R.mipmap.ic_track_enabled4
        };
        // Only one timer is ever created, so repeated configureIcons calls while tracking don't
        // stack animations. disableTrackButton and onDestroyView cancel it and set it back to null
        // so the next start creates a fresh one.
        if (animateTimer == null) {
            animateTimer = new Timer();
            animateTimer.schedule(new TimerTask() {
                int i = 0;

                @Override
                public void run() {
                    // The index advances before each frame, so the shown sequence starts at frame
                    // 1 and runs 1, 2, 3, 4, 0, 1 and so on.
                    if (i == icons.length - 1) {
                        i = 0;
                    } else i++;
                    final int icon = icons[i];
                    // The timer runs on its own thread, and views may only change on the main
                    // thread. A frame that arrives after disableTrackButton is dropped.
                    trackIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animateTimer != null) {
                                trackIcon.setImageResource(icon);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Cancelling and clearing the timer lets a later animateTrackButton create a new one; frames
     * already posted are dropped by the null check.
     */
    private void disableTrackButton() {
        if (animateTimer != null) {
            animateTimer.cancel();
            animateTimer = null;
        }
        trackIcon.setImageResource(R.mipmap.ic_track_disabled);
    }

    /**
     * Cache Tiles
     */

    private String getPrefixSuffixForLayer() {
        // Returns a URL template whose "&&" marks where downloadTiles inserts the tile path;
        // overlays other than 1, 2, 3 and 8 give an empty string.
        String urlString = "";
        switch (DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)) {
            case 1:

                urlString = "https://tileservice.charts.noaa.gov/tiles/50000_1/&&.png";
                break;
            case 2:

                urlString = "https://s3.amazonaws.com/tile-cache.charts.example/noaa-enc/&&.png";
                break;

            case 3:

                urlString = "http://services.arcgisonline.com/arcgis/rest/services/Ocean/World_Ocean_Base/MapServer/tile/&&.jpg";
                break;
            case 8:

                urlString = "https://s3.amazonaws.com/tile-cache.charts.example/usgs/&&.jpeg";
                break;


        }
        return urlString;
    }

    /**
     * Names the overlay for the tile download manager; value 9 has a name here even though bulk
     * caching never accepts it.
     */
    private String getPrefix() {
        String name = "";
        switch (DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)) {
            case 1:

                name = "NOAA_RNC";
                break;
            case 2:

                name = "NOAA_ENC";
                break;

            case 3:

                name = "GLOBAL";
                break;
            case 8:
                name = "USGS_TOPO";
                break;
            case 9:
                name = "BRAZIL";
                break;


        }
        return name;
    }

    /**
     * Three outcomes: no connection shows a network warning, an overlay that cannot be cached
     * shows a cache warning, and otherwise a confirmation dialog leads to downloadTiles.
     */
    private void downloadChart() {
        if (!Utils.getConnectivityStatus(mActivity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle(R.string.network_warning);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();

        } else if (!availableForbulkCaching()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle(R.string.cache_tiles_warning);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle(R.string.cache_tiles);

            LayoutInflater inflater = this.getActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.layout_waypoint_alert, null);
            TextView textView = dialogView.findViewById(R.id.txv_details);
            textView.setText(R.string.cache_tiles_alert);
            alertDialog.setView(dialogView);

            alertDialog.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("Download Chart -- ", "Continue");
                    downloadTiles();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Showing Alert Message
            alertDialog.show();
        }

    }

    /**
     * Bounds default to 0 and zoom levels to 0 when nothing is stored under the cache keys.
     */
    private void downloadTiles() {
        tcd = new TileDownloadManager();
        tcd.minLat = DataManager.getInstance(mActivity).getValue
                ("MAP_CACHE_MIN_LATITUDE_KEY", 0f);
        tcd.minLon = DataManager.getInstance(mActivity).getValue
                ("MAP_CACHE_MIN_LONGITUDE_KEY", 0f);
        tcd.maxLat = DataManager.getInstance(mActivity).getValue
                ("MAP_CACHE_MAX_LATITUDE_KEY", 0f);
        tcd.maxLon = DataManager.getInstance(mActivity).getValue
                ("MAP_CACHE_MAX_LONGITUDE_KEY", 0f);
        tcd.minZoom = DataManager.getInstance(mActivity).getValue
                ("MAP_CACHE_MIN_ZOOM_KEY", 0);
        tcd.maxZoom = DataManager.getInstance(mActivity).getValue
                ("MAP_CACHE_MAX_ZOOM_KEY", 0);

        // Splitting the template at "&&" gives the text before and after the tile path;
        // downloadTiles runs only after availableForbulkCaching accepted the overlay, and each
        // accepted overlay has a template.
        tcd.urlPrefix = getPrefixSuffixForLayer().split("&&")[0];
        tcd.urlSuffix = getPrefixSuffixForLayer().split("&&")[1];
        tcd.prefix = getPrefix();

        // Element 1 of the result holds the estimated size in megabytes as text, parsed as a float
        // below.
        String[] tiles  = tcd.calculateTilesForMapBounds();
        float sizeInMB = Float.parseFloat(tiles[1]);
        Log.d("Tile Cache size --", Float.toString(sizeInMB));
        // Estimates over 3000 MB are refused, 300 to 3000 MB need confirmation, and smaller ones
        // start at once: 450 MB asks first and 3200 MB is refused.
        if (sizeInMB > 3000) {
            Log.d("Chart Download", "Greater than 3 GB");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle(R.string.cache_tiles_size_exceed_title);

            LayoutInflater inflater = this.getActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.layout_waypoint_alert, null);
            TextView textView = dialogView.findViewById(R.id.txv_details);
            textView.setText(R.string.cache_tiles_size_exceed);
            alertDialog.setView(dialogView);

            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
        else if (sizeInMB > 300) {
            Log.d("Chart Download", "Greater than 300 MB");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle(R.string.warning);

            LayoutInflater inflater = this.getActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.layout_waypoint_alert, null);
            TextView textView = dialogView.findViewById(R.id.txv_details);
            textView.setText(R.string.cache_tiles__size_exceed_warning);
            alertDialog.setView(dialogView);

            alertDialog.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cacheTiles();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Showing Alert Message
            alertDialog.show();

        }
        else {
            Log.d("Chart Download", "Less than 300MB");
            cacheTiles();
        }
    }

    /**
     * Works on the manager that the last downloadTiles call built; nothing happens if there is
     * none.
     */
    private void cacheTiles() {
        Log.d("Chart Download -- ", "Download Continue");
        urlList = null;
        if (tcd != null) {
            tcd.acquireTileList(mActivity);
        }
    }

    /**
     * Exactly the overlays with a URL template in getPrefixSuffixForLayer may be cached: 1, 2, 3
     * and 8.
     */
    private boolean availableForbulkCaching() {
        int chartType = DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);
        if (chartType == 1 || chartType == 2 || chartType == 3 || chartType == 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A drag in any follow mode drops back to mode 0, refreshes the icons and recenters once with
     * bearing 0; in mode 0 a drag changes nothing.
     */
    @Override
    public void onDrag() {
        Log.d("Drag", "Drag");

        if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS3 ||
                StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS2 ||
                StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS1) {
            StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS0;
            configureIcons();
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            moveCamera();
            // rotateCamera also centers on the GPS position and sets the marker rotation to -90
            // until the next sensor event resets it.
            rotateCamera(0);
        }
    }

    @Override
    public void onLongPress() {
        // The long press only logs; the map's own long-click listener shows the long-press
        // actions.
        Log.d("Long press", "Long press");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nothing is saved before onMapReady, since googleMap is still null.
        if (googleMap != null) {
            StatusManager.getInstance(mActivity).saveMapPostion(googleMap.getCameraPosition().target);
            StatusManager.getInstance(mActivity).saveMapZoomLevel(googleMap.getCameraPosition().zoom);

            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            // For a view from (10, 20) to (12, 24) the center is (11, 22), the height 2 and the
            // width 4, giving minimum 10, 20 and maximum 12, 24.
            double boundHeight = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
            double boundWidth = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);

            double minLat = bounds.getCenter().latitude - (boundHeight / 2);
            double minLon = bounds.getCenter().longitude - (boundWidth / 2);
            double maxLat = bounds.getCenter().latitude + (boundHeight / 2);
            double maxLon = bounds.getCenter().longitude + (boundWidth / 2);
            // The visible bounds are stored through StatusManager along with the camera center and
            // zoom.
            StatusManager.getInstance(mActivity).saveMapCache(minLat, minLon, maxLat, maxLon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes rendering and registers the sensor again after the unregister in onPause.
        mMapView.onResume();
        SensorUtils.getInstance(mActivity).startSensor(this);
    }
}
