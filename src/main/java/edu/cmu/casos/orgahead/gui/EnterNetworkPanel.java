package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.orgahead.controller.DynadsController;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Standalone variant of the network choice step. The two radio buttons share a group so only one
 * is selected, and the meta-network selector is enabled only while the "choose existing" button is
 * selected.
 */
class EnterNetworkPanel extends DynadsPanel
{
    JRadioButton createFromParameters = new JRadioButton("Create a network based on the parameters", true);
    JRadioButton chooseExistingButton = new JRadioButton("Choose a meta-network already loaded:", false);
    MetaMatrixAndDoubleGraphSelector metaMatrixSelector = new MetaMatrixAndDoubleGraphSelector();

    public EnterNetworkPanel(DynadsController dynadsController)
    {
        super(WorkflowItem.ENTER_NETWORK, dynadsController);

        // Put the buttons in a button group so that they act like radio buttons.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(createFromParameters);
        buttonGroup.add(chooseExistingButton);

        // Ties the selector's enabled state to the "choose existing" radio button.
        ButtonTriggerEnable.Create(chooseExistingButton, metaMatrixSelector);

        Box vbox = Box.createVerticalBox();
        vbox.add(createFromParameters);
        vbox.add(chooseExistingButton);
        vbox.add(WindowUtils.indentLeft(metaMatrixSelector, 25));

        // Put the box in a JPanel so that it is displayed at the top not stretched out.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(vbox, BorderLayout.NORTH);

        this.add(panel, BorderLayout.CENTER);
    }
}
