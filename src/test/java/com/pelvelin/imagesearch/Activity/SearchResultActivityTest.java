/*
 * Drives SearchResultActivity under Robolectric from end to end: typing a query, getting
 * suggestions and results, passing the result back to HomeActivity, applying a colour filter from
 * SearchSetting, paging by scrolling, and handling blank and unmatched queries. Searches finish on
 * other threads, so every step that starts one is followed by TestUtil.waitFor on the loading flag
 * or the list size before anything is asserted. The expected ids and suggestions depend on the
 * data the searches answer with, for example c01 to c04 for "apple".
 */
package com.pelvelin.imagesearch.Activity;

import static com.pelvelin.imagesearch.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelvelin.imagesearch.Model.Enum.SearchColor;
import com.pelvelin.imagesearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /**
     * Reduces the activity's current result list to its ids, in list order, so a whole page can be
     * compared with one assertEquals.
     */
    static List<String> ids(SearchResultActivity activity) {
        return activity.list.stream().map(d -> d.id).collect(Collectors.toList());
    }

    /**
     * Builds and starts the activity, types the query and waits for the suggestion list to appear
     * before firing the keyboard's search action; waiting first makes sure the suggestion step has
     * run before the search replaces it, and the last wait lasts until loading is false.
     */
    static SearchResultActivity searched(Intent intent, String query) throws InterruptedException {
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        search.mainBinding.searchEditText.requestFocus();
        search.mainBinding.searchEditText.setText(query);
        waitFor(() -> search.mainBinding.suggestionListView.getVisibility() == View.VISIBLE);
        search.mainBinding.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !search.loading);
        return search;
    }

    @Test
    public void typedQueryShowsSuggestionsResultsAndLandsInHomeHistory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.homeBinding.searchBar.performClick();
        // The search bar click starts SearchResultActivity for a result; reusing its intent gives
        // the activity the same extras and lets the result be routed back to home.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;

        SearchResultActivity search = searched(started, "apple");
        assertEquals(List.of("apple", "apple logo sketch", "apple tree in autumn"), search.suggestions);
        assertEquals(View.GONE, search.mainBinding.suggestionListView.getVisibility());
        assertEquals(List.of("c01", "c02", "c03", "c04"), ids(search));
        // The adapter reports one item more than the four results, an extra row beyond the data
        // (with no results it still reports 1).
        assertEquals(5, search.mainBinding.imageRecyclerView.getAdapter().getItemCount());

        // Robolectric does not deliver a finished activity's result by itself, so the result code
        // and intent are handed to HomeActivity by hand on the next line.
        search.onBackPressed();
        shadowOf(home).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(View.VISIBLE, home.homeBinding.history.getVisibility());
        assertEquals(List.of("apple", "More"), home.historyAdapter.getStrings());
    }

    @Test
    public void filterFromSearchSettingNarrowsTheNextSearchAndBackKeepsIt() throws Exception {
        SearchResultActivity search = searched(new Intent(), "apple");
        search.mainBinding.searchSetting.performClick();
        Intent settingsIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchSetting setting = Robolectric.buildActivity(SearchSetting.class, settingsIntent).setup().get();
        // Position 1 of the option list opens a choice dialog, and its item 1 picks red; the pick
        // is checked both in the static options and in the row's shown value.
        setting.searchOptionRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // The chosen colour lands in the static SearchResultActivity.options, which is shared
        // between the two screens rather than carried in an intent.
        assertEquals(SearchColor.RED, SearchResultActivity.options.searchColor);
        assertEquals("Red", setting.searchDataList.get(1).value);

        setting.findViewById(R.id.searchWithOption).performClick();
        // 101 is the result code SearchSetting sets, and it is also used as the request code;
        // Robolectric does not route results, so the test calls onActivityResult itself.
        assertEquals(101, shadowOf(setting).getResultCode());
        search.onActivityResult(101, 101, shadowOf(setting).getResultIntent());
        waitFor(() -> !search.loading);
        // With colour red, only c01 is left of the four apple matches.
        assertEquals(List.of("c01"), ids(search));

        // Models leaving the settings without pressing searchWithOption: the flag is false, so the
        // current filtered list must stay.
        Intent back = new Intent().putExtra("searchOption", SearchResultActivity.options).putExtra("searchWithOptionFlag", false);
        search.onActivityResult(101, 101, back);
        // Checked at once, without waitFor, because no new search should have been started.
        assertTrue(!search.loading);
        assertEquals(List.of("c01"), ids(search));
    }

    @Test
    public void historyRowSearchesAtOnceScrollingLoadsTheNextPageAndNoMatchIsEmpty() throws Exception {
        // A SearchString extra, as a history row sends, makes the activity search when it starts,
        // without any typing.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("SearchString", "e")).setup().get();
        waitFor(() -> !search.loading && search.list.size() >= 10);
        // Scrolling to the end loads the next pages (0, 1, 2 in turn): all 24 matches, once each.
        search.mainBinding.imageRecyclerView.scrollToPosition(search.list.size());
        // The check on distinct ids shows that no page was appended twice.
        waitFor(() -> !search.loading && search.list.size() == 24);
        assertEquals(24, ids(search).stream().distinct().count());
        // page must have moved past the three pages loaded.
        assertTrue(search.page >= 3);

        // A query of only spaces is ignored, so the list keeps its 24 items and nothing needs to
        // be waited for.
        search.search("   ");
        assertEquals(24, search.list.size());
        search.search("zebra");
        waitFor(() -> !search.loading);
        assertEquals(0, search.list.size());
        // With no matches the list is empty, yet the adapter still reports the one extra row.
        assertEquals(1, search.mainBinding.imageRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void resultTileWithNoSizeMeasuresBeforeItsImageArrives() {
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        // With no parent, no image and an unspecified height, the tile must still take the exact
        // 300 pixel width it is given.
        View tile = LayoutInflater.from(search).inflate(R.layout.image_holder, null);
        tile.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, tile.getMeasuredWidth());
    }
}
