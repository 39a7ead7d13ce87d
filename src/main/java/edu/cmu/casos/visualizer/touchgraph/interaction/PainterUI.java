/*
 * Lets the user lasso nodes by painting a freehand stroke on the canvas overlay. A press starts a
 * polygon at the mouse and grabs the overlay graphics. Each left-button drag adds a vertex and
 * paints a segment from the previous point using the canvas brush size and colour. A left-button
 * release adds the final vertex and selects the nodes inside the polygon. Pressing on an already
 * selected node also opens the node popup menu when a layout panel was supplied.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGPaintListener;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class PainterUI extends TGAbstractDragUI implements TGPaintListener {

    TGPoint2D mousePos = null;
    TGPoint2D startPos = null;

    DragNodeUI dragNodeUI;
    private GLNavigateUI ui;
    private JPopupMenu popupMenu;
    private TouchgraphLayoutPanel glPanel;
    VisualizerController controller;

    /**
     * Overlay graphics fetched on each press and reused by every drag until the next press.
     */
    private Graphics2D panelOverlay;

    /**
     * Vertices of the lasso; every press replaces it with a fresh polygon, so one selection never
     * spans two strokes.
     */
    private Polygon containerPoly;
    private boolean dragging = false;

    public PainterUI(TouchgraphCanvas tgPanel2) {
        super(tgPanel2);
        controller = tgPanel2.getController();
    }

    public PainterUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas) {
        this(canvas);
        this.glPanel = glPanel;
        controller = canvas.getController();
    }

    public void attachGLNavigateUI(GLNavigateUI glnui) {
        ui = glnui;
        dragNodeUI = ui.dragNodeUI;
    }

    public void preActivate() {
        startPos = null;
        mousePos = null;
        tgPanel.addPaintListener(this);
    }

    public void preDeactivate() {
        tgPanel.removePaintListener(this);
        tgPanel.repaint();
    }

    public void mousePressed(MouseEvent e) {
        // Resets the stroke whatever button was pressed, so drag and release always find a polygon
        // to extend.
        startPos = new TGPoint2D(e.getX(), e.getY());
        mousePos = new TGPoint2D(startPos);

        panelOverlay = (Graphics2D) tgPanel.getPanelOverlay();

        containerPoly = new Polygon();
        containerPoly.addPoint(e.getX(), e.getY());

        DrawableNode mouseOverNode = tgPanel.getMouseOverNode();
        // The popup opens in addition to the stroke start; the press still begins a new polygon.
        if (mouseOverNode != null && mouseOverNode.isCurrentlySelected()) {
            showPopupMenu(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        //Drag mouse pressed
        if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
            containerPoly.addPoint(e.getX(), e.getY());
            // A polygon treats its last vertex as joined to its first. For example, a press at
            // (0,0), drags to (10,0) and (10,10), and a release at (0,10) outline a square.
            tgPanel.selectByPolygon(containerPoly);
            tgPanel.repaint();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
            containerPoly.addPoint(e.getX(), e.getY());

            int brushSize = tgPanel.getBrushSize();
            Color c = tgPanel.getBrushColor();

            panelOverlay.setColor(c);

            panelOverlay.setStroke(new BasicStroke(brushSize,
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            panelOverlay.drawLine((int) startPos.x, (int) startPos.y,
                    e.getX(), e.getY());
            // Advances the segment start, so consecutive drags draw a connected path rather than
            // spokes from the press point.
            startPos = new TGPoint2D(e.getX(), e.getY());
            tgPanel.repaint();

        }
        selfDeactivate = false;
    }


    public void paintFirst(Graphics g) {
    }

    public void paintAfterEdges(Graphics g) {

    }

    public void paintLast(Graphics g) {
    }

    /**
     * Inverts each RGB channel, so (255, 200, 0) becomes (0, 55, 255); the result is opaque
     * whatever the source alpha.
     */
    public Color getOppositeColor(Color source) {
        return new Color(255 - source.getRed(), 255 - source.getGreen(),
                255 - source.getBlue());
    }

    /**
     * UI: Menu popup
     *
     * @param event
     */
    public void showPopupMenu(MouseEvent event) {
        // Only instances built with a layout panel can show the popup; the single-canvas
        // constructor leaves glPanel null, so nothing appears.
        if (glPanel != null) {
            popupMenu = PopUpBuilder.setUpPopup(glPanel, tgPanel);
            popupMenu.show(tgPanel, event.getX(), event.getY());
        }
    }

}
