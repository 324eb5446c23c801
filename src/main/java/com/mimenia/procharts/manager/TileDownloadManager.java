/*
 * Downloads map tiles for a latitude and longitude box across a range of zoom levels and saves
 * them as PNG files in external storage. Callers set the public URL, bounds, zoom and prefix
 * fields. They then call calculateTilesForMapBounds, which returns the tile count and size
 * estimate and also sets totalTiles, and then acquireTileList. acquireTileList asks a tile list
 * service for each zoom level's URLs through one Volley queue. It fetches and re-encodes each tile
 * with downloadTile on a background thread, writes it to disk, and shows progress on a main-thread
 * HUD that closes once every zoom level has answered.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// manager for map download
public class TileDownloadManager {
    /**
     * Removed from each tile URL to leave zoom/x/y. Both are also sent, URL-encoded, to the list
     * service.
     */
    public String urlPrefix;
    public String urlSuffix;

    /**
     * An inclusive zoom range and a bounding box. The min fields are the south-west corner and the
     * max fields are the north-east corner.
     */
    public int minZoom;
    public int maxZoom;
    public double minLat;
    public double minLon;
    public double maxLat;
    public double maxLon;
    /**
     * Name of the subfolder under prochart_map_data where this area's tiles are written.
     */
    public String prefix;

    public TileDownloadListener listener;

    /**
     * Alpha used when redrawing each tile; 255 keeps tiles fully opaque.
     */
    private int opacity = 255;
    private int tileSize = 256;
    /**
     * Set by calculateTilesForMapBounds and used by acquireTileList for the HUD label and as the
     * divisor of the progress percentage.
     */
    private int totalTiles = 0;

    public String[] calculateTilesForMapBounds() {
        int minZ = minZoom;
        int maxZ = maxZoom;

        float bboxSNlat = (float) minLat;

        float bboxWElong = (float) minLon;

        float bboxNElat = (float) maxLat;

        float bboxEWlong = (float) maxLon;

        int xMin = 0, yMin = 0, xMax = 0, yMax = 0;
        float n = 0;
        totalTiles = 0;


        // For each zoom level, the box is converted to Web Mercator tile indices with n = 2^z
        // tiles per side. x grows eastward with longitude, but y grows southward, so the southern
        // latitude gives yMin as the larger y. For longitudes -10 to 10 at zoom 1: xMin = floor(2
        // * 170 / 360) = 0 and xMax = floor(2 * 190 / 360) = 1, so w = 2.
        for (int z = minZ; z <= maxZ; z++) {
            n = (float) Math.pow(2, z);

            xMin = (int) (Math.floor(n * ((bboxWElong + 180.0) / 360.0)));
            yMin = (int) (Math.floor(n * (1 - (Math.log(Math.tan(Math.PI * bboxSNlat / 180) + 1 / Math.cos(Math.PI * bboxSNlat / 180)) / Math.PI)) / 2));
            xMax = (int) (Math.floor(n * ((bboxEWlong + 180.0) / 360.0)));
            yMax = (int) (Math.floor(n * (1 - (Math.log(Math.tan(Math.PI * bboxNElat / 180) + 1 / Math.cos(Math.PI * bboxNElat / 180)) / Math.PI)) / 2));

            int w = (xMax + 1) - xMin;
            // The height counts rows from yMax to yMin inclusive, because the y order is reversed.
            // Zoom 0 always gives one tile.
            int h = (yMin + 1) - yMax;

            totalTiles = totalTiles + (w * h);
        }
        String totalTilesToDownload = Integer.toString(totalTiles);
        // Assumes 35 KB per tile and converts to MB with 1/1024, so 1000 tiles give about 34.18
        // MB.
        String totalBytes = Double.toString(totalTiles * 35.0F * 0.000976562); // approximate size in megabytes
        Log.d("total tiles:", Float.toString(totalTiles));
        Log.d("total size(apx) MB:", totalBytes);

        // Returns the tile count and the estimated MB as strings, in that order.
        String[] params = {totalTilesToDownload, totalBytes};
        return params;
    }

    public void addListener(TileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches one tile. Returns PNG bytes, or the raw bytes if they do not decode as an image, or
     * null if the URL is malformed or the connection or the read fails. It runs on the worker
     * thread of acquireTileList, so listener callbacks arrive there too. onStarted fires on entry
     * and onFinished fires before each return.
     */
    private byte[] downloadTile(String tileUrl) {
        Log.d("test", tileUrl);

        if(this.listener!=null) {
            this.listener.onStarted();
        }
        URL url = null;
        try {
            url = new URL(tileUrl);
        } catch (MalformedURLException e) {
            if(this.listener!=null) {
                this.listener.onFinished();
            }
            return null;
        }

        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty( "Accept-Encoding", "" );
            conn.setDoOutput(false);

            is = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e) {
            if(this.listener!=null) {
                this.listener.onFinished();
            }
            return null;
        }

        byte[] result = null;
        result = readFromStream(is);

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            if(this.listener!=null) {
                this.listener.onFinished();
            }
        }

        if (result != null) {
            // The bytes are decoded, redrawn onto a fresh ARGB_8888 bitmap with the opacity paint,
            // and compressed to PNG at quality 100. This makes every saved tile that decodes a
            // PNG, whatever format the server sent.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length, options);
            if (bmp != null) {
                Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAlpha(opacity);
                canvas.drawBitmap(bmp, 0f, 0f, paint);

                if (bitmap != bmp) {
                    bmp.recycle();
                    bmp = null;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                bitmap.recycle();
                bitmap = null;

                result = stream.toByteArray();

                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(this.listener!=null) {
                        this.listener.onFinished();
                    }
                }
            }
        }

        if(this.listener!=null) {
            this.listener.onFinished();
        }

        return result;
    }

    /**
     * Reads the stream to its end in 1 KB chunks, and an IOException during the read discards the
     * partial data and returns null. Closing a ByteArrayOutputStream has no effect, so toByteArray
     * still works after the finally block.
     */
    private byte[] readFromStream(InputStream inputStream)  {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        try {
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // close resources
            try {
                byteBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Loads a whole file into memory in 4 KB chunks. Failures to open or read the file reach the
     * caller, while failures to close are only logged.
     */
    public byte[] read(File file) throws IOException {

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ( (read = ios.read(buffer)) != -1 ) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if ( ous != null ) {
                    ous.close();
                }
            } catch ( IOException e) {
                e.printStackTrace();
            }

            try {
                if ( ios != null ) {
                    ios.close();
                }
            } catch ( IOException e) {
                e.printStackTrace();
            }
        }
        return ous.toByteArray();
    }

    public void acquireTileList(Context context) {

        // The determinate HUD runs from 0 to 100 percent. Its label uses totalTiles, which only
        // calculateTilesForMapBounds sets.
        KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("Downloading")
                .setDetailsLabel("0 out of " + totalTiles + " tiles")
                .setMaxProgress(100)
                .show();

        hud.setProgress(0);

        // Single-element arrays let the anonymous callbacks update counts held by these final
        // locals.
        final int[] zoomLevelsDone = {0};
        final int[] tilesDone = {0};

        // The counts and the HUD are only touched on the main thread; one queue serves every zoom level
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        // Counts the zoom levels that have answered. When the count reaches maxZoom - minZoom + 1
        // (for example 3 for zooms 10 to 12), the HUD is dismissed and the queue stopped. Each
        // level has to run it once on either the success or the error path, or the HUD stays open.
        final Runnable zoomLevelDone = new Runnable() {
            @Override
            public void run() {
                zoomLevelsDone[0] = zoomLevelsDone[0] + 1;

                if (zoomLevelsDone[0] == (maxZoom - minZoom) + 1) {
                    hud.dismiss();
                    queue.stop();
                }
            }
        };

        List<String> tileUrls = Collections.synchronizedList(new ArrayList<String>());

        for(int i=minZoom; i<=maxZoom; i++) {
             // One list request is made per zoom level. The prefix and suffix are URL-encoded,
             // while the coordinates are appended as Java prints doubles.
             String URL = "http://tileserver.example/services/TileList" + "?prefix=" + Uri.encode(urlPrefix) + "&lat=" + minLat+"&lon=" + minLon + "&zoomlevel=" +  i
                        + "&latmax="+ maxLat +"&lonmax=" +maxLon + "&suffix=" + Uri.encode(urlSuffix);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {

                            // Volley delivers the response on the main thread, so the tile
                            // downloads and file writes are moved onto an AsyncTask worker.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray urlArray = response.getJSONArray("url");

                                        for(int i=0; i<urlArray.length(); i++) {
                                            String url = urlArray.getString(i);

                                            tileUrls.add(url);

                                            byte[] imageBytes = downloadTile(url);

                                            if (imageBytes != null) {
                                                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/prochart_map_data/" + prefix);
                                                // Utils.createWorkingDirectory is given the same
                                                // relative path that folder points to under external
                                                // storage.
                                                Utils.createWorkingDirectory("/prochart_map_data/" + prefix);

                                                // Removing the prefix and suffix is expected to
                                                // leave zoom/x/y, so the prefix + 12/345/678 +
                                                // suffix becomes 345_678_12.png. A remainder that
                                                // does not split into three parts gets no file and
                                                // no progress step.
                                                String rem = url.replace(urlPrefix, "");
                                                rem = rem.replace(urlSuffix, "");

                                                if (rem.split("/").length != 3) {

                                                } else {
                                                    String zoom = rem.split("/")[0];
                                                    String x = rem.split("/")[1];
                                                    String y = rem.split("/")[2];
                                                    BufferedOutputStream bos = null;

                                                    File imagefile = new File(folder, x + "_" + y + "_" + zoom + ".png");

                                                    try {
                                                        FileOutputStream fos = new FileOutputStream(imagefile);
                                                        bos = new BufferedOutputStream(fos);
                                                        bos.write(imageBytes);
                                                        bos.close();

                                                        // Progress is posted to the main thread. 25 of 200
                                                        // tiles gives 12.5, which is shown as 12 percent.
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tilesDone[0] = tilesDone[0] + 1;
                                                                double perc = ((float) tilesDone[0] / totalTiles) * 100;
                                                                hud.setProgress((int)perc);
                                                                hud.setDetailsLabel(tilesDone[0] + " out of " + totalTiles  + " tiles");
                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (bos != null) {
                                                        try {
                                                            bos.close();
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Posted after all of this level's URLs have been handled,
                                        // and also when the JSON has no url array, so each
                                        // answered level is counted once.
                                        mainHandler.post(zoomLevelDone);
                                    } catch(JSONException e) {
                                        mainHandler.post(zoomLevelDone);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors already arrive on the main thread, so the counter runs
                            // directly, and a failed level still counts toward closing the HUD.
                            zoomLevelDone.run();
                        }
                    });

            queue.add(jsonObjectRequest);
        }
    }

    /**
     * downloadTile calls onStarted and onFinished on the worker thread around each tile attempt,
     * so implementations that touch views have to switch to the main thread themselves.
     */
    public interface TileDownloadListener {
        void tileUrlsDownloaded(List<String> urls);
        void onStarted();
        void onFinished();
    }
}
