/*
 * Opens the help screen and checks the intents its contact and rate rows start and the web pages
 * its privacy and terms rows load. The web rows share one web view screen that changes its toolbar
 * title and URL per row.
 */
package com.mimenia.procharts.fragments.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.ScreenTestCase;

import org.junit.Test;

/** J32: the help screen's mail and store intents and its two web pages. */
public class HelpTest extends ScreenTestCase {

    @Test
    public void j32ContactRatePrivacyTerms() {
        open(R.id.ll_help);
        click(R.id.ll_contact_support);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // rate row's intent.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " mailto:support@chartvendor.example ProCharts Support",
                mail.getAction() + " " + mail.getData() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(R.id.ll_rate_app);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // A store link uses the market scheme with host details, and the package name travels as
        // the id query parameter.
        assertEquals(Intent.ACTION_VIEW + " market details", rate.getAction() + " " + rate.getScheme() + " " + rate.getData().getHost());
        assertEquals("com.mimenia.procharts", rate.getData().getQueryParameter("id"));

        String[][] pages = {{"Privacy Policy", "http://www.chartvendor.example/charts/privacy/"},
                {"Terms of Service", "http://www.chartvendor.example/charts/terms-of-use/"}};
        int[] rows = {R.id.ll_privacy_policy, R.id.ll_terms_of_service};
        // Each page row opens the web view screen with its own title and URL; back has to return
        // to the help screen before the next row is tapped.
        for (int i = 0; i < 2; i++) {
            click(rows[i]);
            assertEquals(R.id.helpwebviewFragment, screen());
            assertEquals(pages[i][0], activity.toolbar.getTitle().toString());
            assertEquals(pages[i][1], shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
            back();
            assertEquals(R.id.helpFragment, screen());
        }
    }
}
