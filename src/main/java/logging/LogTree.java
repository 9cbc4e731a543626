/*
 * Base of one log output: log fetches the tag through the overridable getTag and passes tag and
 * message to printLine.
 */
package logging;

/**
 * One output of the log facade: builds the tag for each line and prints it.
 */
public abstract class LogTree {
    // A tag fixed by the owner; none is set, so subclasses derive their own.
    public String explicitTag;

    /**
     * With explicitTag unset, this default returns null.
     */
    public String getTag() {
        return this.explicitTag;
    }

    public final void log(String message) {
        printLine(getTag(), message);
    }

    public abstract void printLine(String tag, String message);
}
