/*
 * Draws a node as a circle cut into equal slices, one per color in the node's pie color list,
 * which is fetched once at construction. The diameter comes from the controller's spot size and
 * the node's own size settings, or from the scaled width when entity scaling is on. A hovered or
 * selected node is drawn larger, a selected one also gets an outline, and a ring can be added
 * around the node.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

public class PieNodeRenderer extends AbstractNodeRenderer {
	

	private VisualizerController vCtl;
	private int minimumNodeSize = 6;
        private List<Color> colors;
	
	public PieNodeRenderer( TGNode tgNode, TouchgraphCanvas tgPanel, String idString ) {

		super( tgNode, tgPanel, idString );
		// Without a panel, vCtl and colors stay null.
		if( tgPanel == null )
			return;
		tgNode.setShapeKey( "spot" );
		this.vCtl = tgPanel.getController();
                this.colors = tgNode.getPieNodeColors();
	}

	@Override
	public int	getHeight() {
		return getSpotNodeSize();
	}

	/**
	 * An explicit node size scales the controller's spot size by size/12, so node size 6 with spot
	 * size 12 gives 6; otherwise the spot size is used, or 10 when there is no controller. Each
	 * unit of size offset then adds 5 pixels.
	 */
	private int getSpotNodeSize() {
		int sizeOffset;
		int nodeSize = node.getNodeSize();
		if (nodeSize != -1)
			sizeOffset = (int)( nodeSize * ( vCtl.getSpotNodeSize()/12f ) );
		else	
			sizeOffset = vCtl == null ? 10 : vCtl.getSpotNodeSize();
		return sizeOffset + node.getSizeOffset()*5;
	}

	@Override
	public int getWidth() {
                // With entity scaling on, the scaled width is used but never drops below 6.
                if(getNodeData().getScaleEntities()){
                    return Math.max(minimumNodeSize, getNodeData().getScaledWidth());
                }else{
                    return getSpotNodeSize();
                }
                
	}

	/**
	 * Without scaling, the enlarged size is 1.6 times the spot size (spot size 10 gives 16); with
	 * scaling, the scaled width is returned unchanged.
	 */
	private int getBigNodeSize(){ 
            if(getNodeData().getScaleEntities())
                return getNodeData().getScaledWidth();
            else
		return (int)(getSpotNodeSize() * 1.6);
	}		

	@Override
	void paintInternal( Graphics g, int labelOption, String labelToUse, int cx, int cy ) {
		
		int nodeSize = getWidth();

                // ----------------------------------------------------
                // Colors the fill of the pie nodes here
                TouchgraphCanvas.setLineAntiAliasing( true, g );
		// Hover is tested first, so a node that is both hovered and selected gets the enlarged pie
		// without the selection outline.
		if( getNodeData().mouseOverNode() ) {		
			drawBigSpotNode( g, cx, cy );
		} else if( getNodeData().isCurrentlySelected() ) {
			drawBigSpotNode( g, cx, cy );
			drawHighlight( g, cx, cy, getFontColor() );
		} else {
			drawRegularSpotNode( g, cx, cy, nodeSize );
		}
		
		String toDraw = labelToUse == null ? getNodeData().lbl() : labelToUse;
                // Draws a ring around the node when requested
		if( getNodeData().drawRing()  ) { 			
			// The ring's box extends 10 pixels beyond the node on every side, giving a diameter of
			// nodeSize + 20.
			int xDiamAdjust = 10; 
			int yDiamAdjust = 10; 
			MediumNodeRenderer.paintRing ( g, 
				cx - nodeSize/2 -xDiamAdjust, 
				cy - nodeSize/2 -yDiamAdjust, 
				getNodeData(), 
				super.getPaintBorderColor(), 
				nodeSize +2*xDiamAdjust, 
				nodeSize +2*yDiamAdjust ); 
		}
	}

	@Override
	void paintInternal(	Graphics g, int labelOption, String label ) {
	
		 paintInternal( g, labelOption, label, getNodeData().drawx(), getNodeData().drawy() );
	}	
	
	/**
	 * Uses the enlarged size, so the outline traces the edge of the big pie.
	 */
	private void drawHighlight( Graphics g, int cx, int cy, Color highlightColor ) {
		
		int d = getBigNodeSize();
		g.setColor( highlightColor );
		g.drawOval( cx-d/2, cy-d/2, d, d );
	}

	private void drawRegularSpotNode( Graphics g, int cx, int cy, int spotSize ) {
               
                // Integer division can leave a gap: 7 colors give 51-degree slices covering 357
                // degrees. An empty list throws an ArithmeticException here.
                int sliceAngle = 360/colors.size();
                int count = 0;
                for(Color c: colors){
                    g.setColor(c);
                    // Each slice starts at the 12 o'clock position (90 degrees) moved back by
                    // count slices, and its negative extent sweeps clockwise.
                    g.fillArc( cx-spotSize/2, cy-spotSize/2, spotSize, spotSize, 90-(sliceAngle*count), -sliceAngle);                   
                    count++;
                }
		// When the drawn size exceeds the spot size, for example under entity scaling, a darker
		// border circle at the enlarged size is added.
		if( spotSize > getSpotNodeSize() ) {
			drawHighlight( g, cx, cy, getPaintBorderColor().darker() ); 
		}
	}
	
	private void drawBigSpotNode( Graphics g, int nodeCenterX, int nodeCenterY ) {
		
		int bigSpotSize = getBigNodeSize();
                int sliceAngle = 360/colors.size();
                int count = 0;
                for(Color c: colors){
                    g.setColor(c);
                    g.fillArc(nodeCenterX-bigSpotSize/2, nodeCenterY-bigSpotSize/2, bigSpotSize, bigSpotSize, 90-(sliceAngle*count), -sliceAngle);
                    count++;
                }
	}

	@Override
	public String getType(){
		// Reports "small", while the factory builds this class for the key "pie".
		return "small";
	}
}
