package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

/**
 * Renders a spot node as a pie with one equal slice per color from the node's pie color list.
 */
public class PieNodeRenderer extends AbstractNodeRenderer {
	private VisualizerController controller;

	private int minimumNodeSize = 6;

	private List<Color> colors;

	public PieNodeRenderer(TGNode node, TouchgraphCanvas tgPanel, String label) {
		super(node, tgPanel, label);

		// Without a canvas, the controller and colors stay null, so sizing and painting need a
		// canvas-built renderer.
		if (tgPanel == null) {
			return;
		}
		node.setShapeKey("spot");
		controller = tgPanel.getController();
		colors = node.getPieNodeColors();
	}

	@Override
	public int getHeight() {
		return getSpotNodeSize();
	}

	/**
	 * Get the spot node size.
	 * 
	 * @return the node size scaled by the controller's spot node size, plus the size offset.
	 */
	private int getSpotNodeSize() {
		int size = (int) (node.getNodeSize() * node.getNodeRenderingData().getSpinnerSize());
		// With the factor 12, a controller spot size of 12 leaves the size unchanged, and 24
		// doubles it. Each size offset step then adds 5 pixels.
		if (node.getNodeSize() != -1) {
			size = (int) (size * (controller.getSpotNodeSize() / 12f));
		} else if (controller == null) {
			size = 10;
		} else {
			size = controller.getSpotNodeSize();
		}
		return size + node.getSizeOffset() * 5;
	}

	@Override
	public int getWidth() {
		if (getNodeData().getScaleEntities()) {
			return Math.max(minimumNodeSize, getNodeData().getScaledWidth());
		} else {
			return getSpotNodeSize();
		}
	}

	/**
	 * Get size of the big node i.e. the node when we hover the mouse on it.
	 * 
	 */
	private int getBigNodeSize() {
		if (getNodeData().getScaleEntities()) {
			return getNodeData().getScaledWidth();
		}
		// The hover size is 1.6 times the spot size, so a spot size of 10 gives 16.
		return (int) (getSpotNodeSize() * 1.6);
	}

	/**
	 * Paints the node as a circle divided into one slice per color.
	 * 
	 */
	@Override
	void paintInternal(Graphics g, int style, String lbl, int drawx, int drawy) {

		int size = getWidth();

		int x = drawx;
		int y = drawy;

		TouchgraphCanvas.setLineAntiAliasing(true,
				g);

		if (getNodeData().mouseOverNode()) {
			drawBigSpotNode(g, x, y);
		} else if (getNodeData().isCurrentlySelected()) {
			drawBigSpotNode(g, x, y);
			drawHighlight(g, x, y, getFontColor());
		} else {
			drawRegularSpotNode(g, x, y, size);
		}

		if (lbl == null) {
			lbl = getNodeData().lbl();
		}

		if (getNodeData().drawRing()) {
			int padding = 10;
			MediumNodeRenderer.paintRing(g,
					x - size / 2 - padding,
					y - size / 2 - padding, getNodeData(),
					super.getPaintBorderColor(), size + 2 * padding, size + 2
			* padding);
		}

		getNodeData().setIx(x);
		getNodeData().setIy(y);

	}

	@Override
	void paintInternal(Graphics g, int style, String lbl) {
		paintInternal(g, style, lbl, this.getNodeData().drawx(), this.getNodeData().drawy());
	}
	/**
	 * Draw an outline of the big node size around the node.
	 */
	private void drawHighlight(Graphics g, int x, int y, Color color) {
		int bigNodeSize = getBigNodeSize();
		g.setColor(color);
		g.drawOval(x - bigNodeSize / 2, y - bigNodeSize / 2, bigNodeSize,
				bigNodeSize);
	}

	/**
	 * Draw the regular spot node as a pie of the node colors.
	 */
	private void drawRegularSpotNode(Graphics g, int x, int y, int size) {
		// Integer division gives each slice 360/n degrees. With 7 colors that is 51 degrees each,
		// leaving 3 degrees unfilled. An empty color list divides by zero.
		int angle = 360 / colors.size();
		int startAngle = 0;
		for (Color color : colors) {
			g.setColor(color);
			// Slices start at 12 o'clock (90 degrees), and the negative extent makes them run
			// clockwise.
			g.fillArc(x - size / 2, y - size / 2, size, size, 90 - angle * startAngle, -angle);
			startAngle++;
		}

		// The outline is drawn only when the scaled width exceeds the spot size.
		if (size > getSpotNodeSize()) {
			// draw highlight if the node was enlarged
			drawHighlight(g, x, y, this.getPaintBorderColor().darker());
		}
	}

	/**
	 * Draw big spot node as a large pie of the node colors.
	 */
	private void drawBigSpotNode(Graphics g, int x, int y) {
		int size = getBigNodeSize();

		int angle = 360 / colors.size();
		int startAngle = 0;
		for (Color color : colors) {
			g.setColor(color);
			g.fillArc(x - size / 2, y - size / 2, size, size, 90 - angle * startAngle, -angle);
			startAngle++;
		}
	}

	@Override
	public String getType() {
		return "small";
	}


}
