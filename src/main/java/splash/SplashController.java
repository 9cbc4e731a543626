/*
 * Lets any thread hide MainActivity's splash by posting a MainUiUpdater to the main looper, where
 * view changes must run.
 */
package splash;

import android.os.Handler;
import android.os.Looper;

import app.bridge.MainUiUpdater;

import com.syvorio.barosem.MainActivity;

/**
 * Hides the main screen's splash; callable from the JavaScript bridge thread.
 */
public final class SplashController {
    public final MainActivity activity;

    public SplashController(MainActivity activity) {
        this.activity = activity;
    }

    public final void hide() {
        // 2 takes MainUiUpdater's default branch, which hides the splash view.
        new Handler(Looper.getMainLooper()).post(new MainUiUpdater(this.activity, 2));
    }
}
