/*
 * Runs the intersect operation. The options page picks a TransformParameters.UnionIntersectMethod
 * for link values, and doInBackground passes that constant's name to Algorithms.computeIntersect
 * on a compound series of the chosen meta-networks. processResult then adds the returned
 * meta-network to the controller's dataset model. A null result is reported as an error by the
 * base processResult.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Provides a dialog for intersecting meta-networks.
 *
 *
 */
public class MetaMatrixIntersectDialog extends MetaMatrixSetOperationDialog {

    /**
     * Has no initializer because the base constructor assigns it through createAndAddOptionsPage.
     */
    private OptionsPage optionsPage;

    public MetaMatrixIntersectDialog(OraFrame frame, String title) {
        super(frame, title);
    }

    @Override
    public void createAndAddOptionsPage() {
        optionsPage = new OptionsPage();
        super.addPageList("Options", "Select the options for the intersect.", optionsPage);
    }

    public MetaMatrix doInBackground() throws Exception {
        MetaMatrixCompoundSeries metaMatrixSeries = new MetaMatrixCompoundSeries(getSelectedMetaMatrixList());

        // The enum constant's name, not its display text, is what computeIntersect receives and
        // what appears in the new id after "Intersect ".
        String method = optionsPage.getIntersectMethod().name();
        MetaMatrix intersectResult = Algorithms.computeIntersect(metaMatrixSeries, method);

        // A null result skips naming and is returned as is, which the base processResult turns
        // into an error message.
        if (intersectResult != null) {
            // generate the meta-network name
            intersectResult.setId("Intersect " + method);
        }
        return intersectResult;
    }

    public boolean processResult(Object result) {
        // Null is handled and reported by the base class first.
        if (!super.processResult(result)) {
            return false;
        }
        if (result instanceof MetaMatrix) {
            // Adds the new meta-network to the dataset model held by the controller, so it appears
            // alongside the inputs.
            controller.getDatasetModel().add((MetaMatrix) result);
            return true;
        } else {
            JOptionPane.showMessageDialog(this, "<html>Unexpected operation result type.", "Unexpected Result Type",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    class OptionsPage extends MultiplePageCasosDialog.ApplyPage {
        /**
         * The first constant starts selected, so a user who makes no change gets that method.
         */
        JComboBox<TransformParameters.UnionIntersectMethod> method = new JComboBox<>(
                TransformParameters.UnionIntersectMethod.values());

        public OptionsPage() {
            setTitle("Intersect Options");
            setDescription("General purpose meta-network intersect.");
        }

        @Override
        public void pageOpened() {
        }

        @Override
        protected JPanel createContentPanel() {
            WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
            box.alignLeft("Select how to treat link values:");
            box.strut(3);
            box.alignLeft(method);
            return WindowUtils.createNorthPanel(box);
        }

        public TransformParameters.UnionIntersectMethod getIntersectMethod() {
            return (TransformParameters.UnionIntersectMethod) method.getSelectedItem();
        }
    }

}
