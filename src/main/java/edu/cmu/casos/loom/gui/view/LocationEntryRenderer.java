/*
 * Draws each entry of a location list as the location's name with a small colored dot near the
 * bottom-right corner. A single panel instance is reused for every row.
 * getListCellRendererComponent stores the entry's color in a field that paint then reads, and
 * paint switches to a gray dot when VisPanel's gray-scale toggle is on.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.LocationVisModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class LocationEntryRenderer extends JPanel implements ListCellRenderer {

    JLabel label;
    Color color;

    public LocationEntryRenderer() {
        setLayout(new BorderLayout());
        label = new JLabel();
        add("Center", label);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (VisPanel.toggleGrayScale) {
            // Weighted luminance with weights 0.3, 0.59 and 0.11; pure red (255,0,0) gives 76.
            int luminance = (int) (color.getRed() * 0.3 + color.getGreen() * 0.59 + color.getBlue() * 0.11);
            g.setColor(new Color(luminance, luminance, luminance));
        } else {
            g.setColor(color);
        }
        // A 10-pixel circle placed 15 pixels in from the right and bottom edges, leaving a 5-pixel
        // margin.
        g.fillOval(this.getWidth() - 15, this.getHeight() - 15, 10, 10);
    }


    /*
	  * Sets up this panel to show the location's name and
	  * color for the given list entry and returns it.
	  */
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        LocationVisModel entry = (LocationVisModel) value;

        // set background color
        Color selectedColor = new Color(165, 165, 255);
        setBackground(isSelected ? selectedColor : Color.white);
        label.setBackground(isSelected ? selectedColor : Color.white);
        // Hidden locations get light gray text.
        label.setForeground(entry.isVisible() ? Color.black : Color.gray.brighter());
        label.setText(entry.toString());

        // Stored for paint, which runs after this method has returned the panel.
        this.color = entry.getColor();

        return this;
    }
}
