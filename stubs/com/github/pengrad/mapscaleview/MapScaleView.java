// Stand-in for MapScaleView (com.github.pengrad.mapscaleview): a map scale bar. update(zoom,
// latitude) works out the map's meters per pixel (Web Mercator, 256 dp tiles), picks the largest
// round distance (1, 2 or 5 x 10^n) in m/km or ft/mi that fits 100 dp, and draws bar and label.
// The label is also the view's content description.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    private static final int MAX_WIDTH_DP = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * miles starts false, so a new view shows meters only, while the library's default draws both
     * a meter and a mile scale. This stub never draws two scales.
     */
    private boolean miles, outlineEnabled;
    private String text = "";
    private float barLength;

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
        outline.set(paint);
        outline.setColor(Color.WHITE);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4 * density);
    }

    public void milesOnly() { miles = true; }

    public void metersOnly() { miles = false; }

    public void setOutlineEnabled(boolean enabled) {
        outlineEnabled = enabled;
        invalidate();
    }

    public void update(float zoom, double latitude) {
        double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom) / density;
        double maxMeters = metersPerPixel * MAX_WIDTH_DP * density, meters;
        if (miles && maxMeters >= 1609.344) {
            double mi = round(maxMeters / 1609.344);
            meters = mi * 1609.344;
            text = format(mi) + " mi";
        } else if (miles) {
            double ft = round(maxMeters / 0.3048);
            meters = ft * 0.3048;
            text = format(ft) + " ft";
        } else if (maxMeters >= 1000) {
            meters = round(maxMeters / 1000) * 1000;
            text = format(meters / 1000) + " km";
        } else {
            meters = round(maxMeters);
            text = format(meters) + " m";
        }
        barLength = (float) (meters / metersPerPixel);
        setContentDescription(text);
        invalidate();
    }

    private static double round(double max) {
        double p = Math.pow(10, Math.floor(Math.log10(max))), m = max / p;
        return (m >= 5 ? 5 : m >= 2 ? 2 : 1) * p;
    }

    private static String format(double v) {
        return v >= 1 ? String.valueOf(Math.round(v)) : String.valueOf((float) v);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(
                resolveSize((int) ((MAX_WIDTH_DP + 8) * density) + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((int) (paint.getTextSize() + 12 * density) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barLength <= 0) return;
        if (outlineEnabled) draw(canvas, outline);
        draw(canvas, paint);
    }

    private void draw(Canvas canvas, Paint p) {
        float x = getPaddingLeft() + 4 * density, y = getPaddingTop() + paint.getTextSize() + 8 * density;
        canvas.drawText(text, x, y - 4 * density, p);
        canvas.drawLine(x, y, x + barLength, y, p);
        canvas.drawLine(x, y - 5 * density, x, y, p);
        canvas.drawLine(x + barLength, y - 5 * density, x + barLength, y, p);
    }
}
