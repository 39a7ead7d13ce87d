/*
 * Global edge width rules: one gives every edge a width of 1.0, and the other uses the edge's own
 * value, so width follows edge weight.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;

public class EdgeSizeRules {

    public static GlobalRule<Edge,Double> createDefaultSizeRule() {
        return new GlobalRule<Edge,Double>() {
            @Override
            public Double applyRule(Edge object) {
                return new Double(1.0);
            }
        };
    }

    public static GlobalRule<Edge,Double> createSizeByEdgeValueRule() {
        return new GlobalRule<Edge,Double>() {
            @Override
            public Double applyRule(Edge object) {
                // Widens the edge's value to a Double, without any scaling.
                return new Double(object.getValue());
            }
        };
    }

}
