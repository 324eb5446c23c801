/*
 * Adapts waypoints to row_waypoint rows showing icon, name and a "latitude, longitude" text
 * formatted by UnitUtils from the app's settings. Row ids come from each waypoint's id, and the
 * list is replaced whole through setmWaypoints.
 */
package com.mimenia.procharts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.model.Waypoint;

import java.util.List;

/**
 * Waypoints with their icon, name and position in the stored coordinate format.
 */
public class WaypointAdapter extends BaseAdapter {
    private List<Waypoint> mWaypoints;
    private Fragment mFragment;

    public WaypointAdapter(List<Waypoint> waypoints, Fragment fragment) {
        mWaypoints = waypoints;
        mFragment = fragment;
    }

    /**
     * Needs notifyDataSetChanged afterwards to redraw; a null list would make getCount throw.
     */
    public void setmWaypoints(List<Waypoint> waypoints) {
        mWaypoints = waypoints;
    }

    @Override
    public int getCount() {
        return mWaypoints.size();
    }

    @Override
    public Object getItem(int position) {
        return mWaypoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mWaypoints.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read once because inflation, the icon lookup and both coordinate texts all need it; it
        // is null while the fragment is detached, and inflation then fails.
        Context context = mFragment.getActivity();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_waypoint, parent, false);
        }
        // Each call sets all three views, since a recycled row still shows the previous waypoint.
        Waypoint waypoint = mWaypoints.get(position);
        ((ImageView) convertView.findViewById(R.id.imv_icon)).setImageResource(waypoint.getResourceId(context));
        ((TextView) convertView.findViewById(R.id.txv_name)).setText(waypoint.name);
        ((TextView) convertView.findViewById(R.id.txv_position)).setText(UnitUtils.getLatitudeWithSettings(context, waypoint.latitude)
                + ", " + UnitUtils.getLongitudeWithSettings(context, waypoint.longitude));
        return convertView;
    }
}
