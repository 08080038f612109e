/*
 * Tests Home's popup menu, its rating dialog and the settings dialog that follows denied storage
 * permission. menu() opens the popup, finds its ListView and clicks an item by position. In these
 * tests positions 0 to 3 lead to rating, terms, privacy policy and app sharing. R here belongs to
 * the rating dialog library, so the ids it names are views of that dialog.
 */
package com.pelvelin.imagesearch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import androidx.test.core.app.ApplicationProvider;

import com.codemybrainsout.ratingdialog.R;
import com.pelvelin.imagesearch.AppConstants;
import com.pelvelin.imagesearch.AppPref;
import com.pelvelin.imagesearch.CustomTypeFaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Searches the view tree depth-first for the first ListView and returns null when there is
     * none; a view that is not a ViewGroup ends the loop at once.
     */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens Home's popup menu and taps the item at position. */
    static MenuItem menu(HomeActivity home, int position) {
        home.homeBinding.ivMenu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu shows as a PopupWindow, not a dialog, so it is found as the application's
        // latest popup window.
        PopupWindow popup = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getLatestPopupWindow();
        ListView items = list(popup.getContentView());
        // The adapter's items are MenuItems. The click passes no row view and id 0, and the item
        // is returned so the caller can check its title.
        MenuItem item = (MenuItem) items.getAdapter().getItem(position);
        items.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    @Test
    public void menuLinksAndShareAppInTheAppFont() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MenuItem terms = menu(home, 1);
        // The title is a Spanned that carries exactly one CustomTypeFaceSpan over its whole
        // length.
        assertEquals(1, ((Spanned) terms.getTitle()).getSpans(0, terms.getTitle().length(), CustomTypeFaceSpan.class).length);
        assertEquals(AppConstants.TERMS_OF_SERVICE_URL, shadowOf(home).getNextStartedActivity().getDataString());
        menu(home, 2);
        assertEquals(AppConstants.PRIVACY_POLICY_URL, shadowOf(home).getNextStartedActivity().getDataString());
        menu(home, 3);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConstants.APP_PLAY_STORE_URL + "com.pelvelin.imagesearch"));
    }

    @Test
    public void lowRatingFeedbackIsMailedOnceThenAlreadySubmitted() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu(home, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A rating of 2 reveals the feedback field. Submitting then opens a mailto intent with the
        // feedback followed by device details, and closes the dialog.
        dialog.<RatingBar>findViewById(R.id.dialog_rating_rating_bar).setRating(2);
        EditText feedback = dialog.findViewById(R.id.dialog_rating_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.setText("more colours");
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals("mailto:" + AppConstants.EMAIL, mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("more colours\n\nDevice Manufacturer : "));
        assertFalse(dialog.isShowing());

        // After a submission the item only shows a toast; the latest dialog is still the earlier
        // one, so no new dialog appeared.
        menu(home, 0);
        assertEquals("Already Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstBackShowsTheRatingWhoseHighRatingOpensTheStoreNextBackLeaves() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first back press does not leave: it records that the rating was offered and shows
        // the dialog.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertTrue(AppPref.IsRateUS(home));
        // A 5-star rating opens the store page for this package directly, with no submit tap.
        ShadowDialog.getLatestDialog().<RatingBar>findViewById(R.id.dialog_rating_rating_bar).setRating(5);
        assertEquals(AppConstants.APP_PLAY_STORE_URL + "com.pelvelin.imagesearch", shadowOf(home).getNextStartedActivity().getDataString());

        // The rating has already been offered, so this back press finishes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void permanentlyDeniedPermissionOpensTheAppSettingsDialog() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without granted storage, the gallery tap starts a permission request instead of the
        // picker.
        home.homeBinding.llGallery.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With both storage permissions denied, Home's request code and the detail fragment's own
        // code each lead to the settings dialog's holder activity.
        home.onRequestPermissionsResult(502, storage, denied);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        DetailFragment fragment = ImageDetailActivityTest.openDetail().getCurrentEntryFragment();
        fragment.onRequestPermissionsResult(501, storage, denied);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
