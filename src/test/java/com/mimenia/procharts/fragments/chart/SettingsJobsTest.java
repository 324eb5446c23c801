/*
 * Drives the chart-settings, POI-layer and general-settings screens through ScreenTestCase's taps
 * and checks both what each screen shows and what DataManager stores. The helpers stored and on
 * read settings back with defaults that no choice on these screens stores as an int (-1) or that
 * match an unset switch (false), so a refused or missing write is visible. choose opens a list,
 * taps a row and runs the delayed return; checked reads which list row is marked; shared reads the
 * CSV a share intent points at. Stored values are put before open, because the screens read them
 * when they are created.
 */
package com.mimenia.procharts.fragments.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.ScreenTestCase;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.Waypoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J21-J25: POI layers, chart settings, CSV export, delete all charts and general settings, from the drawer. */
public class SettingsJobsTest extends ScreenTestCase {

    /**
     * Reads an int setting, or -1 if none was stored; j22 relies on the -1 to show that declining
     * the subscription stored no overlay.
     */
    int stored(String key) {
        return DataManager.getInstance(app).getValue(key, -1);
    }

    /**
     * A flag that was never stored reads as false, which is the state the POI and display switches
     * start in.
     */
    boolean on(String key) {
        return DataManager.getInstance(app).getValue(key, false);
    }

