package edu.cmu.casos.visualizer3d.SpringVisualizer;

import java.awt.BorderLayout;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A titled color chooser, shown as an entry of the color menu.
 */
class ColorPanel extends JPanel {
    ColorPanel(String title, JColorChooser chooser) {
        super(new BorderLayout());
        // The title sits above the chooser, which fills the rest.
        add(new JLabel(title), BorderLayout.NORTH);
        add(chooser, BorderLayout.CENTER);
    }
}
