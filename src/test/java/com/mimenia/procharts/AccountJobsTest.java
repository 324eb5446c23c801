/*
 * Robolectric tests drive the login, account creation and forgotten-password screens, and
 * MainActivity's account screen, against the server that AppTestCase starts. They check the
 * toasts, the next screen, the values stored in DataManager, and the server's state through direct
 * ApiManager calls. Network answers arrive on other threads, so every check goes through waitFor:
 * answer turns a callback into a value, and clickAndWait waits until the progress dialog closes.
 * The account tests must call openAccount first, because text and clickAndWait read the main field
 * it sets.
 */
package com.mimenia.procharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.manager.ApiListener;
import com.mimenia.procharts.manager.ApiManager;

import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.model.Waypoint;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** J1-J3 and J26-J31: sign in, account, billing and waypoint sync against the API stand-in. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toastAfterClick(Activity a, int id) {
        // Resetting first keeps an older toast from being read as the answer to this click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // The toast arrives only after the network answer, so the looper is run until one exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertOpens(Activity a, Class<?> next) {
        // The screen finishes itself after starting the next one, so the started intent is read
        // only once isFinishing holds.
        waitFor(a::isFinishing);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
    }

    /** Taps a view of one screen and starts the screen it asks for, as the system would. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // Robolectric only records the started intent, so the next activity is built from it and
        // taken through setup to the resumed state.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static LoginActivity login() {
        // Each call builds a new login screen, which reads the stored values again.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private DataManager data() {
        // AppTestCase drops the singletons before each test, so the instance is fetched on each
        // use rather than kept.
        return DataManager.getInstance(app);
    }

    @Test
    public void j1SignIn() {
        // The account is made on the server through the API first, so the login screen has
        // something to sign in to.
        answer(l -> ApiManager.getInstance(app).createAccount(EMAIL, PASSWORD, l));
        LoginActivity login = login();
        type(login, R.id.edt_email, EMAIL);
        type(login, R.id.edt_password, "wrong");
        assertEquals("Incorrect password.", toastAfterClick(login, R.id.txv_login));
        // A refused sign-in must not mark the user as logged in.
        assertFalse(data().getValue(DataManager.IS_LOGIN, false));

        type(login, R.id.edt_password, PASSWORD);
        ((Switch) login.findViewById(R.id.sw_remember)).setChecked(true);
        login.findViewById(R.id.txv_login).performClick();
        assertOpens(login, MainActivity.class);
        User user = data().getValue(DataManager.MY_PROFILE, (User) null);
        assertEquals(EMAIL, user.email);
        assertNotNull(user.subscriptions);
        // The password is stored because the remember switch was on.
        assertEquals(PASSWORD, data().getValue(DataManager.PASSWORD, ""));
        assertTrue(data().getValue(DataManager.IS_LOGIN, false));

        LoginActivity next = login();
        // A new login screen is filled in from the stored email and password.
        assertEquals(EMAIL, ((EditText) next.findViewById(R.id.edt_email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.edt_password)).getText().toString());
    }

    @Test
    public void j2CreateAccount() {
        LoginActivity login = login();
        CreateAccountActivity create = open(login, R.id.txv_create_account, CreateAccountActivity.class);
        type(create, R.id.edt_email, EMAIL);
        type(create, R.id.edt_password, PASSWORD);
        type(create, R.id.edt_confirm_password, "other");
        // The next attempt with the same email succeeds, which shows this mismatch created no
        // account.
        assertEquals("Password not match.", toastAfterClick(create, R.id.txv_create_account));

        type(create, R.id.edt_confirm_password, PASSWORD);
        create.findViewById(R.id.txv_create_account).performClick();
        assertOpens(create, MainActivity.class);
        assertEquals(EMAIL, data().getValue(DataManager.MY_PROFILE, new User()).email);
        assertTrue(data().getValue(DataManager.IS_LOGIN, false));

        // The same login screen is used again, and its create link starts a second sign-up form.
        CreateAccountActivity again = open(login, R.id.txv_create_account, CreateAccountActivity.class);
        type(again, R.id.edt_email, EMAIL);
        type(again, R.id.edt_password, PASSWORD);
        type(again, R.id.edt_confirm_password, PASSWORD);
        // The server refuses a second account for an email it already holds.
        assertEquals("An account with this email address already exists.", toastAfterClick(again, R.id.txv_create_account));
    }

    @Test
    public void j3ForgotPassword() {
        // Creates the account, so only the unknown address is refused.
        signIn();
        ForgotPasswordActivity forgot = open(login(), R.id.txv_forgot_password, ForgotPasswordActivity.class);
        type(forgot, R.id.edt_email, "nobody@boat.example");
        assertEquals("No account found for nobody@boat.example.", toastAfterClick(forgot, R.id.txv_send_password));
        // After a refusal the screen stays open for another try.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edt_email, EMAIL);
        assertEquals(app.getString(R.string.send_passoword_message), toastAfterClick(forgot, R.id.txv_send_password));
        // The screen closes only after a delay, so the looper clock is moved on one second before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(forgot.isFinishing());
    }

    /**
     * Set by openAccount and read by text and clickAndWait; JUnit makes a new test object per
     * test, so it never carries over.
     */
    private MainActivity main;

    /** Signs in, starts MainActivity and opens the account screen from the drawer. */
    private void openAccount() {
        main = startMain().get();
        main.findViewById(R.id.ll_account).performClick();
        // Running the looper lets the navigation to the account screen finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a view (dialog buttons answer through the looper) and waits until the HUD it shows is gone again. */
    private void clickAndWait(View view) {
        view.performClick();
        // Running the click's posted work first makes sure the progress dialog exists before it is
        // fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hud = ShadowDialog.getLatestDialog();
        // The dialog hides when the network answer is handled, so the screen is up to date once
        // this returns.
        waitFor(() -> !hud.isShowing());
    }

    private static AlertDialog latestAlert() {
        // Assumes the newest dialog is an androidx AlertDialog; any other dialog type makes the
        // cast throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The server's answer to an ApiManager call, or the AssertionError of its failure. */
    private static Object answer(Consumer<ApiListener> call) {
        // A one-element array lets the anonymous listener hand its result back; the loop below
        // waits until it is filled.
        Object[] result = new Object[1];
        call.accept(new ApiListener() {
            public void successCallback(JSONObject o) {
                result[0] = o;
            }

            public void successCallback(String s) {
                result[0] = s;
            }

            public void errorCallback(String e) {
                // An error is returned as an AssertionError rather than thrown, so a test can
                // check a refusal's message by casting.
                result[0] = new AssertionError(e);
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private List<Waypoint> waypoints() throws Exception {
        // The query runs on a separate thread, and get() blocks until its list is returned.
        return Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(app).waypointDao().getWaypointList()).get();
    }

    @Test
    public void j26ProfileSubscriptionStatusAndRefresh() {
        openAccount();
        assertEquals("skipper (" + EMAIL + ")", text(R.id.txv_profile));
        // A new account has no subscription, so it shows as Expired with the expiry row hidden.
        assertEquals("Expired", text(R.id.txv_subscription_status));
        assertEquals(View.GONE, main.findViewById(R.id.ll_expiredate).getVisibility());

        // The name is changed on the server directly, so the new name can only reach the screen
        // through the refresh button.
        answer(l -> ApiManager.getInstance(app).updateDisplayName(EMAIL, PASSWORD, "Captain", l));
        clickAndWait(main.findViewById(R.id.btn_refresh_account));
        assertEquals("Captain (" + EMAIL + ")", text(R.id.txv_profile));
    }

    @Test
    public void j27ChangePassword() {
        openAccount();
        main.findViewById(R.id.change_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(main, R.id.edt_new_password, "newer1");
        type(main, R.id.edt_confirm_password, "newer2");
        // Mismatched new passwords give this toast.
        assertEquals("Password mismatch", toastAfterClick(main, R.id.txv_change_password));

        type(main, R.id.edt_confirm_password, "newer1");
        clickAndWait(main.findViewById(R.id.txv_change_password));
        // After success the screen returns to the account screen after a delay, so 500 ms of
        // looper time is run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.id.accountFragment, main.navController.getCurrentDestination().getId());
        // The server must now accept the new password and refuse the old one.
        assertTrue(answer(l -> ApiManager.getInstance(app).signIn(EMAIL, "newer1", l)) instanceof JSONObject);
        assertEquals("Incorrect password.", ((Throwable) answer(l -> ApiManager.getInstance(app).signIn(EMAIL, PASSWORD, l))).getMessage());

        // A refusal that arrives after the screen is left still shows its message.
        main.findViewById(R.id.change_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored password is set back to one the server now refuses, so the change sent from
        // the screen comes back as a refusal.
        data().put(DataManager.PASSWORD, PASSWORD);
        main.findViewById(R.id.txv_change_password).performClick();
        // The screen is left before the answer arrives, and the toast must still appear.
        leaveScreen(main);
        waitFor(() -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j28UpdateDisplayName() {
        openAccount();
        main.findViewById(R.id.update_display_name).performClick();
        // The display name button opens an alert whose custom frame holds the edit text as its
        // first child.
        AlertDialog dialog = latestAlert();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Captain");
        clickAndWait(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Captain (" + EMAIL + ")", text(R.id.txv_profile));
        // The stored profile gets the new name as well as the screen.
        assertEquals("Captain", data().getValue(DataManager.MY_PROFILE, new User()).displayName);
    }

    @Test
    public void j29LogOut() {
        openAccount();
        // The map screen creates this singleton, and logging out must clear it.
        assertNotNull(TrackManager.getInstance());
        main.findViewById(R.id.logout).performClick();
        assertOpens(main, LoginActivity.class);
        // The default is true, so false here proves a false value was stored.
        assertFalse(data().getValue(DataManager.IS_LOGIN, true));
        assertNull(TrackManager.getInstance());
    }

    /** The Play Store's billing service as it answers a user who does not pay: every purchase cancelled. */
    @Test
    public void j30Subscribe() throws Exception {
        openAccount();
        // The billing service set up by AppTestCase answers every purchase as cancelled, so this
        // tap buys nothing.
        main.findViewById(R.id.btn_monthly_subscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the store's purchase screen answers MainActivity; the library's signature check refuses a forged result
        String purchase = new JSONObject().put("productId", "com.miratrex.procharts.1m").put("purchaseToken", "t").toString();
        // The purchase result goes straight to onActivityResult with a signature that does not
        // verify.
        main.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk"));
        assertTrue(ShadowLog.getLogsForTag("PROCHART").stream().anyMatch(l -> l.msg.equals("102"))); // BILLING_ERROR_INVALID_SIGNATURE
        assertEquals("Expired", text(R.id.txv_subscription_status));
        // validateExpiration is true while the user has no current subscription, and false once a
        // purchase is in force.
        assertTrue(SubscriptionManager.getInstance().validateExpiration());

        // The purchase is reported through BillingManager's callback, which skips the signature
        // check, and the screen updates once the server records it.
        reportPurchase("com.miratrex.procharts.1m");
        waitFor(() -> text(R.id.txv_subscription_status).equals("Current"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_expiredate).getVisibility());
        assertFalse(SubscriptionManager.getInstance().validateExpiration());

        // J26: once it has run out on the server, a refresh shows it expired
        ((Map<String, Map<String, String>>) System.getProperties().get("procharts.ApiServer.accounts")).values().forEach(a -> a.put("subs", "Monthly:0;"));
        clickAndWait(main.findViewById(R.id.btn_refresh_account));
        assertEquals("Expired", text(R.id.txv_subscription_status));
        assertEquals(View.GONE, main.findViewById(R.id.ll_expiredate).getVisibility());
    }

    @Test
    public void j31WaypointSync() throws Exception {
        openAccount();
        Waypoint w = new Waypoint();
        w.name = "Reef";
        w.latitude = 25.5;
        w.longitude = -80.25;
        w.depth = 7.5f;
        // The waypoint is inserted on a separate thread, and get() waits until the insert is done.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(app).waypointDao().insertWaypoint(w)).get();

        main.findViewById(R.id.btn_deletewaypoints_device).performClick();
        // Cancelling the device-delete dialog keeps the waypoint for the upload.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.btn_sync_waypoints).performClick();
        // The sync dialog must not keep the Delete button of the dialog shown before it.
        assertEquals(View.GONE, latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility()); // no "Delete" of the dialog before
        clickAndWait(latestAlert().findViewById(R.id.rl_dialog_upload_waypoint));

        main.findViewById(R.id.btn_deletewaypoints_device).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs off the main thread, so the list is polled until it is empty.
        waitFor(() -> call(this::waypoints).isEmpty());

        main.findViewById(R.id.btn_sync_waypoints).performClick();
        clickAndWait(latestAlert().findViewById(R.id.rl_dialog_download_waypoint));
        // Downloading restores the single uploaded waypoint.
        waitFor(() -> call(this::waypoints).size() == 1);
        Waypoint back = waypoints().get(0);
        assertEquals("Reef", back.name);
        // A zero tolerance checks that the coordinates and depth come back exactly.
        assertEquals(-80.25, back.longitude, 0);
        assertEquals(7.5, back.depth, 0);

        main.findViewById(R.id.btn_deletewaypoints_server).performClick();
        clickAndWait(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        // The server delete leaves an empty JSON array to download.
        assertEquals("[]", answer(l -> ApiManager.getInstance(app).downloadWaypoint(app, l)));
    }

    /** A failed call hands the server's message to errorCallback (onUploadFailed) and stores nothing. */
    @Test
    public void apiErrorPath() {
        signIn();
        ApiManager api = ApiManager.getInstance(app);
        // A wrong current password is refused, and the stored password stays unchanged.
        assertEquals("Incorrect password.", message(answer(l -> api.changePassword("wrong", "newer1", EMAIL, l))));
        assertEquals(PASSWORD, data().getValue(DataManager.PASSWORD, ""));
        // The server refuses a product id it does not know.
        assertEquals("Unknown product x.", message(answer(l -> api.sendPurchaseInfo(1, "x", "token", l))));

        // With an empty stored email the delete request fails, which must reach onUploadFailed.
        data().put(DataManager.EMAIL, "");
        boolean[] failed = new boolean[1];
        api.deleteWaypoints(app, new ApiManager.S3BucketUploadListner() {
            public void onUploadCompleted(String name) {
            }

            public void onUploadFailed() {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);
    }

    private static String message(Object answer) {
        // Throws ClassCastException if the call succeeded.
        return ((AssertionError) answer).getMessage();
    }

    private static <T> T call(Callable<T> c) {
        // Wraps checked exceptions so a Callable can be used inside a waitFor condition.
        try {
            return c.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
