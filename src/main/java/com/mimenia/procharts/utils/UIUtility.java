/*
 * Small view helpers: hiding the soft keyboard of an activity's focused view, converting dp to
 * pixels with the display density, and drawing a view that has no parent into a bitmap, which uses
 * the same dp conversion to size both the exact measure specs and the bitmap.
 */
package com.mimenia.procharts.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtility {

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to give the input method, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncating, so 3 dp at density 2.625 is 7.875 and gives 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Lays the view out at width by height dp and draws it into a bitmap of that size.
     */
    public static Bitmap createBitmapFromView(Context context, View view, int width, int height) {
        int w = dpToPx(context, width);
        int h = dpToPx(context, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // The view gets its size only from measure followed by layout, and draw needs that size.
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
