/*
 * Lists track bundles in row_track with one text per row. Each row shows the bundle's name or,
 * when that is null or empty, its create_date and sec joined by " #". Row ids are the bundles' own
 * id values, not positions.
 */
package com.mimenia.procharts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.model.TrackBundle;

import java.util.List;

/**
 * Track bundles by their name once renamed, else by their date and number of the day.
 */
public class TrackAdapter extends BaseAdapter {
    private List<TrackBundle> mTrackBundles;
    private Fragment mFragment;

    public TrackAdapter(List<TrackBundle> trackBundles, Fragment fragment) {
        mTrackBundles = trackBundles;
        mFragment = fragment;
    }

    /**
     * Swaps the list reference; the view redraws only after notifyDataSetChanged.
     */
    public void setTrackBundles(List<TrackBundle> trackBundles) {
        mTrackBundles = trackBundles;
    }

    @Override
    public int getCount() {
        return mTrackBundles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrackBundles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bundle's stored id, so a row keeps its id when the list is reordered.
        return mTrackBundles.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_track, parent, false);
        }
        TrackBundle trackBundle = mTrackBundles.get(position);
        String label = trackBundle.name;
        if (label == null || label.isEmpty()) {
            // For example, a bundle with no name, create_date "A" and sec 3 shows "A #3".
            label = trackBundle.create_date + " #" + trackBundle.sec;
        }
        ((TextView) convertView.findViewById(R.id.txv_track_detail)).setText(label);
        return convertView;
    }
}
