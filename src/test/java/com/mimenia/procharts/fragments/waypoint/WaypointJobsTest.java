/*
 * Drives the waypoint screens through the running activity and checks each step against what the
 * DAO has stored. Waypoints are either seeded directly with store or entered through the form,
 * then the tests check list order, search, the create and edit form, sharing, deleting,
 * navigating, the icon picker and the three coordinate formats. Small helpers wrap the repeated
 * steps: reading stored rows, rendering a list row's text from the adapter, opening an item,
 * starting a new waypoint and saving until the stored count reaches the expected total. Most
 * checks poll with waitFor because list updates and saves land later than the click that starts
 * them.
 */
package com.mimenia.procharts.fragments.waypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.ScreenTestCase;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.model.Waypoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J17-J19: waypoint list, create/edit screen and icon picker, reached through the drawer. */
public class WaypointJobsTest extends ScreenTestCase {

    /**
     * Reads the rows straight from the DAO rather than from any screen, so assertions see what was
     * actually persisted.
     */
    List<Waypoint> stored() {
        return db(() -> data().waypointDao().getWaypointList());
    }

    /**
     * Only name, latitude and creation date vary. Longitude is fixed at -122.3, the note is empty
     * and the icon is "waypoint_icon3", so the sort and search tests control exactly the fields
     * they compare.
     */
    void store(String name, double lat, String date) {
        Waypoint w = new Waypoint();
        w.name = name;
        w.latitude = lat;
        w.longitude = -122.3;
        w.note = "";
        w.icon = "waypoint_icon3";
        w.create_date = date;
        db(() -> data().waypointDao().insertWaypoint(w));
    }

    ListView list() {
        return activity.findViewById(R.id.listView);
    }

