/*
 * Shows one measure as a horizontal bar chart of nodes, with controls for which measure, how many
 * nodes, sort order and whether names appear, plus a line of summary statistics. Every control
 * leads to resetChart: the selector through its own listener, the sort combo box and check boxes
 * through actionPerformed, the spinner through stateChanged. resetChart builds a fresh category
 * dataset with createBarChartDataset, a new ChartPanel from it with createBarChart, swaps it into
 * the layout and refreshes the statistics. loadMeasures fills the selector; until a measure is
 * selected the initial empty chart stays.
 */
package edu.cmu.casos.OraUI.Charts.view;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.visualizer.ChartBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

import softhema.system.toolkits.ToolkitString;

public class OraBarChartPanel extends JPanel implements ActionListener, OraChartPanelInterface, ChangeListener {
    private final OraChartWindow parent;  // main Ora Chart Window
    private OraChartWindow.ChartMeasureSelector measureSelector;
    /**
     * resetChart removes the panel by this reference before adding its replacement, so it must
     * always be the one currently shown.
     */
    private ChartPanel chartPanel;
    private JLabel countLabel;
    private JLabel minLabel;
    private JLabel maxLabel;
    private JLabel meanLabel;
    private JLabel stdDevLabel;

    /**
     * Use to change the sort method.
     */
    private final LabeledComponent<JComboBox> sortByComponent = new LabeledComponent<JComboBox>("Sort by:", new JComboBox(SortMethod.values()));

    /**
     * The check box decides whether the node limit applies and the spinner holds the limit; the
     * spinner's model is replaced on every rebuild to fit the node count.
     */
    private final ButtonLabeledComponent<JCheckBox, JSpinner> showTopComponent = new ButtonLabeledComponent<JCheckBox, JSpinner>(new JCheckBox("Show this many nodes:", true), new JSpinner());

    private final JCheckBox showNamesCheckBox = new JCheckBox("Show names");

    public static final String RIGHT_CLICK_FOR_OPTIONS_INSRUCTIONS = "Right-click the chart for more options.";

    public OraBarChartPanel(OraChartWindow parent) {
        this.parent = parent;
        init();
    }

