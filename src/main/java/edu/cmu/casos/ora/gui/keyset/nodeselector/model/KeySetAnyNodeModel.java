/*
 * Key-set model whose items are Integer positions in one flat sequence of nodes spanning several
 * nodesets in order. setNodesets flattens the nodesets into two parallel arrays, so an item
 * indexes straight into its nodeset and node id. getItem maps the reverse direction by summing
 * nodeset sizes, and getSelectedOrgNodes turns the selected positions into OrgNode objects.
 */
package edu.cmu.casos.ora.gui.keyset.nodeselector.model;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeySetAnyNodeModel extends AbstractKeySetNodeModel<Integer> {
    private final List<Nodeset> itemNodesets = new ArrayList();
    /**
     * Parallel to nodeIds: position i gives node i's nodeset and its id.
     */
    private Nodeset[] nodesets;
    private String[] nodeIds;

    public KeySetAnyNodeModel() {
    }

    public void setNodeset(Nodeset nodeset) {
        this.setNodesets(Arrays.asList(nodeset));
    }

    public void setNodesets(List<Nodeset> nodesets) {
        this.itemNodesets.clear();
        this.itemNodesets.addAll(nodesets);
        int size = 0;

        // The first pass only sums sizes to allocate the arrays. With nodesets of sizes 3 and 2
        // there are 5 slots: items 0 to 2 belong to the first and items 3 to 4 to the second.
        for(Nodeset nodeset : nodesets) {
            size += nodeset.getSize();
        }

        this.nodesets = new Nodeset[size];
        this.nodeIds = new String[size];
        int i = 0;

        for(Nodeset nodeset : nodesets) {
            for(String nodeId : (List<String>) (List) nodeset.getNodeIds()) {
                this.nodesets[i] = nodeset;
                this.nodeIds[i] = nodeId;
                ++i;
            }
        }

    }

    public void reset() {
        super.reset();
        this.itemNodesets.clear();
        // After reset the arrays are null, so getNodeset and getNodeId throw until setNodesets is
        // called again.
        this.nodesets = null;
        this.nodeIds = null;
    }

    public List<IPropertyIdentity> getPropertyNames() {
        List<IPropertyIdentity> columns = super.getPropertyNames();
        columns.add(CLASS_ID);
        columns.add(CLASS_TYPE);
        return columns;
    }

    public Nodeset getNodeset(Integer item) {
        // A null item, or one outside the array range, throws.
        return this.nodesets[item];
    }

    public String getNodeId(Integer item) {
        return this.nodeIds[item];
    }

    /**
     * Adds the sizes of the nodesets before the match, then the node's index within it. For a node
     * at index 1 of the second nodeset, after a first nodeset of size 3, the item is 4. Nodesets
     * are matched by identity (==), and null is returned when none matches.
     */
    public Integer getItem(Nodeset nodeset, String nodeId) {
        int item = 0;
        boolean found = false;

        for(Nodeset itemNodeset : this.itemNodesets) {
            if (itemNodeset == nodeset) {
                item += itemNodeset.getNodeIndex(nodeId);
                found = true;
                break;
            }

            item += itemNodeset.size();
        }

        return found ? item : null;
    }

    public OrgNode getItemAsOrgNode(Integer item) {
        Nodeset nodeset = this.getNodeset(item);
        if (nodeset != null) {
            String nodeId = this.getNodeId(item);
            if (nodeId != null) {
                return new OrgNode(nodeId, nodeset);
            }
        }

        return null;
    }

    public List<OrgNode> getSelectedOrgNodes() {
        List<OrgNode> orgNodes = new ArrayList();

        // Items with no nodeset or no node id are left out of the result.
        for(Integer item : this.getSelectedItems()) {
            OrgNode orgNode = this.getItemAsOrgNode(item);
            if (orgNode != null) {
                orgNodes.add(orgNode);
            }
        }

        return orgNodes;
    }
}
