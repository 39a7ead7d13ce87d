/*
 * Wizard page that lets the user pick the meta-networks an over-time computation will run on. The
 * tree selector is created in createContentPanel, and pageOpened, validateControlState, release
 * and getSelectedMetaMatrixList all use it, so that call has to come first. On opening, the tree
 * is filled with the controller's dynamic meta-matrix list. It is then preselected either from the
 * controller's current selection or from the parent dialog's initialization dataset. Validation
 * keeps the wizard from advancing until at least two meta-networks that pass the type check are
 * chosen.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.setoperations.union.MetaMatrixUnionDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Page of the wizard for selecting n meta-matrices.
 *
 */
class SelectMetaMatrixPage extends MultiplePageCasosDialog.Page {
    /**
     * Parent wizard; supplies the controller and the optional initialization dataset read in
     * pageOpened.
     */
    final OverTimeInputDialog dialog;
    /**
     * Null until createContentPanel runs.
     */
    private MetaNetworkTreeSelector tree;

    /**
     * Constructor
     *
     * @param dialog parent
     */
    public SelectMetaMatrixPage(OverTimeInputDialog dialog) {
        this.dialog = dialog;
        this.setTitle("Select Meta-Network");
        this.setDescription("The meta-networks selected will have measures computed on them.");
    }

    @Override
    public void pageOpened() {
        OraController oraController = dialog.getOraController();
        tree.initialize(oraController.getDatasetModel().getDynamicMetaMatrixList());

        IOverTimeDataset networkOverTimeDataset = dialog.getInitializationDataset();
        // With no initialization dataset the selection mirrors the main view's current selection;
        // otherwise only the dataset's time series members are preselected, with an empty dynamic
        // list.
        if (networkOverTimeDataset == null) {
            tree.select(
                    oraController.getDatasetModel().getSelectedDynamicMetaMatrixList(),
                    oraController.getDatasetModel().getSelectedMetaMatrixList());
        } else {
            tree.select(new ArrayList(), networkOverTimeDataset.getTimeSeries());
        }
    }


    @Override
    public boolean validateControlState() {
        List<MetaMatrix> mmList = getSelectedMetaMatrixList();
        // Fewer than two, including an empty selection, shows an error and keeps the page from
        // advancing, before any type check runs.
        if (mmList.size() < 2) {
            JOptionPane.showMessageDialog(this,
                    "At least two meta-networks must be selected.",
                    "Too Few Meta-Networks",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Type checking is delegated to the union dialog's static helper, which receives this page
        // along with the list.
        if (!MetaMatrixUnionDialog.validateMetaMatrixTypes(this, mmList)) {
            return false;
        }
        return true;
    }

    /**
     * Super class method
     */
    @Override
    public void release() {
        tree.reset();
    }

    /**
     * Super class method
     */
    @Override
    protected JPanel createContentPanel() {
        // The tree is created here rather than in the constructor, so it exists only once the
        // content panel has been requested.
        tree = new MetaNetworkTreeSelector();
        return WindowUtils.createBorderPanel(null, tree, null);
    }

    ////////////////////////////////////////////////////////
    // Public methods

    /**
     * Get the list of the selected meta-matrices
     *
     * @return the list of {@link MetaMatrix}
     */
    public List<MetaMatrix> getSelectedMetaMatrixList() {
        // Reads the tree's current checks, so the result reflects the user's latest changes.
        return tree.getSelectedMetaMatrixList();
    }
}
