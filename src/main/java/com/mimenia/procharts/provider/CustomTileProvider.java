/*
 * Supplies map tile images to the Google Maps tile layer, choosing a remote tile source by mode
 * and keeping a copy of each tile on external storage under APP_FOLDER plus a per-mode folder,
 * named x_y_zoom.png. getTile is the entry point: it sets the prefix, fetches through
 * downloadTile(String), which reads bytes with readFromStream and redraws them with the configured
 * opacity, then writes the cache and returns a Tile. If the fetch fails it falls back to read on
 * the cached file, and when the DISPLAY_DOWNLOADED setting is on it serves only from that cache.
 * The instance fields x, y, z and prefix are rewritten on every getTile call, and any listener
 * hears onStarted and onFinished around each remote fetch. The remaining helpers compute tile
 * bounding boxes and compose four child tiles into one 512 by 512 image.
 */
package com.mimenia.procharts.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.mimenia.procharts.interfaces.ILoadTile;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Custom image tile provider which contains options for most type of map data.
 * Map data referenced comes from USGS, NOAA, OpenStreetMap, some from S3, etc
 *
 */

public class CustomTileProvider implements TileProvider {

    /**
     * Mode ids are matched by the case labels in getTile. They also choose the cache folder
     * under APP_FOLDER.
     */
    public static final int MODE_NOAA_RNC = 1;
    public static final int MODE_NOAA_ENC = 2;
    public static final int MODE_GLOBAL = 3;
    public static final int MODE_ARMY_CORPS_OF_ENGINEERS = 4;
    public static final int MODE_MINEAPOLIS_AREA = 5;
    public static final int MODE_OPENSTREET_MAP = 6;
    public static final int MODE_TERRAIN = 7;
    public static final int MODE_USGS_TOPO = 8;
    public static final int MODE_BRAZIL = 9;

    /**
     * Each name is the cache folder for the matching MODE_ id, chosen by the switches in getTile.
     */
    public final static String NOAA_RNC = "NOAA_RNC";
    public final static String NOAA_ENC = "NOAA_ENC";
    public final static String GLOBAL = "GLOBAL";
    public final static String ARMY_CORPS_OF_ENGINEERS = "ARMY_CORPS_OF_ENGINNEERS";
    public final static String MINEAPOLIS_AREA = "MINEAPOLIS_AREA";
    public final static String OPENSTREET_MAP = "OPENSTREET_MAP";
    public final static String TERRAIN = "TERRAIN";
    public final static String USGS_TOPO = "USGS_TOPO";
    public final static String BRAZIL = "BRAZIL";
    /**
     * Slashes on both sides let the prefix be appended directly, e.g. storage root +
     * "/prochart_map_data/" + "GLOBAL".
     */
    public final static String APP_FOLDER = "/prochart_map_data/";

    /**
     * MINX, MAXX, MINY and MAXY are slots in the four-element array that getBoundingBox returns.
     */
    protected static final int MINX = 0;

    protected static final int MAXX = 1;

    protected static final int MINY = 2;

    protected static final int MAXY = 3;

    // A Tile Provider produces Tile images for the Google Maps API to place on top of the regular map tiles

    // Define some spacial constants
    private final static double MAP_SIZE = 20037508.34789244 * 2.0;
    /**
     * Top-left corner of the tiled world (minimum x, maximum y); tile columns count rightward and
     * rows count downward from it.
     */
    private final static double[] TILE_ORIGIN = new double[] {
            MAP_SIZE / -2.0, MAP_SIZE / 2.0
    };

    // Define some indices in the TILE_ORIGIN array
    private final static int ORIG_X = 0;

    private final static int ORIG_Y = 1;

    private static byte[] whiteTileData;

    private boolean isDownloadedOnly;

    /**
     * Alpha from 0 to 255 applied when a downloaded tile is redrawn; only the first constructor
     * sets it, so the others keep 255, fully opaque.
     */
    private int opacity = 255;

    /**
     * Default Paint shared by onDraw and assembledTile when drawing child tiles.
     */
    Paint paint = new Paint();

    private int mode;

    private boolean isLarge;

    /**
     * Width and height reported in every returned Tile, independent of the pixel size of the image
     * bytes.
     */
    private int tileSize = 256;


