/*
 * Tests the image detail pager reached from a search for apple. Each page is a DetailFragment with
 * a header row at position 0 and the page's similar images after it. openDetail() goes from the
 * search result to the detail screen, loaded() tells when a page has data and a laid-out header,
 * and header() reaches the header's buttons. Results arrive asynchronously, so the tests poll with
 * waitFor.
 */
package com.pelvelin.imagesearch.Activity;

import static com.pelvelin.imagesearch.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import androidx.test.core.app.ApplicationProvider;

import com.pelvelin.imagesearch.Adapter.ImageDataAdapter;
import com.pelvelin.imagesearch.FileUtils;
import com.pelvelin.imagesearch.ImageSearch.ImageSaveTask;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.SetListClass;
import com.pelvelin.imagesearch.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    static List<String> ids(DetailFragment fragment) {
        return fragment.list.stream().map(d -> d.id).collect(Collectors.toList());
    }

    /** Searches "apple" and taps the first result. */
    static ImageDetailActivity openDetail() throws InterruptedException {
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("SearchString", "apple")).setup().get();
        // Waits until position 0 holds an image row, not just any holder, before tapping it.
        waitFor(() -> search.mainBinding.imageRecyclerView.findViewHolderForAdapterPosition(0) instanceof ImageDataAdapter.ImageDataViewHolder);
        search.mainBinding.imageRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("currentPos", -1));
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        waitFor(() -> loaded(detail.getCurrentEntryFragment()));
        return detail;
    }

    static boolean loaded(DetailFragment fragment) {
        // Null-safe, because the current fragment may not exist yet; a non-empty list without a
        // laid-out header still counts as not loaded.
        return fragment != null && fragment.list.size() > 0 && fragment.recyclerView.findViewHolderForAdapterPosition(0) != null;
    }

    static View header(DetailFragment fragment, int id) {
        return fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void detailLoadsSimilarImagesPerPageReloadsAndOpensThem() throws Exception {
        ImageDetailActivity detail = openDetail();
        DetailFragment first = detail.getCurrentEntryFragment();
        assertEquals("c01", first.imageData.id);
        assertEquals(List.of("c02", "c03", "c04", "c16", "c21"), ids(first));

        // Each page fetches its own similar images; the second page's list differs from the first
        // and includes c01, the first page's image.
        detail.viewPager.setCurrentItem(1);
        waitFor(() -> loaded(detail.getCurrentEntryFragment()));
        DetailFragment second = detail.getCurrentEntryFragment();
        assertEquals(List.of("c01", "c03", "c04", "c14", "c23"), ids(second));

        // The related-image header sets scrollFlag while it reloads and clears it when done;
        // reloading the same image gives the same list.
        header(second, R.id.relatedImage).performClick();
        assertTrue(second.scrollFlag);
        waitFor(() -> !second.scrollFlag);
        assertEquals(List.of("c01", "c03", "c04", "c14", "c23"), ids(second));

        // The header's image opens the single-image view with that page's own ImageData, c02.
        header(second, R.id.imageData).performClick();
        Intent single = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleImageViewActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("c02", ((ImageData) single.getParcelableExtra("imageData")).id);

        // The header takes position 0, so recycler position 2 is list index 1, which is c03. The
        // new detail screen gets currentPos 1, SetListClass now holds this page's similar list,
        // and the current screen finishes.
        second.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(1, next.getIntExtra("currentPos", -1));
        assertEquals("c03", SetListClass.getImageDataList().get(1).id);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void downloadWritesTheImageAndScansIt() throws Exception {
        TestUtil.grantAll();
        DetailFragment fragment = openDetail().getCurrentEntryFragment();
        header(fragment, R.id.download).performClick();
        // The save runs asynchronously, so the success toast is the sign that it has finished.
        waitFor(() -> "Download successfully".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = new File(FileUtils.downlodDir(fragment.getContext())).listFiles();
        assertEquals(1, files.length);
        // Saved names are image_, then digits, then .png, and the second byte of a PNG signature
        // is 'P', so the file holds PNG data.
        assertTrue(files[0].getName().matches("image_\\d+\\.png"));
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        assertEquals('P', bytes[1]);
        // The new file is then announced to the media scanner with its file URI.
        Intent scan = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }

    @Test
    public void deniedStorageSavesNothingAndAsksForIt() throws Exception {
        DetailFragment fragment = openDetail().getCurrentEntryFragment();
        header(fragment, R.id.download).performClick();
        header(fragment, R.id.share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Nothing is saved, exactly one permission request starts, and no further activity
        // follows, so neither tap went on to save or share.
        assertEquals(0, new File(FileUtils.downlodDir(fragment.getContext())).listFiles().length);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(fragment.getActivity()).getNextStartedActivity().getAction());
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheSavedFileThroughTheChooser() throws Exception {
        com.pelvelin.imagesearch.TestUtil.forgetFileProviderRoots();
        TestUtil.grantAll();
        ImageDetailActivity detail = openDetail();
        // Share first saves the image into the share folder. It then starts a chooser around an
        // ACTION_SEND intent whose stream is the file provider's content URI for image_1.png.
        header(detail.getCurrentEntryFragment(), R.id.share).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.pelvelin.imagesearch.provider/shared/image_1.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(FileUtils.shareImageDir(detail), "image_1.png").length() > 0);
    }

    @Test
    public void popupSetsWallpaperFromTheShownImageAndOpensThePage() throws Exception {
        ImageDetailActivity detail = openDetail();
        DetailFragment fragment = detail.getCurrentEntryFragment();
        // Waits for the header's progress bar to go, so the shown image is in place before the
        // wallpaper is set from it.
        waitFor(() -> header(fragment, R.id.progressBar).getVisibility() == View.GONE);
        header(fragment, R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are clicked through the popup's listener, not by tapping rows.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.setWallpaper));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.open));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost/page/c01", view.getDataString());
    }

    @Test
    public void replyForAnotherImageIsIgnoredAndAFailedSaveIsReported() throws Exception {
        DetailFragment fragment = openDetail().getCurrentEntryFragment();
        ArrayList<ImageData> other = new ArrayList<>(List.of(new ImageData()));
        // A reply tagged with another id, c99, is dropped, so the page keeps its five similar
        // images.
        fragment.getImageData(other, 0, "c99");
        assertEquals(5, fragment.list.size());

        // A save whose download fails is reported with a toast.
        new ImageSaveTask(fragment.getActivity(), FileUtils.DOWNLOAD).execute("https://localhost/img/c99.png",
                FileUtils.downlodDir(fragment.getContext()) + "/image_0.png");
        waitFor(() -> "Failed to download".equals(ShadowToast.getTextOfLatestToast()));
    }
}
