/*
 * Panel that offers a set of transform operations for a meta-network series and reports the user's
 * choices back as TransformParameters. layoutControls must run first, because it creates the
 * parameters control that initialize and getTransformParameters both dereference. initialize
 * derives union types from the series to populate that control. Any failure there is shown to the
 * user in an error dialog instead of being thrown to the caller.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.mainview.transform.TransformParametersControl;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;

import javax.swing.JOptionPane;

/**
 * Provide support for transforming meta-matrices, and unioning them.
 *  
 */
public class TransformComponent extends WindowUtils.VerticalBoxPanel {
    /**
     * Created by layoutControls and replaced each time it runs.
     */
    private TransformParametersControl transformParametersControl;

    /**
     * Layout the components. Must be called before initializing.
     *
     */
    public void layoutControls(boolean allowDifferingNodesets) {
        // initialize ui features
        this.removeAll();

        // transform parameters
        TransformParameters transformParameters = new TransformParameters();
        // CONFORM is offered only when callers allow differing nodesets; the other six operations
        // are always added, in this fixed order.
        if (allowDifferingNodesets) {
            transformParameters.addOperation(TransformParameters.Operation.CONFORM);
        }
        transformParameters.addOperation(TransformParameters.Operation.SYMMETRIZE);
        transformParameters.addOperation(TransformParameters.Operation.BINARIZE);
        transformParameters.addOperation(TransformParameters.Operation.FILTER_EDGES);
        transformParameters.addOperation(TransformParameters.Operation.REMOVE_ISOLATES);
        transformParameters.addOperation(TransformParameters.Operation.REMOVE_PENDANTS);
        transformParameters.addOperation(TransformParameters.Operation.REMOVE_SELF_LOOPS);
        transformParametersControl = new TransformParametersControl(transformParameters);
        // Made non-opaque throughout so this panel's own background shows behind the control and
        // its children.
        WindowUtils.setOpaqueRecursive(transformParametersControl, false);
        alignLeft(transformParametersControl);
    }

    /**
     * Initialize this component with a time series.
     *
     * @param timeSeries the time series
     */
    public void initialize(IMetaMatrixSeries timeSeries) {
        try {
            // Building the union types from the series may throw; the exception message is shown
            // after an HTML line break and the control is left unpopulated.
            UnionMetaMatrix.MetaMatrixUnionTypes types = new UnionMetaMatrix.MetaMatrixUnionTypes(timeSeries);
            this.transformParametersControl.populate(types);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "<html>There was an error with the list of meta-networks:<br>" + e.getMessage(),
                    "Meta-Network Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Get the current state of the transform parameters.
     * @return the transform parameters
     */
    public TransformParameters getTransformParameters() {
        // Reads the control's current state, so edits made after initialize are included.
        return transformParametersControl.getParameters();
    }
}
