/*
 * Robolectric test of the track list reached from the drawer, built on ScreenTestCase helpers such
 * as open, click, pick, press and db. storeBundle writes two Track rows and a TrackBundle whose
 * trackIds joins their generated ids. The test stores two bundles, renames the first, and displays
 * then removes the second on the map, finding its dashed line with displayLine. Last, it deletes
 * both bundles and checks that their tracks go with them, even when a track named by a bundle has
 * already been deleted.
 */
package com.mimenia.procharts.fragments.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.ScreenTestCase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** J20: the track list reached through the drawer: rename, display on the map and remove, delete. */
public class TracksTest extends ScreenTestCase {

    /** Taps a row of the track list, then an option of the dialog it opens, and returns the option's text. */
    String choose(int row, int option) {
        // The list is looked up on every call because the test reopens the screen between calls.
        ListView list = activity.findViewById(R.id.listView);
        // Waits until the wanted row exists before clicking it.
        waitFor(() -> list.getAdapter().getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle();
        return pick(option);
    }

    /** The displayed bundle's dashed line on the map. */
    Polyline displayLine() {
        for (Polyline line : activity.mainFragment.googleMap.getPolylines()) {
            // Only a line with a stroke pattern counts, so unpatterned polylines are skipped.
            if (line.getPattern() != null) {
                return line;
            }
        }
        // Null means no bundle is displayed, as asserted after Remove from Screen.
        return null;
    }

    /** Stores a bundle of two points at latitude lat. */
    void storeBundle(int lat) {
        TrackBundle bundle = new TrackBundle();
        // The ids are appended with a comma before every id but the first; for example, generated
        // ids 5 and 6 give "5,6".
        bundle.trackIds = "";
        for (int i = 0; i < 2; i++) {
            Track t = new Track();
            t.latitude = lat;
            t.longitude = i;
            bundle.trackIds += (i == 0 ? "" : ",") + db(() -> data().trackDao().insertTrack(t));
        }
        // The day comes from lat % 10, so 41 gives "01/01/2024" and 42 gives "01/02/2024"; this
        // works only for single-digit results.
        bundle.create_date = "01/0" + lat % 10 + "/2024";
        bundle.sec = 1;
        db(() -> data().trackBundleDao().insertTrackBundle(bundle));
    }

    @Test
    public void j20RenameDisplayRemoveDelete() {
        storeBundle(41);
        storeBundle(42);
        open(R.id.ll_tracks);
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the bundle stored at latitude 41.
        assertEquals("01/01/2024 #1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txv_track_detail)).getText());

        assertEquals("Rename Track", choose(0, 1));
        EditText name = find(dialog().getWindow().getDecorView(), EditText.class);
        assertEquals("01/01/2024 #1", name.getText().toString());
        name.setText("Harbour run");
        press(DialogInterface.BUTTON_POSITIVE);
        // The rename is saved asynchronously, so the test polls the first stored bundle's name.
        waitFor(() -> "Harbour run".equals(db(() -> data().trackBundleDao().getTrackBundleList().get(0).name)));

        // Option 2 reads Display on Screen for a hidden bundle and Remove from Screen for a shown
        // one.
        assertEquals("Display on Screen", choose(1, 2));
        assertEquals(R.id.mainFragment, screen());
        waitFor(() -> displayLine() != null);
        // The displayed line holds the latitude-42 bundle's two points in stored order.
        assertEquals(Arrays.asList(new LatLng(42, 0), new LatLng(42, 1)), displayLine().getPoints());

        // The display step navigated to the map, so the list is reopened from the drawer.
        click(R.id.ll_tracks);
        assertEquals("Remove from Screen", choose(1, 2));
        assertEquals(R.id.mainFragment, screen());
        assertNull(displayLine());

        click(R.id.ll_tracks);
        // Deleting row 0 removes the renamed latitude-41 bundle and its two tracks, leaving the
        // two tracks at latitude 42.
        assertEquals("Delete", choose(0, 0));
        waitFor(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        List<Track> left = db(() -> data().trackDao().getTrackList());
        assertEquals(2, left.size());
        assertEquals(42, left.get(0).latitude, 0);
        assertEquals(42, left.get(1).latitude, 0);

        db(() -> {
            data().trackDao().deleteTrack(left.get(0)); // a bundle naming a track that is gone still deletes
            return null;
        });
        // The remaining bundle now names one missing track; the list and the track table must both
        // end empty.
        assertEquals("Delete", choose(0, 0));
        waitFor(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() == 0);
        assertTrue(db(() -> data().trackDao().getTrackList()).isEmpty());
    }
}
