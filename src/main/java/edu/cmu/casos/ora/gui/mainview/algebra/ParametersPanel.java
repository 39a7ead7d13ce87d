/*
 * Shows and collects the extra options of the two fold dot-product operations. initialize must be
 * called before getParametersMap, because the map is built from the operation it stores. For every
 * other operation the panel is emptied and the map comes back empty.
 */
package edu.cmu.casos.ora.gui.mainview.algebra;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.ParametersMap;

import javax.swing.JCheckBox;

/**
 * Panel for the extra parameters of some matrix operations.
 */
public class ParametersPanel extends WindowUtils.VerticalBoxPanel {

    private MatrixOperation operation;
    private JCheckBox foldUseEdgeWeights;
    private JCheckBox foldOutputTopEdgesOnly;

    ParametersPanel() {
        foldUseEdgeWeights = new JCheckBox("Use link values in computation", true);
        foldOutputTopEdgesOnly = new JCheckBox("Return only top-valued links", false);

        foldOutputTopEdgesOnly.setToolTipText("<html>Click to only return the top-valued computed pairs.<br>The number of links returned will be the number of links in the input network.");
    }

    public void initialize(final MatrixOperation operation) {
        this.operation = operation;

        // Clearing first means that switching to an operation without parameters leaves the panel
        // blank.
        removeAll();
        switch (operation) {
            case FOLD_COLUMNS_DOT_PRODUCT:
            case FOLD_ROWS_DOT_PRODUCT:
                alignLeft(foldUseEdgeWeights);
                strut(5);
                alignLeft(foldOutputTopEdgesOnly);
                break;
        }
    }

    public ParametersMap<Object> getParametersMap() {
        ParametersMap<Object> parameters = new ParametersMap<Object>();

        switch (operation) {
            case FOLD_COLUMNS_DOT_PRODUCT:
            case FOLD_ROWS_DOT_PRODUCT:
                if (foldUseEdgeWeights.isSelected()) {
                    parameters.put("useEdgeWeights", Boolean.TRUE);
                }
                // The key is stored with a null value, so only its presence signals the option.
                if (foldOutputTopEdgesOnly.isSelected()) {
                    parameters.put("topLevelEdgeCount", null);
                }
                break;
        }

        return parameters;
    }
}
