/*
 * Shows a single-choice list for one chart preference, chosen by the chartType argument that
 * ChartFragment puts in its navigation bundle. initUI picks the list content, action bar title and
 * currently stored index for that key. onItemClick stores the tapped position under the same key
 * and then pops this screen after a short delay. Boat icons use an image adapter and the other
 * settings use a text adapter; the click handler updates whichever adapter matches chartType.
 */
package com.mimenia.procharts.fragments.chart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.SimpleImageItemAdapter;
import com.mimenia.procharts.adapter.SimpleItemAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;

public class ChartSettingFragment extends Fragment implements AdapterView.OnItemClickListener {

    MainActivity mActivity;

    // The setting being edited, passed in the arguments
    private String chartType;
    ListView mListView;
    SimpleItemAdapter adapter;
    SimpleImageItemAdapter imageAdapter;

    public static ChartSettingFragment newInstance(String param1, String param2) {
        return new ChartSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Obtain the fragment initialization parameter
        chartType = getArguments().getString("chartType");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chart_setting, container, false);
        initUI(view);
        return view;
    }

    /**
     * Init UI
     **/
    private void initUI(View view) {

        mListView = view.findViewById(R.id.listView);
        // Set on item Click listener
        mListView.setOnItemClickListener(this);

        // Update UI based on Chart selection
        switch (chartType) {
            case "BASEMAP" : {
                UIManager.getInstance().configureActionBar(false, R.string.base_map_layer);
                adapter = new SimpleItemAdapter(DataManager.BASE_MAP_ARRAY, this, DataManager.getInstance(getActivity()).getValue("BASEMAP", DataManager.BASE_MAP_DEFAULT));
                mListView.setAdapter(adapter);
            }
            break;

            case "CHART_OVERLAY" : {
                UIManager.getInstance().configureActionBar(false, R.string.chart_overlay);
                adapter = new SimpleItemAdapter(DataManager.CHART_OVERLAY_ARRAY_GREEN, this, DataManager.getInstance(getActivity()).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT));
                mListView.setAdapter(adapter);
            }
            break;

            case "BOAT_ICON" : {
                UIManager.getInstance().configureActionBar(false, R.string.boat_icon);
                imageAdapter = new SimpleImageItemAdapter(DataManager.BOAT_ICON_ARRAY, this, DataManager.getInstance(getActivity()).getValue("BOAT_ICON", DataManager.BOAT_ICON_DEFAULT));
                mListView.setAdapter(imageAdapter);
            }
            break;

            case "TRACK_LINE_COLOR" : {
                UIManager.getInstance().configureActionBar(false, R.string.track_line_color);
                adapter = new SimpleItemAdapter(DataManager.TRACK_LINE_ARRAY, this, DataManager.getInstance(getActivity()).getValue("TRACK_LINE_COLOR", DataManager.TRACK_LINE_DEFAULT));
                mListView.setAdapter(adapter);
            }
            break;

            case "TRACK_FREQUENCY" : {
                UIManager.getInstance().configureActionBar(false, R.string.track_frequency);
                // The frequency list comes from an instance method of DataManager rather than a
                // static array, unlike the other settings.
                adapter = new SimpleItemAdapter(DataManager.getInstance(getActivity()).getTrackFrequencyArray(), this, DataManager.getInstance(getActivity()).getValue("TRACK_FREQUENCY", DataManager.TRACK_FREQUENCY_DEFAULT));
                mListView.setAdapter(adapter);
            }
            break;

            default : {
                // Do nothing
            }
            break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // For chart overlays other than the default one, validate the user's subscription
        if ("CHART_OVERLAY".equals(chartType)) {   // Only validated for Chart overlay
            // Position 0 is the only overlay exempt from the subscription check. Any other
            // position is refused when validateExpiration returns true: the subscription alert is
            // shown and the method returns before anything is stored.
            if (i != 0) {
                if (SubscriptionManager.getInstance().validateExpiration()) {
                    SubscriptionManager.getInstance().showSubscriptionAlert(this);
                    return;
                }
            }
        }

        // The selected index is stored in the adapter, so the list redraws the checked row, and in
        // DataManager under chartType, where ChartFragment reads it back when it rebuilds its
        // view.
        if ("BOAT_ICON".equals(chartType)) {
            if (imageAdapter != null) {
                imageAdapter.setmSelectedIndex(i);
                DataManager.getInstance(getActivity()).put(chartType, i);
                imageAdapter.notifyDataSetChanged();
                // Delay the popBack stack on main thread
                Handler handler = new Handler();
                // new Handler() binds to the calling thread's looper, which is the main thread for
                // list clicks. After 200 ms, popBackStack with inclusive true removes this
                // destination and returns to ChartFragment.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mActivity.navController.popBackStack(R.id.chartsettingFragment, true);
                    }
                }, 200);
            }
        } else {
            // adapter is null when chartType matched no text-list case in initUI, in which case
            // the tap changes nothing.
            if (adapter != null) {
                adapter.setmSelectedIndex(i);
                DataManager.getInstance(getActivity()).put(chartType, i);
                adapter.notifyDataSetChanged();
                // Delay the popBack stack on main thread
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mActivity.navController.popBackStack(R.id.chartsettingFragment, true);
                    }
                }, 200);
            }
        }
    }

}
