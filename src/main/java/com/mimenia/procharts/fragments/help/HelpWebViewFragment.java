package com.mimenia.procharts.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UIManager;

/**
 * Shows a help page in a WebView: the title's string id comes under "type", the address under
 * "url".
 */
public class HelpWebViewFragment extends Fragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_webview, container, false);
        UIManager.getInstance().configureActionBar(false, getArguments().getInt("type"));
        webView = rootView.findViewById(R.id.webView);
        webView.loadUrl(getArguments().getString("url"));
        return rootView;
    }
}
