// Stand-in for the Google Maps SDK class of this name. It keeps the camera and what is on the
// map, works out the visible region from the camera and the MapView's size in Web Mercator
// (256 dp tiles, 2^zoom of them across the world), calls the listeners as the device's map does
// (after a moveCamera the settle comes later, posted to the main looper), and when the camera
// settles asks each tile overlay's provider, on one background thread, for
// the tiles that cover the visible region at the camera's whole zoom. It draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    private static final double MAX_LAT = 85.05112878;
    /** Touches closer than this many dp to a marker or a polyline hit it. */
    private static final float HIT_DP = 24;
    private static final ExecutorService TILE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Map<TileOverlay, TileProvider> tileOverlays = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition cameraPosition); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }

    public void setOnCameraIdleListener(OnCameraIdleListener l) { onCameraIdleListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { onCameraMoveListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { onCameraChangeListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
    public void setOnPolylineClickListener(OnPolylineClickListener l) { onPolylineClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { onMapClickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { onMapLongClickListener = l; }

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }

    /** What is on the map now, in the order it was added (for tests). */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<TileOverlay> getTileOverlays() { return new ArrayList<>(tileOverlays.keySet()); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays.keySet());
        tileOverlays.put(overlay, options.getTileProvider());
        return overlay;
    }

    /**
     * Runs on whatever thread calls it, whereas the SDK throws IllegalStateException for camera
     * calls made off the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
        new Handler(Looper.getMainLooper()).post(this::settle);
    }

    /** The stand-in does not animate: the camera reaches its end at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        float w = width(), h = height();
        double scale = scale(), south = 90, north = -90, west = Double.MAX_VALUE, east = -Double.MAX_VALUE;
        LatLng[] corners = new LatLng[4]; // near left, near right, far left, far right
        float[][] points = {{0, h}, {w, h}, {0, 0}, {w, 0}};
        for (int i = 0; i < 4; i++) {
            double[] wp = toWorld(points[i][0], points[i][1]);
            corners[i] = latLng(wp[0], wp[1], scale);
            south = Math.min(south, corners[i].latitude);
            north = Math.max(north, corners[i].latitude);
            west = Math.min(west, wp[0] / scale * 360 - 180);
            east = Math.max(east, wp[0] / scale * 360 - 180);
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, Math.min(east, west + 359.999999)));
        return new Projection(new VisibleRegion(corners[0], corners[1], corners[2], corners[3], bounds));
    }

    // ---- touches, from MapView ----

    void tap(float x, float y) {
        float radius = HIT_DP * density();
        Marker hitMarker = null;
        for (Marker m : markers) {
            float[] p = toScreen(m.getPosition());
            if (Math.hypot(p[0] - x, p[1] - y) <= radius
                    && (hitMarker == null || m.getZIndex() >= hitMarker.getZIndex())) hitMarker = m;
        }
        if (hitMarker != null) {
            // The listener's return value is ignored. In the SDK, a false return lets the default
            // happen: the camera moves to the marker and its info window opens. This stub does
            // neither.
            if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(hitMarker);
            return;
        }
        Polyline hitLine = null;
        for (Polyline line : polylines) {
            if (line.isClickable() && nearLine(line.getPoints(), x, y, radius)
                    && (hitLine == null || line.getZIndex() >= hitLine.getZIndex())) hitLine = line;
        }
        if (hitLine != null) {
            if (onPolylineClickListener != null) onPolylineClickListener.onPolylineClick(hitLine);
            return;
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(fromScreen(x, y));
    }

    void longPress(float x, float y) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(fromScreen(x, y));
    }

    /** A drag: the camera moves by the dragged pixels; it settles when the finger lifts. */
    void scrollBy(float dx, float dy) {
        setCamera(new CameraPosition.Builder().target(fromScreen(width() / 2 + dx, height() / 2 + dy))
                .zoom(camera.zoom).bearing(camera.bearing).build());
    }

    void settle() {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        // Every visible tile is requested again on each settle, while the SDK keeps tiles it
        // already has in a cache, the one clearTileCache empties.
        for (TileProvider provider : new ArrayList<>(tileOverlays.values())) requestTiles(provider);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        LatLng t = position.target;
        camera = new CameraPosition.Builder().target(new LatLng(Math.max(-MAX_LAT, Math.min(MAX_LAT, t.latitude)), t.longitude))
                .zoom(zoom).bearing(position.bearing).build();
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
    }

    /** Asks the provider for every tile (x, y from the north-west) under the view at the whole zoom. */
    private void requestTiles(final TileProvider provider) {
        final int z = (int) Math.floor(camera.zoom);
        final int n = 1 << z;
        double tile = scale() / n;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (float[] p : new float[][]{{0, 0}, {width(), 0}, {0, height()}, {width(), height()}}) {
            double[] wp = toWorld(p[0], p[1]);
            minX = Math.min(minX, wp[0]); maxX = Math.max(maxX, wp[0]);
            minY = Math.min(minY, wp[1]); maxY = Math.max(maxY, wp[1]);
        }
        final int x0 = (int) Math.floor(minX / tile);
        final int x1 = Math.min((int) Math.floor(maxX / tile), x0 + n - 1);
        final int y0 = Math.max(0, (int) Math.floor(minY / tile));
        final int y1 = Math.min(n - 1, (int) Math.floor(maxY / tile));
        TILE_EXECUTOR.execute(() -> {
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) provider.getTile(((x % n) + n) % n, y, z);
            }
        });
    }

    // ---- Web Mercator: world pixels at the camera's zoom, x east from -180, y south from the top ----

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private float width() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
    }

    private float height() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
    }

    private double scale() {
        return 256 * density() * Math.pow(2, camera.zoom);
    }

    private static double[] world(LatLng p, double scale) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * scale,
                (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale};
    }

    private static LatLng latLng(double x, double y, double scale) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
        return new LatLng(lat, x / scale * 360 - 180);
    }

    /** World pixels of a point of the view; the view is turned by the camera's bearing. */
    private double[] toWorld(float x, float y) {
        double[] c = world(camera.target, scale());
        double dx = x - width() / 2, dy = y - height() / 2, b = Math.toRadians(camera.bearing);
        return new double[]{c[0] + dx * Math.cos(b) - dy * Math.sin(b), c[1] + dx * Math.sin(b) + dy * Math.cos(b)};
    }

    private LatLng fromScreen(float x, float y) {
        double[] wp = toWorld(x, y);
        return latLng(wp[0], wp[1], scale());
    }

    private float[] toScreen(LatLng p) {
        double scale = scale();
        double[] c = world(camera.target, scale), w = world(p, scale);
        double dx = ((w[0] - c[0]) % scale + scale * 1.5) % scale - scale / 2, dy = w[1] - c[1];
        double b = Math.toRadians(camera.bearing);
        return new float[]{(float) (width() / 2 + dx * Math.cos(b) + dy * Math.sin(b)),
                (float) (height() / 2 - dx * Math.sin(b) + dy * Math.cos(b))};
    }

    private boolean nearLine(List<LatLng> points, float x, float y, float radius) {
        for (int i = 0; i + 1 < points.size(); i++) {
            float[] a = toScreen(points.get(i)), b = toScreen(points.get(i + 1));
            double vx = b[0] - a[0], vy = b[1] - a[1], len2 = vx * vx + vy * vy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * vx + (y - a[1]) * vy) / len2));
            if (Math.hypot(a[0] + t * vx - x, a[1] + t * vy - y) <= radius) return true;
        }
        return false;
    }
}
