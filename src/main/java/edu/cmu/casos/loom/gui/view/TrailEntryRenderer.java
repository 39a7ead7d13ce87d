/*
 * Renders each trail row as a label with a colored dot near the bottom-right corner.
 * getListCellRendererComponent stores the row's color and text on this single reused panel, and
 * paint then draws the dot with that color.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.TrailVisModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/*
 * This class renders the item in the list of trails.
 * This creates a label with a colored circle to the right for each item.
 *
 */
public class TrailEntryRenderer extends JPanel implements ListCellRenderer
{

    JLabel label;

    Color color;

    public TrailEntryRenderer()
    {
        super();
        setLayout(new BorderLayout());
        label = new JLabel();
        add(BorderLayout.CENTER, label);
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        if (VisPanel.toggleGrayScale) {
            // Same weights as the tree icon: (200, 100, 50) becomes gray 124.
            int brightness = (int)(.3 * this.color.getRed() + .59 * this.color.getGreen() + .11 * this.color.getBlue());
            Color grayScaleColor = new Color (brightness, brightness, brightness);
            g.setColor(grayScaleColor);
        } else {
            g.setColor(color);
        }
        // A 10 by 10 dot 5 pixels in from the right and bottom edges; on a 200 by 20 cell it sits
        // at (185, 5).
        g.fillOval(getWidth()-15, getHeight()-15, 10, 10);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        TrailVisModel trailModel = (TrailVisModel) value;

        Color selectedColor = new Color(165, 165, 255);

        this.setBackground(isSelected ? selectedColor : Color.white);
        label.setBackground(isSelected ? selectedColor : Color.white);
        // Visible trails get black text and hidden ones light gray.
        label.setForeground(((TrailVisModel) value).isVisible() ?Color.black : Color.gray.brighter());
        label.setText(trailModel.toString());

        // Stored for paint, which runs after this method returns.
        this.color = trailModel.getColor();

        return this;
    }

}
