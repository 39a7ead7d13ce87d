/*
 * Builds the "Output" apply page of the similarity dialog, where the user chooses a new or
 * existing meta-network for the result and names the output network. The controls are created once
 * in createContentPanel and refilled from the dialog each time the page opens. The
 * existing-meta-network choice resets to the dialog's input meta-network, and the id field resets
 * to the dialog's calculation parameter string. The dialog reads the user's choices back through
 * the getters.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.gui.controls.CreateNewOrSelectExistingMetaMatrixPanel;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.ParametersMap;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimilarityOutputPage extends MultiplePageCasosDialog.ApplyPage {
    private final SimilarityDialog controller;
    private CreateNewOrSelectExistingMetaMatrixPanel outputMetaMatrixSelector;
    private JTextField outputGraphId;


    SimilarityOutputPage(SimilarityDialog controller) {
        setTitle("Output");
        setAutoOpaque(false);
        this.controller = controller;
    }

    @Override
    protected JPanel createContentPanel() {
        outputMetaMatrixSelector = new CreateNewOrSelectExistingMetaMatrixPanel();
        outputMetaMatrixSelector.setInstructions("");
        outputGraphId = new JTextField("");

        JPanel panel = new JPanel(new BorderLayout());
        WindowUtils.VerticalBoxPanel rightPanel = new WindowUtils.VerticalBoxPanel();
        rightPanel.alignLeft(outputMetaMatrixSelector);
        rightPanel.strut(20);
        rightPanel.alignLeft("Network ID for the output:");
        rightPanel.strut(3);
        rightPanel.alignLeft(outputGraphId);

        panel.add(rightPanel, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Runs on each opening, so any edit to the id field is overwritten by the dialog's parameter
     * string when the user returns to this page.
     */
    @Override
    protected void pageOpened() {
        outputMetaMatrixSelector.populateControls(controller.getMetaMatrixList());
        outputMetaMatrixSelector.setSelectedExistingMetaMatrix(controller.getSelectedInputMetaMatrix());
        outputGraphId.setText(controller.getCalculationParameterString());
    }

    public boolean isCreateNewMetaMatrix() {
        return outputMetaMatrixSelector.isCreateNewMetaMatrix();
    }

    public String getCreateOutputMetaMatrixId() {
        return outputMetaMatrixSelector.getCreateNewId();
    }

    public MetaMatrix getExistingOutputMetaMatrix() {
        return outputMetaMatrixSelector.getSelectedExistingMetaMatrix();
    }

    public String getOutputGraphId() {
        return outputGraphId.getText();
    }

    /**
     * Only the network id is checked. An empty id shows a message and returns false, while any
     * other text, even spaces, passes because isEmpty does not trim.
     */
    @Override
    public boolean validateControlState() {
        if (getOutputGraphId().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please specify an output network Network ID.", "No Network Network ID", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Adds no parameters; the output choices are read through the getters instead.
     */
    public void getParameters(ParametersMap<String> map) {
    }
}
