/*
 * Builds the wizard page where the user picks a dyad measure and which neighbor values to return,
 * then turns those choices into named parameters. createContentPanel creates every control, so it
 * must run before any getter is called. Changing either combo box re-lays out its parameter area,
 * which for the output choice shows the k spinner or the radius spinner. Each time the page opens
 * it asks the owning SimilarityDialog whether the input is bimodal and refills the metric list to
 * match. getParameters writes the metric tag, the weight and parallel flags, and an output entry
 * into the map the dialog gathers from all pages.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import edu.cmu.casos.dll.DyadMeasure;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.ParametersMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SimilarityCalculationPage extends MultiplePageCasosDialog.Page {

    /**
     * Owning dialog, asked on each page open whether the selected input is bimodal.
     */
    private final SimilarityDialog controller;
    private JComboBox<DyadMeasure> metricSelector;
    private JComboBox<SimilarityOutput> outputSelector;

    private WindowUtils.VerticalBoxPanel outputParameterPanel;
    private WindowUtils.VerticalBoxPanel metricParameterPanel;

    private JSpinner kNeighborSpinner;
    private JSpinner radiusNeighborSpinner;

    private JCheckBox parallelCheckbox;
    private JCheckBox useEdgeWeightsCheckbox;

    SimilarityCalculationPage(SimilarityDialog controller) {
        setTitle("Calculation");
        this.controller = controller;
    }

    @Override
    protected JPanel createContentPanel() {

        metricSelector = ComboBoxUtils.createToolTipComboBox(DyadMeasure.values());
        metricParameterPanel = new WindowUtils.VerticalBoxPanel();
        // Rebuilds the metric parameter area whenever a different metric is chosen.
        metricSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                layoutMetricParameterPanel();
            }
        });

        // Only the all, k-nearest and radius-nearest choices are offered here, so the selector
        // holds three items.
        outputSelector = ComboBoxUtils.createToolTipComboBox(new SimilarityOutput[]{
            SimilarityOutput.ALL_NEIGHBORS, SimilarityOutput.K_NEAREST_NEIGHBORS, SimilarityOutput.RADIUS_NEAREST_NEIGHBORS});
        outputParameterPanel = new WindowUtils.VerticalBoxPanel();
        outputSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                layoutOutputParameterPanel();
            }
        });

        // Integer arguments make the model hold Integer values, which getKNeighborValue relies on
        // when it casts; k starts at 3 and may range from 1 to 10000.
        kNeighborSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 10000, 1));
        // Double arguments make the model hold Double values for getRadiusNeighborValue; the
        // radius starts at 0.25 and steps by 0.1 within 0 to 10000.
        radiusNeighborSpinner = new JSpinner(new SpinnerNumberModel(0.25, 0.0, 10000.0, 0.1));
        parallelCheckbox = new JCheckBox("Compute in parallel", true);
        useEdgeWeightsCheckbox = new JCheckBox("Use link weights", true);

        JPanel contentPanel = new JPanel(new BorderLayout());
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Select a metric:");
        panel.strut(3);
        panel.alignLeft(metricSelector);
        panel.strut(3);
        panel.alignLeft(metricParameterPanel);
        panel.strut(3);
        panel.alignLeft(parallelCheckbox, useEdgeWeightsCheckbox);
        panel.strut(10);
        panel.alignLeft("<html>Select the values to return:");
        panel.strut(3);
        panel.alignLeft(outputSelector);
        panel.strut(3);
        panel.alignLeft(outputParameterPanel);
        contentPanel.add(panel, BorderLayout.NORTH);

        return contentPanel;
    }

    protected void layoutOutputParameterPanel() {
        // Clears the previous spinner first so only one parameter row is shown; ALL_NEIGHBORS
        // matches no case and leaves the panel empty.
        outputParameterPanel.removeAll();

        switch (getSelectedOutput()) {
            case K_NEAREST_NEIGHBORS:
                outputParameterPanel.alignLeft("Number of neighbors (k):", kNeighborSpinner);
                break;

            case RADIUS_NEAREST_NEIGHBORS:
                outputParameterPanel.alignLeft("Radius (r):", radiusNeighborSpinner);
                break;
        }

        // Removing and adding children changes the layout, so the page is revalidated and
        // repainted to show the new row.
        this.revalidate();
        this.repaint();
    }

    @Override
    protected void pageOpened() {
        boolean isBimodalInput = controller.isBimodalInput();
        // Refilled on every open because the input chosen on the earlier page can change between
        // visits; bimodal input limits the list to the bimodal measures.
        ComboBoxUtils.populate(metricSelector, isBimodalInput ? DyadMeasure.getBimodalMeasures() : DyadMeasure.values());
    }

    /**
     * Lays out metric parameters in the metricParameterPanel; currently no
     * metric has parameters, so nothing is shown.
     */
    protected void layoutMetricParameterPanel() {
    }

    public DyadMeasure getSelectedMetric() {
        return (DyadMeasure) metricSelector.getSelectedItem();
    }

    public SimilarityOutput getSelectedOutput() {
        return (SimilarityOutput) outputSelector.getSelectedItem();
    }

    public boolean isUseEdgeWeights() {
        return useEdgeWeightsCheckbox.isSelected();
    }

    public int getKNeighborValue() {
        return ((Integer) kNeighborSpinner.getValue()).intValue();
    }

    public double getRadiusNeighborValue() {
        return ((Double) radiusNeighborSpinner.getValue()).doubleValue();
    }

    /**
     * Adds this page's settings to the shared map, storing the metric by its XML tag and adding at
     * most one output key for the selected output; for example K_NEAREST_NEIGHBORS with the
     * spinner at 5 puts kNearestNeighbors = 5.
     */
    public void getParameters(ParametersMap<String> map) {
        // Measure options
        map.put("measureName", getSelectedMetric().getXmlTag());
        map.put("useEdgeWeights", isUseEdgeWeights());

        map.put("parallel", parallelCheckbox.isSelected());

        // Output options
        switch (getSelectedOutput()) {
            case ALL_NEIGHBORS:
                map.put("isFullyDense", Boolean.TRUE);
                break;

            case K_NEAREST_NEIGHBORS:
                map.put("kNearestNeighbors", getKNeighborValue());
                break;

            case RADIUS_NEAREST_NEIGHBORS:
                map.put("radiusNearestNeighbors", getRadiusNeighborValue());
                break;

            // The farthest-neighbor cases reuse the same k and radius spinners as the nearest
            // ones.
            case K_FARTHEST_NEIGHBORS:
                map.put("kFarthestNeighbors", getKNeighborValue());
                break;

            case RADIUS_FARTHEST_NEIGHBORS:
                map.put("radiusFarthestNeighbors", getRadiusNeighborValue());
                break;
        }
    }
}
