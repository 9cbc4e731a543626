/*
 * Static front of the logging: one shared LogForest that plant adds outputs to; lines logged
 * before any planting reach no tree.
 */
package logging;

/**
 * The app's logging entry point: trees are planted once at start, lines go through logger.
 */
public final class LogFacade {
    public static final LogForest logger = new LogForest();

    private LogFacade() {
    }

    public static void plant(LogTree tree) {
        logger.trees.add(tree);
    }
}
