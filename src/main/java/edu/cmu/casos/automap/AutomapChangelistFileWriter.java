/*
 * Changelist writer that labels nodes by the node class string the change list stores, and uses
 * that string for both the nodeset ID and the node class.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.OrgNode;

public class AutomapChangelistFileWriter extends ChangelistFileWriter {

    @Override
    protected String getNodesetId(final OrgNode node) {
        return this.getNodeClass(node);
    }

    @Override
    protected String getNodeClass(final OrgNode node) {
        return ChangeList.getNodeClassString(node);
    }

    /**
     * Isolate rows are always treated as possible merges.
     */
    protected boolean isolateNodePossibleMerge() {
        return true;
    }

    protected String getIsolateNewNodeClass(final OrgNode node) {
        return this.getNodeClass(node);
    }

    protected String getIsolateCurrentNodeClass(final OrgNode node) {
        String s = ChangeList.getNodeClassString(node);
        if (s == null) {
            s = this.getNodeClass(node);
        }
        return s;
    }
}
