/*
 * Static factories build anonymous rule objects that give each Edge a Boolean verdict, or null
 * where a rule does not apply. The verdict depends on which graph owns the edge, on whether
 * matching links exist in other graphs, or on the edge's weight. The local rules also offer a
 * domain of edges to visit, and they set a dirty bit whenever ruleApplies runs; callers read it
 * with isDirtyBitTriggered and clear it with resetDirtyBit. Every rule serializes as a ruleclass
 * element by calling startElement, then writeContents for its property children, then endElement,
 * and that order keeps the XML well formed.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.toolbar.EdgeFilterToolbar;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

public class EdgeVisibilityRules {


    /**
     * Marks an edge true only when both graphs hold a link between its source and target nodes: an
     * alpha edge from a to b gives true if beta also links a to b, and false otherwise. Edges
     * owned by neither graph get false.
     */
    public static LocalRule<Edge, Boolean> createNetworkIntersectRule(final Graph alphaGraph, final Graph betaGraph) {
        return new LocalRule<Edge, Boolean>() {
            // Set by every ruleApplies call, and so by every applyRule call, and cleared only
            // through resetDirtyBit; each local rule below repeats this field pattern.
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Boolean applyRule(Edge o) {
                if (ruleApplies(o)) {
                    // Ownership is tested by reference identity, not equals, so an equal but
                    // distinct Graph instance counts as a different graph.
                    if ((o.getGraph() != alphaGraph) && (o.getGraph() != betaGraph)) {
                        return false;
                    }

                    OrgNode source = o.getSourceNode();
                    OrgNode target = o.getTargetNode();

                    // A null from getLink is treated as no link between this node pair in that
                    // graph.
                    Edge betaLink = betaGraph.getLink(source, target);
                    Edge alphaLink = alphaGraph.getLink(source, target);

                    if ((betaLink != null) && (alphaLink != null)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return null;
                }
            }

            public boolean ruleApplies(Edge edge) {
                this.dirtyBit = true;
                return true;
            }

            // Only alpha's edges are offered for evaluation, although applyRule also accepts edges
            // owned by beta.
            public Iterator<Edge> getApplicableDomain() {
                return alphaGraph.getEdges().iterator();
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilityNetworkIntersectRule\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            // Both graph ids are written, so the two operands of the intersection are stored with
            // the rule.
            public void writeContents(Writer s) throws IOException {
                s.write("<property id=\"graphA\" value=\"" + alphaGraph.getId() + "\"/>");
                s.write("<property id=\"graphB\" value=\"" + betaGraph.getId() + "\"/>");
            }
        };
    }


    
        /**
         * Gives true to an edge when no competing graph links its source to its target. A host
         * edge from a to b stays true unless a competing graph also has a to b. With an empty
         * competing list every applicable edge is true, and edges outside the host and competing
         * graphs get null.
         */
        public static LocalRule<Edge, Boolean> createSymmetricDifferenceRule(final Graph hostGraph, final List<Graph> competingGraphs) {
        return new LocalRule<Edge, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Boolean applyRule(Edge o) {
                if (ruleApplies(o)) {
                    OrgNode source = o.getSourceNode();
                    OrgNode target = o.getTargetNode();

                    // Returns at the first competing graph with a matching link, so graph order
                    // changes how many lookups run but not the result.
                    for (Graph g : competingGraphs) {
                        Edge e = g.getLink(source, target);
                        if (e != null) {
                            return false;
                        }
                    }

                    return true;
                }
                return null;
            }

            public boolean ruleApplies(Edge o) {
                this.dirtyBit = true;
                // Applies to edges owned, by reference identity, by the host or by any competing
                // graph; after a match the loop keeps iterating but no longer changes the result.
                boolean applies = (o.getGraph() == hostGraph);
                for (Graph g : competingGraphs) {
                    if (!applies) {
                        applies = (o.getGraph() == g);
                    }
                }
                return applies;
            }

            // The domain is the host graph's edges only, though ruleApplies also accepts edges of
            // the competing graphs.
            public Iterator<Edge> getApplicableDomain() {
                return hostGraph.getEdges().iterator();
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilitySymmetricDifferenceRule\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                // Only the host graph's id is written; the competing graphs are not recorded in
                // the serialized form.
                s.write("<property id=\"graph\" value=\"" + hostGraph.getId() + "\"/>");
            }
        };
    }



    /**
     * Gives true to each edge of the given graph and null, meaning no verdict, to edges of any
     * other graph.
     */
    public static LocalRule<Edge, Boolean> createShowGraphRule(final Graph graph) {
        return new LocalRule<Edge, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Boolean applyRule(Edge e) {
                if (ruleApplies(e)) {
                    return true;
                }
                return null;
            }

            public boolean ruleApplies(Edge e) {
                this.dirtyBit = true;
                return (e.getGraph() == graph);
            }

            public Iterator<Edge> getApplicableDomain() {
                return graph.getEdges().iterator();
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilityShowGraphRule\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                s.write("<property id=\"graph\" value=\"" + graph.getId() + "\"/>");
            }
        };
    }

    public static LocalRule<Edge, Boolean> createByLinkWeightRule(final double weight, final EdgeFilterToolbar.EdgeCull operation) {
        return new LocalRule<Edge, Boolean>() {

            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilityByLinkWeight\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                s.write("<property id=\"weight\" value=\"" + weight + "\"/>");
                // Any operation other than GreaterThan or LessThan, including null, is written as
                // EqualTo.
                if (operation == EdgeFilterToolbar.EdgeCull.GreaterThan) {
                    s.write("<property id=\"operation\" value=\"GreaterThan\"/>");
                } else if (operation == EdgeFilterToolbar.EdgeCull.LessThan) {
                    s.write("<property id=\"operation\" value=\"LessThan\"/>");
                } else {
                    s.write("<property id=\"operation\" value=\"EqualTo\"/>");
                }
            }

            // true when the edge fails the weight condition and must be culled
            public Boolean applyRule(Edge e) {
                // Unlike the other local rules, applyRule does not call ruleApplies, so it neither
                // sets the dirty bit nor returns null. For weight 2.0 with GreaterThan, an edge
                // valued 3.0 gives false and one valued 2.0 gives true.
                boolean mustCull = false;
                if (operation == EdgeFilterToolbar.EdgeCull.GreaterThan) {
                    if (e.getValue() > weight) {
                        mustCull = false;
                    } else {
                        mustCull = true;
                    }
                } else if (operation == EdgeFilterToolbar.EdgeCull.EqualTo) {
                    // Exact double comparison: only a value exactly equal to the weight is kept,
                    // so 2.0000001 against 2.0 is culled.
                    if (e.getValue() == weight) {
                        mustCull = false;
                    } else {
                        mustCull = true;
                    }
                } else {
                    // Reached for LessThan and for any other value that is not GreaterThan or
                    // EqualTo; these keep only edges strictly below the weight.
                    if (e.getValue() < weight) {
                        mustCull = false;
                    } else {
                        mustCull = true;
                    }
                }
                return mustCull;
            }

            public boolean ruleApplies(Edge e) {
                this.dirtyBit = true;
                return true;
            }
        };
    }





    /**
     * Returns the fixed showEdge flag for edges of the given graph and null for all others, so one
     * factory builds both show and hide rules for a graph.
     */
    public static LocalRule<Edge, Boolean> createByGraphRule(final Graph graph, final boolean showEdge) {
        return new LocalRule<Edge, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Boolean applyRule(Edge e) {
                if (ruleApplies(e)) {
                    return showEdge;
                }
                return null;
            }

            public boolean ruleApplies(Edge e) {
                this.dirtyBit = true;
                return e.getGraph() == graph;
            }


            // A fixed label that includes neither the graph nor the flag.
            public String toString() {
                return "by Graph Rule";
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilityByGraph\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                s.write("<property id=\"graph\" value=\"" + graph.getId() + "\"/>");
                s.write("<property id=\"showedge\" value=\"" + showEdge + "\"/>");
            }
        };
    }


    /**
     * Gives true to every edge with no applicability test or dirty bit, and writes an empty
     * ruleclass element with no properties.
     */
    public static GlobalRule<Edge, Boolean> createShowAllRule() {
        return new GlobalRule<Edge, Boolean>() {
            public Boolean applyRule(Edge edge) {
                return true;
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilityShowAll\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
            }
        };
    }

    /**
     * Counterpart of the show-all rule: false for every edge, also serialized without properties.
     */
    public static GlobalRule<Edge, Boolean> createHideAllRule() {
        return new GlobalRule<Edge, Boolean>() {
            public Boolean applyRule(Edge edge) {
                return false;
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"EdgeVisibilityHideAll\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
            }
        };
    }


}
