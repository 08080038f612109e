/*
 * Home screen that gets an image from the camera or the gallery, crops it with UCrop, posts it to
 * Google's reverse image search upload endpoint and opens the resulting search page in
 * BrowserActivity. Camera and storage actions first pass EasyPermissions checks. onActivityResult
 * sends camera and gallery results into the crop step and the crop result into handleImageSearch,
 * with the steps sharing the uri field. A HistoryAdapter backed by AppPref shows past searches and
 * is refreshed when SearchResultActivity returns with data. While AppPref's rate flag is unset,
 * the back key shows the rating dialog and sets the flag instead of closing.
 */
package com.pelvelin.imagesearch.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvelin.imagesearch.Adapter.HistoryAdapter;
import com.pelvelin.imagesearch.AppConstants;
import com.pelvelin.imagesearch.AppPref;
import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.databinding.ActivityHomeBinding;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String FAKE_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.97 Safari/537.11";
    /**
     * The handler below treats this endpoint's 302 reply as the useful answer.
     */
    private static final String GOOGLE_REVERSE_IMAGE_SEARCH_URL = "https://www.google.com/searchbyimage/upload";
    /**
     * Form fields: hl=en and safe=high are sent with the image stream, which goes under
     * encoded_image.
     */
    private static final String API_SCH_KEY = "hl";
    private static final String API_SCH_VALUE = "en";
    private static final String API_SAFE_KEY = "safe";
    private static final String API_SAFE_VALUE = "high";
    private static final String API_ENCODED_IMAGE_KEY = "encoded_image";
    private static final String API_USER_AGENT_KEY = "User-Agent";

    /**
     * Remembers which of the two storage-gated actions to run, since both go through
     * methodRequiresStoragePermission.
     */
    private enum GallaryPickAction {
        PICK_GALLERY,
        OPEN_MYDOWNLOADS
    }

    ActivityHomeBinding homeBinding;
    AppPref appPref;
    HistoryAdapter historyAdapter;
    /**
     * Camera capture also needs both storage permissions; permsStorage is the storage-only subset
     * used for the gallery and downloads.
     */
    String[] permsCamera = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String[] permsStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Null until the gallery or downloads button is tapped; while it is null, a granted storage
     * check opens nothing.
     */
    private GallaryPickAction pickAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeBinding = DataBindingUtil.setContentView(this, R.layout.activity_home);

        setUpToolbar();
        // Only wires click listeners; nothing runs until a view is tapped.
        onClick();

        // Created before any search can start, because handleImageSearch shows it and the response
        // callbacks close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Image Searching....");
        progressDialog.setCancelable(false);

        appPref = new AppPref(this);
        homeBinding.historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter(this, appPref, 1);
        homeBinding.historyRecyclerView.setAdapter(historyAdapter);

        // Shows either the history header or the empty message, depending on whether any saved
        // strings exist.
        setMessageVisibllity(historyAdapter.getStrings());
    }


    private void setUpToolbar() {
        setSupportActionBar(homeBinding.toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void onClick() {
        homeBinding.llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                methodRequiresTwoPermission();
            }
        });
        homeBinding.llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check, because the check may only complete after a
                // system prompt, and the rerun reads this field to choose the action.
                pickAction = GallaryPickAction.PICK_GALLERY;
                methodRequiresStoragePermission();
            }
        });
        homeBinding.searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for a result so onActivityResult can refresh the history when the search
                // screen comes back with data.
                startActivityForResult(new Intent(HomeActivity.this, SearchResultActivity.class), AppConstants.SEARCH);
            }
        });

        homeBinding.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickAction = GallaryPickAction.OPEN_MYDOWNLOADS;
                methodRequiresStoragePermission();

            }
        });

        homeBinding.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(HomeActivity.this, view);
                popup.inflate(R.menu.main_menu);
                Menu menu = popup.getMenu();
                // Applies the app font to every popup item before the menu is shown.
                for (int i = 0; i < menu.size(); i++)
                    AppConstants.applyFontToMenuItem(menu.getItem(i), HomeActivity.this);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.rateUs:
                                AppConstants.showDialogRate(HomeActivity.this);
                                return true;
                            case R.id.termsOfService:
                                AppConstants.openUrl(HomeActivity.this, AppConstants.TERMS_OF_SERVICE_URL);
                                return true;
                            case R.id.share:
                                AppConstants.shareapp(HomeActivity.this);
                                return true;
                            case R.id.nav_privacy:
                                AppConstants.openUrl(HomeActivity.this, AppConstants.PRIVACY_POLICY_URL);
                                return true;
                            // Unknown ids return false, so the popup does not treat them as
                            // handled.
                            default:
                                return false;
                        }

                    }
                });

                popup.show();

            }
        });
    }


    /**
     * An empty list hides the history header and shows the no-history message; any entries do the
     * reverse.
     */
    public void setMessageVisibllity(ArrayList<String> strings) {
        if (strings.size() > 0) {
            homeBinding.history.setVisibility(View.VISIBLE);
            homeBinding.noHistory.setVisibility(View.GONE);
        } else {
            homeBinding.history.setVisibility(View.GONE);
            homeBinding.noHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the image in flight: first the picked or captured image, then the cropped output
     * passed to the search.
     */
    Uri uri;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The crop result arrives as UCrop.REQUEST_CROP.
            if (requestCode == AppConstants.OPEN_GALLERY) {

                // A null intent means the picker closed without a choice.
                if (data != null) {

                    uri = data.getData();
                    if (uri != null) {
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                        options.setToolbarTitle("Crop Image");
                        options.setFreeStyleCropEnabled(true);

                        // Every crop writes to the same cache file, image.jpg, starting at 16:9
                        // with free-style resizing allowed.
                        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "image.jpg")))
                                .withAspectRatio(16, 9)
                                .withOptions(options)
                                .start(HomeActivity.this);
                    }
                } else {
                    Toast.makeText(this, "You haven't pick Image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == AppConstants.OPEN_CAMERA) {

                // ACTION_IMAGE_CAPTURE with no output Uri returns only a thumbnail Bitmap in the
                // "data" extra; each level is checked because any of them can be missing.
                if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    // UCrop takes a Uri, so the bitmap is first saved to the media store.
                    uri = getImageUri(getApplicationContext(), bitmap);
                    if (uri != null) {
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                        options.setToolbarTitle("Crop Image");
                        options.setFreeStyleCropEnabled(true);

                        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "image.jpg")))
                                .withAspectRatio(16, 9)
                                .withOptions(options)
                                .start(HomeActivity.this);
                    }
                } else {
                    Toast.makeText(this, "You haven't captured Image", Toast.LENGTH_SHORT).show();
                }
            }
            // A plain if rather than else-if, so the crop result is tested separately from the two
            // source cases above.
            if (requestCode == UCrop.REQUEST_CROP && data != null) {
                uri = UCrop.getOutput(data);
                // Connectivity is checked before the image is read, so an offline device gets a
                // toast and no request is sent.
                if (isConnected()) {
                    if (uri != null) {
                        try {
                            handleImageSearch(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "Please select Image", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please connect internet", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception from the crop or search setup ends here with a generic toast.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Outside the try, so the history refresh runs whenever SearchResultActivity returns a
        // non-null intent, whatever the result code.
        if (requestCode == AppConstants.SEARCH && data != null) {
            // Reloads the strings before notifying, then decides again which message to show.
            historyAdapter.setStrings();
            historyAdapter.notifyDataSetChanged();
            setMessageVisibllity(historyAdapter.getStrings());
        }
    }

    /**
     * Saves the bitmap to MediaStore with the title "Title" and parses the returned content Uri
     * string; a null path makes Uri.parse throw, which onActivityResult's catch turns into the
     * generic toast.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Counts a network that is still connecting as connected; a missing ConnectivityManager or no
     * active network counts as offline.
     */
    private boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (conMgr != null) {
            netInfo = conMgr.getActiveNetworkInfo();
        }
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    ProgressDialog progressDialog;

    private void handleImageSearch(Uri searchUri) throws FileNotFoundException {
        // Shown before the request and closed only from the response callbacks.
        progressDialog.show();

        // Starts empty, and still empty after parsing means no result link was found;
        // AtomicReference lets the anonymous handler write to it.
        final AtomicReference<String> reverseSearchRedirectURL = new AtomicReference<String>("");

        final AsyncHttpClient client = new AsyncHttpClient();
        // Every request from this client carries the fixed desktop User-Agent string and a
        // 30-second timeout.
        client.addHeader(API_USER_AGENT_KEY, FAKE_USER_AGENT);
        client.setTimeout(30000);

        final RequestParams params = new RequestParams();
        params.put(API_SCH_KEY, API_SCH_VALUE);
        params.put(API_SAFE_KEY, API_SAFE_VALUE);
        // requireNonNull turns a null stream from the resolver into a NullPointerException, which
        // onActivityResult's general catch handles.
        final InputStream imageStream = Objects.requireNonNull(getContentResolver().openInputStream(searchUri));
        params.put(API_ENCODED_IMAGE_KEY, imageStream);


        client.post(this.getApplicationContext(), GOOGLE_REVERSE_IMAGE_SEARCH_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        Log.e("UNEXPECTED", "Based on the stupendous behavior of this async library, we should never be able to get here. 3xx HTML codes are considered a failure.");
                        progressDialog.dismiss();
                        // Any 2xx reply dismisses the dialog and closes this activity.
                        finish();

                    }

                    // The library reports 3xx codes as failures, so the upload's 302 redirect
                    // arrives here together with its HTML body.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        //302 is success :(

                        if (statusCode == 302) {
                            Log.i("RESPONSE_SUCCESS", "Recieved 302 redirect, processing HTML response.");
                            final Document doc = Jsoup.parse(new String(responseBody));
                            // Scans every anchor and keeps the first href containing
                            // /search?tbs=sbi:; a body with two such links yields the earlier one.
                            final Elements divs = doc.getElementsByTag("a");
                            for (Element d : divs) {
                                final String link = d.attr("href");
                                if (link.contains("/search?tbs=sbi:")) {
                                    reverseSearchRedirectURL.set(link);
                                    break;
                                }
                            }
                            if (!reverseSearchRedirectURL.get().isEmpty()) {
                                Log.i("REVERSE_SEARCH_URL", reverseSearchRedirectURL.get());
                                Intent intent = new Intent(HomeActivity.this, BrowserActivity.class);
                                // The found link is parsed into a Uri and handed to
                                // BrowserActivity under the "URI" extra.
                                intent.putExtra("URI", Uri.parse(reverseSearchRedirectURL.get()));
                                HomeActivity.this.startActivity(intent);
                            } else {
                                Toast.makeText(HomeActivity.this, "Failed to get redirect URL", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Other status codes are only logged; the user sees the dialog close
                            // with no message.
                            Log.e("POST_CALL_FAILED", "POST call to reverse search failed [" + statusCode + "] error message: " + error.getMessage() + "\n body:" + Arrays.toString(responseBody));
                        }
                        // The onSuccess path dismisses the dialog and finishes the activity
                        // instead.
                        progressDialog.hide();
                    }
                });
        // post has read the whole image into the request body by now.
        AsyncHttpClient.silentCloseInputStream(imageStream);
    }


    /**
     * EasyPermissions calls this method again once all of permsCamera is granted.
     */
    @AfterPermissionGranted(AppConstants.RC_CAMERA_AND_LOCATION)
    private void methodRequiresTwoPermission() {


        if (EasyPermissions.hasPermissions(this, permsCamera)) {
            // No output Uri is supplied, so the result holds only the thumbnail that
            // onActivityResult reads from the extras.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, AppConstants.OPEN_CAMERA);

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_location_rationale),
                    AppConstants.RC_CAMERA_AND_LOCATION, permsCamera);
        }
    }

    /**
     * Called again after the grant, which is why pickAction must already be set.
     */
    @AfterPermissionGranted(AppConstants.EXT_STORAGE)
    private void methodRequiresStoragePermission() {
        if (EasyPermissions.hasPermissions(this, permsStorage)) {
            // These are two separate ifs, but pickAction holds one value, so at most one of them
            // runs.
            if (pickAction == GallaryPickAction.PICK_GALLERY) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, AppConstants.OPEN_GALLERY);
            }

            if (pickAction == GallaryPickAction.OPEN_MYDOWNLOADS) {
                // Opens the downloads list without waiting for a result.
                startActivity(new Intent(this.getApplicationContext(), DownloadedImageActivity.class));
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission_msg),
                    AppConstants.EXT_STORAGE, permsStorage);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets EasyPermissions call the callbacks below and rerun the annotated
        // methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotated methods rerun themselves once every permission they need is
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Checks permsCamera no matter which request was denied, so a storage denial also opens the
        // settings dialog while the camera permission is missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)
                || EasyPermissions.somePermissionDenied(this, permsCamera)) {
            // Opens the app's system settings screen, where denied permissions can be granted.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public void onBackPressed() {
        // With the flag unset, the first back press shows the rating dialog and sets the flag, so
        // only a later press leaves.
        if (AppPref.IsRateUS(this)) {

            super.onBackPressed();
        } else {
            AppConstants.showDialogRate(this);
            AppPref.setIsRateus(this, true);

        }

    }

}
