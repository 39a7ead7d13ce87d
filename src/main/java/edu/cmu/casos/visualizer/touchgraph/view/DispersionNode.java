/*
 * Paints a dispersion marker, centred on the node's draw position, instead of a normal node shape.
 * Its extent is twice the distance between drawX and drawX2, and its thickness comes from the
 * toolbar entity size. With two or more components it draws a circle with a centre dot. With only
 * an x or only a y component it draws a box along that axis crossed by a perpendicular bar. The
 * component setters keep the is2d flag that picks between these shapes.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class DispersionNode extends GridlineNode {
    static final BasicStroke highlight = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    private boolean hasXComp = false;
    private boolean hasYComp = false;
    private boolean hasZComp = false;
    private boolean is2d = false;

    public DispersionNode() {
        super("", "", "");
    }

    @Override
    public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        // The canvas is stored before the entity size lookup below, which goes through a tgPanel.
        this.tgPanel = tgPanel;
        Graphics2D g2d = (Graphics2D) g;

        // For example, drawX 100 and drawX2 130 give a length of 60, so the 2D circle spans x 70
        // to 130.
        double length = 2 * Math.abs(getDrawX2() - getDrawX());
        int axisLen = getNodeRenderingData().getSpinnerSize() + 4;
        // Rounded up to even so halving it centres the box exactly: an entity size of 5 gives 9,
        // then 10, and the cross bar is 20 long.
        if (axisLen % 2 == 1) {
            axisLen++;
        }
        int arrowLen = axisLen + 10;

        g2d.setColor(tgPanel.getFontColor());
        g2d.setStroke(highlight);
        if (is2d) {
            g2d.drawOval((int) (super.getDrawX() - length / 2), (int) (super.getDrawY() - length / 2), (int) length, (int) length);
            g2d.fillOval((int)(super.getDrawX() - 3), (int)(super.getDrawY() - 3), 6, 6);
        } else if (hasXComp) {
            g2d.drawRect((int) (super.getDrawX() - length/2), (int)(super.getDrawY() - axisLen/ 2d), (int) length, axisLen);
            g2d.fillRect((int)(super.getDrawX() - 2),(int) (super.getDrawY() - arrowLen/2d), 4, arrowLen);
        } else if (hasYComp) {
            g2d.drawRect((int)(super.getDrawX() - axisLen/ 2d), (int)(super.getDrawY() - length/2), axisLen, (int) length);
            g2d.fillRect((int)(super.getDrawX() - arrowLen/2d), (int)(super.getDrawY() - 2), arrowLen, 4);
        }
    }

    public boolean isHasXComp() {
        return hasXComp;
    }

    /**
     * setHasXComp recomputes is2d from all components; the other setters only ever set it to true.
     */
    public void setHasXComp(boolean hasXComp) {
        this.hasXComp = hasXComp;
        this.is2d = (hasXComp && (this.hasYComp || this.hasZComp)) || (this.hasYComp && this.hasZComp);
    }

    public boolean isHasYComp() {
        return hasYComp;
    }

    public void setHasYComp(boolean hasYComp) {
        this.hasYComp = hasYComp;
        if (this.hasXComp || this.hasZComp) {
            this.is2d = true;
        }
    }

    public boolean isHasZComp() {
        return hasZComp;
    }

    public void setHasZComp(boolean hasZComp) {
        this.hasZComp = hasZComp;
        if ((this.hasXComp || this.hasYComp)) {
            this.is2d = true;
        }
    }
}