    /**
     * Asks the adapter for a fresh row view with no view to reuse, instead of reading a ListView
     * child, so the result does not depend on which rows are laid out; id picks the TextView
     * inside that row.
     */
    String row(int position, int id) {
        ListView list = list();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Collects the name column of every adapter row in List.toString form, such as "[Anchor, Bay,
     * Cove]", which is the shape the assertions compare against.
     */
    String names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(row(i, R.id.txv_name));
        }
        return names.toString();
    }

    /** Opens a listed waypoint and waits for its fields. */
    void edit(int position) {
        // The click needs the row to exist in the adapter first, and the list fills only after the
        // screen opens.
        waitFor(() -> list().getAdapter().getCount() > position);
        list().performItemClick(null, position, 0);
        idle();
        // The created-date field gets text only once an existing waypoint's data is in the form,
        // so it serves as the ready signal.
        waitFor(() -> !text(R.id.txv_created).isEmpty());
    }

    void add() {
        click(R.id.imv_add);
        // A new waypoint comes with a suggested name (j17 expects "0004"), so a non-empty name
        // field marks the create form as loaded.
        waitFor(() -> !text(R.id.edt_waypoint_name).isEmpty());
    }

    void save(int count) {
        click(R.id.imv_waypoint_save);
        // count is the total expected after this save, not the number added; the save is only seen
        // once the stored rows reach it.
        waitFor(() -> stored().size() == count);
    }

    @Test
    public void j17ListSearchAdd() throws Exception {
        // Inserted out of name order, with different dates and latitudes, so the list's own order
        // is visible in the next assertion.
        store("Bay", 47.6, "01/02/2024 10:00 AM");
        store("Anchor", 48.6, "01/03/2024 09:00 AM");
        store("Cove", 47.7, "01/01/2024 11:00 PM");
        open(R.id.ll_waypoint);
        waitFor(() -> list().getAdapter().getCount() == 3);
        // The list comes up sorted by name, not in insertion order.
        assertEquals("[Anchor, Bay, Cove]", names());
        // Row 1 is Bay after sorting: latitude then longitude, each in decimal degrees with seven
        // places.
        assertEquals("47.6000000, -122.3000000", row(1, R.id.txv_position));

        // "o" matches Anchor and Cove but not Bay.
        type(R.id.edt_search, "o");
        // The fragment currently shown in the nav host, so its backing list can be read directly.
        WaypointsFragment screen = (WaypointsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        CountDownLatch queried = new CountDownLatch(1);
        AsyncTask.execute(queried::countDown); // runs after the filter's query: the serial executor's next task
        assertTrue(queried.await(10, TimeUnit.SECONDS));
        // the query ran, the main thread has not: the list and the one that row taps read change only on the main thread
        assertEquals(3, list().getAdapter().getCount());
        // The fragment's own list is also still unfiltered at this point.
        assertEquals(3, screen.waypointList.size());
        // Once the main thread applies the query result, only the two matches remain.
        waitFor(() -> list().getAdapter().getCount() == 2);
        assertEquals("[Anchor, Cove]", names());

        add();
        assertEquals(R.id.createWaypointFragment, screen());
        // With three waypoints stored, the suggested name is a four-digit number one past them.
        assertEquals("0004", text(R.id.edt_waypoint_name));
    }

    @Test
    public void j18CreateEditShareDelete() throws Exception {
        open(R.id.ll_waypoint);
        add();
        type(R.id.edt_waypoint_name, "Reef");
        type(R.id.edt_latitude_decimal, "47.5");
        type(R.id.edt_longitude_decimal, "-122.25");
        type(R.id.edt_depth, "12.5");
        type(R.id.edt_notes, "rocks");
        click(R.id.imv_waypoint_save);
        // Without a subscription, saving shows the subscription details instead and writes
        // nothing.
        assertEquals(activity.getString(R.string.subscription_details), details());
        assertTrue(stored().isEmpty());

        buy();
        // After buying, the same filled form saves; save clicks save again and waits for one row.
        save(1);
        Waypoint w = stored().get(0);
        // Every entered field round-trips, and a new waypoint is visible by default.
        assertEquals("Reef 47.5 -122.25 12.5 rocks true", w.name + " " + w.latitude + " " + w.longitude + " " + w.depth + " " + w.note + " " + w.visible);
        assertEquals(R.id.waypointsFragment, screen());

        edit(0);
        assertEquals("Reef 47.5 -122.25 12.5 rocks", texts(R.id.edt_waypoint_name,
                R.id.edt_latitude_decimal, R.id.edt_longitude_decimal, R.id.edt_depth, R.id.edt_notes));
        click(R.id.ll_share);
        // Share starts a chooser that wraps the real send intent, so the text is read from the
        // inner intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Name, then both coordinates with seven decimals, separated by a comma with no space.
        assertEquals("Reef (47.5000000,-122.2500000)", share.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing was changed, so back returns to the list without asking.
        back();
        assertEquals(R.id.waypointsFragment, screen());

        edit(0);
        type(R.id.edt_notes, "sand");
        ((Switch) activity.findViewById(R.id.sw_visible)).setChecked(false);
        // The note and visibility changed, so back now asks whether to save.
        back();
        assertEquals(activity.getString(R.string.save_waypoint),
                ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button saves in the background; wait until the cleared switch has been
        // stored.
        waitFor(() -> !stored().get(0).visible);
        assertEquals("sand", stored().get(0).note);

        edit(0);
        click(R.id.ll_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // The delete also needs its confirmation before the row is removed.
        waitFor(() -> screen() == R.id.waypointsFragment); // the screen pops once the delete is done
        assertTrue(stored().isEmpty());
    }

    @Test
    public void j18ViewOnChartAndNavigate() throws Exception {
        open(R.id.ll_waypoint);
        add();
        type(R.id.edt_latitude_decimal, "47.5");
        type(R.id.edt_longitude_decimal, "-122.25");
        click(R.id.ll_navigate);
        // Navigate is gated by the subscription in the same way as save.
        assertEquals(activity.getString(R.string.subscription_details), details());
        buy();
        click(R.id.ll_navigate);
        assertEquals(R.id.mainFragment, screen());
        // After buying, navigate switches to the main map and sets the navigation destination to
        // the entered coordinates.
        assertEquals(new LatLng(47.5, -122.25), StatusManager.getInstance(app).getNavigationDest());
        // Navigating also stores the waypoint, and that save lands later.
        waitFor(() -> stored().size() == 1);

        // Opens the list again from the main screen.
        click(R.id.ll_waypoint);
        edit(0);
        ((Switch) activity.findViewById(R.id.sw_visible)).setChecked(false);
        type(R.id.edt_latitude_decimal, "47.75");
        click(R.id.ll_view_on_chart);
        assertEquals(R.id.mainFragment, screen());
        // View on chart saves the changed latitude but stores the waypoint as visible, even though
        // the switch was just turned off.
        waitFor(() -> stored().get(0).visible && stored().get(0).latitude == 47.75);
        // The map camera is then centred exactly on the edited position.
        waitFor(() -> activity.mainFragment.googleMap.getCameraPosition().target.equals(new LatLng(47.75, -122.25)));
    }

    @Test
    public void j19IconPicker() throws Exception {
        open(R.id.ll_waypoint);
        // Bought up front so the final save is not blocked by the subscription check.
        buy();
        add();
        click(R.id.change_waypoint_icon);
        ((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
        idle();
        // The picker hands back to the form, which is ready again once its name is filled.
        waitFor(() -> !text(R.id.edt_waypoint_name).isEmpty());
        int icon = DataManager.getWaypointIcons()[5];
        // The title image must come from the sixth entry of DataManager.getWaypointIcons, compared
        // by resource id.
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.waypoint_icon_title)).getDrawable()).getCreatedFromResId());
        type(R.id.edt_latitude_decimal, "1");
        type(R.id.edt_longitude_decimal, "2");
        save(1);
        // The stored icon is the resource entry name of that drawable, not its numeric id.
        assertEquals(activity.getResources().getResourceEntryName(icon), stored().get(0).icon);
    }

    /** The three coordinate formats: entry with the hemisphere toggles, storage, and display on edit and in the list. */
    @Test
    public void coordinateFormatsAndHemispheres() throws Exception {
        open(R.id.ll_waypoint);
        buy();
        // Format 1 uses degree and decimal-minute fields, 2 uses degree, minute and second fields,
        // and 0 uses decimal fields, as the field ids below show.
        DataManager.getInstance(app).put("COORDINATE_FORMAT", 1);
        add();
        // One tap on each hemisphere toggle turns north to S and east to W, as the later edit
        // shows.
        click(R.id.txv_latitude_direction_minute);
        click(R.id.txv_longitude_direction_minute);
        type(R.id.edt_latitude_degree, "33");
        type(R.id.edt_latitude_minute, "52.5");
        type(R.id.edt_longitude_degree, "151");
        type(R.id.edt_longitude_minute, "12.75");
        save(1);
        // Worked value: 33 + 52.5 / 60 = 33.875, negated for south.
        assertEquals(-33.875, stored().get(0).latitude, 1e-9);
        // Worked value: 151 + 12.75 / 60 = 151.2125, negated for west.
        assertEquals(-151.2125, stored().get(0).longitude, 1e-9);
        edit(0);
        // Shown back with minutes to three decimals.
        assertEquals("S 33 52.500 W 151 12.750", texts(R.id.txv_latitude_direction_minute, R.id.edt_latitude_degree,
                R.id.edt_latitude_minute, R.id.txv_longitude_direction_minute, R.id.edt_longitude_degree, R.id.edt_longitude_minute));
        back(); // unchanged: no question
        assertEquals(R.id.waypointsFragment, screen());
        waitFor(() -> list().getAdapter().getCount() == 1);
        // In this format the list row shows degrees, minutes with three decimals and the
        // hemisphere letter, latitude first.
        assertEquals("33° 52.500' S, 151° 12.750' W", row(0, R.id.txv_position));
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma decimal separator
        try {
            edit(0);
            // Resaving unchanged under a comma-separator locale must read the displayed minutes
            // back to the same latitude.
            save(1);
            assertEquals(-33.875, stored().get(0).latitude, 1e-9);
        } finally {
            Locale.setDefault(before);
        }

        DataManager.getInstance(app).put("COORDINATE_FORMAT", 2);
        add();
        click(R.id.txv_latitude_direction_second);
        click(R.id.txv_longitude_direction_second);
        // A second tap toggles longitude back to E, so only the latitude ends up negative.
        click(R.id.txv_longitude_direction_second);
        type(R.id.edt_latitude_degree_second, "33");
        type(R.id.edt_latitude_minute_second, "52");
        type(R.id.edt_latitude_second_second, "30");
        type(R.id.edt_longitude_degree_second, "151");
        type(R.id.edt_longitude_minute_second, "12");
        type(R.id.edt_longitude_second_second, "45");
        save(2);
        // Worked value: 33 + 52 / 60 + 30 / 3600 = 33.875, with S giving the minus sign.
        assertEquals(-33.875, stored().get(1).latitude, 1e-9);
        // Worked value: 151 + 12 / 60 + 45 / 3600 = 151.2125, which stays positive for E.
        assertEquals(151.2125, stored().get(1).longitude, 1e-9);
        edit(1);
        // Seconds are shown with one decimal.
        assertEquals("S 33 52 30.0 E 151 12 45.0", texts(R.id.txv_latitude_direction_second,
                R.id.edt_latitude_degree_second, R.id.edt_latitude_minute_second, R.id.edt_latitude_second_second,
                R.id.txv_longitude_direction_second, R.id.edt_longitude_degree_second, R.id.edt_longitude_minute_second, R.id.edt_longitude_second_second));
        back();

        DataManager.getInstance(app).put("COORDINATE_FORMAT", 0);
        add();
        type(R.id.edt_latitude_decimal, "-33.875");
        type(R.id.edt_longitude_decimal, "151.2125");
        save(3);
        // The decimal format stores the typed value exactly, so the tolerance is 0.
        assertEquals(-33.875, stored().get(2).latitude, 0);
        assertEquals(151.2125, stored().get(2).longitude, 0);
    }

    /** By name, by distance from the GPS fix (nearest first), by creation date (oldest first). */
    @Test
    public void sortOrders() {
        // Latitudes 10, 30 and 20 give the distance order. The dates give Bay (Jan 2, 10 AM)
        // before Cove (Jan 2, 9 PM) before Anchor (Jan 3), an order that plain text comparison of
        // these strings would not give.
        store("Bay", 10, "01/02/2024 10:00 AM");
        store("Anchor", 30, "01/03/2024 09:00 AM");
        store("Cove", 20, "01/02/2024 09:00 PM");
        open(R.id.ll_waypoint);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Only the latitude of the fix is set; with all waypoints on one longitude, Anchor (30) is
        // nearest, then Cove (20), then Bay (10).
        here.setLatitude(31);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        String[] orders = {"Distance [Anchor, Cove, Bay]", "Date Created [Bay, Cove, Anchor]", "Name [Anchor, Bay, Cove]"};
        // Sort option indexes to choose in turn; ending on 0 brings back the name order.
        int[] sorts = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            click(R.id.imv_sort);
            String order = orders[i];
            // The label that pick returns must match the start of the expected string.
            assertTrue(order.startsWith(pick(sorts[i])));
            // Re-sorting lands later, so this polls until the names match the bracketed end of the
            // expected string.
            waitFor(() -> order.endsWith(names()));
        }
    }
}
