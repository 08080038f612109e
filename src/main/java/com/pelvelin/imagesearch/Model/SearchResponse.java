/*
 * A raw holder whose public fields mirror the JSON keys; even the sizes oh and ow stay strings.
 */
package com.pelvelin.imagesearch.Model;

/**
 * One result's JSON as the search page holds it: ids, thumbnail (tu) and original (ou) URLs,
 * title (pt), image type (ity), original height and width (oh, ow) and the page URL (ru).
 */
public class SearchResponse {
    public String id, rid, tu, ou, pt, ity, oh, ow, ru;
}
