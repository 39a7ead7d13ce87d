/*
 * Reads a thesaurus change list into a Thesaurus in one of two passes, chosen by two flags that
 * are set just before the parent reader processes the file. read and readInto add only the
 * non-delete lines, through the parent's line handling. applyDeletes instead removes the
 * Unknown-nodeset nodes for each delete line. A line is a delete line when its action cell equals
 * "delete" in any case, and any action other than empty or delete rejects the line.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

/**
 * A class to read either the entire Thesaurus, a changelist, or just the deletes within a changelist.
 */
public class ThesaurusChangeListApplicator extends ThesaurusFileReader {
    @Override
    public Thesaurus read(String path) throws Exception {
        Thesaurus thesaurus = new Thesaurus();
        readInto(path, thesaurus);
        return thesaurus;
    }

    @Override
    public void readInto(String path, Thesaurus thesaurus) throws Exception {
        this.applyDeletes = false;
        this.applyNonDeletes = true;
        super.readInto(path, thesaurus);
    }

    public void applyDeletes(String path, Thesaurus thesaurus) throws Exception {
        this.applyDeletes = true;
        this.applyNonDeletes = false;
        super.readInto(path, thesaurus);
    }

    @Override
    protected void validateFormat(String[] headers) throws Exception {
        ThesaurusFormat format = ThesaurusFormat.parseFormat(headers);
        if (null == format) {
            throw new Exception("The file has column headers that do not indicate a Thesaurus ChangeList file.");
        }
    }

    public void validateColumnHeaders(String[] headers) throws Exception {
        super.validateColumnHeaders(headers);

        // A file without an action column is rejected here, before any line is read.
        actionIndex = headerIndexMap.getIndex("action");
        if (actionIndex == -1) {
            throw new Exception("Thesaurus change list file does not have an Action column.");
        }
    }

    @Override
    public void validateLine(String[] cells) throws Exception {
        // Delete lines skip the parent's ontology and node type parsing, so they need no valid
        // ontology cell.
        if (!isDeleteLine(cells)) {
            super.validateLine(cells);
        }

        if (actionIndex != -1 && actionIndex < cells.length) {
            String action = cells[actionIndex];
            if (!action.isEmpty() && !action.equalsIgnoreCase(DELETE_TOKEN)) {
                throw new Exception("Unrecognized action.");
            }
        }

    }

    @Override
    protected void addLine(String[] cells) throws Exception {
        if (isDeleteLine(cells)) {
            if (applyDeletes) {
                String concept = cells[0];
                // Only nodes in the Unknown nodeset are removed, so a concept with the same name
                // in another nodeset is kept.
                List nodes = thesaurus.getNodes(concept);
                if (nodes != null) {
                    for (OrgNode node : (List<OrgNode>) nodes) {
                        if (node.getContainer().getNodesetType() == NodesetType.Unknown) {
                            thesaurus.removeNode(node);
                        }
                    }
                }
            }
        } else {
            if (applyNonDeletes) {
                super.addLineValidated(cells, true);
            }
        }
    }

    private boolean isDeleteLine(String[] cells) {
        if (actionIndex == -1) return false;
        // A line too short to reach the action column counts as a non-delete line.
        if (actionIndex >= cells.length) return  false;
        return cells[actionIndex].equalsIgnoreCase(DELETE_TOKEN);
    }

    private Integer actionIndex;
    private boolean applyDeletes;
    private boolean applyNonDeletes;
    private static final String DELETE_TOKEN = "delete";
}