    /**
     * Coordinates of the most recent getTile call, overwritten on each call.
     */
    private int x, y, z;

    /**
     * Cache folder name set by getTile; in the download switch the default branch leaves it
     * unchanged, so it keeps whatever earlier value it held.
     */
    private String prefix;

    private View mapView;

    private CameraPosition currentPosition;

    /**
     * Only the third constructor sets this; the other two leave it null, yet getTile passes it to
     * DataManager and downloadTile(int) reads resources through it.
     */
    private Context context;

    private ILoadTile listener;

    /**
     * Drawable resource id meant for downloadTile(int).
     */
    private int bitmapId;

    /**
     * The only constructor that sets a custom opacity for downloaded tiles.
     */
    public CustomTileProvider(int mode, int opacity, boolean isLarge) {
        this.mode = mode;
        this.opacity = opacity;
        this.isLarge = isLarge;
        if(isLarge) {
            tileSize = 256;
        }
    }

    public CustomTileProvider(int mode, boolean isLarge) {
        this.mode = mode;
        this.isLarge = isLarge;
        if(isLarge) {
            tileSize = 256;
        }
    }

    /**
     * Supplies the Context needed for settings lookup and resource decoding.
     */
    public CustomTileProvider(Context context, int bitmapId, int mode, boolean isLarge) {
        this.context = context;
        this.bitmapId = bitmapId;
        this.mode = mode;
        this.isLarge = isLarge;
        if(isLarge) {
            tileSize = 256;
        }
    }

    /**
     * Set before tiles are requested so that onStarted and onFinished reach it; null disables the
     * notifications.
     */
    public void setListener(ILoadTile listener) {
        this.listener = listener;
    }

