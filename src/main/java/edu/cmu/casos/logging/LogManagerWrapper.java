package edu.cmu.casos.logging;

import org.apache.log4j.LogManager;

/**
 * This class wraps the Log4j LogManager's shutdown() method and shuts down the
 * framework pipes.
 */
public class LogManagerWrapper extends LogManager {

    /** Package-private constructor. */
    LogManagerWrapper() {
    }

    /**
     * Closes all of the framework pipes and calls Log4j's LogManager's
     * shutdown() method.
     */
    public static void shutdown() {
        // Framework pipes are closed first, and log4j's own shutdown runs after them.
        FrameworkPipe.closeAllFrameworkPipes();
        LogManager.shutdown();
    }
}
