package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.GraphListener;
import edu.cmu.casos.visualizer.touchgraph.TGAbstractLens;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.LargeNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Date;
import java.util.List;

import javax.swing.JScrollBar;

/**
 * Manages and affects zooming of the graph. Graph without zooming is size 0,
 * and zooming double is 10.  So for example setting the zoomSB to -10 will halve the graph size.
 * 
 * Feel free to get this class to make the graph smaller.  
 * @see TouchgraphCanvas TouchgraphCaenvas for more information.
 * 
 */
public class ZoomScroll implements GraphListener
{
	private static final int IDEAL_MARGIN = 10;
	
	/**
	 * The lens used to zoom within TGPanel
	 */
	protected ZoomLens zoomLens;
	
    /** 
     * scroll bar that controls zooming
     */
	private JScrollBar zoomSB;
	
	private TouchgraphCanvas tgPanel;
	
    /* Value for the zoom ScrollBar at which the display is reset. */
    final int resetValue = -15;
    
    /**
     * True if we're doing autozoom, ie zooming while also shifting
     */
    private boolean autozoom;
    
    /**
     * True if currently zooming.  Important so we don't start zooming
     * when we're in the middle of zooming
     * May or may not be a good idea to use lock here
     */
    private boolean currentlyZooming = false; 
	
	public ZoomScroll(TouchgraphCanvas tgPanel)
	{
		this.tgPanel = tgPanel;
		// Starts at the reset value -15 with a visible amount of 7 and a range of -60 to 60; zoom
		// and centerAndZoom widen the range when a value falls outside it.
		zoomSB = new JScrollBar(JScrollBar.HORIZONTAL,-15, 7, -60, 60);
		zoomSB.addAdjustmentListener(new zoomAdjustmentListener());
		zoomLens = new ZoomLens();
		tgPanel.addGraphListener(this);
	}
	
	public JScrollBar getZoomSB()
	{
		return zoomSB;
	}
	
	public ZoomLens getLens()
	{
		return zoomLens;
	}
	
	//=============
    // GraphListener interface:
	//=============
	/**
	 * Since we implement GraphListener, we are notified when the graph moves;
	 * nothing needs to be done here.
	 */
	public void graphMoved()
	{}

	/**
	 * Since we implement GraphListener, when the graph is reset, we set our scrollbar position 
	 * back to its default.
	 */
	public void graphReset()
	{
		zoomSB.setValue(resetValue);
	}

	/** 
	 * Helper for zooming that calculates if, given a list of nodes, if a zoom level is good.
	 * A zoom level is good if we want/don't want nodes coming close to either the edge of the
	 * screen.  This accounts for each node's font size, so that when we zoom big, a node's label
	 * will still be visible.  We have to do this when zooming, since if we zoom big,
	 * nodes that are close to the edge of the screen may actually be invisible because their labels
	 * are off screen, or really big.
	 * 
	 * @param large list of nodes we care about
	 * @param checkTooClose true if we want the nodes to be at least some distnace from the
	 * 		edge of the screen, false otherwise
	 * @return true if the nodes are good, false otherwise
	 */
	private boolean isGoodMargin(List<TGNode> large, boolean checkTooClose) {  
		boolean wideOutside = false;
		boolean heightOutside = false;
		
		for (TGNode node : large) {
            // A null node makes every check fail, so the loops in zoomToDefaultSize keep stepping
            // until the scroll range stops them.
            if (node == null)
            	return false;
            TGPoint2D p = tgPanel.getTgLensSet().convRealToDraw(node.getX(),node.getY());
            
            AbstractNodeRenderer.NodeRenderingData nodeRenderingData = node.getNodeRenderingData();
            // Half the label width is used as the horizontal margin, so a label centered on the
            // node stays on screen.
            int wRad = nodeRenderingData.currentTextWidth();
            if (!nodeRenderingData.drawLabels()){
            	wRad = IDEAL_MARGIN;
            } else {
				// KLUDGIER  cause it's not set for some reason...
				if (wRad == 0) {
					Font f = nodeRenderingData.font();
					wRad = tgPanel.getFontMetrics(f).stringWidth(
							nodeRenderingData.lbl());
				}

                if (node.getRenderer() instanceof LargeNodeRenderer)
                	wRad = wRad / 2;
				// A label wider than about half the panel could never fit, so it is treated as
				// having no label; otherwise the zoom search would never find a good level.
				if (wRad > tgPanel.getSize().width / 2 - 30)
					wRad = IDEAL_MARGIN;  // no label
            }
            wRad = Math.max(wRad, IDEAL_MARGIN); 
			
			if (checkTooClose && (p.y < IDEAL_MARGIN || p.y > tgPanel.getHeight() - IDEAL_MARGIN)) {
				return false;
			}
			if (checkTooClose && (p.x < wRad || p.x > tgPanel.getWidth()- wRad)) {
				return false;
			}
			
			// In the too-close check, a node passes once it is inside the margins, and the loop
			// goes on to the next node.
			if (checkTooClose == true)
				continue;
			
			// the rest of this code is for seeing if we're TOO farther inside the screen
			// the min is to make sure y is OUTSIDE the box
			if (p.y > IDEAL_MARGIN && p.y < tgPanel.getHeight() - IDEAL_MARGIN)
				heightOutside = heightOutside || false;
			else 
				heightOutside = true;
			
			if (p.x > wRad && p.x < tgPanel.getWidth()- wRad)
				wideOutside = wideOutside || false;
			else 
				wideOutside = true;
		}  // loop over nodes
		
		if (checkTooClose) {
			return true; // no coords were too far left, too far right      
		}
		
		// Returns true once any node sits on or beyond a margin, which means zooming in further
		// would push it off screen.
		return wideOutside || heightOutside; // we were too inside   
	}
	
