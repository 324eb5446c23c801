/*
 * Drives MainFragment, the map screen, with simulated GPS fixes, sensor events, touch events and
 * taps on its own views, then checks the map, markers, corner texts and stored settings. start
 * feeds a fix before the activity starts so the map opens at a known position; fix, idle and click
 * move the main looper's clock forward so posted work and timers run. touch, tap and longPress
 * send MotionEvents to the map container, spaced so two taps are not read as a double tap.
 * background and waitFor cover work done on other threads, such as Room queries and track
 * recording. Paid features are first shown refusing: subscribeFromAlert declines the alert and
 * buys, and the test repeats the action.
 */
package com.mimenia.procharts.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.mimenia.procharts.AppTestCase;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;
import com.mimenia.procharts.model.Waypoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** J5-J11: the map screen driven by GPS fixes, sensor readings, taps and the screen's own buttons. */
public class MapJobsTest extends AppTestCase {
    MainActivity activity;
    /**
     * Refreshed by back, because coming back to the map can give a new MainFragment, as
     * leavingTheMapWhileTrackingAndComingBack shows with left and map.
     */
    MainFragment map;

    private void start(double lat, double lon) {
        // The fix comes before startMain so a location exists when the map starts.
        fix(lat, lon, 0);
        activity = startMain().get();
        map = activity.mainFragment;
    }

    private void fix(double lat, double lon, float speed) {
        // Current wall-clock and elapsed-realtime times make the fix look fresh rather than stale.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // A second of clock time lets location listeners and their timers run.
        idle(1000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        // Views are looked up inside the fragment's own view; a second of idle lets the click's
        // timers and animations run.
        map.getView().findViewById(id).performClick();
        idle(1000);
    }

    private String text(TextView view) {
        return view.getText().toString();
    }

    private float cx() {
        return map.getView().findViewById(R.id.map_container).getWidth() / 2f;
    }

    private float cy() {
        return map.getView().findViewById(R.id.map_container).getHeight() / 2f;
    }

    /**
     * down is the gesture's shared down time; the event time is now.
     */
    private void touch(long down, int action, float x, float y) {
        map.getView().findViewById(R.id.map_container)
                .dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, MotionEvent.ACTION_UP, x, y);
        idle(500); // the next tap is no double tap
    }

