/*
 * Checks AppPref's search history: empty and repeated queries are refused with an empty return,
 * only the newest hundred entries are kept, and getHistory's argument selects the view.
 */
package com.pelvelin.imagesearch;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPrefTest {

    @Test
    public void historySkipsEmptyAndDuplicateKeepsHundredAndListsNewestFirst() {
        AppPref pref = new AppPref(ApplicationProvider.getApplicationContext());
        assertEquals("", pref.addHistory(""));
        assertEquals("q0", pref.addHistory("q0"));
        assertEquals("", pref.addHistory("q0"));
        for (int i = 1; i <= 100; i++) {
            pref.addHistory("q" + i);
        }
        List<String> all = pref.getHistory(0);
        assertEquals(100, all.size());
        // After 101 adds, 100 entries remain and q0 is gone; mode 0 lists oldest first, mode 2
        // newest first, and mode 1 the newest five.
        assertEquals("q1", all.get(0));
        assertEquals("q100", pref.getHistory(2).get(0));
        assertEquals(List.of("q100", "q99", "q98", "q97", "q96"), pref.getHistory(1));

        pref.removeHistory("q100");
        assertEquals("q99", pref.getHistory(2).get(0));
    }
}