    /** Opens a setting's list from its row and taps an option; the list returns by itself. */
    void choose(int row, int option) {
        // The row opens a list screen; option is a zero-based position in that list.
        click(row);
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, option, option);
        // idle runs the row's click; settle then moves the clock on so the screen's delayed return
        // fires, and without it the next click would look for its view on the list screen.
        idle();
        settle();
    }

    /** The text of the list row carrying the check mark. */
    String checked() {
        // Each row is built fresh through the adapter, so every position is checked whether or not
        // the ListView has laid it out.
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.txv_check).getVisibility() == View.VISIBLE) {
                return ((TextView) row.findViewById(R.id.txv_title)).getText().toString();
            }
        }
        // null when no row shows the check mark, which makes settingsStoredAsPositions fail with a
        // null value.
        return null;
    }

    /** The file the latest share intent streams, through the FileProvider's cache-path. */
    String shared(String name) throws Exception {
        // The export queries the database first and shares afterwards, so wait until the activity
        // has recorded a started intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT, so the
        // send intent is unwrapped first.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI is the provider's authority plus its cache segment, so the file is
        // expected directly in the app's cache dir under name.
        assertEquals(Uri.parse("content://com.mimenia.procharts.provider/cache/" + name), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Bytes are turned into a String with the platform default charset.
        return new String(Files.readAllBytes(new File(app.getCacheDir(), name).toPath()));
    }

    @Test
    public void j21PoiLayers() {
        // Entries at the same index in keys and switches belong together; the key strings must
        // match what the screen writes, spelling included.
        String[] keys = {"TIDES", "CURRENTS", "AIDS_TO_NAVIGATION", "OBSTRCUTIONS"};
        int[] switches = {R.id.sw_tides, R.id.sw_currents, R.id.sw_aids_to_navigation, R.id.sw_obstructions};
        open(R.id.ll_poi);
        // Every switch starts unchecked, and a single tap both checks it and stores true under its
        // key.
        for (int i = 0; i < 4; i++) {
            assertFalse(((Switch) activity.findViewById(switches[i])).isChecked());
            click(switches[i]);
            assertTrue(keys[i], on(keys[i]));
        }
        // Currents is switched off again, then the POI screen is reopened from the drawer so the
        // switches are rebuilt from storage: only index 1 should be off.
        click(R.id.sw_currents);
        click(R.id.ll_poi);
        for (int i = 0; i < 4; i++) {
            assertEquals(keys[i], i != 1, ((Switch) activity.findViewById(switches[i])).isChecked());
            assertEquals(i != 1, on(keys[i]));
        }
    }

    @Test
    public void j22ChartSettingsAndTheMap() throws Exception {
        open(R.id.ll_chart);
        // The labels a fresh install shows with nothing stored.
        assertEquals("Satellite None Green 30 Seconds",
                texts(R.id.txv_base_map_layer, R.id.txv_chart_overlay, R.id.txv_track_line, R.id.txv_track_frequency));
        // Position 1 of the base map list is the one later shown as Hybrid.
        choose(R.id.rl_base_map_layer, 1);
        // Overlay position 2 is paid, so instead of storing it the choice opens the subscription
        // alert.
        choose(R.id.rl_chart_overlay, 2);
        assertEquals(activity.getString(R.string.subscription_details), details());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the alert leaves CHART_OVERLAY unwritten, so it still reads -1.
        assertEquals(-1, stored("CHART_OVERLAY"));
        // back leaves the list; buy then makes the account subscribed so the same choice goes
        // through.
        back();
        buy();
        choose(R.id.rl_chart_overlay, 2);
        click(R.id.sw_show_heading);
        click(R.id.sw_display_downloaded);
        // Position 9 of the colour list is Red and position 0 of the frequency list is 1 Second,
        // as the next assertions show.
        choose(R.id.rl_track_line_color, 9);
        choose(R.id.rl_track_frequency, 0);
        // After each delayed return the app is on the chart settings screen, not on a list.
        assertEquals(R.id.chartFragment, screen());
        assertEquals("Hybrid OpenStreetMap Red 1 Second",
                texts(R.id.txv_base_map_layer, R.id.txv_chart_overlay, R.id.txv_track_line, R.id.txv_track_frequency));
        // Each list setting is stored as its position (for example 9 for Red), not as its label.
        assertEquals("1 2 9 0 true true", stored("BASEMAP") + " " + stored("CHART_OVERLAY") + " " + stored("TRACK_LINE_COLOR") + " "
                + stored("TRACK_FREQUENCY") + " " + on("SHOW_HEADING_LINE") + " " + on("DISPLAY_DOWNLOADED"));

        back();
        // Back on the map the settings have taken effect: the hybrid map type and one tile overlay
        // for the chosen chart overlay.
        GoogleMap map = activity.mainFragment.googleMap;
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());
        View mapView = activity.findViewById(R.id.map_container); // a tap on the boat, at the map's center
        // A DOWN then an UP at the center of the map container is a tap on the boat marker;
        // because SHOW_HEADING_LINE was switched on above, its menu's first item offers to disable
        // the line.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        }
        idle();
        assertEquals("Disable Heading Line", dialog().getListView().getAdapter().getItem(0));
        pick(3); // Cancel
        // Tracking is turned on and off again; while on, its line takes the colour stored at
        // position 9.
        click(R.id.imv_track);
        assertEquals(Color.RED, TrackManager.getInstance().trackLine.getColor());
        click(R.id.imv_track);
    }

    /** J23 and the CSV contents: a header, then each stored row, text quoted. */
    @Test
    public void j23ExportCsv() throws Exception {
        // A name holding a quote and a comma exercises the CSV quoting; Gson's lenient parsing
        // accepts the unquoted field names and single quotes.
        Waypoint w = new Gson().fromJson("{name:'Dock \"A\", west',latitude:47.5,longitude:-122.25,depth:3,note:'',icon:'waypoint_icon3',"
                + "visible:true,create_date:'01/02/2024 10:00 AM',modified_date:'01/03/2024 10:00 AM'}", Waypoint.class);
        db(() -> data().waypointDao().insertWaypoint(w));
        Track track = new Gson().fromJson("{latitude:41.5,longitude:2,create_date:'01/02/2024',create_time:'10:00:05',"
                + "bundleName:'01/02/2024 #1 (1KB)'}", Track.class);
        db(() -> data().trackDao().insertTrack(track));
        open(R.id.ll_chart);

        activity.findViewById(R.id.rl_export_waypoints).performClick();
        // The screen is left while the query runs, so the share has to be started even after the
        // fragment is gone.
        leaveScreen(activity); // before the export's query returns
        // In the expected CSV each text field is quoted with inner quotes doubled, numbers stay
        // bare, depth 3 prints as 3.0, and the id is 1 because this is the table's only row.
        assertEquals("id,name,latitude,longitude,depth,note,visible,icon,create_date,modified_date\n"
                + "1,\"Dock \"\"A\"\", west\",47.5,-122.25,3.0,\"\",true,\"waypoint_icon3\",\"01/02/2024 10:00 AM\",\"01/03/2024 10:00 AM\"\n", shared("waypoints.csv"));
        // The chart settings screen is opened again from the drawer because leaveScreen navigated
        // away.
        click(R.id.ll_chart);
        activity.findViewById(R.id.rl_export_tracks).performClick();
        leaveScreen(activity);
        assertEquals("id,latitude,longitude,create_date,create_time,bundleName\n"
                + "1,41.5,2.0,\"01/02/2024\",\"10:00:05\",\"01/02/2024 #1 (1KB)\"\n", shared("tracks.csv"));
    }

    @Test
    public void j24DeleteAllCharts() throws Exception {
        // One tile in each of three folders, so the delete has to empty the whole root.
        File root = new File(Environment.getExternalStorageDirectory(), "prochart_map_data");
        for (String dir : new String[]{"NOAA_RNC", "USGS_TOPO", "OPENSTREET_MAP"}) {
            new File(root, dir).mkdirs();
            assertTrue(new File(root, dir + "/3_5_4.png").createNewFile());
        }
        open(R.id.ll_chart);
        click(R.id.rl_delete_all_charts);
        assertEquals(activity.getString(R.string.delete_all_charts_details), details());
        // Clicking the button directly does not idle the looper; runOneTask then runs just the
        // task's start, so the progress dialog is still up when the screen is left.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click starts the task
        leaveScreen(activity); // before the task is done
        Dialog hud = ShadowDialog.getLatestDialog();
        // The first TextView in the dialog's view tree carries its label.
        assertEquals("Deleting Charts", find(hud.getWindow().getDecorView(), TextView.class).getText().toString());
        // The task ends with a Complete toast; by then the dialog is dismissed and the root holds
        // no entries at all, folders included.
        waitFor(() -> "Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hud.isShowing());
        assertEquals(0, root.list().length);
    }

    @Test
    public void j25GeneralSettings() {
        open(R.id.ll_general);
        assertEquals("MPH Statute Miles True North Decimal",
                texts(R.id.txv_speed, R.id.txv_distance, R.id.txv_heading_orientation, R.id.txv_coordinate_format));
        // Positions 2, 1, 1, 1 map to Knots, Kilometers, Magnetic North and Degrees Minutes.
        choose(R.id.rl_speed, 2);
        choose(R.id.rl_distance, 1);
        choose(R.id.rl_heading_orientation, 1);
        choose(R.id.rl_coordinate_format, 1);
        // After the delayed returns the general settings screen is current again.
        assertEquals(R.id.generalFragment, screen());
        assertEquals("Knots Kilometers Magnetic North Degrees Minutes",
                texts(R.id.txv_speed, R.id.txv_distance, R.id.txv_heading_orientation, R.id.txv_coordinate_format));
        assertEquals("2 1 1 1", stored("SPEED") + " " + stored("DISTANCE") + " " + stored("HEADING_ORIENTATION") + " " + stored("COORDINATE_FORMAT"));
        back();
        // Back on the map, the top-left corner uses the stored speed unit and the top-right the
        // degrees-minutes format, with the position still at 0, 0.
        assertTrue(text(R.id.txv_topLeft), text(R.id.txv_topLeft).endsWith(" knots"));
        assertTrue(text(R.id.txv_topRight), text(R.id.txv_topRight).matches("0° 0\\.000' N\\s*0° 0\\.000' E"));
    }

    /** Each list setting is stored as its position: the stored position shows as that entry on the screen and in the list. */
    @Test
    public void settingsStoredAsPositions() {
        // The same index in keys, positions, rows, texts and shown describes one setting.
        String[] keys = {"BASEMAP", "CHART_OVERLAY", "TRACK_LINE_COLOR", "TRACK_FREQUENCY", "SPEED", "DISTANCE", "HEADING_ORIENTATION", "COORDINATE_FORMAT"};
        int[] positions = {2, 3, 11, 5, 2, 2, 2, 2};
        int[] rows = {R.id.rl_base_map_layer, R.id.rl_chart_overlay, R.id.rl_track_line_color, R.id.rl_track_frequency,
                R.id.rl_speed, R.id.rl_distance, R.id.rl_heading_orientation, R.id.rl_coordinate_format};
        int[] texts = {R.id.txv_base_map_layer, R.id.txv_chart_overlay, R.id.txv_track_line, R.id.txv_track_frequency,
                R.id.txv_speed, R.id.txv_distance, R.id.txv_heading_orientation, R.id.txv_coordinate_format};
        String[] shown = {"Road", "Terrain", "Yello", "60 Seconds", "Knots", "Nautical Miles", "GPS", "Degrees Minutes Seconds"};
        // Written before open so each screen reads these values when created.
        for (int i = 0; i < 8; i++) {
            DataManager.getInstance(app).put(keys[i], positions[i]);
        }
        open(R.id.ll_chart);
        for (int i = 0; i < 8; i++) {
            // Indexes 0 to 3 are on the chart settings screen; from index 4 the general screen is
            // opened through its drawer row.
            if (i == 4) {
                click(R.id.ll_general);
            }
            assertEquals(shown[i], text(texts[i]));
            click(rows[i]);
            // Opening the list marks the stored position; back then returns without choosing
            // anything.
            assertEquals(shown[i], checked());
            back();
        }
    }
}
