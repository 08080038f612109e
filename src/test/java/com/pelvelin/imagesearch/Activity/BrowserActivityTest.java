/*
 * Runs BrowserActivity under Robolectric with a URI extra and walks one flow: the page load, then
 * the share, copy and open-in-browser menu items, then the back key with and without web history.
 * Each menu action is checked through the intent or clipboard entry it leaves behind.
 */
package com.pelvelin.imagesearch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvelin.imagesearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Any parseable URL works here; the test only compares it with what each action reports.
     */
    static final String URL = "https://localhost/search?tbs=sbi:f57c00";

    @Test
    public void loadsTheUriSharesCopiesOpensItAndStepsBack() {
        // setup() runs create, start and resume, so the page is loaded before the first assertion.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("URI", Uri.parse(URL))).setup().get();
        ShadowWebView web = shadowOf(browser.browserBinding.web);
        assertEquals(URL, web.getLastLoadedUrl());

        shadowOf(browser).clickMenuItem(R.id.action_share_url);
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, where the URL travels as the
        // text.
        assertEquals(URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(browser).clickMenuItem(R.id.action_copy_url);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(browser).clickMenuItem(R.id.action_open_browser);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());

        // With history, back steps the web view back and the activity stays open; without it, back
        // finishes the activity.
        web.setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        web.setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
