/*
 * Factory methods that build edge color rules. The local rules color an edge by graph membership,
 * by a per-edge map, by a weight gradient or by an attached node's color, and there is also a
 * fixed-color global default. Each local rule's applyRule checks its own ruleApplies first and
 * returns null when it does not apply, so an enclosing rule can fall through to others. Several
 * factories return null instead of a rule when given a null graph, null colors or an empty map.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.awt.Color;
import java.util.HashMap;

public class EdgeColorRules {

    public static LocalRule<Edge,Color> createColorByGraphRule(final Graph graph, final Color color) {
        if (graph == null) {
            return null;
        }

        return new LocalRule<Edge,Color>() {
            public Color applyRule(Edge edge) {
                if (ruleApplies(edge)) {
                    return color;
                }
                return null;
            }

            public boolean ruleApplies(Edge edge) {
                // Membership is decided entirely by Graph.containsEdge; the color is the same for
                // every matching edge.
                return graph.containsEdge(edge);
            }
        };
    }

    public static LocalRule<Edge,Color> createColorByIndividualEdges(final HashMap<Edge,Color> edgeColorMap) {
        // A null or empty map gives no rule at all, rather than a rule that never applies.
        if (edgeColorMap == null || edgeColorMap.keySet().size() == 0) {
            return null;
        }

        return new LocalRule<Edge,Color>() {
            public Color applyRule(Edge edge) {
                if (ruleApplies(edge)) {
                    return edgeColorMap.get(edge);
                }
                return null;
            }

            public boolean ruleApplies(Edge edge) {
                return edgeColorMap.keySet().contains(edge);
            }
        };
    }

    public static LocalRule<Edge,Color> createColorByWeightGradient(final Color minColor, final Color maxColor, final float maxFloat) {
        if (minColor == null || maxColor == null) {
            return null;
        }

        return new LocalRule<Edge,Color>() {
            public Color applyRule(Edge edge) {
                if (ruleApplies(edge)) {
                    int r1 = minColor.getRed();
                    int g1 = minColor.getGreen();
                    int b1 = minColor.getBlue();

                    int r2 = maxColor.getRed();
                    int g2 = maxColor.getGreen();
                    int b2 = maxColor.getBlue();

                    float r = r2 - r1;
                    float g = g2 - g1;
                    float b = b2 - b1;

                    // percent is the edge value as a fraction of maxFloat, and each channel is
                    // interpolated linearly between the two colors. For example, a min red of 0, a
                    // max red of 200, an edge value of 5 and a maxFloat of 10 give a red of 0 +
                    // 0.5 * 200 = 100.
                    float percent = edge.getValue()/maxFloat;

                    return new Color((int)(r1+percent*r),(int)(g1+percent*g),(int)(b1+percent*b));
                }
                return null;
            }

            // Applies to every edge, so in a ComplexRule override list it is always chosen before
            // any rule added earlier.
            public boolean ruleApplies(Edge edge) {
                return true;
            }
        };
        
    }

    public static LocalRule<Edge,Color> createColorByAttachedNode(final HashMap<Edge,DrawableNode> edgeColorMap) {
        if (edgeColorMap == null || edgeColorMap.keySet().size() == 0) {
            return null;
        }

        return new LocalRule<Edge,Color>() {
            public Color applyRule(Edge edge) {
                if (ruleApplies(edge)) {
                    // The color is read from the mapped DrawableNode on each call, not fixed when
                    // the rule is built.
                    return edgeColorMap.get(edge).getColor();
                }
                return null;
            }

            public boolean ruleApplies(Edge edge) {
                return edgeColorMap.keySet().contains(edge);
            }
        };
    }

    public static LocalRule<Edge,Color> createColorByDefault() {
        return new LocalRule<Edge,Color>() {
            public Color applyRule(Edge object) {
                if (ruleApplies(object)) {
                    // Gives the same color as createDefaultColorRule, but as a LocalRule that
                    // applies to every edge.
                    return Color.decode("#006090").brighter();
                }
                return null;
            }

            public boolean ruleApplies(Edge object) {
                return true;
            }
        };
    }

    /**
     * This is the default rule behind ViewProperty.EDGE_COLOR.
     */
    public static GlobalRule<Edge,Color> createDefaultColorRule() {
        return new GlobalRule<Edge,Color>() {
            @Override
            public Color applyRule(Edge object) {
                return Color.decode("#006090").brighter();
            }
        };
    }

}
