package com.mimenia.procharts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.mimenia.procharts.fragments.map.PoiManager;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;
import com.mimenia.procharts.manager.BillingManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SensorUtils;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.DatabaseAccess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Base of the job tests: the API stand-in server on port 80 (fresh accounts each test), the app's
 * singletons dropped between tests, the Play Store's billing stand-in, helpers to sign in, wait for the network and report a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String EMAIL = "skipper@boat.example";
    protected static final String PASSWORD = "secret1";
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        ApiServer.start(80);
        ApiServer.reset();
        for (Class<?> c : new Class<?>[]{DataManager.class, UIManager.class, BillingManager.class,
                SubscriptionManager.class, StatusManager.class, SensorUtils.class, ApiManager.class,
                GPSTracker.class, AppDatabase.class, DatabaseAccess.class, TrackManager.class,
                WaypointManager.class, PoiManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlayStoreBilling.install(app);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the account on the server and signs in through ApiManager, which stores the profile. */
    protected void signIn() {
        boolean[] done = new boolean[2];
        ApiManager.getInstance(app).createAccount(EMAIL, PASSWORD, listener(done, 0));
        waitFor(() -> done[0]);
        ApiManager.getInstance(app).signIn(EMAIL, PASSWORD, listener(done, 1));
        waitFor(() -> done[1]);
    }

    /** Signs in and starts MainActivity with its map screen. */
    protected ActivityController<MainActivity> startMain() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Leaves the current screen at once, before anything already posted to the main thread runs. */
    protected static void leaveScreen(MainActivity main) {
        main.navController.popBackStack();
        main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
    }

    /** Reports a purchase the way the billing library does, through BillingManager's callback. */
    protected void reportPurchase(String productId) throws Exception {
        String data = new JSONObject().put("productId", productId).put("purchaseToken", "token-" + productId)
                .put("orderId", "order-1").put("purchaseTime", System.currentTimeMillis()).toString();
        BillingManager.getInstance().onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(data, "signature")));
    }

    /** Billing reports a purchase; the account is refreshed until the subscription is in force. */
    protected void buy() throws Exception {
        reportPurchase("com.miratrex.procharts.1m");
        long[] next = {0};
        waitFor(() -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 300;
                SubscriptionManager.getInstance().refreshAccount();
            }
            return !SubscriptionManager.getInstance().validateExpiration();
        });
    }

    private static ApiListener listener(boolean[] done, int i) {
        return new ApiListener() {
            @Override
            public void successCallback(JSONObject message) {
                done[i] = true;
            }

            @Override
            public void successCallback(String message) {
                done[i] = true;
            }

            @Override
            public void errorCallback(String message) {
                throw new AssertionError(message);
            }
        };
    }
}
