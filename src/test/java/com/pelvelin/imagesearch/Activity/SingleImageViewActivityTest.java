/*
 * Opens SingleImageViewActivity on one ImageData, waits for the full image to load, then checks
 * the wallpaper and share menu actions. The URLs have the /img/<id>.png form, with and without a w
 * width parameter, that SearchServer answers with a generated PNG.
 */
package com.pelvelin.imagesearch.Activity;

import static com.pelvelin.imagesearch.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SingleImageViewActivityTest {

    @Test
    public void showsTheResultImageSharesItAndSetsItAsWallpaper() throws Exception {
        com.pelvelin.imagesearch.TestUtil.forgetFileProviderRoots();
        ImageData data = new ImageData();
        data.id = "c05";
        data.imageUrl = "https://localhost/img/c05.png?w=160";
        data.oImageUrl = "https://localhost/img/c05.png";
        data.mimetype = "png";
        SingleImageViewActivity single = Robolectric.buildActivity(SingleImageViewActivity.class,
                new Intent().putExtra("imageData", data)).setup().get();
        // The progress bar turns GONE when loading ends, so its visibility serves as the load
        // signal.
        waitFor(() -> single.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNotNull(single.fullImageView.getDrawable());

        shadowOf(single).clickMenuItem(R.id.setWallpaper);
        // The main looper is advanced 600 ms before the toast is read, so delayed main-thread work
        // has time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // Robolectric's WallpaperManager shadow keeps the bitmap that was set for the system
        // screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(single)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        shadowOf(single).clickMenuItem(R.id.share);
        waitFor(() -> shadowOf(single).peekNextStartedActivity() != null);
        // Share starts an intent that wraps the send intent in EXTRA_INTENT; its stream must be a
        // content URI under the app's provider authority for a file named image_1.png.
        Intent send = shadowOf(single).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.pelvelin.imagesearch.provider/shared/image_1.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
