/*
 * Records the device's GPS positions on a timer while tracking is enabled, stores each position as
 * a Track row tied to one TrackBundle row, and draws the recorded path as a map polyline. It can
 * also draw a stored bundle as a dashed line. startTracking sets up the timer and an empty
 * polyline. Each timer tick runs recordTrack on a background thread, which writes to the database
 * and then calls drawTrackLine to repaint on the main looper. The track list, current bundle and
 * last saved coordinates are shared between timer, background and main threads, and one instance
 * is kept in a static field.
 */
package com.mimenia.procharts.fragments.map;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Held as one static instance; setFragment points it at a new MainFragment without clearing
 * recorded state.
 */
public class TrackManager {

    private MainFragment mFragment;
    private static TrackManager mInstance;
    /**
     * Tracks recorded in the current session, in insertion order; wrapped as a synchronized list
     * because background tasks append to it while the main thread reads it.
     */
    public List<Track> tracks;
    public List<Track> displayTracks;
    /**
     * Bundle row for the current session; null until the first position change after
     * startTracking, when recordTrack creates and inserts it.
     */
    public TrackBundle trackBundle;
    /**
     * Never assigned in this class; drawDisplayTrackLine reads its trackIds when isDisplayTrack is
     * true.
     */
    public TrackBundle displayTrackBundle;
    public boolean isDisplayTrack;
    public Polyline trackLine;
    public Polyline displayTrackLine;
    /**
     * Coordinates of the last saved position, starting at 0.0; recordTrack skips a tick when the
     * GPS reading equals them exactly.
     */
    double oldLatitude;
    double oldLongitude;
    public StatusManager.TrackStatus trackStatus;
    /**
     * Drives recordTrack; replaced on each startTracking and cancelled by stopTracking.
     */
    Timer trackTimer;
    Timer animateTimer;

    public TrackManager(Fragment fragment) {
        // Tracking starts disabled, and the cast requires the fragment to be a MainFragment or it
        // throws ClassCastException.
        trackStatus = StatusManager.TrackStatus.TRACK_DISABLED;
        tracks = Collections.synchronizedList(new ArrayList<>());
        mFragment = (MainFragment) fragment;
    }

    /**
     * Creates the instance lazily; later calls ignore the fragment argument, so a new fragment has
     * to be set with setFragment.
     */
    public static TrackManager getInstance(Fragment fragment) {
        if (mInstance == null) {
            mInstance = new TrackManager(fragment);
        }
        return mInstance;
    }

