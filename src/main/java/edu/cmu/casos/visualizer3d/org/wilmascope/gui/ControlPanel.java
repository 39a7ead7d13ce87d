package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The row of controls under the 3-D view; Actions puts its buttons here.
 */
public class ControlPanel extends JPanel {
    public ControlPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
    }
}
