/*
 * Wizard page that lets the user pick the meta-networks to be transformed from a tree of the
 * loaded dataset. `createContentPanel` builds the tree, and `populate` then fills it and copies
 * the dataset's current selection into it. Callers read the chosen meta-networks directly or as
 * union types.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

class SelectMetaMatrixPage extends MultiplePageCasosDialog.Page
{
    private OraController controller;
    /**
     * Created only in `createContentPanel`, so `populate` and the getters need that method to have
     * run first.
     */
    private MetaNetworkTreeSelector tree;

    SelectMetaMatrixPage(OraController controller)
    {
        this.controller = controller;
        setTitle("Select Data");
        setDescription("The meta-networks selected will each be transformed.");
    }

    //  Initialize the meta-matrix tree then reset its selection.
    public void populate()
    {
        tree.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());
        // Starts the tree with the same dynamic meta-networks and meta-networks already selected
        // in the dataset model.
        tree.select(controller.getDatasetModel().getSelectedDynamicMetaMatrixList(),
                controller.getDatasetModel().getSelectedMetaMatrixList());
    }

    public List<MetaMatrix> getSelectedMetaMatrixList()
    {
        return tree.getSelectedMetaMatrixList();
    }


    public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes()
    {
        UnionMetaMatrix.MetaMatrixUnionTypes types;
        try {
            // Construction fails with an exception when the selected meta-networks cannot be
            // combined.
            types = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrixList());
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(this,
                    "<html>The meta-networks are not compatible:<br>" + exception.getMessage(),
                    "Incompatible Meta-Networks",
                    JOptionPane.ERROR_MESSAGE);
            // After reporting the incompatibility, an empty types object is returned, so callers
            // always get a non-null value.
            types = new UnionMetaMatrix.MetaMatrixUnionTypes();
        }
        return types;
    }

    @Override
    protected JPanel createContentPanel()
    {
        tree = new MetaNetworkTreeSelector();
        return WindowUtils.createBorderPanel(null, tree, null);
    }
}
