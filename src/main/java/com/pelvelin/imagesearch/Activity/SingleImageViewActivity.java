/*
 * Shows one image full screen in a zoomable PhotoView and offers "set as wallpaper" and "share"
 * from the toolbar menu. The "FromDownloded" extra picks the source. When it is false, a parcelled
 * ImageData supplies the full-size URL and a thumbnail URL, and a progress bar shows until Glide
 * finishes or fails. When it is true, the "imageUrl" extra is loaded directly with no progress
 * bar. Sharing downloads the image through ImageSaveTask when ImageData is present, and otherwise
 * shares imageUrl as it is.
 */
package com.pelvelin.imagesearch.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelvelin.imagesearch.AppConstants;
import com.pelvelin.imagesearch.FileUtils;
import com.pelvelin.imagesearch.ImageSearch.ImageSaveTask;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.R;

import java.io.File;

public class SingleImageViewActivity extends AppCompatActivity  {

    RequestOptions options;
    PhotoView fullImageView;
    ImageData imageData;
    /**
     * Starts as the "imageUrl" extra and is replaced by imageData.oImageUrl when an ImageData
     * parcel is present; the share fallback uses the final value.
     */
    String imageUrl  = "";

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_view);

        ProgressBar progressBar = findViewById(R.id.progressBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fullImageView = findViewById(R.id.fullImageView);
        options = new RequestOptions();
        options.placeholder(R.drawable.default_image);

        // When the extra is absent, it defaults to false, so the screen expects an ImageData
        // parcel.
        boolean FromDownloded = getIntent().getBooleanExtra("FromDownloded",false);

        imageUrl = getIntent().getStringExtra("imageUrl");

        if (!FromDownloded){
            imageData = getIntent().getParcelableExtra("imageData");

            if (imageData!=null){
                // Without a parcel, imageUrl stays as the raw extra, and the thumbnail request
                // below is skipped.
                imageUrl = imageData.oImageUrl;
            }

        }

        if (!FromDownloded){
            progressBar.setVisibility(View.VISIBLE);

            Glide.with(getApplicationContext()).load(imageUrl)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .thumbnail(imageData != null ? Glide.with(getApplicationContext()).load(imageData.imageUrl) : null)
                    .into(fullImageView);
        }
        else {
            progressBar.setVisibility(View.GONE);

            Glide.with(getApplicationContext()).load(imageUrl)
                    .apply(options)
                    .into(fullImageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.single_image_menu,menu);

        // Applies the app font to every menu item one by one, because inflating the menu does not
        // style the item titles.
        for (int i = 0; i < menu.size(); i++) {
            AppConstants.applyFontToMenuItem(menu.getItem(i),this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()){
            case R.id.setWallpaper:
                // A Handler made here is bound to the main thread's Looper, so the wallpaper call
                // runs on the UI thread 500 ms after the tap.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.setWallaper(SingleImageViewActivity.this, fullImageView,null);
                    }
                };
                handler.postDelayed(runnable,500);
                break;
            case R.id.share:
                if (imageData!=null){
                    // The string concatenation turns whatever shareImageDir returns into a path
                    // string.
                    String path_directory = FileUtils.shareImageDir(SingleImageViewActivity.this)+"";
                    String file_extension = ""+imageData.getMimetype();

                    ImageSaveTask imageSaveTask = new ImageSaveTask(SingleImageViewActivity.this,FileUtils.SHARE);
                    // Downloads oImageUrl in SHARE mode into a fixed file name; for example, a
                    // mimetype of "jpg" gives <shareDir>/image_1.jpg, and every share writes to
                    // that same name.
                    imageSaveTask.execute(imageData.oImageUrl,path_directory+File.separator+"image_"+ 1+"."+file_extension);
                }
                else {
                    // Without ImageData, nothing is downloaded, and FileUtils.shareFile receives
                    // imageUrl as it is.
                    FileUtils.shareFile(this,imageUrl);
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
