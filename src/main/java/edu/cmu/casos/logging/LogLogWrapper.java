package edu.cmu.casos.logging;

import java.util.Arrays;

import org.apache.log4j.helpers.LogLog;

/**
 * This class wraps Log4j's org.apache.log4j.helpers.LogLog class to add
 * compact messages.
 */
public class LogLogWrapper extends LogLog {

    // The data member is true if we want all the LogLog messages turned off.
    private static boolean quietMode = false;

    // Add prefix to all of the messages.
    private static final String PREFIX = "log4jWrapper: ";

    /**
     * Errors and warnings carry their own prefixes, so they can be told apart from debug lines.
     */
    private static final String ERR_PREFIX = "log4jWrapper:ERROR ";

    private static final String WARN_PREFIX = "log4jWrapper:WARN ";


    /**
     * This method sets the internalDebugging flag. By default, this flag is set
     * to false. If set to true, log messages will be printed on the console.
     * This is normally done by reading a configuration file and setting its
     * internal debugging property.
     * 
     * @param enabled
     *            True to turn internal debugging on, false to turn it off.
     */
    public static void setInternalDebugging(boolean enabled) {
    	// debugEnabled is LogLog's own static flag, so this also switches log4j's internal debug
    	// output.
    	debugEnabled = enabled;
    }

    /**
     * debug messages.
     */
    public static void debug(String msg) {
        // Debug output needs both the debug flag on and quiet mode off. It is written through
        // StandardOutputManager.STDOUT rather than System.out, which configure replaces.
        if (LogLog.debugEnabled && !LogLogWrapper.quietMode) {
        	StandardOutputManager.STDOUT.getStandardOutputStream().println(LogLogWrapper.PREFIX + msg);

        }
    }

    /**
     * Prints log4jWrapper debug messages.
     */
    public static void debug(String msg, Throwable newException) {
        if (LogLog.debugEnabled && !LogLogWrapper.quietMode) {
        	StandardOutputManager.STDOUT.getStandardOutputStream().println(LogLogWrapper.PREFIX + msg);
            if (newException != null) {
                newException.printStackTrace(StandardOutputManager.STDOUT.getStandardOutputStream());
            }
        }
    }

    /**
     * error messages.
     */
    public static void error(String msg) {
        // Quiet mode silences errors and warnings too. Unlike debug messages, these print
        // regardless of the debug flag.
        if (LogLogWrapper.quietMode) {
            return;
        }
        StandardOutputManager.STDERR.getStandardOutputStream().println(LogLogWrapper.ERR_PREFIX + msg);
        // With no exception given, the current thread's stack is printed as one bracketed,
        // comma-separated line with no trailing newline.
        StandardOutputManager.STDERR.getStandardOutputStream().print(Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    /**
     * Prints log4jWrapper error messages.
     */
    public static void error(String msg, Throwable newException) {
        if (LogLogWrapper.quietMode) {
            return;
        }

        StandardOutputManager.STDERR.getStandardOutputStream().println(LogLogWrapper.ERR_PREFIX + msg);
        if (newException != null) {
            newException.printStackTrace(StandardOutputManager.STDERR.getStandardOutputStream());
        }
    }

    /** Sets quiet mode. */
    public static void setQuietMode(boolean quietMode) {
        // The setting is static, so it applies to every caller in the JVM.
        LogLogWrapper.quietMode = quietMode;
    }

    /**
     * Prints log4jWrapper warn messages.
     */
    public static void warn(String msg) {
        if (LogLogWrapper.quietMode) {
            return;
        }

        StandardOutputManager.STDERR.getStandardOutputStream().println(LogLogWrapper.WARN_PREFIX + msg);
    }

    /**
     * Prints log4jWrapper warn messages.
     */
    public static void warn(String msg, Throwable newException) {
        if (LogLogWrapper.quietMode) {
            return;
        }
        StandardOutputManager.STDERR.getStandardOutputStream().println(LogLogWrapper.WARN_PREFIX + msg);
        if (newException != null) {
            newException.printStackTrace(StandardOutputManager.STDERR.getStandardOutputStream());
        }
    }
}
