/*
 * Tests reverse image search from Home. An image from the gallery or the camera is sent to UCrop
 * for a result, and the crop result comes back to Home. Home then uploads the cropped file and
 * opens the returned link in BrowserActivity. pickFromGallery() answers the picker, crop() runs
 * the real crop screen and returns its result, and browserUri() waits for the browser launch. A
 * Matrix shadow registered for the whole class lets the crop view work.
 */
package com.pelvelin.imagesearch.Activity;

import static com.pelvelin.imagesearch.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvelin.imagesearch.TestUtil;
import com.yalantis.ucrop.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReverseSearchTest.ShadowSelfSetMatrix.class)
public class ReverseSearchTest {

    /** Robolectric's legacy Matrix shadow empties a matrix that is set to itself, which the crop view does; Android keeps it. */
    @Implements(Matrix.class)
    public static class ShadowSelfSetMatrix extends ShadowLegacyMatrix {
        /**
         * Robolectric injects the shadowed Matrix here, so set can tell when a matrix is set to
         * itself.
         */
        @RealObject
        Matrix real;

        @Implementation
        @Override
        protected void set(Matrix src) {
            if (src != real) {
                super.set(src);
            }
        }
    }

    /** The link the service answers an uploaded image with (the crop keeps no pixels under Robolectric's legacy graphics). */
    static final String SEARCH_BY_IMAGE = "https://localhost/search?tbs=sbi:";

    /** A plain image in one colour, as a gallery would hold it. */
    static File image(File file, int rgb) throws Exception {
        // Fills a 40 by 30 RGB image one pixel at a time with the given colour, writes it as PNG
        // and returns the same file; DownloadsTest uses it for its files too.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    static HomeActivity home() {
        // Permissions are granted before Home starts, so the gallery and camera taps go straight
        // to the picker or the camera.
        TestUtil.grantAll();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Answers the gallery with a picked image and returns the crop request it leads to. */
    static ShadowActivity.IntentForResult pickFromGallery(HomeActivity home) throws Exception {
        home.homeBinding.llGallery.performClick();
        // The pick is started for a result with request code 100, and the failure test reuses that
        // code.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(100, pick.requestCode);
        File picked = image(new File(home.getFilesDir(), "picked.png"), 0x1976D2);
        // Returning the picked file's URI with RESULT_OK makes Home start the crop for a result,
        // with that URI as input.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return crop;
    }

    /** Opens the crop screen with the request Home sent, taps its crop item and hands its result back to Home. */
    static void crop(HomeActivity home, ShadowActivity.IntentForResult crop) throws Exception {
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_crop);
        // The crop finishes asynchronously, so the screen is polled until it is finishing.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Uri output = UCrop.getOutput(shadowOf(screen).getResultIntent());
        assertEquals(new File(home.getCacheDir(), "image.jpg").getPath(), output.getPath());
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    static String browserUri(HomeActivity home) throws Exception {
        // A one-slot array holds the match because the lambda can only capture effectively final
        // locals.
        Intent[] browser = new Intent[1];
        waitFor(() -> {
            // Each poll drains every started activity and keeps the last BrowserActivity intent,
            // skipping intents that have no component.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(BrowserActivity.class.getName())) {
                    browser[0] = next;
                }
            }
            return browser[0] != null;
        });
        return browser[0].getParcelableExtra("URI").toString();
    }

    @Test
    public void galleryImageIsCroppedUploadedAndItsResultsOpenInTheBrowser() throws Exception {
        HomeActivity home = home();
        crop(home, pickFromGallery(home));
        assertTrue(browserUri(home).startsWith(SEARCH_BY_IMAGE));
    }

    @Test
    public void cameraPictureIsStoredCroppedAndUploaded() throws Exception {
        HomeActivity home = home();
        home.homeBinding.llCamera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(101, capture.requestCode);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera answers request 101 with a bitmap in the data extra. Home stores it in the
        // external images MediaStore and passes that content URI to the crop.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri stored = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertTrue(stored.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        crop(home, crop);
        assertTrue(browserUri(home).startsWith(SEARCH_BY_IMAGE));
    }

    @Test
    public void nothingPickedNothingCapturedNoNetworkAndNoLinkAreReported() throws Exception {
        HomeActivity home = home();
        // Cancelled results for the pick and capture codes each show only a toast.
        home.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't pick Image", ShadowToast.getTextOfLatestToast());
        home.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't captured Image", ShadowToast.getTextOfLatestToast());

        // A crop output the service can't read as an image: it answers with no link.
        ShadowActivity.IntentForResult crop = pickFromGallery(home);
        // The crop screen is skipped. Text is written at the output URI Home chose and handed back
        // as the crop result, so the upload gets no link back.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.writeString(new File(output.getPath()).toPath(), "not an image");
        Intent result = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, result);
        waitFor(() -> "Failed to get redirect URL".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same result is refused with a toast at once, without
        // waiting, so the check runs before any upload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, result);
        assertEquals("Please connect internet", ShadowToast.getTextOfLatestToast());
    }
}
