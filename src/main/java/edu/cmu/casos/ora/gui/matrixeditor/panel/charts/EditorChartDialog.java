/*
 * A Swing dialog base class that shows one chart below a parameters panel for chart type, data
 * type and bin count. Any change in that panel calls the abstract updateChartPanel. There a
 * subclass loads data for the object given to setObject into the shared ChartController and then
 * calls setChart. setChart reads the chart type and bin count back from the panel, so a subclass
 * only decides which data to load.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public abstract class EditorChartDialog<T> extends OkayCancelCasosDialog {

    /**
     * The chart kinds offered in the parameters panel; toString gives the label the user sees.
     */
    enum ChartType {
        HISTOGRAM("Histogram"),
        BAR_CHART("Bar Chart");

        private final String label;

        ChartType(String label) {
            this.label = label;
        }

        @Override
         public String toString() {
            return label;
        }
    }


    protected ChartController chartController;
    /**
     * Starts with no chart; setChart swaps the chart in and hides this panel while there is none.
     */
    private ChartPanel chartPanel = new ChartPanel(null);

    private ChartParametersPanel parametersPanel = new ChartParametersPanel();
    protected T object;

    public EditorChartDialog(Window parent, ChartController chartController) {
        super(parent, true, chartController.getOraController().getPreferencesModel());

        this.chartController = chartController;

        initialize();
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 500, 500);
    }


    private void initialize() {

        parametersPanel = new ChartParametersPanel();
        parametersPanel.setToolTipText("<html>Right-click on the chart for formatting options.");
        // A change of chart type redraws through handleChartTypeSelected, which subclasses may
        // override.
        parametersPanel.addChartTypeItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                handleChartTypeSelected();
            }
        });

        // Any change to the data selection makes the subclass reload the data and rebuild the
        // chart.
        parametersPanel.setDataChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateChartPanel();
            }
        });

        WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
        topPanel.alignLeft(parametersPanel);
        topPanel.strut(5);
        setNorthComponent(topPanel);

        setCenterComponent(chartPanel);
    }



    protected void handleChartTypeSelected() {
        updateChartPanel();
    }

    public void setObject(T object) {
        this.object = object;
    }

    public void setDataTypes(Object[] dataTypes) {
        parametersPanel.setDataTypes(dataTypes);
    }

    protected abstract void updateChartPanel();

    /**
     * Nothing is built while the controller holds no data, so the panel is hidden rather than
     * showing an empty plot. A histogram splits the data into getBinCount() bins. revalidate and
     * repaint are needed because changing visibility and swapping the chart alters the layout.
     */
    protected void setChart() {
        JFreeChart chart = null;
        if (!chartController.isEmpty()) {
            switch (getChartType()) {
                case BAR_CHART:
                    chart = chartController.buildBarChart();
                    break;
                case HISTOGRAM:
                    chart = chartController.buildHistogram(getBinCount());
                    break;
                default:
                    break;
            }
        }
        chartPanel.setVisible(chart != null);
        chartPanel.setChart(chart);

        revalidate();
        repaint();
    }

    protected void addUserParametersPanel(GraphEditorChartDialog.UserParametersPanel userParametersPanel) {
        parametersPanel.addUserParametersPanel(userParametersPanel);
    }

    public EditorChartDialog.ChartType getChartType() {
        return parametersPanel.getChartType();
    }

    public Object getDataType() {
        return parametersPanel.getDataType();
    }

    public int getBinCount() {
        return parametersPanel.getBinCount();
    }

    /**
     * Subclasses pass this flag when they load data, so the data matches the bar chart or
     * histogram that setChart will build.
     */
    public boolean isCategorical() {
        return parametersPanel.getChartType() == ChartType.BAR_CHART;
    }


}
