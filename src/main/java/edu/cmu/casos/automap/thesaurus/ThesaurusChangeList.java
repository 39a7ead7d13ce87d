/*
 * Keeps a thesaurus change list in memory: change lines are indexed by their conceptFrom and
 * conceptTo, and delete lines are kept alongside a case-insensitive set of the concepts to delete.
 * setColumnIndexMap should be called before delete lines are added, because it finds the column
 * that addDeleteLine marks with the delete token.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.ColumnIndexMap;
import edu.cmu.casos.metamatrix.AsciiLowercase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ThesaurusChangeList {
    private ColumnIndexMap columnIndexMap = new ColumnIndexMap();
    /**
     * This stays -1 until setColumnIndexMap runs; while it is -1, delete lines are stored without
     * marking their action cell.
     */
    private int actionIndex = -1;
    /**
     * Both concept indexes are HashMaps and so match exact case, unlike nodesToDelete, which
     * ignores ASCII case.
     */
    private final Map<String, Integer> fromConceptLineIndexMap = new HashMap<String, Integer>();
    private final Map<String, Integer> toConceptLineIndexMap = new HashMap<String, Integer>();
    private final Set<String> nodesToDelete = new TreeSet<String>(AsciiLowercase.createStringComparator());

    /**
     * Lines are stored as copies, so a caller that reuses its cell array cannot change them
     * afterwards.
     */
    private List<String[]> changeLines = new ArrayList<String[]>();
    private List<String[]> deleteLines = new ArrayList<String[]>();

    public void setColumnIndexMap(ColumnIndexMap columnIndexMap) {
        this.columnIndexMap = columnIndexMap;
        this.actionIndex = this.columnIndexMap.getIndex("delete");
    }

    public ColumnIndexMap getColumnIndexMap() {
        return columnIndexMap;
    }

    public boolean isNodeToDelete(final String concept) {
        return nodesToDelete.contains(concept);
    }

    public List<String[]> getChangeLines() {
        return changeLines;
    }

    public List<String[]> getDeleteLines() {
        return deleteLines;
    }

    public void addNodeToDelete(final String concept) {
        nodesToDelete.add(concept);
    }

    public String[] getFromChangeLine(final String concept) {
        final Integer lineIndex = fromConceptLineIndexMap.get(concept);
        if (lineIndex == null) return null;
        return changeLines.get(lineIndex);
    }


    public String[] getToChangeLine(final String concept) {
        final Integer lineIndex = toConceptLineIndexMap.get(concept);
        if (lineIndex == null) return null;
        return changeLines.get(lineIndex);
    }

    public void addChangeLine(final String[] line) {
        final String conceptFrom = line[0];
        final String conceptTo = line[1];
        // Only the first line for a given conceptFrom is kept and later duplicates are ignored
        // entirely; if two kept lines share a conceptTo, the later one wins the to-lookup.
        if (fromConceptLineIndexMap.get(conceptFrom) == null) {
            final int size = changeLines.size();
            fromConceptLineIndexMap.put(conceptFrom, size);
            toConceptLineIndexMap.put(conceptTo, size);
            changeLines.add(Arrays.copyOf(line, line.length));
        }
    }

    public void addDeleteLine(final String[] line) {
        final String concept = line[0];
        // A repeat delete, even in different case, is ignored, so each concept yields at most one
        // delete line.
        if (!isNodeToDelete(concept)) {
            addNodeToDelete(concept);
            final String[] copy = Arrays.copyOf(line, line.length);
            // The stored copy's action cell is overwritten with "delete", whatever the source line
            // held there.
            if(this.actionIndex!=-1) copy[this.actionIndex] = DELETE_TOKEN;
            this.deleteLines.add(copy);
        }
    }

    private static final String DELETE_TOKEN = "delete";
}
