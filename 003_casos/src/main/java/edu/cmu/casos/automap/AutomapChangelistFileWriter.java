package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;

/**
 * Automap variant: the nodeset name column shows the node class derived from the change list, not
 * the container's ID.
 */
public class AutomapChangelistFileWriter extends ChangelistFileWriter {

    @Override
    protected String getNodesetName(final OrgNode node) {
        return this.getNodeClass(node);
    }

    @Override
    protected String getNodeClass(final OrgNode node) {
        OrganizationFactory.NodesetType nodeClass = ChangeList.getNodeClass(node);
        // Returns null when the change list has no class for the node, so the cell is left empty.
        return nodeClass == null ? null : nodeClass.getName();
    }

    protected boolean isolateNodePossibleMerge() {
        return true;
    }

    protected String getIsolateNewNodeClass(final OrgNode node) {
        return this.getNodeClass(node);
    }

    /**
     * Falls back to the derived class when no current class string was recorded.
     */
    protected String getIsolateCurrentNodeClass(final OrgNode node) {
        String s = ChangeList.getCurrentNodeClassString(node);
        if (s == null) {
            s = this.getNodeClass(node);
        }
        return s;
    }
}
