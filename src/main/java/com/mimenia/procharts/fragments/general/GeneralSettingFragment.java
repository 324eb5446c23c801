/*
 * Lists the choices for one general setting and saves the one tapped. The "generalType" argument,
 * read in onCreate, picks both the label array shown and the key the choice is stored under. In
 * onItemClick, the tapped position is written to DataManager, the adapter gets its new selected
 * index and is redrawn, and 200 ms later this screen is popped so the previous screen returns.
 */
package com.mimenia.procharts.fragments.general;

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
import com.mimenia.procharts.adapter.SimpleItemAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class GeneralSettingFragment extends Fragment implements AdapterView.OnItemClickListener {

    private String generalType;

    ListView mListView;
    MainActivity mActivity;

    SimpleItemAdapter adapter;

    public static GeneralSettingFragment newInstance(String param1, String param2) {
        GeneralSettingFragment fragment = new GeneralSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the view exists because initUI switches on it. The fragment must be opened
        // with an arguments bundle holding "generalType", as GeneralFragment supplies.
        generalType = getArguments().getString("generalType");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general_setting, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        mListView = rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        // A value outside these four cases leaves adapter null, so the list shows nothing and
        // onItemClick ignores taps.
        switch (generalType) {
            case "SPEED":
                UIManager.getInstance().configureActionBar(false, R.string.speed);
                // The third argument is the stored index, the same one GeneralFragment uses to
                // pick its label, so the row treated as current matches the general screen.
                adapter = new SimpleItemAdapter(DataManager.SPEED_ARRAY, this, DataManager.getInstance(getActivity()).getValue("SPEED", DataManager.SPEED_DEFAULT));
                break;
            case "DISTANCE":
                UIManager.getInstance().configureActionBar(false, R.string.distance);
                adapter = new SimpleItemAdapter(DataManager.DISTANCE_ARRAY, this, DataManager.getInstance(getActivity()).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT));
                break;
            case "COORDINATE_FORMAT":
                UIManager.getInstance().configureActionBar(false, R.string.coordinate_format);
                adapter = new SimpleItemAdapter(DataManager.COORDINATE_FORMAT_ARRAY, this, DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT));
                break;
            case "HEADING_ORIENTATION":
                UIManager.getInstance().configureActionBar(false, R.string.heading_orientation);
                adapter = new SimpleItemAdapter(DataManager.HEADING_ORIENTATION_ARRAY, this, DataManager.getInstance(getActivity()).getValue("HEADING_ORIENTATION", DataManager.HEADING_ORIENTATION_DEFAULT));
                break;
        }

        mListView.setAdapter(adapter);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            adapter.setmSelectedIndex(position);
            // The row position itself is stored, so list order must match array order. For
            // example, tapping row 1 of DISTANCE_ARRAY stores 1 under "DISTANCE", and the general
            // screen then shows DISTANCE_ARRAY[1].
            DataManager.getInstance(getActivity()).put(generalType, position);
            adapter.notifyDataSetChanged();

            // Go back shortly after the new selection has been shown
            Handler handler = new Handler();
            int millis = 200;
            handler.postDelayed(new Runnable() {
                public void run() {
                    // inclusive true removes this destination as well, landing on the screen that
                    // opened it.
                    mActivity.navController.popBackStack(R.id.generalsettingFragment, true);
                }
            }, millis);
        }
    }
}
