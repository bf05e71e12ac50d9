/*
 * Drives the info screen in Robolectric: it checks the version label, clicks two labels and reads
 * the intents they queue, then builds the web screen from the first intent to check the title and
 * page it shows.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralbevan.android.emrtdconnectorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Test
    public void showsTheVersionAndItsLabelsOpenTheAboutPageAndThePrivacyAddress() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before they are looked up.
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) activity.findViewById(R.id.versionLabel)).getText().toString());

        activity.findViewById(R.id.nsmBuildLabel).performClick();
        // getNextStartedActivity removes the intent it returns, so the next click's intent is read
        // on its own.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        activity.findViewById(R.id.licenseLabel).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_domain), privacy.getDataString());

        // Building WebActivity from the captured intent checks that the intent alone selects the
        // toolbar title and the bundled asset page.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(activity.getString(R.string.app_info), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
