/*
 * Checks rows of an ITableReader for an inconsistent column count and for overlong node IDs, and
 * logs warnings at the reader's 1-based line. initialize binds the reader, clears the log and
 * takes the current row as the column-count reference.
 */
package edu.cmu.casos.dataimport.table.diagnostic;

import edu.cmu.casos.dataimport.table.reader.ITableReader;

/**
 * Tool to detect some conditions that may indicate problems with imported data.
 *
 */
public class TableReaderValidator {

    private final TableImportMessageLog log = new TableImportMessageLog();

    private ITableReader reader;
    /**
     * Zero means no reference yet; the first row with a non-zero length becomes the reference.
     */
    private int expectedColumnCount;

    public void initialize(ITableReader reader) {
        this.reader = reader;
        this.log.clear();
        this.expectedColumnCount = 0;
        // Fixes the reference from the row the reader is on when initialize runs.
        checkColumnCount();
    }

    public TableImportMessageLog getMessageLog() {
        return log;
    }

    public void addMessage(String message, TableImportMessage.Type messageType) {
        log.addMessage(getLineNumber(), message, messageType);
    }

    public void checkColumnCount() {
        // A null row counts as 0 columns. If rows have 5, 5 and 4 columns, the third logs
        // "expected 5, actual 4".
        int actualColumnCount = reader.getRow() == null ? 0 : reader.getRow().length;
        if (expectedColumnCount == 0) {
            expectedColumnCount = actualColumnCount;
        } else if (expectedColumnCount != actualColumnCount) {
            log.addMessage(getLineNumber(), "Inconsistent number of columns: expected " + expectedColumnCount + ", actual " + actualColumnCount, TableImportMessage.Type.WARNING);
        }
    }

    public void checkNodeId(String nodeId){
        // Null IDs are ignored; only IDs longer than 200 characters are warned about.
        if (nodeId!=null && nodeId.length() > 200) {
            log.addMessage(getLineNumber(), "Unusually long Node ID: " + nodeId, TableImportMessage.Type.WARNING);
        }
    }

    public int getLineNumber() {
        // Row indices are 0-based; line numbers are 1-based.
        return reader.getRowIndex() + 1;
    }

}
