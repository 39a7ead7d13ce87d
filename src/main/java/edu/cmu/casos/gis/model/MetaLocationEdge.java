package edu.cmu.casos.gis.model;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewableEdge;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.util.ColorAggregator;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.util.ArrayList;

/**
 * An edge that connects two LocationNodes.
 */

public class MetaLocationEdge extends SimpleViewableEdge<MetaLocation> {

	public ArrayList<Edge> edges = new ArrayList<Edge>();
	private double value = 0;

	private OrgNode orgNode;

	private Color color; // cached color

	public MetaLocationEdge(MetaLocation n1, MetaLocation n2) {
		super(n1, n2);
	}

	public MetaLocationEdge(MetaLocation n1, MetaLocation n2, Edge edge) {
		super(n1, n2);
		addEdge(edge);
	}

	/**
	 * Direction matters: the reverse pair, target to source, does not match.
	 */
	public boolean isLinkSet(MetaLocation loc1, MetaLocation loc2) {
		if (this.source == loc1 && this.target == loc2) {
			return true;
		}
		return false;
	}

	public boolean isSameLinkSet(MetaLocationEdge linkSet) {
		if (this.source == linkSet.source && this.target == linkSet.target) {
			return true;
		}
		return false;
	}

	/**
	 * Edges from a different source or target are ignored silently.
	 */
	public void addLinkSet(MetaLocationEdge linkSet) {
		if (isSameLinkSet(linkSet)) {
			this.edges.addAll(linkSet.edges);
			this.value += linkSet.value;
		}
	}

	public void addEdge(Edge edge) {
		edges.add(edge);
		value += edge.getValue();
	}

	public int getSize() {
		return edges.size();
	}

	public double getValue() {
		return value;
	}

	public OrgNode getOrgNode() {
		return orgNode;
	}

	public void setOrgNode(OrgNode orgNode) {
		this.orgNode = orgNode;
	}

	/*
	 * Return a representative color for this edge. If the color is not set, use the source's color.
	 */
	public Color getColor() {
		if (color == null) {
			return source.getColor();
		} else {
			return color;
		}
	}

	public ArrayList<Edge> getAllEdges() {
		return edges;
	}

	/**
	 * This will compute and cache the edge color, based on the majority color of all member edges.
	 * 
	 * @param viewmodel
	 * @return
	 */
	public Color updateEdgeColor(IViewModel viewmodel) {
		if (viewmodel == null)
			return null;
		ArrayList<Edge> edges = getAllEdges();
		Color[] colors = new Color[edges.size()];

		// let's get em
		for (int i = 0; i < edges.size(); i++) {
			colors[i] = viewmodel.getValue(ViewProperty.EDGE_COLOR, edges.get(i));
		}

		// select the majority color
		Color clr = ColorAggregator.MOST_VOTES.computeAggregateValue(colors);
		this.color = clr;
		return clr;
	}
}
