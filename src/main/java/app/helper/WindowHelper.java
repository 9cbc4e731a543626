/*
 * Static window helpers: one hides the system bars through WindowInsetsControllerCompat, the other
 * reads the default display's rotation.
 */
package app.helper;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Window helpers of the full-screen screens.
 */
public final class WindowHelper {
    /**
     * Only static members; no instances.
     */
    private WindowHelper() {
    }

    // Hides the status and navigation bars; a swipe from the edge shows them for a moment.
    public static void hideSystemBars(Window window) {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    // The display's rotation, a Surface.ROTATION_* value.
    public static int getDisplayRotation(Activity activity) {
        // Returns ROTATION_0 to ROTATION_270, the same keys that CameraFragment.ORIENTATIONS maps.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
