/*
 * Robolectric tests that drive the place search screen of MainActivity. search opens the screen
 * from the search icon and types a query. tap clicks a result row and then an option in the
 * AlertDialog that row opens, and choose also drains the main looper so the place's asynchronous
 * answer is delivered. The single test checks result counts for two queries and registers a maps
 * activity so Get Directions produces a google.navigation intent. It then checks that Navigate To
 * is gated before buy() and draws a route on the main map after it, and finally that directions
 * still start after the user has left the screen.
 */
package com.mimenia.procharts.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.mimenia.procharts.AppTestCase;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.StatusManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J15: place search lists matching places; directions through Maps, or navigation in the app. */
public class PlaceSearchTest extends AppTestCase {

    /** Taps the result row, then the option of the dialog it opens; the place's answer comes on the main looper. */
    private void tap(ListView list, int row, int option) {
        // Both the position and the id passed are the row index; the row view is built fresh from
        // the adapter because the list is not laid out on screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The row click opened this dialog, so it is the latest one; its list view holds the
        // options.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
    }

    private void choose(ListView list, int row, int option) {
        tap(list, row, option);
        // Idling runs the queued main-looper work, such as the place's answer, so the started
        // intent or the navigation can be checked right after the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView search(MainActivity activity, String text) {
        activity.findViewById(R.id.imv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fails early if the search icon did not move the nav controller to the search screen.
        assertEquals(R.id.placeSearchFragment, activity.navController.getCurrentDestination().getId());
        ((EditText) activity.findViewById(R.id.edt_search)).setText(text);
        // The list is returned without waiting, because results arrive asynchronously and callers
        // poll the adapter count with waitFor.
        return activity.findViewById(R.id.listView);
    }

    @Test
    public void searchListsPlacesAndNavigatesToOne() throws Exception {
        MainActivity activity = startMain().get();
        ListView list = search(activity, "MIAMI");
        // "MIAMI" yields one result; the same list view is then reused for "marina", which yields
        // six.
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("marina");
        waitFor(() -> list.getAdapter().getCount() == 6);
        // Row 4, Miami Beach Marina, is the row that every later choose and tap uses.
        assertEquals("Miami Beach Marina", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.txv_primary)).getText().toString());

        // Get Directions: the maps app's navigation intent
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers an activity and intent filter for google.navigation VIEW intents in the shadow
        // package manager, so the directions intent has somewhere to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        // Option 0 is Get Directions.
        choose(list, 4, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent data carries the chosen place's coordinates to four decimals, and the package
        // pins it to the maps app.
        assertEquals("google.navigation:q=25.7706,-80.1395", intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());

        // Navigate To: unpaid, the subscription alert; after a purchase, navigation on the map
        choose(list, 4, 1);
        assertEquals(app.getString(R.string.subscription_details), PoiJobsTest.text(ShadowDialog.getLatestDialog(), R.id.txv_details));
        // The gate leaves the user on the search screen instead of navigating.
        assertEquals(R.id.placeSearchFragment, activity.navController.getCurrentDestination().getId());
        buy();
        choose(list, 4, 1);
        waitFor(() -> activity.navController.getCurrentDestination().getId() == R.id.mainFragment);
        assertEquals(25.7706, StatusManager.getInstance(app).getNavigationDest().latitude, 1e-4);
        waitFor(() -> activity.mainFragment.googleMap != null && !activity.mainFragment.googleMap.getPolylines().isEmpty());
        List<LatLng> route = activity.mainFragment.navigateLine.getPoints();
        // The second point of the drawn route has the destination's longitude, checked within
        // 1e-4.
        assertEquals(-80.1395, route.get(1).longitude, 1e-4);

        // Get Directions, then back to the map before the place's answer arrives: Maps still opens
        ListView again = search(activity, "marina");
        waitFor(() -> again.getAdapter().getCount() == 6);
        // tap rather than choose: the looper is not idled, so the place's answer is still pending
        // when the screen is left.
        tap(again, 4, 0);
        leaveScreen(activity);
        // Only now is the pending answer delivered, after the nav controller is already back on
        // the main fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.mainFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("google.navigation:q=25.7706,-80.1395", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
