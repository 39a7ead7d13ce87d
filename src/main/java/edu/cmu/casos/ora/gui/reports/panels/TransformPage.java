/*
 * Lists meta-network transformations on a report-wizard page that is built lazily. lazyInitialize
 * creates the parameters control with a default selection of operations, and updatePanel fills it
 * with the dialog's graph and attribute ids and enables only the operations that fit the current
 * series. getTransformParameters returns the control's parameters, or an empty TransformParameters
 * when lazyInitialize has not yet run. The page accepts every input and has nothing of its own to
 * release.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.mainview.transform.TransformParametersControl;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;

/**
 * Lists the supported data transformations for user selection.
 * 
 */
public class TransformPage extends PageListPanel.Page {
    private GenerateReportsDialog dialog;

    private TransformParametersControl transformParametersControl;

    public TransformPage(GenerateReportsDialog dialog) {
        super("Transform Data");
        this.dialog = dialog;
    }

    public void lazyInitialize() {
        super.lazyInitialize();

        // The default selection handed to the control; operations not added here start unselected.
        final TransformParameters defaults = new TransformParameters();
        defaults.addOperation(TransformParameters.Operation.BINARIZE);
        defaults.addOperation(TransformParameters.Operation.FILTER_EDGES);
        defaults.addOperation(TransformParameters.Operation.CONFORM);
        defaults.addOperation(TransformParameters.Operation.CREATE_UNION_GRAPHS);
        defaults.addOperation(TransformParameters.Operation.SYMMETRIZE);
        defaults.addOperation(TransformParameters.Operation.REMOVE_ISOLATES);
        defaults.addOperation(TransformParameters.Operation.REMOVE_PENDANTS);
        defaults.addOperation(TransformParameters.Operation.REMOVE_SELF_LOOPS);

        transformParametersControl = new TransformParametersControl(defaults);

        final WindowUtils.VerticalBoxPanel content = new WindowUtils.VerticalBoxPanel();
        content.alignLeft("<html><b>Transform data</b>: select one or more of the following transformations to apply to"
                + " each meta-network. The transformations are applied to the meta-network as a whole, and are "
                + "done in the order listed.");
        content.strut(15);

        setLayout(new BorderLayout());
        add(content, BorderLayout.NORTH);
        add(transformParametersControl, BorderLayout.CENTER);
    }

    public void updatePanel() {
        final IMetaMatrixSeries mms = dialog.getReportMetaMatrixSeries();

        // operations that do not apply to the dataset are grayed out
        TransformParameters enabledParameters = new TransformParameters(true);
        // Attribute partition graphs are never offered on this page.
        enabledParameters.removeOperation(TransformParameters.Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS);
        // Conforming needs at least two meta-networks, so with a single one CONFORM is disabled.
        if (mms.size() < 2) {
            enabledParameters.removeOperation(TransformParameters.Operation.CONFORM);
        }

        // populate runs before setEnabled, so an exception from populate also skips setEnabled,
        // and the control keeps whatever enabled state it had before.
        try {
            UnionMetaMatrix.MetaMatrixUnionTypes unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();

            transformParametersControl.populate(MetaMatrixUtils.getIds(dialog.getGraphsToAnalyze()),
                    unionTypes.getAttributeIds());
            transformParametersControl.setEnabled(enabledParameters);
        } catch (Exception e) {
            // errors are ignored; just proceed.
        }
    }

    /*
     * Returns the operations selected by the user.
     */
    public TransformParameters getTransformParameters() {
        // The null check covers calls made before lazyInitialize has created the control.
        return transformParametersControl == null ? new TransformParameters() : transformParametersControl.getParameters();
    }

    /**
     * Validates user input; every selection is accepted.
     * 
     * return true.
     */
    public boolean validateUserInput() {
        return true;
    }

    /**
     * Releases the panel.
     */
    public void release() {
    }
}
