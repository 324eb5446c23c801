/*
 * Stores the app's settings in one private SharedPreferences file through typed put and getValue
 * overloads, keyed by the string constants declared here. Most option arrays hold the labels or
 * resource ids that a stored int picks by position, and an int default placed beside an array is
 * such a position, as the comment on TRACK_LINE_DEFAULT states. getInstance binds the singleton to
 * the first Context it receives. Every put commits synchronously, and every getValue falls back to
 * the caller's default when preferences is null or the read throws. User objects are kept as Gson
 * JSON strings.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.User;

public class DataManager {

    /**
     * Null until getInstance opens the file; only an instance made directly with the implicit
     * public constructor stays null.
     */
    public SharedPreferences preferences;
    private static final String FILE_NAME = "Procharts.pref";

    /**
     * The one shared instance, created by the first getInstance call.
     */
    private static DataManager mInstance;
    private Context mContext;

    /**
     * Only the string values reach storage, so renaming a constant is harmless, but changing its
     * value leaves settings saved under the old key unread.
     */
    public static final String MAP_CENTER_LATITUDE_KEY = "MAP_CENTER_LATITUDE";
    public static final String MAP_CENTER_LONGITUDE_KEY = "MAP_CENTER_LONGITUDE";
    public static final String MAP_ZOOM_LEVEL_KEY = "MAP_ZOOM_LEVEL";

    public static final String MAP_CACHE_MIN_LATITUDE_KEY = "MAP_CACHE_MIN_LATITUDE_KEY";
    public static final String MAP_CACHE_MAX_LATITUDE_KEY = "MAP_CACHE_MAX_LATITUDE_KEY";
    public static final String MAP_CACHE_MIN_LONGITUDE_KEY = "MAP_CACHE_MIN_LONGITUDE_KEY";
    public static final String MAP_CACHE_MAX_LONGITUDE_KEY = "MAP_CACHE_MAX_LONGITUDE_KEY";
    public static final String MAP_CACHE_MIN_ZOOM_KEY = "MAP_CACHE_MIN_ZOOM_KEY";
    public static final String MAP_CACHE_MAX_ZOOM_KEY = "MAP_CACHE_MAX_ZOOM_KEY";

    public static final String BASE_MAP_KEY = "BASEMAP";
    public static final String CHART_OVERLAY_KEY = "CHART_OVERLAY";
    public static final String TRACK_LINE_KEY = "TRACK_LINE_COLOR";
    public static final String TRACK_FREQUENCY_KEY = "TRACK_FREQUENCY";
    public static final String SPEED_KEY = "SPEED";
    public static final String DISTANCE_KEY = "DISTANCE";
    public static final String HEADING_ORIENTATION_KEY = "HEADING_ORIENTATION";
    public static final String COORDINATE_FORMAT_KEY = "COORDINATE_FORMAT";
    public static final String SHOW_HEADING_KEY = "SHOW_HEADING_LINE";
    public static final String BOAT_ICON_KEY = "BOAT_ICON";

    public static final String WAYPOINT_ICON_KEY = "WAYPOINT_ICON_KEY";

    public static final String CORNER_TOP_LEFT_KEY = "CORNER_TOP_LEFT_KEY";
    public static final String CORNER_TOP_RIGHT_KEY = "CORNER_TOP_LIGHT_KEY";
    public static final String CORNER_BOTTOM_LEFT_KEY = "CORNER_BOTTOM_LEFT_KEY ";
    public static final String CORNER_BOTTOM_RIGHT_KEY = "CORNER_BOTTOM_RIGHT_KEY";

    public static final String NAVIGATION_LATITUDE_KEY = "NAVIGATION_LATITUDE";
    public static final String NAVIGATION_LONGITUDE_KEY = "NAVIGATION_LONGITUDE";

    public static final String NAVIGATION_KEY = "NAVIGATION";
    public static final String DISPLAY_DOWNLOADED_KEY = "DISPLAY_DOWNLOADED";

    public static final String ATN_KEY = "AIDS_TO_NAVIGATION";
    public static final String TIDES_KEY = "TIDES";
    public static final String OBSTRUCTION_KEY = "OBSTRCUTIONS";
    public static final String CURRENTS_KEY = "CURRENTS";


    public static final String USER_ID = "USER_ID";

    public static final String REMEMBER_EMAIL = "REMEMBER_EMAIL";
    public static final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";
    public static final String REMEMBER = "REMEMBER";
    public static final String MY_PROFILE = "MY_PROFILE";
    public static final String EMAIL = "EMAIL";
    public static final String PASSWORD = "PASSWORD";
    public static final String IS_LOGIN = "IS_LOGIN";

    /**
     * BASE_MAP_DEFAULT of 0 selects "Satellite".
     */
    public static final String[] BASE_MAP_ARRAY = new String[] { "Satellite", "Hybrid", "Road" };
    public static final int BASE_MAP_DEFAULT = 0;

    /**
     * A shorter overlay list than CHART_OVERLAY_ARRAY, so the same stored index names different
     * overlays depending on which list a caller uses: 3 is "Terrain" here but "Global" in the full
     * list.
     */
    public static final String[] CHART_OVERLAY_ARRAY_GREEN = new String[] { "None", "USGS Topo", "OpenStreetMap", "Terrain"};
    public static final String[] CHART_OVERLAY_ARRAY = new String[] { "None" , "NOAA (RNC)", "NOAA (ENC)", "Global", "Army Corps of Engineers", "Minneapolis Area", "OpenStreetMap", "Terrain", "USGS Topo", "Brazil" };
    public static final int CHART_OVERLAY_DEFAULT = 0;


    /**
     * Both boat arrays hold nine entries in matching numbered order, so one index in 0..8 is valid
     * for either.
     */
    public static final int[] BOAT_ICON_ARRAY = new int[] { R.drawable.icon_boat1, R.drawable.icon_boat2, R.drawable.icon_boat3, R.drawable.icon_boat4, R.drawable.icon_boat5, R.drawable.icon_boat6, R.drawable.icon_boat7 ,R.drawable.icon_boat8 ,R.drawable.icon_boat9 };
    public static final int[] BOAT_ICON_HEADING_ARRAY = new int[] { R.mipmap.ic_boat_heading1, R.mipmap.ic_boat_heading2, R.mipmap.ic_boat_heading3, R.mipmap.ic_boat_heading4, R.mipmap.ic_boat_heading5, R.mipmap.ic_boat_heading6, R.mipmap.ic_boat_heading7 ,R.mipmap.ic_boat_heading8 ,R.mipmap.ic_boat_heading9 };
    public static final int BOAT_ICON_DEFAULT = 0;
    public static final int BOAT_ICON_HEADING_DEFAULT = 0;

    public static final String[] TRACK_LINE_ARRAY = new String[] { "Black", "Blue", "Brown", "Cyan", "Green", "Grey", "Magenta", "Orange", "Purple", "Red", "White", "Yello" };
    /**
     * 4 selects "Green".
     */
    public static final int TRACK_LINE_DEFAULT = 4; // Index into the array above

    /**
     * Values are seconds between track points, while the setting itself stores a position:
     * TRACK_FREQUENCY_DEFAULT of 4 means 30 seconds.
     */
    public static final int[] TRACK_FREQUENCY_ARRAY = new int[]{  1, 3, 5, 15, 30, 60 };
    public static final int TRACK_FREQUENCY_DEFAULT = 4 ; // Index into the array above

    public static final String[] SPEED_ARRAY = new String[] {"MPH", "KPH", "Knots"};
    public static final int SPEED_DEFAULT = 0;

    public static final String[] DISTANCE_ARRAY = new String[] {"Statute Miles", "Kilometers", "Nautical Miles"};
    public static final int DISTANCE_DEFAULT = 0;

    public static final String[] HEADING_ORIENTATION_ARRAY = new String[] {"True North", "Magnetic North", "GPS"};
    public static final int HEADING_ORIENTATION_DEFAULT = 0;

    public static final String[] COORDINATE_FORMAT_ARRAY = new String[] {"Decimal", "Degrees Minutes", "Degrees Minutes Seconds"};
    public static final int COORDINATE_FORMAT_DEFAULT = 0;

    /**
     * Eight labels, 0..7, the last being Cancel rather than a displayable value.
     */
    public static final String[] MAIN_MAP_OPTIONS_ARRAY = new String[] { "Speed", "Coordinates", "Bearing to Destination", "Distance to Destination", "Time to Destination", "ETA Destination", "Heading", "Cancel"};

    public static final boolean SHOW_HEADING_DEFAULT = false;

    public static final int CORNER_TOP_LEFT_DEFAULT = 0;
    public static final int CORNER_TOP_RIGHT_DEFAULT = 1;
    public static final int CORNER_BOTTOM_LEFT_DEFAULT = 6;
    public static final int CORNER_BOTTOM_RIGHT_DEFAULT = 2;

    public static final boolean NAVIGATION_DEFAULT = false;
    public static final boolean DISPLAY_DOWNLOADED_DEFAULT = false;

    private User myProfile;
    /**
     * An instance field set at construction; the static arrays it reads are initialized before any
     * instance exists. Index 40 of the green list is R.mipmap.waypoint_icon41, the last of its 41
     * entries.
     */
    public int waypointIcon = getWaypointIcons()[getDefaultWaypointIcon()];
    public static final int WAYPOINT_GREEN_ICON_DEFAULT = 40;
    /**
     * In the 23-entry blue list, index 18 is R.mipmap.waypoint_icon11.
     */
    public static final int WAYPOINT_BLUE_ICON_DEFAULT = 18;

    /**
     * Positions do not follow the resource numbers, and the two lists diverge from position 16:
     * index 16 is waypoint_icon9 here but waypoint_icon24 in the green list.
     */
    public static final int[] BLUE_WAYPOINT_ICONS = new int[] { R.mipmap.waypoint_icon0, R.mipmap.waypoint_icon1, R.mipmap.waypoint_icon2, R.mipmap.waypoint_icon3, R.mipmap.waypoint_icon4,
                                                                R.mipmap.waypoint_icon5, R.mipmap.waypoint_icon6, R.mipmap.waypoint_icon7, R.mipmap.waypoint_icon8, R.mipmap.waypoint_icon17,
                                                                R.mipmap.waypoint_icon18, R.mipmap.waypoint_icon19, R.mipmap.waypoint_icon20, R.mipmap.waypoint_icon21, R.mipmap.waypoint_icon22,
                                                                R.mipmap.waypoint_icon23, R.mipmap.waypoint_icon9, R.mipmap.waypoint_icon10, R.mipmap.waypoint_icon11, R.mipmap.waypoint_icon12,
                                                                R.mipmap.waypoint_icon13, R.mipmap.waypoint_icon14, R.mipmap.waypoint_icon15 };
    public static final int[] GREEN_WAYPOINT_ICONS = new int[] { R.mipmap.waypoint_icon0, R.mipmap.waypoint_icon1, R.mipmap.waypoint_icon2, R.mipmap.waypoint_icon3, R.mipmap.waypoint_icon4,
                                                                R.mipmap.waypoint_icon5, R.mipmap.waypoint_icon6, R.mipmap.waypoint_icon7, R.mipmap.waypoint_icon8, R.mipmap.waypoint_icon17,
                                                                R.mipmap.waypoint_icon18, R.mipmap.waypoint_icon19, R.mipmap.waypoint_icon20, R.mipmap.waypoint_icon21, R.mipmap.waypoint_icon22,
                                                                R.mipmap.waypoint_icon23, R.mipmap.waypoint_icon24, R.mipmap.waypoint_icon25, R.mipmap.waypoint_icon26, R.mipmap.waypoint_icon27,
                                                                R.mipmap.waypoint_icon28, R.mipmap.waypoint_icon29, R.mipmap.waypoint_icon30, R.mipmap.waypoint_icon31, R.mipmap.waypoint_icon32,
                                                                R.mipmap.waypoint_icon33, R.mipmap.waypoint_icon34, R.mipmap.waypoint_icon35, R.mipmap.waypoint_icon36, R.mipmap.waypoint_icon37,
                                                                R.mipmap.waypoint_icon38, R.mipmap.waypoint_icon39, R.mipmap.waypoint_icon40, R.mipmap.waypoint_icon9, R.mipmap.waypoint_icon10,
                                                                R.mipmap.waypoint_icon11, R.mipmap.waypoint_icon12, R.mipmap.waypoint_icon13, R.mipmap.waypoint_icon14, R.mipmap.waypoint_icon15,
                                                                R.mipmap.waypoint_icon41};


    /**
     * Returns the green list unconditionally; neither this helper nor getDefaultWaypointIcon hands
     * out the blue list or its default.
     */
    public static int[] getWaypointIcons() {
        return GREEN_WAYPOINT_ICONS;
    }

    public static int getDefaultWaypointIcon() {
        return WAYPOINT_GREEN_ICON_DEFAULT;
    }

    // Singleton instance of DataManager
    public static synchronized DataManager getInstance(Context context) {
        // Only the first call creates the instance and opens the file; the context passed on any
        // later call is ignored, even if it is a different one.
        if (mInstance == null) {
            mInstance = new DataManager();
            mInstance.mContext = context;
            mInstance.preferences = mInstance.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    // Save data
    public void put(String key, int value) {
        // When preferences is null, the write is dropped without any error; the same guard appears
        // in every put overload.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            // commit() writes on the calling thread before returning; its success flag is not
            // checked.
            editor.commit();
        }
    }
    public void put(String key, String value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }
    /**
     * Reads the string under key and returns value when the key is absent, when preferences is
     * null, or when the read throws.
     */
    public String getValue(String key, String value) {
        if (preferences != null) {
            try {
                // getString throws ClassCastException when the key holds another type, for example
                // an int saved through put(key, int); the catch then hands back the caller's
                // default.
                return preferences.getString(key, value);
            } catch (Exception e) {
                return value;
            }
        }

        return value;
    }
    public int getValue(String key, int value) {
        if (preferences != null) {
            try {
                // Same fallback rule as the String overload: a key saved as a String or float
                // makes getInt throw, and the default is returned.
                return preferences.getInt(key, value);
            } catch (Exception e) {
                return value;
            }
        }

        return value;
    }
    /**
     * Booleans go in through putBoolean and must be read back through the boolean getValue
     * overload, because a read of another type throws and yields the default.
     */
    public void put(String key, boolean value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
    public void put(String key, float value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Floats are stored at float precision, so a double coordinate narrowed to fit here
            // comes back rounded.
            editor.putFloat(key, value);
            editor.commit();
        }
    }
    public float getValue(String key, float value) {
        if (preferences != null) {
            try {
                // A key saved with another type throws here and returns the default, just as in
                // the int and String readers.
                return preferences.getFloat(key, value);
            } catch (Exception e) {
                return value;
            }
        }

        return value;
    }

    /**
     * Gson turns the User's fields into JSON text stored as a string; getValue(String, User)
     * reverses it with the same library.
     */
    public void put(String key, User value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            editor.putString(key, gson.toJson(value));
            editor.commit();
        }
    }

    public User getValue(String key, User value) {
        if (preferences != null) {
            try {
                String userString = preferences.getString(key, "");

                if (userString == "") {
                    return value;
                }

                Gson gson = new Gson();
                // Gson builds a new User from the JSON instead of filling the passed default;
                // malformed JSON throws, and the catch returns the default.
                value = gson.fromJson(userString, User.class);
                return value;
            } catch (Exception e) {
                return value;
            }
        }

        return value;
    }
    public boolean getValue(String key, boolean value) {
        if (preferences != null) {
            try {
                // Any type mismatch or read failure falls back to the passed default, as in the
                // other readers.
                return preferences.getBoolean(key, value);
            } catch (Exception e) {
                return value;
            }
        }

        return value;
    }

    /**
     * frequency is a position in TRACK_FREQUENCY_ARRAY, not a number of seconds: 0 gives "1
     * Second", 3 gives "15 Seconds", and anything outside 0..5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTrackFrequency(int frequency) {
        // Only the one-second entry takes the singular word; every other entry gets "Seconds".
        if (TRACK_FREQUENCY_ARRAY[frequency] == 1) {
                return "1 Second";
        } else {
            return TRACK_FREQUENCY_ARRAY[frequency] + " Seconds";
        }
    }

    // Return track frequency as an array of strings instead of integers
    public String[] getTrackFrequencyArray() {
        // Keeps the order of TRACK_FREQUENCY_ARRAY, so label i describes TRACK_FREQUENCY_ARRAY[i]:
        // "1 Second", "3 Seconds", on through "60 Seconds".
        String[] returnArray = new String[TRACK_FREQUENCY_ARRAY.length];

        for (int i = 0; i < TRACK_FREQUENCY_ARRAY.length; i++) {
            returnArray[i] = getTrackFrequency(i);
        }

        return returnArray;
    }
}
