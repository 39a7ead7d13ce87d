/*
 * Holds the two endpoint nodes of a graph edge, its colour, a numeric value and an optional linked
 * metamatrix Edge, with no layout logic of its own. Colour lookups go to EdgeRenderer together
 * with the controller and both endpoints. The string value setter also writes the parsed value to
 * the linked Edge, so setEdge must come first. The float setter changes only the local value.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.DrawableController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * Represents a Edge.
 * Low level Edge data things, nothing touchgraph specific.
 *
 */
public class DrawableEdge<N extends DrawableNode> {

    /**
     * Colour styles naming whether an edge takes its source node's, its target node's or the
     * default colour.
     */
    public static final int SOURCE_NODE_EDGE_COLOR_STYLE = 0;
    public static final int TARGET_NODE_EDGE_COLOR_STYLE = 1;
    public static final int DEFAULT_EDGE_COLOR_STYLE = 2;

    public static Color DEFAULT_COLOR = Color.decode("#006090").brighter();

    public static final float DEFAULT_WIDTH = 0.25f;

    /**
     * One of the two nodes.
     */
    public N from;
    /**
     * One of the two nodes.
     */
    public N to;
    protected Color edgeColor = DEFAULT_COLOR;
    protected float edgeValue;
    protected Edge oraEdge;
    DrawableController controller;

    public DrawableEdge(N from, N to, DrawableController<N,? extends DrawableEdge<N>> controller) {
        this.from = from;
        this.to = to;
        this.controller = controller;
    }

    public N getFrom() {
        return this.from;
    }

    public N getTo() {
        return this.to;
    }

    public String getEdgeType() {
        return "double";
    }

    public boolean edgeTypeIsNumeric() {
        return true;
    }

    public float getEdgeValue() {
        return edgeValue;
    }

    public void setEdgeValue(String edgeValue) {

        // Float.valueOf throws NumberFormatException on text that does not parse, before any field
        // changes.
        float value = Float.valueOf(edgeValue);
        this.edgeValue = value;
        // Requires setEdge to have been called; this setter keeps the linked Edge in step, and the
        // float overload does not.
        oraEdge.setValue(value);
    }

    public void setEdgeValue(float value) {
        this.edgeValue = value;
    }

    public Color getCurrentColor() {
        return EdgeRenderer.getEdgeColor(this.edgeColor, false, controller, from, to);
    }

    /**
     * Is a self link.
     *
     * @return true if yes
     */
    public boolean isSelfLink() {
        // Reference identity: two distinct node objects with equal content are not a self link.
        return (this.from == this.to);
    }

    public Edge getEdge() {
        return oraEdge;
    }

    public void setEdge(Edge oraEdge) {
        this.oraEdge = oraEdge;
    }

    public List<String> getURLS() {
        List<String> arrayList = new ArrayList<String>();
        // Copies into a new list the URLs that both endpoint nodes share, using the intersection
        // from Commons Collections; if either endpoint has no URLs the result is empty.
        arrayList.addAll(ListUtils.intersection(to.getURLs(), from.getURLs()));
        return arrayList;

    }
}
