/*
 * Adapts the include-nodes dialog for creating a new meta-network. It sets the title and the
 * instruction text, then places a name label above the inherited output id field at the bottom.
 * Initialization passes straight to the superclass.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.util.List;

/**
 * CreateMetaNetwork Dialog
 *
 */
public class CreateMetaNetworkDialog extends IncludeNodesDialog {

    public CreateMetaNetworkDialog(OraFrame parent) {
        super(parent);
        super.setTitle("Create Meta-Network");
    }


    @Override
    public void initialize(Nodeset pNodeset, List<String> metaNetworkIds) {
        super.initialize(pNodeset, metaNetworkIds);
    }

    @Override
    public void layoutControls() {
        super.layoutControls();

        instructionsLabel.setText("<html>Create a new meta-network by copying links associated with" +
                " the set of visible and/or selected nodes in the editor.");

        // The label and the field are stacked left-aligned with a 3-unit strut between them, not
        // placed in a labeled form row.
        southPanel.alignLeft("New meta-network name:");
        southPanel.strut(3);
        southPanel.alignLeft(outputIdField);
    }
}
