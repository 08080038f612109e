/*
 * Renders HomeActivity with native graphics on a phone-sized xxhdpi screen and writes the pixels
 * of the decor view as a lossless PNG.
 */
package com.pelvelin.imagesearch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvelin.imagesearch.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens HomeActivity, the launcher, and saves the screen as
 * target/home.png. Not part of the test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HomeScreenshot {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view is laid out with a real size; a zero
        // width or height would make Bitmap.createBitmap throw.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path can be overridden with the screenshot system property; its folder must
        // already exist, because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
