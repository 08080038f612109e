/*
 * Shows one image above a grid of similar images inside an ImageDetailActivity, loading more
 * results as the user scrolls. callFragment packs the image and search options into arguments.
 * onActivityCreated unpacks them, builds the adapter and a three-column staggered grid, and adds a
 * scroll listener that calls callSearch near the end of the list. callSearch starts an
 * ImageSearchClass request whose reply arrives in getImageData, which appends results and advances
 * searchPos. Most state is read and written on the fragment the host returns from
 * getCurrentEntryFragment, which need not be this instance.
 */
package com.pelvelin.imagesearch.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvelin.imagesearch.Adapter.ImageDetailAdapter;
import com.pelvelin.imagesearch.AppConstants;
import com.pelvelin.imagesearch.ImageSearch.ImageSearchClass;
import com.pelvelin.imagesearch.InterFace.RecyclerClick;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.Model.SearchOptions;
import com.pelvelin.imagesearch.R;
import com.pelvelin.imagesearch.SetListClass;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class DetailFragment extends Fragment implements ImageSearchClass.GetImageData, EasyPermissions.PermissionCallbacks {

    public static int message = 100;

    RecyclerView recyclerView;
    ImageDetailAdapter imageDetailAdapter;
    SearchOptions options;
    ImageData imageData;
    /**
     * True from the moment callSearch starts a request until getImageData handles its reply; while
     * it is true the scroll listener starts no new search.
     */
    boolean scrollFlag = false;
    ImageSearchClass searchClass;
    /**
     * Page index passed to the search; getImageData sets it to the returned page plus one, and the
     * reload path resets it to 0.
     */
    int searchPos = 0;
    String TAG = DetailFragment.class.getName();


    /**
     * Results shown in the grid; the adapter is built over this same list, so appending to it and
     * notifying the adapter is how new images appear.
     */
    ArrayList<ImageData> list = new ArrayList<>();
    /**
     * 0 after a scroll-driven load, 2 after a grid tap opens another detail screen, and 1 once
     * request 901 returns a result; at 1 the scroll listener loads even when its distance check
     * would skip.
     */
    int detailScreenState = 0;
    public int delay = 200;


    public static DetailFragment callFragment(ImageData imageData, SearchOptions searchOptions) {

        DetailFragment detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchOption", searchOptions);
        bundle.putParcelable("googleSearchResult", imageData);
        // Retaining the instance keeps fields such as list and searchPos across configuration
        // changes instead of rebuilding the fragment.
        detailFragment.setRetainInstance(true);
        detailFragment.setArguments(bundle);
        return detailFragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the fragment's container are not applied.
        View view = getLayoutInflater().inflate(R.layout.fragment_detail, null);
        recyclerView = view.findViewById(R.id.detail_recyclerview);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keys read here must match those written in callFragment; without arguments no
        // adapter or scroll listener is set up and the grid stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageData = bundle.getParcelable("googleSearchResult");
            options = (SearchOptions) bundle.getSerializable("searchOption");
            imageDetailAdapter = new ImageDetailAdapter(imageData, list, getActivity(), this, new RecyclerClick() {
                @Override
                public void onClick(int position) {
                    // The adapter reports special positions: -2 clears the results and searches
                    // again from page 0, -1 opens the main image full screen, and any other value
                    // is a grid item.
                    if (position == -2) {
                        ImageDetailActivity imageDetailActivity = (ImageDetailActivity) getActivity();
                        if (imageDetailActivity != null) {
                            imageDetailActivity.getCurrentEntryFragment().list.clear();
                            imageDetailActivity.getCurrentEntryFragment().searchPos = 0;
                            callSearch();
                        }

                    } else if (position == -1) {
                        startActivity(new Intent(getActivity(), SingleImageViewActivity.class).putExtra("imageData", imageData));
                    } else {
                        // Set to 2 before leaving, so getImageData drops replies that arrive
                        // afterwards instead of appending them.
                        detailScreenState = 2;
                        SetListClass.setImageDataList(list);
                        // Request code 901 is what onActivityResult checks for; the tapped
                        // position is passed on as currentPos, less one.
                        startActivityForResult(new Intent(getActivity(), ImageDetailActivity.class).putExtra("searchOption", options).putExtra("currentPos", position - 1), 901);
                        if (getActivity() instanceof ImageDetailActivity) {
                            // When the host is an ImageDetailActivity it is closed, so the new
                            // detail screen replaces it rather than stacking on top.
                            getActivity().finish();
                        }
                    }

                }
            });

            final StaggeredGridLayoutManager staggeredGridLayoutManager =
                    new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            // Item prefetch and change animations are turned off; each reply refreshes the whole
            // adapter.
            staggeredGridLayoutManager.setItemPrefetchEnabled(false);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(imageDetailAdapter);
            recyclerView.setNestedScrollingEnabled(false);


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Private to this listener; a load counts as pending until the layout reports more
                // items than were recorded at the last clear.
                private boolean isLoading = false;
                private int lastItemCount = 0;


                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    ImageDetailActivity imageDetailActivity = (ImageDetailActivity) getActivity();
                    if (imageDetailActivity != null) {
                        // Skips all checks while a search is pending or before any results exist,
                        // so scrolling an empty grid never pages.
                        if (!imageDetailActivity.getCurrentEntryFragment().scrollFlag) {
                            if (imageDetailActivity.getCurrentEntryFragment().list.size() > 0) {
                                int totalItemCount = staggeredGridLayoutManager.getItemCount();
                                int childCount = staggeredGridLayoutManager.getChildCount();
                                // Only the first column's first visible position is used, taken
                                // from the array that holds one entry per column.
                                int firstVisibleItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
                                if (isLoading) {
                                    // Clears isLoading once the item count grows past the recorded
                                    // count, e.g. 31 recorded and 61 now; if a reply adds nothing,
                                    // isLoading stays set.
                                    if (totalItemCount > lastItemCount) {
                                        isLoading = false;
                                        lastItemCount = totalItemCount;
                                    }
                                }

                                // Loads more once the view is within 30 items of the end. With 100
                                // items, 12 children and first visible 60, 70 > 72 is false, so it
                                // loads; at first visible 50 it returns. Nothing loads while the
                                // top item is first visible, unless detailScreenState is 1.
                                if (isLoading || (totalItemCount - 30) > childCount + firstVisibleItemPosition || firstVisibleItemPosition == 0) {
                                    // State 1 overrides the skip, forcing a load on the next
                                    // scroll that passes the checks above.
                                    if (imageDetailActivity.getCurrentEntryFragment().detailScreenState != 1) {
                                        return;
                                    }
                                }

                                isLoading = true;
                                // Reset to 0 so the forced load happens only once.
                                imageDetailActivity.getCurrentEntryFragment().detailScreenState = 0;
                                callSearch();
                            }
                        }
                    }
                }
            });
        }
    }


    public void callSearch() {
        ImageDetailActivity imageDetailActivity = (ImageDetailActivity) getActivity();
        if (imageDetailActivity != null) {
            // Marks the adapter's load as unfinished before the request starts; getImageData marks
            // it finished again on each reply it receives while the host exists.
            imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(false);
            imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyItemChanged(list.size() + 1);
            // This first instance only computes the similar-search hint; a new ImageSearchClass
            // built with the image id replaces it below.
            if (searchClass == null)
                searchClass = new ImageSearchClass();
            String hint = searchClass.getSimilarQuery(options.query, imageDetailActivity.getCurrentEntryFragment().imageData.id, imageDetailActivity.getCurrentEntryFragment().imageData.rid);
            imageDetailActivity.getCurrentEntryFragment().options.similiarSearchHint = hint;
            // Set before execute so scrolling during the request starts no second search.
            imageDetailActivity.getCurrentEntryFragment().scrollFlag = true;
            try {
                this.searchClass = new ImageSearchClass(imageDetailActivity.getCurrentEntryFragment().imageData.id);
                searchClass.setImageData( this::getImageData);
                searchClass.execute(imageDetailActivity.getCurrentEntryFragment().options, imageDetailActivity.getCurrentEntryFragment().searchPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replies for another image only end the loading state, and results arriving while
     * detailScreenState is 2 are discarded. Otherwise they are appended and searchPos moves to
     * pos + 1.
     */
    @Override
    public void getImageData(ArrayList<ImageData> getlist, int pos, String kid) {
        ImageDetailActivity imageDetailActivity = (ImageDetailActivity) getActivity();
        if (imageDetailActivity != null) {
            // Compared ignoring case, so ids that differ only in letter case count as the same
            // image.
            if (imageDetailActivity.getCurrentEntryFragment().imageData.id.equalsIgnoreCase(kid)) {
                if (2 == imageDetailActivity.getCurrentEntryFragment().detailScreenState) {
                    scrollFlag = false;
                    imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(true);
                    imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyDataSetChanged();
                    return;
                }
                imageDetailActivity.getCurrentEntryFragment().list.addAll(getlist);
                imageDetailActivity.getCurrentEntryFragment().scrollFlag = false;
                imageDetailActivity.getCurrentEntryFragment().searchPos = pos + 1;
                imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(true);
                imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyDataSetChanged();
            } else {
                imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.setLoadFinished(true);
                imageDetailActivity.getCurrentEntryFragment().imageDetailAdapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901 is the request code used when a grid item opened another detail screen; state 1
        // makes the next scroll load more.
        if (requestCode == 901) {
            ImageDetailActivity imageDetailActivity = (ImageDetailActivity) getActivity();
            if (imageDetailActivity != null) {
                imageDetailActivity.getCurrentEntryFragment().detailScreenState = 1;
            }
        }
    }

    /**
     * The annotation's code must match the request code below. When the user grants access,
     * EasyPermissions calls this method again. It returns true only if both permissions are
     * already held.
     */
    @AfterPermissionGranted(AppConstants.RC_CAMERA_AND_LOCATION)
    public boolean methodRequiresTwoPermission() {
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            return true;
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.camera_and_location_rationale),
                    AppConstants.RC_CAMERA_AND_LOCATION, perms);
            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // rerun the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * The same two storage permissions that methodRequiresTwoPermission requests;
     * onPermissionsDenied checks them whatever permissions were just denied.
     */
    String[] permsStorage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Opens the app settings dialog if any denied permission is permanently denied, or if
        // either storage permission is still denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) || EasyPermissions.somePermissionDenied(this, permsStorage)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
