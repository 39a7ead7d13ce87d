/*
 * Adapts the include-nodes dialog for copying links into a new network. Besides the inherited name
 * field, the user picks an input network from those whose source and target nodeset are both the
 * nodeset being edited. initialize must run before the dialog is used so the selector gets filled.
 * isValidControlState then checks the inherited state, the chosen input network and the new id, in
 * that order.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * CreateNetwork Dialog
 *
 */
public class CreateNetworkDialog extends IncludeNodesDialog {
    private JComboBox<Graph> originalGraphSelector = new JComboBox<Graph>();

    public CreateNetworkDialog(OraFrame parent) {
        super(parent);
        super.setTitle("Create Network");
    }


    @Override
    public void layoutControls() {
        super.layoutControls();

        instructionsLabel.setText("<html>Create a new network by copying links associated with" +
                " the set of visible and/or selected nodes in the editor.");

        // Two-column form with 5-unit gaps: labels take their preferred width and controls fill
        // the remaining space.
        WindowUtils.VerticalFormPanel labeledControls = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
        labeledControls.addRow("Input network:", originalGraphSelector);
        labeledControls.addRow("New network:", outputIdField);

        southPanel.alignLeft(
                "<html>Create a new network and copy links from an input network using the above settings.");
        southPanel.strut(10);
        southPanel.alignLeft(labeledControls);
    }

    /**
     * Returns null when the selector holds no networks; isValidControlState reports that case as
     * an error.
     */
    public Graph getOriginalGraph() {
        return (Graph)originalGraphSelector.getSelectedItem();
    }

    @Override
    public void initialize(Nodeset pNodeset, List<String> metaNetworkIds) {
        super.initialize(pNodeset, metaNetworkIds);

        List<Graph> oraNetworks = new ArrayList<Graph>();
        for (Graph network : this.getMetaMatrix().getGraphs()) {
            // This is an identity comparison, so only networks whose source and target are this
            // exact nodeset object qualify. A nodeset with no such network leaves the selector
            // empty.
            if (network.getSourceNodeset() == pNodeset
                    && network.getTargetNodeset() == pNodeset) {
                oraNetworks.add(network);
            }
        }
        ComboBoxUtils.populateAndEnable(originalGraphSelector, oraNetworks);
    }

    @Override
    protected boolean isValidControlState() {
        if (!super.isValidControlState()) {
            return false;
        }

        if (null == getOriginalGraph()) {
            JOptionPane.showMessageDialog(this,
                    "No input network has been selected.",
                    "No Input Network",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Runs last, so the new id is checked only after the inherited checks pass and an input
        // network has been chosen.
        if (!MetaMatrixGuiUtils.validateNetworkId(this, this.getMetaMatrix(), getNewId())) {
            return false;
        }

        return true;
    }
}
