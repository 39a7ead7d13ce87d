package edu.cmu.casos.automap.conceptmap;

import java.util.List;

/**
 * Association between an object and a collection of log entries.
 *
 */
public interface ILogEntryContainer {
    void addLogEntry(LogEntry.Type type, String message, Object userObject);

    List<LogEntry> getLogEntryList();
}
