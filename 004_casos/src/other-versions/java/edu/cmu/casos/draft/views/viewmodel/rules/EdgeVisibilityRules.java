/*
 * Builds edge visibility rules. The local rules match edges whose getGraph() is the given graph,
 * and the global rules show or hide every edge. The local rules return null for edges of other
 * graphs, so an enclosing rule decides those edges.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.gis.util.ViewModelUtilities;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;

import java.util.Iterator;

public class EdgeVisibilityRules {
    public static LocalRule<Edge,Boolean> createShowGraphRule(final Graph graph) {
        return new LocalRule<Edge,Boolean>() {
            public Boolean applyRule(Edge object) {
                if (ruleApplies(object)) {
                    return true;
                }
                return null;
            }

            public boolean ruleApplies(Edge object) {
                // Compared by reference, so an edge only matches when its graph is this very Graph
                // object.
                return object.getGraph() == graph;
            }

            /**
             * Get an iterator of the domain of objects for which this rule will apply.
             */
            public Iterator<Edge> getApplicableDomain() {
                return ViewModelUtilities.getEdgeIterator(graph);
            }
        };
    }

    /**
     * Unlike createShowGraphRule, a matching edge gets showEdge, so this rule can hide a graph's
     * edges as well as show them.
     */
    public static LocalRule<Edge,Boolean> createByGraphRule(final Graph graph, final boolean showEdge) {
        return new LocalRule<Edge,Boolean>() {
            public Boolean applyRule(Edge object) {
                if (ruleApplies(object)) {
                    return showEdge;
                }
                return null;
            }

            public boolean ruleApplies(Edge object) {
                return object.getGraph() == graph;
            }


            @Override
            public String toString() {
                return "by Graph Rule";
            }
        };
    }

    /**
     * This is the default rule behind ViewProperty.EDGE_VISIBILITY.
     */
    public static GlobalRule<Edge,Boolean> createShowAllRule() {
        return new GlobalRule<Edge,Boolean>() {
            @Override
            public Boolean applyRule(Edge object) {
                return true;
            }
        };
    }

    public static GlobalRule<Edge,Boolean> createHideAllRule() {
        return new GlobalRule<Edge,Boolean>() {
            @Override
            public Boolean applyRule(Edge object) {
                return false;
            }
        };
    }
}
