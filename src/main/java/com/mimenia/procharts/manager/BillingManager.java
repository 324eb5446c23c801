/*
 * Wraps an anjlab BillingProcessor in an app-wide singleton that starts subscription purchases and
 * reports completed ones to the server. setupBillingclient must run before either purchase method,
 * because both use billingProcessor directly. mActivity must be set before a purchase completes,
 * because onProductPurchased passes it to DataManager and ApiManager. Each purchase method
 * remembers the AccountFragment it was given, and a success reply from the server refreshes that
 * fragment.
 */
package com.mimenia.procharts.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.fragments.account.AccountFragment;
import com.mimenia.procharts.model.User;

import org.json.JSONObject;

public class BillingManager implements BillingProcessor.IBillingHandler {
    // BILLING
    public BillingProcessor billingProcessor;
    private static BillingManager _instance;
    private SharedPreferences mSharedPreferences;

    private static final String TAG = "PROCHART";

    // Product Names
    private String mMonthlyPrice;
    private String mAnnualPrice;
    /**
     * Product ids passed to subscribe; the library reports a completed purchase with its id to
     * onProductPurchased, which forwards it unchanged.
     */
    static final String MONTHLY_SUBSCRIPTION = "com.miratrex.procharts.1m";
    static final String ANNUAL_SUBSCRIPTION = "com.miratrex.procharts.1y";
    private AccountFragment mFragment;

    public MainActivity mActivity;

    public BillingManager() {}
    /**
     * Lazily creates the one instance; synchronized, so two threads calling at once cannot each
     * build their own.
     */
    public static synchronized BillingManager getInstance() {
        if (_instance == null) {
            _instance = new BillingManager();
        }
        return _instance;
    }

    public void setmActivity(MainActivity mActivity) { this.mActivity = mActivity; }

    /**
     * Passes this object as the handler, so the library's purchase, error and initialization
     * callbacks below arrive on this singleton.
     */
    public void setupBillingclient(Context context) {
        billingProcessor = new BillingProcessor(context,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        billingProcessor.initialize();
    }

    /**
     * The fragment is stored before subscribing so the later purchase callback can refresh it;
     * when the support check returns false, nothing is started.
     */
    public void purchaseAnual(Activity activity, AccountFragment localFragment) {
        mFragment = localFragment;
        if (billingProcessor.isOneTimePurchaseSupported()) {
            billingProcessor.subscribe(activity, ANNUAL_SUBSCRIPTION);
        }
    }

    public void purchaseMonthly(Activity activity, AccountFragment localFragment) {
        mFragment = localFragment;
        if (billingProcessor.isOneTimePurchaseSupported()) {
            billingProcessor.subscribe(activity, MONTHLY_SUBSCRIPTION);
        }
    }

    /**
     * The null check lets this be called even when setupBillingclient never ran.
     */
    public void releaseBilling() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        User myProfile;
        // The saved profile supplies the user id sent with the token; when none is stored, the new
        // empty User given as default is used.
        myProfile = DataManager.getInstance(mActivity).getValue(DataManager.MY_PROFILE, new User());
        ApiManager.getInstance(mActivity).sendPurchaseInfo(myProfile.id, productId, details.purchaseToken, new ApiListener() {
            @Override
            public void errorCallback(String result) {
            }
            @Override
            public void successCallback(String result) {
                // Both success overloads refresh the account screen only when a purchase method
                // stored a fragment; the error reply is ignored.
                if (mFragment != null) {
                    mFragment.refreshAccount();
                }
            }
            @Override
            public void successCallback(JSONObject result) {
                if (mFragment != null) {
                    mFragment.refreshAccount();
                }
            }
        });
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only the numeric code is logged; the Throwable is not used.
        Log.d(TAG, Integer.toString(errorCode));
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "Initialized");
    }
}
