/*
 * Starts MainActivity signed in and checks that it opens on the map with a map object and an
 * action bar. Then, for each drawer row, the test opens the drawer, taps the row and steps the
 * drawer's closing frames by hand. It checks the new destination and that the drawer has fully
 * closed. The last screen opened must be a web page, and back must return to the map.
 */
package com.mimenia.procharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import java.time.Duration;

/** J4: the main screen starts on the map; each drawer row opens its screen and closes the drawer. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void drawerOpensEachScreen() {
        MainActivity activity = startMain().get();
        assertEquals(R.id.mainFragment, activity.navController.getCurrentDestination().getId());
        assertNotNull(activity.mainFragment.googleMap);
        assertNotNull(activity.getSupportActionBar());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Each pair holds a drawer row and the destination it must open. The last row is
        // ll_settings, so the title and URL checks after the loop apply to the screen it opened.
        int[][] rows = {{R.id.ll_waypoint, R.id.waypointsFragment}, {R.id.ll_tracks, R.id.tracksFragment},
                {R.id.ll_poi, R.id.poiFragment}, {R.id.ll_chart, R.id.chartFragment},
                {R.id.ll_general, R.id.generalFragment}, {R.id.ll_account, R.id.accountFragment},
                {R.id.ll_help, R.id.helpFragment}, {R.id.ll_usermanual, R.id.helpwebviewFragment},
                {R.id.ll_settings, R.id.helpwebviewFragment}};
        for (int[] row : rows) {
            // Passing false skips the animation, so the drawer is open at once.
            drawer.openDrawer(Gravity.LEFT, false);
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
            assertTrue(activity.findViewById(row[0]).isShown());
            activity.findViewById(row[0]).performClick();
            // 40 frames of 16 ms give 640 ms of looper time, and computeScroll is called by hand
            // each frame to move the drawer's slide on.
            for (int frame = 0; frame < 40; frame++) { // the frames that run the drawer's slide
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll();
            }
            assertEquals(row[1], activity.navController.getCurrentDestination().getId());
            // isDrawerVisible is false only when the drawer has fully closed, not while it is
            // still sliding.
            assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
        }
        assertEquals("User Manual", activity.toolbar.getTitle().toString());
        WebView web = findWebView(activity.findViewById(R.id.nav_host_fragment));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/user-manual/"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.mainFragment, activity.navController.getCurrentDestination().getId());
    }

    private static WebView findWebView(android.view.View v) {
        // Depth-first search that returns the first WebView in child order, or null if there is
        // none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
