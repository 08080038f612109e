/*
 * Serializable, so it travels as the "searchOption" intent extra and arrives as a separate copy. A
 * change made on one screen reaches another only when the object is sent across again.
 */
package com.pelvelin.imagesearch.Model;

import com.pelvelin.imagesearch.Model.Enum.SearchColor;
import com.pelvelin.imagesearch.Model.Enum.SearchLicense;
import com.pelvelin.imagesearch.Model.Enum.SearchSize;
import com.pelvelin.imagesearch.Model.Enum.SearchTime;
import com.pelvelin.imagesearch.Model.Enum.SearchType;

import java.io.Serializable;

/**
 * The query and filters of one search; every filter starts at its "any" value.
 */
public class SearchOptions implements Serializable {
    public String query = "";
    /**
     * Emptied by each text search.
     */
    public String similiarSearchHint = "";
    public SearchType searchType = SearchType.ANY;
    public SearchColor searchColor = SearchColor.ANY;
    public SearchSize searchSize = SearchSize.ANY;
    public SearchTime searchTime = SearchTime.ANY;
    public SearchLicense searchLicense = SearchLicense.ANY;
}
