/*
 * Builds anonymous GlobalRule edge sizers: a constant 1.0, or each edge's value divided by a fixed
 * maximum.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;

public class EdgeSizeRules {
    public static GlobalRule<Edge, Double> createDefaultSizeRule() {
        return new GlobalRule<Edge, Double>() {
            public Double applyRule(Edge edge) {
                return 1.0;
            }
        };
    }

    public static GlobalRule<Edge, Double> createSizeByEdgeValueRule(final double maxValue) {
        return new GlobalRule<Edge, Double>() {
            public Double applyRule(Edge edge) {
                // Value 3 with maxValue 6 gives 0.5; values above maxValue give sizes over 1.
                return new Double(edge.getValue() / maxValue);
            }
        };
    }
}
