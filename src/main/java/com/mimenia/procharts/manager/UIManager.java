/*
 * Keeps one shared helper that drives the MainActivity toolbar and the progress overlays.
 * setmActivity must run before any other call, because every toolbar method reads the activity's
 * toolbar, drawer toggle and action bar. configureActionBar switches between the root drawer icon
 * and an up arrow whose taps reach onClick. customView lets one inflated toolbar view be swapped
 * in and out, and hud connects the show calls to dismissHud.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.view.View;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.utils.UIUtility;

public class UIManager implements View.OnClickListener {

    // singleton instance
    private static UIManager _instance = null;
    /**
     * The view most recently added by configureCustomActionBar, or null; removeCustomActionBar
     * needs it to know what to detach.
     */
    View customView;

    public MainActivity mActivity;
    /**
     * Holds only the latest overlay from showHud or showHudDetails; each show replaces this
     * reference, so dismissHud reaches just the newest one.
     */
    KProgressHUD hud;

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized UIManager getInstance() {
        if (_instance == null) {
            _instance = new UIManager();
        }
        return _instance;
    }

    public void setmActivity(MainActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns quietly while the toolbar or drawer toggle is still null. With showAtRoot false it
     * hides the drawer icon, shows a white up arrow and routes its taps to onClick. With true it
     * restores the drawer icon and sets the title colour, which the false branch leaves unchanged.
     */
    public void configureActionBar(Boolean showAtRoot, int textId) {
        if (mActivity.mDrawerToggle == null || mActivity.toolbar == null) {
            return;
        }
        mActivity.toolbar.setTitle(textId);
        if (!showAtRoot) {
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources().getColor(R.color.colorWhite));
            mActivity.mDrawerToggle.setToolbarNavigationClickListener(this);
        } else {
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mActivity.toolbar.setTitleTextColor(mActivity.getResources().getColor(R.color.main_text_color));
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Same steps as the resource-id overload, with the title given as text.
     */
    public void configureActionBar(Boolean showAtRoot, String text) {
        if (mActivity.mDrawerToggle == null || mActivity.toolbar == null) {
            return;
        }
        mActivity.toolbar.setTitle(text);
        if (!showAtRoot) {
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources().getColor(R.color.colorWhite));
            mActivity.mDrawerToggle.setToolbarNavigationClickListener(this);
        } else {
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mActivity.toolbar.setTitleTextColor(mActivity.getResources().getColor(R.color.main_text_color));
            mActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            mActivity.mDrawerToggle.getDrawerArrowDrawable().setColor(mActivity.getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Up-arrow taps go to the caller instead of onClick until configureActionBar(false, ...)
     * installs this manager again.
     */
    public void addBackbuttonListener(View.OnClickListener listener) {
        mActivity.mDrawerToggle.setToolbarNavigationClickListener(listener);
    }

    /**
     * Removing first keeps at most one custom view in the toolbar.
     */
    public void configureCustomActionBar(int layoutId) {
        if (mActivity.mDrawerToggle == null || mActivity.toolbar == null) {
            return;
        }
        removeCustomActionBar();
        // Inflated without a parent and then added, so the toolbar supplies its layout params.
        this.customView = mActivity.getLayoutInflater().inflate(layoutId, null);
        mActivity.toolbar.addView(this.customView);
    }

    public void removeCustomActionBar() {
        if (this.customView != null) {
            mActivity.toolbar.removeView(this.customView);
            this.customView = null;
        }
    }

    /**
     * Handles up-arrow taps by hiding the soft keyboard, then going back one destination in the
     * activity's navigation controller.
     */
    @Override
    public void onClick(View view) {
        UIUtility.hideSoftKeyboard(mActivity);
        mActivity.navController.popBackStack();
    }

    /**
     * Shows a spinner at animation speed 2 and dims the background to half; dismissHud removes it.
     */
    public void showHud(Context context) {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    public void showHudDetails(Context context, String label, String details) {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setLabel(label)
                .setDetailsLabel(details)
                .show();
    }

    /**
     * Builds a new overlay on each call and does not keep it in hud, so dismissHud has no effect
     * on it.
     */
    public void showSuccessHud(Context context, String message) {
        SVProgressHUD mSVProgressHUD = new SVProgressHUD(context);
        mSVProgressHUD.showSuccessWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.Black);
    }

    /**
     * Does nothing before the first showHud or showHudDetails call.
     */
    public void dismissHud() {
        if (hud != null) {
            hud.dismiss();
        }
    }
}
