/*
 * A help menu whose rows either start another activity or open a page inside the app. Contact
 * support and rate app start ACTION_VIEW intents: a mailto address with subject and body from
 * string resources, and a store listing built from the package name. Privacy policy and terms of
 * service navigate to the help web view destination with a bundle holding a string resource id
 * under "type" and a page address under "url".
 */
package com.mimenia.procharts.fragments.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UIManager;

public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Cast from the context in onAttach; onClick uses it to start activities and to reach
     * navController.
     */
    MainActivity mActivity;

    public static HelpFragment newInstance(String param1, String param2) {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_help);

        rootView.findViewById(R.id.ll_contact_support).setOnClickListener(this);
        rootView.findViewById(R.id.ll_rate_app).setOnClickListener(this);
        rootView.findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        rootView.findViewById(R.id.ll_terms_of_service).setOnClickListener(this);
        rootView.findViewById(R.id.ll_subscription).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Created for every click but filled only by the two web page cases.
        Bundle bundle = new Bundle();
        switch (viewId) {
            case R.id.ll_contact_support:
                // ACTION_VIEW on a mailto URI, with the subject and body carried as the standard
                // EXTRA_SUBJECT and EXTRA_TEXT extras.
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@chartvendor.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_body));
                mActivity.startActivity(emailIntent);
                break;
            case R.id.ll_rate_app:
                String appName = mActivity.getPackageName();
                // Builds the market: listing URI from the app's package name. Without a
                // store app, startActivity throws ActivityNotFoundException.
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                mActivity.startActivity(googlePlayIntent);
                break;
            case R.id.ll_privacy_policy:
                // The resource id is passed as an int rather than as resolved text; the terms case
                // below uses the same two keys.
                bundle.putInt("type", R.string.privacy_policy);
                bundle.putString("url", "http://www.chartvendor.example/charts/privacy/");
                mActivity.navController.navigate(R.id.action_helpFragment_to_helpwebviewFragment, bundle);
                break;
            case R.id.ll_terms_of_service:
                bundle.putInt("type", R.string.terms_of_service);
                bundle.putString("url", "http://www.chartvendor.example/charts/terms-of-use/");
                mActivity.navController.navigate(R.id.action_helpFragment_to_helpwebviewFragment, bundle);
                break;

            case R.id.ll_subscription:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }
}
