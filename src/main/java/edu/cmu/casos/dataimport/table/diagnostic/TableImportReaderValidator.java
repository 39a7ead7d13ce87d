package edu.cmu.casos.dataimport.table.diagnostic;

import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.data.TableImportReaderNodes;

/**
 * Tool to detect some conditions that may indicate problems with imported data.
 *
 */
public class TableImportReaderValidator {

    /**
     * The log is owned by this validator and is emptied on every initialize, so it only holds
     * messages since the last initialize call.
     */
    private final TableImportMessageLog log = new TableImportMessageLog();

    private ITableImportReader reader;
    private int expectedColumnCount;

    /**
     * The expected column count is reset here, so after each initialize call it is fixed by the
     * first row checked for that reader.
     */
    public void initialize(ITableImportReader reader) {
        this.reader = reader;
        this.expectedColumnCount = 0;
        this.log.clear();
    }

    public TableImportMessageLog getMessageLog() {
        return log;
    }

    public void addMessage(String message, TableImportMessage.Type messageType) {
        log.addMessage(getLineNumber(), message, messageType);
    }

    /**
     * The first call that sees a nonzero width fixes the expected count. A width of 0 leaves it
     * unset, so a later row sets it instead of being compared.
     */
    public void checkColumnCount() {
        int actualColumnCount = reader.getRowLength();
        if (expectedColumnCount == 0) {
            expectedColumnCount = actualColumnCount;
        } else if (expectedColumnCount != actualColumnCount) {
            log.addMessage(getLineNumber(), "Inconsistent number of columns: expected " + expectedColumnCount + ", actual " + actualColumnCount, TableImportMessage.Type.WARNING);
        }
    }

    /**
     * A null nodeId throws here, unlike the null check in TableReaderValidator.
     */
    public void checkNodeId(String nodeId) {
        if (nodeId.length() > 200) {
            log.addMessage(getLineNumber(), "Unusually long Node ID: " + nodeId, TableImportMessage.Type.WARNING);
        }
    }

    public void checkNodeIds(TableImportReaderNodes nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            checkNodeId(nodes.getNodeId(i));
        }
    }

    public int getLineNumber() {
        // Row indices are 0-based; line numbers are 1-based.
        return reader.getRowIndex() + 1;
    }

}
