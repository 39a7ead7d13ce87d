/*
 * Draws a node as a filled square in the border color, centered on its draw position, with width
 * equal to height. The size comes from the node's explicit size scaled by spot size/12 if set;
 * otherwise from the scaled width (at least 4) when entities are scaled; otherwise from a third of
 * the spot size, or 4 with no controller.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;

public class PixelNodeRenderer extends AbstractNodeRenderer { 
	
	private VisualizerController vCtl;
	private int minimumNodeSize = 4;
	
	public PixelNodeRenderer( TGNode tgNode, TouchgraphCanvas tgPanel, String idString ) {
		
		super( tgNode, tgPanel, idString );
		if( tgPanel == null )
			return;
		this.vCtl = tgPanel.getController();
		tgNode.setShapeKey( "spot" );
	}

	@Override
	public int	getHeight() {
            int size = node.getNodeSize();
		if (size != -1){
			// For example, node size 12 with spot size 9 gives 9; this branch ignores entity
			// scaling.
			size = (int)( size * ( vCtl.getSpotNodeSize()/12f ) );
		}else{	
                    if(getNodeData().getScaleEntities()){
                            System.out.println(getNodeData().getScaledWidth());
                            return Math.max(minimumNodeSize, getNodeData().getScaledWidth());
                    }
                    // A spot size of 12 gives 4; the integer division truncates, so 10 gives 3.
                    size = vCtl == null ? 4 : vCtl.getSpotNodeSize()/3;
                }
                    
                return size;
	}

	@Override
	public String getType(){
		return "pixel";
	}

	@Override
	public int getWidth() {
		return getHeight();
	}

	@Override
	public void	paintInternal( 	Graphics g, int labelOption, String label	) {
		paintInternal(g, labelOption, label, getNodeData().drawx(), getNodeData().drawy());
	}
	
	@Override
	public void paintInternal( Graphics g, int labelOption, String labelToUse, int cx, int cy ) {
		
		int nodeSize = getWidth();

		// create a square, centered on the x,y coord
		int x = cx - nodeSize/2;
		int y = cy - nodeSize/2;
		g.setColor( super.getPaintBorderColor() );
		g.fillRect( x, y, nodeSize , nodeSize  );

		if( getNodeData().drawLabels() ) {
				String toDraw = labelToUse == null ? 
									getNodeData().lbl() : 
									labelToUse;
				// Records the square's top-left corner as Ix and Iy; no label text is drawn here.
				getNodeData().setIx( x );
				getNodeData().setIy( y );
		}
	}
}
