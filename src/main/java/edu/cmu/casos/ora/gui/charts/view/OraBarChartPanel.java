/*
 * Horizontal bar chart of one measure's per-node values, with controls for sorting, limiting to
 * the top N nodes and hiding node names, plus a row of summary statistics. Every control change
 * and every change in the measure selector funnels into resetChart. resetChart rebuilds the
 * dataset from the parent window's value pairs, replaces the ChartPanel outright and refreshes the
 * statistics. loadMeasures fills the selector from the parent and then draws the first chart. The
 * chart is never edited in place, so every setting is read from the controls at rebuild time.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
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

/**
 * A panel that displays a menu and chart.
 *
 */
public class OraBarChartPanel extends JPanel implements
        ActionListener, OraChartPanelInterface, ChangeListener {
    /**
     * Owning chart window; supplies the measure list and the per-node value pairs.
     */
    private final OraChartWindow parent;
    private OraChartWindow.ChartMeasureSelector measureSelector;
    /**
     * Replaced on every resetChart; getChartPanel returns whichever instance is currently in the
     * layout.
     */
    private ChartPanel chartPanel;
    /**
     * Summary labels; they keep their last text when a rebuild yields an empty dataset.
     */
    private JLabel countLabel;
    private JLabel minLabel;
    private JLabel maxLabel;
    private JLabel meanLabel;
    private JLabel stdDevLabel;

    /**
     * Sort choices listed in the combo box, which displays each one's toString text.
     */
    enum SortMethod {
        DESCENDING_VALUE("Largest values first"),
        ASCENDING_VALUE("Smallest values first"),
        BY_NAME("Alphabetic order by name");
        String displayName;

        SortMethod(String displayName) {
            this.displayName = displayName;
        }

        public String toString() {
            return this.displayName;
        }
    }

    /**
     * Its selection is read on each rebuild by createBarChartDataset; init registers this panel as
     * its action listener.
     */
    private final LabeledComponent<JComboBox> sortByComponent =
            new LabeledComponent<JComboBox>("Sort by:", new JComboBox(SortMethod.values()));

    /**
     * The check box switches top-N limiting on or off, and the spinner holds N.
     */
    private final ButtonLabeledComponent<JCheckBox, JSpinner> showTopComponent =
            new ButtonLabeledComponent<JCheckBox, JSpinner>(
                    new JCheckBox("Show this many nodes:", true),
                    new JSpinner());

    private final JCheckBox showNamesCheckBox = new JCheckBox("Show names");

    public static final String RIGHT_CLICK_FOR_OPTIONS_INSRUCTIONS = "Right-click the chart for more options.";

    /**
     * Constructor
     *
     * @param parent the parent
     */
    public OraBarChartPanel(OraChartWindow parent) {
        this.parent = parent;
        init();
    }

    /**
     * Initialize menus
     */
    private void init() {
        // measure selector
        measureSelector = new OraChartWindow.ChartMeasureSelector(parent);
        // Choosing a different measure rebuilds the chart right away.
        measureSelector.addSelectionListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                resetChart();
            }
        });
        measureSelector.setEnabled(false);
        sortByComponent.getComponent().addActionListener(this);

        JPanel statsPanel = new JPanel();
        this.countLabel = new JLabel();
        this.minLabel = new JLabel();
        this.maxLabel = new JLabel();
        this.meanLabel = new JLabel();
        this.stdDevLabel = new JLabel();
        statsPanel.add(countLabel);
        statsPanel.add(minLabel);
        statsPanel.add(maxLabel);
        statsPanel.add(meanLabel);
        statsPanel.add(stdDevLabel);

        // Names are shown by default; unchecking hides the category axis from the next rebuild on.
        this.showNamesCheckBox.setSelected(true);
        this.showNamesCheckBox.addActionListener(this);
        this.showTopComponent.getButton().addActionListener(this);
        // Starts at 10 within 1 to 200; createBarChartDataset later replaces this model with one
        // bounded by the current node count.
        this.showTopComponent.getComponent().setModel(new SpinnerNumberModel(10, 1, 200, 1));
        this.showTopComponent.getComponent().addChangeListener(this);
        new ButtonTriggerEnable(this.showTopComponent.getButton()).addReceiver(this.showTopComponent.getComponent());

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        optionsPanel.setBorder(new TitledBorder("Options"));
        optionsPanel.add(WindowUtils.wrapLeft(this.showTopComponent));
        optionsPanel.add(WindowUtils.wrapLeft(this.sortByComponent));
        optionsPanel.add(this.showNamesCheckBox);

        String helpText =
                "<html>Use this panel to view bar charts of measures. " + RIGHT_CLICK_FOR_OPTIONS_INSRUCTIONS;

        Box top = Box.createVerticalBox();
        top.add(WindowUtils.alignLeft(helpText));
        top.add(Box.createVerticalStrut(10));
        top.add(WindowUtils.alignLeft(this.measureSelector));
        top.add(Box.createVerticalStrut(3));
        top.add(WindowUtils.alignLeft(optionsPanel));
        top.add(Box.createVerticalStrut(5));
        top.add(WindowUtils.alignLeft(statsPanel));

        // dataset
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // The initial chart uses an empty dataset; its title is the selector's current item, or
        // none if nothing is selected.
        this.chartPanel = createBarChart(dataset);

        this.setLayout(new BorderLayout());
        this.add(top, BorderLayout.NORTH);
        this.add(this.chartPanel, BorderLayout.CENTER);
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Create a bar chart panel for the dataset
     *
     * @return bar chart panel
     */
    private ChartPanel createBarChart(CategoryDataset dataset) {
        // chart
        MeasureItem selectedItem = measureSelector.getSelectedItem();
        // Falls back to none when no measure is selected.
        String title = "none";
        if (selectedItem != null) {
            title = selectedItem.toString();
        }
        // Horizontal orientation lays node names along the vertical category axis; legend and URLs
        // are off, tooltips on.
        JFreeChart chart = ChartFactory.createBarChart(
                title,
                null,
                null,
                dataset,
                PlotOrientation.HORIZONTAL,
                false,   // show legend
                true,   // show tooltips
                false   // show URLs
        );

        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        chart.setBackgroundPaint(Color.white);

        // panel
        int width = 200;
        int height = 100;
        int minimumDrawWidth = 50;
        int minimumDrawHeight = 50;
        int maximumDrawWidth = 400;
        int maximumDrawHeight = 400;
        boolean useBuffer = true;
        boolean properties = true;
        boolean save = true;
        boolean print = true;
        boolean zoom = true;

        //set row label visibility
        CategoryAxis xAxis = plot.getDomainAxis();
        // Hides the row labels entirely; the bars themselves stay.
        if (!this.showNamesCheckBox.isSelected()) {
            xAxis.setVisible(false);
        }

        //set font
        ChartBuilder.configureFont(chart, plot);

        //set titles
        chart.setSubtitles(new Vector<>());

        // The final argument turns tooltips on in the panel, matching the tooltip flag given to
        // the chart factory.
        return new ChartPanel(
                chart,
                width,
                height,
                minimumDrawWidth,
                minimumDrawHeight,
                maximumDrawWidth,
                maximumDrawHeight,
                useBuffer,
                properties,
                save,
                print,
                zoom,
                true
        );
    }

    /**
     * Computes count, min, max, mean and standard deviation over the value pairs used as column
     * keys, so only the bars left after top-N filtering are counted.
     */
    private void updateStats(CategoryDataset dataSet) {
        // An empty dataset leaves the previous statistics text in place.
        if (dataSet.getRowCount() == 0) {
            return;
        }

        IncrementalStatistics stats = new IncrementalStatistics();
        // The column keys are the ValuePair objects added by createBarChartDataset, which is what
        // makes this cast hold.
        List<ValuePair> keys = (List<ValuePair>) dataSet.getColumnKeys();
        for (ValuePair key : keys) {
            Double d = key.getValue();
            stats.add(d);
        }

        // If a step throws, the labels set before it keep their new text and the rest keep their
        // old text.
        try {
            this.countLabel.setText("N = " + (int) stats.getCount());
            this.minLabel.setText(", Min = " + ToolkitString.format(stats.getMin(), 5, 6));
            this.maxLabel.setText(", Max = " + ToolkitString.format(stats.getMax(), 5, 6));
            this.meanLabel.setText(", Mean = " + ToolkitString.format(stats.getAverage(), 5, 6));
            this.stdDevLabel.setText(", Std.dev = " + ToolkitString.format(stats.getStandardDev(), 5, 6));
        } catch (Exception e) {
        }
    }

    /**
     * Create and return the dataset
     *
     * @return {@link CategoryDataset}
     */
    public CategoryDataset createBarChartDataset(MeasureItem measure, int topFiltering) {
        // Builds one row, Agent, with one column per node keyed by its ValuePair; a topFiltering
        // of -1 keeps every node.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        SortMethod sortBy = (SortMethod) this.sortByComponent.getComponent().getSelectedItem();

        // add items
        List<ValuePair> list = this.parent.getAgentValuePairs(measure);

        // Rebounds the spinner to the node count, never below 2, and clamps its value: 5 nodes
        // with the spinner at 10 gives value 5 in 1 to 5, and 1 node gives a maximum of 2.
        int minimumMin = 1;
        int maximumMin = Math.max(list.size(), 2);
        int stepSize = 1;
        JSpinner showTopControl = this.showTopComponent.getComponent();
        int value = Math.min(((Integer) showTopControl.getValue()).intValue(), maximumMin);
        // resetChart read topFiltering before this model change, so a clamped value only matters
        // from the next rebuild; larger values are still handled by the truncation below.
        showTopControl.setModel(new SpinnerNumberModel(value, minimumMin, maximumMin, stepSize));
        // BY_NAME compares titles ignoring case; the two value orders compare the boxed Double
        // values.
        if (sortBy == SortMethod.BY_NAME) {
            Collections.sort(list, new Comparator<ValuePair>() {
                public int compare(ValuePair vp1, ValuePair vp2) {
                    return vp1.getTitle().compareToIgnoreCase(vp2.getTitle());
                }
            });
        } else if (sortBy == SortMethod.DESCENDING_VALUE) {
            Collections.sort(list, new Comparator<ValuePair>() {
                public int compare(ValuePair vp1, ValuePair vp2) {
                    // Arguments are swapped to sort largest first, so 3, 7, 5 becomes 7, 5, 3.
                    return vp2.getValue().compareTo(vp1.getValue());
                }
            });
        } else if (sortBy == SortMethod.ASCENDING_VALUE) {
            Collections.sort(list, new Comparator<ValuePair>() {
                public int compare(ValuePair vp1, ValuePair vp2) {
                    // Negating the swapped comparison gives ascending order, so 3, 7, 5 becomes 3,
                    // 5, 7.
                    return -vp2.getValue().compareTo(vp1.getValue());
                }
            });
        }

        // Truncation runs after sorting, so top N means the first N in the chosen order,
        // alphabetical included; with N of 3 on 5 items, indices 3 and 4 are cleared.
        if (topFiltering != -1) {
            list.subList(Math.min(topFiltering, list.size()), list.size()).clear();
        }

        for (ValuePair vp : list) {
            // ValuePair does not override equals, so two nodes that share a title still become
            // separate columns; each bar's label is the pair's title.
            dataset.addValue(vp.getValue(), "Agent", vp);
        }

        return dataset;
    }


    //////////////////////////////////////////////////////////
    // Implement inherited methods.

    public void actionPerformed(ActionEvent ae) {
        // Sort choice, show-names and top-N check box changes all rebuild the chart.
        resetChart();
    }

    /**
     * Spinner value changes rebuild the chart.
     */
    public void stateChanged(ChangeEvent e) {
        resetChart();
    }

    @Override
    public void resetChart() {
        // With no measure selected nothing is rebuilt and the existing chart stays.
        MeasureItem measure = measureSelector.getSelectedItem();
        if (measure == null) {
            return;
        }
        // The old panel is removed first, and the add below without a constraint puts the new one
        // in the BorderLayout center, so only one chart sits there.
        this.remove(chartPanel);
        // -1 tells createBarChartDataset to keep all nodes when the top-N box is unchecked.
        Integer showTopValue = -1;
        if(this.showTopComponent.getButton().isSelected()) {
            showTopValue = (Integer)this.showTopComponent.getComponent().getValue();
        }
        CategoryDataset dataSet = createBarChartDataset(measure, showTopValue);
        chartPanel = createBarChart(dataSet);
        this.sortByComponent.setEnabled(true);
        this.showNamesCheckBox.setEnabled(true);
        this.showTopComponent.setEnabled(true);
        this.add(chartPanel);
        updateStats(dataSet);
        // The component tree changed while on screen, so validate lays out the new panel and
        // repaint draws it.
        this.validate();
        this.repaint();
    }

    @Override
    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    @Override
    public boolean loadMeasures() {
        // The parent fills the selector before resetChart runs, so a measure can be selected by
        // then; the method always reports success.
        this.parent.populateMeasuresListBox(this.measureSelector);
        resetChart();
        return true;
    }

    /**
     * A helper Node class. For sorting \ categorizing.
     */
    public static class ValuePair implements Comparable<Object> {

        /**
         * Identity used by compareTo; title, measure name and value are set after construction.
         */
        private final String nodeId;
        private String title;
        private String measureName;
        private Double value;

        public ValuePair(String nodeId) {
            this.nodeId = nodeId;
        }

        private String getId() {
            return nodeId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setMeasureName(String name) {
            measureName = name;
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

        /**
         * Natural order is by node id ignoring case, separate from title or value; the chart uses
         * its own comparators instead.
         */
        public int compareTo(Object obj) {
            return this.getId().compareToIgnoreCase(((ValuePair) obj).getId());
        }

        @Override
        public String toString() {
            // The title becomes each bar's category label in the chart.
            return title;
        }
    }
}
