package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.visualizer.DrawableController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;

public class DrawableEdge<N extends DrawableNode> {
    public static final int SOURCE_NODE_EDGE_COLOR_STYLE = 0;
    public static final int TARGET_NODE_EDGE_COLOR_STYLE = 1;
    public static final int DEFAULT_EDGE_COLOR_STYLE = 2;
    
    /**
     * Not final, so it can be reassigned; edges copy it only when they are created.
     */
    public static Color DEFAULT_COLOR = Color.decode("#006090").brighter();
    public static final float DEFAULT_WIDTH = 0.25f;

    public N from;
    public N to;

    protected Color edgeColor = DEFAULT_COLOR;
    protected float edgeValue;

    protected Edge oraEdge;
    DrawableController controller;

    public DrawableEdge(N from, N to, DrawableController<N, ? extends DrawableEdge<N>> controller) {
        this.from = from;
        this.to = to;
        this.controller = controller;

    }

    public N getFrom() {
        return from;
    }

    public N getTo() {
        return to;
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

    public void setEdgeValue(String value) {
        // Throws NumberFormatException on bad text, before any field is changed.
        float val = Float.valueOf(value);
        this.edgeValue = val;
        // Needs an ORA edge to be set first; the float overload updates only this object.
        oraEdge.setValue(val);
    }

    public void setEdgeValue(float value) {
        this.edgeValue = value;
    }

    public Color getCurrentColor() {
        // The final color depends on the controller's style and the end nodes, not only on
        // edgeColor.
        return EdgeRenderer.getEdgeColor(edgeColor, false, controller, from, to);
    }
    
    public boolean isSelfLink() {
        // TODO: should we care if this is a dupe of addLink logic?
        return (from == to);
    }
    
    /**
     * Returns the ORA edge associated with this visualization edge.
     * @return the ORA edge, or null if none is set.
     */
    public Edge getEdge() {
        return oraEdge;
    }
    
    public void setEdge(Edge oraEdge) {
        this.oraEdge = oraEdge;
    }

    /**
     * Returns the document urls of this edge plus the urls shared by both of its nodes.
     * @return The list of urls.
     */
    public List<String> getURLS() {
        List<String> urls = new ArrayList<String>();
        if (oraEdge != null) {
            for (Property p : oraEdge.getPropertyList()) {
                if (p.getType().equalsIgnoreCase("document")) {
                    urls.add(p.getValue());
                }
            }
        }
        // Add urls from nodes.
        urls.addAll(ListUtils.intersection(to.getURLs(), from.getURLs()));
        return urls;
    }
}