	/**
	 * Changes the zoom level by the given amount.
	 * 
	 * @param offset the amount subtracted from the current zoom value.  Bigger numbers imply less zooming.
	 */
	public void zoom(int offset) {
		// Extends the slider range rather than clamping, because setValue would otherwise pin the
		// value to the range limit and the lens would disagree with the slider.
		int newVal2 = zoomSB.getValue()-offset;
		if (newVal2 < zoomSB.getMinimum())
			zoomSB.setMinimum(newVal2);
		// The largest settable value is maximum minus visible amount, so the maximum is raised to
		// keep newVal2 reachable.
		if ( newVal2 >= zoomSB.getMaximum()-zoomSB.getVisibleAmount())
			zoomSB.setMaximum(newVal2+zoomSB.getVisibleAmount());
		
		zoomSB.setValue(newVal2);
		// Applies the zoom around the canvas center at the new value directly instead of waiting
		// for the lens to read the slider.
		zoomLens.applyZoom(tgPanel.getCenter(), newVal2);
	}
	
	public void zoomToDefaultSize() {
		currentlyZooming = true;
		if (tgPanel.getVisibleNodes().nodeCount() < 1)  {
			// don't do anything
			currentlyZooming = false;
			return;
		} else if (tgPanel.getVisibleNodes().nodeCount() == 1 ) {
			tgPanel.getTouchgraphMainPanel().getHVScroll().centerAllNodes();
			currentlyZooming = false;
			return;
		}
		
		int curZoomScroll = 0;
				
		// center
		tgPanel.getTouchgraphMainPanel().getHVScroll().centerAllNodesNoRepaint();
		// TRICKY: zoom by 0 so checks will be OK and last paint will center when doing zoom 
		zoomSB.setValue(0);
		
		List<TGNode> l = tgPanel.getVisibleExtentNodes(true);
		// first, try zooming out until you hit a good value
		while (isGoodMargin(l, true) == false) {
			curZoomScroll--;
			if (curZoomScroll < zoomSB.getMinimum()) // expand zoom min
				zoomSB.setMinimum(curZoomScroll);
			zoomSB.setValue(curZoomScroll);
		} 
		// now zoom in until you hit a bad one
		while (isGoodMargin(l, false) == false) {
			curZoomScroll++;
			if (curZoomScroll > zoomSB.getMaximum()) // expand zoom max
				zoomSB.setMaximum(curZoomScroll);
			zoomSB.setValue(curZoomScroll);
		}
		// once more, back out by one
		curZoomScroll--;
		if (curZoomScroll < zoomSB.getMinimum()) // expand zoom min
			zoomSB.setMinimum(curZoomScroll);
		// and center if moved
		centerAndZoom(curZoomScroll);
		// get new list, recenter
		List<TGNode> centeredNodeList = tgPanel.getVisibleExtentNodes(true);
		// first, try zooming out until you hit a good value
		while (isGoodMargin(centeredNodeList, true) == false) {
			curZoomScroll--;
			if (curZoomScroll < zoomSB.getMinimum()) // expand zoom min
				zoomSB.setMinimum(curZoomScroll);
			zoomSB.setValue(curZoomScroll);
		} 
		// now zoom in until you hit a bad one
		while (isGoodMargin(centeredNodeList, false) == false) {
			curZoomScroll++;
			if (curZoomScroll > zoomSB.getMaximum()) // expand zoom max
				zoomSB.setMaximum(curZoomScroll);
			zoomSB.setValue(curZoomScroll);
		}

		curZoomScroll--;
		// Steps back twice so the final level leaves one extra step of margin.
		curZoomScroll--; // and give one margin
		if (curZoomScroll < zoomSB.getMinimum()) // expand zoom min
			zoomSB.setMinimum(curZoomScroll);
		centerAndZoom(curZoomScroll);	
	
		currentlyZooming = false;
	}
	
	
	/**
	 * Zooms the graph so that all visible nodes fit within the visible bounds of the graph
	 */
	public void zoomToDefaultSizeold() 
	{
		currentlyZooming = true;
		Date d = new Date();
		if (tgPanel.getVisibleNodes().nodeCount() < 1)  {
			// don't do anything
			currentlyZooming = false;
			return;
		} else if (tgPanel.getVisibleNodes().nodeCount() == 1 ) {
			tgPanel.getTouchgraphMainPanel().getHVScroll().centerAllNodes();
			currentlyZooming = false;
			return;
		}

		int curZoomScroll = 0;
		
		centerAndZoom(curZoomScroll);
		
		// first, zooming out until nodes can be seen
		while (tgPanel.getMinNodeMargin() < IDEAL_MARGIN) {   // note can get hung for tiny MIN_MARGIN
			curZoomScroll-=3;  // should really do nearer to bin bound
			centerAndZoom(curZoomScroll);
		}
		
		try
         {
                 Thread.sleep(10);
         }
         catch(InterruptedException e)
         {
                 e.printStackTrace();
         }
		
		// zooming back in, so even tiny nodes are seen
		while (tgPanel.getMinNodeMargin() > IDEAL_MARGIN) 
		{
			curZoomScroll+=3;
			// things blow up when zoomed way way way way way way in. (And some nodes can't see).
			if (curZoomScroll > 500)
			{
				currentlyZooming = false;
				return;
			}
			centerAndZoom(curZoomScroll);
		}
		
		try
         {
                 Thread.sleep(10);
         }
         catch(InterruptedException e)
         {
                 e.printStackTrace();
         }
		
		
		// at least 1 node is <=  MIN_MARGIN to the edge: zoom back out til we can see
		while (tgPanel.getMinNodeMargin() < IDEAL_MARGIN) {    
			curZoomScroll-=1;  // should really do nearer to bin bound
			centerAndZoom(curZoomScroll);
		}
		
		try
         {
                 Thread.sleep(10);
         }
         catch(InterruptedException e)
         {
                 e.printStackTrace();
         }
		
		// don't be too big:zoom back out so all nodes have 1-binsize margin

		while (tgPanel.getMinNodeMargin() > IDEAL_MARGIN) 
		{ 
			curZoomScroll+=1;
			centerAndZoom(curZoomScroll);
		}

		// zooming back down one
		curZoomScroll-=1;
		centerAndZoom(curZoomScroll);
		
		currentlyZooming = false;
		
		long dif = new Date().getTime() - d.getTime();
		System.out.println("Zooming took:" + dif);
		
		
	}
	
