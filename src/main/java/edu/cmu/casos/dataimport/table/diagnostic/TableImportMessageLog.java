/*
 * Collects import messages, each tagged with a line number and a type, and keeps running counts of
 * warnings and errors as they are added. At most 1000 messages are stored; clear empties the list
 * and resets both counts.
 */
package edu.cmu.casos.dataimport.table.diagnostic;

import java.util.ArrayList;
import java.util.List;

public class TableImportMessageLog {

    /**
     * Once 1000 messages are stored, further messages are dropped and not counted, so the warning
     * and error counts never exceed the number of stored messages.
     */
    private final static int MAXIMUM_SIZE = 1000;
    private final List<TableImportMessage> list = new ArrayList<TableImportMessage>();
    private int warningCount, errorCount;

    public void clear() {
        list.clear();
        errorCount = warningCount = 0;
    }

    public void addMessage(int lineNumber, String text, TableImportMessage.Type type) {
        // If the log exceeds maximum number of messages, do not log any more messages
        if (size() >= MAXIMUM_SIZE) {
            return;
        }
        TableImportMessage m = new TableImportMessage(lineNumber, text, type);
        list.add(m);
        // Each message raises at most one counter, so other types are stored but counted in
        // neither.
        warningCount += (m.getType() == TableImportMessage.Type.WARNING ? 1 : 0);
        errorCount += (m.getType() == TableImportMessage.Type.ERROR ? 1 : 0);
    }

    public List<TableImportMessage> getErrorList() {
        // Returns the backing list itself, so callers see messages added later and changes made
        // through it.
        return list;
    }

    public boolean contains(TableImportMessage.Type type) {
        for (TableImportMessage e : list) {
            if (e.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return getErrorList().isEmpty();
    }

    public int size() {
        return list.size();
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

}
