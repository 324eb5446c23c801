/*
 * Robolectric tests of the point-of-interest layers on the main map and the POI detail page.
 * moveTo, tapCenter and text are static helpers; PlaceSearchTest reuses text. The test turns on
 * four layer keys in DataManager and saves a map position and zoom before starting MainActivity,
 * so the markers load for the first camera position. It then checks that every loaded spot falls
 * inside the visible bounds and counts the markers. Through tapSpot it checks the POI dialog's
 * navigate gate, the navigation destination after buy(), and the URL of the detail page.
 */
package com.mimenia.procharts.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.mimenia.procharts.AppTestCase;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.model.Spot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J12 POI layers on the map and J16 the POI detail page. */
public class PoiJobsTest extends AppTestCase {

    static void moveTo(MainFragment main, double lat, double lon, float zoom) {
        // moveCamera applies the position at once, without animation.
        main.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(zoom).build()));
    }

    static void tapCenter(View map) {
        long t = SystemClock.uptimeMillis();
        // The centre of the map view is where moveTo placed the target, so the tap lands on the
        // marker centred there.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event has the same coordinates as the down and comes 50 ms later, so the pair
        // reads as a tap; idling then lets the click handler open its dialog.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<Spot> spots) {
        List<String> names = new ArrayList<>();
        // Names are kept in the spots' order and are used only for contains checks.
        for (Spot s : spots) names.add(s.name);
        return names;
    }

    /** Centers the map on the first tide marker, waits for the tide layer's redraw and taps it. */
    private static Dialog tapSpot(MainFragment main, PoiManager poi) {
        // The old marker is kept because moving the camera redraws the tide layer with new marker
        // objects. Waiting for a different object that is now the only tide marker ensures the tap
        // hits the redrawn marker at zoom 15.
        Marker old = poi.tideMarkers.get(0);
        moveTo(main, old.getPosition().latitude, old.getPosition().longitude, 15);
        waitFor(() -> poi.tideMarkers.size() == 1 && poi.tideMarkers.get(0) != old);
        tapCenter(main.mMapView);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void poiLayersShowMarkersWithTheirDialog() throws Exception {
        for (String key : new String[]{"AIDS_TO_NAVIGATION", "OBSTRCUTIONS", "TIDES", "CURRENTS"}) {
            DataManager.getInstance(app).put(key, true);
        }
        StatusManager.getInstance(app).saveMapPostion(new LatLng(37.81, -122.45));
        StatusManager.getInstance(app).saveMapZoomLevel(11);
        MainActivity activity = startMain().get(); // the markers load as the map opens, with no move
        MainFragment main = activity.mainFragment;
        PoiManager poi = PoiManager.getInstance(main);
        // Only the tide and current lists are polled; the aids-to-navigation and obstruction lists
        // are read right after.
        waitFor(() -> poi.tideSpots != null && poi.currentSpots != null);
        LatLngBounds bounds = main.googleMap.getProjection().getVisibleRegion().latLngBounds;
        List<Spot> spots = new ArrayList<>();
        // Every layer must be non-empty for the checks below to mean anything.
        for (List<Spot> layer : List.of(poi.atnSpots, poi.obstructionSpots, poi.tideSpots, poi.currentSpots)) {
            assertFalse(layer.isEmpty());
            spots.addAll(layer);
        }
        for (Spot s : spots) {
            // The comparisons are strict, so a spot lying exactly on the edge of the bounds fails;
            // the spot name is the failure message.
            assertTrue(s.name, s.latitude > bounds.southwest.latitude && s.latitude < bounds.northeast.latitude
                    && s.longitude > bounds.southwest.longitude && s.longitude < bounds.northeast.longitude);
        }
        assertTrue(bounds.southwest.longitude > -122.595); // SF Main Ship Channel Buoy 1 lies west of the view
        assertFalse(names(spots).contains("SF Main Ship Channel Buoy 1"));
        assertTrue(names(spots).contains("Alcatraz Island Light"));
        assertEquals("Golden Gate Bridge", poi.currentSpots.get(0).name);
        // Exactly one map marker is expected beyond the spots of the four layers.
        assertEquals(spots.size() + 1, main.googleMap.getMarkers().size());

        // navigate: the subscription alert, then with a purchase the route to the spot
        tapSpot(main, poi).findViewById(R.id.rl_dialog_poi_navigate).performClick();
        assertEquals(app.getString(R.string.subscription_details), text(ShadowDialog.getLatestDialog(), R.id.txv_details));
        buy();
        // Each tapSpot moves the camera and waits for a fresh redraw, so it can be called again
        // after the alert.
        Dialog dialog = tapSpot(main, poi);
        assertEquals("San Francisco", text(dialog, R.id.txv_dialog_poi_name));
        dialog.findViewById(R.id.rl_dialog_poi_navigate).performClick();
        // The navigation destination is the tapped spot's latitude, checked within 1e-4.
        assertEquals(37.8063, StatusManager.getInstance(app).getNavigationDest().latitude, 1e-4);

        // J16: information opens the detail page of the spot
        tapSpot(main, poi).findViewById(R.id.rl_dialog_poi_information).performClick();
        // Idling lets the navigation to the detail page complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.poiDetailFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("San Francisco", activity.toolbar.getTitle().toString());
        // The detail fragment is the nav host's primary navigation fragment.
        PoiDetailFragment detail = (PoiDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // The trailing & makes the check match the exact spotid value rather than a prefix of a
        // longer id.
        assertTrue(shadowOf(detail.webView).getLastLoadedUrl().contains("?spotid=9414290&"));
    }
}
