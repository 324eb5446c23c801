/*
 * Feeds a grid of waypoint icons from an array of drawable ids; getItem returns the drawable id
 * and ids are positions.
 */
package com.mimenia.procharts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;

/**
 * The waypoint icon grid.
 */
public class WaypointIconAdapter extends BaseAdapter {
    private int[] mIcons;
    private Fragment mFragment;

    public WaypointIconAdapter(int[] icons, Fragment fragment) {
        mIcons = icons;
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mIcons.length;
    }

    @Override
    public Object getItem(int position) {
        return mIcons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_waypoint_icon, parent, false);
        }
        ((ImageView) convertView).setImageResource(mIcons[position]);
        return convertView;
    }
}
