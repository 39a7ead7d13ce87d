/*
 * Panel offering a choice between saving the selected nodes or the un-selected nodes of a
 * LargeScaleDegreePanel as a meta-network. The constructor keeps the given panel, sets explanatory
 * tooltips and passes both checkboxes to WindowUtils.createButtonGroup.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Command panel with the options to save either the selected or the un-selected nodes as a meta-network.
 */
public class NodeDegreeCommandPanel extends JPanel {
    private final LargeScaleDegreePanel controller;
    /**
     * Saving the selected nodes is checked by default and the un-selected option starts unchecked.
     */
    private JCheckBox saveSelected = new JCheckBox("Save selected nodes", true);
    private JCheckBox saveUnSelected = new JCheckBox("Save un-selected nodes", false);

    public NodeDegreeCommandPanel(LargeScaleDegreePanel controller) {
        this.controller = controller;
        saveSelected.setToolTipText("<html>Create a meta-network containing the nodes and only the links between them.");
        saveUnSelected.setToolTipText("<html>Create a meta-network containing all nodes (including those not shown in the tables above)<br>except those that are selected, and all links between them.");

        WindowUtils.createButtonGroup(saveSelected, saveUnSelected);
    }

    public void updateButtonStateBySelectedNodeCount(int count) {

    }


    public void saveSelected() {


    }

    public void saveUnSelected() {

    }


}
