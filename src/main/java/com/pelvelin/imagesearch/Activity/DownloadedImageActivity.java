/*
 * Lists downloaded image files in a three-column grid, newest first, and lets the user open one or
 * select several and delete them. listOfFile reads the download directory into the static
 * fileArrayList, which the anonymous adapter binds from. A tap opens DownloadedImagpagerActivity
 * with the tapped position. A long press starts an action mode that sets multiSelect, after which
 * taps toggle positions in selectedItem. The action menu deletes the selection after confirmation
 * or toggles selecting all, and ending the action mode clears the selection.
 */
package com.pelvelin.imagesearch.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvelin.imagesearch.FileUtils;
import com.pelvelin.imagesearch.ImageSearch.ImageSaveTask;
import com.pelvelin.imagesearch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class DownloadedImageActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RequestOptions options;
    /**
     * Static, so it belongs to the class rather than one activity instance; the position sent to
     * DownloadedImagpagerActivity is an index into this sorted list.
     */
    public static ArrayList<File> fileArrayList = new ArrayList<>();
    TextView defaultMsg;
    /**
     * Holds adapter positions as Integer objects, so removal must use the Integer overload to
     * remove by value.
     */
    ArrayList<Integer> selectedItem = new ArrayList<>();
    boolean multiSelect = false;
    ActionMode actionMode;
    MenuItem selectall;
    /**
     * Records whether the select-all action last selected everything; the next press clears the
     * selection instead.
     */
    boolean selectAll = false;


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed runs first, then the default up handling.
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_image);
        defaultMsg = findViewById(R.id.defaultMsg);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Downloaded images");
        setSupportActionBar(toolbar);

        options = new RequestOptions();
        // Shared by every row: images are center-cropped and show default_image while loading.
        options.centerCrop();
        options.placeholder(R.drawable.default_image);
        recyclerView = findViewById(R.id.downloadImageRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(
                new RecyclerView.Adapter() {
                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        return new DownloadedImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dow_image_holder, parent, false));
                    }

                    @SuppressLint("ResourceType")
                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        if (holder instanceof DownloadedImageHolder) {
                            DownloadedImageHolder downloadedImageHolder = (DownloadedImageHolder) holder;
                            // The overlay shows only in multi-select mode for selected positions
                            // and is hidden otherwise, since a recycled holder may still show it
                            // from an earlier row.
                            if (multiSelect) {
                                if (selectedItem.contains(position)) {
                                    downloadedImageHolder.selectedView.setVisibility(View.VISIBLE);
                                } else {
                                    downloadedImageHolder.selectedView.setVisibility(View.GONE);
                                }

                            } else {
                                downloadedImageHolder.selectedView.setVisibility(View.GONE);
                            }
                            Glide.with(getApplicationContext())
                                    .load(fileArrayList.get(position).getAbsolutePath())
                                    .apply(options)
                                    .into(downloadedImageHolder.imageView);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return fileArrayList.size();
                    }
                }
        );
        listOfFile();
    }

    private void setDefaultMsgVisiblity(boolean visibility) {
        if (visibility)
            defaultMsg.setVisibility(View.VISIBLE);
        else defaultMsg.setVisibility(View.GONE);
    }


    private void listOfFile() {
        File file = new File(FileUtils.downlodDir(this));
        // If the path is not a directory, the list and the empty message keep their current state.
        if (file.isDirectory()) {
            File fileList[] = file.listFiles();
            // listFiles returns null when the directory can't be listed; the empty message is
            // shown and the old list is kept.
            if (fileList == null) {
                defaultMsg.setVisibility(View.VISIBLE);
            } else {
                fileArrayList = new ArrayList<>(Arrays.asList(fileList));
                Collections.sort(fileArrayList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // Arguments are swapped to sort newest first: file1 modified at 100 and
                        // file2 at 200 give a positive result, so file2 comes first.
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
                // The empty message is shown only when the directory has no files.
                setDefaultMsgVisiblity(fileArrayList.size() <= 0);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public class DownloadedImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        FrameLayout selectedView;

        public DownloadedImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageData);
            selectedView = itemView.findViewById(R.id.selectedView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelect) {
                        // In multi-select mode a tap toggles this position instead of opening the
                        // pager.
                        setSelectedItem(getAdapterPosition());
                    } else {
                        Intent intent = new Intent(DownloadedImageActivity.this, DownloadedImagpagerActivity.class);
                        intent.putExtra("ImagePosition", getAdapterPosition());
                        startActivity(intent);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The mode starts only once; during multi-select a long press does nothing,
                    // but returning true still consumes it, so the tap listener doesn't also fire.
                    if (!multiSelect) {
                        // setSelectedItem toggles only when multiSelect is true, which
                        // onCreateActionMode sets during startActionMode, so the pressed item
                        // starts out selected.
                        startActionMode(callback);
                        setSelectedItem(getAdapterPosition());
                    }
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
        }
    }

    ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            multiSelect = true;
            actionMode = mode;
            getMenuInflater().inflate(R.menu.action_menu, menu);
            // Kept so selectAll can swap its icon.
            selectall = menu.findItem(R.id.selectall);
            return true;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // Confirmation is asked only when something is selected; otherwise a toast
                    // explains why nothing happens.
                    if (selectedItem.size() > 0) {
                        deleteMultiDownloadedFile();
                    } else
                        Toast.makeText(DownloadedImageActivity.this, "No image is selected for delete", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.selectall:
                    selectAll();
                    break;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false leaves the menu as it was created.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Leaving the mode clears the selection and the select-all state, then rebinds every
            // row so the overlays disappear.
            multiSelect = false;
            selectedItem.clear();
            selectAll = false;
            DownloadedImageActivity.this.actionMode.finish();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    };

    private void selectAll() {
        // The selection is cleared first either way, so the toggle ends with all positions
        // selected or none; with 5 files it holds positions 0 to 4 and the title reads "5
        // selected".
        selectedItem.clear();
        if (!selectAll) {
            selectall.setIcon(R.drawable.ic_select_all);
            for (int i = 0; i < fileArrayList.size(); i++) {
                selectedItem.add(i);
            }
            selectAll = true;
        } else {
            selectall.setIcon(R.drawable.ic_deselect);
            selectAll = false;
        }
        if (actionMode != null) {
            actionMode.setTitle(selectedItem.size() + " selected");
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void deleteMultiDownloadedFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_title)).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                if (selectedItem.size() > 0) {
                    // Deleting in descending order keeps lower indices valid: with positions 1 and
                    // 3 selected, 3 goes first, whereas ascending order would shift the file at 3
                    // to 2 before its turn.
                    Collections.sort(selectedItem);
                    Collections.reverse(selectedItem);
                    for (Integer position : selectedItem) {
                        final File file = new File(fileArrayList.get(position).getAbsolutePath());
                        // A file that fails to delete stays in the list at its place.
                        if (file.delete()) {
                            ImageSaveTask.refreshGallery(DownloadedImageActivity.this, file);
                            // The int cast picks remove-by-index, unlike the Integer removal in
                            // setSelectedItem.
                            fileArrayList.remove((int) position);
                        }
                    }

                    recyclerView.getAdapter().notifyDataSetChanged();
                    if (actionMode != null) {
                        // Finishing the mode clears selectedItem through onDestroyActionMode.
                        actionMode.finish();
                    }

                    setDefaultMsgVisiblity(fileArrayList.size() <= 0);

                }

            }


        }).setNegativeButton(R.string.cancel, null).show();
    }


    private void setSelectedItem(int index) {
        if (multiSelect) {
            // Casting to Integer removes the value index, not the element at that position.
            if (selectedItem.contains(index)) {
                selectedItem.remove((Integer) index);
            } else
                selectedItem.add(index);
        }
        // Each toggle rebinds all rows and updates the count in the title.
        recyclerView.getAdapter().notifyDataSetChanged();
        if (actionMode != null) {
            actionMode.setTitle(selectedItem.size() + " selected");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
