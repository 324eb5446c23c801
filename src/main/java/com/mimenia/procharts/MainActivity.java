/*
 * Builds the app's single window and turns drawer taps into navigation. onCreate hands this
 * activity to the UI, billing and subscription singletons, links toolbar and drawer with an
 * ActionBarDrawerToggle, registers as the drawer fragment's listener and takes the NavController
 * from the nav host. Each drawer row maps to one destination through openScreen, which clears back
 * to the map first. Purchase screen results go to the shared billing processor before super.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.mimenia.procharts.fragments.DrawerFragment;
import com.mimenia.procharts.fragments.map.MainFragment;
import com.mimenia.procharts.manager.BillingManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;

/**
 * Hosts every screen: toolbar, navigation drawer and the navigation graph's host.
 */
public class MainActivity extends BaseActivity implements DrawerFragment.FragmentDrawerListener {

    public static final int REQUEST_CODE = 111;

    public Toolbar toolbar;
    public NavController navController;
    public ActionBarDrawerToggle mDrawerToggle;
    public MainFragment mainFragment;
    DrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIManager.getInstance().setmActivity(this);
        BillingManager.getInstance().setmActivity(this);
        SubscriptionManager.getInstance().setContext(this);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Declared in activity_main, so it exists once setContentView has run; without it setUp
        // would throw.
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawerFragment.setDrawerListener(this);

        // The cast needs a NavHostFragment in nav_host_fragment, and openScreen uses this
        // controller for every drawer choice.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        // Without the permission this starts the permission request and returns false; the result
        // is not needed here.
        GPSTracker.getInstance(this).canGetLocation();
    }

    /** The store's purchase screen answers here; the billing library reads and checks its result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingProcessor billingProcessor = BillingManager.getInstance().billingProcessor;
        // A processor not yet created, or a result it does not claim, goes to super so fragments
        // still get their own results.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDrawerItemSelected(View view) {
        switch (view.getId()) {
            case R.id.ll_waypoint:
                openScreen(R.id.waypointsFragment, null);
                break;
            case R.id.ll_tracks:
                openScreen(R.id.tracksFragment, null);
                break;
            case R.id.ll_poi:
                openScreen(R.id.poiFragment, null);
                break;
            case R.id.ll_chart:
                openScreen(R.id.chartFragment, null);
                break;
            case R.id.ll_general:
                openScreen(R.id.generalFragment, null);
                break;
            case R.id.ll_account:
                openScreen(R.id.accountFragment, null);
                break;
            case R.id.ll_help:
                openScreen(R.id.helpFragment, null);
                break;
            case R.id.ll_usermanual:
                Bundle bundle = new Bundle();
                // The title's string id goes under "type" and the page address under "url".
                bundle.putInt("type", R.string.user_manual);
                bundle.putString("url", "http://www.chartvendor.example/charts/user-manual/");
                openScreen(R.id.helpwebviewFragment, bundle);
                break;
        }
        // Runs after every tap, also for an id no case matches.
        drawerFragment.closeDrawer();
    }

    /**
     * Screens opened from the drawer sit right above the map, and lose the map's toolbar view.
     */
    private void openScreen(int destinationId, Bundle bundle) {
        UIManager.getInstance().removeCustomActionBar();
        // Inclusive false keeps mainFragment and drops everything above it, so drawer screens
        // never pile up: tracks then waypoints leaves map then waypoints, and Back goes straight
        // to the map.
        navController.popBackStack(R.id.mainFragment, false);
        navController.navigate(destinationId, bundle);
    }
}
