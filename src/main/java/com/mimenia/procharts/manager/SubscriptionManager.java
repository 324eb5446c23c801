/*
 * Decides whether the signed-in user may use paid features, and offers a way to the account screen
 * when they may not. The shared instance has no activity until setContext is called.
 * refreshAccount, validateExpiration and showSubscriptionAlert all use that activity for
 * DataManager, ApiManager or the dialog. validateExpiration reads the stored profile and login
 * flag and caches its answer in isExpired.
 */
package com.mimenia.procharts.manager;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.Subscription;
import com.mimenia.procharts.model.User;

import org.json.JSONObject;

public class SubscriptionManager {
    private static SubscriptionManager mInstance;
    /**
     * Starts as true, so a caller that reads it before any logged-in validation treats the account
     * as expired.
     */
    public boolean isExpired = true;
    private MainActivity mActivity;

    public static synchronized SubscriptionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SubscriptionManager();
            return mInstance;
        }
        return mInstance;
    }

    /**
     * Call this before the other methods, since each of them passes mActivity to DataManager,
     * ApiManager or the dialog builder.
     */
    public void setContext(MainActivity activity) {
        mInstance.mActivity = activity;
    }

    public void refreshAccount() {
        // Signs in again with the email and password saved in DataManager, using empty strings as
        // defaults. Only a JSON success dismisses the shared HUD; string successes and errors are
        // ignored here.
        String email = DataManager.getInstance(mActivity).getValue("EMAIL", "");
        String password = DataManager.getInstance(mActivity).getValue("PASSWORD", "");

        // sign in again with the stored credentials
        ApiManager.getInstance(mActivity).signIn(email, password, new ApiListener() {
            @Override
            public void successCallback(JSONObject response) {
                UIManager.getInstance().dismissHud();
            }

            @Override
            public void successCallback(String response) {
            }

            @Override
            public void errorCallback(String error) {
            }
        });
    }

    public boolean validateExpiration() {
        User profile = DataManager.getInstance(mActivity).getValue("MY_PROFILE", new User());

        // The fixed demo address never counts as expired, and the method returns before isExpired
        // is touched.
        boolean isDemoAccount = profile.email.equals("user@mail.example") ? true : false;

        if (isDemoAccount == true) { // demo account
            return false;
        }

        // check if logged in or not
        boolean isLogin = DataManager.getInstance(mActivity).getValue("IS_LOGIN", false);

        // When not logged in, the cached field is returned unchanged. The answer is then whatever
        // the last logged-in check left, or true if there was none.
        if (isLogin == true) {
            // Reset first, so a subscription that has lapsed since the last call is no longer
            // counted.
            isExpired = true;
            // validate subscription
            if (profile.subscriptions.size() != 0) {
                for (int i = 0; i < profile.subscriptions.size(); ++i) {
                    Subscription subscription = profile.subscriptions.get(i);
                    // Any PRO HUNT entry with a non-zero remaining value unlocks the account. The
                    // loop does not stop early, so with entries of "0" and "3.5" the result is
                    // still false. A remaining string that is not a number throws
                    // NumberFormatException.
                    if (subscription.description.equals("PRO HUNT")) {
                        // check the remaining value
                        float remaining = Float.parseFloat(subscription.remaining);
                        if (remaining != 0) {
                            isExpired = false;
                        }
                    }
                }
            }
        }

        return isExpired;
    }

    public void showSubscriptionAlert(Fragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.subscription_required);

        // create view for alert
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Reuses the waypoint alert layout and replaces its details text with the subscription
        // message.
        View view = inflater.inflate(R.layout.layout_waypoint_alert, null);
        TextView txvDetails = view.findViewById(R.id.txv_details);
        txvDetails.setText(R.string.subscription_details);

        builder.setView(view);

        builder.setPositiveButton(R.string.account_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With no fragment, the main-screen action is used. Otherwise the navigation
                // action is chosen by the fragment's simple class name, and an unlisted class
                // makes the button only close the dialog.
                if (fragment == null) {
                    mActivity.navController.navigate(R.id.action_mainFragment_to_accountFragment);
                    return;
                }

                String className = fragment.getClass().getSimpleName();
                switch (className) {
                    case "MainFragment":
                        mActivity.navController.navigate(R.id.action_mainFragment_to_accountFragment);
                        break;
                    case "CreateWaypointFragment":
                        mActivity.navController.navigate(R.id.action_createWaypointFragment_to_accountFragment);
                        break;
                    case "ChartSettingFragment":
                        mActivity.navController.navigate(R.id.action_chartsettingFragment_to_accountFragment);
                        break;
                    default:
                        break;
                }
            }
        });

        // The dismiss button needs no work of its own, because AlertDialog closes itself when a
        // button is clicked.
        builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.show();
    }
}
