/*
 * Lets the user create a new waypoint or edit a saved one, and save, delete, share, navigate to or
 * center on it. Coordinates appear in one of three formats chosen by a stored coordinate-format
 * preference. initUI wires views and listeners, then counts stored waypoints on a background
 * thread. Back on the main thread, it either decodes a JSON waypoint from the "waypoint" argument
 * and fills the form, or proposes a zero-padded name and the current GPS position. The shared
 * waypoint field stays null until a saved waypoint is loaded or the first save builds one, and
 * later saves update that same object. Each save path reads the form through getLatitudeValue and
 * getLongitudeValue, queues a database write and leaves through the activity's navController,
 * while hasUnsavedChanges decides whether leaving by back must first ask to save.
 */
package com.mimenia.procharts.fragments.waypoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.UIUtility;
import com.mimenia.procharts.utils.Utils;

import org.joda.time.DateTime;

import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself, so a single switch on the view id in onClick handles the
 * toolbar save icon, the three icon views and the four action rows.
 */
public class CreateWaypointFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreateView, so initUI and every handler can use it to
     * look up toolbar views and reach navController.
     */
    MainActivity mActivity;
    /**
     * Null while the screen is creating a new waypoint. After the argument is decoded or the first
     * save runs, it holds the object that later updates, deletes, navigation and change checks
     * read.
     */
    Waypoint waypoint;

    EditText nameEditText;
    EditText depthEditText;
    EditText notesEditText;
    Switch visibleSwitch;
    EditText latitudeDecimalEditText;
    EditText longitudeDecimalEditText;
    /**
     * Degree and decimal-minute fields, filled and read when the coordinate format is 1.
     */
    EditText latitudeMinDegreeEditText, latitudeMinMinuteEditText, longitudeMinDegreeEditText, longitudeMinMinuteEditText; // minute
    /**
     * Degree, whole-minute and decimal-second fields, filled and read when the coordinate format
     * is 2.
     */
    EditText latitudeSecDegreeEditText, latitudeSecMinuteEditText, latitudeSecSecondEditText, longitudeSecDegreeEditText, longitudeSecMinuteEditText, longitudeSecSecondEditText; // second
    /**
     * Tappable hemisphere labels, N/S for latitude and E/W for longitude, one pair per non-decimal
     * format. They carry the sign that the number fields leave out.
     */
    TextView latitudeMinDirectionTextView, longitudeMinDirectionTextView, latitudeSecDirectionTextView, longitudeSecDirectionTextView;
    /**
     * Per-format containers; for formats 0 to 2, configureLatLngView shows the latitude and
     * longitude pair of that format and hides the other four.
     */
    LinearLayout latitudeDecimalLayout, latitudeMinLayout, latitudeSecLayout, longitudeDecimalLayout, longitudeMinLayout, longitudeSecLayout;
    TextView distanceTextView;
    TextView createdTextView;
    TextView modifiedTextView;
    ImageView waypointIconImageView;
    ImageView changeWaypointIconImageView;
    ImageView saveImageView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_create_waypoint, container, false);

        initUI(view);

        return view;
    }

    private void initUI(View view) {

        UIManager.getInstance().configureActionBar(false, R.string.create_waypoint);
        UIManager.getInstance().configureCustomActionBar(R.layout.toolbar_waypoint_create);
        // A new waypoint always gets the save prompt, since there is no saved copy to compare
        // with; an existing one is prompted only when the form differs from it. Every branch ends
        // by popping the nav stack, so this listener decides alone how back leaves the screen.
        UIManager.getInstance().addBackbuttonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask to save only for a new waypoint or one with unsaved changes
                if (waypoint == null || hasUnsavedChanges()) {
                    // hasUnsavedChanges needs waypoint to be non-null, which the check above
                    // guarantees before it is called.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.save_waypoint);
                    // Inflated with no parent because the dialog supplies the container for its
                    // custom view.
                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null));

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When validateExpiration returns true, the subscription alert is
                            // shown and nothing is saved or popped, so the user stays on the form
                            // with the edits still in place.
                            if (SubscriptionManager.getInstance().validateExpiration()) {
                                SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                                return;
                            }
                            // createWaypoint only queues the database write, so popBackStack runs
                            // before the write ends; the in-memory waypoint is already filled by
                            // then.
                            createWaypoint();
                            mActivity.navController.popBackStack();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving without writing discards every edit, including a new
                            // waypoint that was never stored.
                            mActivity.navController.popBackStack();
                        }
                    });
                    builder.show();
                } else {
                    mActivity.navController.popBackStack();
                }
            }
        });

        // These two are searched in the activity's view hierarchy, which includes the action bar
        // configured just above, rather than in the inflated fragment view.
        nameEditText = mActivity.findViewById(R.id.edt_waypoint_name);
        saveImageView = mActivity.findViewById(R.id.imv_waypoint_save);
        // Routes to the imv_waypoint_save case of onClick.
        saveImageView.setOnClickListener(this);

        // Only written for an existing waypoint, in configureViewWithData.
        distanceTextView = view.findViewById(R.id.txv_distance);

        latitudeDecimalEditText = view.findViewById(R.id.edt_latitude_decimal);
        latitudeMinDegreeEditText = view.findViewById(R.id.edt_latitude_degree);
        latitudeMinMinuteEditText = view.findViewById(R.id.edt_latitude_minute);
        latitudeSecDegreeEditText = view.findViewById(R.id.edt_latitude_degree_second);
        latitudeSecMinuteEditText = view.findViewById(R.id.edt_latitude_minute_second);
        latitudeSecSecondEditText = view.findViewById(R.id.edt_latitude_second_second);

        longitudeDecimalEditText = view.findViewById(R.id.edt_longitude_decimal);
        longitudeMinDegreeEditText = view.findViewById(R.id.edt_longitude_degree);
        longitudeMinMinuteEditText = view.findViewById(R.id.edt_longitude_minute);
        longitudeSecDegreeEditText = view.findViewById(R.id.edt_longitude_degree_second);
        longitudeSecMinuteEditText = view.findViewById(R.id.edt_longitude_minute_second);
        longitudeSecSecondEditText = view.findViewById(R.id.edt_longitude_second_second);

        latitudeDecimalLayout = view.findViewById(R.id.ll_latitude_decimal);
        latitudeMinLayout = view.findViewById(R.id.ll_latitude_minute);
        latitudeSecLayout = view.findViewById(R.id.ll_latitude_second);

        longitudeDecimalLayout = view.findViewById(R.id.ll_longitude_decimal);
        longitudeMinLayout = view.findViewById(R.id.ll_longitude_minute);
        longitudeSecLayout = view.findViewById(R.id.ll_longitude_second);

        latitudeMinDirectionTextView = view.findViewById(R.id.txv_latitude_direction_minute);
        latitudeSecDirectionTextView = view.findViewById(R.id.txv_latitude_direction_second);
        longitudeMinDirectionTextView = view.findViewById(R.id.txv_longitude_direction_minute);
        longitudeSecDirectionTextView = view.findViewById(R.id.txv_longitude_direction_second);

        depthEditText = view.findViewById(R.id.edt_depth);
        notesEditText = view.findViewById(R.id.edt_notes);
        visibleSwitch = view.findViewById(R.id.sw_visible);

        createdTextView = view.findViewById(R.id.txv_created);
        modifiedTextView = view.findViewById(R.id.txv_modified);

        // On by default so a new waypoint is visible unless the user turns it off;
        // configureViewWithData overwrites this for an existing waypoint.
        visibleSwitch.setChecked(true);

        waypointIconImageView = view.findViewById(R.id.waypoint_icon_title);
        changeWaypointIconImageView = view.findViewById(R.id.change_waypoint_icon);

        // Must run after the four direction labels are found, since it attaches listeners to them.
        configureDirectionView();

        // All three icon views open the same icon-picker destination in onClick.
        view.findViewById(R.id.waypoint_icon_title).setOnClickListener(this);
        view.findViewById(R.id.change_waypoint_icon).setOnClickListener(this);
        view.findViewById(R.id.txv_change_waypoint_icon).setOnClickListener(this);
        // The four action rows: view on chart, navigate, delete and share.
        view.findViewById(R.id.ll_view_on_chart).setOnClickListener(this);
        view.findViewById(R.id.ll_navigate).setOnClickListener(this);
        view.findViewById(R.id.ll_delete).setOnClickListener(this);
        view.findViewById(R.id.ll_share).setOnClickListener(this);

        // AsyncTask.execute queues the runnable on AsyncTask's serial executor, the same one the
        // save and delete writes use, so the database read stays off the main thread and runs
        // before any write queued after it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<Waypoint> points = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();
                // The proposed name is one past the stored count; for example, 12 stored waypoints
                // give 13, shown below as "0013". It is also computed in edit mode, where it goes
                // unused.
                final int count = points.size()+1;

                // Views may only be touched on the main thread, so the form is filled from a
                // runnable posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment must be opened with a "waypoint" string argument. An empty
                        // value selects create mode, and any other value is parsed as the JSON of
                        // a saved waypoint.
                        if (!getArguments().getString("waypoint").equals("")) {
                            String waypointString = getArguments().getString("waypoint");
                            Gson gson =new Gson();
                            // The decoded object becomes the shared waypoint that later updates,
                            // deletes and change checks work on.
                            waypoint = gson.fromJson(waypointString, Waypoint.class);
                            configureViewWithData();
                        } else {
                            // %04d pads to four digits, so 13 becomes "0013"; counts of 10000 or
                            // more print in full.
                            nameEditText.setText(String.format("%04d", count));
                            configureView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each label flips between its two hemispheres on tap. Any text other than "N" for latitude,
     * or "W" for longitude, is replaced with "N" or "W", so a blank label becomes that letter on
     * the first tap.
     */
    private void configureDirectionView () {
        latitudeMinDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latitudeMinDirectionTextView.getText().toString().equals("N")) {
                    latitudeMinDirectionTextView.setText("S");
                } else {
                    latitudeMinDirectionTextView.setText("N");
                }
            }
        });

        latitudeSecDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latitudeSecDirectionTextView.getText().toString().equals("N")) {
                    latitudeSecDirectionTextView.setText("S");
                } else {
                    latitudeSecDirectionTextView.setText("N");
                }
            }
        });

        longitudeMinDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Longitude tests for W, the negative hemisphere, where latitude tests for N, the
                // positive one.
                if (longitudeMinDirectionTextView.getText().toString().equals("W")) {
                    longitudeMinDirectionTextView.setText("E");
                } else {
                    longitudeMinDirectionTextView.setText("W");
                }
            }
        });

        longitudeSecDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (longitudeSecDirectionTextView.getText().toString().equals("W")) {
                    longitudeSecDirectionTextView.setText("E");
                } else {
                    longitudeSecDirectionTextView.setText("W");
                }
            }
        });
    }

    /**
     * Shows only the inputs for the stored coordinate format and writes the given coordinates into
     * them. A format value other than 0, 1 or 2 changes nothing, and the format is read again on
     * each call.
     */
    private void configureLatLngView(double latitude, double longitude) {
        switch (DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)) {
            case 0:
                latitudeDecimalLayout.setVisibility(View.VISIBLE);
                latitudeMinLayout.setVisibility(View.GONE);
                latitudeSecLayout.setVisibility(View.GONE);
                longitudeDecimalLayout.setVisibility(View.VISIBLE);
                longitudeMinLayout.setVisibility(View.GONE);
                longitudeSecLayout.setVisibility(View.GONE);
                // Double.toString gives enough digits to parse back to the same double, for
                // example 41.5 becomes "41.5". compareLatitude and compareLongitude produce the
                // same text to detect changes.
                latitudeDecimalEditText.setText(Double.toString(latitude));
                longitudeDecimalEditText.setText(Double.toString(longitude));
                break;

            case 1:
                latitudeDecimalLayout.setVisibility(View.GONE);
                latitudeMinLayout.setVisibility(View.VISIBLE);
                latitudeSecLayout.setVisibility(View.GONE);
                longitudeDecimalLayout.setVisibility(View.GONE);
                longitudeMinLayout.setVisibility(View.VISIBLE);
                longitudeSecLayout.setVisibility(View.GONE);

                // The returned array is used here as degrees at index 0, minutes at 1 and
                // hemisphere letter at 2, with true passed for latitude and false for longitude.
                String[] latitudeMinString = Utils.getDegreesMinutesFromDecimalArray(getActivity(), latitude, true);
                String[] longitudeMinString = Utils.getDegreesMinutesFromDecimalArray(getActivity(), longitude, false);

                latitudeMinDirectionTextView.setText(latitudeMinString[2]);
                longitudeMinDirectionTextView.setText(longitudeMinString[2]);
                latitudeMinDegreeEditText.setText(latitudeMinString[0]);
                longitudeMinDegreeEditText.setText(longitudeMinString[0]);
                // Minutes are shown to three decimals using Locale.US, so the separator is always
                // a dot that Double.parseDouble can read back. The compare methods apply the same
                // formatting.
                latitudeMinMinuteEditText.setText(String.format(Locale.US, "%.3f", Double.parseDouble(latitudeMinString[1])));
                longitudeMinMinuteEditText.setText(String.format(Locale.US, "%.3f", Double.parseDouble(longitudeMinString[1])));
                break;

            case 2:
                latitudeDecimalLayout.setVisibility(View.GONE);
                latitudeMinLayout.setVisibility(View.GONE);
                latitudeSecLayout.setVisibility(View.VISIBLE);
                longitudeDecimalLayout.setVisibility(View.GONE);
                longitudeMinLayout.setVisibility(View.GONE);
                longitudeSecLayout.setVisibility(View.VISIBLE);

                // Here the array is used as degrees at 0, minutes at 1, seconds at 2 and
                // hemisphere at 3. Only the seconds are reformatted, to one decimal.
                String[] latitudeSecString = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), latitude, true);
                String[] longitudeSecString = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), longitude, false);

                latitudeSecDirectionTextView.setText(latitudeSecString[3]);
                longitudeSecDirectionTextView.setText(longitudeSecString[3]);
                latitudeSecDegreeEditText.setText(latitudeSecString[0]);
                longitudeSecDegreeEditText.setText(longitudeSecString[0]);
                latitudeSecMinuteEditText.setText(latitudeSecString[1]);
                longitudeSecMinuteEditText.setText(longitudeSecString[1]);
                latitudeSecSecondEditText.setText(String.format(Locale.US, "%.1f", Double.parseDouble(latitudeSecString[2])));
                longitudeSecSecondEditText.setText(String.format(Locale.US, "%.1f", Double.parseDouble(longitudeSecString[2])));
                break;
        }
    }

    /**
     * Turns the visible fields back into signed decimal degrees for the current format. A blank or
     * non-numeric field makes Double.parseDouble throw NumberFormatException, which passes up to
     * the caller.
     */
    private double getLatitudeValue () {
        switch (DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)) {
            case 0:
                return Double.parseDouble(latitudeDecimalEditText.getText().toString());

            case 1:
                // Only "S" makes the result negative; the number fields are taken as magnitudes.
                // Example: S, 33 and "30.000" give -(33 + 30/60) = -33.5.
                double latitudeMinSign = 1f;
                if (latitudeMinDirectionTextView.getText().toString().equals("S")) {
                    latitudeMinSign = -1f;
                }
                return latitudeMinSign * (Double.parseDouble(latitudeMinDegreeEditText.getText().toString()) + (Double.parseDouble(latitudeMinMinuteEditText.getText().toString()) / 60));

            case 2:
                double latitudeSecSign = 1f;
                if (latitudeSecDirectionTextView.getText().toString().equals("S")) {
                    latitudeSecSign = -1f;
                }
                // Example: N, 33, 30 and "36.0" give 33 + 30/60 + 36/3600 = 33.51.
                return latitudeSecSign * (Double.parseDouble(latitudeSecDegreeEditText.getText().toString()) + (Double.parseDouble(latitudeSecMinuteEditText.getText().toString()) / 60) + (Double.parseDouble(latitudeSecSecondEditText.getText().toString()) / 3600));

            // An unknown format yields 0.0, so a save in that state stores latitude 0.
            default:
                return 0.0f;
        }
    }

    /**
     * Mirrors getLatitudeValue for the longitude fields, with W as the negative hemisphere.
     */
    private double getLongitudeValue () {
        switch (DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)) {
            case 0:
                return Double.parseDouble(longitudeDecimalEditText.getText().toString());

            case 1:
                double longitudeMinSign = 1f;
                // Example: W, 70 and "15.000" give -(70 + 15/60) = -70.25.
                if (longitudeMinDirectionTextView.getText().toString().equals("W")) {
                    longitudeMinSign = -1f;
                }
                return longitudeMinSign * (Double.parseDouble(longitudeMinDegreeEditText.getText().toString()) + (Double.parseDouble(longitudeMinMinuteEditText.getText().toString()) / 60));

            case 2:
                double longitudeSecSign = 1f;
                if (longitudeSecDirectionTextView.getText().toString().equals("W")) {
                    longitudeSecSign = -1f;
                }
                return longitudeSecSign * (Double.parseDouble(longitudeSecDegreeEditText.getText().toString()) + (Double.parseDouble(longitudeSecMinuteEditText.getText().toString()) / 60) + (Double.parseDouble(longitudeSecSecondEditText.getText().toString()) / 3600));

            default:
                // An unknown format yields 0.0 here as well.
                return 0.0f;
        }
    }

    /**
     * Returns true when the latitude fields still show exactly the text configureLatLngView would
     * write for the saved waypoint, rebuilt from waypoint.latitude. Because strings are compared,
     * retyping an equal value differently, such as "41.50" for "41.5", counts as a change.
     */
    private boolean compareLatitude () {
        switch (DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)) {
            case 0:
                if (latitudeDecimalEditText.getText().toString().equals(Double.toString(waypoint.latitude))) {
                    return true;
                }
                return false;

            case 1:
                String[] latitudeMinString = Utils.getDegreesMinutesFromDecimalArray(getActivity(), waypoint.latitude, true);
                if (latitudeMinDirectionTextView.getText().toString().equals(latitudeMinString[2])
                        && latitudeMinDegreeEditText.getText().toString().equals(latitudeMinString[0])
                        && latitudeMinMinuteEditText.getText().toString().equals(String.format(Locale.US, "%.3f", Double.parseDouble(latitudeMinString[1])))) {
                    return true;
                }
                return false;

            case 2:
                String[] latitudeSecString = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), waypoint.latitude, true);
                if (latitudeSecDirectionTextView.getText().toString().equals(latitudeSecString[3])
                        && latitudeSecDegreeEditText.getText().toString().equals(latitudeSecString[0])
                        && latitudeSecMinuteEditText.getText().toString().equals(latitudeSecString[1])
                        && latitudeSecSecondEditText.getText().toString().equals(String.format(Locale.US, "%.1f", Double.parseDouble(latitudeSecString[2])))) {
                    return true;
                }
                return false;

            default:
                // An unknown format counts as changed, so leaving by back always asks to save.
                return false;
        }
    }

    /**
     * Same text comparison as compareLatitude, for longitude, with false passed to the conversion
     * helpers.
     */
    private boolean compareLongitude () {
        switch (DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)) {
            case 0:
                if (longitudeDecimalEditText.getText().toString().equals(Double.toString(waypoint.longitude))) {
                    return true;
                }
                return false;

            case 1:
                String[] longitudeMinString = Utils.getDegreesMinutesFromDecimalArray(getActivity(), waypoint.longitude, false);
                if (longitudeMinDirectionTextView.getText().toString().equals(longitudeMinString[2])
                        && longitudeMinDegreeEditText.getText().toString().equals(longitudeMinString[0])
                        && longitudeMinMinuteEditText.getText().toString().equals(String.format(Locale.US, "%.3f", Double.parseDouble(longitudeMinString[1])))) {
                    return true;
                }
                return false;

            case 2:
                String[] longitudeSecString = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), waypoint.longitude, false);
                if (longitudeSecDirectionTextView.getText().toString().equals(longitudeSecString[3])
                        && longitudeSecDegreeEditText.getText().toString().equals(longitudeSecString[0])
                        && longitudeSecMinuteEditText.getText().toString().equals(longitudeSecString[1])
                        && longitudeSecSecondEditText.getText().toString().equals(String.format(Locale.US, "%.1f", Double.parseDouble(longitudeSecString[2])))) {
                    return true;
                }
                return false;

            default:
                // An unknown format counts as changed here too.
                return false;
        }
    }

    /**
     * Create mode. The current GPS fix fills the coordinates only when canGetLocation is true;
     * otherwise configureLatLngView is not called, and layout visibility and coordinate fields
     * stay as inflated.
     */
    private void configureView () {
        if (GPSTracker.getInstance(getActivity()).canGetLocation()) {
            configureLatLngView(GPSTracker.getInstance(getActivity()).getLatitude(), GPSTracker.getInstance(getActivity()).getLongitude());
        }

        // Both icon views show the icon currently held in DataManager.waypointIcon.
        waypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
        changeWaypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
    }

    /**
     * Fills every field from the saved waypoint. The distance is measured from the current GPS
     * position and shown with two decimals, e.g. "3.25 miles". The icon shown is
     * DataManager.waypointIcon, the same value that saving writes and hasUnsavedChanges checks.
     */
    private void configureViewWithData () {
        nameEditText.setText(waypoint.name);
        // Built only as input to mileFromHere; just its latitude and longitude are set.
        Location loc = new Location("");
        loc.setLatitude(waypoint.latitude);
        loc.setLongitude(waypoint.longitude);
        // String.format without a Locale uses the device default, so the decimal separator may be
        // a comma.
        distanceTextView.setText(String.format("%.2f", GPSTracker.getInstance(getActivity()).mileFromHere(loc)) + " miles");
        configureLatLngView(waypoint.latitude, waypoint.longitude);
        // Float.toString prints a zero depth as "0.0", so a depth saved from a blank field
        // reappears as "0.0".
        depthEditText.setText(Float.toString(waypoint.depth));
        notesEditText.setText(waypoint.note);
        visibleSwitch.setChecked(waypoint.visible);
        // Both dates are shown exactly as stored, in the text form the save methods produce.
        createdTextView.setText(waypoint.create_date);
        modifiedTextView.setText(waypoint.modified_date);
        waypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
        changeWaypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or this cast throws ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_view_on_chart:
                // Each of the three writing actions (view on chart, navigate, save) stops here
                // when validateExpiration returns true; delete and share are not gated.
                if (SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                    return;
                }
                // Saves with visibility forced on, then pops back to mainFragment. With inclusive
                // set to false, mainFragment itself stays and every destination above it is
                // removed.
                createWaypointWithVisible();
                mActivity.navController.popBackStack(R.id.mainFragment, false);
                break;

            case R.id.ll_navigate:
                if (SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                    return;
                }
                createWaypoint();
                // createWaypoint has just assigned waypoint, so it is non-null here and already
                // holds the form's coordinates, even before the background write finishes.
                StatusManager.getInstance(getActivity()).startNavigation(waypoint.latitude, waypoint.longitude);
                mActivity.navController.popBackStack(R.id.mainFragment, false);
                break;

            case R.id.ll_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.delete_waypoint);
                View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView detailsTextView = alertLayout.findViewById(R.id.txv_details);
                detailsTextView.setLines(2);
                detailsTextView.setText(R.string.delete_waypoint_details);
                builder.setView(alertLayout);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A waypoint that was never saved has no stored row, so OK only leaves the
                        // screen.
                        if (waypoint == null) {
                            mActivity.navController.popBackStack();
                        } else {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The pop is posted to the main looper after deleteWaypoint
                                    // returns, so the screen leaves only once the delete has
                                    // completed.
                                    AppDatabase.getInstance(getActivity()).waypointDao().deleteWaypoint(waypoint);

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.navController.popBackStack();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                // Cancel does nothing beyond the dialog dismissing itself.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;

            case R.id.ll_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the name field followed by coordinates to seven decimals, e.g. "0013
                // (41.5000000,-70.2500000)". Values come from the form, not the saved waypoint, so
                // unsaved edits are shared, and the parse rules of getLatitudeValue apply.
                sendIntent.putExtra(Intent.EXTRA_TEXT, nameEditText.getText().toString() + " (" + String.format("%.7f", getLatitudeValue()) + ","  + String.format("%.7f", getLongitudeValue()) + ")");
                sendIntent.setType("text/plain");
                // The chooser is created with no title.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                mActivity.startActivity(shareIntent);
                break;

            case R.id.change_waypoint_icon:
                mActivity.navController.navigate(R.id.action_createWaypointFragment_to_waypointIconFragment);
                break;

            case R.id.txv_change_waypoint_icon:
                mActivity.navController.navigate(R.id.action_createWaypointFragment_to_waypointIconFragment);
                break;

            case R.id.waypoint_icon_title:
                mActivity.navController.navigate(R.id.action_createWaypointFragment_to_waypointIconFragment);
                break;

            case R.id.imv_waypoint_save:
                // Hides the keyboard before either the subscription alert or leaving the screen.
                UIUtility.hideSoftKeyboard(getActivity());

                if (SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                    return;
                }
                // Same save-then-leave sequence as the back dialog's Yes button.
                createWaypoint();
                mActivity.navController.popBackStack();
                break;

            default:
                break;
        }
    }

    /**
     * Compares the form with the saved waypoint field by field and returns at the first
     * difference, in the order name, depth, latitude, longitude, note, icon, visibility.
     * waypoint.name and waypoint.note must be non-null for the equals calls.
     */
    private boolean hasUnsavedChanges () {
        if (!waypoint.name.equals(nameEditText.getText().toString())) {
            return true;
        }

        // A blank depth counts as 0.0, matching what a save stores, so a saved depth of 0 and an
        // empty field are equal. Non-numeric text makes parseFloat throw NumberFormatException.
        float depth = 0.0f;
        if (depthEditText.getText().toString().length() != 0) {
            depth = Float.parseFloat(depthEditText.getText().toString());
        }
        // Compares parsed floats, so "2.50" and "2.5" count as equal, unlike the coordinate
        // fields.
        if (waypoint.depth != depth) {
            return true;
        }

        if (!compareLatitude()) {
            return true;
        }

        if (!compareLongitude()) {
            return true;
        }

        if (!waypoint.note.equals(notesEditText.getText().toString())) {
            return true;
        }

        // The stored icon is turned back into a resource id and compared with the currently
        // selected DataManager.waypointIcon.
        if (waypoint.getResourceId(mActivity) != DataManager.getInstance(getActivity()).waypointIcon) {
            return true;
        }

        if (waypoint.visible != visibleSwitch.isChecked()) {
            return true;
        }

        return false;
    }

    /**
     * Copies the form into the waypoint, creating it first when null, and queues an insert or an
     * update. Both branches set the same fields except create_date, which is set only at creation.
     * The queued runnable reads the shared waypoint field when it runs.
     */
    private void createWaypoint () {
        if (waypoint == null) {
            waypoint = new Waypoint();
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            } else {
                waypoint.depth = 0.0f;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            // The icon is stored as a file name derived from the selected resource id;
            // hasUnsavedChanges maps it back through getResourceId.
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            waypoint.visible = visibleSwitch.isChecked();
            // Timestamps use a 12-hour clock with an AM/PM marker. Created and modified get the
            // same text at creation.
            waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The value insertWaypoint returns is not read on this path.
                    AppDatabase.getInstance(getActivity()).waypointDao().insertWaypoint(waypoint);
                }
            });
        } else {
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            } else {
                waypoint.depth = 0.0f;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            waypoint.visible = visibleSwitch.isChecked();
            // Only the modified date changes on update; create_date keeps the value decoded from
            // the argument.
            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance(getActivity()).waypointDao().updateWaypoint(waypoint);
                }
            });
        }

        // The toast appears as soon as the write is queued, not when it completes.
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as createWaypoint, except visibility is always set to true whatever the switch shows.
     * After each database write, the waypoint is also stored as WaypointManager's centerWaypoint.
     */
    private void createWaypointWithVisible () {
        if (waypoint == null) {
            waypoint = new Waypoint();
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            } else {
                waypoint.depth = 0.0f;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            // Forced on, ignoring the switch.
            waypoint.visible = true;
            waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The returned row id is cast to int and stored on the shared object before
                    // centerWaypoint is assigned, so anything reading centerWaypoint after this
                    // runnable ends sees the id. The fragment is popped on the main thread
                    // meanwhile, with no fixed order between the two.
                    waypoint.id = (int) AppDatabase.getInstance(getActivity()).waypointDao().insertWaypoint(waypoint);
                    WaypointManager.getInstance(CreateWaypointFragment.this).centerWaypoint = waypoint;
                }
            });
        } else {
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            } else {
                waypoint.depth = 0.0f;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            // Forced on here too, ignoring the switch.
            waypoint.visible = true;
            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance(getActivity()).waypointDao().updateWaypoint(waypoint);
                    // Published only after updateWaypoint returns, on the background thread.
                    WaypointManager.getInstance(CreateWaypointFragment.this).centerWaypoint = waypoint;
                }
            });
        }

        // As in createWaypoint, the toast does not wait for the write.
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
