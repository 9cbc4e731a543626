/*
 * Runs one of two UI changes against the activity on whichever thread executes it. The runnable is
 * posted to the main looper: SplashTimerTask posts action 1. Action 0 swaps the activity's mLayout
 * onto fresh full-size frame parameters and lets the sensor pick the orientation. Any other action
 * makes layoutSplash invisible. Both fields are read at run time, so each must be assigned before
 * the runnable executes.
 */
package app.bridge;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.syvorio.barosem.MainActivity;

import kotlin.jvm.internal.Intrinsics;

// Main-thread UI step: action 0 gives the layout full size and sets sensor orientation;
// any other action hides the splash view.
public final class MainUiUpdater implements Runnable {
    /**
     * Chooses the branch in run; SplashTimerTask passes 1, and values other than 0 and 1 behave
     * like 1.
     */
    public final int action;
    public final MainActivity activity;

    public MainUiUpdater(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0: {
                int i = MainActivity.DEFAULT_FLAGS;
                // Fails fast if this updater was built with a null activity, before any view is
                // touched.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                View view = mainActivity.mLayout;
                if (view != null) {
                    // A new LayoutParams object replaces the old one, so any margins or gravity
                    // set on mLayout earlier are dropped.
                    view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    return;
                } else {
                    // A null mLayout means the property was never assigned, so this throws
                    // UninitializedPropertyAccessException; the following throw is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("mLayout");
                    throw null;
                }
            }
            case 1: {
                int state = SplashTimerTask.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                View splashView = mainActivity.layoutSplash;
                if (splashView != null) {
                    // INVISIBLE hides the splash but keeps its space in the layout, unlike GONE.
                    splashView.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutSplash");
                    throw null;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                View splashView = mainActivity.layoutSplash;
                if (splashView != null) {
                    splashView.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutSplash");
                    throw null;
                }
            }
        }
    }
}
