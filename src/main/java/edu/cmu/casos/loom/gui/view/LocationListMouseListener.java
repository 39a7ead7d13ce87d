/*
 * Opens a color chooser when a click on the location list lands on the small color swatch at the
 * right edge of a row, and stores the chosen color on that row's LocationVisModel entry.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.LocationListModel;
import edu.cmu.casos.loom.gui.model.LocationVisModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JList;

public class LocationListMouseListener extends MouseAdapter {

    private final LocationListModel model;

    public LocationListMouseListener(LocationListModel model) {
        this.model = model;
    }

    public void mouseClicked(MouseEvent evt) {
        JList list = (JList) evt.getComponent();
        // locationToIndex returns -1 only when the list is empty; otherwise it gives the nearest
        // row, and the swatch bounds below confirm the hit.
        int index = list.locationToIndex(evt.getPoint());
        // empty list: nothing was clicked
        if (index < 0) {
            return;
        }
        Point point = list.indexToLocation(index);
        LocationVisModel entry = (LocationVisModel) model.getElementAt(index);
        // color swatch area at the right edge of the cell
        double yMin = point.getY() + 5;
        // The swatch is a 10×10 box 5 pixels in from the right edge and 5–15 pixels below the
        // row's top; for a row at (0, 40) in a 200-wide list it spans x 185–195, y 45–55.
        double xMax = point.getX() + list.getWidth() - 5;
        double yMax = point.getY() + 15;
        double xMin = xMax - 10;
        if (evt.getX() >= xMin && evt.getX() <= xMax && evt.getY() >= yMin && evt.getY() <= yMax) {
            Color color = JColorChooser.showDialog(new JFrame(), "Choose Location Color", entry.getColor());
            // A cancelled chooser returns null, which keeps the existing color.
            if (color != null) {
                entry.setColor(color);
            }
        }
    }
}
