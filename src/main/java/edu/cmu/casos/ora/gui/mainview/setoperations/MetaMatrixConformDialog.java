/*
 * Runs the conform operation. After meta-networks are chosen on the base page, the options page
 * supplies a ConformAlgorithm.Method, and doInBackground runs ConformAlgorithm over a compound
 * series of those meta-networks. The result is a fixed Boolean.TRUE, so the base processResult
 * reports success and no new meta-network is added.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations;

import edu.cmu.casos.algorithms.metamatrix.ConformAlgorithm;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Provides a dialog for conforming the nodesets of meta-networks.
 *
 *
 */
public class MetaMatrixConformDialog extends MetaMatrixSetOperationDialog {

    /**
     * Has no initializer because the base constructor assigns it through createAndAddOptionsPage
     * before this class's field initializers would run.
     */
    private OptionsPage optionsPage;

    public MetaMatrixConformDialog(OraFrame frame, String title) {
        super(frame, title);
    }

    @Override
    public void createAndAddOptionsPage() {
        optionsPage = new OptionsPage();
        super.addPageList("Options", "Select the options for the conform.", optionsPage);
    }

    public Object doInBackground() throws Exception {
        MetaMatrixCompoundSeries matrixSeries = new MetaMatrixCompoundSeries(getSelectedMetaMatrixList());
        ConformAlgorithm.Method method = optionsPage.getMethod();
        ConformAlgorithm conformAlgorithm = new ConformAlgorithm(matrixSeries, method);
        conformAlgorithm.run();
        // Non-null, so the base processResult accepts it. If run throws, BackgroundTask keeps a
        // null result, which the base processResult reports as an error.
        return Boolean.TRUE;
    }

    class OptionsPage extends MultiplePageCasosDialog.ApplyPage {
        /**
         * Lists every Method constant; as with any JComboBox built from an array, the first
         * constant starts selected.
         */
        JComboBox<ConformAlgorithm.Method> method = new JComboBox<>(ConformAlgorithm.Method.values());

        public OptionsPage() {
            setTitle("Conform Options");
            setDescription("");
        }

        /**
         * Nothing is refreshed when the page opens, so the combo keeps its last choice between
         * runs.
         */
        @Override
        public void pageOpened() {
        }

        @Override
        protected JPanel createContentPanel() {
            WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
            box.alignLeft(
                    "<html>This makes the meta-networks have identical nodesets using " +
                            "one of these methods:<br>" +
                            "<br>" +
                            "<b>Union</b> method: adds isolate nodes<br>" +
                            "<b>Intersect</b> method: removes nodes not in all meta-networks"
            );
            box.strut(10);
            box.alignLeft("Select the method:");
            box.strut(3);
            box.alignLeft(method);
            return WindowUtils.createNorthPanel(box);
        }

        public ConformAlgorithm.Method getMethod() {
            return (ConformAlgorithm.Method) method.getSelectedItem();
        }
    }
}
