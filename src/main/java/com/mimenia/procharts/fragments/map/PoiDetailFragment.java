/*
 * Shows one spot, passed as JSON under "spot", in a WebView. onCreateView parses it with Gson into
 * spot before initUI runs. A non-null spot sets the action bar title to its name and loads a
 * detail page whose query holds its spotId and type.
 */
package com.mimenia.procharts.fragments.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.Spot;

public class PoiDetailFragment extends Fragment {

    Spot spot;
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poi_detail, container, false);
        // An empty "spot" string skips parsing and leaves spot null, so the title is not set and
        // no page loads.
        if (!getArguments().getString("spot").equals("")) {
            String spotDetail = getArguments().getString("spot");
            spot = new Gson().fromJson(spotDetail, Spot.class);
        }
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        if (spot != null) {
            UIManager.getInstance().configureActionBar(false, spot.name);
        }
        webView = rootView.findViewById(R.id.webView);

        if ( spot != null) {
            String url = "https://legacy.chartvendor.example/SpotEngine/Rest/Spot/v1/GetSpotDetail.php?spotid=" + spot.spotId + "&key=YOUR_SPOT_API_KEY&type=" + spot.type;
            webView.loadUrl(url);
        }
    }
}
