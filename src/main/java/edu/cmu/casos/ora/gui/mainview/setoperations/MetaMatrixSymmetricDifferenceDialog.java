/*
 * Runs the symmetric difference operation. The options page picks between subtracting nodes and
 * subtracting only links, and doInBackground passes that choice as a boolean to
 * Algorithms.computeSymmetricDifference over a compound series of the chosen meta-networks.
 * processResult then adds each returned meta-network to the dataset model. The result must be a
 * MetaMatrix array: null is reported by the base class, and any other type by this class.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Provides a dialog for computing the symmetric difference of meta-networks.
 *
 *
 */
public class MetaMatrixSymmetricDifferenceDialog extends MetaMatrixSetOperationDialog {

    /**
     * Has no initializer because the base constructor assigns it through createAndAddOptionsPage.
     */
    private OptionsPage optionsPage;

    public MetaMatrixSymmetricDifferenceDialog(OraFrame frame, String title) {
        super(frame, title);
    }

    public void createAndAddOptionsPage() {
        optionsPage = new OptionsPage();
        super.addPageList("Options", "Select the options for the symmetric difference.", optionsPage);
    }

    public Object doInBackground() throws Exception {
        // The boolean is true only when "Subtract only links" is selected.
        return Algorithms.computeSymmetricDifference(new MetaMatrixCompoundSeries(getSelectedMetaMatrixList()),
                optionsPage.isEdgesOnly());
    }

    public boolean processResult(Object result) {
        if (!super.processResult(result)) {
            return false;
        }
        if (result instanceof MetaMatrix[]) {
            // Each array element is added in order; an empty array adds nothing but still counts
            // as success.
            for (MetaMatrix metaMatrix : (MetaMatrix[]) result) {
                controller.getDatasetModel().add(metaMatrix);
            }
            return true;
        } else {
            JOptionPane.showMessageDialog(this, "<html>Unexpected operation result type.", "Unexpected Result Type",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    class OptionsPage extends MultiplePageCasosDialog.ApplyPage {

        /**
         * Selected by default, so isEdgesOnly starts out false.
         */
        private JRadioButton subtractNodesButton = new JRadioButton("Subtract nodes", true);
        private JRadioButton subtractOnlyEdgesButton = new JRadioButton("Subtract only links", false);

        public OptionsPage() {
            setTitle("Symmetric Difference Options");
            setDescription("General purpose meta-network difference.");
        }

        @Override
        public void pageOpened() {
        }

        @Override
        protected JPanel createContentPanel() {
            subtractNodesButton.setToolTipText("<html>The difference network will contain the nodes<br>"
                    + "from the first network that are not in the second.");
            subtractOnlyEdgesButton.setToolTipText(
                    "<html>The difference network will contain all nodes from the first network,<br>"
                            + "but only the links in the first that are not in the second network.");
            // Grouping the two buttons makes the choice exclusive, so selecting one clears the
            // other.
            WindowUtils.createButtonGroup(subtractNodesButton, subtractOnlyEdgesButton);

            WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();

            box.alignLeft("Select how to perform the difference:");
            box.strut(3);
            box.alignLeft(subtractNodesButton);
            box.strut(3);
            box.alignLeft(subtractOnlyEdgesButton);
            return WindowUtils.createNorthPanel(box);
        }

        public boolean isEdgesOnly() {
            // Reads only the links button; when it is not selected, the node-subtracting mode is
            // used.
            return subtractOnlyEdgesButton.isSelected();
        }
    }
}
