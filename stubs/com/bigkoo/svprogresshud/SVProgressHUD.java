// Stand-in for SVProgressHUD (com.bigkoo.svprogresshud): shows a status text in a small dialog
// for about a second, then dismisses it.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

public class SVProgressHUD {
    public enum SVProgressHUDMaskType { Black }

    private final Context context;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showSuccessWithStatus(String status, SVProgressHUDMaskType maskType) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Text only: the library's success HUD also shows a check-mark icon with the status.
        TextView text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(status);
        dialog.setContentView(text);
        dialog.getWindow().setDimAmount(maskType == SVProgressHUDMaskType.Black ? 0.5f : 0f);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 1000);
    }
}
