package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;

public class EdgeRenderer {
    
    public enum Scaling
    { None, Linear, ByLog, Relative, ByLinkCount, ByPercent }
    
    public static Scaling currentScalingMethod = Scaling.None;
    public static String attributeScale = "";
    
    private static final double MAX_REFLECT_LENGTH = 1000.0; //Determines max measurable length of a flexibly curved edge
    private static final double MAX_REFLECT_CURVE_LEVEL = 25.0;    //Determines max height a flexibly curved edge may curve to
    private static final double ARROW_ANGLE = .18479956785822313;
    private static final double ARROW_LENGTH = 15.0;
    
    /**
     * Paint a normal edge in the canvas.  
     * NOTE: Does not return the point where it was drawn, unlike the other paintEdge()
     * @param g The graphics to use to draw the edge with
     * @param lineColor The color that the edge should be draw
     * @param x1 The x position of the source of the edge
     * @param y1 The y position of the source of the edge
     * @param x2 The x position of the target of the edge
     * @param y2 The y position of the target of the edge
     * @param drawArrow Whether or not the edge should be drawn with arrows at the end of it
     * @param dc The drawable controller this is being edge is being drawn for
     */
    public static void paintEdge(Graphics g, Color lineColor, int x1, int y1, int x2, int y2, boolean drawArrow, DrawableController dc, float weight, int radius){
        g.setColor(lineColor);
        
        drawSmoothLine(g, x1, y1, x2, y2, weight);
        
        if (dc.getShowArrows()) {
        	paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, radius, weight, dc.isScaleArrow());    
        }
    }
    
   /**
    * Paints an edge in the canvas.  Takes in a from location and a to location.  The edge is
    * curved if the controller has curved links turned on.
    * @param g The graphics to use to draw the edge with
    * @param lineColor The color that the edge should be draw
    * @param x1 The x position of the source of the edge
    * @param y1 The y position of the source of the edge
    * @param x2 The x position of the target of the edge
    * @param y2 The y position of the target of the edge
    * @param drawArrow Whether or not the edge should be drawn with arrows at the end of it
    * @param dc The drawable controller that this edge is being drawn for
    * @return Returns the curve's control point, or the midpoint of a straight edge
    */
   public static Point paintEdge(Graphics g, Color lineColor, int x1, int y1, int x2, int y2, boolean drawArrow, DrawableController dc, float weight, int radius, double curveHeight, QuadCurve2D curve){
       g.setColor(lineColor);
       
       Point drawnAt = new Point(x2, y2);
       
       	// Curved drawing only applies when the controller is a VisualizerController with curved
       	// links on; any other controller gets a straight edge.
       	if (dc instanceof VisualizerController && ((VisualizerController)dc).areLinksCurved()) {
       			
                drawnAt = drawCurvedLine(g, x1, y1, x2, y2, weight, curveHeight, curve);
                if (dc.getShowArrows()) {
                        // On a curve the arrow is aimed from the control point to the target, so
                        // the head follows the curve's final tangent rather than the straight
                        // chord.
                        paintNormalArrow((Graphics2D) g, drawnAt.x, drawnAt.y, x2, y2, radius, weight, dc.isScaleArrow());
                }
        } else {
            
            drawSmoothLine(g, x1, y1, x2, y2, weight);
            
            if (dc.getShowArrows()) {
                paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, radius, weight, dc.isScaleArrow());
            }
            // Float arithmetic avoids int overflow in the sum; for example (10, 20) to (31, 40)
            // gives (20, 30) after truncation.
            drawnAt = new Point((int) ((x1 + (float) x2) / 2), (int) ((y1 + (float) y2) / 2));
        }
       
       return drawnAt;
   }
   
   /**
    * Paint a normal dotted edge in the canvas.  
    * NOTE: Does not return the point where it was drawn, unlike the other paintDottedEdge()
    * @param g The graphics to use to draw the edge with
    * @param lineColor The color that the edge should be draw
    * @param x1 The x position of the source of the edge
    * @param y1 The y position of the source of the edge
    * @param x2 The x position of the target of the edge
    * @param y2 The y position of the target of the edge
    * @param drawArrow Whether or not the edge should be drawn with arrows at the end of it
    * @param dc The drawable controller that this edge is being drawn for
    */
   public static void paintDottedEdge(Graphics g, Color lineColor, int x1, int y1, int x2, int y2, boolean drawArrow, DrawableController dc, float thickness, int radius){
       g.setColor(lineColor);
       
       float dash[] = {10.0f};
       
       drawDottedLine(g, x1, y1, x2, y2, thickness, dash);
       
       if (dc.getShowArrows()) {
       	paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, radius, thickness, dc.isScaleArrow());
       }
   }
   
   /**
    * Paints a dotted edge in the canvas.  Takes in a from location and a to location.  The edge is
    * curved if the controller has curved links turned on.
    * @param g The graphics to use to draw the edge with
    * @param lineColor The color that the edge should be draw
    * @param x1 The x position of the source of the edge
    * @param y1 The y position of the source of the edge
    * @param x2 The x position of the target of the edge
    * @param y2 The y position of the target of the edge
    * @param drawArrow Whether or not the edge should be drawn with arrows at the end of it
    * @param dc The drawable controller that this edge is being drawn for
    * @return Returns the curve's control point, or the midpoint of a straight edge
    */
   public static Point paintDottedEdge(Graphics g, Color lineColor, int x1, int y1, int x2, int y2, boolean drawArrow, DrawableController dc, float weight, int radius, double curveHeight, QuadCurve2D curve, float[] dash){
       g.setColor(lineColor);
       
       Point drawnAt = new Point(x2, y2);
       
       if (dc instanceof VisualizerController && ((VisualizerController)dc).areLinksCurved()) {
       	
    	   // Dotted curves are drawn with a fixed stroke width of 3 inside drawCurvedLine; weight
    	   // only affects the curve offset and the arrow.
    	   drawnAt = drawCurvedLine(g, x1, y1, x2, y2, weight, curveHeight, curve, true, dash, false);
           if (dc.getShowArrows()) {
        	   paintNormalArrow((Graphics2D) g, drawnAt.x, drawnAt.y, x2, y2, radius, weight, dc.isScaleArrow());
           }
       } 
       else {
    	   drawDottedLine(g, x1, y1, x2, y2, weight, dash); 
           if (dc.getShowArrows()) {
        	   paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, radius, weight, dc.isScaleArrow());}
           drawnAt = new Point((int) ((x1 + (float) x2) / 2), (int) ((y1 + (float) y2) / 2));
       }
       return drawnAt;
       
   }
   
   /**
    * Paints an comment edge in the canvas.  Takes in a from location and a to location.  
    * @param g The graphics to use to draw the edge with
    * @param lineColor The color that the edge should be draw
    * @param x1 The x position of the source of the edge
    * @param y1 The y position of the source of the edge
    * @param x2 The x position of the target of the edge
    * @param y2 The y position of the target of the edge
    * @param drawArrow Whether or not the edge should be drawn with arrows at the end of it
    * @param dc The drawable controller that this edge is being drawn for
    */
   public static void paintCommentEdge(Graphics g, Color lineColor, int x1, int y1, int x2, int y2, boolean drawArrow, DrawableController dc, float weight, int radius){
       g.setColor(lineColor);
       
       float dash[] = {10.0f};
       
       drawDottedLine(g, x1, y1, x2, y2, weight, dash);
       
       // Comment edges always get an arrow, whatever the controller's arrow setting.
       paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, radius, weight, dc.isScaleArrow());    
   }
   
   /**
    * Paints an arrow in the map from point one to point two
    */
   public static void paintVector(Graphics g, Color lineColor, int x1, int y1, int x2, int y2, DrawableController dc, float weight, int radius){
       g.setColor(lineColor);
       
       drawSmoothLine(g, x1, y1, x2, y2, weight);
       
       paintNormalArrow((Graphics2D) g, x1, y1, x2, y2, radius, weight, dc.isScaleArrow());    
   }
   
   
   
   /**
    * Draws a dotted line with the specified paramaters
    * @param g2d
    * @param x1
    * @param y1
    * @param x2
    * @param y2
    * @param weight
    * @param dash
    */
   static void drawDottedLine(Graphics g2d, int x1, int y1, int x2, int y2, 
		  float weight, float[] dash){
		  Graphics2D g2dd = (Graphics2D)g2d;
		  Stroke oldStroke = g2dd.getStroke();
		  g2dd.setStroke(	new BasicStroke(
					  weight,
					  BasicStroke.CAP_BUTT,
					  BasicStroke.JOIN_MITER,
					  10.0f, dash, 0.0f));
		  g2dd.draw(new Line2D.Float(x1,y1,x2,y2));
		  // The caller's stroke is restored so later drawing is unaffected.
		  g2dd.setStroke(oldStroke);
   }
   
   /**
    * Draws a bubble next to a node that shows it's in a looped state
    * @param g2d The graphics to draw the loop with
    * @param x The x position of the node
    * @param y The y position of the node
    * @param loopColor The color of the loop to draw
    * @param offsetX Any x offset that is to be applied to the node
    * @param offsetY Any y offset that is to be applied to the node
    * @param weight The stroke width of the loop
    * @return Returns a point where the pointer to the node has been place
    */
   static Point drawLoopedEdge(Graphics2D g2d, int x, int y, Color loopColor, int offsetX, int offsetY, float weight) {
   	g2d.setColor(loopColor);
   	int tmp = 25;
   	int r = tmp/2;
   	
	Stroke oldStroke = g2d.getStroke();
	g2d.setStroke(	new BasicStroke(
					weight,
					BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND));
	// The arc starts at 180 degrees and sweeps 270 degrees clockwise, leaving a quarter gap. It is
	// centered on the node shifted by the offsets, with y subtracted because screen y grows
	// downward.
	g2d.drawArc((x + offsetX) - r, (y - offsetY) - r, tmp, tmp, 180, -270);
	g2d.setStroke(oldStroke); 
	
	Composite currentAC = g2d.getComposite();
	g2d.setComposite(makeComposite(1.0f));
	g2d.setComposite(currentAC);
	
	// The returned point is one full diameter (25 px) right of and above the node, ignoring the
	// offsets.
	return new Point(x + tmp, y - tmp);
   }
   
   /**
    * Method for drawing a normal arrow.  This draws a normal arrow
    * where the head appears at x2 and y2
    * @param g2d The graphics to draw the arrow with
    * @param x1 The starting x position of the arrow
    * @param y1 The starting y position of the arrow
    * @param x2 The ending x position of the arrow
    * @param y2 The ending y position of the arrow
    * @param radius The limit on how large an arrow can be relative 
    * to the source and target nodes
    */
   public static void paintNormalArrow(Graphics2D g2d, int x1, int y1, int x2, int y2, int radius, float weight, boolean scaleArrow){
       double d = 0, theta = 0;
       int xdisp = 0, ydisp = 0;

      // arrowAngle is in radians.

       double opp = Math.abs(y2 - y1);
       double adj = Math.abs(x2 - x1);

       // A vertical edge would divide by zero in atan, so the angle is set to 90 degrees directly.
       if (adj == 0){
           theta = Math.PI/2;
       } else {
           // The absolute differences give an angle in the first quadrant. The sign flips below
           // map it to the actual direction of the edge.
           theta = Math.atan(opp/adj);
       }

       int px = x2;
       int py = y2;

       if (y1 > y2){
           theta *= -1;
       }
       
       // Arrow length grows with edge weight; a weight of 2 gives 15 px.
       d = 11 + (2 * weight);
              

       if (x1 > x2){
           theta *= -1;
           d *= -1;
           // Reversing d and radius for leftward edges, together with negating theta, mirrors the
           // cosine terms so the head still points at x2, y2.
           radius *= -1;
       }
       
       float tempX = weight/2;
       // Half the weight sets the arrow's half-thickness, floored at 2 px so thin edges still get
       // a visible head.
       if(tempX <= 2) tempX = 2;
       
       double arcTangent = StrictMath.atan(tempX/d);
       double arrowAngle = 2 * arcTangent;
      
       // Each side of the arrowhead is 20 degrees (PI/9) off the edge axis; the arrowAngle
       // computed above is not used in drawing.
       double arrowAngle1 = Math.PI/9;
       int sx = (int)((-d * Math.cos(theta + arrowAngle1)) + x2);
       int sy = (int)((-d * Math.sin(theta + arrowAngle1)) + y2);

       int ux = (int)((-d * Math.cos(theta - arrowAngle1)) + x2);
       int uy = (int)((-d * Math.sin(theta - arrowAngle1)) + y2);

       // Pulling the tip back by radius along the edge keeps the arrowhead outside the target
       // node's shape.
       xdisp = (int)(-radius * Math.cos(theta));
       ydisp = (int)(-radius * Math.sin(theta));

       // Dx and Dy form a vector perpendicular to the edge, used to thicken the head on both
       // sides.
       int Dx = (int)(tempX * Math.cos(theta));
       int Dy = (int)(tempX * Math.sin(theta));
     
       px += xdisp;
       sx += xdisp;
       ux += xdisp;
       py += ydisp;
       sy += ydisp;
       uy += ydisp;
      
       int xs1[] = {px+Dy, sx+Dy, ux+Dy};
       int ys1[] = {py-Dx, sy-Dx, uy-Dx};
       
       int xs2[] = {px-Dy, sx-Dy, ux-Dy};
       int ys2[] = {py+Dx, sy+Dx, uy+Dx};

      
       //create 1 polygon   
       int polyX[] = {px+Dy, sx+Dy, ux-Dy, px-Dy};
       int polyY[] = {py-Dx, sy-Dx, uy+Dx, py+Dx};
       
       // The mirrored direction swaps which side point lies on each side of the axis, so the
       // corners are exchanged to keep the quadrilateral from crossing itself.
       if (x1 > x2) {
           polyX[1] = ux+Dy;
           polyX[2] = sx-Dy;
           
           polyY[1] = uy-Dx;
           polyY[2] = sy+Dx;
       }
      
       g2d.fillPolygon(polyX, polyY, 4);
   }
   
   /**
    * Draws a smooth line with the specified paramaters
    * @param g The graphics to be used to draw the line with 
    * @param x1 The starting x position of the line
    * @param y1 The starting y position of the line
    * @param x2 The ending x position of the line
    * @param y2 The ending y position of the line
    * @param weight The stroke width of the line
    */
   public static void drawSmoothLine(Graphics g, int x1, int y1, int x2, int y2, float weight) {
   	Graphics2D g2d = (Graphics2D)g;
   	Stroke oldStroke = g2d.getStroke();
   	g2d.setStroke(new BasicStroke(weight, BasicStroke.CAP_BUTT, 
   		  BasicStroke.JOIN_ROUND));
   	
   	g2d.draw(new Line2D.Float(x1,y1,x2,y2));
   	g2d.setStroke(oldStroke);
   }
   
   /**
    * Draws a curved line with the specified paramaters
    * @param g The graphics to be used to draw the line with 
    * @param x1 The starting x position of the line
    * @param y1 The starting y position of the line
    * @param x2 The ending x position of the line
    * @param y2 The ending y position of the line
    * @param weight The stroke width of the line
    * @param curveHeight The height to curve the edge to
    * @param curve The curve object to add the curve to
    * @return Returns the control point of the curve
    */
   public static Point drawCurvedLine(Graphics g, int x1, int y1, int x2, int y2, float weight, double curveHeight, QuadCurve2D curve) 
   { 
   	return drawCurvedLine(g, x1, y1, x2, y2, weight, curveHeight, curve, false, new float[] { 10 }, false); 
   }
  
   /**
    * Draws a curved line with the specified paramaters, keeping the current stroke
    * @param g The graphics to be used to draw the line with 
    * @param x1 The starting x position of the line
    * @param y1 The starting y position of the line
    * @param x2 The ending x position of the line
    * @param y2 The ending y position of the line
    * @param curveHeight The height to curve the edge to
    * @param curve The curve object to add the curve to
    * @return Returns the control point of the curve
    */
   public static Point drawCurvedLine(Graphics g, int x1, int y1, int x2, int y2, double curveHeight, QuadCurve2D curve) {
   	// noStroke is true here, so the curve is drawn with whatever stroke the Graphics already holds
   	// and the width of 1 is used only for the offset.
   	return drawCurvedLine(g, x1, y1, x2, y2, 1, curveHeight, curve, false, new float[] { 10 }, true);
   }
   
   static Point drawCurvedLine(Graphics g, 
		    int x1, int y1, int x2, int y2, float weight, double curveHeight, QuadCurve2D curve, boolean curveDotted, float[] dash, boolean noStroke) {
   	final double OFFSET_HEIGHT = 1.2; 
	Graphics2D g2d = (Graphics2D)g;
	
	Point curvePoint;
	
	boolean linear = false;
	
	if (curveHeight == TGEdge.FLEXIBLE_CURVE) {
	    linear = true;
		    int dx = x2 - x1;
		    int dy = y2 - y1;
		    
		    double dist = Math.sqrt((dx * dx) + (dy * dy));
		    // Edge length is capped at 1000 px, so flexible curves reach at most 25 height units;
		    // for example a 400 px edge gives a curveHeight of 10.
		    if (dist > MAX_REFLECT_LENGTH) {
			    dist = MAX_REFLECT_LENGTH;
		    }
		    //Determine the curve
		    //Maps the dist of the edge to the value [0, 1] then scale by curve lvl
		    curveHeight = (dist/MAX_REFLECT_LENGTH) * MAX_REFLECT_CURVE_LEVEL;
	    }

	    double _a = curveHeight*10;
	    
	    // A fixed curve height bends twice as far per unit as a flexible one, 20 px instead of 10
	    // px.
	    if (!linear) 
	    	_a = curveHeight * 20; 
	    
	    // Increase the magnitude of the offset by the relative weight of edge divided by 2 times 120%
	    double offset_height = (weight / 2.0) * OFFSET_HEIGHT;
	    // Thicker edges bow out further, by 0.6 px per unit of weight, so parallel heavy edges
	    // separate.
	    _a += offset_height;
	    double midX = (x1+(float)x2)/2;
	    double midY = (y1+(float)y2)/2;
	    
	    double c1x = 0.0;
	    double c1y = 0.0;
	    
	    // Horizontal and vertical edges are special-cased because the slope below would divide by
	    // zero or give a zero angle. The side of the bow depends on direction, so A-to-B and
	    // B-to-A edges curve apart.
	    if (y1 == y2) { //flat edge - make it a parabola
		    if (x1 < x2) {
			    midY += -1*_a;
		    }
		    else {
			    midY += _a;
		    }
		    c1x = midX;
		    c1y = midY;
		    
		    curvePoint = new Point((int)midX, (int)midY);
	    }
	    else if (x1 == x2) {
		    if (y1 < y2) {
			    midX += _a;
		    }
		    else {
			    midX += -1*_a;
		    }
		    
		    c1x = midX;
		    c1y = midY;
		    curvePoint = new Point((int)midX, (int)midY);
	    }
	    else { //curve is of form y = a*sin(b-x) + c
		    // The control point is moved perpendicular to the edge from its midpoint. Negating the
		    // slope accounts for screen y pointing down.
		    double angle = Math.atan(-1 * ((y2-(float)y1)/(x2-(float)x1)));
		    
		    if (linear) {
			    if (x1 < x2) {
				    midX += -1*_a*Math.sin(angle);
				    midY += -1*_a*Math.cos(angle);
				    
				    curvePoint = new Point((int)midX, (int)midY);
			    }
			    else {
				    midX += _a*Math.sin(angle);
				    midY += _a*Math.cos(angle);
				    
				    curvePoint = new Point((int)midX, (int)midY);
			    }
		    }
		    else {
			    midX += _a*Math.sin(angle);
			    midY += _a*Math.cos(angle);
			    
			    curvePoint = new Point((int)midX, (int)midY);
		    }
		    
		    c1x = midX;
		    c1y = midY;
	    }

	    Stroke previousStroke = g2d.getStroke();
	    
	    float scale = weight;
	    if (!noStroke) 
	    {
	    	if (curveDotted) 
		    	g2d.setStroke(new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f ));
	    	else 
	    		g2d.setStroke(new BasicStroke(scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
	    }
	    
	    // The passed curve is overwritten in place, so the caller keeps the geometry that was
	    // drawn, for example for hit testing.
	    curve.setCurve(x1, y1, c1x, c1y, x2, y2);
	    
	    g2d.draw(curve);
	    g2d.setStroke(previousStroke);
	        
	    return curvePoint;
}
   
   private static AlphaComposite makeComposite(float alpha) {
    	//We want SrcOver plus alpha
    	return(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
   }
   
   public static Color getEdgeColor(Color initColor, DrawableController dc, DrawableNode sourceNode, DrawableNode targetNode) { return getEdgeColor(initColor, false, dc, sourceNode,targetNode); }
   public static Color getEdgeColor(Color initColor, boolean isMouseOver, DrawableController dc, DrawableNode sourceNode, DrawableNode targetNode) {
	   Color color = initColor;
	    // Black-and-white mode takes precedence over mouse-over and node-based coloring. Style
	    // values other than 0 and 1, or a null node, keep initColor.
	    if(dc.getBlackAndWhiteOnly())
	    	color = Color.black;
	    else if (isMouseOver) {
	        color = TGEdge.MOUSE_OVER_COLOR;
	    } else if (dc.getEdgeColorStyle() == 0){ // color by source node
	        if (sourceNode != null) {
	        	color = sourceNode.getBorderColor();
	        }
	    } else if (dc.getEdgeColorStyle() == 1){ // color by target node
	        if (targetNode != null) {
	        	color = targetNode.getBorderColor();
	        }
	    }
	    return color;
   }
   /*************************************************************************************************
   attempt to snap values to a 'cleaner' color bucket
   **************************************************************************************************/
  public static int modifyColor(int colorVal){
	  // This snaps a value to the nearest multiple of 128 minus one, with exact halves rounding
	  // down: 200 becomes 255, 64 becomes 0 after clamping, and 65 becomes 127.
	  int bucket = colorVal/128;
      if( (colorVal%128) > 64 )
        bucket++;
      colorVal = 128*bucket-1;
  	if(colorVal<0)
  		colorVal=0;
  	return colorVal;
  }

}
