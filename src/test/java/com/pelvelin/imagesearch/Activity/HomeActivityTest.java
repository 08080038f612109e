/*
 * Checks Home's first screen. With no stored history it shows the no-history message instead of
 * the list. After seven entries are stored, a newly built Home lists six rows, with the newest
 * query first and More last.
 */
package com.pelvelin.imagesearch.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.pelvelin.imagesearch.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeOpensWithNoHistoryMessageOrTheNewestFiveAndMore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.homeBinding.noHistory.getVisibility());
        assertEquals(View.GONE, home.homeBinding.history.getVisibility());
        assertEquals(home.homeBinding.toolBar, home.findViewById(com.pelvelin.imagesearch.R.id.toolBar));

        AppPref pref = new AppPref(ApplicationProvider.getApplicationContext());
        for (int i = 1; i <= 7; i++) {
            pref.addHistory("query " + i);
        }
        // A fresh Home is built so its list comes from the seven stored entries; idling lets the
        // adapter settle before the counts are read.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.homeBinding.history.getVisibility());
        assertEquals(View.GONE, home.homeBinding.noHistory.getVisibility());
        assertEquals(6, home.homeBinding.historyRecyclerView.getAdapter().getItemCount());
        assertEquals("query 7", home.historyAdapter.getStrings().get(0));
        assertEquals("More", home.historyAdapter.getStrings().get(5));
    }
}