    private void longPress(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        // The finger stays down past the long-press timeout so the gesture is read as a long
        // press, not a tap.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(t, MotionEvent.ACTION_UP, x, y);
        idle(500); // the next tap is no double tap
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(int which) {
        // Unlike ScreenTestCase.pick, this returns nothing and idles without moving the clock.
        dialog().getListView().performItemClick(null, which, which);
        idle(0);
    }

    private int screen() {
        return activity.navController.getCurrentDestination().getId();
    }

    /** Unpaid, the feature shows the subscription alert; then billing reports a purchase and the account refreshes. */
    private void subscribeFromAlert() throws Exception {
        // The subscription alert's body must be showing before it is declined.
        assertEquals(app.getString(R.string.subscription_details), text(dialog().findViewById(R.id.txv_details)));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        buy();
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        // Checks the app really landed on the map before map is refreshed.
        assertEquals(R.id.mainFragment, screen());
        map = activity.mainFragment;
    }

    /** Room refuses the main thread. */
    private static <T> T background(Callable<T> query) throws Exception {
        // The query runs on its own thread; task.get waits for it and rethrows its failure wrapped
        // in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        return task.get();
    }

    private Sensor sensor(int type) {
        // The sensor must be added before start so the fragment finds it when it registers
        // listeners.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Each event is stamped with the current elapsed time.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private Polyline line(int color) {
        // First polyline of the given colour, or null if the map has none.
        for (Polyline p : map.googleMap.getPolylines()) if (p.getColor() == color) return p;
        return null;
    }

    @Test
    public void j5FixFillsCornersInStoredUnits() {
        // SPEED 1 is kph and COORDINATE_FORMAT 1 is degrees with decimal minutes, as the expected
        // texts show.
        DataManager.getInstance(app).put("SPEED", 1);
        DataManager.getInstance(app).put("COORDINATE_FORMAT", 1);
        start(25.76, -80.19);
        fix(25.77, -80.18, 10);
        assertEquals(new LatLng(25.77, -80.18), map.myMarker.getPosition());
        // 10 m/s is 36.0 kph; 25.77 gives 25° 46.200' because 0.77 * 60 = 46.2, and -80.18 gives
        // 80° 10.800' W.
        assertEquals("36.0 kph", text(map.campusSpeedTextView));
        assertEquals("36.0 kph", text(map.topLeftTextView));
        assertEquals("25° 46.200' N\n80° 10.800' W", text(map.topRightTextView));
        // With no sensor reading the heading shows 0°, and with no navigation the bottom right
        // shows ---.
        assertEquals("0°", text(map.bottomLeftTextView));
        assertEquals("---", text(map.bottomRightTextView));

        // Tapping a corner opens a list; item 1 stores 1 under CORNER_BOTTOM_RIGHT_KEY (read here
        // with default 2), and the corner then shows the position.
        click(R.id.rl_bottomright);
        pick(1);
        assertEquals(1, DataManager.getInstance(app).getValue("CORNER_BOTTOM_RIGHT_KEY", 2));
        assertEquals("25° 46.200' N\n80° 10.800' W", text(map.bottomRightTextView));
        click(R.id.rl_topleft);
        pick(7); // Cancel stores nothing
        assertEquals(0, DataManager.getInstance(app).getValue("CORNER_TOP_LEFT_KEY", 0));

        // One tap on a top shadow slides its corner out 90 dp, left or right, and a second slides
        // it back; the tolerance is half a pixel.
        float dp = app.getResources().getDisplayMetrics().density;
        click(R.id.rl_topleft_shadow);
        click(R.id.rl_topright_shadow);
        assertEquals(-90 * dp, map.topLeftContainer.getTranslationX(), 0.5);
        assertEquals(90 * dp, map.topRightContainer.getTranslationX(), 0.5);
        click(R.id.rl_topleft_shadow);
        assertEquals(0, map.topLeftContainer.getTranslationX(), 0.5);
    }

    @Test
    public void cornerValuesAndUnits() {
        DataManager.getInstance(app).put("CORNER_BOTTOM_LEFT_KEY ", 4);
        start(25.76, -80.19);
        // 10 m/s in order of SPEED 0, 1, 2: 10 * 2.23694 ≈ 22.4 mph, 36.0 kph, 10 * 1.94384 ≈ 19.4
        // knots.
        String[] speeds = {"22.4 mph", "36.0 kph", "19.4 knots"};
        for (int i = 0; i < 3; i++) {
            DataManager.getInstance(app).put("SPEED", i);
            fix(25.76, -80.19, 10);
            assertEquals(speeds[i], text(map.topLeftTextView));
        }
        DataManager.getInstance(app).put("COORDINATE_FORMAT", 2);
        // With COORDINATE_FORMAT 2 the position shows seconds: 0.77° = 46.2' = 46' 12.0".
        StatusManager.getInstance(app).startNavigation(25.78125, -80.1875);
        fix(25.77, -80.18, 0);
        assertEquals("25° 46' 12.0\" N\n80° 10' 48.0\" W", text(map.topRightTextView));
        assertEquals("---", text(map.bottomLeftTextView)); // standing still: no time to go
        // At 1 m/s the time to go in seconds equals the distance in metres, so the text is d / 60
        // minutes and the remainder padded to two digits; 1000 m would give 16 min and 40sec.
        fix(25.77, -80.18, 1);
        float[] d = new float[1];
        Location.distanceBetween(25.77, -80.18, 25.78125, -80.1875, d);
        assertEquals((int) d[0] / 60 + " min \n" + String.format("%02d", (int) d[0] % 60) + "sec", text(map.bottomLeftTextView));

        // Up to 400 m the small unit is used and above it the large one: 401 m is 0.25 mi, 0.40 km
        // or 0.22 nm, while 0 shows ---.
        double[] meters = {0, 5, 50, 400, 401, 20000, 200000};
        String[][] units = {{"---", "16.4 ft", "164 ft", "1312 ft", "0.25 mi", "12.4 mi", "124 mi"},
                {"---", "5.00 m", "50.0 m", "400 m", "0.40 km", "20.0 km", "200 km"},
                {"---", "16.4 ft", "164 ft", "1312 ft", "0.22 nm", "10.8 nm", "108 nm"}};
        for (int u = 0; u < 3; u++) {
            DataManager.getInstance(app).put("DISTANCE", u);
            for (int i = 0; i < meters.length; i++) {
                assertEquals(units[u][i], UnitUtils.getDistanceStringWithSettings(app, meters[i]));
            }
        }
        // One statute mile, 1609.344 m, in each of the four units.
        assertEquals("5280 feet 1609 meters 1760 yards 1.00 miles", UnitUtils.getFeetDistanceStringFromMeter(app, 1609.344)
                + " " + UnitUtils.getMetersDistanceStringFromMeter(app, 1609.344) + " "
                + UnitUtils.getYardsDistanceStringFromMeter(app, 1609.344) + " " + UnitUtils.getMilesDistanceStringFromMeter(app, 1609.344));
    }

    @Test
    public void j6SensorsTurnCompassAndHeading() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        start(25.76, -80.19);
        // lying flat, the field along the device's +x axis: the device faces west, azimuth 270
        send(acc, 0, 0, 9.81f);
        send(mag, 20, 0, -40);
        send(mag, 20, 0, -40);
        idle(0);
        // The compass text is the azimuth, its image is rotated by minus the azimuth, and the
        // bottom-left corner shows the heading with a degree sign.
        assertEquals("270", text(map.campusDegreeTextView));
        assertEquals(-270, map.campusImageView.getRotation(), 0.01);
        assertEquals("270°", text(map.bottomLeftTextView));
        assertEquals(180, map.myMarker.getRotation(), 0.01);

        // facing south, readings alternate either side of 180 (about 177 and -177): still south
        for (int i = 0; i < 16; i++) {
            send(mag, i % 2 == 0 ? 1 : -1, -20, -40);
        }
        // The shown value must stay within 1 of 180, so readings on both sides of the ±180 wrap do
        // not pull it toward 0.
        assertEquals(180, Integer.parseInt(text(map.campusDegreeTextView)), 1);
    }

