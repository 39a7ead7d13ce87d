/*
 * Counts, per attribute id, how many values an import wrote, and checks those counts against the
 * nodeset size to find attributes that did not reach every node. The nodeset size is recorded when
 * the object is built, so getNumberOfNodesCreated can later report how much the nodeset grew.
 * Columns flagged as attributes start with a count of zero, so an attribute that never received a
 * value still appears in getPotentialErrorEntryList. incrementCount adds one per call, including
 * for ids that were never seeded.
 */
package edu.cmu.casos.dataimport.attributes;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data structure to track the number of times each attribute is imported.
 */
public class ImportAttributeStatistics {
    private final Nodeset nodeset;
    private final int originalNodesetSize;
    private final Map<String,Integer> attributeImportedValuesCount = new HashMap<String,Integer>();

    public ImportAttributeStatistics(Nodeset nodeset) {
        this.nodeset = nodeset;
        // Size at construction; nodes added later show up as the difference computed in
        // getNumberOfNodesCreated.
        originalNodesetSize = nodeset.size();
    }

    public ImportAttributeStatistics(Nodeset nodeset, List<TableColumn> columns) {
        this(nodeset);

        initializeAttributeIds(columns);
    }

    public void addAttributeId(String attributeId) {
        // put overwrites, so seeding an id that already has a count resets it to zero.
        attributeImportedValuesCount.put(attributeId, 0);
    }

    public void initializeAttributeIds(List<TableColumn> columns) {
        for (TableColumn column : columns) {
            if (column.isAttribute()) {
                this.addAttributeId(column.getAttributeName());
            }
        }
    }

    public int getNumberOfNodesCreated() {
        // For example, 10 nodes at construction and 14 now gives 4; if nodes were removed the
        // result can be negative.
        return nodeset.getSize() - originalNodesetSize;
    }

    public Set<Map.Entry<String,Integer>> getAttributeCountEntrySet() {
        return attributeImportedValuesCount.entrySet();
    }

    /**
     * A potential error is if an attribute was not successfully imported on all nodes.
     *
     * @return list of potential errors
     */
    public List<Map.Entry<String,Integer>> getPotentialErrorEntryList() {
        List<Map.Entry<String,Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>();
        int nodesetSize = getNodeset().getSize();
        for (Map.Entry<String,Integer> entry : getAttributeCountEntrySet()) {
            // An attribute counted 7 times on a 10-node nodeset is reported. The bar is the
            // current size, so nodes created during the import raise it.
            if (entry.getValue() < nodesetSize) {
                entryList.add(entry);
            }
        }
        return entryList;
    }

    public void incrementCount(String attributeId) {
        Integer current = attributeImportedValuesCount.get(attributeId);
        // Ids not seeded through addAttributeId start at 1 here instead of failing.
        if (current == null) {
            attributeImportedValuesCount.put(attributeId, 1);
        } else {
            attributeImportedValuesCount.put(attributeId, current+1);
        }
    }

    public Nodeset getNodeset() {
        return nodeset;
    }
}
