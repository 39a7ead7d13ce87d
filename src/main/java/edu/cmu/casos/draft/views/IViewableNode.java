package edu.cmu.casos.draft.views;

import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;

/**
 * <p>A node in a view that specifies view-like parameters that must be
 *  supported for any view.</p>
 *
 */
public interface IViewableNode {
	public boolean getVisible();
	/**
	 * The boolean setters report whether the change was accepted.
	 */
	public boolean setVisible(boolean visible);
	
	public Color getViewableColor();
	public boolean setViewableColor(Color color);
	
	public double getViewableSize();
	/**
	 * Size is boxed here, so passing null to an implementation that stores a primitive double
	 * throws on unboxing.
	 */
	public boolean setViewableSize(Double size);

	public OrgNode getOrgNode();
}
