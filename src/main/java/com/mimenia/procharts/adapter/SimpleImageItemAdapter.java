/*
 * Adapts an array of drawable ids to rows of row_simple_item, showing each image and a check mark
 * on the row whose position equals the selected index.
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
 * A list of images with the selected row checked.
 */
public class SimpleImageItemAdapter extends BaseAdapter {
    private int[] mImages;
    private Fragment mFragment;
    private int mSelectedIndex;

    public SimpleImageItemAdapter(int[] images, Fragment fragment, int selectedIndex) {
        mImages = images;
        mFragment = fragment;
        mSelectedIndex = selectedIndex;
    }

    /**
     * Only stores the index, so the list shows the new check after notifyDataSetChanged. An index
     * outside the array checks no row.
     */
    public void setmSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public Object getItem(int position) {
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_simple_item, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.imv_icon);
        // Visibility and image are set on every call because a recycled row keeps the last row's
        // state.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(mImages[position]);
        // INVISIBLE rather than GONE keeps the mark's space, so unchecked rows line up with the
        // checked one.
        convertView.findViewById(R.id.txv_check).setVisibility(position == mSelectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
