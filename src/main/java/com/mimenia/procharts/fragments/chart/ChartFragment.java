/*
 * Shows the chart settings screen. Each row does one of these: opens ChartSettingFragment through
 * the activity's navController with a chartType key naming the preference to edit, toggles a
 * boolean preference stored in DataManager, exports waypoints or tracks as a shared CSV file,
 * deletes charts after confirmation, or starts a tile download. Preferences are integer indexes
 * read from DataManager and turned into labels through DataManager's arrays inside initUI, so the
 * labels only change when the view is built again. Tile downloading runs downloadChart, then
 * downloadTiles, then cacheTiles, and hands the configured TileDownloadManager along through the
 * tcd field. Each of those steps can stop at an alert dialog.
 */
package com.mimenia.procharts.fragments.chart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.CustomAsyncTask;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.TileDownloadManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * Needs a MainActivity host, because onAttach casts the context to it. mActivity is then used for
 * navigation, database access, DataManager lookups and starting the share chooser.
 */
public class ChartFragment extends Fragment implements View.OnClickListener {

    MainActivity mActivity;
    TextView baseMapTextView, chartOverlayTextView;
    Switch displayDownloadedSwitch;
    ImageView boatIconImageView;
    Switch showHeadingSwitch;
    TextView trackLineTextView, trackFrequencyTextView;

    /**
     * Tile Cache related vars
     */
    TileDownloadManager tcd;
    List<String> urlList;
    /**
     * Set back to zero at the start of every downloadChart call.
     */
    int tileDownloadCounter = 0;

    /**
     * Both parameters are ignored and no arguments Bundle is attached, so an instance built here
     * carries no state of its own.
     */
    public static ChartFragment newInstance(String param1, String param2) {
        return new ChartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        // initUI has to run before the view is returned, because it attaches every click and
        // switch listener and fills each row from the stored preferences.
        initUI(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Do all the initial setup for UI
     **/
    private void initUI(View view) {

        // Configure ActionBar
        UIManager.getInstance().configureActionBar(false, R.string.nav_chart);
        // Boat icon row is always hidden
        view.findViewById(R.id.rl_boat_icon).setVisibility(View.GONE);
        // Configure UI for color
        view.findViewById(R.id.rl_show_heading_line).setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // The rows from the heading-line row down alternate between the white and setting colours.
        view.findViewById(R.id.rl_track_line_color).setBackgroundColor(getResources().getColor(R.color.colorSetting));
        view.findViewById(R.id.rl_track_frequency).setBackgroundColor(getResources().getColor(R.color.colorWhite));
        view.findViewById(R.id.rl_export_waypoints).setBackgroundColor(getResources().getColor(R.color.colorSetting));
        view.findViewById(R.id.rl_export_tracks).setBackgroundColor(getResources().getColor(R.color.colorWhite));
        view.findViewById(R.id.rl_delete_all_charts).setBackgroundColor(getResources().getColor(R.color.colorSetting));
        // Configure Clicks
        view.findViewById(R.id.rl_base_map_layer).setOnClickListener(this);
        view.findViewById(R.id.rl_chart_overlay).setOnClickListener(this);
        view.findViewById(R.id.rl_download_charts).setOnClickListener(this);
        // This row was set to GONE a few lines above, so although it gets a listener it only
        // receives clicks if something makes it visible again.
        view.findViewById(R.id.rl_boat_icon).setOnClickListener(this);
        view.findViewById(R.id.rl_show_heading_line).setOnClickListener(this);
        view.findViewById(R.id.rl_track_line_color).setOnClickListener(this);
        view.findViewById(R.id.rl_track_frequency).setOnClickListener(this);
        view.findViewById(R.id.rl_export_waypoints).setOnClickListener(this);
        view.findViewById(R.id.rl_export_tracks).setOnClickListener(this);
        view.findViewById(R.id.rl_delete_all_charts).setOnClickListener(this);

        // TextView
        baseMapTextView = view.findViewById(R.id.txv_base_map_layer);
        chartOverlayTextView = view.findViewById(R.id.txv_chart_overlay);

        // Display downloaded charts
        displayDownloadedSwitch = view.findViewById(R.id.sw_display_downloaded);
        // Each toggle writes the new state straight into DataManager under DISPLAY_DOWNLOADED, so
        // no separate save step exists.
        displayDownloadedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                DataManager.getInstance(ChartFragment.this.getActivity()).put("DISPLAY_DOWNLOADED", isChecked);
            }
        });