    public void setFragment(MainFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Returns null before the first getInstance(Fragment) call or after clearInstance.
     */
    public static TrackManager getInstance() {
        return mInstance;
    }

    /**
     * Only drops the static reference, so the next getInstance(Fragment) builds an instance with
     * empty state; a running timer is not cancelled here and polylines stay on the map.
     */
    public static void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Starts a new session with a fresh track list and no bundle, so the first recorded position
     * creates a new bundle row.
     */
    public void startTracking() {
        tracks = Collections.synchronizedList(new ArrayList<>());

        trackStatus = StatusManager.TrackStatus.TRACK_ENABLED;

        trackTimer = new Timer();
        trackBundle = null;

        // Stored frequency index: 0 = 1s, 1 = 3s, 2 = 5s, 3 = 15s, 4 = 30s, 5 = 60s
        int frequency = DataManager.getInstance(mFragment.mActivity).getValue("TRACK_FREQUENCY", DataManager.TRACK_FREQUENCY_DEFAULT);
        // Each case schedules recordTrack with no initial delay, so the first sample is taken at
        // once; a stored value outside 0 to 5 schedules nothing, while the status is still set to
        // enabled and the polyline is still added.
        switch (frequency) {
            case 0:
                trackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTrack();
                    }
                }, 0, 1000);
                break;
            case 1:
                trackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTrack();
                    }
                }, 0, 3000);
                break;
            case 2:
                trackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTrack();
                    }
                }, 0, 5000);
                break;
            case 3:
                trackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTrack();
                    }
                }, 0, 15000);
                break;
            case 5:
                trackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTrack();
                    }
                }, 0, 60000);
                break;
            case 4:
                trackTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordTrack();
                    }
                }, 0, 30000);
                break;
        }

        // Empty polyline that drawTrackLine fills on every recorded tick, with width 10 and
        // z-index 12.
        trackLine = mFragment.googleMap.addPolyline(new PolylineOptions()
                .width(10)
                .color(getTrackLineColor())
                .zIndex(12)
        );
    }

    /**
     * Needs trackLine to be set, as after startTracking, since it is dereferenced without a check;
     * recorded tracks and the bundle stay in memory.
     */
    public void stopTracking() {
        trackStatus = StatusManager.TrackStatus.TRACK_DISABLED;
        trackLine.remove();
        trackLine = null;
        if (trackTimer != null) {
            trackTimer.cancel();
        }
    }

    /**
     * Only when tracking is enabled, replaces trackLine with a new polyline carrying the old
     * line's points, then redraws the displayed bundle; drawTrackLine sets z-index 12 on the next
     * tick.
     */
    public void drawInitialTrackLine() {
        if (trackStatus == StatusManager.TrackStatus.TRACK_ENABLED)
            trackLine = mFragment.googleMap.addPolyline(new PolylineOptions()
                    .width(10)
                    .color(getTrackLineColor())
                    .addAll(trackLine.getPoints())
            );
        drawDisplayTrackLine();
    }

    /**
     * Database reads run on a background thread, and the polyline is added in a task posted to the
     * main looper, where map objects must be changed.
     */
    public void drawDisplayTrackLine() {
        if (isDisplayTrack) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // trackIds is the comma-separated id string written by recordTrack; "7,8,9"
                    // gives three lookups, each parsed with Integer.parseInt.
                    String[] trackIds = displayTrackBundle.trackIds.split(",");
                    displayTracks = new ArrayList<>();

                    List<LatLng> displayTrackPoints = new ArrayList<>();
                    for (int i = 0; i < trackIds.length; i++) {
                        String id = trackIds[i];
                        List<Track> trackList = AppDatabase.getInstance(mFragment.mActivity).trackDao().getTrackById(Integer.parseInt(id));
                        // Takes the first row for each id, and points keep the order of the ids,
                        // so the line follows recording order.
                        Track track = trackList.get(0);

                        displayTrackPoints.add(new LatLng(track.latitude, track.longitude));
                        displayTracks.add(track);
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            displayTrackLine = mFragment.googleMap.addPolyline(new PolylineOptions()
                                    .width(10)
                                    .color(getTrackLineColor())
                                    .addAll(displayTrackPoints)
                            );
                            displayTrackLine.setZIndex(12);
                            // Dashes of 30 and gaps of 20 pixels mark the stored path as dashed,
                            // unlike the solid live track.
                            List<PatternItem> pattern = Arrays.asList(
                                    new Dash(30), new Gap(20));
                            displayTrackLine.setPattern(pattern);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs on the timer thread, then moves the database work to AsyncTask's executor.
     */
    private void recordTrack() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the tick when the position is unchanged since the last saved one, so a
                // stationary device adds no rows.
                if (oldLatitude != GPSTracker.getInstance(mFragment.mActivity).latitude || oldLongitude != GPSTracker.getInstance(mFragment.mActivity).longitude) {
                    // The bundle's sec counts existing bundles for today's date string plus one:
                    // with two bundles stored for the day, sec is 3.
                    if (trackBundle == null) {
                        String current_date = DateUtils.datetimeToString(new DateTime(), "MMMM dd, yyyy");
                        String current_time = DateUtils.datetimeToString(new DateTime(), "hh:mm a");
                        List<TrackBundle> trackBundlesPerDay = AppDatabase.getInstance(mFragment.mActivity).trackBundleDao().getTrackListByDate(current_date);
                        int sec = trackBundlesPerDay.size();
                        sec++;
                        trackBundle = new TrackBundle();
                        trackBundle.create_date = current_date;
                        trackBundle.create_time = current_time;
                        trackBundle.sec = sec;
                        // The id returned by the insert is kept so later updateTrackBundle calls
                        // update the same row.
                        trackBundle.id = (int) AppDatabase.getInstance(mFragment.mActivity).trackBundleDao().insertTrackBundle(trackBundle);
                    }

                    oldLatitude = GPSTracker.getInstance(mFragment.mActivity).latitude;
                    oldLongitude = GPSTracker.getInstance(mFragment.mActivity).longitude;

                    Track track = new Track();
                    track.create_date = DateUtils.datetimeToString(new DateTime(), "MMMM dd, yyyy");
                    track.create_time = DateUtils.datetimeToString(new DateTime(), "hh:mm a");
                    track.latitude = GPSTracker.getInstance(mFragment.mActivity).latitude;
                    track.longitude = GPSTracker.getInstance(mFragment.mActivity).longitude;
                    // With sec 3, bundleName is the bundle's date string followed by " #3 (1KB)".
                    track.bundleName = trackBundle.create_date + " #" + trackBundle.sec + " (1KB)";
                    track.id = (int) AppDatabase.getInstance(mFragment.mActivity).trackDao().insertTrack(track);

                    tracks.add(track);

                    // The id list is rebuilt from all tracks on every tick: ids 7, 8 and 9 give
                    // "7,8,9," before Utils.removeLastCharacter is applied, and
                    // drawDisplayTrackLine later splits this string back into ids.
                    trackBundle.trackNumber = tracks.size();
                    String trackIds = "";
                    for (int i = 0; i < tracks.size(); i++) {
                        trackIds += tracks.get(i).id + ",";
                    }
                    trackBundle.trackIds = Utils.removeLastCharacter(trackIds);
                    AppDatabase.getInstance(mFragment.mActivity).trackBundleDao().updateTrackBundle(trackBundle);

                    // Repaints only after the track and bundle rows are saved.
                    drawTrackLine();
                }
            }
        });
    }

    /**
     * Posts to the main looper so it can be called from the background task; does nothing once
     * stopTracking has set trackLine to null.
     */
    public void drawTrackLine() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (trackLine != null) {
                    List<LatLng> trackLatLngs = new ArrayList<>();
                    for (int i = 0; i < tracks.size(); i++) {
                        Track track = tracks.get(i);
                        trackLatLngs.add(new LatLng(track.latitude, track.longitude));
                    }
                    // The current GPS position is appended after the recorded points, so the line
                    // reaches the device between samples; it repeats the last point when nothing
                    // has moved.
                    trackLatLngs.add(new LatLng(GPSTracker.getInstance(mFragment.mActivity).latitude, GPSTracker.getInstance(mFragment.mActivity).longitude));

                    // The color is reread from settings on each redraw, so a changed color shows
                    // on the next tick.
                    trackLine.setColor(getTrackLineColor());
                    trackLine.setWidth(10);
                    trackLine.setPoints(trackLatLngs);
                    trackLine.setZIndex(12);
                }
            }
        });
    }

    /**
     * Maps the stored color index 0 to 11 to a color, three of them from app resources; any other
     * index falls back to black, like index 0.
     */
    private int getTrackLineColor() {
        int color;
        switch (DataManager.getInstance(mFragment.mActivity).getValue("TRACK_LINE_COLOR", DataManager.TRACK_LINE_DEFAULT)) {
            case 0:
                color = Color.BLACK;
                break;
            case 1:
                color = Color.BLUE;
                break;
            case 2:
                color = ContextCompat.getColor(mFragment.mActivity, R.color.colorBrown);
                break;
            case 3:
                color = Color.CYAN;
                break;
            case 4:
                color = Color.GREEN;
                break;
            case 5:
                color = Color.GRAY;
                break;
            case 6:
                color = Color.MAGENTA;
                break;
            case 7:
                color = ContextCompat.getColor(mFragment.mActivity, R.color.colorOrange);
                break;
            case 8:
                color = ContextCompat.getColor(mFragment.mActivity, R.color.colorPurple);
                break;
            case 9:
                color = Color.RED;
                break;
            case 10:
                color = Color.WHITE;
                break;
            case 11:
                color = Color.YELLOW;
                break;
            default:
                color = Color.BLACK;
        }
        return color;
    }
}