    /**
     * Used to request the map data for this specific combination of x, y and zoom
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {

        this.x = x;
        this.y = y;
        this.z = zoom;

        Log.d("test", x + "/" + y + "/" + zoom);

        byte[] tileBits = null;
        // Offline mode: only the cache is consulted and no network call is made; a missing folder,
        // a missing file or a failed read all end in a null return.
        if (DataManager.getInstance(context).getValue("DISPLAY_DOWNLOADED", false)) {

            // Mirrors the prefix chosen in the download switch below, so a tile cached while
            // online is found at the same path offline. Both switches use the same MODE_ labels.
            switch(mode) {
                case MODE_NOAA_RNC:
                    prefix = NOAA_RNC;
                    break;
                case MODE_NOAA_ENC:
                    prefix = NOAA_ENC;
                    break;
                case MODE_GLOBAL:
                    prefix = GLOBAL;
                    break;
                case MODE_ARMY_CORPS_OF_ENGINEERS:
                    prefix = ARMY_CORPS_OF_ENGINEERS;
                    break;
                case MODE_MINEAPOLIS_AREA:
                    prefix = MINEAPOLIS_AREA;
                    break;
                case MODE_OPENSTREET_MAP:
                    prefix = OPENSTREET_MAP;
                    break;
                case MODE_TERRAIN:
                    prefix = TERRAIN;
                    break;
                case MODE_USGS_TOPO:
                    prefix = USGS_TOPO;
                    break;
                case MODE_BRAZIL:
                    prefix = BRAZIL;
                    break;

            }

            // Example: MODE_GLOBAL with x 3, y 5, zoom 4 reads <external
            // storage>/prochart_map_data/GLOBAL/3_5_4.png.
            File dirFile = new File(Environment.getExternalStorageDirectory().toString() + APP_FOLDER + prefix);
            if(dirFile != null && dirFile.exists()) {
                File file = new File(dirFile, x + "_" + y + "_" + zoom + ".png");
                if (file != null && file.exists()) {
                    try {
                        // A read error prints the stack trace and falls through to the null return
                        // below.
                        tileBits = read(file);
                        return new Tile(tileSize, tileSize, tileBits);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        // Most templates fill zoom/x/y, but the GLOBAL and ARMY_CORPS_OF_ENGINEERS templates take
        // zoom/y/x, so the argument order differs per case.
        switch(mode) {
            case MODE_NOAA_RNC:
                prefix = NOAA_RNC;
                tileBits = downloadTile(String.format("https://tileservice.charts.noaa.gov/tiles/50000_1/%d/%d/%d.png", zoom, x, y));
                break;
            // Image tiles from NOAA through amazon S3
            case MODE_NOAA_ENC:
                prefix = NOAA_ENC;
                tileBits = downloadTile(String.format("https://s3.amazonaws.com/tile-cache.example/noaa-enc/%d/%d/%d.png", zoom, x, y));
                break;
            // World map from ArcGIS
            case MODE_GLOBAL:
                prefix = GLOBAL;
                tileBits = downloadTile(String.format("http://services.arcgisonline.com/arcgis/rest/services/Ocean/World_Ocean_Base/MapServer/tile/%d/%d/%d.jpeg", zoom, y, x));
                break;
            // Army Core of Engineers data through amazon S3
            case MODE_ARMY_CORPS_OF_ENGINEERS:
                prefix = ARMY_CORPS_OF_ENGINEERS;
                tileBits = downloadTile(String.format("http://s3.amazonaws.com/tile-bucket.example/ACE-ENC/%d/%d/%d.png", zoom, y, x));
                break;
            case MODE_MINEAPOLIS_AREA:
                prefix = MINEAPOLIS_AREA;
                tileBits = downloadTile(String.format("http://s3.amazonaws.com/tile-bucket.example/MISC/%d/%d/%d.png", zoom, x, y));
                break;
            case MODE_OPENSTREET_MAP:
                prefix = OPENSTREET_MAP;
                tileBits = downloadTile(String.format("http://tile.openstreetmap.org/%d/%d/%d.png", zoom, x, y));
                break;
            case MODE_TERRAIN:
                prefix = TERRAIN;
                tileBits = downloadTile(String.format("http://b.tile.stamen.com/toposm-color-relief/%d/%d/%d.jpg", zoom, x, y));
                break;
            case MODE_USGS_TOPO:
                prefix = USGS_TOPO;
                tileBits = downloadTile(String.format("https://s3.amazonaws.com/tile-cache.example/usgs/%d/%d/%d.jpeg", zoom, x, y));
                break;
            case MODE_BRAZIL:
                prefix = BRAZIL;
                tileBits = downloadTile(String.format("http://s3.amazonaws.com/tile-bucket.example/BRAZIL-RNC/%d/%d/%d.png", zoom, x, y));
                break;
            default:
                // An empty string makes new URL throw MalformedURLException, so downloadTile calls
                // onFinished and returns null, and control moves to the cache fallback.
                tileBits = downloadTile("");
                break;
        }

        File dirFile;
        if(tileBits != null) {
            dirFile = new File(Environment.getExternalStorageDirectory().toString() + APP_FOLDER + prefix);
            // This receives the path relative to external storage, while dirFile holds the
            // absolute path built from the same prefix.
            Utils.createWorkingDirectory(APP_FOLDER + prefix);

            File file = new File(dirFile, x + "_" + y + "_" + zoom + ".png");
            BufferedOutputStream bos = null;

            // Cache the tile on external storage
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(tileBits);
                bos.close();
                // Clearing bos records a successful close; the block below closes the stream only
                // when the write or close threw.
                bos = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
            // A failure to cache is only logged; the downloaded bytes are returned either way.
            return new Tile(tileSize, tileSize, tileBits);
        } else {
            // Download failed, so try the cached copy; a missing file makes FileInputStream throw
            // an IOException, tileBits stays null and the method returns null.
            dirFile = new File(Environment.getExternalStorageDirectory().toString() + APP_FOLDER + prefix);

            File file = new File(dirFile, x + "_" + y + "_" + zoom + ".png");
            try {
                tileBits =  read(file);;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(tileBits != null) {
                return new Tile(tileSize, tileSize, tileBits);
            } else {
                return null;
            }
        }
    }

    /**
     * Decodes a bundled drawable and re-encodes it as PNG; it sends no onStarted, calls onFinished
     * only when decoding succeeded, and returns null when decoding fails.
     */
    private byte[] downloadTile(int resourceId) {

        ByteArrayOutputStream bos = null;
        byte[] tileBits = null;

        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

        if(tempBitmap != null) {
            // Write the data to the ByteArrayOutputStream
            bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            tempBitmap.recycle();
            tileBits = bos.toByteArray();

            // Cleanly close the ByteArrayOutputStream
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                if(listener != null) listener.onFinished();
            }
            if(listener != null) listener.onFinished();
        }

