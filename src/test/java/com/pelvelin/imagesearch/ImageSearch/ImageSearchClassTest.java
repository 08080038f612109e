package com.pelvelin.imagesearch.ImageSearch;

import static org.junit.Assert.assertEquals;

import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.Model.SearchOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        new ImageSearchClass().suggestionQueryList("ap", suggestions::addAll);
        assertEquals(List.of("apple", "apple logo sketch", "apple tree in autumn"), suggestions);
    }
}
