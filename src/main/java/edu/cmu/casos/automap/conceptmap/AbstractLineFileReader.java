package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic class for reading in an Excel or CSV file that uses one row for each line.
 * The intended use is to read tables that provide information about a concept map.
 * It supports both Excel and CSV file reading.
 *
 */
public abstract class AbstractLineFileReader implements ILogEntryContainer {

    // A collection of error and/or warning messages for a file as it is processed.
    private final List<LogEntry> logEntryList = new ArrayList();
    // The number of the line in the file currently being processed.
    private int lineNumber;
    private WorkQueue workQueue;

    public AbstractLineFileReader() {
    }

    public void setWorkQueue(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    public boolean isCanceled() {
        return (workQueue != null) ? workQueue.isCancelled() : false;
    }

    /**
     * Processes the rows of a table file (e.g., Excel or delimited text).
     */
    public void process(String filename, boolean hasHeaderRow) throws Exception {
        logEntryList.clear();

        // First, get the file format and the headers and set up the table reader.
        try (ITableReader tableReader = TableReaderFactory.create(filename)) {
            tableReader.setHasHeaderRow(hasHeaderRow);
            // The count starts at 1 for the header row; processLine increments it before each data
            // row, so the first data row is logged as line 2.
            lineNumber = 1;

            if (hasHeaderRow) {
                validateColumnHeaders(tableReader.getHeadersAndAdvanceToFirstDataRow());
            }

            // Cancellation is checked before each row, so a cancel stops reading but keeps the log
            // entries gathered so far.
            while (tableReader.advance() && !isCanceled()) {
                try {
                    processLine(tableReader.getRow());
                } catch (Exception e) {
                    // A failing row is logged and skipped so one bad row does not stop the rest of
                    // the file.
                    final String message = "Error in line " + lineNumber + ": " + e.getMessage();

                    addLogEntry(LogEntry.Type.ERROR, message);
                }
            }
        }
    }

    /**
     * Processes the rows from a text buffer.
     */
    public void processBuffer(String buffer, String delimiter, boolean hasHeaderRow) throws Exception {
        logEntryList.clear();
        lineNumber = 1;

        // Splits on CRLF, CR or LF, so files from any platform give the same lines.
        for (String line : buffer.split("\r\n|\r|\n")) {
            // The delimiter is a regular expression for String.split, and trailing empty fields
            // are dropped.
            String[] values = line.split(delimiter);

            if (lineNumber == 1 && hasHeaderRow) {
                validateColumnHeaders(values);

                lineNumber++;
            }
            else {
                // In this path cancellation is checked only for data rows, never for the header
                // row.
                if (isCanceled()) {
                    return;
                }

                try {
                    processLine(values);
                }
                catch (Exception e) {
                    // Unlike process, this message carries no line prefix; the entry still records
                    // the line number.
                    addLogEntry(LogEntry.Type.ERROR, e.getMessage());
                }
            }
        }
    }

    public void process(String filename) throws Exception {
        process(filename, true);
    }

    protected abstract void validateColumnHeaders(String[] values) throws Exception;

    protected abstract void cleanLine(String[] values) throws Exception;

    protected abstract void validateLine(String[] values) throws Exception;

    protected abstract void addLine(String[] values) throws Exception;

    protected void addLogEntry(LogEntry.Type type, String message) {
        logEntryList.add(new LogEntry(type, getLineNumber(), message, null));
    }

    @Override public void addLogEntry(LogEntry.Type type, String message, Object data) {
        logEntryList.add(new LogEntry(type, getLineNumber(), message, data));
    }

    /**
     * Returns the error messages that were collected after processing the file.  If
     * there are no errors, then an empty list is returned.  The "Type" in each LogEntry
     * should always be LogEntry.Type.ERROR.
     */
    public List<LogEntry> getErrorList() {
        List<LogEntry> list = new ArrayList();

        for (LogEntry entry : logEntryList) {
            if (entry.getType() == LogEntry.Type.ERROR) {
                list.add(entry);
            }
        }
        return list;
    }

    @Override public List<LogEntry> getLogEntryList() {
        return logEntryList;
    }

    protected void processLine(String[] values) throws Exception {
        // The count advances even for blank rows, so reported numbers stay matched to file rows.
        lineNumber++;

        if (StringUtils.isBlankLine(values)) {
            return;
        }

        // Order matters: validation sees cleaned values, and only validated rows are added.
        cleanLine(values);
        validateLine(values);
        addLine(values);
    }

    protected int getLineNumber() {
        return lineNumber;
    }
}
