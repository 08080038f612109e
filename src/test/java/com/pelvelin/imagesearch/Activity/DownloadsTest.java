/*
 * Tests the downloaded-images grid and its pager under Robolectric. downloads() writes three PNG
 * files into the download folder and opens the grid from Home. names() reads the static
 * DownloadedImageActivity.fileArrayList, so the grid test and the pager test both check one shared
 * list. Reads of views and lists come after idling the main looper, because adapter updates,
 * layout and dialog clicks finish in posted work.
 */
package com.pelvelin.imagesearch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.pelvelin.imagesearch.FileUtils;
import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /** Three downloaded images, a.png oldest and c.png newest; opens the grid from Home. */
    static DownloadedImageActivity downloads() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The names and times are out of step. By name the order would be a, b, c. By time (a
        // 1,000,000 ms, b 2,000,000 ms, c 3,000,000 ms) it is c, b, a, which the tests expect, so
        // they pass only if the grid sorts by last-modified time.
        String[] names = {"b.png", "a.png", "c.png"};
        long[] times = {2000_000, 1000_000, 3000_000};
        for (int i = 0; i < 3; i++) {
            File file = ReverseSearchTest.image(new File(FileUtils.downlodDir(context), names[i]), 0xD32F2F);
            file.setLastModified(times[i]);
        }
        TestUtil.grantAll();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tap is expected to start the grid screen, and its intent is replayed into a freshly
        // built DownloadedImageActivity.
        home.homeBinding.ivDownload.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        DownloadedImageActivity activity = Robolectric.buildActivity(DownloadedImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> names() {
        return DownloadedImageActivity.fileArrayList.stream().map(File::getName).collect(Collectors.toList());
    }

    /**
     * Idles first, because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out yet.
     */
    static View tile(DownloadedImageActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridIsNewestFirstAndMultiSelectDeletesTheChosenFiles() throws Exception {
        DownloadedImageActivity activity = downloads();
        assertEquals(List.of("c.png", "b.png", "a.png"), names());
        assertEquals(View.GONE, activity.defaultMsg.getVisibility());

        // A long press starts action mode with that tile selected; a plain click on the selected
        // tile then deselects it, leaving 0 selected.
        tile(activity, 0).performLongClick();
        assertEquals("1 selected", activity.actionMode.getTitle());
        assertEquals(View.VISIBLE, tile(activity, 0).findViewById(R.id.selectedView).getVisibility());
        tile(activity, 0).performClick();
        assertEquals("0 selected", activity.actionMode.getTitle());
        activity.callback.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.delete));
        assertEquals("No image is selected for delete", ShadowToast.getTextOfLatestToast());

        // Select all toggles: from none it selects all three, and a second press clears them.
        activity.callback.onActionItemClicked(activity.actionMode, activity.selectall);
        assertEquals("3 selected", activity.actionMode.getTitle());
        activity.callback.onActionItemClicked(activity.actionMode, activity.selectall);
        assertEquals("0 selected", activity.actionMode.getTitle());

        // In newest-first order positions 0 and 2 are c.png and a.png, so b.png must be the only
        // file left, both in the list and on disk.
        tile(activity, 0).performClick();
        tile(activity, 2).performClick();
        assertEquals("2 selected", activity.actionMode.getTitle());
        // The grid confirms with an androidx AlertDialog, read through ShadowDialog, while the
        // pager's platform dialog is read through ShadowAlertDialog.
        activity.callback.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.delete));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("b.png"), names());
        assertEquals(List.of("b.png"), List.of(new File(FileUtils.downlodDir(activity)).list()));
        assertFalse(activity.multiSelect);

        // Once multi-select is off, a click opens the pager at the tapped position instead of
        // toggling a selection.
        tile(activity, 0).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadedImagpagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(0, pager.getIntExtra("ImagePosition", -1));
    }

    @Test
    public void emptyFolderShowsTheMessage() {
        // Nothing is written to the download folder in this test, so the grid shows its default
        // message.
        DownloadedImageActivity activity = Robolectric.buildActivity(DownloadedImageActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.defaultMsg.getVisibility());
    }

    /**
     * Taps the pager's delete item, confirms the dialog and idles, so the list and subtitle catch
     * up before the caller checks them.
     */
    static void delete(DownloadedImagpagerActivity pager) {
        shadowOf(pager).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerCountsSwipesDeletesToTheLastSharesAndSetsWallpaper() throws Exception {
        TestUtil.forgetFileProviderRoots();
        downloads();
        // The subtitle is position plus one over the file count: ImagePosition 1 of three files
        // gives 2/3, and moving to item 2 gives 3/3.
        DownloadedImagpagerActivity pager = Robolectric.buildActivity(DownloadedImagpagerActivity.class,
                new Intent().putExtra("ImagePosition", 1)).setup().get();
        assertEquals("2/3", pager.getSupportActionBar().getSubtitle());
        pager.viewImagePager.setCurrentItem(2);
        assertEquals("3/3", pager.getSupportActionBar().getSubtitle());

        // Item 2 is a.png, the oldest file, so the shared stream must end with it; the send intent
        // sits inside the chooser's EXTRA_INTENT.
        shadowOf(pager).clickMenuItem(R.id.share);
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.png"));
        shadowOf(pager).clickMenuItem(R.id.setWallpaper);
        // Moves the looper clock on by 600 ms, so delayed work from the wallpaper action has run
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        // Deleting the last item removes a.png and leaves the pager on the new last page, 2/2; two
        // more deletes empty the folder and close the pager.
        delete(pager);
        assertEquals(List.of("c.png", "b.png"), names());
        assertEquals("2/2", pager.getSupportActionBar().getSubtitle());
        for (int i = 0; i < 2; i++) {
            delete(pager);
        }
        assertEquals(0, new File(FileUtils.downlodDir(pager)).list().length);
        assertTrue(pager.isFinishing());
    }
}