	/**
	 * Helper method, centers and zooms 
	 * @param newZoomValue
	 */
	private void centerAndZoom(int newZoomValue)
	{
		// Centers before zooming so the zoom is applied about the centered graph.
		tgPanel.getTouchgraphMainPanel().getHVScroll().centerAllNodes();
		if (newZoomValue < zoomSB.getMinimum()) // expand zoom min
			zoomSB.setMinimum(newZoomValue);
		if (newZoomValue > zoomSB.getMaximum()) // expand zoom max
			zoomSB.setMaximum(newZoomValue);
		zoomSB.setValue(newZoomValue);
		zoomLens.applyZoom(tgPanel.getCenter(), newZoomValue);
	}
	
	/**
	 * True if currently zooming.  Important so we don't start zooming
     * when we're in the middle of zooming
	 * @return
	 */
	public boolean isCurrentlyZooming()
	{
		return currentlyZooming;
	}

	class ZoomLens extends TGAbstractLens
	{
		protected void applyLens(TGPoint2D p)
		{ 
			applyZoom(p,zoomSB.getValue());
		}
	
		protected void applyZoom(TGPoint2D p, int val){
			// Each 10 units doubles the scale: val 10 gives factor 2, val -10 gives 0.5, and val
			// -15 gives about 0.35.
			p.x *= Math.pow(2,val/10.0);
		   	p.y *= Math.pow(2,val/10.0);
		}
		
		protected void undoLens(TGPoint2D p) {
		    // Inverse of applyZoom at the current slider value, so real and draw coordinates
		    // round-trip only while the slider is unchanged.
		    p.x /= Math.pow(2,zoomSB.getValue()/10.0);
			p.y /= Math.pow(2,zoomSB.getValue()/10.0);
		}
	}
	
	/**
	 * Listens for changes in the zoom slider, and performs subsequent repaints
	 * 
	 */
	private class zoomAdjustmentListener implements AdjustmentListener
    {
		/**
		 * Listens for changes in the zoom slider, and performs subsequent repaints
		 * 
		 * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent)
		 */
		public void adjustmentValueChanged(AdjustmentEvent arg0)
		{
			tgPanel.repaintAfterMove();
		}
    }

}
