package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

public class SpotNodeRenderer extends AbstractNodeRenderer {
	private VisualizerController controller;

	private int minimumNodeSize = 6;

	public SpotNodeRenderer(TGNode node, TouchgraphCanvas tgPanel, String lbl) {
		super(node, tgPanel, lbl);

		if (tgPanel == null) {
			return;
		}
		node.setShapeKey("spot");
		this.controller = tgPanel.getController();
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
		// A node size of -1 means no explicit size, and the controller spot size is used instead,
		// or 10 without a controller.
		double readSize  = node.getNodeSize();
		double size =0;
		if (readSize != -1) {
			size = (int) (readSize * (controller == null ? 10 : controller.getSpotNodeSize()));

			// The minimum is applied before the size offset, so a negative offset can still push
			// the result below 6.
			if (size < minimumNodeSize) {
				size = minimumNodeSize;
			}

		} else
			if (controller == null) {
				size = 10;
			} else {
				size = controller.getSpotNodeSize();
			}
		// Each size offset step adds 5 pixels, so an offset of 2 on a spot size of 12 gives 22.
		return (int) (size + node.getSizeOffset() * 5);
	}

	@Override
	public int getWidth() {
		// With scaled entities, the width follows the scaled width but stays at least 6, while the
		// height still uses the spot size.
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
		return (int) (getSpotNodeSize() * 1.6);
	}

	/**
	 * Paints the node as a circle.
	 * 
	 */
	@Override
	void paintInternal(Graphics g, int style, String lbl, int drawx, int drawy) {

		int size = getWidth();

		int x = drawx;
		int y = drawy;

		TouchgraphCanvas.setLineAntiAliasing(true,
				g);

		// Hover takes precedence over selection; only a selected node that is not hovered gets the
		// extra outline.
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

		// The ring is padded by 10 pixels on each side, so a 12-pixel node gets a 32-pixel ring
		// box.
		if (getNodeData().drawRing()) {
			int padding = 10;
			MediumNodeRenderer.paintRing(g,
					x - size / 2 - padding,
					y - size / 2 - padding, getNodeData(),
					super.getPaintBorderColor(), size + 2 * padding, size + 2
			* padding);
		}

		// The draw position is stored as the node's hit coordinates after painting.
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
	 * Draw the regular spot node as small ellipse.
	 */
	private void drawRegularSpotNode(Graphics g, int x, int y, int size) {
		g.setColor(super.getBackgroundColor());
		g.fillOval(x - size / 2, y - size / 2, size, size);

		if (size > getSpotNodeSize()) {
			// draw highlight if the node was enlarged
			drawHighlight(g, x, y, this.getPaintBorderColor().darker());
		}
	}

	/**
	 * Draw big spot node as a large ellipse in the highlight color.
	 */
	private void drawBigSpotNode(Graphics g, int x, int y) {
		int size = getBigNodeSize();
		g.setColor(getHighlightColor());
		g.fillOval(x - size / 2, y - size / 2, size,
				size);
	}

	@Override
	public String getType() {
		return "small";
	}


}
