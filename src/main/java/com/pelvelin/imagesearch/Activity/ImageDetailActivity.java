/*
 * Shows one result per page, reading the list from SetListClass and the options from the intent.
 * Each page change posts one delayed main-thread message. When that message fires, the shown
 * page's fragment starts its search if it has no results yet. If the fragment is not ready, the
 * message is posted again.
 */
package com.pelvelin.imagesearch.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelvelin.imagesearch.Adapter.ImageDetailPagerAdapter;
import com.pelvelin.imagesearch.Model.SearchOptions;
import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.SetListClass;

/**
 * Pages through the results handed over by SetListClass, starting at "currentPos"; each page
 * loads its similar images once it is shown.
 */
public class ImageDetailActivity extends AppCompatActivity {

    ViewPager viewPager;
    ImageDetailPagerAdapter pagerAdapter;

    /**
     * Starts the shown page's similar-image search once its fragment has its view.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        DetailFragment fragment = getCurrentEntryFragment();
        // A fragment that is not created yet, or does not yet hold its adapter, is checked again
        // after the delay.
        if (fragment == null || fragment.imageDetailAdapter == null) {
            startSearchLater();
        } else if (fragment.list.isEmpty() && !fragment.scrollFlag) {
            fragment.callSearch();
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        viewPager = findViewById(R.id.viewPager);
        SearchOptions options = (SearchOptions) getIntent().getSerializableExtra("searchOption");
        pagerAdapter = new ImageDetailPagerAdapter(getSupportFragmentManager(), SetListClass.getImageDataList(), options);
        viewPager.setAdapter(pagerAdapter);
        // The current page is set before the listener is added, so this jump is not reported; the
        // call at the end of onCreate covers it.
        viewPager.setCurrentItem(getIntent().getIntExtra("currentPos", 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                startSearchLater();
            }
        });
        startSearchLater();
    }

    private void startSearchLater() {
        // Dropping the pending message first means fast swipes start only one search, for the page
        // shown last; 200 ms is used until the fragment exists.
        handler.removeMessages(DetailFragment.message);
        handler.sendEmptyMessageDelayed(DetailFragment.message, getCurrentEntryFragment() != null ? getCurrentEntryFragment().delay : 200);
    }

    public DetailFragment getCurrentEntryFragment() {
        return pagerAdapter.getFragment(viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(DetailFragment.message);
        super.onDestroy();
    }
}
