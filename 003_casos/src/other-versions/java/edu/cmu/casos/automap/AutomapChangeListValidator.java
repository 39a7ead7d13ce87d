/*
 * Decides whether a change list can be applied to an Automap meta-network, and flags isolate nodes
 * that would change nothing. isValidated runs its checks in a fixed order and returns false at the
 * first failure, so later checks such as merge components run only on lists that passed the
 * duplicate and conflict checks.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import java.util.List;
import java.util.Map;

public class AutomapChangeListValidator extends ChangeListValidator {

    /**
     * Duplicate IDs are compared ignoring case, so "Bob" and "bob" in two nodesets fail. An
     * exception while building or checking merge components is printed and counts as a failure;
     * exceptions from the other steps propagate.
     */
    @Override
    public boolean isValidated(final ChangeList cl) throws Exception {

        //Duplicate node IDs
        final Map<String, List<OrgNode>> mf = AutomapUtilities.findDuplicateNodeIds(cl.getMetaMatrix().getNodesets());

        if (!mf.isEmpty()) {
            return false;
        }

        //Duplicate nodeset types
        final Map<NodesetType, List<Nodeset>> md = AutomapUtilities.findDuplicateNodesetTypes(cl.getMetaMatrix().getNodesets());
        if (!md.isEmpty()) {
            return false;
        }

        final NodeStats stats = new NodeStats(cl);

        //Are there nodeclass modifications?
        final List<OrgNode> bad = this.validateNodeActions(stats, cl);
        if (!bad.isEmpty()) {
            return false;
        }

        if (!stats.getMergeConflictedNodes().isEmpty()) {
            return false;
        }

        if (!stats.getSplitConflictedNodes().isEmpty()) {
            return false;
        }

        final List<MergeComponent> comps;
        try {
            comps = this.computeMergeComponents(cl, true);

            //Do the merges fit?
            final List<Mismatch> bad2 = this.validateNodeMerges(cl, stats, comps);
            if (!bad2.isEmpty()) {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        //Are there deletions in the wrong place?
        final List<OrgNode> bad3 = this.validateNodeDeletes(cl);
        if (!bad3.isEmpty()) {
            return false;
        }

        //Are there type modifications in the wrong place?
        final List<OrgNode> bad4 = this.validateNodeTypes(cl);
        if (!bad4.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * True only when all four tests hold: the node is in an Unknown nodeset, is an isolate, and
     * has neither an action nor a node type.
     */
    public static boolean isNullOp(final NodeStats stats, final OrgNode n) {
        final NodesetType mc = n.getContainer().getNodesetType();
        if (mc != NodesetType.Unknown) {
            return false;
        }

        final NodeStatus stt = stats.getStatus(n);
        if (stt != NodeStatus.ISOLATE) {
            return false;
        }

        final ChangeListAction act = ChangeList.getNodeAction(n);
        if (act != ChangeListAction.NONE) {
            return false;
        }

        final MetaType type = ChangeList.getNodeType(n);
        if (type != MetaType.NONE) {
            return false;
        }

        return true;
    }
}
