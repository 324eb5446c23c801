/*
 * Shows four switches that turn point-of-interest layers on or off (tides, currents, aids to
 * navigation, obstructions) and keeps each choice in DataManager under a string key. initUI binds
 * the switches and attaches listeners that write each new state under its key. It then reads the
 * stored values back, defaulting to false, to set the switches. The key a listener writes and the
 * key read back for the same layer must stay identical, or a saved choice will not be restored.
 */
package com.mimenia.procharts.fragments.poi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class POIFragment extends Fragment {
    Switch tideSwitch, currentSwitch, aidsSwitch, obstructionSwitch;

    public POIFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored, and the returned fragment has no arguments bundle, just like one
     * made with the public constructor.
     */
    public static POIFragment newInstance(String param1, String param2) {
        POIFragment fragment = new POIFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_poi, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.title_poi);

        tideSwitch     = view.findViewById(R.id.sw_tides);
        currentSwitch  = view.findViewById(R.id.sw_currents);
        aidsSwitch     = view.findViewById(R.id.sw_aids_to_navigation);
        obstructionSwitch = view.findViewById(R.id.sw_obstructions);

        tideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each listener writes the switch's new checked state straight into DataManager,
                // with no separate save step.
                DataManager.getInstance(getActivity()).put("TIDES", b);
            }
        });

        currentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DataManager.getInstance(getActivity()).put("CURRENTS", b);
            }
        });

        aidsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DataManager.getInstance(getActivity()).put("AIDS_TO_NAVIGATION", b);
            }
        });

        obstructionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This key must match, character for character, the one read for obstructions
                // below, or the saved state will not come back.
                DataManager.getInstance(getActivity()).put("OBSTRCUTIONS", b);
            }
        });

        // Every stored value defaults to false, so a layer with nothing saved yet starts switched
        // off.
        boolean isDisplayTides = DataManager.getInstance(getActivity()).getValue("TIDES", false);
        boolean isDisplayCurrents = DataManager.getInstance(getActivity()).getValue("CURRENTS", false);
        boolean isDisplayAids = DataManager.getInstance(getActivity()).getValue("AIDS_TO_NAVIGATION", false);
        boolean isDisplayObstructions = DataManager.getInstance(getActivity()).getValue("OBSTRCUTIONS", false);

        // The listeners are already attached, and setChecked notifies them only when the state
        // actually changes. A switch that moves to its stored value therefore writes that same
        // value back into DataManager, which leaves the stored state as it was.
        tideSwitch.setChecked(isDisplayTides);
        currentSwitch.setChecked(isDisplayCurrents);
        aidsSwitch.setChecked(isDisplayAids);
        obstructionSwitch.setChecked(isDisplayObstructions);



    }
}
