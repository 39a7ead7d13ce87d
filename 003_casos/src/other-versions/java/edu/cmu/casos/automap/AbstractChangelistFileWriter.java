/*
 * Writes a change list as a comma-separated UTF-8 file. The public write opens the file, emits the
 * header row from getHeaderStrings, then hands a listener wrapping the CSV writer to the
 * subclass's abstract write, which pushes rows through writeNext. Three suppression flags, with
 * only the nodeset-name flag on by default, steer helpers that null out columns holding repeated
 * values or decide whether a row is dropped; subclasses can apply these to a row before it is
 * written.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.metamatrix.OrgNode;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public abstract class AbstractChangelistFileWriter {

    public AbstractChangelistFileWriter() {
    }

    private boolean suppressNewNodeName = false;
    /**
     * On by default, so the class-versus-nodeset-name comparisons in onlyShowChanges run unless
     * this is turned off.
     */
    private boolean suppressNodesetName = true;
    private boolean suppressNoOpNodes = false;

    public boolean isSuppressNoOpNodes() {
        return suppressNoOpNodes;
    }

    public void setSuppressNoOpNodes(boolean suppressNoOpNodes) {
        this.suppressNoOpNodes = suppressNoOpNodes;
    }

    public boolean isSuppressNewNodeName() {
        return suppressNewNodeName;
    }

    public void setSuppressNewNodeName(boolean suppress) {
        this.suppressNewNodeName = suppress;
    }

    public boolean isSuppressNodesetName() {
        return suppressNodesetName;
    }

    public void setSuppressNodesetName(boolean suppressNodesetName) {
        this.suppressNodesetName = suppressNodesetName;
    }

    /**
     * The header row is always written before any subclass row. The finally block closes the CSV
     * writer, which also closes the underlying file stream; if opening the file throws, csvWriter
     * is still null and nothing is closed.
     */
    public void write(ChangeList changelist, final String changelistFile) throws Exception {

        CSVWriter csvWriter = null;
        try {
            FileOutputStream fos = new FileOutputStream(changelistFile);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
            csvWriter = new CSVWriter(bufferedWriter, ',');
            WriteAdapter eventListener = new WriteAdapter(csvWriter);
            eventListener.writeHeaders(getHeaderStrings());
            write(changelist, eventListener);

        } finally {

            if (csvWriter != null) {
                csvWriter.close();
            }
        }
    }

    public abstract String[] getHeaderStrings();

    public abstract void write(ChangeList cl, IWriteEventListener eventListener) throws Exception;

    static public interface IWriteEventListener {
        void writeHeaders(String[] headers);
        void writeNext(String[] nums);
    }

    private class WriteAdapter implements IWriteEventListener {

        final CSVWriter csvWriter;

        WriteAdapter(final CSVWriter csvWriter) {
            this.csvWriter = csvWriter;
        }

        @Override
        public void writeHeaders(String[] buffer) {
            csvWriter.writeNext(buffer);
        }

        @Override
        public void writeNext(String[] buffer) {
            csvWriter.writeNext(buffer);
        }
    }

    protected String getNodesetName(final OrgNode node) {
        return node.getContainer().getId();
    }

    protected String getNodeClass(final OrgNode node) {
        return node.getContainer().getType().toLowerCase();
    }

    protected boolean suppressIsolateLine(final String[] buffer) {

        final String oldN = buffer[ChangeListColumn.NEW_NODE_TYPE.ordinal()];

        //A line with a new node type is always shown
        if (oldN != null) {
            return false;
        }

        final String newN = buffer[ChangeListColumn.NEW_NODE_TYPE.ordinal()];

        if (newN != null) {
            return false;
        }

        // Reached only when the new-node-type column is null; the row is then dropped only if
        // no-op nodes are suppressed.
        return isSuppressNoOpNodes();
    }

    /**
     * Order matters, because a column nulled by an earlier comparison is skipped when it is later
     * the first column. For example, if current and new class are both "agent", the new class is
     * nulled, so the later new-class-versus-new-nodeset-name step returns early and leaves the new
     * nodeset name as it is.
     */
    protected void onlyShowChanges(final String[] buffer) {

        if (suppressNewNodeName) {
            this.setSecondColumnNullIfSame(buffer,
                    ChangeListColumn.CURRENT_NODE_NAME,
                    ChangeListColumn.NEW_NODE_NAME);
        }

        this.setSecondColumnNullIfSame(buffer,
                ChangeListColumn.CURRENT_NODE_CLASS,
                ChangeListColumn.NEW_NODE_CLASS);

        this.setSecondColumnNullIfSame(buffer,
                ChangeListColumn.CURRENT_NODESET_NAME,
                ChangeListColumn.NEW_NODESET_NAME);

        this.setSecondColumnNullIfSame(buffer,
                ChangeListColumn.CURRENT_NODE_TYPE,
                ChangeListColumn.NEW_NODE_TYPE);

        if (suppressNodesetName) {
            this.setSecondColumnNullIfSame(buffer,
                    ChangeListColumn.CURRENT_NODE_CLASS,
                    ChangeListColumn.CURRENT_NODESET_NAME);
            this.setSecondColumnNullIfSame(buffer,
                    ChangeListColumn.NEW_NODE_CLASS,
                    ChangeListColumn.NEW_NODESET_NAME);
        }
    }

    /**
     * The comparison ignores case, so "Agent" and "agent" match and the second column is nulled. A
     * null first column leaves the row untouched, and a null second column never matches.
     */
    protected void setSecondColumnNullIfSame(final String[] buffer,
            final ChangeListColumn firstCol,
            final ChangeListColumn secondCol) {
        final int firstN = firstCol.ordinal();
        final int secondN = secondCol.ordinal();

        if (buffer[firstN] == null) {
            return;
        }

        if (buffer[firstN].equalsIgnoreCase(buffer[secondN])) {
            buffer[secondN] = null;
        }
    }
}
