/*
 * Pages through ImageData items with one DetailFragment per item, each built with the same
 * SearchOptions. Fragments the pager has currently instantiated are kept in a map by position,
 * filled in instantiateItem and cleared in destroyItem, so getFragment can reach a live page.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and
 * rebuild its pages.
 */
package com.pelvelin.imagesearch.Adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvelin.imagesearch.Activity.DetailFragment;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.Model.SearchOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageDetailPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ImageData> imageDataList;
    SearchOptions options;
    /**
     * Holds only pages that are currently instantiated. getFragment returns null for any other
     * position.
     */
    HashMap<Integer, DetailFragment> mPageReferenceMap;
    public ImageDetailPagerAdapter(FragmentManager fm, ArrayList<ImageData> imageDataList, SearchOptions options) {
        super(fm);
        this.imageDataList=imageDataList;
        this.options=options;
        mPageReferenceMap = new HashMap<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPageReferenceMap.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a restored fragment without calling getItem, so the map is filled
        // here rather than in getItem.
        DetailFragment fragment = (DetailFragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no saved fragment exists for the position. A new DetailFragment is
        // built from that item and the shared options.
        return DetailFragment.callFragment(imageDataList.get(position),options);
    }

    @Override
    public int getCount() {
        return imageDataList.size();
    }

    public DetailFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged rebuilds all pages, even ones whose
        // items did not change.
        return POSITION_NONE;
    }
}