        // Boat Icon
        boatIconImageView = view.findViewById(R.id.imv_boat_icon);

        // Heading Line
        showHeadingSwitch = view.findViewById(R.id.sw_show_heading);
        // Writes SHOW_HEADING_LINE on every change, the same way as the display-downloaded switch.
        showHeadingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                DataManager.getInstance(ChartFragment.this.getActivity()).put("SHOW_HEADING_LINE", isChecked);
            }
        });

        // Track Line
        trackLineTextView = view.findViewById(R.id.txv_track_line);
        // Track Frequency
        trackFrequencyTextView = view.findViewById(R.id.txv_track_frequency);

        // Update the Chart setting from Data Manager
        // Check the Chart layer in Data Manager
        String basemapKey = DataManager.BASE_MAP_ARRAY[DataManager.getInstance(getActivity()).getValue("BASEMAP", DataManager.BASE_MAP_DEFAULT)];
        // The stored BASEMAP value is an index into DataManager.BASE_MAP_ARRAY.
        // ChartSettingFragment stores the tapped list position under the same key from the same
        // array, so both screens depend on the array keeping its order.
        baseMapTextView.setText(basemapKey);

        // Check the Chart overlay in Data Manager
        String overlayKey = DataManager.CHART_OVERLAY_ARRAY_GREEN[DataManager.getInstance(getActivity()).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)];
        // CHART_OVERLAY is also a plain index. The same index drives getPrefixSuffixForLayer,
        // getPrefix and availableForbulkCaching, so reordering CHART_OVERLAY_ARRAY_GREEN changes
        // which tile source each label downloads.
        chartOverlayTextView.setText(overlayKey);

        // Set Boat icon
        boatIconImageView.setImageDrawable(getResources().getDrawable(DataManager.BOAT_ICON_ARRAY[DataManager.getInstance(getActivity()).getValue("BOAT_ICON", DataManager.BOAT_ICON_DEFAULT)]));

        // The switch listeners were attached before this point. Restoring a stored true value
        // therefore fires them and writes the same value back. A stored false leaves the switch in
        // its default state and fires nothing.
        displayDownloadedSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("DISPLAY_DOWNLOADED", false));
        showHeadingSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("SHOW_HEADING_LINE", false));
        // The TRACK_LINE_COLOR index picks a label from TRACK_LINE_ARRAY, the same array
        // ChartSettingFragment lists for this key.
        String trackLineColor = DataManager.TRACK_LINE_ARRAY[DataManager.getInstance(getActivity()).getValue("TRACK_LINE_COLOR", DataManager.TRACK_LINE_DEFAULT)];
        trackLineTextView.setText(trackLineColor);
        // The frequency index is turned into text by DataManager.getTrackFrequency rather than by
        // a static array. The setting screen lists DataManager.getTrackFrequencyArray() for the
        // same key.
        String trackFrequency = DataManager.getInstance(getActivity()).getTrackFrequency(DataManager.getInstance(getActivity()).getValue("TRACK_FREQUENCY", DataManager.TRACK_FREQUENCY_DEFAULT));
        trackFrequencyTextView.setText(trackFrequency);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than MainActivity makes this cast throw ClassCastException.
        mActivity = (MainActivity) context;
    }

    /**
     * CallBacks
     **/

    @Override
    public void onClick(View view) {

        // A new Bundle is made for each click. Its chartType string tells ChartSettingFragment
        // which list and title to show and which DataManager key to write.
        Bundle bundle = new Bundle();

        // rl_show_heading_line is registered in initUI but has no case here, so its clicks reach
        // default and do nothing.
        switch (view.getId()) {

            case R.id.rl_base_map_layer : {
                bundle.putString("chartType","BASEMAP");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
            }
            break;

            case R.id.rl_chart_overlay : {
                bundle.putString("chartType","CHART_OVERLAY");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
            }
            break;

            // Connectivity, overlay support, the size check and the user's confirmations are all
            // handled inside downloadChart and the helpers it calls.
            case R.id.rl_download_charts : {
                downloadChart();
            }
            break;

            case R.id.rl_boat_icon : {
                bundle.putString("chartType","BOAT_ICON");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
            }
            break;

            case R.id.rl_track_line_color : {
                bundle.putString("chartType","TRACK_LINE_COLOR");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
            }
            break;

            case R.id.rl_track_frequency : {
                bundle.putString("chartType","TRACK_FREQUENCY");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
            }
            break;

            // The database query runs on AsyncTask's shared background executor, away from the UI
            // thread. Writing the CSV and starting the share chooser are then posted back to the
            // main looper.
            case R.id.rl_export_waypoints : {
                // Export waypoints from the database
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The waypoint list is passed as a raw List to
                        // Utils.createWaypointCSVFile, which returns the path of the written file.
                        final List waypointList = AppDatabase.getInstance(mActivity).waypointDao().getWaypointList();
                        // Load data in Main Thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Create CSV file
                                String csv = Utils.createWaypointCSVFile(mActivity, waypointList);
                                // The path has to lie under a location that the FileProvider with
                                // authority com.mimenia.procharts.provider exposes, otherwise
                                // getUriForFile throws IllegalArgumentException.
                                File file = new File(csv);

                                // Get Content URI for File
                                Uri contentUri = FileProvider.getUriForFile(mActivity, "com.mimenia.procharts.provider", file);

                                // Share CSV file
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/comma_separated_values/csv");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                // A null chooser title leaves the title to the system. The
                                // receiving app reads the file through the content URI placed in
                                // EXTRA_STREAM.
                                mActivity.startActivity(Intent.createChooser(shareIntent, null));
                            }
                        });
                    }
                });
            }
            break;

            // Same flow as the waypoint export, but it uses trackDao and Utils.createTrackCSVFile.
            case R.id.rl_export_tracks : {
                // Export tracks from the database
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List trackList = AppDatabase.getInstance(mActivity).trackDao().getTrackList();
                        // Load data in Main Thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Create CSV file
                                String csv = Utils.createTrackCSVFile(mActivity, trackList);
                                File file = new File(csv);

                                // Get Content URI for File
                                Uri contentUri = FileProvider.getUriForFile(mActivity, "com.mimenia.procharts.provider", file);

                                // Share CSV file
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/comma_separated_values/csv");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                mActivity.startActivity(Intent.createChooser(shareIntent, null));
                            }
                        });
                    }
                });
            }
            break;

            case R.id.rl_delete_all_charts : {
                // Show alert to start task
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.delete_all_charts);
                // The confirmation body reuses layout_waypoint_alert, with only its details text
                // replaced.
                View alertView = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView detailTextView = alertView.findViewById(R.id.txv_details);
                detailTextView.setText(R.string.delete_all_charts_details);
                builder.setView(alertView);
                // On Continue, the completion callback is built first and the HUD is shown before
                // execute. This ensures the HUD is already up when the task can finish and call
                // dismissHud.
                builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do something to start async task
                        CustomAsyncTask asyncTask = new CustomAsyncTask(new CustomAsyncTask.OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted() {
                                // Called when the task finishes
                                // Dismiss the HUD
                                UIManager.getInstance().dismissHud();
                                // Show toast
                                Toast.makeText(mActivity, "Complete", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Show the HUD
                        UIManager.getInstance().showHudDetails(
                                getActivity(),
                                getResources().getString(R.string.deleting_charts),
                                getResources().getString(R.string.tap_to_cancel));
                        // Start async task
                        asyncTask.execute();
                    }
                });
                // Cancel only dismisses the dialog, so no task is created.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User clicked cancel button
                    }
                });
                builder.show();
            }
            break;

            // Any other clicked id, including the heading-line row, falls through to here.
            default: {
                // Do Nothing
            }
            break;
        }
    }

    /**
     * Helper Methods
     **/

    private void downloadChart() {

        // Reset Download counter
        tileDownloadCounter = 0;

        // Check for network connection
        if (Utils.getConnectivityStatus(mActivity)) {   // Network Available
            // Check for available chart
            if (availableForbulkCaching()) {   // Bulk download Available
                // Show alert to start task
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Reached only when the network is up and availableForbulkCaching accepts the
                // current overlay index, which is 1, 2, 3 or 8. Continue hands off to
                // downloadTiles, which checks the estimated size before anything is fetched.
                builder.setTitle(R.string.cache_tiles);
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView detailTextView = view.findViewById(R.id.txv_details);
                detailTextView.setText(R.string.cache_tiles_alert);
                builder.setView(view);
                builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        // Continue to start task
                        Log.d("Download Chart -- ", "Continue");
                        downloadTiles();
                    }
                });
                // User clicked cancel button
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                });
                builder.show();

            } else {    // Bulk download Unavailable
                // Show alert to start task
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Shown for overlay indexes other than 1, 2, 3 and 8, for example 0. No download
                // starts.
                builder.setTitle(R.string.cache_tiles_warning);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
            }

        } else {    // Network Unavailable
            // Show alert to start task
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Connectivity is checked before the overlay, so an offline user sees only this
            // warning, whatever overlay is selected.
            builder.setTitle(R.string.network_warning);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.show();
        }

    }

    /**
     * Get the Prefix and Suffix for Online layer
     **/

    private String getPrefixSuffixForLayer() {

        // Returns a URL template for the selected overlay, with && marking where downloadTiles
        // splits it into urlPrefix and urlSuffix. For index 3, for example, urlPrefix is
        // everything before && and urlSuffix is ".jpg".
        int chartOverlayIndex = DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);
        String prefixSuffix = "";
        switch (chartOverlayIndex) {
            // Cases 5 and 4 have empty bodies and no break, so they fall through into case 0 and
            // return an empty string. Indexes with no case, such as 6 or 9, also keep the empty
            // default.
            case 5 : {

            }
            case 4 : {

            }
            case 0: {
                prefixSuffix = "";
            }
            break;
            case 1 : {
                prefixSuffix = "https://tileservice.charts.noaa.gov/tiles/50000_1/&&.png";
            }
            break;
            case 2 : {
                prefixSuffix = "https://s3.amazonaws.com/tile-cache.charts-vendor.example/noaa-enc/&&.png";
            }
            break;
            case 3 : {
                prefixSuffix = "http://services.arcgisonline.com/arcgis/rest/services/Ocean/World_Ocean_Base/MapServer/tile/&&.jpg";
            }
            break;
            case 8 : {
                prefixSuffix = "https://s3.amazonaws.com/tile-cache.charts-vendor.example/usgs/&&.jpeg";
            }
            break;

        }
        return prefixSuffix;
    }

    private String getPrefix() {

        // Maps the same CHART_OVERLAY index to a short label that downloadTiles stores in
        // tcd.prefix. Indexes 0, 4 and 5, and any index not listed, give an empty string.
        int chartOverlayIndex = DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);
        String prefix = "";
        switch (chartOverlayIndex) {
            case 1 : {
                prefix = "NOAA_RNC";
            }
            break;
            case 2 : {
                prefix = "NOAA_ENC";
            }
            break;
            case 3 : {
                prefix = "GLOBAL";
            }
            break;
            case 4 : {
                prefix = "";
            }
            break;
            case 5 : {
                prefix = "";
            }
            break;
            case 8 : {
                prefix = "USGS_TOPO";
            }
            break;
            case 9 : {
                prefix = "BRAZIL";
            }
            break;
            case 0: {
                prefix = "";
            }
            break;
        }
        return prefix;
    }

    /**
     * TileCache Helper Methods
     **/

    private void downloadTiles() {

        // First calculate tiles needed
        tcd = new TileDownloadManager();
        // Bounds and zoom range come from DataManager and default to 0 when unset. They are copied
        // into a new TileDownloadManager kept in tcd, so cacheTiles can use it after the size
        // dialog returns.
        tcd.minLat = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_LATITUDE_KEY", 0.0F);
        tcd.minLon = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_LONGITUDE_KEY", 0.0F);
        tcd.maxLat = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_LATITUDE_KEY", 0.0F);
        tcd.maxLon = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_LONGITUDE_KEY", 0.0F);
        tcd.minZoom = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_ZOOM_KEY", 0);
        tcd.maxZoom = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_ZOOM_KEY", 0);
        // getPrefixSuffixForLayer is called once per field and each result is split on &&. Element
        // [0] is the text before the marker and element [1] the text after it.
        tcd.urlPrefix = getPrefixSuffixForLayer().split("&&")[0];
        tcd.urlSuffix = getPrefixSuffixForLayer().split("&&")[1];
        tcd.prefix = getPrefix();

        // Check for tiles size, if it crosses 3 GB show alert stopping user to download
        float tileCacheSize = Float.parseFloat(tcd.calculateTilesForMapBounds()[1]);
        // Element 1 of calculateTilesForMapBounds' result is parsed as a float and compared with
        // thresholds that the branches treat as megabytes. For example, 4500 is refused, 450 asks
        // for confirmation, and 120 calls cacheTiles directly.
        Log.d("Tile Cache size --", Float.toString(tileCacheSize));
        // The comparisons are strict. Exactly 3000 still gets the confirmation warning, and
        // exactly 300 downloads without asking.
        if (tileCacheSize > 3000.0F) {  // Greater than 3 GB
            Log.d("Chart Download", "Greater than 3 GB");
            // Show alert to start task
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.cache_tiles_size_exceed_title);
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView detailTextView = view.findViewById(R.id.txv_details);
            detailTextView.setText(R.string.cache_tiles_size_exceed);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Ok is clicked, do nothing
                }
            });
            builder.show();
        } else if ((tileCacheSize > 300.0F)) {  // Greater than 300 MB
            Log.d("Chart Download", "Greater than 300 MB");
            // Show alert to start task
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.warning);
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView detailTextView = view.findViewById(R.id.txv_details);
            detailTextView.setText(R.string.cache_tiles__size_exceed_warning);
            builder.setView(view);
            builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cache tiles
                    cacheTiles();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.show();
        } else {                         // Less than 300MB cache all the tiles
            Log.d("Chart Download", "Less than 300MB");
            // Download Tiles
            cacheTiles();
        }
    }

    private void cacheTiles() {
        // Start downloading tiles
        Log.d("Chart Download -- ", "Download Continue");
        urlList = null;
        // The null check guards against cacheTiles running before downloadTiles has created tcd.
        // acquireTileList receives the activity as its context.
        if (tcd != null) {
            tcd.acquireTileList(mActivity);
        }
    }

    /**
     * Helper Methods
     **/

    private boolean availableForbulkCaching() {
        boolean returnValue = false;
        // Based on Chart overlay Check for bulk download availability
        int chartOverlayIndex = DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);
        // Accepts exactly the indexes 1, 2, 3 and 8. These are the overlays for which
        // getPrefixSuffixForLayer returns a non-empty template containing the && marker that
        // downloadTiles splits on.
        if (chartOverlayIndex == 1 || chartOverlayIndex == 2 || chartOverlayIndex == 8 || chartOverlayIndex == 3) {
            returnValue = true;
        }
        return returnValue;
    }
}
