/*
 * Histogram tab: a measure selector for the current nodeset and a spinner for the bin count, where
 * any change rebuilds the JFreeChart from scratch. Values come from the window's
 * getAgentValuePairs, so they follow its scaling flag. HistogramDataset splits the value range
 * into the requested number of equal-width bins. loadMeasures, called from the window's update,
 * refills the selector and then redraws.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * From the nodeset list, user selects a measure and the distribution is displayed as a histogram.
 * User can adjust the number of partitions.
 */
public class OraHistogramPanel extends JPanel implements ChangeListener, ActionListener, OraChartPanelInterface
{
    private OraChartWindow.ChartMeasureSelector measureSelector;
    private final OraChartWindow parent;
    /**
     * Replaced on each reset; null until a measure is selected.
     */
    private ChartPanel chartPanel;
    private JSpinner binSpinner;

    public OraHistogramPanel(OraChartWindow aParent)
    {
        parent = aParent;
        // init builds the selector before its closing resetChart, which returns early while the
        // selector has no selection.
        init();
    }

    private void init()
    {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5, 5, 5, 5));

        // Measure selector.
        measureSelector = new OraChartWindow.ChartMeasureSelector(parent);
        // Measure selections reach actionPerformed, which redraws.
        measureSelector.addSelectionListener(this);

        // Instructions.
        Box instructionsBox = new Box(BoxLayout.Y_AXIS);
        instructionsBox.add(WindowUtils.alignLeft("<html>" +
                "Use this panel to view histograms of measures. " +
                "Right-click the chart for more options."));
        instructionsBox.add(Box.createVerticalStrut(10));
        instructionsBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        // Measure selector box.
        Box selectorBox = new Box(BoxLayout.X_AXIS);
        selectorBox.add(measureSelector);
        instructionsBox.add(WindowUtils.alignLeft(selectorBox));
        instructionsBox.add(Box.createVerticalStrut(5));

        // Number of histogram bins.
        JLabel binLabel = new JLabel("Number of Bins: ");
        binSpinner = new JSpinner();
        binSpinner.setPreferredSize(new Dimension(50, 20));
        // Defaults to 5 bins, limited to 3..1000 in steps of 1; the int constructor makes the
        // value an Integer, which createHistogramDataset casts to.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(5, 3, 1000, 1);
        binSpinner.setModel(spinnerModel);
        // Bin count changes reach stateChanged, which redraws.
        binSpinner.addChangeListener(this);
        // Wrap the number of bins in a Box.
        Box binBox = new Box(BoxLayout.X_AXIS);
        binBox.add(binLabel);
        binBox.add(Box.createHorizontalStrut(5));
        binBox.add(binSpinner);
        binBox.add(Box.createHorizontalStrut(5));
        binBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        instructionsBox.add(WindowUtils.wrapLeft(binBox));

        instructionsBox.add(Box.createVerticalStrut(5));

        // The controls take NORTH; the chart is later added with no constraint, which BorderLayout
        // puts in CENTER.
        add(instructionsBox, BorderLayout.NORTH);
        resetChart();
    }

    /**
     * Create a chart.
     */
    @Override
    public void resetChart()
    {
        MeasureItem measureItem = measureSelector.getSelectedItem();
        // With no selected measure, any existing chart is left on screen.
        if (measureItem == null)
            return;

        // The old chart is removed first so only one chart occupies CENTER.
        if (chartPanel != null)
            this.remove(chartPanel);

        IntervalXYDataset distributionDataset = createHistogramDataset(measureItem);
        JFreeChart chart = createHistogramChart(distributionDataset);
        chartPanel = new ChartPanel(chart);
        this.add(chartPanel);
        // validate lays out the newly added chart, since the panel may already be displayed.
        this.validate();
        this.repaint();
    }

    /**
     * Create dataset.
     *
     * @return The histogram dataset of the measure's values.
     */
    private IntervalXYDataset createHistogramDataset(MeasureItem measureItem)
    {
        HistogramDataset dataset = new HistogramDataset();

        // Get a list of distribution values.
        List<OraBarChartPanel.ValuePair> valuePairList = parent.getAgentValuePairs(measureItem);
        // Copies each pair's boxed value into a primitive array in list order, as HistogramDataset
        // expects.
        double[] dataValues = new double[valuePairList.size()];
        int i = 0;
        for (OraBarChartPanel.ValuePair valuePair : valuePairList)
        {
            Double value = valuePair.getValue();
            dataValues[i] = value.doubleValue();
            i++;
        }

        // An empty nodeset gives a dataset with no series, which is charted empty.
        if (valuePairList.size() > 0)
        {
            SpinnerModel spinnerModel = binSpinner.getModel();
            // Read at each reset. HistogramDataset spreads this many equal-width bins from min to
            // max, so values 0 to 10 with 5 bins give width 2.
            int nBinCount = ((Integer) spinnerModel.getValue()).intValue();
            // Series key = empty string.
            dataset.addSeries("", dataValues, nBinCount);
        }

        return dataset;
    }

    /**
     * Creates a chart.
     *
     * @param dataset  the dataset.
     *
     * @return The chart.
     */
    private JFreeChart createHistogramChart(IntervalXYDataset dataset)
    {
        // Non-null here because resetChart returns before reaching this when nothing is selected.
        MeasureItem measureItem = measureSelector.getSelectedItem();
        String title = "";
        String xAxisTitle = "value";
        String yAxisTitle = "frequency";
        // Legend, tooltips and URLs are off; the empty title is replaced below.
        JFreeChart histogramChart = ChartFactory.createHistogram(title, xAxisTitle, yAxisTitle,
                dataset, PlotOrientation.VERTICAL, false, false, false);
        histogramChart.setBackgroundPaint(Color.white);

        // Replace the title with the measure name in a bold version of the panel font.
        Font font = getFont();
        histogramChart.setTitle(new TextTitle(measureItem.toString(), font.deriveFont(Font.BOLD)));

        return histogramChart;
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Update the panel when the user changes the number of partitions.
        resetChart();
    }

    /**
     * Overrides behavior when a measure is selected.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        resetChart();
    }

    @Override
    public boolean loadMeasures() {
        // Refills the selector from the window's current measure list, then redraws for whatever
        // it now selects.
        parent.populateMeasuresListBox(measureSelector);
        resetChart();
        return true;
    }

    @Override
    public ChartPanel getChartPanel() {
        return chartPanel;
    }
}
