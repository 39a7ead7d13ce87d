/*
 * Factories for Boolean visibility rules over nodes. The two nodeset rules are local: they answer
 * true (add) or false (hide) only for nodes whose container is the given nodeset. They return null
 * for every other node and expose that nodeset's node list as the domain to visit. The show-all
 * and hide-all rules are global and give one fixed answer for every node.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Iterator;

public class NodeVisibilityRules {

    public static LocalRule<OrgNode, Boolean> createAddNodesetRule(final Nodeset nodeset) {
        LocalRule<OrgNode, Boolean> rule = new LocalRule<OrgNode, Boolean>() {
            public Boolean applyRule(OrgNode node) {
                // The rule returns null rather than false for a node outside the nodeset, so it
                // gives no answer for that node.
                if (ruleApplies(node)) return true;
                return null;
            }

            public boolean ruleApplies(OrgNode node) {
                // This is an identity comparison: the container must be this very Nodeset object,
                // not just an equal one.
                return nodeset == node.getContainer();
            }

            // The domain is the nodeset's own node list.
            public Iterator<OrgNode> getApplicableDomain() {
                return nodeset.getNodeList().iterator();
            }
        };

        return rule;
    }

    public static LocalRule<OrgNode, Boolean> createHideNodesetRule(final Nodeset nodeset) {
        LocalRule<OrgNode, Boolean> rule = new LocalRule<OrgNode, Boolean>() {
            public Boolean applyRule(OrgNode node) {
                // Mirror of the add rule: false for members of the nodeset and null for all other
                // nodes.
                if (ruleApplies(node)) return false;
                return null;
            }

            public boolean ruleApplies(OrgNode node) {
                return nodeset == node.getContainer();
            }

            public Iterator<OrgNode> getApplicableDomain() {
                return nodeset.getNodeList().iterator();
            }
        };
        return rule;
    }

    public static GlobalRule<OrgNode, Boolean> createShowAllRule() {
        GlobalRule<OrgNode, Boolean> rule = new GlobalRule<OrgNode, Boolean>() {
            public Boolean applyRule(OrgNode node) {
                return true;
            }
        };
        return rule;
    }

    public static GlobalRule<OrgNode, Boolean> createHideAllRule() {
        GlobalRule<OrgNode, Boolean> rule = new GlobalRule<OrgNode, Boolean>() {
            public Boolean applyRule(OrgNode node) {
                return false;
            }
        };
        return rule;
    }


}
