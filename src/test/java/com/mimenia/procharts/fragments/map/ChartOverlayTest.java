/*
 * Checks how chart overlays get their tiles: online they are fetched and written into a cache
 * folder named per overlay, and with DISPLAY_DOWNLOADED set CustomTileProvider reads them back
 * from that folder. The bulk download through TileDownloadManager is checked for its progress
 * dialog, stored tiles, size estimate and warnings. cached builds a tile's file path, and tileX
 * and tileY turn a coordinate into the web-Mercator tile index, so a test can predict which file a
 * map move or a download writes. The overlay is stored in DataManager before the map starts or
 * before its screen is entered again, since the map reads it then.
 */
package com.mimenia.procharts.fragments.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.mimenia.procharts.AppTestCase;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.interfaces.ILoadTile;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.TileDownloadManager;
import com.mimenia.procharts.provider.CustomTileProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** J13 chart overlay tiles, J14 download charts, and the rules of tile paths and size estimate. */
public class ChartOverlayTest extends AppTestCase {

    /**
     * Tiles live at folder/x_y_z.png under the external storage root; cached("GLOBAL", 3, 5, 4)
     * gives prochart_map_data/GLOBAL/3_5_4.png.
     */
    static File cached(String folder, int x, int y, int z) {
        return new File(Environment.getExternalStorageDirectory(), "prochart_map_data/" + folder + "/" + x + "_" + y + "_" + z + ".png");
    }

    /**
     * Zoom z has 2^z columns across 360 degrees; -122.45 at zoom 12 gives 57.55 / 360 * 4096 ≈
     * 654.8, so column 654.
     */
    static int tileX(double lon, int z) {
        return (int) Math.floor((lon + 180) / 360 * (1 << z));
    }

    /**
     * Rows count from the north with the Mercator formula; latitude 0 at zoom 1 gives (1 - ln 1 /
     * π) / 2 * 2 = 1, so a higher latitude gives a smaller row.
     */
    static int tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    /**
     * Stored before startMain so the map adds the matching tile overlay when it is created.
     */
    private MainActivity startWithOverlay(int overlay) {
        DataManager.getInstance(app).put("CHART_OVERLAY", overlay);
        return startMain().get();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return PoiJobsTest.text(dialog, androidx.appcompat.R.id.alertTitle);
    }

    private static void click(View v) {
        v.performClick();
        // performClick queues work on the main looper; idle runs it before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long volleyThreads() {
        // Counts Volley's live network threads; download compares this with the count taken before
        // starting to see that its own queue stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static ProgressBar progressBar(View v) {
        // Depth-first search of the view tree; null when no ProgressBar is found.
        if (v instanceof ProgressBar) return (ProgressBar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ProgressBar bar = progressBar(((ViewGroup) v).getChildAt(i));
            if (bar != null) return bar;
        }
        return null;
    }

    @Test
    public void overlayTilesComeFromTheServerIntoTheCache() throws Exception {
        MainActivity activity = startWithOverlay(3);
        // Overlay 3 gives the map exactly one tile overlay.
        assertEquals(1, activity.mainFragment.googleMap.getTileOverlays().size());
        PoiJobsTest.moveTo(activity.mainFragment, 37.81, -122.45, 12);
        File tile = cached("GLOBAL", tileX(-122.45, 12), tileY(37.81, 12), 12);
        // Moving the camera makes the map ask for the tile under that point; the test waits until
        // the GLOBAL file for it is written and not empty.
        waitFor(() -> tile.length() > 0);

        // NOAA (RNC), picked in the chart settings, comes over https from its own host
        DataManager.getInstance(app).put("CHART_OVERLAY", 1);
        // Entering chart settings and going back rebuilds the map's overlay from the newly stored
        // value 1.
        click(activity.findViewById(R.id.ll_chart));
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        PoiJobsTest.moveTo(activity.mainFragment, 37.81, -122.45, 12);
        File rnc = cached("NOAA_RNC", tileX(-122.45, 12), tileY(37.81, 12), 12);
        waitFor(() -> rnc.length() > 0);

        DataManager.getInstance(app).put("DISPLAY_DOWNLOADED", true);
        // Offline, the provider for overlay 3 serves the cached file's exact bytes, and it returns
        // null for a tile with no file.
        CustomTileProvider provider = new CustomTileProvider(3, false);
        assertArrayEquals(Files.readAllBytes(tile.toPath()), provider.getTile(tileX(-122.45, 12), tileY(37.81, 12), 12).data);
        assertNull(provider.getTile(0, 0, 3));
    }

