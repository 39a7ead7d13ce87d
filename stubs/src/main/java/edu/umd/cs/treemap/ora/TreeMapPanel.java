/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap.ora;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import edu.umd.cs.treemap.MapLayout;
import edu.umd.cs.treemap.TreeModel;

/** A panel showing one MapDisplay that fills it. */
public class TreeMapPanel extends JPanel {
	private final MapDisplay display;
	private boolean fillByOrder;

	public TreeMapPanel(MapLayout layout) {
		super(new BorderLayout());
		display = new MapDisplay(layout);
		display.setPreferredSize(new Dimension(400, 400));
		add(display, BorderLayout.CENTER);
	}

	/** Colors are given per tile, in tile order. */
	public void setModel(TreeModel model, Color[] colors) {
		display.setModel(model, colors);
	}

	public void setFillByOrder(boolean fillByOrder) {
		this.fillByOrder = fillByOrder;
	}

	public MapDisplay getMapDisplay() {
		return display;
	}

	public void redraw() {
		display.revalidate();
		display.repaint();
	}
}
