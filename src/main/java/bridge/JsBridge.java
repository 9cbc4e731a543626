/*
 * Holds only the activity it was created with; no method is exposed to the page.
 */
package bridge;

import android.app.Activity;

/**
 * The game page's "android" bridge. The page calls none of its members yet.
 */
public final class JsBridge {
    public final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}
