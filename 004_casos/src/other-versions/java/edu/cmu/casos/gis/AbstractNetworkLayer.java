/*
 * Base for map layers that draw a location network, holding public display settings (edge colour,
 * edges, labels, arrows, font size, edge width, node size) that subclasses read when they redraw.
 * The toggles and the font-size change store the new value and then call the subclass's
 * refreshLayer so the change shows at once.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;

import java.util.ArrayList;

public abstract class AbstractNetworkLayer{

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
	 * Subclasses supply the locations and links to draw, which are expected to come from the
	 * protected locationNetwork.
	 */
	public abstract ArrayList<MetaLocation> getLocationOfInterests();
	public abstract ArrayList<MetaLocationEdge> getLocationOfInterestLinks(); 
	
	public abstract void refreshLayer();
	
	public void showLabels(boolean check){
		this.showLabel = check;
		this.refreshLayer();
	}
	
	public void showEdges(boolean check){
		this.showEdge = check;
		this.refreshLayer();
	}
	
	/**
	 * Only stores the flag; unlike the other toggles it calls no refreshLayer, so arrows change on
	 * the next refresh.
	 */
	public void setShowArrows(boolean showArrows){
		this.showArrows = showArrows;
	}
	/**
	 * Adds a signed step rather than setting a size, e.g. 10 with change -2 gives 8; no lower
	 * bound is applied.
	 */
	public void changeFontSize(int change){
		this.fontSize += change;
		this.refreshLayer();
	}
	
	protected int getEdgeWidth() {
		return edgeWidth;
	}

	protected void setEdgeWidth(int tieMovement) {
		this.edgeWidth = tieMovement;
	}
	protected int getNodeSize() {
		return nodeSize;
	}

	protected void setNodeSize(int nodeMovement) {
		this.nodeSize = nodeMovement;
	}
	protected int getFontSize() {
		return this.fontSize;
	}

	protected void setFontSize(int fontMovement) {
		this.fontSize = fontMovement;
	}
}
