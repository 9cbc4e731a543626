/*
 * A plain pair of a text view and its icon view, both fixed at construction.
 */
package fields;

import android.view.View;
import android.widget.TextView;

/**
 * A text field and the icon drawn beside it.
 */
public final class TextViewDelegate {
    public final TextView textView;
    public final View iconView;

    public TextViewDelegate(TextView textView, View iconView) {
        this.textView = textView;
        this.iconView = iconView;
    }
}
