/*
 * Copies the ids of a change list's delete nodes into a delete list, and keeps any log entries it
 * is handed in its own list.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.conceptmap.ILogEntryContainer;
import edu.cmu.casos.automap.conceptmap.LogEntry;
import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class ChangelistToDeleteList implements ILogEntryContainer {
    private final List<LogEntry> logEntryList = new ArrayList<>();

    /**
     * Each delete node is added by its id alone, and nothing is logged here.
     */
    public void add(ChangeList changeList, DeleteList deleteList) throws Exception {
        for (OrgNode node : changeList.getDeleteNodes()) {
            deleteList.add(node.getId());
        }
    }

    @Override
    public void addLogEntry(LogEntry.Type type, String message, Object property) {
        this.logEntryList.add(new LogEntry(type, message, property));
    }

    @Override
    public List<LogEntry> getLogEntryList() {
        return this.logEntryList;
    }
}
