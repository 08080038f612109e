/*
 * Exercises ImageSearchClass directly, without activities: query results and their parsed fields,
 * prefix suggestions, how filters narrow a search, and an empty page when a result entry is
 * malformed. The last test swaps the class's static okHttpClient by reflection for one whose
 * interceptor answers every request locally, in the rg_meta div shape that SearchServer.page
 * writes, and restores the field afterwards.
 */
package com.pelvelin.imagesearch.ImageSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelin.imagesearch.Model.Enum.SearchColor;
import com.pelvelin.imagesearch.Model.Enum.SearchSize;
import com.pelvelin.imagesearch.Model.Enum.SearchType;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.Model.SearchOptions;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchClassTest {

    @Test
    public void queryReturnsTheCatalogueMatchesAndPrefixItsSuggestions() throws Exception {
        SearchOptions options = new SearchOptions();
        options.query = "apple";
        ArrayList<ImageData> result = new ImageSearchClass().searchImageForQuery(options, 0);
        assertEquals(List.of("c01", "c02", "c03", "c04"), result.stream().map(d -> d.id).collect(Collectors.toList()));
        assertEquals("Red apple on a table", result.get(0).title);
        assertEquals(400, result.get(0).width);

        List<String> suggestions = new ArrayList<>();
        // Suggestions arrive through a callback, and suggestions::addAll collects them; the
        // assertion right after expects the callback to have run before suggestionQueryList
        // returns.
        new ImageSearchClass().suggestionQueryList("ap", suggestions::addAll);
        assertEquals(List.of("apple", "apple logo sketch", "apple tree in autumn"), suggestions);
    }

    /**
     * Runs a search for page 0 only and returns the ids in result order.
     */
    static List<String> ids(SearchOptions options) throws Exception {
        return new ImageSearchClass().searchImageForQuery(options, 0).stream().map(d -> d.id).collect(Collectors.toList());
    }

    @Test
    public void filtersAreJoinedByCommasAfterThePrefixedSimilarHint() throws Exception {
        SearchOptions options = new SearchOptions();
        options.searchType = SearchType.PHOTO;
        options.searchColor = SearchColor.ORANGE;
        options.searchSize = SearchSize.LARGE;
        // Photo, orange and large together leave three images.
        assertEquals(List.of("c03", "c05", "c10"), ids(options));

        options = new SearchOptions();
        // The similar hint takes the place of the query and asks for images related to c05, which
        // itself is not among the results.
        options.similiarSearchHint = "c05";
        options.searchType = SearchType.PHOTO;
        assertEquals(List.of("c03", "c10", "c23"), ids(options));
    }

    @Test
    public void anUnreadableResultEntryGivesAnEmptyPage() throws Exception {
        // The field is set with a null target, so it is static, and reflection is the only way the
        // test reaches it.
        Field client = ImageSearchClass.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        // Three broken entries: JSON that is never closed, a height under oh that is not a number,
        // and an entry missing most fields.
        String[] entries = {"{\"id\":\"x\",\"pt\":\"t\"", "{\"id\":\"x\",\"pt\":\"t\",\"oh\":\"tall\"}", "{\"id\":\"x\"}"};
        try {
            for (String entry : entries) {
                // The service answers one page holding this entry.
                client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                        .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create("<div class=\"rg_meta\">" + entry + "</div>", MediaType.get("text/html")))
                        .build()).build());
                // Calling doInBackground directly runs the request and the parse on this thread,
                // so the result can be checked at once.
                assertTrue(entry, new ImageSearchClass().doInBackground(new SearchOptions(), 0).isEmpty());
            }
        } finally {
            // Resetting the field in finally keeps the fake client away from later tests even when
            // an assertion fails.
            client.set(null, null);
        }
    }
}
