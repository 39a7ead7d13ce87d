/*
 * Plain holder for a node's nodeset id, nodeset type and node id, built from a node, a nodeset, a
 * nodeset plus id, or a type plus id. None of the constructors sets metaType.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

public class NodeInfo {
    public String nodesetId;
    public NodesetType nodesetType;
    public String id;
    public AutomapConstants.MetaType metaType;

    public NodeInfo() {
    }

    public NodeInfo(OrgNode node) {
        this.nodesetId = node.getContainer().getId();
        this.nodesetType = node.getContainer().getNodesetType();
        this.id = node.getId();
    }

    public NodeInfo(Nodeset nodeset) {
        this.nodesetId = nodeset.getId();
        this.nodesetType = nodeset.getNodesetType();
    }

    public NodeInfo(NodesetType type, String id) {
        // The nodeset id comes from the enum constant's name, lower-cased, so Unknown gives
        // "unknown".
        this.nodesetId = type.name().toLowerCase();
        this.nodesetType = type;
        this.id = id;
    }

    public NodeInfo(Nodeset nodeset, String id) {
        this.nodesetId = nodeset.getId();
        this.nodesetType = nodeset.getNodesetType();
        this.id = id;
    }
}
