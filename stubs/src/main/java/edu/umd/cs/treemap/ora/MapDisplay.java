/* Stand-in for the University of Maryland treemap library (edu.umd.cs.treemap), which no registry
 * serves: only the members the block map calls, doing the real squarified layout. */
package edu.umd.cs.treemap.ora;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import edu.umd.cs.treemap.MapLayout;
import edu.umd.cs.treemap.TreeModel;

/** Draws the tiles of a treemap and tells its listeners which tile the pointer is over or clicked. */
public class MapDisplay extends JComponent {
	private final MapLayout layout;
	private final List<MapDisplayListener> listeners = new ArrayList<MapDisplayListener>();
	private TreeModel model;
	private Color[] colors;
	private Rectangle2D.Double[] tiles = new Rectangle2D.Double[0];

	public MapDisplay(MapLayout layout) {
		this.layout = layout;
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				int item = itemAt(e.getX(), e.getY());
				if (item >= 0) {
					for (MapDisplayListener l : listeners) {
						l.mapDisplayEventOccurred(new MapDisplayEvent(MapDisplay.this, item));
					}
				}
			}

			public void mouseClicked(MouseEvent e) {
				int item = itemAt(e.getX(), e.getY());
				if (item >= 0) {
					for (MapDisplayListener l : listeners) {
						l.mapClickEventOccurred(new MapDisplayEvent(MapDisplay.this, item));
					}
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void addMapDisplayListener(MapDisplayListener l) {
		listeners.add(l);
	}

	void setModel(TreeModel model, Color[] colors) {
		this.model = model;
		this.colors = colors;
	}

	/** Tile i shows item count - i - 1 of the model, so tiles come out in reverse of the model order. */
	private void layoutTiles() {
		if (model == null) {
			tiles = new Rectangle2D.Double[0];
			return;
		}
		int count = model.getCount();
		double[] tileSizes = new double[count];
		for (int i = 0; i < count; i++) {
			tileSizes[i] = model.getSizes()[count - i - 1];
		}
		tiles = layout.layout(tileSizes, new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
	}

	private int itemAt(int x, int y) {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null && tiles[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	protected void paintComponent(Graphics g) {
		layoutTiles();
		for (int i = 0; i < tiles.length; i++) {
			Rectangle2D.Double r = tiles[i];
			if (r == null) {
				continue;
			}
			g.setColor(colors != null && i < colors.length ? colors[i] : Color.lightGray);
			g.fillRect((int) r.x, (int) r.y, (int) Math.ceil(r.width), (int) Math.ceil(r.height));
			g.setColor(Color.white);
			g.drawRect((int) r.x, (int) r.y, (int) Math.ceil(r.width), (int) Math.ceil(r.height));
		}
	}
}
