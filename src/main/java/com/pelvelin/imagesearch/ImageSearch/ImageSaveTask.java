/*
 * Downloads an image at original size through Glide's cache on a background thread, then copies
 * the cached file byte for byte to a destination path, showing a non-cancelable progress dialog in
 * the meantime. execute takes the source URL first and the save path second. The result is the
 * save path on success and an empty string on a caught failure. status chooses what follows:
 * DOWNLOAD sends a media-scanner broadcast for the new file and shows a toast, and SHARE hands the
 * path to FileUtils.shareFile. context serves the dialog, Glide and the broadcast, and for sharing
 * it must be an Activity.
 */
package com.pelvelin.imagesearch.ImageSearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelvelin.imagesearch.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ImageSaveTask extends AsyncTask<String, Void, String> {

    private Context context;

    /**
     * Compared with FileUtils.DOWNLOAD in doInBackground and with FileUtils.SHARE in
     * onPostExecute.
     */
    int status;

    ProgressDialog progressDialog;

    public ImageSaveTask(Context context, int status) {
        this.context = context;
        this.status = status;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created on the UI thread before the background work starts, and dismissed in
        // onPostExecute whatever the result.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // IllegalArgumentException is not in the catch list below, so too few params ends the task
        // with an exception rather than an empty result.
        if (params == null || params.length < 2) {
            throw new IllegalArgumentException("You should offer 2 params, the first for the image source url, and the other for the destination file save path");
        }

        String sourceUrl = params[0];
        String savePath = params[1];

        try {
            // get() blocks the background thread until the image is in Glide's disk cache; a
            // failed download surfaces as ExecutionException and leads to the empty-string result.
            File cacheFile = Glide.with(context)
                    .load(sourceUrl)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();

            File target = new File(savePath);
            // An existing file is overwritten by the stream below; if the file cannot be created,
            // the result is empty and nothing is copied.
            if (target.exists() || target.createNewFile()) {
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(cacheFile));
                    out = new BufferedOutputStream(new FileOutputStream(savePath));
                    byte[] buffer = new byte[1024];
                    int readLength;
                    // read returns -1 at the end of the stream, so this copies 1024-byte chunks
                    // until then.
                    while ((readLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, readLength);
                    }
                    out.flush();
                    // The finally block runs before this value reaches the caller, and a return
                    // inside it replaces this value.
                    return savePath;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure to close the output stream, which also flushes it, turns the
                        // result into an empty string and skips the gallery refresh.
                        return "";
                    }

                    // Runs after both streams are closed, so the scanner sees the complete file.
                    if(status == FileUtils.DOWNLOAD) {
                        refreshGallery(context, target);
                    }
                }
            } else {
                return "";
            }
        } catch (InterruptedException | ExecutionException | IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String savePath) {
        super.onPostExecute(savePath);
        progressDialog.dismiss();
        // For SHARE no toast is shown, and the path, which may be empty, goes straight to
        // shareFile.
        if(status == FileUtils.SHARE) {
            FileUtils.shareFile((Activity)context,savePath);
        } else if(savePath.isEmpty()) {
            Toast.makeText(context, "Failed to download", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Download successfully", Toast.LENGTH_SHORT).show();
        }

    }

    public static void refreshGallery(Context context , File file) {
        // Asks the media scanner to index the file so it is listed with the device's media.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
