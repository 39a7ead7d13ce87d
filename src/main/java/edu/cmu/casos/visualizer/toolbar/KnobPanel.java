/*
 * Draws a circular rotation dial on a button and turns mouse clicks or drags on it into a rotation
 * angle for a layout panel. A click position becomes an angle about the dial center (lastAngle),
 * which paint uses to place the needle. The same angle is mapped to degrees, truncated to an int,
 * passed to setRotationAngle and logged as an event. Right clicks, right drags and center() use
 * the point just above the center. For any diameter of at least 8, that point maps to 180 degrees,
 * the angle set at construction; addRotation applies the same mapping to a relative change.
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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class KnobPanel extends JButton {
    private int diameter = 0;
    private int radius = 0;
    private int center = 0;

    private int innerDiameter = 0;
    private int innerRadius = 0;
    private int knobThickness = 4;
    private Color lightGray = new Color(224, 224, 224);
    /**
     * A quarter turn in radians, added in paint so that an angle of zero puts the needle straight
     * up from the center.
     */
    private double angleOffset = 1.5707963267948966D;

    private int clickX = this.center;
    private int clickY = this.center;

    private double lastAngle = 0.0D;
    private double degrees = 180.0D;
    /**
     * Radians-to-degrees factor, 180 divided by pi.
     */
    private double CONVERT_TO_DEGREES = 57.29577951308232D;

    private int dx = 0;
    private int dy = 0;
    private Color originalColor = null;
    private Stroke originalStroke = null;

    private TouchgraphLayoutPanel glPanel;

    private static final RenderingHints ANTIALIAS = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    public KnobPanel(int diameter, int knobThickness, TouchgraphLayoutPanel glPanel) {
        // The icon paints nothing; it only makes the button report a diameter-by-diameter size for
        // the knob that paint draws.
        setIcon(new Icon() {
            public int getIconHeight() {
                return KnobPanel.this.diameter;
            }

            public int getIconWidth() {
                return KnobPanel.this.diameter;
            }

            public void paintIcon(Component comp, Graphics g, int x, int y) {
            }
        });
        this.glPanel = glPanel;
        // Matches the initial needle: lastAngle 0 maps to 180 degrees in calculateAndRotate.
        glPanel.setRotationAngle(180);

        setBorder(new EmptyBorder(0, 0, 0, 2));
        this.diameter = diameter;
        // Integer halves, so an odd diameter of 25 gives a center and radius of 12.
        this.center = (diameter / 2);
        this.radius = (diameter / 2);
        this.knobThickness = knobThickness;
        this.innerRadius = (this.radius - knobThickness);
        this.innerDiameter = (this.innerRadius * 2);
        this.clickX = this.center;
        this.clickY = this.center;
        setToolTipText("Rotate Network: click or click-drag-release the mouse to set the desired rotation.");
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // (center, 4) lies straight above the center, so atan2 gives 0 and the mapping
                    // yields 180 degrees.
                    KnobPanel.this.calculateAndRotate(KnobPanel.this.center, 4);
                } else
                    KnobPanel.this.calculateAndRotate(e.getX(), e.getY());
            }

            public void mousePressed(MouseEvent e) {
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    KnobPanel.this.calculateAndRotate(KnobPanel.this.center, 4);
                } else
                    KnobPanel.this.calculateAndRotate(e.getX(), e.getY());
            }

            public void mouseMoved(MouseEvent e) {
            }
        });

        repaint();
    }

    public void center() {
        calculateAndRotate(this.center, 4);
    }

    /**
     * Wraps the accumulated angle into 0 to 2 pi with at most one adjustment each way, then
     * applies the same degree mapping as calculateAndRotate.
     */
    public void addRotation(double angleDelta) {
        this.lastAngle += angleDelta;

        if (this.lastAngle >= 6.283185307179586D) {
            this.lastAngle -= 6.283185307179586D;
        }
        if (this.lastAngle < 0.0D) {
            this.lastAngle += 6.283185307179586D;
        }
        this.degrees = (this.lastAngle * this.CONVERT_TO_DEGREES);
        if (this.degrees < 0.0D) {
            this.degrees = (360.0D + this.degrees);
        }

        this.degrees = (360.0D - this.degrees);

        if (this.degrees < 180.0D) {
            this.degrees += 180.0D;
        } else {
            this.degrees -= 180.0D;
        }
        repaint();
        this.glPanel.getTGPanel().getController().getOraController().addEventString("<Visualizer:Toolbar>Visualization rotated to a " + (int) this.degrees + " degree angle.");
        this.glPanel.setRotationAngle((int) this.degrees);
    }

    private void calculateAndRotate(int clickedX, int clickedY) {
        this.clickX = clickedX;
        this.clickY = clickedY;
        // angle of the clicked point around the knob center
        this.lastAngle = Math.atan2(this.center - this.clickX, this.center - this.clickY);
        // The angle is flipped and shifted half a turn. A click right of center gives atan2 of
        // -pi/2, so -90, then 270; 360 minus that is 90, and adding 180 gives 270. A click below
        // gives 180, then 180 again, then 0.
        this.degrees = (this.lastAngle * this.CONVERT_TO_DEGREES);

        if (this.degrees < 0.0D) this.degrees = (360.0D + this.degrees);

        this.degrees = (360.0D - this.degrees);
        if (this.degrees < 180.0D) {
            this.degrees += 180.0D;
        } else {
            this.degrees -= 180.0D;
        }
        repaint();

        this.glPanel.getTGPanel().getController().getOraController().addEventString("<Visualizer:Toolbar>Visualization rotated to a " + (int) this.degrees + " degree angle.");
        this.glPanel.setRotationAngle((int) this.degrees);
    }

    /**
     * Fills the button rectangle with the parent's background, then draws the light disc, the two
     * outline circles, and the needle from the center to dx, dy on the inner circle. The incoming
     * color and stroke are restored so later painting is unaffected.
     */
    public void paint(Graphics g2) {
        Graphics2D g = (Graphics2D) g2;

        this.originalColor = g.getColor();
        this.originalStroke = g.getStroke();
        g.addRenderingHints(ANTIALIAS);

        drawRect(g);

        // With lastAngle -pi/2 from a right-side click, cos of 0 is 1 and sin is 0, so the needle
        // ends at center plus innerRadius on the center row, pointing toward the click.
        this.dx = (this.center + (int) (this.innerRadius * Math.cos(this.lastAngle + this.angleOffset)));
        this.dy = (this.center - (int) (this.innerRadius * Math.sin(this.lastAngle + this.angleOffset)));
        drawOval1(g);
        drawOval2(g);


        g.setColor(Color.black);
        g.setStroke(new BasicStroke(2.0F));
        g.drawLine(this.center, this.center, this.dx, this.dy);

        g.setStroke(this.originalStroke);
        g.setColor(this.originalColor);
    }

    private void drawOval2(Graphics2D g) {
        g.setStroke(new BasicStroke(0.5F));
        g.setColor(Color.black);
        g.drawOval(0, 0, this.diameter, this.diameter);
        g.drawOval(this.knobThickness, this.knobThickness, this.innerDiameter, this.innerDiameter);
    }

    private void drawOval1(Graphics2D g) {
        g.setColor(this.lightGray);
        g.fillOval(0, 0, this.diameter + 1, this.diameter + 1);
    }

    private void drawRect(Graphics2D g) {
        g.setColor(getParent().getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
