/*
 * Holds a combo box that offers a horizontal or vertical orientation inside a vertical box panel.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JComboBox;

class ChartOptionsPanel extends WindowUtils.VerticalBoxPanel
{

    enum Orientation { HORIZONTAL, VERTICAL}

    private JComboBox<Orientation> orientation = new JComboBox<Orientation>(Orientation.values());
}
