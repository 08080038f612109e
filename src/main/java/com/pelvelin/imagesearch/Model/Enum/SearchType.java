/*
 * Image type choices held in SearchOptions.searchType, defaulting to ANY. Each constant carries a
 * string resource id for its label and the code string sent as the filter.
 */
package com.pelvelin.imagesearch.Model.Enum;

import com.pelvelin.imagesearch.R;

/**
 * Type filter: the key is the label's string resource, the value the URL-safe filter code ("" for any).
 */
public enum SearchType {
    ANY(R.string.type_any, ""),
    FACE(R.string.type_face, "type-face"),
    PHOTO(R.string.type_photo, "type-photo"),
    CLIPART(R.string.type_clipart, "type-clipart"),
    LINEART(R.string.type_lineart, "type-lineart"),
    ANIMATED(R.string.type_animated, "type-animated");

    private final int key;
    private final String value;

    SearchType(int key, String value) {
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
