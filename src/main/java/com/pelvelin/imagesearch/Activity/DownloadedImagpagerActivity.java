/*
 * Shows a swipeable full-screen pager over the files in DownloadedImageActivity.fileArrayList. It
 * starts at the position passed in the "ImagePosition" extra and keeps a "current/total" counter
 * in the toolbar subtitle. onCreate takes the list and the position, then initMethods builds the
 * SlidingImageAdapter, moves to that page and keeps the subtitle in step through a page-change
 * listener. The options menu can delete (after a confirmation dialog), share or set as wallpaper
 * the file on the current page, each reading the position from the pager itself. Deleting removes
 * the file from disk, from the list and from the pager, and leaves the screen once the list is
 * empty.
 */
package com.pelvelin.imagesearch.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelvelin.imagesearch.FileUtils;
import com.pelvelin.imagesearch.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadedImagpagerActivity extends AppCompatActivity  {


    ViewPager viewImagePager;
    SlidingImageAdapter imageAdapter;
    /**
     * Replaced in onCreate by the list object DownloadedImageActivity holds, so removals made here
     * also change that shared list.
     */
    ArrayList<File> imageList = new ArrayList<>();
    /**
     * Gets the pager index of each deleted image, in order of deletion; each index refers to the
     * list as it stood at that deletion.
     */
    ArrayList<Integer> deletedPos = new ArrayList<>();
    /**
     * Starts from the intent extra and then follows swipes through the page-change listener.
     */
    int currentPos = 0;

    long diaryId = -1;

    boolean fromImageActivity = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        viewImagePager = findViewById(R.id.viewImagePager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Downloaded images");
        setSupportActionBar(toolbar);
        // Assignment shares the list reference rather than copying it, so this screen and
        // DownloadedImageActivity see the same deletions.
        imageList = DownloadedImageActivity.fileArrayList;
        // Falls back to the first image when the caller sends no position.
        currentPos = getIntent().getIntExtra("ImagePosition", 0);

        // Must run after imageList and currentPos are set, because the adapter and the first page
        // come from them.
        initMethods();

    }



    /**
     * Asks for confirmation before deleting the image on the current page; only the YES button
     * changes anything.
     */
    public void callDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Delete Image");
        dialog.setMessage("Are you sure u want to delete Image");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Looks the file up by the pager's current item rather than currentPos, so it
                // matches the page visible when YES is tapped.
                File file = imageList.get(viewImagePager.getCurrentItem());
                if (file.exists()) {
                    file.delete();
                }

                // Asks the media scanner to rescan the path so media listings drop the deleted
                // file; the completion callback does nothing.
                MediaScannerConnection.scanFile(DownloadedImagpagerActivity.this, new String[]{
                        file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
                // Recorded before removal because remove shifts later entries down by one:
                // deleting index 2 of 5 leaves 4 items, and the old index 3 is now at 2.
                deletedPos.add(viewImagePager.getCurrentItem());
                imageList.remove(viewImagePager.getCurrentItem());
                // The adapter reports POSITION_NONE for every page, so this rebuilds all pages
                // from the shortened list instead of keeping stale views.
                viewImagePager.getAdapter().notifyDataSetChanged();
                // Recomputed against the shortened list, so the total in the subtitle drops by
                // one.
                setCountToolbar(viewImagePager.getCurrentItem());

                // Leaves the screen once the last image is gone, since the pager has nothing left
                // to show.
                if (imageList.size() <= 0) {
                    onBackPressed();
                }
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Routes the toolbar up arrow through the same back handling as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the pager only when at least one image exists; with an empty list the pager gets no
     * adapter and no subtitle is set.
     */
    protected void initMethods() {
        if (imageList.size() > 0) {
            imageAdapter = new SlidingImageAdapter(getApplicationContext(), imageList, 0);
            viewImagePager.setAdapter(imageAdapter);
            // The jump happens before the listener is added, so the starting page's subtitle is
            // set by the next line rather than by onPageSelected.
            viewImagePager.setCurrentItem(currentPos);
            setCountToolbar(currentPos);

            viewImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentPos in step with swipes.
                    currentPos = position;
                    setCountToolbar(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
    }

    /**
     * Shows a one-based counter over the current list size; for example, pos 4 with 10 images
     * gives "5/10".
     */
    private void setCountToolbar(int pos) {
        getSupportActionBar().setSubtitle((pos+1) + "/" + imageList.size());
    }


    /**
     * Inflates one page per file and loads the image with Glide into that page's PhotoView,
     * showing a placeholder until the load finishes.
     */
    public class SlidingImageAdapter extends PagerAdapter {

        /**
         * Same list object the activity holds, so deletions there change getCount here.
         */
        private ArrayList<File> imagesList;
        private LayoutInflater inflater;
        private Context context;
        RequestOptions requestOptions;

        RequestOptions options;
        /**
         * Holds only the view from the latest instantiateItem call; earlier pages keep their own
         * views inside the pager.
         */
        PhotoView imageView;
        int from;

        public SlidingImageAdapter(Context context, ArrayList<File> imagesList, int from) {
            this.context = context;
            this.imagesList = imagesList;
            inflater = LayoutInflater.from(context);
            requestOptions = new RequestOptions();
            this.from = from;
            options = new RequestOptions();
            options.placeholder(R.drawable.default_image);

        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The object is the page layout returned by instantiateItem, so it can be removed as a
            // View.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Treats a null list as zero pages.
            return imagesList != null ? imagesList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

            imageView = imageLayout
                    .findViewById(R.id.fullImageView);

            // Loads from the absolute path of the file at the requested position.
            Glide.with(getApplicationContext())
                    .load(imagesList.get(position).getAbsolutePath()).apply(options)
                    .into(imageView);

            // The page must be attached to the container by instantiateItem before it is returned,
            // as PagerAdapter expects.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by their root layout, which instantiateItem returns as the key
            // object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, and restoreState ignores whatever it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
            // pages, which the delete path relies on.
            return POSITION_NONE;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_image_menu, menu);
        // Adds the delete item in code, next to the items from the inflated menu resource.
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each action works on the file at the pager's current item.
        if (item.getItemId() == R.id.delete) {
            callDialog();
        }
        else if (item.getItemId() == R.id.share) {
           FileUtils.shareFile(this,imageList.get(viewImagePager.getCurrentItem()).getAbsolutePath());
        }
        else if (item.getItemId() == R.id.setWallpaper) {
            // Runs the wallpaper call half a second later on a Handler bound to the current
            // thread's looper; the pager is checked for null when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewImagePager!=null)
                        FileUtils.setWallaper(DownloadedImagpagerActivity.this,null,imageList.get(viewImagePager.getCurrentItem()));
                }
            }, 500);
        }


        return super.onOptionsItemSelected(item);
    }




}
