/*
 * Adapts a string array to rows of row_simple_item, writing each text and marking the row at the
 * selected index; row ids are simply positions.
 */
package com.mimenia.procharts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;

/**
 * A list of texts with the selected row checked.
 */
public class SimpleItemAdapter extends BaseAdapter {
    private String[] mItems;
    private Fragment mFragment;
    private int mSelectedIndex;

    public SimpleItemAdapter(String[] items, Fragment fragment, int selectedIndex) {
        mItems = items;
        mFragment = fragment;
        mSelectedIndex = selectedIndex;
    }

    /**
     * Stores the index only, so call notifyDataSetChanged to move the mark. A value such as -1
     * leaves every row unchecked.
     */
    public void setmSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated from the fragment's activity, so the fragment must be attached
            // while the list draws.
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_simple_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txv_title)).setText(mItems[position]);
        // Set on every call, because a recycled row would otherwise keep a stale check mark.
        convertView.findViewById(R.id.txv_check).setVisibility(position == mSelectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
