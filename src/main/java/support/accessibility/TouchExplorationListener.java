/*
 * Touch-exploration listener that toggles whether a text view delegate's icon view is important
 * for accessibility. Its holder's target must be a TextViewDelegate; the cast in the callback
 * throws otherwise. Equality and hashing follow the holder alone, so two listeners wrapping equal
 * holders count as the same listener in any set or map.
 */
package support.accessibility;

import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import fields.TextViewDelegate;
import holders.Holder;
import views.ViewRegistry;

import java.util.WeakHashMap;

// AccessibilityManager.TouchExplorationStateChangeListener
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final Holder delegate;

    public TouchExplorationListener(Holder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        TouchExplorationListener touchExplorationListener = (TouchExplorationListener) obj;
        return this.delegate.equals(touchExplorationListener.delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The cast throws ClassCastException if the holder's target is not a TextViewDelegate.
        TextViewDelegate textViewDelegate = (TextViewDelegate) this.delegate.target;
        TextView textView = textViewDelegate.textView;
        if (textView != null) {
            int inputType = textView.getInputType();
            // 0 is InputType.TYPE_NULL, so only text views without an input type are affected;
            // others are left as they are.
            if (inputType == 0) {
                WeakHashMap viewMap = ViewRegistry.viewMap;
                // With touch exploration on, the icon gets value 2,
                // IMPORTANT_FOR_ACCESSIBILITY_NO, and is skipped; with it off, it gets 1,
                // IMPORTANT_FOR_ACCESSIBILITY_YES.
                textViewDelegate.iconView.setImportantForAccessibility(enabled ? 2 : 1);
            }
        }
    }
}
