/*
 * Shared helpers for the app's folders on external storage, coordinate text, CSV export and small
 * conversions. Coordinates are turned into degree, minute and second strings: the array forms do
 * the rounding and pick the hemisphere letter, and the string forms join those parts with unit
 * signs. Waypoints and tracks become CSV text, which one private writer saves under a fixed name
 * in the cache folder. The rest are one-line helpers for connectivity, resource names, strings and
 * speed units.
 */
package com.mimenia.procharts.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.Waypoint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Deletes the tile cache folder /prochart_map_data/name on external storage with its files.
     */
    public static void removeWorkingDirectory(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/prochart_map_data/" + name);
        // listFiles gives null when the folder is missing, and the loop is then skipped. A folder
        // can be deleted only once it is empty, so its files are deleted first.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        dir.delete();
    }

    /**
     * Creates path (starting with "/") under external storage, with its parents.
     */
    public static void createWorkingDirectory(String path) {
        new File(Environment.getExternalStorageDirectory() + path).mkdirs();
    }

    /**
     * {degrees, minutes with 3 decimals, N/S or E/W}, rounded to the thousandth of a minute so the
     * shown text converts back to the same value.
     */
    public static String[] getDegreesMinutesFromDecimalArray(Context context, double value, boolean isLatitude) {
        // Rounding to whole thousandths of a minute before splitting keeps the minutes below 60.
        // 47.608333 gives 2856500, which is 47 degrees and 36500 thousandths, so 36.500.
        // 47.99999999 becomes 48° 0.000' rather than 47° 60.000'.
        long thousandths = Math.round(Math.abs(value) * 60000);
        // Locale.US keeps a dot as the decimal sign whatever the device language.
        return new String[]{
                String.valueOf(thousandths / 60000),
                String.format(Locale.US, "%.3f", thousandths % 60000 / 1000.0),
                direction(value, isLatitude)};
    }

    /**
     * {degrees, minutes, seconds with 1 decimal, N/S or E/W}, rounded to the tenth of a second.
     */
    public static String[] getDegreesMinutesSecondsFromDecimalArray(Context context, double value, boolean isLatitude) {
        // There are 36000 tenths of a second in a degree and 600 in a minute. 47.608333 gives
        // 1713900, which splits into 47 degrees, a remainder of 21900, then 36 minutes and 300
        // tenths, so 30.0 seconds.
        long tenths = Math.round(Math.abs(value) * 36000);
        return new String[]{
                String.valueOf(tenths / 36000),
                String.valueOf(tenths % 36000 / 600),
                String.format(Locale.US, "%.1f", tenths % 600 / 10.0),
                direction(value, isLatitude)};
    }

    private static String direction(double value, boolean isLatitude) {
        // Zero and positive values count as north or east.
        if (isLatitude) return value < 0 ? "S" : "N";
        return value < 0 ? "W" : "E";
    }

    /**
     * e.g. 47° 36.500' N
     */
    public static String getDegreesMinutesFromDecimal(Context context, double value, boolean isLatitude) {
        String[] parts = getDegreesMinutesFromDecimalArray(context, value, isLatitude);
        return parts[0] + "° " + parts[1] + "' " + parts[2];
    }

    /**
     * e.g. 47° 36' 30.0" N
     */
    public static String getDegreesMinutesSecondsFromDecimal(Context context, double value, boolean isLatitude) {
        String[] parts = getDegreesMinutesSecondsFromDecimalArray(context, value, isLatitude);
        return parts[0] + "° " + parts[1] + "' " + parts[2] + "\" " + parts[3];
    }

    /**
     * Writes waypoints.csv in the cache folder (shared through the FileProvider) and returns its path.
     */
    public static String createWaypointCSVFile(Context context, List<Waypoint> waypoints) {
        // The order of this header must match the order of the appends below.
        StringBuilder csv = new StringBuilder("id,name,latitude,longitude,depth,note,visible,icon,create_date,modified_date\n");
        for (Waypoint w : waypoints) {
            // Text fields go through quote, while numbers and the boolean are written as Java
            // prints them.
            csv.append(w.id).append(',').append(quote(w.name)).append(',').append(w.latitude).append(',')
                    .append(w.longitude).append(',').append(w.depth).append(',').append(quote(w.note)).append(',')
                    .append(w.visible).append(',').append(quote(w.icon)).append(',').append(quote(w.create_date))
                    .append(',').append(quote(w.modified_date)).append('\n');
        }
        return writeFile(context, "waypoints.csv", csv.toString());
    }

    /**
     * Writes tracks.csv in the cache folder and returns its path.
     */
    public static String createTrackCSVFile(Context context, List<Track> tracks) {
        StringBuilder csv = new StringBuilder("id,latitude,longitude,create_date,create_time,bundleName\n");
        for (Track t : tracks) {
            csv.append(t.id).append(',').append(t.latitude).append(',').append(t.longitude).append(',')
                    .append(quote(t.create_date)).append(',').append(quote(t.create_time)).append(',')
                    .append(quote(t.bundleName)).append('\n');
        }
        return writeFile(context, "tracks.csv", csv.toString());
    }

    /**
     * The file name is fixed, so each export overwrites the previous one. An IOException is only
     * printed, and the path is returned whether or not the write succeeded.
     */
    private static String writeFile(Context context, String name, String text) {
        File file = new File(context.getCacheDir(), name);
        // try-with-resources closes the writer, which flushes the text, even when write throws.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * A null field becomes empty, with no quotes. Other text is wrapped in double quotes with
     * inner quotes doubled, so He said "hi" becomes "He said ""hi""" and commas inside stay in one
     * field.
     */
    private static String quote(String text) {
        return text == null ? "" : "\"" + text.replace("\"", "\"\"") + "\"";
    }

    /**
     * True when a network is connected.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // handles that.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getFileNameFromResource(Context context, int resId) {
        // Gives the name without package or type, so R.drawable.reef gives "reef".
        return context.getResources().getResourceEntryName(resId);
    }

    public static String removeLastCharacter(String text) {
        // An empty string is returned as it is, because substring(0, -1) would throw.
        return text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    public static float convertMPhToKph(float mph) {
        // One international mile is exactly 1.609344 km, so 10 mph gives 16.09 km/h.
        return mph * 1.609344f;
    }

    public static float convertMPhToKnots(float mph) {
        // 1609.344 m divided by 1852 m per nautical mile gives 0.868976, so 10 mph is about 8.69
        // knots.
        return mph * 0.868976f;
    }
}
