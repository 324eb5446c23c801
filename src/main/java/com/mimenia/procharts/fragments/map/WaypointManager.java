/*
 * Creates, lists and edits map waypoints. createWaypoint inserts a numbered row in the background,
 * addWaypoints reloads visible rows and rebuilds their markers on the main looper, and
 * handleWaypointClickEvent opens a dialog for a tapped marker with navigate, edit, delete and
 * cancel actions. Database work runs through AsyncTask.execute, and map and view changes are
 * posted to the main looper. The waypoints and waypointMarkers lists are kept in the same order,
 * which is how a tapped marker is matched to its waypoint. One instance lives in a static field.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.UIUtility;
import com.mimenia.procharts.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class WaypointManager {

    private MainFragment mFragment;
    private static WaypointManager mInstance;
    /**
     * Markers for the current waypoints list at the same indices; replaced as a whole on each
     * rebuild.
     */
    List<Marker> waypointMarkers;
    /**
     * Visible waypoints from the last reload; null until the first addWaypoints background query
     * finishes.
     */
    public List<Waypoint> waypoints;
    /**
     * When set, the next marker rebuild moves the camera to the waypoint with the same id and then
     * clears it; this class only sets it to null.
     */
    public Waypoint centerWaypoint;

    /**
     * Creates the instance lazily; later calls ignore the fragment argument, and setFragment
     * replaces it.
     */
    public static WaypointManager getInstance(Fragment fragment) {
        if (mInstance == null) {
            mInstance = new WaypointManager(fragment);
        }
        return mInstance;
    }

    /**
     * Only drops the static reference; markers already on the map are not removed.
     */
    public static void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public void setFragment(MainFragment fragment) {
        mFragment = fragment;
    }

    public WaypointManager(Fragment fragment) {
        waypointMarkers = new ArrayList<>();
        // The cast requires a MainFragment or it throws ClassCastException.
        mFragment = (MainFragment) fragment;
    }

    /**
     * Either shows the subscription alert or saves a new waypoint at the given position and then
     * rebuilds the markers.
     */
    public void createWaypoint(LatLng position) {
        /** Check Subscription */
        if (SubscriptionManager.getInstance().validateExpiration()) {
            SubscriptionManager.getInstance().showSubscriptionAlert(mFragment);
        } else {
            Waypoint waypoint = new Waypoint();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The name comes from the row count: with 11 rows stored the new name is
                    // "0012", since %04d pads to four digits and wider counts print in full.
                    List<Waypoint> waypointList = AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().getWaypointList();
                    int num = waypointList.size();
                    num++;
                    String waypointName = String.format("%04d", num);
                    waypoint.name = waypointName;
                    waypoint.depth = 0f;
                    waypoint.latitude = position.latitude;
                    waypoint.longitude = position.longitude;
                    waypoint.note = "";
                    // The icon is stored as a file name derived from the resource id in
                    // DataManager.waypointIcon, the same field the edit action fills.
                    waypoint.icon = Utils.getFileNameFromResource(UIManager.getInstance().mActivity, DataManager.getInstance(UIManager.getInstance().mActivity).waypointIcon);
                    waypoint.visible = true;
                    // Created and modified dates start out equal.
                    waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                    waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                    AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().insertWaypoint(waypoint);

                    // The rebuild is posted only after the insert returns, so the reload includes
                    // the new row.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            addWaypoints();
                        }
                    });
                }
            });
        }
    }

    /**
     * Visible waypoints are reloaded in the background, and their markers are rebuilt on the main
     * thread. Each rebuild first removes the markers there are then, so when two calls overlap
     * the map keeps only the last rebuild's markers.
     */
    public void addWaypoints() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                waypoints = AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().getVisibleWaypointList();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Old markers are removed before new ones are added, so a waypoint hidden
                        // or deleted since the last rebuild leaves the map.
                        for (int i = 0; i < waypointMarkers.size(); i++) {
                            Marker marker = waypointMarkers.get(i);
                            marker.remove();
                        }
                        waypointMarkers = new ArrayList<>();
                        LatLng centerPosition = null;
                        for (int i = 0; i < waypoints.size(); i++) {
                            Waypoint waypoint = waypoints.get(i);

                            MarkerOptions options = new MarkerOptions().position(new LatLng(waypoint.latitude, waypoint.longitude));
                            // Each marker icon is an inflated layout showing the waypoint's icon
                            // and name, turned into a bitmap by UIUtility.createBitmapFromView and
                            // centered on the position by anchor 0.5, 0.5.
                            LayoutInflater inflater = (LayoutInflater) UIManager.getInstance().mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View markerView = inflater.inflate(R.layout.waypoint_icon_marker, null);
                            ImageView waypointIconImv = markerView.findViewById(R.id.imv_waypoint_icon);
                            int resId = waypoint.getResourceId(UIManager.getInstance().mActivity);
                            waypointIconImv.setImageResource(resId);
                            TextView waypointNameTxv = markerView.findViewById(R.id.txv_waypoint_name);
                            waypointNameTxv.setText(waypoint.name);
                            options.icon(BitmapDescriptorFactory.fromBitmap(UIUtility.createBitmapFromView(UIManager.getInstance().mActivity, markerView, 60, 80))).anchor(0.5f, 0.5f);
                            Marker marker = mFragment.googleMap.addMarker(options);
                            marker.setZIndex(10);
                            // Adding in list order keeps each marker at the same index as its
                            // waypoint, which handleWaypointClickEvent relies on.
                            waypointMarkers.add(marker);

                            // Waypoints are matched by id, so the camera only moves if the
                            // centered waypoint is still visible.
                            if (centerWaypoint != null) {
                                if (waypoint.id == centerWaypoint.id) {
                                    centerPosition = new LatLng(centerWaypoint.latitude, centerWaypoint.longitude);
                                }
                            }
                        }
                        // Keeps the current zoom and bearing and only changes the target; clearing
                        // centerWaypoint stops later rebuilds from moving the camera again.
                        if (centerPosition != null) {
                            CameraPosition currentPlace = mFragment.googleMap.getCameraPosition();
                            CameraPosition.Builder builder = new CameraPosition.Builder()
                                    .target(centerPosition)
                                    .bearing(currentPlace.bearing).zoom(currentPlace.zoom);
                            mFragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

                            centerWaypoint = null;
                        }
                    }
                });

            }
        });
    }

    /**
     * Does nothing when no visible waypoints are loaded; otherwise the marker's index in
     * waypointMarkers picks the waypoint.
     */
    public void handleWaypointClickEvent(Marker marker) {
        if (waypoints.size() != 0) {
            Waypoint waypoint = waypoints.get(waypointMarkers.indexOf(marker));
            AlertDialog.Builder builder = new AlertDialog.Builder(UIManager.getInstance().mActivity);
            builder.setView(R.layout.dialog_map_waypoint);
            // The dialog's views are looked up after show, when its content view has been created.
            AlertDialog dialog = builder.show();
            TextView txv_waypoint_name = dialog.findViewById(R.id.txv_dialog_waypoint_name);
            TextView txv_waypoint_position = dialog.findViewById(R.id.txv_dialog_waypoint_position);
            TextView txv_waypoint_distance = dialog.findViewById(R.id.txv_dialog_waypoint_distance);
            txv_waypoint_name.setText(waypoint.name);
            txv_waypoint_position.setText(UnitUtils.getLatitudeWithSettings(UIManager.getInstance().mActivity, waypoint.latitude) + ", " + UnitUtils.getLongitudeWithSettings(UIManager.getInstance().mActivity, waypoint.longitude));
            // Wraps the waypoint's coordinates in a Location for getDistanceFromHere; the distance
            // and position are formatted by UnitUtils according to settings.
            Location location = new Location("");
            location.setLatitude(waypoint.latitude);
            location.setLongitude(waypoint.longitude);
            double distance = GPSTracker.getInstance(UIManager.getInstance().mActivity).getDistanceFromHere(location);
            txv_waypoint_distance.setText(UnitUtils.getDistanceStringWithSettings(UIManager.getInstance().mActivity, distance));

            View rl_dialog_waypoint_navigate = dialog.findViewById(R.id.rl_dialog_waypoint_navigate);
            rl_dialog_waypoint_navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the waypoint's coordinates to the fragment's navigation before closing
                    // the dialog.
                    mFragment.startNavigation(waypoint.latitude, waypoint.longitude);
                    dialog.dismiss();
                }
            });
            View rl_dialog_waypoint_edit = dialog.findViewById(R.id.rl_dialog_waypoint_edit);
            rl_dialog_waypoint_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    // The waypoint is passed as JSON in the navigation bundle, and its icon
                    // resource id is put into DataManager.waypointIcon before the edit screen
                    // opens.
                    bundle.putString("waypoint", new Gson().toJson(waypoint));
                    DataManager.getInstance(UIManager.getInstance().mActivity).waypointIcon = waypoint.getResourceId(UIManager.getInstance().mActivity);
                    UIManager.getInstance().mActivity.navController.navigate(R.id.action_mainFragment_to_createWaypointFragment, bundle);
                }
            });
            View rl_dialog_waypoint_delete = dialog.findViewById(R.id.rl_dialog_waypoint_delete);
            // Deleting asks again in a second dialog; only OK deletes the row in the background
            // and then rebuilds the markers on the main looper.
            rl_dialog_waypoint_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(UIManager.getInstance().mActivity);
                    builder.setTitle(R.string.delete_waypoint);
                    View view1 = UIManager.getInstance().mActivity.getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                    TextView txv_details = view1.findViewById(R.id.txv_details);
                    txv_details.setLines(2);
                    txv_details.setText(R.string.delete_waypoint_details);
                    builder.setView(view1);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().deleteWaypoint(waypoint);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addWaypoints();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // Cancel only closes the confirmation; the waypoint dialog was already
                    // dismissed.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }
            });
            // Cancel closes the dialog without changing anything.
            View rl_dialog_waypoint_cancel = dialog.findViewById(R.id.rl_dialog_waypoint_cancel);
            rl_dialog_waypoint_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }
}
