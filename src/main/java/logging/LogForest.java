/*
 * Fans one message out to every planted LogTree in order; the copy-on-write list lets a tree be
 * planted while another thread iterates.
 */
package logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message to every planted tree.
 */
public final class LogForest {
    public final List<LogTree> trees = new CopyOnWriteArrayList<>();

    public final void log(String message) {
        for (LogTree tree : this.trees) {
            tree.log(message);
        }
    }
}
