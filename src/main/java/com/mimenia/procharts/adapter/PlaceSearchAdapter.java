/*
 * Feeds a list view with place autocomplete predictions, drawing each one as a primary and a
 * secondary text line in row_place; setPredictions swaps the whole list.
 */
package com.mimenia.procharts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.mimenia.procharts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search results, one prediction a row.
 */
public class PlaceSearchAdapter extends BaseAdapter {
    private List<AutocompletePrediction> mPredictions = new ArrayList<>();
    private Fragment mFragment;

    public PlaceSearchAdapter(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Replaces the list reference without notifying the view, so the caller must call
     * notifyDataSetChanged; a null list would make getCount throw.
     */
    public void setPredictions(List<AutocompletePrediction> predictions) {
        mPredictions = predictions;
    }

    @Override
    public int getCount() {
        return mPredictions.size();
    }

    @Override
    public Object getItem(int position) {
        return mPredictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever a new list arrives.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation uses the fragment's activity, so rows can only be drawn while the fragment
            // is attached.
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_place, parent, false);
        }
        AutocompletePrediction prediction = mPredictions.get(position);
        ((TextView) convertView.findViewById(R.id.txv_primary)).setText(prediction.getPrimaryText(null));
        ((TextView) convertView.findViewById(R.id.txv_secondary)).setText(prediction.getSecondaryText(null));
        return convertView;
    }
}
