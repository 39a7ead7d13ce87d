/*
 * Compute-parameter panel for a single meta-network that reuses the inherited measure,
 * data-selection and transform components. The constructor lays out the transform controls without
 * CONFORM. initialize then wraps the meta-network as a one-element time series and hands it to the
 * data-selection and transform components.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeComputePanel;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JTabbedPane;

/**
 * This window collects compute parameters from the end user for computing measures.
 *
 */
public class ComputeParametersPanel extends OverTimeComputePanel {
    public ComputeParametersPanel(Window window, OraController controller) {
        super(window, controller);
        // Passing false leaves CONFORM out of the offered operations; this layout must happen
        // before transformComponent.initialize.
        this.transformComponent.layoutControls(false);
    }

    public void initialize(MetaMatrix metaMatrix) throws Exception {
        // Wrapping one meta-network in a one-element series lets the series-based components be
        // reused; the series is kept in the inherited field.
        this.series = new MetaMatrixTimeSeries(Arrays.asList(metaMatrix));
        this.dataSelectionComponent.initialize(series);
        this.transformComponent.initialize(series);
    }

    /**
     * Layout the components.
     */
    @Override
    protected void setupGUI() {
        this.setLayout(new BorderLayout());

        WindowUtils.VerticalBoxPanel fieldsPanel = new WindowUtils.VerticalBoxPanel();
        fieldsPanel.alignLeft("<html>Choose which measures to compute, and how to transform the meta-matrix using the controls below.");
        fieldsPanel.strut(5);
        this.add(fieldsPanel, BorderLayout.NORTH);

        // Tabs appear as measures, then nodesets and networks, then transform.
        JTabbedPane tabbedPane = new JTabbedPane();
        addTab(tabbedPane, "Measures", selectMeasuresComponent);
        addTab(tabbedPane, "Nodesets and Networks", this.dataSelectionComponent);
        addTab(tabbedPane, "Transform", this.transformComponent);
        this.add(tabbedPane, BorderLayout.CENTER);
    }
}
