package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.MediumNodeShape;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Renders a TGNode as a medium sized shape, together with its ring and label
 */

public class MediumNodeRenderer extends AbstractNodeRenderer {

	private MediumNodeShape shape;
	private VisualizerController controller;
	private TGNode node;

	String nodeType;
	private int minimumNodeSize = 1;

	public MediumNodeRenderer(TGNode dn2, TouchgraphCanvas canvas, String nodeType) {
		super(dn2, canvas, nodeType);

		if (canvas != null)
			controller = canvas.getController();

		node = dn2;
		this.nodeType = nodeType;
		// A shape already on the node is kept; otherwise the type's default shape is built and its
		// key stored back on the node.
		MediumNodeShape shape2 = dn2.getMediumNodeShape();
		if (shape2 != null) {
			shape = shape2;
		} else {
			shape = Defaults.getShapeForType(nodeType, 0);
			shape.setNodeType(nodeType);
			dn2.setShapeKey(Defaults.getMShapeKey(nodeType));
		}
	}

	public MediumNodeRenderer(TGNode dn2, TouchgraphCanvas canvas) {
		this(dn2, canvas, "agent");
	}

	private void paintNode(Graphics g, int x, int y, int x2, int y2) {
		String nodeType = this.nodeType;
		MediumNodeShape shape2 = node.getMediumNodeShape();
		if (shape2 != null) {
			nodeType = shape2.getNodeType();
		}

		// The shape is rebuilt on every paint so it follows size changes; its size is the node
		// height less 11.
		shape = Defaults.getShapeForType(nodeType, getHeight() - 11);
		shape.setNodeType(nodeType);
		// The shape key comes from this renderer's nodeType, even when the shape's own type was
		// used above.
		node.setShapeKey(Defaults.getMShapeKey(this.nodeType));
		drawShape(g, x, y, x2, y2);
	}

	/**
	 * Draws the current shape at the given position
	 *
	 * @param g
	 * @param x
	 * @param y
	 * @param x2
	 * @param y2
	 */
	private void drawShape(Graphics g, int x, int y, int x2, int y2) {
		Graphics2D g2d = (Graphics2D) g;

		shape.draw(g2d, x, y, getBackgroundColor(), this.getPaintBorderColor(), getNodeData().isCurrentlySelected());

	}

