/*
 * Ties the height of the content frame's first child to the window's visible frame. A global
 * layout listener, registered in the constructor, resizes that child whenever the visible height
 * changes.
 */
package app.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the focused field above the soft keyboard in full-screen windows, where SOFT_INPUT_ADJUST_PAN
 * alone does not resize the content: the content view's height follows the visible frame.
 */
public final class ActivitySetup {
    private final View content;
    private int usableHeight;

    /**
     * Call after setContentView; the content frame's first child must already exist.
     */
    public ActivitySetup(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        this.content = frame.getChildAt(0);
        this.content.getViewTreeObserver().addOnGlobalLayoutListener(this::fitToVisibleFrame);
    }

    private void fitToVisibleFrame() {
        Rect visible = new Rect();
        this.content.getWindowVisibleDisplayFrame(visible);
        // The visible frame excludes the keyboard: a 2000-pixel frame with an 800-pixel keyboard
        // open gives 1200.
        int height = visible.bottom - visible.top;
        // Only a new, positive height triggers a relayout; because the next layout pass sees an
        // equal height, the listener stops there.
        if (height != this.usableHeight && height > 0) {
            ViewGroup.LayoutParams params = this.content.getLayoutParams();
            params.height = height;
            this.content.setLayoutParams(params);
            this.usableHeight = height;
        }
    }
}
