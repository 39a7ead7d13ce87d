package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.GraphListener;
import edu.cmu.casos.visualizer.touchgraph.TGAbstractLens;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.LargeNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Date;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomScroll implements GraphListener {
	protected edu.cmu.casos.visualizer.touchgraph.interaction.ZoomScroll.ZoomLens zoomLens;
	private JSlider zoomSB;
	private TouchgraphCanvas tgPanel;
	/**
	 * Matches the slider's initial value, so graphReset returns to the startup zoom.
	 */
	final int resetValue = -15;
	private boolean autozoom;
	private boolean currentlyZooming = false;
	
	private static final int  IDEAL_MARGIN = 10;


	public ZoomScroll(TouchgraphCanvas tgPanel) {
		this.tgPanel = tgPanel;
		zoomSB = new JSlider(JSlider.HORIZONTAL, -60, 60, -15);
		zoomSB.addChangeListener(new zoomChangeListener());
		
		zoomLens = new edu.cmu.casos.visualizer.touchgraph.interaction.ZoomScroll.ZoomLens();
		this.tgPanel.addGraphListener(this);
	}

	public JSlider getZoomSB() {
		return zoomSB;
	}

	public ZoomLens getLens() {
		return zoomLens;
	}

	public void graphMoved() {
	}

	public void graphReset() {
		 zoomSB.setValue(resetValue);
	}

    /*
	 * If withinBounds == true: Returns true if all nodes are within the
	 * minimum margins, false otherwise. If withinBounds == false: Returns true
	 * if any of the nodes are outside the ideal margins, false otherwise.
	 */
	private boolean isGoodMargin(List<TGNode> nodes, boolean withinBounds) {
		// Flags only ever go from false to true, so any single node past a margin sets them for
		// the rest of the loop.
		boolean outside_x = false;
		boolean outside_y = false;
		for (TGNode node : nodes) {
			// A null node ends the check as failing in both modes, which keeps zooming out until
			// the slider minimum is reached and ends the zoom-in loop at once.
			if (node == null)
				return false;
			TGPoint2D pt = tgPanel.getTgLensSet().convRealToDraw(node.getX(),
					node.getY());
			int x_margin = IDEAL_MARGIN;
			AbstractNodeRenderer.NodeRenderingData nodeRenderingData = node
					.getNodeRenderingData();
			int nodeWidth = 0;
			if (nodeRenderingData.drawLabels()) {
				nodeWidth = nodeRenderingData
						.currentTextWidth();
				if (nodeWidth == 0) {
					Font font = nodeRenderingData
							.font();
					FontMetrics fm = tgPanel
							.getFontMetrics(font);
					nodeWidth = fm
							.stringWidth(nodeRenderingData.lbl());
				}
				// Large renderers draw the label centered on the node, so only half its width
				// extends past the node position.
				if (node.getRenderer() instanceof LargeNodeRenderer)
					nodeWidth /= 2;

				// Labels wider than about half the panel would make the margin impossible to
				// satisfy, so the default margin is used instead.
				if (nodeWidth > tgPanel.getSize().width / 2 - 30)
					nodeWidth = x_margin;
			} else {
				nodeWidth = x_margin;
			}
			x_margin = Math.max(nodeWidth, x_margin);

			if (withinBounds) {
				if (pt.y < IDEAL_MARGIN
						|| pt.y > (tgPanel.getHeight() - IDEAL_MARGIN)) {
					return false;
				}
				if (pt.x < x_margin || pt.x > (tgPanel.getWidth() - x_margin)) {
					return false;
				}
			} else {
				if (pt.y > IDEAL_MARGIN
						&& pt.y < ((tgPanel.getHeight() - IDEAL_MARGIN)))
					outside_y = (outside_y == false) ? false : true;
				else
					outside_y = true;

				if (pt.x > x_margin
						&& pt.x < ((tgPanel.getWidth() - x_margin)))
					outside_x = (outside_x == false) ? false : true;
				else
					outside_x = true;

			}
		}

		// If withinBounds, we haven't reached this point unless the nodes were
		// all within bounds.
		if (withinBounds)
			return true;

		return outside_x || outside_y;
	}

	public void zoom(int delta) {
		int newZoom = zoomSB.getValue() - delta;

		// The slider range grows to admit the new value; otherwise setValue would clamp it and the
		// lens would disagree with the slider.
		if (newZoom < zoomSB.getMinimum()) {
			zoomSB.setMinimum(newZoom);
		}
		if (newZoom >= zoomSB.getMaximum()) {
			zoomSB.setMaximum(newZoom);
		}

		zoomSB.setValue(newZoom);
		zoomLens.applyZoom(tgPanel.getCenter(), newZoom);
	}

	/**
	 * currentlyZooming stays true for the whole search so other code can tell repaints here are
	 * intermediate. Every return path clears it.
	 */
	public void zoomToDefaultSize() { 
		currentlyZooming = true;	

		// With no visible nodes there is nothing to fit; a single node has no extent to fit, so it
		// is only centered.
		if (tgPanel.getVisibleNodes().nodeCount() < 1) {
			currentlyZooming = false;	
			return;
		}
		if (tgPanel.getVisibleNodes().nodeCount() == 1) {
			tgPanel.getTouchgraphMainPanel().getHVScroll()
					.centerAllNodes();
			currentlyZooming = false;	
			return;
		}

		int zoomVal = 0;
		
		// Centering without a repaint, because the setValue right after it repaints anyway.
		tgPanel.getTouchgraphMainPanel().getHVScroll().centerAllNodesNoRepaint();
		//setting the slider value triggers a repaint through the change listener
		zoomSB.setValue(zoomVal);
		
		// The same node list is measured on each pass; each setValue repaints through the change
		// listener, so the next isGoodMargin check sees the new zoom.
		List<TGNode> nodes = tgPanel.getVisibleExtentNodes(true);
		//Zoom out: keep decreasing value until all nodes are within the margins
		while( !isGoodMargin(nodes, true)){
			zoomVal--;
			if (zoomVal < zoomSB.getMinimum()) {
				zoomSB.setMinimum(zoomVal);
				break;
		    }
		  zoomSB.setValue(zoomVal);	
		}

		//Zoom in: keep increasing value until a node reaches the margins
		while( !isGoodMargin(nodes, false)){
			zoomVal++;
			if (zoomVal > zoomSB.getMaximum()) {
				zoomSB.setMaximum(zoomVal);
				break;
		    }
		  zoomSB.setValue(zoomVal);	
		}
		//step back so the nodes stay within the margins
		zoomVal--; 
		if (zoomVal < zoomSB.getMinimum()) {
			zoomSB.setMinimum(zoomVal);
	    }
	
		//One more round of centering nodes and adjusting zoom if we moved too far
		//since the margin's are rather large (the label is involved)
		centerAndZoom(zoomVal);
		List<TGNode> nodesAfterCenter = tgPanel.getVisibleExtentNodes(true);
		//Zoom out: keep decreasing value until all nodes are within the margins
		while( !isGoodMargin(nodesAfterCenter, true)){
			zoomVal--;
			if (zoomVal < zoomSB.getMinimum()) {
				zoomSB.setMinimum(zoomVal);
				break;
		    }
		  zoomSB.setValue(zoomVal);	
		}

		//Zoom in: keep increasing value until a node reaches the margins
		while( !isGoodMargin(nodesAfterCenter, false)){
			zoomVal++;
			if (zoomVal > zoomSB.getMaximum()) {
				zoomSB.setMaximum(zoomVal);
				break;
		    }
		  zoomSB.setValue(zoomVal);	
		}
		//step back so the nodes stay within the margins
		zoomVal--;
		zoomVal--;
		if (zoomVal < zoomSB.getMinimum()) {
			zoomSB.setMinimum(zoomVal);
	    }
		centerAndZoom(zoomVal);
		currentlyZooming = false;	
	}
	
	public void zoomToDefaultSizeold() {
		currentlyZooming = true;

		  Date before = new Date();

		if (tgPanel.getVisibleNodes().nodeCount() < 1) {
			currentlyZooming = false;	
			return;
		}
		if (tgPanel.getVisibleNodes().nodeCount() == 1) {
			tgPanel.getTouchgraphMainPanel().getHVScroll()
					.centerAllNodes();
			currentlyZooming = false;	
			return;
		}

		int zoomVal = 0;
		centerAndZoom(zoomVal);
		
		//Zoom out until all nodes are within the margins
		while (tgPanel.getMinNodeMargin() < IDEAL_MARGIN) {
			zoomVal -= 3;
				centerAndZoom(zoomVal);
		} 
		try {
			Thread.sleep(10);
		}
		catch (InterruptedException e) {e.printStackTrace();}
		
		//Zoom in until a node reaches the margins
		while ((tgPanel.getMinNodeMargin() > IDEAL_MARGIN)) {
			zoomVal += 3;
			// Cap on the zoom-in loop in case the margin never drops to 10, such as when nodes
			// overlap at one point.
			if (zoomVal > 500) {
				currentlyZooming = false;
				return;
			}
				centerAndZoom(zoomVal);
		}
		
		try {
			Thread.sleep(10);
		}
		catch (InterruptedException e) {e.printStackTrace();}
		
		//Zoom out little by little until the nodes are within the margins again,
		//then zoom in step by step and go back one notch
		while (tgPanel.getMinNodeMargin() < IDEAL_MARGIN) {
			zoomVal --;
				centerAndZoom(zoomVal);
		}
		try {
			Thread.sleep(10);
		}
		catch (InterruptedException e) {e.printStackTrace();}
		
		while ((tgPanel.getMinNodeMargin() > IDEAL_MARGIN)) {
			zoomVal ++;
				centerAndZoom(zoomVal);
		} 
		zoomVal--; //make it within margins
		centerAndZoom(zoomVal);

		currentlyZooming = false;
		
		  Date date = new Date();
		    long sec = date.getTime() - before.getTime();
		    System.out.println("Zooming took:" + sec);
		    
	}
	
	/**
	 * Range is widened before setValue so the value is not clamped, keeping the slider and the
	 * applied zoom equal.
	 */
	private void centerAndZoom(int zoomVal) {
		tgPanel.getTouchgraphMainPanel().getHVScroll()
				.centerAllNodes();
		if (zoomVal < zoomSB.getMinimum()) {
			zoomSB.setMinimum(zoomVal);
        }
        if (zoomVal > zoomSB.getMaximum()) {
			zoomSB.setMaximum(zoomVal);
        }

		zoomSB.setValue(zoomVal);
		zoomLens.applyZoom(tgPanel.getCenter(), zoomVal);	
	}
	public boolean isCurrentlyZooming() {
		return currentlyZooming;
	}
	
	private class zoomChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent arg0) {
			tgPanel.repaintAfterMove();
		}
		
	}

	private class zoomAdjustmentListener implements AdjustmentListener {

		public void adjustmentValueChanged(AdjustmentEvent evt) {
			tgPanel.repaintAfterMove();
		}

	}

	class ZoomLens extends TGAbstractLens {

		protected void applyLens(TGPoint2D drawPt) {
			applyZoom(drawPt, zoomSB.getValue());
		}

		protected void applyZoom(TGPoint2D drawPt, int zoom) {
			// Scale factor is 2^(zoom/10): every 10 slider steps doubles the drawn distance, e.g.
			// zoom -15 gives about 0.35, zoom 10 gives 2. Division by 10.0 keeps the exponent
			// fractional.
			drawPt.x *= Math.pow(2, zoom / 10.0);
			drawPt.y *= Math.pow(2, zoom / 10.0);
		}

		/**
		 * Inverse of applyLens, dividing by the same factor for the slider's current value so
		 * converting a point to draw space and back returns it.
		 */
		protected void undoLens(TGPoint2D realPt) {
			realPt.x /= Math.pow(2, zoomSB.getValue() / 10.);
			realPt.y /= Math.pow(2, zoomSB.getValue() / 10.);
		}
	}

	
}
