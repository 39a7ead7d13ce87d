/*
 * Supports rubber-band selection: a left press on empty canvas starts a box, dragging stretches
 * it, and the release hands the box to multiSelect. A left press on a node passes the gesture to
 * dragNodeUI, so the node moves instead of a box being drawn. paintLast draws the dashed box while
 * mousePos is set. A release with another button strictly inside the last box opens a popup menu.
 * attachGLNavigateUI must be called before any press, because mousePressed uses dragNodeUI.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGPaintListener;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

@SuppressWarnings("deprecation")
public class DragMultiselectUI extends TGAbstractDragUI implements TGPaintListener {	
	TGPoint2D mousePos = null;
    TGPoint2D startPos = null;
    DragNodeUI dragNodeUI;
	private GLNavigateUI ui;
	private JPopupMenu popupMenu;
	private TouchgraphLayoutPanel glPanel;
	private JMenuItem hide;
    VisualizerController controller;
    /**
     * True from a left press on empty canvas until the next left release; it controls whether
     * drags move the box corner and whether a release clears the selection.
     */
    private boolean dragging = false;
    
    public DragMultiselectUI(TouchgraphCanvas canvas) {
    	super(canvas);
    	controller = canvas.getController();
    }   
    public DragMultiselectUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas) {
    	this(canvas);
    	this.glPanel = glPanel;
    	controller = canvas.getController();
    }

	public void attachGLNavigateUI(GLNavigateUI ui){
		this.ui = ui;
		dragNodeUI = ui.dragNodeUI;
	}
    
    @Override
    public void preActivate(){
    	startPos = null;
    	mousePos = null;
	
    	tgPanel.addPaintListener( this );
    }
    @Override
    public void preDeactivate(){
    	tgPanel.removePaintListener( this );
    	tgPanel.repaint();
    }
	

    @Override
	public void mousePressed(MouseEvent e){
    	// Multi-drag is switched on for every press, whatever the button.
    	dragNodeUI.allowMultiDrag( true );
    	if (e.getButton() == MouseEvent.BUTTON1) {
    		startPos = new TGPoint2D(e.getX(), e.getY());
    		mousePos = new TGPoint2D(startPos);
    		TGNode tgn = tgPanel.getMouseOverNode();
    		dragging = true;
    		// On a node the drag goes to dragNodeUI and no box grows, but both positions stay set,
    		// so the release still runs multiSelect over a zero-size box at the press point.
    		if ( tgn != null ){
        		dragNodeUI.activate( e );
        		dragging = false;
    		}
    	}
    }
	
    @Override
	public void mouseReleased(MouseEvent e) {
    	// Holding Ctrl skips the clearing, so the existing selection is kept before multiSelect
    	// runs.
    	if ( !e.isControlDown() && dragging){
    		tgPanel.getNodeSelectionList().clear();
    	}
    	
    	// startPos and mousePos are still null when no left press came first; there is no box
    	// to select in then.
    	if (mousePos == null || startPos == null) {
    		return;
    	}
    	tgPanel.multiSelect(startPos, mousePos);
	
    	tgPanel.repaint();
    	dragNodeUI.allowMultiDrag( true );
    	
    	// Only a left press replaces startPos and mousePos, so a later release with another button
    	// is tested against the last box. Each check returns when the point is on or outside one
    	// edge. With a box from (10,10) to (50,40), a release at (30,20) opens the menu, but one
    	// at (60,20) returns, since 60 is the largest x.
    	if (e.getButton() != MouseEvent.BUTTON1) {
    		Point p = e.getPoint();
    		int mousePosX = (int)mousePos.x;
    		int startX = (int)startPos.x;
    		int mousePosY = (int)mousePos.y;
    		int startY = (int)startPos.y;
    		if (Math.min(p.x,Math.min(mousePosX,startX))==p.x){
    			return;
    		}
    		if (Math.max(p.x,Math.max(mousePosX,startX))==p.x){
    			return;
    		}
    		if (Math.min(p.y,Math.min(mousePosY,startY))==p.y){
    			return;
    		}
    		if (Math.max(p.y,Math.max(mousePosY,startY))==p.y){
    			return;
    		}
    		showPopupMenu(e);
    	} else {
    		dragging = false;
    	}
    }
	
    @Override
	public void mouseDragged(MouseEvent e) {
    	if (dragging) {
    		mousePos.setLocation(e.getX(),e.getY());
    		tgPanel.repaint();
    	}
    	selfDeactivate = false; //not Done yet.
    }
	
    @Override
    public void paintFirst(Graphics graphics){ }
    @Override
    public void paintAfterEdges(Graphics g){}
    @Override
    public void paintLast(Graphics g){
    	Graphics2D g2 = (Graphics2D)g;
	
    	if (mousePos==null){ 
    		return; 
    	}
	
    	Color oldColor = tgPanel.getBackground();

    	g2.setColor(tgPanel.getFontColor());
	
    	int x, y, w, h;
    	if ( startPos.x  < mousePos.x ){
    		x = (int)startPos.x;
    		w = (int)(mousePos.x - startPos.x);
    	} else {
    		x = (int)mousePos.x;
    		w = (int)(startPos.x - mousePos.x);
    	}
    	if ( startPos.y  < mousePos.y ){
    		y = (int)startPos.y;
    		h = (int)(mousePos.y - startPos.y );
    	} else {
    		y = (int)mousePos.y;
    		h = (int)(startPos.y - mousePos.y);
    	}
	
    	//Dashed Line
    	Stroke oldS = g2.getStroke();
    	float dash[] = {10.0f, 10.0f};
    	g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,dash, 0.0f));
    	g2.drawRect( x , y , w , h);

    	g2.setStroke(oldS);
    	g2.setColor(oldColor);
    }
    
    /**
     * Inverts each RGB channel, for example (255,200,0) to (0,55,255); the result is opaque.
     */
    public Color getOppositeColor( Color oldC ){
    	return new Color ( 255 - oldC.getRed() , 255 - oldC.getGreen() , 255 - oldC.getBlue() );
    }
    
    public void showPopupMenu(MouseEvent e){
    	// A fresh menu is built for each show; nothing appears when no layout panel was given, as
    	// with the canvas-only constructor.
    	if (glPanel!=null){
    		
    		popupMenu = PopUpBuilder.setUpPopup( glPanel, tgPanel );
    		
    		popupMenu.show(tgPanel, e.getX(), e.getY());
    	}
    }
}
