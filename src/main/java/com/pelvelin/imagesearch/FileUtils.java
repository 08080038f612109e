/*
 * Static helpers that create the app's picture and share folders on demand. They also send a saved
 * image to another app through a content URI, and set the wallpaper from a shown image or a file.
 * Failures are reported with a short toast rather than thrown.
 */
package com.pelvelin.imagesearch;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Folders for downloaded and shared images, sharing a saved file and setting the wallpaper.
 */
public class FileUtils {
    public static final int DOWNLOAD = 1;
    public static final int SHARE = 2;

    /**
     * A folder under the app's external pictures directory; each call creates it if missing and
     * returns its absolute path.
     */
    public static String downlodDir(Context context) {
        return makeDir(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImageSearch")).getAbsolutePath();
    }

    public static File shareImageDir(Context context) {
        // Lives in the cache directory, so the system may clear it.
        return makeDir(new File(context.getCacheDir(), "share"));
    }

    private static File makeDir(File dir) {
        // mkdirs returns false when the folder already exists, so its result is not checked and
        // the folder is returned either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * An empty path means the image could not be saved, so there is nothing to share.
     */
    public static void shareFile(Activity activity, String path) {
        if (path == null || path.isEmpty()) {
            Toast.makeText(activity, "Failed to share", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        // The authority must match the FileProvider the app declares; the receiving app gets a
        // content URI rather than the file path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Sets the image shown in imageView, or else the image in file, as the wallpaper.
     */
    public static void setWallaper(Context context, ImageView imageView, File file) {
        Bitmap bitmap = null;
        if (imageView != null && imageView.getDrawable() != null) {
            Drawable drawable = imageView.getDrawable();
            // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
            // pixel to keep createBitmap from throwing.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole bitmap, so the drawable is scaled to fill it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else if (file != null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        try {
            if (bitmap == null) {
                // A missing image takes the same path as a wallpaper error, so both end in the
                // failure toast.
                throw new IOException("no image");
            }
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            Toast.makeText(context, "Wallpaper set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Failed to set wallpaper", Toast.LENGTH_SHORT).show();
        }
    }
}
