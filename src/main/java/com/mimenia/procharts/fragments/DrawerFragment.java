/*
 * Hosts the contents of the navigation drawer and forwards taps on its menu rows to a single
 * listener. onCreateView inflates the drawer layout and registers the fragment itself as click
 * handler for eleven rows, so every row tap arrives in onClick, which passes the tapped view
 * unchanged to the FragmentDrawerListener. setUp stores the DrawerLayout that closeDrawer later
 * acts on, so setUp must run before closeDrawer, and setDrawerListener must run before the first
 * row tap.
 */
package com.mimenia.procharts.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;

public class DrawerFragment extends Fragment implements View.OnClickListener {
    private FragmentDrawerListener drawerListener;
    private View containerView;
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView listView;
    private MainActivity mActivity;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerView.findViewById(R.id.ll_waypoint).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_tracks).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_poi).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_chart).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_general).setOnClickListener(this);

        drawerView.findViewById(R.id.ll_account).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_help).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_usermanual).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_information).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_settings).setOnClickListener(this);
        drawerView.findViewById(R.id.ll_features).setOnClickListener(this);

        return drawerView;
    }

    /**
     * Looks up containerView in the host activity by the given id and keeps drawerLayout for
     * closeDrawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void closeDrawer() {
        // mDrawerLayout is null until setUp has run; Gravity.LEFT targets the drawer attached to
        // the left edge.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Implemented by the host to react to taps on drawer rows.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view);
    }
    @Override
    public void onClick(View view) {
        // The receiver gets the row view itself and tells rows apart by its id; there is no null
        // check, so a listener must be set before any row is tapped.
        drawerListener.onDrawerItemSelected(view);
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        // The cast requires the host to be MainActivity; any other activity raises
        // ClassCastException on attach.
        mActivity = (MainActivity) context;
        super.onAttach(context);
    }
}
