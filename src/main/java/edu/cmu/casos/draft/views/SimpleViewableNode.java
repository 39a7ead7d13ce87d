/*
 * Stores a view's visibility, color and size for one OrgNode in plain fields; every setter stores
 * its argument and returns true.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;

public class SimpleViewableNode implements IViewableNode {
	protected Color viewableColor = null;
	protected boolean isViewable = false;
	/**
	 * NaN marks a size never set; test with Double.isNaN, since NaN equals nothing.
	 */
	protected double viewableSize = Double.NaN;
	protected final OrgNode orgNode;
	/**
	 * <p>Makes a simple IViewableNode that defaults to being unviewable.</p>
	 * 
	 * @param orgNode The OrgNode that this viewable node refers to.
	 */
	public SimpleViewableNode(OrgNode orgNode) {
		this.orgNode = orgNode;
	}
	@Override
	public boolean getVisible() {
		return isViewable;
	}

	@Override
	public Color getViewableColor() {
		return viewableColor;
	}

	public double getViewableSize() {
		return viewableSize;
	}

	@Override
	public boolean setVisible(boolean isVisible) {
		isViewable = isVisible;
		return true;
	}

	@Override
	public boolean setViewableColor(Color color) {
		viewableColor = color;
		return true;
	}
	
	@Override
	public boolean setViewableSize(Double size) {
		// The Double is unboxed on assignment, so size must not be null.
		viewableSize = size;
		return true;
	}

	@Override
	public OrgNode getOrgNode() {
		return orgNode;
	}
}
