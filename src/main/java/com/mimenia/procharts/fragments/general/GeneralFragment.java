/*
 * Shows the current value of four general settings and opens a picker for the one tapped. In
 * initUI, each row's label comes from an int that DataManager returns for a key such as "SPEED",
 * and that int is used as an index into the matching label array. A tap sends that same key as
 * "generalType" to the setting screen, which saves the picked index under it. The key strings and
 * the array order must therefore stay in step between the two fragments. Labels are read whenever
 * the view is created, so a view rebuilt after returning from the picker shows the new choice.
 */
package com.mimenia.procharts.fragments.general;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class GeneralFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host context, so the host must be MainActivity; onClick uses
     * its navController.
     */
    MainActivity mActivity;

    TextView speedTextView;
    TextView distanceTextView;
    TextView headingTextView;
    TextView coordinateTextView;

    public static GeneralFragment newInstance(String param1, String param2) {
        return new GeneralFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_general);

        rootView.findViewById(R.id.rl_speed).setOnClickListener(this);
        rootView.findViewById(R.id.rl_distance).setOnClickListener(this);
        rootView.findViewById(R.id.rl_heading_orientation).setOnClickListener(this);
        rootView.findViewById(R.id.rl_coordinate_format).setOnClickListener(this);

        speedTextView = rootView.findViewById(R.id.txv_speed);
        distanceTextView = rootView.findViewById(R.id.txv_distance);
        headingTextView = rootView.findViewById(R.id.txv_heading_orientation);
        coordinateTextView = rootView.findViewById(R.id.txv_coordinate_format);

        // getValue is given the key and a default index, and the returned int is used directly as
        // an array index, so it must lie within SPEED_ARRAY. For example, a returned 2 shows
        // SPEED_ARRAY[2], the third label. The three rows below follow the same pattern with their
        // own key, array and default.
        String speedValue = DataManager.SPEED_ARRAY[DataManager.getInstance(getActivity()).getValue("SPEED", DataManager.SPEED_DEFAULT)];
        speedTextView.setText(speedValue);

        String distanceValue = DataManager.DISTANCE_ARRAY[DataManager.getInstance(getActivity()).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT)];
        distanceTextView.setText(distanceValue);

        String headingValue = DataManager.HEADING_ORIENTATION_ARRAY[DataManager.getInstance(getActivity()).getValue("HEADING_ORIENTATION", DataManager.HEADING_ORIENTATION_DEFAULT)];
        headingTextView.setText(headingValue);

        String coordinateValue = DataManager.COORDINATE_FORMAT_ARRAY[DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)];
        coordinateTextView.setText(coordinateValue);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Each case puts its setting's key under "generalType" and takes the same navigation
        // action; only the bundle differs. A view id not listed here does nothing.
        switch (v.getId()) {
            case R.id.rl_speed:
                bundle.putString("generalType", "SPEED");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;
            case R.id.rl_distance:
                bundle.putString("generalType", "DISTANCE");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;
            case R.id.rl_coordinate_format:
                bundle.putString("generalType", "COORDINATE_FORMAT");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;
            case R.id.rl_heading_orientation:
                bundle.putString("generalType", "HEADING_ORIENTATION");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;
        }
    }
}
