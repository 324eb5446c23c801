/*
 * Checks the coordinate, speed, rolling-mean and distance helpers by calling Utils, Rolling and
 * GPSTracker directly with the app context and comparing the results with hand-worked values. The
 * coordinate test also rebuilds decimals from the returned field arrays, the way the form reads
 * them, to show that the conversion round-trips within its rounding.
 */
package com.mimenia.procharts.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mimenia.procharts.AppTestCase;
import com.mimenia.procharts.manager.GPSTracker;

import org.junit.Test;

/** Rules of the own classes that the jobs rest on: coordinate texts, speeds, distances, the rolling mean. */
public class RulesTest extends AppTestCase {

    private static double sign(String direction) {
        // Hemisphere letter to sign: S and W are negative, any other letter is positive.
        return direction.equals("S") || direction.equals("W") ? -1 : 1;
    }

    private static double d(String text) {
        return Double.parseDouble(text);
    }

    @Test
    public void coordinateTextsAndArraysBothWays() {
        // The boolean picks N/S (true) or E/W (false). Here 0.608333 × 60 = 36.49998 minutes,
        // shown to three decimals as 36.500.
        assertEquals("47° 36.500' N", Utils.getDegreesMinutesFromDecimal(app, 47.608333, true));
        // 0.341667 × 60 = 20.50002, giving 20 minutes; 0.50002 × 60 ≈ 30.001 seconds, shown as
        // 30.0.
        assertEquals("122° 20' 30.0\" W", Utils.getDegreesMinutesSecondsFromDecimal(app, -122.341667, false));
        assertArrayEquals(new String[]{"47", "36.500", "S"}, Utils.getDegreesMinutesFromDecimalArray(app, -47.608333, true));
        assertArrayEquals(new String[]{"0", "0", "30.0", "E"}, Utils.getDegreesMinutesSecondsFromDecimalArray(app, 30 / 3600.0, false));
        // rounding carries into the degrees instead of showing 60 minutes
        assertArrayEquals(new String[]{"1", "0.000", "N"}, Utils.getDegreesMinutesFromDecimalArray(app, 0.9999999, true));
        // 1.999999° is 1° 59' 59.9964", which rounds to 60.0 seconds and carries through to 2° 0'
        // 0.0".
        assertArrayEquals(new String[]{"2", "0", "0.0", "W"}, Utils.getDegreesMinutesSecondsFromDecimalArray(app, -1.999999, false));
        // back to decimal as CreateWaypointFragment reads the fields: sign * (degrees + minutes / 60 + seconds / 3600)
        for (double value : new double[]{47.608333, -122.341667, -0.0123456, 179.99}) {
            String[] dm = Utils.getDegreesMinutesFromDecimalArray(app, value, false);
            String[] dms = Utils.getDegreesMinutesSecondsFromDecimalArray(app, value, true);
            // Minutes to three decimals can be off by 0.0005', about 8.3e-6°, hence the 1e-5
            // tolerance.
            assertEquals(value, sign(dm[2]) * (d(dm[0]) + d(dm[1]) / 60), 1e-5);
            // Seconds to one decimal can be off by 0.05", about 1.4e-5°, hence 2e-5.
            assertEquals(value, sign(dms[3]) * (d(dms[0]) + d(dms[1]) / 60 + d(dms[2]) / 3600), 2e-5);
        }
    }

    @Test
    public void speedConversionsAndRollingMean() {
        // 10 mph × 1.609344 = 16.09344 km/h; the next line uses 0.868976 knots per mph.
        assertEquals(16.09344f, Utils.convertMPhToKph(10), 1e-4f);
        assertEquals(8.68976f, Utils.convertMPhToKnots(10), 1e-4f);

        Rolling rolling = new Rolling(3);
        // An empty window averages to 0.
        assertEquals(0, rolling.getAverage(), 0);
        rolling.add(10);
        rolling.add(20);
        // With two of three slots filled, the mean is over the two values: (10 + 20) / 2.
        assertEquals(15, rolling.getAverage(), 1e-9);
        rolling.add(30);
        rolling.add(50);
        // The fourth value pushes out the oldest (10), leaving 20, 30 and 50.
        assertEquals((20 + 30 + 50) / 3.0, rolling.getAverage(), 1e-9);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fixed 4.5 m/s speed is what the first test reads back from gps.speed.
        location.setSpeed(4.5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void distancesFromTheLastFix() {
        GPSTracker gps = GPSTracker.getInstance(app);
        gps.getLocation();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(at(25, -80));
        // Runs pending main-looper work so the simulated fix reaches the tracker before speed is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4.5, gps.speed, 1e-6);

        Location north = at(26, -80);
        // One degree of latitude near 25° N is about 110.78 km, checked to within 50 m.
        assertEquals(110_780, gps.getDistanceFromHere(north), 50);
        // The distance from here is the distance from the target to the last fix, (25, -80).
        assertEquals(gps.getDistance(north, at(25, -80)), gps.getDistanceFromHere(north), 1e-6);
        // Miles are meters / 1609.344, so the fix's own position gives 0.
        assertEquals(gps.getDistanceFromHere(north) / 1609.344, gps.mileFromHere(north), 1e-9);
        assertEquals(0, gps.mileFromHere(at(25, -80)), 0);
    }
}
