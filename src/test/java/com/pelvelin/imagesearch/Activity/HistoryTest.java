/*
 * Tests the search history on Home and the full list in HistoryActivity, both filled from AppPref
 * entries stored before Home is built. Home lists the newest entries first and ends with a More
 * row. A normal row starts a search for a result, and More starts HistoryActivity for a result.
 * The history screen's result is handed back to Home by hand, after which Home rebuilds its list
 * from the stored entries.
 */
package com.pelvelin.imagesearch.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pelvelin.imagesearch.AppPref;
import com.pelvelin.imagesearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Idles first so pending adapter changes are laid out; otherwise the view holder lookup
     * returns null.
     */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeRowSearchesDeleteEmptiesToTheMessageAndMoreListsAll() {
        AppPref pref = new AppPref(ApplicationProvider.getApplicationContext());
        pref.addHistory("cat");
        pref.addHistory("ocean");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.homeBinding.historyRecyclerView;
        assertEquals(List.of("ocean", "cat", "More"), home.historyAdapter.getStrings());

        // Row 0 is ocean, the newest entry, because cat was added first.
        row(list, 0).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchResultActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals("ocean", search.intent.getStringExtra("SearchString"));
        assertEquals(103, search.requestCode);

        row(list, 2).performClick();
        ShadowActivity.IntentForResult more = shadowOf(home).getNextStartedActivityForResult();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, more.intent).setup().get();
        RecyclerView all = history.findViewById(R.id.downloadImageRecyclerView);
        // The full list holds only the two stored entries and has no More row.
        assertEquals(2, all.getAdapter().getItemCount());
        // Row 1 there is cat, and deleting it rewrites the stored history straight away, leaving
        // only ocean.
        row(all, 1).findViewById(R.id.deleteHistory).performClick();
        assertEquals(List.of("ocean"), pref.getHistory(2));
        history.onBackPressed();
        // The history screen's result is delivered to Home here, and Home then shows ocean
        // followed by More.
        shadowOf(home).receiveResult(more.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals(List.of("ocean", "More"), home.historyAdapter.getStrings());

        // Deleting the last entry from Home itself swaps the list for the no-history message.
        row(list, 0).findViewById(R.id.deleteHistory).performClick();
        assertEquals(List.of(), pref.getHistory(0));
        assertEquals(View.VISIBLE, home.homeBinding.noHistory.getVisibility());
        assertEquals(View.GONE, home.homeBinding.history.getVisibility());
    }

    @Test
    @Config(qualifiers = "w411dp-h1200dp")
    public void homeListCapsAtSixRowsWithABoldMoreRowLast() {
        AppPref pref = new AppPref(ApplicationProvider.getApplicationContext());
        // Eight entries give six rows: the five newest plus More. The More row is bold and hides
        // its delete button with INVISIBLE, while real rows keep theirs visible.
        for (int i = 1; i <= 8; i++) {
            pref.addHistory("q" + i);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.homeBinding.historyRecyclerView;
        assertEquals(6, list.getAdapter().getItemCount());
        android.widget.TextView more = row(list, 5).findViewById(R.id.historyText);
        assertEquals("More", more.getText().toString());
        assertEquals(android.graphics.Typeface.BOLD, more.getTypeface().getStyle() & android.graphics.Typeface.BOLD);
        assertEquals(View.INVISIBLE, row(list, 5).findViewById(R.id.deleteHistory).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.deleteHistory).getVisibility());

        row(list, 5).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
