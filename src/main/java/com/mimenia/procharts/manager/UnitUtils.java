/*
 * Formats coordinates and distances for display, reading the user's settings from DataManager on
 * every call. COORDINATE_FORMAT picks decimal, degrees-minutes or degrees-minutes-seconds output,
 * and DISTANCE picks metric, nautical or the default miles-and-feet output. Input distances are in
 * meters. Every number goes through String.format with the default locale, so the decimal
 * separator follows the device.
 */
package com.mimenia.procharts.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mimenia.procharts.utils.Utils;

@SuppressLint("DefaultLocale")
public class UnitUtils {

    /**
     * Setting 0 gives seven decimal places, for example 48.1234567. Settings 1 and 2 pass the
     * value to Utils with true as the last argument, and any other stored value yields an empty
     * string.
     */
    public static String getLatitudeWithSettings(Context context, double latitude) {
        int coordinate_format = DataManager.getInstance(context).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (coordinate_format) {
            case 1:
                return Utils.getDegreesMinutesFromDecimal(context, latitude, true);
            case 0:
                return String.format("%.7f", latitude);
            case 2:
                return Utils.getDegreesMinutesSecondsFromDecimal(context, latitude, true);
            default:
                return "";
        }
    }

    /**
     * Mirrors getLatitudeWithSettings but passes false to Utils for the longitude side.
     */
    public static String getLongitudeWithSettings(Context context, double longitude) {
        int coordinate_format = DataManager.getInstance(context).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (coordinate_format) {
            case 1:
                return Utils.getDegreesMinutesFromDecimal(context, longitude, false);
            case 0:
                return String.format("%.7f", longitude);
            case 2:
                return Utils.getDegreesMinutesSecondsFromDecimal(context, longitude, false);
            default:
                return "";
        }
    }

    /**
     * Zero prints "---". Distances up to 400 m use the small unit and larger ones the big unit.
     * Decimals shrink as the converted number grows: none above 99, one above 9, otherwise two.
     */
    public static String getDistanceStringWithSettings(Context context, double distance) {
        if (distance == 0.0) return "---";
        int value = DataManager.getInstance(context).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT);
        switch (value) {
            // Metric: 1500 m becomes 1.5 km and prints "1.50 km", while 250 m prints "250 m".
            case 1: {
                if (distance > 400) {
                    float kilometers = (float) (distance * 0.001);
                    if (kilometers > 99) {
                        return String.format("%.0f", kilometers) + " km";
                    } else if (kilometers > 9) {
                        return String.format("%.1f", kilometers) + " km";
                    } else {
                        return String.format("%.2f", kilometers) + " km";
                    }
                } else {
                    if (distance > 99) {
                        return String.format("%.0f", distance) + " m";
                    } else if (distance > 9) {
                        return String.format("%.1f", distance) + " m";
                    } else {
                        return String.format("%.2f", distance) + " m";
                    }
                }
            }
            // Nautical: 1500 m times 0.000539957 is about 0.81, printed "0.81 nm". Distances of
            // 400 m or less switch to feet rather than meters.
            case 2:
                if (distance > 400) {
                    float nauticalMiles = (float) (distance * 0.000539957);
                    if (nauticalMiles > 99) {
                        return String.format("%.0f", nauticalMiles) + " nm";
                    } else if (nauticalMiles > 9) {
                        return String.format("%.1f", nauticalMiles) + " nm";
                    } else {
                        return String.format("%.2f", nauticalMiles) + " nm";
                    }
                } else {
                    float feet = (float) (distance * 3.28084);
                    if (feet > 99) {
                        return String.format("%.0f", feet) + " ft";
                    } else if (feet > 9) {
                        return String.format("%.1f", feet) + " ft";
                    } else {
                        return String.format("%.2f", feet) + " ft";
                    }
                }
            // Unknown settings values also land here. For example, 1500 m is about 0.93 mi and
            // prints "0.93 mi", and 300 m is about 984.25 ft and prints "984 ft".
            case 0:
            default: {
                if (distance > 400) {
                    float miles = (float) (distance * 0.000621371);
                    if (miles > 99) {
                        return String.format("%.0f", miles) + " mi";
                    } else if (miles > 9) {
                        return String.format("%.1f", miles) + " mi";
                    } else {
                        return String.format("%.2f", miles) + " mi";
                    }
                } else {
                    float feet = (float) (distance * 3.28084);
                    if (feet > 99) {
                        return String.format("%.0f", feet) + " ft";
                    } else if (feet > 9) {
                        return String.format("%.1f", feet) + " ft";
                    } else {
                        return String.format("%.2f", feet) + " ft";
                    }
                }
            }
        }
    }

    /**
     * Rounds to whole feet, so 100 m prints "328 feet".
     */
    public static String getFeetDistanceStringFromMeter(Context context, double distance) {
        double feet = distance * 3.28084;
        return String.format("%.0f", feet) + " feet";
    }

    /**
     * Whole meters only, so 12.6 prints "13 meters".
     */
    public static String getMetersDistanceStringFromMeter(Context context, double distance) {
        double meters = distance * 1.0;
        return String.format("%.0f", meters) + " meters";
    }

    /**
     * 100 m times 1.09361 prints "109 yards".
     */
    public static String getYardsDistanceStringFromMeter(Context context, double distance) {
        double yards = distance * 1.09361;
        return String.format("%.0f", yards) + " yards";
    }

    /**
     * Keeps two decimals, so 1609 m prints "1.00 miles".
     */
    public static String getMilesDistanceStringFromMeter(Context context, double distance) {
        double miles = distance * 0.000621371;
        return String.format("%.2f", miles) + " miles";
    }
}
