/*
 * License choices for SearchOptions.searchLicense, defaulting to ANY. Each constant pairs a label
 * string resource id with the filter's code string.
 */
package com.pelvelin.imagesearch.Model.Enum;

import com.pelvelin.imagesearch.R;

/**
 * License filter: the key is the label's string resource, the value the URL-safe filter code ("" for any).
 */
public enum SearchLicense {
    ANY(R.string.license_any, ""),
    REUSE(R.string.license_reuse, "license-reuse"),
    COMMERCIAL(R.string.license_commercial, "license-commercial"),
    MODIFY(R.string.license_modify, "license-modify");

    private final int key;
    private final String value;

    SearchLicense(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    /**
     * Fixed per constant, since Java serializes enums by name only.
     */
    public String getValue() {
        return value;
    }
}
