package edu.cmu.casos.dataimport.attributes;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.List;

/**
 * The node matcher is some data caching to efficiently associate nodes in a nodeset from attributes in a table.
 */
public class NodeMatcher {    
    /**
     * Column indexes are boxed; using a matcher method whose index was never set fails with a
     * NullPointerException on unboxing.
     */
    private Integer matchNodeIdColumnIndex;
    private Integer matchNodeTitleColumnIndex;
    private String matchNodePropertyId;
    private Integer matchNodePropertyValueColumnIndex;

    public Integer getMatchNodeIdColumnIndex() {
        return matchNodeIdColumnIndex;
    }

    public void setMatchNodeIdColumnIndex(Integer matchNodeIdColumnIndex) {
        this.matchNodeIdColumnIndex = matchNodeIdColumnIndex;
    }

    public Integer getMatchNodeTitleColumnIndex() {
        return matchNodeTitleColumnIndex;
    }

    public void setMatchNodeTitleColumnIndex(Integer matchNodeTitleColumnIndex) {
        this.matchNodeTitleColumnIndex = matchNodeTitleColumnIndex;
    }

    public String getMatchNodePropertyId() {
        return matchNodePropertyId;
    }

    public void setMatchNodePropertyId(String matchNodePropertyId) {
        this.matchNodePropertyId = matchNodePropertyId;
    }

    public Integer getMatchNodePropertyValueColumnIndex() {
        return matchNodePropertyValueColumnIndex;
    }

    public void setMatchNodePropertyValueColumnIndex(Integer matchNodePropertyValueColumnIndex) {
        this.matchNodePropertyValueColumnIndex = matchNodePropertyValueColumnIndex;
    }

    /**
     * Get a node from the specifed nodeset matching the specified row from a table.
     * @param nodeset nodeset to search
     * @param row row strings
     * @return nodeId of matching node, null if not found
     */
    public String getMatchingNodeById(Nodeset nodeset, String[] row) {
        // An index past the row's length throws ArrayIndexOutOfBoundsException rather than
        // returning null.
        String id = row[matchNodeIdColumnIndex];
        return nodeset.containsNode(id) ? id : null;
    }

    /**
     * Get the nodeId that the specified row from a table is associated with. The
     * nodeset will be updated if the nodeId does not exist in the nodeset.
     *
     * @param nodeset nodeset to search
     * @param row row strings
     * @return nodeId of matching node, null if not found
     */
    public String getOrCreateMatchingNodeById(Nodeset nodeset, String[] row) {
        String nodeId = row[matchNodeIdColumnIndex];
        // Empty ids are rejected before touching the nodeset, so blank cells never create nodes.
        if (StringUtils.isEmpty(nodeId)) {
            return null;
        }
        if (!nodeset.containsNode(nodeId)) {
            // A failed add yields null, the same as an empty id, so callers cannot tell the two
            // apart.
            if (!nodeset.addNode(nodeId)) {
                return null;
            }
        }
        return nodeId;
    }

    /**
     * Get matching nodeIds from nodeset for specified row from a table.
     *
     * @param nodeset nodeset to search.
     * @param row row strings
     * @param matchingNodeIds matching nodeIds
     */
    public void getMatchingNodesByProperty(Nodeset nodeset, String[] row, List<String> matchingNodeIds) {
        // Uses the matcher's configured property id, which may be null if only the value column
        // was set.
        String value = row[matchNodePropertyValueColumnIndex];
        getMatchingNodesByProperty(nodeset,matchNodePropertyId,value,matchingNodeIds);
    }

    /**
     * Get matching nodeIds from the specified nodeset for the value of the
     * specified property.
     *
     * @param nodeset nodeset to search.
     * @param propertyId property to search
     * @param value value to match to
     * @param matchingNodeIds matching nodeIds found in search
     */    
    public void getMatchingNodesByProperty(Nodeset nodeset, String propertyId, String value, List<String> matchingNodeIds) {
        // A missing property means no matches, leaving the result list unchanged.
        LargeScaleProperty property = nodeset.getNodeProperty(propertyId);
        if (property != null) {
            for (int i=0; i<property.size(); i++) {
                // Each node may hold several values; a node is added once per matching value, so
                // duplicates can appear in the list.
                for (String propertyValue : (List<String>) (List) property.getStringValues(i)) {
                    // A null value never matches, since equalsIgnoreCase returns false for null.
                    if (propertyValue.equalsIgnoreCase(value)) {
                        // Assumes property index i and node index i refer to the same node.
                        matchingNodeIds.add(nodeset.getNodeId(i));
                    }
                }
            }
        }
    }
}
