package app.update;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {

    /**
     * Called when a view has been clicked and held.
     *
     * @param view The view that was clicked and held.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public final boolean onLongClick(View view) {
        // Always true, so every long press is consumed and the view's default long-press handling
        // is skipped.
        return true;
    }
}
