/*
 * Reads a one-column delete list into an existing ChangeList, marking every concept, including the
 * header cell, as a DELETE node in the Unknown nodeset. readInto must be the entry point because
 * it sets the target list before processing starts.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListAction;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;
import edu.cmu.casos.metamatrix.NodesetType;

public class DeleteListToChangeListFileReader extends AbstractLineFileReader {
    private ChangeList changelist;

    public void readInto(ChangeList changelist, String path) throws Exception {
        this.changelist = changelist;
        super.process(path);
    }

    @Override
    protected void validateColumnHeaders(String[] headers) throws Exception {
        // Any header row that is not exactly one column wide rejects the whole file.
        if (headers.length != 1) {
            throw new Exception("The file has column headers that do not indicate a Delete List file.");
        }
        // the single header cell is itself a concept to delete
        addDeleteNode(headers[0]);
    }

    /**
     * No cleaning or validation is done, so concepts are stored exactly as written, including case
     * and surrounding spaces.
     */
    @Override
    protected void cleanLine(String[] cells) throws Exception {
    }

    @Override
    protected void validateLine(String[] cells) throws Exception {
    }

    @Override
    protected void addLine(String[] cells) throws Exception {
        addDeleteNode(cells[0]);
    }

    private void addDeleteNode(String concept) {
        // A concept that appears twice goes through getOrCreateNode again and is marked DELETE
        // again.
        ChangeList.setNodeAction(changelist.getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), concept), ChangeListAction.DELETE);
    }
}
