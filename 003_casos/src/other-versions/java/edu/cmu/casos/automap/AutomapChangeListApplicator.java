/*
 * Applies a change list in which isolates are merged across nodesets, with correspondence found by
 * an identical node ID in any nodeset.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

/**
 * Applies a change list, merging isolate nodes across all nodesets.
 */
public class AutomapChangeListApplicator extends ChangeListApplicator {

    /** {@inheritDoc} */
    @Override
    protected void applyIsolates(ChangeList cl, MetaMatrix mm) throws Exception {
        final AllCorrespondingNodes fm = new AllCorrespondingNodes(mm);

        final List<OrgNode> all = cl.getIsolateNodes();

        for (OrgNode n : all) {
            applyMerge(n, n, mm, fm); //Merge each isolate into itself
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void getAllCorrespondingNodes(final OrgNode node,
            final MetaMatrix mm,
            final List<OrgNode> result) {
        // Cleared first so callers can reuse the list. Each nodeset contributes at most one node,
        // and nodesets lacking the ID are skipped.
        result.clear();
        for (Nodeset ns : mm.getNodesets()) {
            final OrgNode corres = ns.getNode(node.getId());
            if (corres == null) {
                continue;
            }
            result.add(corres);
        }
    }

}
