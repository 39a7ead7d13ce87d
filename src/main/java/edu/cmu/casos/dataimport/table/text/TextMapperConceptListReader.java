/*
 * Reads a headerless tab-separated concept list where each row holds an object id followed by
 * pairs of node id and nodeset type name. Each advance has parse clear and refill two parallel
 * lists with the accepted pairs of the current row, which the getters expose by index or as whole
 * lists.
 */
package edu.cmu.casos.dataimport.table.text;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.NodesetType;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextMapperConceptListReader extends AbstractTextMapperFileReader {

    private TextParsingOptions options;

    /**
     * Parallel to currentNodesetTypes: index i in both lists describes the same node, and both are
     * cleared and refilled by every parse.
     */
    private final List<String> currentNodeIds = new ArrayList<String>();
    private final List<NodesetType> currentNodesetTypes = new ArrayList<NodesetType>();
    private final Map<String, NodesetType> ontologyStringMap;

    public TextMapperConceptListReader(File file) throws Exception {
        super(file, false);
        // Keys are lowercased type names, so a lookup lowercases the type name before matching
        // it.
        ontologyStringMap = new THashMap<String, NodesetType>();

        for (NodesetType nodesetType: NodesetType.values()) {
            ontologyStringMap.put(nodesetType.getName().toLowerCase(), nodesetType);
        }
    }

    public TextParsingOptions getOptions() {
        return options;
    }

    public void setOptions(TextParsingOptions options) {
        this.options = options;
    }

    @Override
    protected boolean parse(String[] row) {
        boolean ok = false;
        currentNodeIds.clear();
        currentNodesetTypes.clear();
        // A valid row has odd length, meaning the id plus whole pairs; for example 5 cells give
        // the id plus two pairs, while 4 cells are rejected, which ends the advance loop.
        if (row != null && row.length % 2 == 1) {
            int cursor = 0;
            this.currentObjectId = row[cursor++];
            while (cursor + 1 < row.length) {
                String nodeId = row[cursor++];
                String ontologyStr = row[cursor++];
                // Pairs with an unknown type name or an empty node id are skipped, so the node
                // count can be smaller than the pair count.
                NodesetType nodesetType = ontologyStringMap.get(ontologyStr.toLowerCase());
                if (nodesetType != null && StringUtils.isNotEmpty(nodeId)) {
                    currentNodeIds.add(nodeId);
                    currentNodesetTypes.add(nodesetType);
                }
            }
            ok = true;
        }
        return ok;
    }

    public String getCurrentObjectId() {
        return currentObjectId;
    }

    public int getCurrentNodeCount() {
        return currentNodeIds.size();
    }

    public String getCurrentNodeId(int i) {
        return currentNodeIds.get(i);
    }

    public NodesetType getCurrentNodesetType(int i) {
        return currentNodesetTypes.get(i);
    }

    /**
     * Returns the internal list itself, which the next parse clears and refills.
     */
    public List<String> getCurrentNodeIds() { return currentNodeIds; }

    public List<NodesetType> getCurrentNodesetTypes() {
        return currentNodesetTypes;
    }
}
