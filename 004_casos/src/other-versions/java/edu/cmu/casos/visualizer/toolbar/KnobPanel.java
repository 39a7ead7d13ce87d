/*
 * Turns a button into a round dial that sets the network's rotation, starting at 180 degrees.
 * Clicks and drags are turned into an angle by calculateAndRotate, which logs it and passes it to
 * the layout panel. paint reads the same lastAngle and center fields to redraw the pointer. The
 * dial face, outlines and pointer are drawn by paint instead of by the icon.
 */
package edu.cmu.casos.visualizer.toolbar;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

public class KnobPanel extends JButton {

    /**
     * Geometry fields are set once in the constructor from the diameter and knob thickness.
     */
    private int diameter = 0;

    private int radius = 0;

    private int center = 0;

    private int innerDiameter = 0;

    private int innerRadius = 0;

    private int knobThickness = 4;

    private Color lightGray = new Color(224, 224, 224);

    private double angleOffset = (Math.PI / 2);

    private int clickX = center;

    private int clickY = center;

    /**
     * Raw atan2 result in radians, kept so paint can aim the pointer at the last click.
     */
    private double lastAngle = 0d;

    private double degrees = 0d;

    private double CONVERT_TO_DEGREES = (360d / 2d / Math.PI);

    private int dx = 0;

    private int dy = 0;

    private Color originalColor = null;

    private Stroke originalStroke = null;

    private TouchgraphLayoutPanel glPanel;

    private static final RenderingHints ANTIALIAS =
            new RenderingHints(RenderingHints.KEY_ANTIALIASING
                    , RenderingHints.VALUE_ANTIALIAS_ON);

    public KnobPanel(final int diameter, final int knobThickness, TouchgraphLayoutPanel glPanel) {
        super();
        // The icon paints nothing; it only gives the button a square size of diameter pixels, and
        // paint draws the dial inside it.
        this.setIcon(new Icon() {
            public int getIconHeight() {
                return diameter;
            }

            public int getIconWidth() {
                return diameter;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
            }
        });
        this.glPanel = glPanel;
        this.glPanel.setRotationAngle( 180 );
        this.setBorder(new EmptyBorder(0, 0, 0, 2));
        this.diameter = diameter;
        this.center = diameter / 2;
        this.radius = diameter / 2;
        this.knobThickness = knobThickness;
        // Example: diameter 40 and thickness 4 give center 20, inner radius 16 and inner diameter
        // 32. The inner outline drawn at offset 4 then shares the outer circle's center, since 4 +
        // 16 = 20.
        this.innerRadius = radius - knobThickness;
        this.innerDiameter = innerRadius * 2;
        this.clickX = center;
        this.clickY = center;
        this.setToolTipText("Rotate Network: click or click-drag-release the mouse to set the desired rotation." );

        // $ Detects the mouse click event to do calculations
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
            }
            // A click and every drag step both rotate, so dragging updates the network as the
            // mouse moves.
            public void mouseClicked(MouseEvent evt) {
                calculateAndRotate(evt.getX(), evt.getY());
            }
        });

        // $ Detects mouse drag events and does calculations
        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                calculateAndRotate(evt.getX(), evt.getY());
            }
            public void mouseMoved(MouseEvent evt) {
            }
        });
        repaint();
    }


    // $ This is where the degrees are calculated from the
    // $ mouse position clickX and clickY.
    private void calculateAndRotate(int clickX, int clickY) {
        this.clickX = clickX;
        this.clickY = clickY;

        // $ Calculate forward degrees...
        lastAngle = Math.atan2((center - this.clickX), (center - this.clickY));

        // $ to get degrees...
        degrees = lastAngle * CONVERT_TO_DEGREES;

        // $ and get around the negative/positive hump...
        if (degrees < 0d) {
            // Moves atan2's (-180, 180] range into [0, 360).
            degrees = 360d + degrees;
        }

        // $ ok...reverse it.  ;-) Not logical but it works
        degrees = 360d - degrees;

        // With the mirror and this half-turn shift, a click above center gives 180, right gives
        // 270, below gives 0 and left gives 90. The final value always lies in [0, 360). A click
        // above therefore matches the starting angle of 180 set in the constructor.
        if (degrees < 180d) {
            degrees += 180d;
        } else {
            degrees -= 180d;
        }

        repaint();

        glPanel.getTGPanel().getController().getOraController().addEventString("<Visualizer:Toolbar>Visualization rotated to a " +
          (int) degrees + " degree angle." );

        // The fraction is cut off, so the layout panel only ever receives whole degrees.
        this.glPanel.setRotationAngle((int) degrees);
    }


    // $ GET GRAPHICS CONTEXT
    public void paint(Graphics g) {

        // $ Cast to 2D graphics
        Graphics2D g2 = (Graphics2D) g;

        // $ Save original color and stroke
        this.originalColor = g2.getColor();
        // The stroke and color are saved here and put back at the end of paint, so other painting
        // on the same Graphics is unaffected.
        this.originalStroke = g2.getStroke();

        // $ Nice smooth circle please...
        g2.addRenderingHints(ANTIALIAS);

        // $ Fill the background
        drawRect(g2);

        // $ Calculate the pointer lines
        dx = center + (int) ((double) innerRadius * Math.cos(lastAngle + angleOffset));
        // Screen y grows downward, so the sine term is subtracted. When lastAngle is 0 the pointer
        // runs from the center straight up by innerRadius.
        dy = center - (int) ((double) innerRadius * Math.sin(lastAngle + angleOffset));

        // $ Draw a light gray center with highlight circles
        drawOval1(g2);

        // The outlines are drawn after the fill so the filled disc does not cover them.
        drawOval2(g2);

        // $ Draw a pointer thingy
        g2.setColor(Color.black);
        g2.setStroke(new BasicStroke((float)2));
        g2.drawLine(center, center, dx, dy);

        g2.setStroke(this.originalStroke);
        g2.setColor(this.originalColor);

    }

    // $ Draw the outer and inner knob outlines
    private void drawOval2(Graphics2D g2) {
        g2.setStroke(new BasicStroke((float)0.5));
        g2.setColor(Color.black);
        g2.drawOval(0, 0, diameter, diameter);
        g2.drawOval(knobThickness, knobThickness, innerDiameter, innerDiameter);
    } // $ end drawOval2()

    // $ Fill the knob circle
    private void drawOval1(Graphics2D g2) {
        g2.setColor(lightGray);
        // One pixel larger than the outline so the fill reaches its edge.
        g2.fillOval(0, 0, diameter + 1, diameter + 1);
    }

    // $ clear the background (remove afterimages)
    private void drawRect(Graphics2D g2) {
        // Needs the button to be inside a parent, which is true once it is shown. The parent's
        // background is used so that no old pointer stays visible.
        g2.setColor(getParent().getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
    }

}
