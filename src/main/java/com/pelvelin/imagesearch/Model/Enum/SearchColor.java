/*
 * Colour choices for SearchOptions.searchColor, with ANY as the default. Each constant pairs a
 * string resource id for its label with the code string that names the filter.
 */
package com.pelvelin.imagesearch.Model.Enum;

import com.pelvelin.imagesearch.R;

/**
 * Color filter: the key is the label's string resource, the value the URL-safe filter code ("" for any).
 */
public enum SearchColor {
    ANY(R.string.color_any, ""),
    RED(R.string.color_red, "color-red"),
    ORANGE(R.string.color_orange, "color-orange"),
    YELLOW(R.string.color_yellow, "color-yellow"),
    GREEN(R.string.color_green, "color-green"),
    BLUE(R.string.color_blue, "color-blue"),
    PURPLE(R.string.color_purple, "color-purple"),
    BLACK(R.string.color_black, "color-black"),
    WHITE(R.string.color_white, "color-white");

    private final int key;
    private final String value;

    SearchColor(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A resource id, so callers need a Context to turn it into text.
     */
    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
