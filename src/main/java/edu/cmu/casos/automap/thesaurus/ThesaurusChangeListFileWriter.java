/*
 * Writes a Thesaurus ChangeList: a header from the change list's column index map, then each
 * change line whose first two columns name no node marked for deletion, then every delete line as
 * it is.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;

/**
 * Writes a Thesaurus ChangeList file.
 */
public class ThesaurusChangeListFileWriter extends AbstractLineFileWriter {
    private ThesaurusChangeList changelist;

    @Override
    protected String[] getHeaderStrings() {
        return changelist.getColumnIndexMap().createColumnHeader();
    }

    public void write(ThesaurusChangeList changelist, String filename) throws Exception {
        // Must be set before write(filename), since getHeaderStrings and the line loop both read
        // this field.
        this.changelist = changelist;
        write(filename);
    }

    @Override
    protected void write(IWriteEventListener listener) throws Exception {
        for (String[] values : changelist.getChangeLines()) {
            String nodeId1 = values[0];
            String nodeId2 = values[1];
            // Write the change line only if neither node is to be deleted.
            if (!changelist.isNodeToDelete(nodeId1) && !changelist.isNodeToDelete(nodeId2)) {
                listener.writeNext(values);
            }
        }
        for (String[] values : changelist.getDeleteLines()) {
            listener.writeNext(values);
        }
    }
}
