/*
 * Holds app-wide request codes and display text, plus static helpers that style a menu title, run
 * the rating dialog, share the app, send feedback email and open web pages. The rating dialog's
 * form callback hands the typed text to EmailUs and sets the "shownever" flag only when the mail
 * intent started, so later calls show a toast instead of the dialog. The store link used by the
 * dialog and by sharing is the URL prefix joined with the package name.
 */
package com.pelvelin.imagesearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.codemybrainsout.ratingdialog.RatingDialog;

public class AppConstants {
    /**
     * Request codes for started activities; these values and the 9 used by EmailUs all differ, so
     * a result handler can tell them apart.
     */
    public static final int OPEN_GALLERY = 100;
    public static final int OPEN_CAMERA = 101;
    public static final int SEARCH = 103;

    public static final int RC_CAMERA_AND_LOCATION = 501;
    public static final int EXT_STORAGE = 502;

    public static String APP_TITLE = "imageFinder – Image Search by Image or Text";
    public static String EMAIL = "contact@app.example";
    public static final String RATTING_BAR_TITLE = "How was your experience with us?";
    public static String SHARE_TEXT = "- Reverse image search using similar image search\n- Search image by text keyword\n- Image search using advance settings\n- Image - Download, Share, or Set Wallpaper\n\n";
    /**
     * Store listing prefix; showDialogRate and shareapp append the package name to it to form the
     * full app link.
     */
    public static final String APP_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    public static String DISCLOSURE_DIALOG_DESC = "We would like to inform you regarding the 'Consent to Collection and Use Of PostFeed'\n\n" +
            "To download or share searched image, give permission to access your storage.\n\n" +
            "To capture image through camera, give permission to access your camera.\n\n" +
            "We store your data on your device only, we don’t store them on our server.";

    public static String PRIVACY_POLICY_URL = "https://policies.example/privacy";
    public static String TERMS_OF_SERVICE_URL = "https://policies.example/terms";

    /**
     * Replaces the title with a SpannableString whose span covers its whole length, using
     * CustomTypeFaceSpan with the semibold font and the dark color value; an empty title gets a
     * zero-length span.
     */
    public static void applyFontToMenuItem(MenuItem mi, Context context) {
        Typeface font = ResourcesCompat.getFont(context, R.font.myriadpro_semibold);
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font, context.getResources().getColor(R.color.colorDark)), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Builds the dialog on every call but shows it only while the package-named preferences file
     * has no true "shownever" flag. That file is separate from the userPref file AppPref uses, so
     * IS_RATEUS is not read here.
     */
    public static void showDialogRate(final Activity context) {
        SharedPreferences sharedpreferences;
        sharedpreferences = context.getSharedPreferences(context.getPackageName()
                , Context.MODE_PRIVATE);
        RatingDialog ratingDialog = new RatingDialog.Builder(context)
                .session(1)
                .title(RATTING_BAR_TITLE)
                .threshold(4)
                .icon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.colorDark)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorDark)
                .negativeButtonTextColor(R.color.colorDark)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.ratingBarColor)
                .ratingBarBackgroundColor(R.color.ratingBarBackgroundColor)
                .playstoreUrl(AppConstants.APP_PLAY_STORE_URL + context.getPackageName())
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    // Receives the string typed into the feedback form and passes it to EmailUs as
                    // the email body.
                    @Override
                    public void onFormSubmitted(String score) {
                        // After the feedback is sent to email, the flag is set so later calls skip
                        // the dialog. When no mail app takes it, the dialog stays available.
                        if (!AppConstants.EmailUs(score, context)) {
                            return;
                        }
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("shownever", true);
                        // commit writes synchronously, so the flag is stored before the next call
                        // checks it.
                        editor.commit();
                    }
                }).build();
        if (sharedpreferences.getBoolean("shownever", false)) {
            Toast.makeText(context, "Already Submitted", Toast.LENGTH_SHORT).show();
        } else {
            ratingDialog.show();

        }
    }

    /**
     * The shared text is the title, a blank line, the feature list and then the store link. Any
     * exception is swallowed, so a failure to open the chooser shows nothing to the user.
     */
    public static void shareapp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.APP_TITLE);
            intent.putExtra(Intent.EXTRA_TEXT, AppConstants.APP_TITLE + "\n\n" + AppConstants.SHARE_TEXT + AppConstants.APP_PLAY_STORE_URL + context.getPackageName());
            context.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
        }
    }

    /**
     * The body is the given text followed by device manufacturer, model, Android release and a
     * fixed "1.0" version. Request code 9 is used. Returns false when the mail intent could not
     * be started.
     */
    public static boolean EmailUs(String data, Activity context) {
        try {
            String deviceName = android.os.Build.MODEL;
            String deviceMan = android.os.Build.MANUFACTURER;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "mailto:" + AppConstants.EMAIL));
            // The subject is the title followed directly by the package name in parentheses, with
            // no space between them.
            intent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.APP_TITLE + "(" + context.getPackageName() + ")");
            intent.putExtra(Intent.EXTRA_TEXT, data + "\n\nDevice Manufacturer : " + deviceMan + "\nDevice Model : " + deviceName + "\n" + "Android Version : " + Build.VERSION.RELEASE + "\nApp Version : " + "1.0");
            // If no app handles mailto, the exception is caught below and false is returned, which
            // leaves the rating flag unset.
            ActivityCompat.startActivityForResult(context, intent, 9, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the URL in a separate document task that stays out of history. If no activity can view
     * it, the privacy policy URL is opened instead without these flags, and a second
     * ActivityNotFoundException is not caught.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.PRIVACY_POLICY_URL)));
        }
    }
}
