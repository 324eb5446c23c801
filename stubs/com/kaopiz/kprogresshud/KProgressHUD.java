// Stand-in for KProgressHUD (com.kaopiz.kprogresshud): a dialog with a progress bar (spinning, or
// a horizontal bar for ANNULAR_DETERMINATE) and a label and details label, views built in code.
// Calls from a background thread take effect on the main thread.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE, ANNULAR_DETERMINATE }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout layout;
    private final TextView label, details;
    private ProgressBar bar;

    private KProgressHUD(Context context) {
        this.context = context;
        // A plain platform Dialog in the default theme, not the library's dark rounded box.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        label = new TextView(context);
        details = new TextView(context);
        label.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
        layout.addView(label);
        layout.addView(details);
        setStyle(Style.SPIN_INDETERMINATE);
        dialog.setContentView(layout);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        if (bar != null) layout.removeView(bar);
        bar = style == Style.ANNULAR_DETERMINATE
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        bar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        layout.addView(bar, 0, new LinearLayout.LayoutParams(
                style == Style.ANNULAR_DETERMINATE ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** The platform ProgressBar spins at its own pace. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        onMain(() -> showText(label, text));
        return this;
    }

    public KProgressHUD setDetailsLabel(String text) {
        onMain(() -> showText(details, text));
        return this;
    }

    public KProgressHUD setMaxProgress(int max) {
        onMain(() -> bar.setMax(max));
        return this;
    }

    public void setProgress(int progress) {
        onMain(() -> bar.setProgress(progress));
    }

    public KProgressHUD show() {
        onMain(dialog::show);
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        onMain(dialog::dismiss);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
