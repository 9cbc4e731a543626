/*
 * Wraps ProfileInstaller.writeProfile in a Runnable whose run starts a new thread, so the caller's
 * thread never waits for the profile write.
 */
package app.profile;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

/**
 * Writes the app's baseline profile on a background thread.
 */
public final class ProfileInstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public ProfileInstallTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        new Thread(() -> ProfileInstaller.writeProfile(this.context)).start();
    }
}
