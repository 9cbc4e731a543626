/*
 * One static WeakHashMap: an entry disappears once its key is otherwise unreachable.
 */
package views;

import java.util.WeakHashMap;

/**
 * Views known to the accessibility helpers, held weakly.
 */
public final class ViewRegistry {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewRegistry() {
    }
}
