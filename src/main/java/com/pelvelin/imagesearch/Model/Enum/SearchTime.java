/*
 * Time-range choices held in SearchOptions.searchTime, starting at ANY. Each constant pairs its
 * label's string resource id with the code string that selects the range.
 */
package com.pelvelin.imagesearch.Model.Enum;

import com.pelvelin.imagesearch.R;

/**
 * Time filter: the key is the label's string resource, the value the URL-safe filter code ("" for any).
 */
public enum SearchTime {
    ANY(R.string.time_any, ""),
    DAY(R.string.time_day, "time-day"),
    WEEK(R.string.time_week, "time-week"),
    MONTH(R.string.time_month, "time-month"),
    YEAR(R.string.time_year, "time-year");

    private final int key;
    private final String value;

    SearchTime(int key, String value) {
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
