/*
 * Combines the edges running from one LocationInformation to another into a single drawable link,
 * keeping the edges and the running sum of their values.
 */
package edu.cmu.casos.gis.util;

import com.bbn.openmap.omGraphics.OMLine;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableEdge;

import java.util.Vector;

public class LocationInformationLink extends DrawableEdge<LocationInformation> {

	public LocationInformation src;
	public LocationInformation tar;
	public Vector<Edge> edges;
	
	private double value;
	
	public LocationInformationLink(LocationInformation s, LocationInformation t) {
		super(s,t,null);
		
		this.src = s;
		this.tar = t;
		
		edges = new Vector<Edge>(); 
		value = 0;
	}
	
	/**
	 * Matches by object identity and direction, so a reversed pair does not match.
	 */
	public boolean isSameLinkSet(LocationInformationLink link) {
		if (this.src == link.src && this.tar == link.tar)
			return true;
		
		return false; 
	}
	
	/**
	 * A link with different endpoints is ignored without any error.
	 */
	public void addLinkSet(LocationInformationLink link) {
		if (this.isSameLinkSet(link)) {
			this.edges.addAll(link.edges); 
			this.value += link.value; 
		}
	}
	
	public void addEdge(Edge e) {
		this.edges.add(e);
		this.value += (double) e.getValue(); 
	}
	
	public int getSize() {
		return this.edges.size();
	}
	
	public OMLine createEdgeOMGraphic() {
		return src.createEdgeOMGraphic(tar); 
	}
	
	public double getValue() {
		return this.value;
	}

}
