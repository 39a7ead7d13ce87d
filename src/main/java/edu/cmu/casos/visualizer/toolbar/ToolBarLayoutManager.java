/*
 * Arranges a container's children in five regions. Components added North or South are stacked as
 * full-width rows in the order they were added. Those added West or East become full-height
 * columns between the rows, and the center component takes the rest. Region lists are kept in add
 * order, and both sizing and layout go through them in that order.
 */
package edu.cmu.casos.visualizer.toolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

/**
 * Lays out a frame's content: every component added "North" or "South" gets a full-width row
 * (toolbars stack in the order added), every one added "West" or "East" a full-height column
 * (a toolbar there turns upright), and the "Center" component fills what remains.
 */
public class ToolBarLayoutManager implements LayoutManager2 {
	private final List<Component> north = new ArrayList<Component>();
	private final List<Component> south = new ArrayList<Component>();
	private final List<Component> west = new ArrayList<Component>();
	private final List<Component> east = new ArrayList<Component>();
	private Component center;

	public void addLayoutComponent(Component comp, Object constraints) {
		// A null constraint, and any string not naming a side, means the center. A second center
		// component replaces the first.
		String where = constraints == null ? "Center" : constraints.toString();
		if ("North".equals(where)) {
			north.add(comp);
		} else if ("South".equals(where)) {
			south.add(comp);
		} else if ("West".equals(where)) {
			west.add(comp);
		} else if ("East".equals(where)) {
			east.add(comp);
		} else {
			center = comp;
		}
		// Toolbars put at a side are turned upright; a toolbar later moved to North or South is
		// not turned back.
		if (comp instanceof JToolBar && ("West".equals(where) || "East".equals(where))) {
			((JToolBar) comp).setOrientation(JToolBar.VERTICAL);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	/**
	 * The component is taken out of whichever region holds it; removing an unknown component
	 * changes nothing.
	 */
	public void removeLayoutComponent(Component comp) {
		north.remove(comp);
		south.remove(comp);
		west.remove(comp);
		east.remove(comp);
		if (center == comp) {
			center = null;
		}
	}

	/**
	 * Height is the sum of the north and south heights plus the tallest side or center component.
	 * Width is the larger of the widest row and the summed column widths. A 400×30 north toolbar,
	 * a 40×300 west one and a 500×200 center give 540 by 330, plus insets. Hidden components count
	 * as zero.
	 */
	private Dimension size(Container parent, boolean preferred) {
		int w = 0, h = 0, sideW = 0, sideH = 0;
		for (Component c : north) { if (c.isVisible()) { Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize(); h += d.height; w = Math.max(w, d.width); } }
		for (Component c : south) { if (c.isVisible()) { Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize(); h += d.height; w = Math.max(w, d.width); } }
		for (Component c : west) { if (c.isVisible()) { Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize(); sideW += d.width; sideH = Math.max(sideH, d.height); } }
		for (Component c : east) { if (c.isVisible()) { Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize(); sideW += d.width; sideH = Math.max(sideH, d.height); } }
		if (center != null && center.isVisible()) {
			Dimension d = preferred ? center.getPreferredSize() : center.getMinimumSize();
			sideW += d.width;
			sideH = Math.max(sideH, d.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(Math.max(w, sideW) + in.left + in.right, h + sideH + in.top + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		// No upper limit on the container's size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		// Bounds are set under the tree lock, so the children do not change while they are being
		// placed.
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int top = in.top, bottom = parent.getHeight() - in.bottom;
			int left = in.left, right = parent.getWidth() - in.right;
			// North rows fill from the top down. South rows fill from the bottom up, so the first
			// one added sits lowest.
			for (Component c : north) {
				if (c.isVisible()) {
					int h = c.getPreferredSize().height;
					c.setBounds(left, top, right - left, h);
					top += h;
				}
			}
			for (Component c : south) {
				if (c.isVisible()) {
					int h = c.getPreferredSize().height;
					bottom -= h;
					c.setBounds(left, bottom, right - left, h);
				}
			}
			// Columns span only the height left between the rows; west fills rightwards, east
			// leftwards.
			for (Component c : west) {
				if (c.isVisible()) {
					int w = c.getPreferredSize().width;
					c.setBounds(left, top, w, bottom - top);
					left += w;
				}
			}
			for (Component c : east) {
				if (c.isVisible()) {
					int w = c.getPreferredSize().width;
					right -= w;
					c.setBounds(right, top, w, bottom - top);
				}
			}
			if (center != null) {
				// The center gets whatever space remains, clamped to zero when the sides take it
				// all, and it is placed even when hidden.
				center.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
			}
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, so there is nothing to clear.
	 */
	public void invalidateLayout(Container target) {
	}
}
