/*
 * Logging tree that writes each message to the Android log at debug priority. When no explicit tag
 * is set, it tags the message with the calling source file and line. getTag walks a fresh stack
 * trace past the logging library's own frames to find the caller. printLine splits messages of
 * 4000 characters or more into several log lines.
 */
package app.update;

import android.util.Log;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import logging.LogFacade;
import logging.LogForest;
import logging.LogTree;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ChunkedLogTree extends LogTree {
    /**
     * Frames from these classes are skipped when looking for the caller, so the tag names the code
     * that logged rather than the logging chain.
     */
    public final List skippedClassNames = CollectionsKt.listOf(new String[]{
            LogFacade.class.getName(),
            LogForest.class.getName(),
            LogTree.class.getName(),
            ChunkedLogTree.class.getName()
    });

    public final String appTag;

    static {
        Pattern.compile("(\\$\\d+)+$");
    }

    public ChunkedLogTree() {
        super();
        this.appTag = "app";
    }

    @Override
    public final String getTag() {
        String tag = super.getTag();
        if (tag != null) {
            return tag;
        }
        // Tag from the first stack frame outside the logging classes
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        StackTraceElement stackTraceElement = null;
        for (StackTraceElement element : stackTrace) {
            if (!skippedClassNames.contains(element.getClassName())) {
                stackTraceElement = element;
                break;
            }
        }
        if (stackTraceElement == null) {
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }

        String fileName = stackTraceElement.getFileName();
        String substring = StringsKt.take(fileName.replace(".kt", ""), 14);

        StringBuilder append = new StringBuilder(substring);
        append.append(":");
        append.append(stackTraceElement.getLineNumber());
        append.append(":");
        append.append(appTag);

        return append.toString();
    }

    @Override
    public final void printLine(String tag, String message) {
        // A message under 4000 characters goes out whole as one debug-priority entry.
        if (message.length() < 4000) {
            Log.println(3, tag, message);
            return;
        }
        // Long messages are split at line breaks into chunks of at most 4000 characters
        int lastIndex = message.length();
        int lastIndex2 = 0;
        while (lastIndex2 < lastIndex) {
            int lastIndex3;
            int newline = message.indexOf('\n', lastIndex2);
            if (newline == -1) {
                lastIndex3 = lastIndex;
            } else {
                lastIndex3 = newline;
            }
            while (true) {
                // Each piece ends at the next newline or 4000 characters on, whichever comes
                // first.
                int min = Math.min(lastIndex3, lastIndex2 + 4000);
                String substring = message.substring(lastIndex2, min);
                Log.println(3, tag, substring);
                if (min >= lastIndex3) {
                    // The +1 skips the newline itself. For example, 9000 characters with no
                    // newline print as 0–4000, 4000–8000 and 8000–9000; the index then moves to
                    // 9001 and the loop ends.
                    lastIndex2 = min + 1;
                    break;
                }
                lastIndex2 = min;
            }
        }
    }
}
