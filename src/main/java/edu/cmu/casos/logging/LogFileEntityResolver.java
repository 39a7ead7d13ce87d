/*
 * Sets up GenericEntityResolver with the log file DTD's file name and its classpath location.
 */
package edu.cmu.casos.logging;

public final class LogFileEntityResolver extends GenericEntityResolver {

    /** Creates a new LogFileEntityResolver. */
    public LogFileEntityResolver() {
        super(LogFileDTD.LOG_FILE_DTD_FILE, LogFileDTD.LOG_FILE_DTD_FILE_LOCATION);
    }
}