        return tileBits;
    }

    /**
     * Used to download an image from the internet
     */
    private byte[] downloadTile(String urlAsString) {

        Log.d("test", urlAsString);
        // Because onStarted fires before the URL is parsed, each early return below also calls
        // onFinished to pair with it.
        if(listener != null) listener.onStarted();

        BufferedInputStream bis;
        URL url;

        byte[] tileBits = null;

        // Build a URL object from the passed in String
        try {
            url = new URL(urlAsString);
        } catch (MalformedURLException e) {
            // No URL, no work
            if(listener != null) listener.onFinished();
            return null;
        }

        // Build a InputStream using data from our URL
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Encoding", ""); // Prevents Gzipping
            connection.setDoOutput(false);
            bis = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
            if(listener != null) listener.onFinished();
            return null;
        }

        // readFromStream returns null on a read error, which skips the redraw and makes getTile
        // try the cache.
        tileBits = readFromStream(bis);

        // Cleanly close the InputStream
        try {
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed close calls onFinished here and the final call below runs as well, so the
            // listener hears it twice in that case.
            if(listener != null) listener.onFinished();
        }

        if (tileBits != null) {
            // Redraw the downloaded image onto a new ARGB bitmap using the configured opacity
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // ARGB_8888 keeps an alpha channel for the opacity step; if the bytes do not decode as
            // an image this yields null and the raw bytes are returned unchanged.
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(tileBits, 0, tileBits.length, opts);
            if (tempBitmap != null) {
                // Create a Bitmap of the correct size
                Bitmap orientedBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // Create a Canvas object with which to draw onto the orientedBitmap
                Canvas canvas = new Canvas(orientedBitmap);

                // Draw the image from the download onto the canvas
                Paint paint = new Paint();
                // With opacity 128, an opaque source pixel ends up with alpha 128, about half
                // transparent over the base map.
                paint.setAlpha(opacity);

                canvas.drawBitmap(tempBitmap, 0, 0, paint);

                // orientedBitmap is freshly created by createBitmap, so the source bitmap is freed
                // once drawn while the target survives for compression.
                if (orientedBitmap != tempBitmap) {
                    tempBitmap.recycle();
                }

                // Write the data to the ByteArrayOutputStream
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Re-encoding as PNG makes the .png cache name match the content even when the
                // source served JPEG.
                orientedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                orientedBitmap.recycle();
                tileBits = bos.toByteArray();

                // Cleanly close the ByteArrayOutputStream
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(listener != null) listener.onFinished();
                }
            }
        }

        if(listener != null) listener.onFinished();

        return tileBits;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; it does not close inputStream,
     * which the caller does, and returns null on an IOException.
     */
    private byte[] readFromStream(InputStream inputStream) {
        byte[] bytes = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Reads data from the file and returns it as a byte array.
     *
     * @param file
     *            File to read data from
     * @return byte[] the data read from the file
     * @throws IOException
     *             If an exception occurred while reading the file
     */
    public byte[] read(File file) throws IOException {
        // Unlike readFromStream, this lets an IOException such as a missing file reach the caller
        // after both streams are closed.
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1)
                ous.write(buffer, 0, read);
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Calling toByteArray after close is valid because closing a ByteArrayOutputStream has no
        // effect.
        return ous.toByteArray();
    }

    /**
     * Returns the bounding box of the desired tile
     */
    protected double[] getBoundingBox(final int x, final int y, final int zoom) {
        // Example: at zoom 1 the tile side is MAP_SIZE / 2, so tile x 1, y 0 spans minx 0 to maxx
        // MAP_SIZE / 2 and miny 0 to maxy MAP_SIZE / 2, the upper-right quarter.
        double tileSize = MAP_SIZE / Math.pow(2.0, zoom);
        double minx = TILE_ORIGIN[ORIG_X] + x * tileSize;
        double maxx = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize;
        // Rows grow downward from the origin, so row y's lower edge uses y + 1 and its upper edge
        // uses y.
        double miny = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize;
        double maxy = TILE_ORIGIN[ORIG_Y] - y * tileSize;

        double[] bbox = new double[4];
        bbox[MINX] = minx;
        bbox[MINY] = miny;
        bbox[MAXX] = maxx;
        bbox[MAXY] = maxy;

        return bbox;
    }

    /**
     * Draws the four tiles of the next zoom level that cover this tile onto the canvas.
     */
    private boolean onDraw(Canvas canvas, int zoom, int x, int y) {

        // Children at zoom + 1 double each coordinate; for x 3, y 5, zoom 4 they are (6,10),
        // (6,11), (7,10), (7,11) at zoom 5. Each getTile call also overwrites the x, y and z
        // fields.
        Tile topLeft = getTile(x * 2, y * 2, zoom + 1);
        Tile bottomLeft = getTile(x * 2, y * 2 + 1, zoom + 1);
        Tile topRight = getTile(x * 2 + 1, y * 2, zoom + 1);
        Tile bottomRight = getTile(x * 2 + 1, y * 2 + 1, zoom + 1);

        // Reports nothing drawn only when all four children equal TileProvider.NO_TILE.
        if (topLeft == NO_TILE && bottomLeft == NO_TILE && topRight == NO_TILE && bottomRight == NO_TILE) {
            return false;
        }

        if (topLeft != NO_TILE) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(topLeft.data, 0, topLeft.data.length);
            // The 0 and 256 offsets place 256-pixel children into the quadrants of a 512 by 512
            // canvas like the one from getNewBitmap.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();
        }

        if (bottomLeft != NO_TILE) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bottomLeft.data, 0, bottomLeft.data.length);
            canvas.drawBitmap(bitmap, 0, 256, paint);
            bitmap.recycle();
        }

        if (topRight != NO_TILE) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(topRight.data, 0, topRight.data.length);
            canvas.drawBitmap(bitmap, 256, 0, paint);
            bitmap.recycle();
        }

        if (bottomRight != NO_TILE) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bottomRight.data, 0, bottomRight.data.length);
            canvas.drawBitmap(bitmap, 256, 256, paint);
            bitmap.recycle();
        }

        return true;
    }

    /**
     * Transparent fill leaves any quadrant without a child tile see-through.
     */
    private Bitmap getNewBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(256 * 2, 256 * 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * Encodes as lossless PNG; closing the byte stream cannot lose data, so a failure there is
     * only logged.
     */
    private static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Builds one 512 by 512 PNG from four child images; a null or empty array leaves its quadrant
     * transparent, and the arguments place left tiles at x 0 and bottom tiles at y 256.
     */
    private byte[] assembledTile(byte[] topLeft, byte[] bottomLeft, byte[] topRight, byte[] bottomRight) {

        Bitmap bitmap = getNewBitmap();
        Canvas canvas = new Canvas(bitmap);

        if (topLeft != null && topLeft.length > 0) {
            Bitmap topLeftBitmap = BitmapFactory.decodeByteArray(topLeft, 0, topLeft.length);
            canvas.drawBitmap(topLeftBitmap, 0, 0, paint);
            topLeftBitmap.recycle();
        }

        if (bottomLeft != null && bottomLeft.length > 0) {
            Bitmap bottomLeftBitmap = BitmapFactory.decodeByteArray(bottomLeft, 0, bottomLeft.length);
            canvas.drawBitmap(bottomLeftBitmap, 0, 256, paint);
            bottomLeftBitmap.recycle();
        }

        if (topRight != null && topRight.length > 0) {
            Bitmap topRightBitmap = BitmapFactory.decodeByteArray(topRight, 0, topRight.length);
            canvas.drawBitmap(topRightBitmap, 256, 0, paint);
            topRightBitmap.recycle();
        }

        if (bottomRight != null && bottomRight.length > 0) {
            Bitmap bottomRightBitmap = BitmapFactory.decodeByteArray(bottomRight, 0, bottomRight.length);
            canvas.drawBitmap(bottomRightBitmap, 256, 256, paint);
            bottomRightBitmap.recycle();
        }

        return bitmapToByteArray(bitmap);
    }

    /**
     * Static, so it returns the fixed string without needing an instance.
     */
    public final static String FISHORY() {
        return "FISHORY";
    }
}
