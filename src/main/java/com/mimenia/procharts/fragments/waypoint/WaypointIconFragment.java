/*
 * Shows the available waypoint icons in a grid; tapping one stores it as DataManager's current
 * waypoint icon and goes back one navigation step. The grid position indexes the same
 * DataManager.getWaypointIcons() array that the adapter was given, so the tapped cell and the
 * stored icon match.
 */
package com.mimenia.procharts.fragments.waypoint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.WaypointIconAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class WaypointIconFragment extends Fragment implements AdapterView.OnItemClickListener {
    GridView gridView;
    WaypointIconAdapter adapter;
    MainActivity mActivity;

    public WaypointIconFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_waypoint_icon, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view){
        // Any custom action bar layout is removed before the plain title is set.
        UIManager.getInstance().removeCustomActionBar();
        UIManager.getInstance().configureActionBar(false, R.string.icon);

        gridView = view.findViewById(R.id.gridview);
        adapter = new WaypointIconAdapter(DataManager.getWaypointIcons(), this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the same shared field WaypointsFragment sets before it navigates to the create
        // screen.
        DataManager.getInstance(getActivity()).waypointIcon = DataManager.getWaypointIcons()[position];
        mActivity.navController.popBackStack();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws for any host other than MainActivity.
        mActivity = (MainActivity) context;
    }
}
