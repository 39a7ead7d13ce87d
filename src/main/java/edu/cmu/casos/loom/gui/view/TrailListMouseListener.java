/*
 * Opens a color chooser for a clicked trail row and stores the chosen color on its TrailVisModel.
 * A left click counts only inside a 10-pixel box near the right edge of the row, while a middle
 * click anywhere on a row counts. Each chooser gets a new JFrame as parent, and cancelling leaves
 * the color unchanged.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.TrailVisModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JList;

/*
 * This class handles trail color changes in response to a mouse click
 *
 */
public class TrailListMouseListener extends MouseAdapter
{
    public void mouseClicked(MouseEvent e)
    {
        JList list = (JList) e.getComponent();
        // The row origin under the click gives the base for the hit test, and the trail used
        // is the clicked row.
        int index = list.locationToIndex(e.getPoint());
        // locationToIndex gives -1 only when the list is empty; a click below the last row maps to
        // the last row.
        if (index < 0) {
            return;
        }
        Point p = list.indexToLocation(index);

        TrailVisModel trail = (TrailVisModel) list.getModel().getElementAt(index);
        Color chosenColor = null;

        if (e.getButton() == MouseEvent.BUTTON1) {
            //ColorIcon Bounds
            double x1 = p.getY() + 5;
            double y1 = p.getX() + list.getWidth() - 15;
            double x2 = p.getY() + 15;
            double y2 = p.getX() + list.getWidth() - 5;

            if ( (e.getX() >= y1) &&
                    (e.getX() <= y2) &&
                    (e.getY() >= x1) &&
                    (e.getY() <= x2)) {
                chosenColor = JColorChooser.showDialog(new JFrame(),
                        "Choose Trail Color",
                        trail.getColor());
                if (chosenColor != null) {
                    trail.setColor(chosenColor);
                }
            }
        }
        // Middle click skips the box test.
        if (e.getButton() == MouseEvent.BUTTON2) {
            chosenColor = JColorChooser.showDialog(new JFrame(),
                    "Choose Trail Color",
                    trail.getColor());
            if (chosenColor != null) {
                trail.setColor(chosenColor);
            }
        }
    }

}