	/**
	 * paintRing -- paints a ring around a Medium node
	 *
	 * @param g 		Graphics parameter for drawing
	 * @param x		x position of upper left corner of bounding box
	 * @param y		y position of upper left corner of bounding box
	 * @param nrd		A NodeRenderingData structure containing common node rendering state
	 * @param col      Current color used for painting the border
	 * @param w      width of the bounding box within which the ring is drawn
	 * @param h      height of the bounding box within which the ring is drawn
	 */
	public static void paintRing(Graphics g, int x, int y, NodeRenderingData nrd,
			Color col, int w, int h) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke orgPen = g2.getStroke();
		Color orgColor = g2.getColor();
		Paint orgFill = g2.getPaint();
		g2.setColor(col);
		g2.setStroke(new BasicStroke(3.0F));
		g2.drawArc(x, y, w, h, 0, 360);
		g2.setStroke(orgPen);
		g2.setColor(orgColor);
		g2.setPaint(orgFill);
	}

	/**
	 * paintLabel -- paint the label to the right or left of a Medium node
	 * based on whether it is on the medium or large (right) side of the screen
	 *
	 * @param g  		Graphics parameter for drawing
	 * @param x			x position of center node
	 * @param y			y position of center node
	 * @param nrd		A NodeRenderingData structure containing common node rendering state
	 * @param col		Current color used for painting the border
	 * @param w  		total width of the screen, used to determine if the
	 * ....................lable should be on the left or right of the node
	 * @param lbl		A label for the node (probably just node.lbl())
	 * @param currentNodeSize	the size of the node
	 */
	public static void paintLabel(Graphics g, int x, int y, NodeRenderingData nrd,
			Color col, int w, String lbl, int currentNodeSize) {
		paintLabel(g, x, y, nrd, col, w, lbl, currentNodeSize, null);
	}

	/**
	 * paintLabel -- paint the label of a Medium node at the position given
	 * by the label style of the controller
	 *
	 * @param g  		Graphics parameter for drawing
	 * @param x			x position of center node
	 * @param y			y position of center node
	 * @param nrd		A NodeRenderingData structure containing common node rendering state
	 * @param col		Current color used for painting the border
	 * @param w  		total width of the screen, used to determine if the
	 * ....................lable should be on the left or right of the node
	 * @param lbl		A label for the node (probably just node.lbl())
	 * @param currentNodeSize	the size of the node
	 * @param controller	vizController that stores what style the user wants for labels
	 */
	public static void paintLabel(Graphics g, int x, int y, NodeRenderingData nrd,
			Color col, int w, String lbl, int currentNodeSize, VisualizerController controller) {
		final int centerTest = w/2;
		int x2 = 0, y2 = 0;
		// The label sits half a node plus 3 px from the centre, so it clears the node's edge.
		final int APPEND = currentNodeSize / 2;
		final int ADJUSTMENT = APPEND + 3;

		VisualizerController.LabelStyle style = VisualizerController.LabelStyle.Default;
		if (controller != null)
			style = controller.getLabelStyle();
		// Half the font size moves a centred label's baseline down so the text appears vertically
		// centred on the node.
		int offsetY = nrd.font()!=null?(nrd.font().getSize()/2):0;
		if(style==VisualizerController.LabelStyle.Default){
			//label appears on left or right side depending on where node is
			if (x > centerTest) {
				x2 = x + ADJUSTMENT + 4;
				y2 = y;
			} else {
				x2 = x - nrd.currentTextWidth() - ADJUSTMENT;
				y2 = y;
			}	
		}else if(style==VisualizerController.LabelStyle.Right){						//right of node
			x2 = x + ADJUSTMENT + 4;
			y2 = y;
		}else if(style==VisualizerController.LabelStyle.Left){						//left of node
			x2 = x - nrd.currentTextWidth() - ADJUSTMENT;
			y2 = y;
		}else if(style==VisualizerController.LabelStyle.Top){							//top center of node
			x2 = x - nrd.currentTextWidth()/2;
			y2 = y - ADJUSTMENT;
		}else if(style==VisualizerController.LabelStyle.Bottom){						//bottom center of node
			x2 = x - nrd.currentTextWidth()/2;
			y2 = (int)(y+1.5*ADJUSTMENT);
		}else if(style==VisualizerController.LabelStyle.Center){						//centered over node
			x2 = x - nrd.currentTextWidth()/2;
			y2 = y + offsetY;
		}
		
		//For nodes that are isolates, have them appear right next to them as the
		//above algorithm would rarely have it near them
		if(nrd.isStuckIsolate()){
			x2 = x + ADJUSTMENT;
			y2 = y;
		}
		
		// The box's top is the baseline less the text height plus 3, to match the drawn text; it
		// is stored on the node, presumably so the label's area can be found later.
		Rectangle boundingBox = new Rectangle(x2, y2 - nrd.currentTextHeight() + 3, nrd.currentTextWidth(), nrd.currentTextHeight());
		nrd.getNode().setLabelBoundingBox(boundingBox);
		
		g.setFont(nrd.font());
		g.setColor(col);
		g.drawString(lbl, x2, y2);
	}

	/**
	 * returns the height (in pixels) of the node
	 * based on the node's getSizeOffset
	 */
	@Override
	public int getHeight() {

		//If scaling entities, get the width, which is scaled
		if (getNodeData().getScaleEntities()) {
			// With scaling on, the scaled width is used, but never below minimumNodeSize.
			return Math.max(minimumNodeSize, getNodeData().getScaledWidth());
		}

		int currentNodeSize = 12;
		if (controller != null) {
			// The returned size is discarded, so currentNodeSize stays 12 and tempScaling is
			// always 1.
			controller.getSpotNodeSize();
		}
		float tempScaling = (float) currentNodeSize / (float) 12;

		int nodeSize = node.getNodeSize();

		if (nodeSize != -1) {
			// Each size offset step adds 10 px: nodeSize 20 with offset 2 gives 40.
			int height = (int) (tempScaling * nodeSize) + node.getSizeOffset() * 10;
			return height;
		} else if (controller == null) {
			// Without a controller the base size is 11 px.
			return 11 + node.getSizeOffset() * 10;
		} else {
			return controller.getSpotNodeSize() +
					node.getSizeOffset() * 10;
		}
	}

	/**
	 * returns the Width (in pixels) of the node
	 * based on the node's getSizeOffset
	 */
	@Override
	public int getWidth() {
		//it's a circle, so the width will equal the height. 
		return getHeight();
	}

	/**
	 * @return the shape of this node
	 */
	public MediumNodeShape getShape() {
		return shape;
	}

	/**
	 * This is where the majority of the rendering takes place.
	 * @param g
	 * @param index
	 * @param name
	 */
	@Override
	public void paintInternal(Graphics g, int index, String name) {
		paintInternal(g, index, name, getNodeData().drawx(), getNodeData().drawy());
	}

	@Override
	public void paintInternal(Graphics g, int index, String name, int drawx, int drawy) {

		int x = drawx, y = drawy;

		int w = 7, h = 7;
		h = h * 2 + 1;

		//Define node label when name is null
		String lbl = name;
		if (lbl == null) {
			lbl = getNodeData().lbl();
		}
		//If it is part of a ring, call the method that manages rings
		if (getNodeData().drawRing()) {
			// The ring box is the node width plus 10 px on each side, centred on the node.
			int extraSpace = 10;
			int ringSize = getWidth();
			paintRing(g, x - ringSize / 2 - extraSpace, y - ringSize / 2 - extraSpace,
					getNodeData(), super.getPaintBorderColor(),
					ringSize + 2 * extraSpace, ringSize + 2 * extraSpace);
		}

		// The draw position is stored on the node data before the shape is painted.
		getNodeData().setIx(x);
		getNodeData().setIy(y);
		if (controller != null && controller.getLabelStyle() == VisualizerController.LabelStyle.Center) {
			paintNode(g, x, y, w, h);
		} else
			paintNode(g, x, y, w, h);
	}

	@Override
	public String getType() {
		return "medium";
	}

}
