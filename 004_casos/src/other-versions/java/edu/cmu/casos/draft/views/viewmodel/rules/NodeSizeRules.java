/*
 * Factories for node size rules. There is a constant default of 1.0, two rules that parse a node's
 * string property into a double, and a LocalRule that gives a fixed size to one chosen node.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.OrgNode;

public class NodeSizeRules {

    public static GlobalRule<OrgNode, Double> createDefaultSizeRule() {
        return new GlobalRule<OrgNode, Double>() {
            public Double applyRule(OrgNode node) {
                return 1.0;
            }
        };
    }

    public static GlobalRule<OrgNode, Double> createSizeNodesByPropertyRule(final String propertyName) {
        return new GlobalRule<OrgNode, Double>() {
            public Double applyRule(OrgNode node) {
                // A missing property gives 0.0. Otherwise the text is parsed, so "2.5" gives 2.5,
                // and a non-numeric value such as "big" throws NumberFormatException out of
                // applyRule.
                String propertyValue = node.getPropertyValue(propertyName);
                if (propertyValue == null) {
                    return 0.0;
                } else {
                    return new Double(propertyValue);
                }
            }
        };
    }

    public static GlobalRule<OrgNode, Double> createSizeNodesByMeasureRule(final String measureId) {
        return new GlobalRule<OrgNode, Double>() {
            public Double applyRule(OrgNode node) {
                // The measure id is used here as a property name, so the size comes from the
                // node's string property of that name and not from getNewMeasure. Parsing follows
                // the same rules as the property rule above.
                String propertyValue = node.getPropertyValue(measureId);
                if (propertyValue == null) {
                    return 0.0;
                } else {
                    return new Double(propertyValue);
                }
            }
        };
    }

    public static LocalRule<OrgNode, Double> createSizeNodesByNodeRule(final OrgNode node, final double size) {
        return new LocalRule<OrgNode, Double>() {

            // The parameter named node in the methods below hides the factory argument, so the
            // chosen node is kept under a different name.
            private OrgNode keyNode = node;
            private double returnSize = size;

            public Double applyRule(OrgNode node) {
                return returnSize;
            }

            public boolean ruleApplies(OrgNode node) {
                // The match uses OrgNode.equals. applyRule does not check it and returns
                // returnSize for any node it is given.
                return keyNode.equals(node);
            }
        };
    }

}
