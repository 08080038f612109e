/*
 * Size choices for SearchOptions.searchSize, ANY by default. Each constant pairs the id of its
 * label string resource with the code string for the filter.
 */
package com.pelvelin.imagesearch.Model.Enum;

import com.pelvelin.imagesearch.R;

/**
 * Size filter: the key is the label's string resource, the value the URL-safe filter code ("" for any).
 */
public enum SearchSize {
    ANY(R.string.size_any, ""),
    LARGE(R.string.size_large, "size-large"),
    MEDIUM(R.string.size_medium, "size-medium"),
    ICON(R.string.size_icon, "size-icon");

    private final int key;
    private final String value;

    SearchSize(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