    private void init() {
        measureSelector = new OraChartWindow.ChartMeasureSelector(parent);
        measureSelector.addSelectionListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                resetChart();
            }
        });
        measureSelector.setEnabled(false);

        sortByComponent.getComponent().addActionListener(this);

        JPanel statsPanel = new JPanel();
        countLabel = new JLabel();
        minLabel = new JLabel();
        maxLabel = new JLabel();
        meanLabel = new JLabel();
        stdDevLabel = new JLabel();

        statsPanel.add(countLabel);
        statsPanel.add(minLabel);
        statsPanel.add(maxLabel);
        statsPanel.add(meanLabel);
        statsPanel.add(stdDevLabel);

        showNamesCheckBox.setSelected(true);
        showNamesCheckBox.addActionListener(this);

        showTopComponent.getButton().addActionListener(this);
        // Initial range is 1 to 200 with 10 selected; createBarChartDataset replaces this model
        // each time the chart is rebuilt.
        showTopComponent.getComponent().setModel(new SpinnerNumberModel(10, 1, 200, 1));
        // The listener is registered on the JSpinner rather than on its model, so it keeps
        // receiving changes after the model is swapped.
        showTopComponent.getComponent().addChangeListener(this);
        new ButtonTriggerEnable(showTopComponent.getButton()).addReceiver(showTopComponent.getComponent());

        JPanel tmpPanel = new JPanel();
        tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
        tmpPanel.setBorder(new TitledBorder("Options"));
        tmpPanel.add(WindowUtils.wrapLeft(showTopComponent));

        tmpPanel.add(WindowUtils.wrapLeft(sortByComponent));

        tmpPanel.add(showNamesCheckBox);

        String instructions;
        instructions = "<html>Use this panel to view bar charts of measures. " +
                RIGHT_CLICK_FOR_OPTIONS_INSRUCTIONS;

        Box topPanel = Box.createVerticalBox();
        topPanel.add(WindowUtils.alignLeft(instructions));
        topPanel.add(Box.createVerticalStrut(10));
        topPanel.add(WindowUtils.alignLeft(measureSelector));
        topPanel.add(Box.createVerticalStrut(3));
        topPanel.add(WindowUtils.alignLeft(tmpPanel));
        topPanel.add(Box.createVerticalStrut(5));
        topPanel.add(WindowUtils.alignLeft(statsPanel));

        // An empty dataset puts a placeholder chart in the center before any measure is selected,
        // so resetChart always has a panel to remove.
        chartPanel = createBarChart(new DefaultCategoryDataset());

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(chartPanel, BorderLayout.CENTER);

        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private ChartPanel createBarChart(CategoryDataset catData) {
        String ylabel;
        MeasureListModel.ListItem item = measureSelector.getSelectedItem();
        if (item != null) {
            ylabel = item.toString();
        } else {
            ylabel = "none";
        }

        // Always true, so every chart is horizontal, with the node names along the vertical
        // category axis.
        boolean horizontalBar = true;
        final PlotOrientation orientation;
        if (horizontalBar) {
            orientation = PlotOrientation.HORIZONTAL;
        } else {
            orientation = PlotOrientation.VERTICAL;
        }
        final boolean display_legend = false;
        final boolean create_tooltips = true;
        final boolean create_urls = false;

        // -----CHART------

        final JFreeChart chart = ChartFactory.createBarChart(ylabel, null, null,
                catData, orientation, display_legend, create_tooltips, create_urls);

        // -----PLOT-----

        final CategoryPlot plot = chart.getCategoryPlot();

        chart.setBackgroundPaint(Color.white);

        // Preferred size is 200 by 100; the chart is drawn directly between 50 and 400 pixels per
        // side and scaled when the panel falls outside that range.
        int panelWidth = 200;
        int panelHeight = 100;
        int minDrawX = 50;
        int minDrawY = 50;
        int maxDrawX = 400;
        int maxDrawY = 400;
        boolean useBuffer = true;
        boolean properties = true;
        boolean copy = true;
        boolean save = true;
        boolean print = true;

        CategoryAxis categoryAxis = plot.getDomainAxis();
        // Unticking Show names hides the category axis, which carries the node names.
        if (!showNamesCheckBox.isSelected()) {
            categoryAxis.setVisible(false);
        }

        ChartBuilder.configureFont(chart, plot);
        
        // Replacing the subtitles with an empty list clears any subtitles ChartFactory added.
        final List subtitles = new Vector();
        chart.setSubtitles( subtitles );

        // The final argument turns on tooltips for the panel.
        return new ChartPanel(chart,
                panelWidth, panelHeight, minDrawX, minDrawY, maxDrawX, maxDrawY,
                useBuffer, properties, copy, save, print, true);
    }

    private void updateStats(CategoryDataset catData) {
        // No rows means no values, so the labels keep their previous text.
        if (catData.getRowCount() == 0) {
            return;
        }

        // The dataset has a single row, keyed "Agent" by createBarChartDataset, so the statistics
        // run over its columns, one per bar.
        String rowKey = catData.getRowKey(0).toString();
        Measures.RunningStatistics stats = new Measures.RunningStatistics();
        List<String> columnKeysAsList = catData.getColumnKeys();
        for (String columnKey : columnKeysAsList) {
            Number number = catData.getValue(rowKey, columnKey);
            stats.add(number.doubleValue());
        }


        try {
            countLabel.setText("N = " + (int)stats.getCount());
            minLabel.setText(", Min = " + ToolkitString.format(stats.getMin(), 5, 6));
            maxLabel.setText(", Max = " + ToolkitString.format(stats.getMax(), 5, 6));
            meanLabel.setText(", Mean = " + ToolkitString.format(stats.getAverage(), 5, 6));
            stdDevLabel.setText(", Std.dev = " + ToolkitString.format(stats.getStandardDev(), 5, 6));
        } catch (Exception e) {
            // ignore this
        }
    }

    /**
     * Creates a category dataset from the currently selected network and measure.
     * If parameter topN is not equal to -1 then the dataset will be limited to
     * the first topN entries in the selected sort order.
     */
    public CategoryDataset createBarChartDataset(MeasureListModel.ListItem item, int topN) {
        DefaultCategoryDataset cds = new DefaultCategoryDataset();
        // The combo box holds SortMethod values and starts on the first, BY_VALUE.
        SortMethod sortMethod = (SortMethod) sortByComponent.getComponent().getSelectedItem();
        List<AgentValuePair> chartValues = parent.getAgentValuePairs(item);
        // Names are made unique before sorting and trimming because DefaultCategoryDataset keys
        // bars by name, and a repeated name would overwrite an earlier bar instead of adding one.
        cleanupNames(chartValues);

        int min = 1;
        int max = Math.max(chartValues.size(), 2); // it is possible to have only a single item
        int step = 1;
        JSpinner nodeCountSpinner = showTopComponent.getComponent();
        // For example, with the spinner at 10 and 4 nodes the new model runs 1 to 4 with 4
        // selected. The old model's minimum of 1 keeps the default at least 1, so the value always
        // lies inside the new range.
        int adjustedDefault = Math.min(((Integer) nodeCountSpinner.getValue()), max);
        SpinnerNumberModel adjuster = new SpinnerNumberModel(
                adjustedDefault,
                min,
                max,
                step);
        nodeCountSpinner.setModel(adjuster);

        if (sortMethod == SortMethod.BY_NAME) {
            Collections.sort(chartValues, new Comparator<AgentValuePair>() {
                public int compare(AgentValuePair avp1, AgentValuePair avp2) {
                    return avp1.getFormattedAgentName().compareToIgnoreCase(avp2.getFormattedAgentName());
                }
            });
        } else if (sortMethod == SortMethod.BY_VALUE) {
            Collections.sort(chartValues, new Comparator<AgentValuePair>() {
                public int compare(AgentValuePair avp1, AgentValuePair avp2) {
                    // The arguments are reversed so values sort from highest to lowest.
                    return avp2.getValue().compareTo(avp1.getValue());
                }
            });
        }

        if (topN != -1) {
            // Entries from position topN onward are cleared from chartValues in place; Math.min
            // keeps the start index valid, so topN 10 with 4 entries clears the empty range 4 to
            // 4.
            List<AgentValuePair> remainingEntries = chartValues.subList(Math.min(topN, chartValues.size()), chartValues.size());
            remainingEntries.clear();
        }

        for (AgentValuePair chartValue : chartValues) {
            // All bars share the row key "Agent" and each node's unique name is its column key.
            cds.addValue(chartValue.getValue(), "Agent", chartValue.getFormattedAgentName());
        }

        return cds;
    }

    /**
     * Ensures that each name is unique. This method ensures a unique naming
     * for each name by appending a number.
     *
     * For example:
     *
     * Original name     Updated name
     * node abc          node abc
     * new mail          new mail
     * node abc          node abc 1
     * new mail          new mail 1
     * node abc          node abc 2
     * abc               abc
     * 3                 3
     * 4                 4
     * 3                 3 1
     * 3                 3 2
     *
     */
    private void cleanupNames(List<AgentValuePair> chartValues) {
        HashSet uniqueNames = new HashSet();
        for (AgentValuePair chartValue : chartValues) {
            // The formatted name is reset from the raw name first, so running this again on the
            // same pairs does not stack suffixes.
            chartValue.setFormattedAgentName(chartValue.getAgentName());
            String newName = chartValue.getFormattedAgentName();

            int counter = 1;
            while (uniqueNames.contains(newName)) {
                // Each suffix is appended to the base name, not to the previous try, so the
                // counter just rises until a free name appears; a raw name "abc 1" arriving after
                // a generated "abc 1" becomes "abc 1 1".
                newName = chartValue.getFormattedAgentName() + " " + counter;
                counter++;
            }
            chartValue.setFormattedAgentName(newName);
            uniqueNames.add(chartValue.getFormattedAgentName());
        }
    }

    /**
     * Called from the sort combo box and the option check boxes.
     */
    public void actionPerformed(ActionEvent ae) {
        resetChart();
    }

    /**
     * Called from spinner showing max number of nodes.
     */
    public void stateChanged(ChangeEvent ce) {
        resetChart();
    }

    private void resetChart() {
        MeasureListModel.ListItem item = measureSelector.getSelectedItem();
        // With no measure selected the current chart and statistics stay as they are.
        if (item == null) {
            return;
        }

        remove(chartPanel);

        // -1 tells createBarChartDataset to keep every node; it is replaced by the spinner value
        // only while the check box is ticked.
        Integer topN = -1;
        if (showTopComponent.getButton().isSelected()) {
            topN = (Integer) showTopComponent.getComponent().getValue();
        }
        CategoryDataset catData = createBarChartDataset(item, topN);
        chartPanel = createBarChart(catData);
        sortByComponent.setEnabled(true);
        showNamesCheckBox.setEnabled(true);
        showTopComponent.setEnabled(true);

        // No constraint is given, so BorderLayout puts the new chart in the center slot the old
        // one occupied.
        add(chartPanel);
        updateStats(catData);
        // Swing needs validate to lay out a component added to a visible container, and repaint to
        // draw it.
        validate();
        repaint();
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * Fills the selector from the parent window and then builds the chart; the result is always
     * true.
     */
    public boolean loadMeasures() {
        parent.populateMeasuresListBox(measureSelector);
        resetChart();
        return true;
    }

    /**
     * One node's value for one measure; formattedAgentName is the display name cleanupNames
     * derives from agentName and is used as the bar's category key.
     */
    public static class AgentValuePair {
        private String agentName;
        private String formattedAgentName;
        private String measureName;
        private Double value;

        public String toString() {
            return "AgentValuePair: a" + "gent Name = " + getAgentName() + " formatted name = " + getFormattedAgentName() + " measure name = " + getMeasureName();
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setFormattedAgentName(String formattedAgentName) {
            this.formattedAgentName = formattedAgentName;
        }

        public String getFormattedAgentName() {
            return formattedAgentName;
        }

        public void setMeasureName(String measureName) {
            this.measureName = measureName;
        }

        public String getMeasureName() {
            return measureName;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public Double getValue() {
            return value;
        }
    }

    enum SortMethod {
        BY_VALUE("Value"),
        BY_NAME("Name");

        String displayName;

        SortMethod(String displayName) {
            this.displayName = displayName;
        }

        /**
         * The combo box shows these display names, since JComboBox renders items with toString by
         * default.
         */
        public String toString() {
            return displayName;
        }
    }
}
