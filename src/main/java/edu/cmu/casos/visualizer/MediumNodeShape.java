/*
 * An abstract Polygon that subclasses draw at a point with border and fill colors, tagged with a
 * caller-set node type string.
 */
package edu.cmu.casos.visualizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

public abstract class MediumNodeShape extends Polygon {
    public abstract void draw(Graphics2D g2D, int x, int y, Color borderColor, Color fillColor, boolean resize);

    /** The node type the shape was made for. */
    private String nodeType;

    /**
     * Returns null until setNodeType has been called.
     */
    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }
}
