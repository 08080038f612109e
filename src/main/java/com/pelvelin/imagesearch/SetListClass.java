/*
 * A static hand-off of one result list. The setter keeps the caller's list object itself, so later
 * additions to it show through the getter.
 */
package com.pelvelin.imagesearch;

import com.pelvelin.imagesearch.Model.ImageData;

import java.util.ArrayList;

/**
 * Hands the result list to ImageDetailActivity, which is too large to send in an intent.
 */
public class SetListClass {
    private static ArrayList<ImageData> imageDataList = new ArrayList<>();

    public static void setImageDataList(ArrayList<ImageData> list) {
        imageDataList = list;
    }

    public static ArrayList<ImageData> getImageDataList() {
        return imageDataList;
    }
}
