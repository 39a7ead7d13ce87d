/*
 * Holds the display settings shared by network layers (edge, label and arrow flags, font size,
 * edge width, node size) and the LocationNetwork they draw, leaving locations, links and redrawing
 * to subclasses. The label, edge and font-step methods call refreshLayer at once, while the arrow,
 * width, size and plain font setters only store a value for the next refresh.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;

import java.util.ArrayList;

public abstract class AbstractNetworkLayer {

    public boolean edgeColor = false;
    public boolean showEdge = true;
    public boolean showLabel = true;
    public boolean showArrows = false;
    public int fontSize = 10;
    public int edgeWidth = 1;
    public int nodeSize = 3;
    public ArrayList<String> graphsToDisplay;
    protected LocationNetwork locationNetwork;

    /**
     * locationNetwork is not assigned in this class, so a subclass must set it before reset is
     * called.
     */
    public void reset() {
        locationNetwork.reset();
    }


    abstract public ArrayList<MetaLocation> getLocationOfInterests();
    abstract public ArrayList<MetaLocationEdge> getLocationOfInterestLinks();
    abstract public void refreshLayer();

    public void showLabels(boolean show) {
        showLabel = show;
        this.refreshLayer();
    }

    public void showEdges(boolean show) {
        showEdge = show;
        this.refreshLayer();
    }

    public void setShowArrows(boolean show) {
        showArrows = show;
    }

    /**
     * Adds a signed step, so -2 turns the default 10 into 8; no lower bound is applied, so
     * repeated negative steps can reach zero or below.
     */
    public void changeFontSize(int incrementor) {
        this.fontSize = this.fontSize + incrementor;
        refreshLayer();
    }

    protected int getEdgeWidth() {
        return edgeWidth;
    }

    protected void setEdgeWidth(int edgeWidth) {
        this.edgeWidth = edgeWidth;
    }

    protected int getNodeSize() {
        return nodeSize;
    }

    protected void setNodeSize(int nodeSize) {
        this.nodeSize = nodeSize;
    }

    protected int getFontSize() {
        return fontSize;
    }

    protected void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
