/*
 * Lists saved waypoints with a live text search, a sort dialog, and buttons that open the create
 * screen for a tapped waypoint or for a new one. Each search keystroke or sort choice calls
 * filterWaypoints, which queries the database on a background thread. Back on the main thread it
 * replaces waypointList, sorts it by the current sortOption and hands it to the adapter.
 * filterString and sortOption are the state each reload reads. The custom toolbar installed in
 * initUI is removed again in onDestroy.
 */
package com.mimenia.procharts.fragments.waypoint;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.WaypointAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.UIUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WaypointsFragment extends Fragment {

    AppDatabase db;
    List<Waypoint> waypointList = new ArrayList<>();
    WaypointAdapter adapter;
    EditText searchEditText;
    ListView listView;
    MainActivity mActivity;
    /**
     * An empty string means no search, which loads every waypoint instead of running the filter
     * query.
     */
    String filterString = "";
    /**
     * Index into sortOptions: 0 for name, 1 for distance, 2 for creation date. Choosing "Cancel"
     * stores 3, which sortWaypoints has no case for, so the list keeps the order the query
     * returned.
     */
    int sortOption = 0;
    String[] sortOptions = new String[]{"Name","Distance","Date Created","Cancel"};


    public WaypointsFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored.
     */
    public static WaypointsFragment newInstance(String param1, String param2) {
        WaypointsFragment fragment = new WaypointsFragment();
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

        View view = inflater.inflate(R.layout.fragment_waypoints, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_waypoints);
        UIManager.getInstance().configureCustomActionBar(R.layout.toolbar_waypoint);

        listView = view.findViewById(R.id.listView);
        adapter = new WaypointAdapter(waypointList,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIUtility.hideSoftKeyboard(getActivity());
                Bundle bundle = new Bundle();
                Gson gson = new Gson();
                // The selected waypoint goes to the create screen as a Gson JSON string under
                // "waypoint"; the add button puts an empty string under the same key.
                bundle.putString("waypoint",gson.toJson(waypointList.get(position)));

                // Presets the shared icon to the one resolved for this waypoint against the
                // activity.
                DataManager.getInstance(getActivity()).waypointIcon = waypointList.get(position).getResourceId(mActivity);
                mActivity.navController.navigate(R.id.action_waypointsFragment_to_createWaypointFragment, bundle);
            }
        });
        searchEditText = view.findViewById(R.id.edt_search);
        searchEditText.addTextChangedListener(filterTextWatcher);

        // The add and sort buttons are looked up among the activity's views, not in this
        // fragment's layout.
        mActivity.findViewById(R.id.imv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("waypoint","");
                // A new waypoint starts with the icon at the default index of the shared icon
                // array.
                DataManager.getInstance(getActivity()).waypointIcon = DataManager.getWaypointIcons()[DataManager.getDefaultWaypointIcon()];
                mActivity.navController.navigate(R.id.action_waypointsFragment_to_createWaypointFragment, bundle);
            }
        });

        mActivity.findViewById(R.id.imv_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtility.hideSoftKeyboard(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Sort");
                builder.setItems(sortOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sortOption = which;
                        filterWaypoints();
                    }
                });
                builder.show();

            }
        });

        // With the fields at their starting values, this loads every waypoint sorted by name.
        filterWaypoints();

    }

    private void sortWaypoints(int whichSort) {
        switch (whichSort){
            case 0:
                Collections.sort(waypointList, new Comparator<Waypoint>() {
                    @Override
                    public int compare(Waypoint waypoint, Waypoint t1) {
                        // String.compareTo is case-sensitive, so "Zulu" sorts before "alpha";
                        // names must not be null.
                        return waypoint.name.compareTo(t1.name);
                    }
                });
                break;
            case 1:
                Collections.sort(waypointList, new Comparator<Waypoint>() {
                    @Override
                    public int compare(Waypoint waypoint, Waypoint t1) {
                        Location location1 = new Location("location1");
                        Location location2 = new Location("location2");
                        location1.setLatitude(waypoint.latitude);
                        location1.setLongitude(waypoint.longitude);
                        location2.setLatitude(t1.latitude);
                        location2.setLongitude(t1.longitude);
                        // Puts the nearest first by mileFromHere distance; for example, 0.4
                        // against 2.1 returns -1, which keeps the closer waypoint ahead. Both
                        // distances are computed again on every comparison.
                        if(GPSTracker.getInstance(getActivity()).mileFromHere(location1) > GPSTracker.getInstance(getActivity()).mileFromHere(location2)){
                            return 1;
                        }
                        else if(GPSTracker.getInstance(getActivity()).mileFromHere(location1) == GPSTracker.getInstance(getActivity()).mileFromHere(location2)){
                            return 0;
                        }
                        else {
                            return -1;
                        }
                    }
                });
                break;
            case 2:
                Collections.sort(waypointList, new Comparator<Waypoint>() {
                    @Override
                    public int compare(Waypoint waypoint, Waypoint t1) {
                        String date1 = waypoint.create_date;
                        String date2 = t1.create_date;
                        // Both create_date strings are parsed with this pattern, so stored dates
                        // must be written in the same "MM/dd/yyyy hh:mm a" form.
                        return DateUtils.compareTime(date1,date2,"MM/dd/yyyy hh:mm a");
                    }
                });
                break;
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Every keystroke updates the filter and starts a new database query.
            filterString = s.toString();
            filterWaypoints();
        }

    };

    private void filterWaypoints() {
        // The database handle is fetched again on each call and then used from the background
        // runnables below.
        db = AppDatabase.getInstance(getActivity());

        if(filterString.equals("")){
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Waypoint> found = db.waypointDao().getWaypointList();
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is swapped and sorted only on the main thread, so the
                            // adapter is always given the list after sorting.
                            waypointList = found;
                            sortWaypoints(sortOption);
                            adapter.setmWaypoints(waypointList);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }
        else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The % wildcards, as in SQL LIKE, turn the search into a contains-match, so
                    // typing "bay" sends "%bay%".
                    final List<Waypoint> found = db.waypointDao().filterWaypointList("%" + filterString + "%");
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waypointList = found;
                            sortWaypoints(sortOption);
                            adapter.setmWaypoints(waypointList);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what initUI set up: hides any keyboard the search box opened and removes the
        // custom waypoint toolbar.
        UIUtility.hideSoftKeyboard(getActivity());
        UIManager.getInstance().removeCustomActionBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws for any host other than MainActivity; mActivity supplies navController
        // and the toolbar buttons.
        mActivity = (MainActivity) context;
    }

}
