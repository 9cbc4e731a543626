/*
 * TimerTask that runs on the Timer's own background thread. It stops the activity's timer, then
 * posts MainUiUpdater with action 1 to the main looper, because views may only be changed on the
 * main thread.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import com.syvorio.barosem.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

// Cancels the activity's timer and hides the splash view on the main thread.
public final class SplashTimerTask extends TimerTask {
    public static final int INITIAL_STATE = 0;
    public final MainActivity activity;

    public SplashTimerTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        Timer timer = mainActivity.timer;
        if (timer != null) {
            // Cancelling inside run lets this run finish but stops any later scheduled runs.
            timer.cancel();
            new Handler(Looper.getMainLooper()).postDelayed(new MainUiUpdater(mainActivity, 1), 0L);
        } else {
            // Reaching here means the timer property was never assigned; this throws
            // UninitializedPropertyAccessException.
            Intrinsics.throwUninitializedPropertyAccessException("timer");
            throw null;
        }
    }
}
