/*
 * Static helpers with no state of their own, used by the activity tests around steps that finish
 * away from the test thread or that need app-wide setup.
 */
package com.pelvelin.imagesearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.util.Map;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits on the main looper for work done on other threads, and grants what the user would.
 */
public class TestUtil {
    /**
     * Polls up to 300 times; each round advances the main looper by 50 ms so posted callbacks run,
     * checks the condition, then sleeps 50 ms of real time for background threads, about 15
     * seconds in all.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // A last check after the loop makes a timeout fail the test with a message instead of
        // returning silently.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void grantAll() {
        Application app = ApplicationProvider.getApplicationContext();
        // The permissions are granted on the application's shadow, so checks through any context
        // of the app see them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * FileProvider caches each authority's folders statically, and Robolectric gives every test
     * new folders: forget the old ones before a test shares a file.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is reached by its private name in androidx FileProvider, so this lookup throws
        // NoSuchFieldException if the library names the field differently.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