    /** GLOBAL's tiles come over http, NOAA (ENC)'s over https. */
    @Test
    public void downloadChartsStoresEachTileWithProgress() throws Exception {
        // One download per overlay: GLOBAL first, then, after storing 2 and returning to the map,
        // NOAA_ENC.
        MainActivity activity = startWithOverlay(3);
        download(activity, 3, "GLOBAL");
        DataManager.getInstance(app).put("CHART_OVERLAY", 2);
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        download(activity, 2, "NOAA_ENC");
    }

    private void download(MainActivity activity, int overlay, String folder) throws Exception {
        PoiJobsTest.moveTo(activity.mainFragment, 37.81, -122.45, 16);
        click(activity.findViewById(R.id.ll_chart)); // leaving the map stores its area for the download
        // Thread count before the download starts, so the download's own queue can be seen to
        // stop.
        long threads = volleyThreads();
        click(activity.findViewById(R.id.rl_download_charts));
        assertEquals(app.getString(R.string.cache_tiles_alert), PoiJobsTest.text(latestAlert(), R.id.txv_details));
        // The positive button starts the tile list request and shows the progress dialog.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));

        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        waitFor(() -> !hud.isShowing());
        // A progress of 100 once the dialog has closed shows every tile of the list was counted.
        assertEquals(100, progressBar(hud.getWindow().getDecorView()).getProgress()); // every tile of the list stored
        waitFor(() -> volleyThreads() <= threads); // the download's request queue is stopped
        DataManager data = DataManager.getInstance(app);
        // The zoom 15 tile range is rebuilt from the stored cache bounds; y0 comes from the
        // maximum latitude because rows grow southward, and every tile of the rectangle must be on
        // disk.
        int z = 15, x0 = tileX(data.getValue("MAP_CACHE_MIN_LONGITUDE_KEY", 0f), z), x1 = tileX(data.getValue("MAP_CACHE_MAX_LONGITUDE_KEY", 0f), z);
        int y0 = tileY(data.getValue("MAP_CACHE_MAX_LATITUDE_KEY", 0f), z), y1 = tileY(data.getValue("MAP_CACHE_MIN_LATITUDE_KEY", 0f), z);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) assertTrue(cached(folder, x, y, z).length() > 0);
        }

        DataManager.getInstance(app).put("DISPLAY_DOWNLOADED", true);
        // With DISPLAY_DOWNLOADED set, the provider for the same overlay returns the first
        // downloaded tile's bytes.
        assertArrayEquals(Files.readAllBytes(cached(folder, x0, y0, z).toPath()), new CustomTileProvider(overlay, false).getTile(x0, y0, z).data);
    }

    /** The HUD closes once every zoom level's list is in, also when a list is refused or has no url array. */
    @Test
    public void downloadHudClosesWhenATileListFails() {
        MainActivity activity = startMain().get();
        // Both rounds must close the dialog, first with an empty URL prefix and then with a real
        // one.
        for (String prefix : new String[]{"", "http://tileserver.example/tiles/"}) { // an empty prefix is refused
            TileDownloadManager download = new TileDownloadManager();
            // A box about 0.0001 degrees on a side at zooms 20 and 21 keeps the tile list tiny.
            download.minLat = 37.81;
            download.maxLat = 37.8101;
            download.minLon = -122.45;
            download.maxLon = -122.4499;
            download.minZoom = 20;
            download.maxZoom = 21; // the stand-in lists no tiles above zoom 20
            download.urlPrefix = prefix;
            download.urlSuffix = ".png";
            download.prefix = "GLOBAL";
            download.calculateTilesForMapBounds();
            download.acquireTileList(activity);
            // acquireTileList shows the dialog at once; the wait then needs it to close in both
            // rounds.
            Dialog hud = ShadowDialog.getLatestDialog();
            assertTrue(hud.isShowing());
            waitFor(() -> !hud.isShowing());
        }
    }

    @Test
    public void overlayTilePathsAreTheDownloadFolders() throws Exception {
        DataManager data = DataManager.getInstance(app);
        data.put("DISPLAY_DOWNLOADED", true);
        // the folders each overlay is cached under, for 1, 2, 3 and 8 the bulk download's (ChartFragment/MainFragment getPrefix)
        String[] folders = {null, "NOAA_RNC", "NOAA_ENC", "GLOBAL", null, "MINEAPOLIS_AREA", null, null, "USGS_TOPO"};
        // Each mode gets a one-byte tile holding its own number, so a tile read from the wrong
        // folder would give a different byte; swapping x and y (5, 3, 4) finds no file, confirming
        // x comes first in the name.
        for (int mode : new int[]{1, 2, 3, 5, 8}) {
            File tile = cached(folders[mode], 3, 5, 4);
            tile.getParentFile().mkdirs();
            Files.write(tile.toPath(), new byte[]{(byte) mode});
            assertArrayEquals(new byte[]{(byte) mode}, new CustomTileProvider(mode, false).getTile(3, 5, 4).data);
            assertNull(new CustomTileProvider(mode, false).getTile(5, 3, 4));
        }
        // Mode 6 reads none of the folders written above.
        assertNull(new CustomTileProvider(6, false).getTile(3, 5, 4)); // OpenStreetMap keeps its own folder
        // online, the ENC tile comes from its server into the ENC folder
        data.put("DISPLAY_DOWNLOADED", false);
        // With DISPLAY_DOWNLOADED off, overlay 2 fetches the tile over the network and writes it
        // into NOAA_ENC, replacing the byte written above.
        byte[] online = new CustomTileProvider(2, false).getTile(3, 5, 4).data;
        assertArrayEquals(online, Files.readAllBytes(cached("NOAA_ENC", 3, 5, 4).toPath()));
        // a tile load that fails (no URL for mode 0) still finishes
        int[] loading = {0};
        CustomTileProvider none = new CustomTileProvider(0, false);
        none.setListener(new ILoadTile() {
            public void onStarted() { loading[0]++; }
            public void onFinished() { loading[0]--; }
        });
        none.getTile(3, 5, 4);
        assertEquals(0, loading[0]);
    }

    @Test
    public void downloadChecksSizeEstimateAndWarnings() {
        // Bounds cover nearly the whole Mercator world, from the default minimum zoom up to zoom
        // 2.
        TileDownloadManager world = new TileDownloadManager();
        world.minLat = -85;
        world.maxLat = 85;
        world.minLon = -180;
        world.maxLon = 179.9;
        world.maxZoom = 2;
        String[] estimate = world.calculateTilesForMapBounds();
        // The estimate comes back as strings: the tile count, then megabytes.
        assertEquals("21", estimate[0]); // 1 + 4 + 16 tiles
        // 21 * 35 / 1024 ≈ 0.718 MB.
        assertEquals(21 * 35 / 1024.0, Double.parseDouble(estimate[1]), 1e-4); // 35 KB a tile, in MB

        // Overlay 5 gets a warning title from the download button rather than the download alert.
        MainActivity activity = startWithOverlay(5);
        View download = activity.findViewById(R.id.imv_download);
        click(download);
        assertEquals(app.getString(R.string.cache_tiles_warning), title(latestAlert()));

        DataManager.getInstance(app).put("CHART_OVERLAY", 3);
        // A one-degree box gets one size message after confirming; the four-degree box below gets
        // the other one.
        StatusManager.getInstance(app).saveMapCache(37, -123, 38, -122);
        click(download);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.cache_tiles__size_exceed_warning), PoiJobsTest.text(latestAlert(), R.id.txv_details));
        StatusManager.getInstance(app).saveMapCache(35, -125, 39, -121);
        click(download);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getString(R.string.cache_tiles_size_exceed), PoiJobsTest.text(latestAlert(), R.id.txv_details));

        // With no active network the button shows the network warning before anything else.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(download);
        assertEquals(app.getString(R.string.network_warning), title(latestAlert()));
    }
}
