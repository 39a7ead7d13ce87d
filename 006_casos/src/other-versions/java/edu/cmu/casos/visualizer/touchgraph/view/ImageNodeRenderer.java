/*
 * Draws a graph node as a picture centred on its draw point. The picture's size comes either from
 * the node data's scaled width plus a border, or from a size derived from the spot node size. The
 * constructor keeps the node's original image and a working copy. Painting records the draw
 * position in the node data, rescales a fresh copy of the original whenever the computed size
 * changes, then draws an optional highlight, an optional ring and finally the image.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class ImageNodeRenderer extends AbstractNodeRenderer {

	private BufferedImage image;
	private BufferedImage oImage;
	private VisualizerController controller = null;
	
	//BORDER is the number of pixels to leave at the edge of the node before the 
	//Node starts when scaling size to the network.
	private final static int BORDER = 10;
	//the max dimension that this node was rendered
	private int previousMaxDimension = 0;
	//the smallest possible drawn size of this node
	private int minimumNodeSize = 5;

	public ImageNodeRenderer(TGNode n, TouchgraphCanvas tgcanvas, String type) {
		super(n, tgcanvas, type);
		if (tgcanvas != null){
			controller = tgcanvas.getController();
		}

	oImage = n.getOriginalImage();
	if (oImage != null) image = oImage.getSubimage(0, 0, oImage.getWidth(),oImage.getHeight());
	}
	
	public int getWidth() {
		return getMaxDimension();
	}

	public int getHeight() {
		return getMaxDimension();
	}
	
	/**
	 * Width and height both use this value, so the node box is square. For example, a scaled width
	 * of 30 gives 40, and the result never drops below 5.
	 */
	public int getMaxDimension(){
		
		if (getNodeData().getScaleEntities()){
			return Math.max(minimumNodeSize,getNodeData().getScaledWidth() + BORDER);
		}
		return 12 + getExtraSize();
				
	}
	/**
	 * For example, a node size of 1.5 with spot size 12 gives 18. A size of -1 falls back to the
	 * spot size, or 11 without a controller. Each size offset step then adds 5.
	 */
	private int getExtraSize() {

		final double s = node.getNodeSize();
		int spotNodeSize = 12;
		if (controller != null){
			spotNodeSize = controller.getSpotNodeSize();
		}
		
		double sz = 0;
		if (s != -1){
			sz = (int)(s * spotNodeSize);
			if (sz < minimumNodeSize) sz = minimumNodeSize;
		}else{
			sz = ((controller == null) ? 11 : controller.getSpotNodeSize());
		}
		sz += node.getSizeOffset()*5;

		return (int)sz;
	}

	/**
	 * Scales by the longer side, keeping the aspect ratio. For example, a 200x100 image with a
	 * width of 40 gives a scale of 0.2 and a 40x20 result.
	 */
	public BufferedImage scaleImage(BufferedImage image) {
		int wo = image.getWidth();
		int ho = image.getHeight();
		double scale;
		if (wo > ho) {
			scale =  (double)getWidth()/((double)wo);
		} else {
			scale =  (double)getHeight()/((double)ho);
		}
		
		// A zero scale would make a non-invertible transform, which AffineTransformOp rejects.
		if (scale == 0) scale = 0.1;
		
		AffineTransform tx = new AffineTransform();
		tx.scale(scale, scale);
		AffineTransformOp filter = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
		BufferedImage newImage = filter.filter(image,null);
		
		return newImage;
	}

	public BufferedImage getImage() {
		return image;
	}
	
	@Override
	public void paintInternal(Graphics g, int i, String string) {
		paintInternal(g, i, string, getNodeData().drawx(), getNodeData().drawy());
	}

	@Override
	public void paintInternal(Graphics g, int pass, String s, int currentDrawx, int currentDrawy) {

		final int d = 7;
		final int ds = d*2 + 1;
		String lbl;
		int ix, iy;
		if (s == null) {
			lbl = getNodeData().lbl();
		} else {
			lbl = s;
		}
		ix = currentDrawx;
		iy = currentDrawy;
		
		
		// Stores where the node was actually drawn.
		getNodeData().setIx(ix);
		getNodeData().setIy(iy);

		paintNode(g, ix, iy, d, ds);

	}

	private void paintNode(Graphics g, int ix, int iy, int d, int ds) {
		
		Graphics2D g2d = (Graphics2D) g;

		if (image != null){
			int currentMaxDimension = getMaxDimension();
			// Scaling always restarts from the original so repeated resizes do not pile up quality
			// loss. The cached value starts at 0, so the first paint normally scales.
			if (currentMaxDimension!= previousMaxDimension){
				previousMaxDimension = currentMaxDimension;
				image = oImage.getSubimage(0, 0, oImage.getWidth(),oImage.getHeight());
				image = scaleImage(image);
			}
			int w = image.getWidth();
			int h = image.getHeight();
			int x = ix - w/2;
			int y = iy - h/2;

			// Drawn before the image, so only a 2-pixel frame shows around it.
			if (getNodeData().isCurrentlySelected()){
				drawHighlight(g,x,y);
			}
			
			if (getNodeData().drawRing()) {
				// The ring is a square of the longer image side plus 10 pixels on each side; a
				// 40x20 image gets a 60-pixel ring.
				int outerBorder = 10;
				int borderSize = Math.max(w, h);
				MediumNodeRenderer.paintRing(g,ix-(borderSize/2)-outerBorder,iy-(borderSize/2)-outerBorder, getNodeData(), super.getPaintBorderColor(), borderSize+(2*outerBorder),borderSize+(2*outerBorder));
			}

			
			g2d.drawImage(image, x, y, null);
			
			
		}
		
	}
	
	private void drawHighlight(Graphics g, int x, int y) {
		int w = image.getWidth();
		int h = image.getHeight();
	
		g.setColor(getFontColor());
		g.fillRect(x-2, y-2, w + 4, h + 4);
		
		
	}

	
	public String getType() {
		return "image";
	}

}
