/*
 * A network-chart dialog for a Graph, where the user charts row sums, column sums or link values.
 * Each rebuild clears the ChartController, loads the chosen data for the current graph and then
 * hands off to the base class's setChart. A "Use link values" check box goes to the row and column
 * sum loaders, and toggling it rebuilds the chart.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class GraphEditorChartDialog extends EditorChartDialog<Graph> {


    /**
     * The data choices listed in the parameters panel; each label names what is counted from the
     * graph's matrix.
     */
    public enum DataType {
        OUT_DEGREE("Row sums"),
        IN_DEGREE("Column sums"),
        LINK("Link values");

        private final String label;

        DataType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }


    private UserParametersPanel userParametersPanel;

    public GraphEditorChartDialog(Window parent, ChartController chartController) {
        super(parent, chartController);
    }


    /**
     * Sets the graph and data types, then builds the user parameters panel before the dialog is
     * shown. The user parameters panel is added on the first call only.
     */
    public void setVisible(Graph graph) {
        setObject(graph);
        setDataTypes(DataType.values());
        setTitle("Network Charts");

        if (userParametersPanel == null) {
            userParametersPanel = new UserParametersPanel();
            addUserParametersPanel(userParametersPanel);
        }

        super.setVisible(true);
    }

    @Override
    protected void updateChartPanel() {

        // Clearing first keeps data from an earlier selection out of the new chart; with no data
        // type chosen, nothing is loaded before setChart.
        chartController.clear();

        GraphEditorChartDialog.DataType dataType = (DataType) getDataType();
        if (dataType != null) {
            switch (dataType) {
                case LINK:
                    // Link values use separate loaders for bar charts and histograms, while the
                    // sum options take the categorical flag as an argument.
                    if (isCategorical()) {
                        chartController.setLinkValueCategoricalData(object);
                    } else {
                        chartController.setLinkValueHistogramData(object);
                    }

                    break;
                case IN_DEGREE:
                    chartController.setColumnSumData(object, isUseEdgeWeights(), isCategorical());
                    break;
                case OUT_DEGREE:
                    chartController.setRowSumData(object, isUseEdgeWeights(), isCategorical());
                    break;
            }

        }

        setChart();
    }

    /**
     * Reads the panel created in setVisible(Graph), so the row and column sum cases need that call
     * to have happened first.
     */
    private boolean isUseEdgeWeights() {
        return userParametersPanel.isUseEdgeWeights();
    }


    /**
     * Extra options added under the base dialog's parameters; toggling either check box rebuilds
     * the chart through updateChartPanel.
     */
    class UserParametersPanel extends WindowUtils.VerticalBoxPanel {
        private JCheckBox useEdgeWeights = new JCheckBox("Use link values", true);
        private JCheckBox useMissingAsZero = new JCheckBox("Use missing values as zeroes", false);

        UserParametersPanel() {

            alignLeft(useEdgeWeights);
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateChartPanel();
                }
            };
            useEdgeWeights.addActionListener(actionListener);
            useMissingAsZero.addActionListener(actionListener);

            WindowUtils.setOpaqueRecursive(this, false);
        }

        public boolean isUseEdgeWeights() {
            return useEdgeWeights.isSelected();
        }

    }
}
