package edu.cmu.casos.visualizer.touchgraph.mirror;

import java.awt.Color;

/**
 * How a node looks in one mirror panel; a value left null falls back to the node's own.
 */
public class MirrorNodeProfile {
    /**
     * Null until set, like every field here.
     */
    private Color backgroundColor;
    private Color borderColor;
    /**
     * Integer rather than int, so that null can mean the node's own size.
     */
    private Integer size;

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