    @Test
    public void headingFollowBeforeTheMapIsReady() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        // signIn alone, so the activity can be built one lifecycle step at a time.
        signIn();
        // heading-follow kept from an earlier map screen; readings come before the map is ready
        StatusManager.getInstance(app).centerStatus = StatusManager.CenterStatus.CENTER_STATUS3;
        // After only create and start the map is not ready yet, so googleMap is still null while
        // the first readings arrive.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        assertNull(controller.get().mainFragment.googleMap);
        send(acc, 0, 0, 9.81f);
        send(mag, 20, 0, -40);
        // The remaining lifecycle steps make the map ready; the next reading must turn the camera
        // to bearing 270 under CENTER_STATUS3.
        controller.postCreate(null).resume().visible();
        idle(0);
        map = controller.get().mainFragment;
        send(mag, 20, 0, -40);
        assertEquals(270, map.googleMap.getCameraPosition().bearing, 0.01);
    }

    @Test
    public void j7CenterCyclesAndDragFrees() {
        start(25.76, -80.19);
        StatusManager status = StatusManager.getInstance(activity);
        // The center status starts free, so a fix moves the boat but not the camera.
        fix(25.8, -80.1, 0); // free: the camera stays
        assertEquals(25.76, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        // Each tap moves the status on from 1 to 2 to 3 and back to 1: 1 centres once, 2 follows
        // later fixes, and coming back to 1 resets the bearing to 0.
        click(R.id.imv_center);
        assertEquals(StatusManager.CenterStatus.CENTER_STATUS1, status.centerStatus);
        assertEquals(new LatLng(25.8, -80.1), map.googleMap.getCameraPosition().target);
        click(R.id.imv_center);
        assertEquals(StatusManager.CenterStatus.CENTER_STATUS2, status.centerStatus);
        assertEquals(R.mipmap.ic_center2, shadowOf(map.centerIcon.getDrawable()).getCreatedFromResId());
        fix(25.9, -80.0, 0); // follow
        assertEquals(new LatLng(25.9, -80.0), map.googleMap.getCameraPosition().target);
        click(R.id.imv_center);
        assertEquals(StatusManager.CenterStatus.CENTER_STATUS3, status.centerStatus);
        click(R.id.imv_center);
        assertEquals(StatusManager.CenterStatus.CENTER_STATUS1, status.centerStatus);
        assertEquals(0, map.googleMap.getCameraPosition().bearing, 0.01);

        // A 120-pixel drag sets the status to CENTER_STATUS0, after which fixes no longer move the
        // camera.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, cx(), cy());
        touch(t, MotionEvent.ACTION_MOVE, cx() + 60, cy());
        touch(t, MotionEvent.ACTION_MOVE, cx() + 120, cy());
        touch(t, MotionEvent.ACTION_UP, cx() + 120, cy());
        idle(0);
        assertEquals(StatusManager.CenterStatus.CENTER_STATUS0, status.centerStatus);
        fix(26.0, -80.0, 0);
        assertEquals(25.9, map.googleMap.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void j8RulerBetweenTwoTaps() {
        start(25.76, -80.19);
        // With the ruler on, the first tap only marks a start and draws nothing; the second draws
        // the red line.
        click(R.id.rl_ruler);
        tap(cx() - 100, cy());
        assertNull(line(Color.RED));
        tap(cx() + 100, cy());
        List<LatLng> ends = line(Color.RED).getPoints();
        float[] meters = new float[1];
        Location.distanceBetween(ends.get(0).latitude, ends.get(0).longitude, ends.get(1).latitude, ends.get(1).longitude, meters);
        assertEquals(View.VISIBLE, map.distanceLayout.getVisibility());
        // The expected distance is measured between the line's own ends, so where the taps project
        // on the map does not matter; the other units use fixed factors.
        assertEquals(String.format("%.0f meters", meters[0]), text(map.distanceMeterTextView));
        assertEquals(String.format("%.0f feet", meters[0] * 3.28084), text(map.distanceFeetTextView));
        assertEquals(String.format("%.0f yards", meters[0] * 1.09361), text(map.distanceYardTextView));
        assertEquals(String.format("%.2f miles", meters[0] * 0.000621371), text(map.distanceMileTextView));
        // The third tap starts a new leg at the previous end, and only one polyline remains.
        tap(cx() + 100, cy() + 100); // the ruler measures the latest leg
        assertEquals(ends.get(1), line(Color.RED).getPoints().get(0));
        assertEquals(1, map.googleMap.getPolylines().size());
        click(R.id.rl_ruler);
        assertEquals(View.GONE, map.distanceLayout.getVisibility());
        assertNull(line(Color.RED));
    }

    @Test
    public void j9TrackRecordsOneBundle() throws Exception {
        // Frequency position 0 is 1 Second, so points are recorded quickly enough for the waits
        // below.
        DataManager.getInstance(app).put("TRACK_FREQUENCY", 0);
        start(25.76, -80.19);
        // Unpaid, the tap leaves tracking disabled and shows the subscription alert.
        click(R.id.imv_track);
        assertEquals(StatusManager.TrackStatus.TRACK_DISABLED, TrackManager.getInstance().trackStatus);
        subscribeFromAlert();
        // Clicked without idling; recording runs in the background and the loop below waits for
        // each point.
        map.getView().findViewById(R.id.imv_track).performClick();
        TrackManager tracks = TrackManager.getInstance();
        for (int i = 1; i <= 3; i++) { // the first point is where the boat is when recording starts
            if (i > 1) fix(25.75 + i / 100.0, -80.19, 2);
            final int n = i;
            waitFor(() -> tracks.tracks.size() == n);
        }
        waitFor(() -> tracks.trackLine.getPoints().size() == 4);
        assertEquals(Color.GREEN, tracks.trackLine.getColor());
        map.getView().findViewById(R.id.imv_track).performClick();
        assertEquals(StatusManager.TrackStatus.TRACK_DISABLED, tracks.trackStatus);
        assertNull(line(Color.GREEN));

        // One bundle with three comma-separated track ids; the third track's latitude 25.78 is the
        // last fix, 25.75 + 3 / 100.
        List<TrackBundle> bundles = background(() -> AppDatabase.getInstance(app).trackBundleDao().getTrackBundleList());
        assertEquals(1, bundles.size());
        TrackBundle bundle = bundles.get(0);
        assertEquals(3, bundle.trackNumber);
        String[] ids = bundle.trackIds.split(",");
        assertEquals(3, ids.length);
        Track last = background(() -> AppDatabase.getInstance(app).trackDao().getTrackById(Integer.parseInt(ids[2])).get(0));
        assertEquals(25.78, last.latitude, 1e-9);
        // The bundle name is the bundle's date plus its number for the day and a size.
        assertEquals(bundle.create_date + " #1 (1KB)", last.bundleName);

        // the day's second recording is bundle #2 with its own points only
        fix(25.8, -80.19, 2);
        map.getView().findViewById(R.id.imv_track).performClick();
        waitFor(() -> tracks.trackLine.getPoints().size() == 2); // drawn once the bundle row is updated
        map.getView().findViewById(R.id.imv_track).performClick();
        TrackBundle second = background(() -> AppDatabase.getInstance(app).trackBundleDao().getTrackBundleList()).get(1);
        // sec 2 marks the second bundle of the day, and its track ids hold only its own point.
        assertEquals(2, second.sec);
        assertEquals(String.valueOf(tracks.tracks.get(0).id), second.trackIds);
        assertEquals(bundle.create_date + " #2 (1KB)", tracks.tracks.get(0).bundleName);
    }

    @Test
    public void j10NavigateToLongPressedPoint() throws Exception {
        // Top-left corner setting 3 shows the distance to the destination, checked below by its ft
        // or mi ending.
        DataManager.getInstance(app).put("CORNER_TOP_LEFT_KEY", 3);
        start(25.76, -80.19);
        // Item 1 of the long-press menu is paid: the first try shows the alert, and after buying
        // the same press and pick go through.
        longPress(cx() + 150, cy());
        pick(1);
        subscribeFromAlert();
        longPress(cx() + 150, cy());
        assertEquals(app.getString(R.string.search_question), text(dialog().findViewById(androidx.appcompat.R.id.alertTitle)));
        pick(1);
        // The pink route runs from the boat to the pressed point, and both end markers are on the
        // map.
        Polyline route = line(app.getColor(R.color.colorPink));
        LatLng dest = route.getPoints().get(1);
        assertEquals(new LatLng(25.76, -80.19), route.getPoints().get(0));
        assertEquals(dest, map.navigationMarker2.getPosition());
        assertTrue(map.googleMap.getMarkers().contains(map.navigationMarker1));
        Location here = new Location("");
        here.setLatitude(25.76);
        here.setLongitude(-80.19);
        Location there = new Location("");
        there.setLatitude(dest.latitude);
        there.setLongitude(dest.longitude);
        // The bearing is normalised to 0 to 360 with two decimals, so a bearingTo of -90 shows
        // 270.00°.
        assertEquals(String.format("%.2f", (here.bearingTo(there) + 360) % 360) + "°", text(map.bottomRightTextView));
        assertTrue(text(map.topLeftTextView).endsWith(" ft") || text(map.topLeftTextView).endsWith(" mi"));

        // A tap halfway along the route opens the route's menu.
        tap(cx() + 75, cy());
        pick(0); // Hide Route
        assertNull(line(app.getColor(R.color.colorPink)));
        assertFalse(map.googleMap.getMarkers().contains(map.navigationMarker2));
        assertEquals("---", text(map.bottomRightTextView));
        assertEquals("---", text(map.topLeftTextView));
    }

    @Test
    public void j11WaypointsFromMapAndBoatMenu() throws Exception {
        // DISTANCE 1 gives kilometres, checked later on the waypoint dialog.
        DataManager.getInstance(app).put("DISTANCE", 1);
        start(25.76, -80.19);
        WaypointManager waypoints = WaypointManager.getInstance(map);
        // The boat menu, as used below: item 0 toggles the heading line, 1 opens chart settings, 2
        // adds a waypoint at the boat.
        tap(cx(), cy()); // the boat marker's menu
        assertEquals("Enable Heading Line", dialog().getListView().getAdapter().getItem(0));
        // Adding a waypoint unpaid shows the subscription alert first.
        pick(2);
        subscribeFromAlert();
        tap(cx(), cy());
        pick(0);
        assertTrue(DataManager.getInstance(app).getValue("SHOW_HEADING_LINE", false));
        tap(cx(), cy());
        assertEquals("Disable Heading Line", dialog().getListView().getAdapter().getItem(0));
        pick(1);
        assertEquals(R.id.chartFragment, screen());
        back();
        tap(cx(), cy());
        pick(2);
        // Waypoints are stored and drawn after a database call, so the test waits for the marker.
        waitFor(() -> waypoints.waypointMarkers.size() == 1);
        // Item 0 of the long-press menu adds a waypoint at the pressed point; as the second
        // waypoint it is named 0002.
        longPress(cx() - 150, cy());
        pick(0);
        waitFor(() -> waypoints.waypointMarkers.size() == 2);
        Waypoint second = waypoints.waypoints.get(1);
        assertEquals("0002", second.name);
        LatLng at = new LatLng(second.latitude, second.longitude);
        assertEquals(at, waypoints.waypointMarkers.get(1).getPosition());

        tap(cx() - 150, cy());
        assertEquals("0002", text(dialog().findViewById(R.id.txv_dialog_waypoint_name)));
        // The dialog shows the position to seven decimals.
        assertEquals(String.format("%.7f, %.7f", at.latitude, at.longitude), text(dialog().findViewById(R.id.txv_dialog_waypoint_position)));
        assertTrue(text(dialog().findViewById(R.id.txv_dialog_waypoint_distance)).endsWith(" km"));
        // Navigate moves the destination marker to the waypoint.
        dialog().findViewById(R.id.rl_dialog_waypoint_navigate).performClick();
        assertEquals(at.longitude, map.navigationMarker2.getPosition().longitude, 1e-5);

        tap(cx() - 150, cy());
        dialog().findViewById(R.id.rl_dialog_waypoint_edit).performClick();
        idle(0);
        assertEquals(R.id.createWaypointFragment, screen());
        back();
        tap(cx() - 150, cy());
        // Delete asks for confirmation; afterwards both the markers and the database hold one
        // waypoint.
        dialog().findViewById(R.id.rl_dialog_waypoint_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> waypoints.waypointMarkers.size() == 1);
        assertEquals(1, (int) background(() -> AppDatabase.getInstance(app).waypointDao().getWaypointList().size()));

        // a second reload before the first is drawn: still one marker per waypoint
        waypoints.addWaypoints();
        waypoints.addWaypoints();
        // A no-op queued on AsyncTask's serial executor finishes only after the tasks queued
        // before it; idling then runs what those tasks posted to the main thread before markers
        // are counted.
        FutureTask<Void> reloaded = new FutureTask<>(() -> null);
        AsyncTask.execute(reloaded); // runs after both reloads
        reloaded.get();
        idle(0);
        assertEquals(1, waypoints.waypointMarkers.size());
    }

    @Test
    public void leavingTheMapWhileTrackingAndComingBack() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer gives the fragment a sensor listener to drop when leaving and register
        // again on return.
        sensor(Sensor.TYPE_ACCELEROMETER);
        start(25.76, -80.19);
        buy();
        map.getView().findViewById(R.id.imv_track).performClick();
        Thread.sleep(1500); // the animation ticks; only the main thread changes the icon
        assertEquals(R.mipmap.ic_track_disabled, shadowOf(map.trackIcon.getDrawable()).getCreatedFromResId());
        idle(0);
        assertNotEquals(R.mipmap.ic_track_disabled, shadowOf(map.trackIcon.getDrawable()).getCreatedFromResId());

        MainFragment left = map;
        TextView oldSpeed = map.topLeftTextView;
        // Leaving for search clears the animation timer and drops the sensor listener; a fix taken
        // meanwhile leaves the old speed view at 0.0 mph.
        click(R.id.imv_search);
        assertNull(left.animateTimer);
        assertFalse(shadowOf(sm).hasListener(left));
        fix(25.77, -80.18, 10);
        assertEquals("0.0 mph", text(oldSpeed)); // the old view is left alone

        // Back on the map, the timer and listener are there again and the speed shows the fix
        // taken while away: 10 m/s is 22.4 mph.
        back();
        assertNotNull(map.animateTimer);
        assertTrue(shadowOf(sm).hasListener(map));
        assertEquals("22.4 mph", text(map.topLeftTextView));
        // Tracking is switched off before the test ends.
        map.getView().findViewById(R.id.imv_track).performClick();
    }
}
