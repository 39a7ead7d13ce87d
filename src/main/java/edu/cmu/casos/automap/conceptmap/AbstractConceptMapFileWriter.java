package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.metamatrix.OrgNode;

/**
 * Generic class for writing a concept map to a CSV or Excel file.
 *
 */
public abstract class AbstractConceptMapFileWriter extends AbstractLineFileWriter {

    // The concept map we are writing out to a CSV or Excel file.
    protected ConceptMap conceptMap = null;

    public AbstractConceptMapFileWriter() {
    }

    /**
     * Writes out the concept map to the given file.  If the file name has an Excel
     * extension, an Excel file will be written.  Otherwise, a delimited text file
     * will be written.
     */
    public void write(ConceptMap map, String filename) throws Exception {
        // The map must be stored before super.write runs, because the header and row callbacks
        // read it back from this field.
        this.conceptMap = map;
        super.write(filename);
    }

    @Override public String[] getHeaderStrings() {
        return getHeaderStrings(conceptMap);
    }

    @Override public void write(IWriteEventListener listener) throws Exception {
        write(conceptMap, listener);
    }

    public abstract String[] getHeaderStrings(ConceptMap map);

    public abstract void write(ConceptMap map, IWriteEventListener listener) throws Exception;

    protected String getNodesetName(OrgNode node) {
        return node.getContainer().getId();
    }

    /**
     * The class name is the container's type lowercased, so a type of "Agent" is written as
     * "agent".
     */
    protected String getNodeClass(OrgNode node) {
        return node.getContainer().getType().toLowerCase();
    }
}
