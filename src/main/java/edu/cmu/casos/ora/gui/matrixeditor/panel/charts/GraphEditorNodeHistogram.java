/*
 * Counts how often each link value occurs among the links of selected nodes in a Graph. It shows
 * the counts as a 3D bar chart and a histogram, or saves them to a file. setData fills
 * histogramMap with one value-to-count table per node and collects every distinct value. The chart
 * builders then read that map filtered by valuesToShow, so setData must run before any chart or
 * save method. In showHistogramAndBarchart, the OptionPanel's bin spinner and value check boxes
 * feed back into valuesToShow and trigger a rebuild of both charts.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.util.Histogram;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;

public class GraphEditorNodeHistogram {

    private final OraController oraController;
    /**
     * Maps each node ID to that node's value counts; every setData call clears it.
     */
    final Map<String, Histogram.Entries<Float>> histogramMap = new HashMap<String, Histogram.Entries<Float>>();
    /**
     * Every distinct link value across all nodes, sorted because it is a TreeSet; it seeds the
     * option panel's check boxes.
     */
    private Set<Float> values = new TreeSet<Float>();
    /**
     * The values currently checked; the chart builders skip any value not in this set, but save
     * writes all entries.
     */
    private Set<Float> valuesToShow = new TreeSet<Float>();
    /**
     * The nodeset the IDs in histogramMap belong to; save uses it to look up titles and the
     * histogram uses it for node indices.
     */
    private Nodeset nodeset;

    public GraphEditorNodeHistogram(OraController oraController) {
        this.oraController = oraController;
    }

    /**
     * With sourceNodeset true, each index is a row scanned across all columns; otherwise it is a
     * column scanned across all rows. A missing edge counts as value 0, so each node's counts add
     * up to nodeCount. Example: 4 columns and a single edge of 2.0 in the row give {0.0: 3, 2.0:
     * 1}.
     */
    public void setData(Graph graph, boolean sourceNodeset, List<Integer> nodeIndices) {
        histogramMap.clear();
        values.clear();
        valuesToShow.clear();

        nodeset = sourceNodeset ? graph.getSourceNodeset() : graph.getTargetNodeset();
        int nodeCount = sourceNodeset ? graph.getColumnCount() : graph.getRowCount();

        for (Integer nodeIndex : nodeIndices) {
            String nodeId = nodeset.getNodeId(nodeIndex);
            Histogram<Float> histogram = new Histogram<Float>(Float.class);
            for (int i = 0; i < nodeCount; i++) {
                Edge edge = sourceNodeset ? graph.getEdge(nodeIndex, i) : graph.getEdge(i, nodeIndex);
                if (edge != null) {
                    histogram.increment(edge.getValue());
                } else {
                    histogram.increment(0f);
                }
            }

            values.addAll(histogram.getKeys());

            Histogram.Entries<Float> entries = histogram.entries();
            histogramMap.put(nodeId, entries);
        }

        // Every value starts out shown, so a new setData drops any earlier selection.
        valuesToShow.addAll(values);
    }

    /**
     * Counts the same way by node ID, but only over links between each node in nodeIds and each
     * node in otherNodeIds. With sourceNodeset false, the nodeIds act as link targets. A missing
     * link counts as 0, so each node's counts add up to otherNodeIds.size().
     */
    public void setData(Graph graph, boolean sourceNodeset, List<String> nodeIds, List<String> otherNodeIds) {
        histogramMap.clear();
        values.clear();
        valuesToShow.clear();

        nodeset = sourceNodeset ? graph.getSourceNodeset() : graph.getTargetNodeset();

        for (String source : nodeIds) {
            Histogram<Float> histogram = new Histogram<Float>(Float.class);
            for (String target : otherNodeIds) {

                Float linkValue = sourceNodeset ? graph.getLinkValue(source, target) : graph.getLinkValue(target, source);
                if (linkValue != null) {
                    histogram.increment(linkValue);
                } else {
                    histogram.increment(0f);
                }
            }

            values.addAll(histogram.getKeys());

            Histogram.Entries<Float> entries = histogram.entries();
            histogramMap.put(source, entries);
        }

        valuesToShow.addAll(values);
    }


    /**
     * Writes one line per node and distinct value: node ID, title, formatted value and count. Node
     * order follows the HashMap and is not sorted. On failure it prints the stack trace, shows an
     * error dialog and returns false; otherwise it returns true.
     */
    public boolean save(File file) {

        AbstractLineFileWriter writer = new AbstractLineFileWriter() {
            @Override
            protected String[] getHeaderStrings() {
                return new String[] {"Node", "Title",  "Value", "Frequency"};
            }

            @Override
            protected void write(IWriteEventListener listener) throws Exception {
                for (Map.Entry<String, Histogram.Entries<Float>> mapEntry : histogramMap.entrySet()) {
                    final String nodeId = mapEntry.getKey();
                    final String nodeTitle = nodeset.getNodeTitle(nodeId);

                    final Histogram.Entries<Float> entries = mapEntry.getValue();
                    entries.foreach(new Histogram.IForEach<Float>() {
                        public void entry(Float value, int count) {
                        	
                        	listener.writeNext(nodeId, nodeTitle,  CasosNumberFormat.format(value), Integer.toString(count));                            
                        }
                    });
                }
            }
        };
        try
        {
            writer.write( file.getAbsolutePath() );
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog( oraController.getOraFrame(), "There was an unexpected error.", "Error", JOptionPane.ERROR_MESSAGE );
            return false;
        }
        
    }

    private boolean isShowValue(Float key) {
        return valuesToShow.contains(key);
    }

    /**
     * Expands a node's counts into the flat sample array that HistogramDataset takes, repeating
     * each shown value by its count. A first pass sizes the array and a second fills it. Example:
     * {0.0: 3, 1.5: 2} gives [0, 0, 0, 1.5, 1.5], or [0, 0, 0] once 1.5 is unchecked.
     */
    private double[] createArray(Histogram.Entries<Float> entries) {
        final GraphMeasures.Counter totalCount = new GraphMeasures.Counter();
        entries.foreach(new Histogram.IForEach<Float>() {
            public void entry(Float value, int frequency) {
                if (isShowValue(value)) {
                    totalCount.count += frequency;
                }
            }
        });

        final double[] values = new double[(int)totalCount.count];

        entries.foreach(new Histogram.IForEach<Float>() {
            // The write position carries over between callbacks, so each value's run starts where
            // the previous one ended.
            int index = 0;
            public void entry(Float key, int frequency) {
                if (isShowValue(key)) {
                    int count = frequency;
                    Arrays.fill(values, index, (index+count), key);
                    index += count;
                }
            }
        });
        return values;
    }


    /**
     * Adds one series per node, keyed by its index in nodeset, each split into binCount bins. A
     * node left with no shown values gets no series.
     */
    public HistogramDataset createHistogramDataset(int binCount) {
        HistogramDataset dataset = new HistogramDataset();

        for (Map.Entry<String, Histogram.Entries<Float>> mapEntry : histogramMap.entrySet()) {
            double[] values = createArray(mapEntry.getValue());
            if (values.length > 0) {
                dataset.addSeries(nodeset.getNodeIndex(mapEntry.getKey()), values, binCount);
            }
        }

        return dataset;
    }

    /**
     * Rows are node IDs, columns are the shown link values, and each cell holds the number of
     * links with that value.
     */
    public DefaultCategoryDataset createBarchartDataset() {

        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (final Map.Entry<String, Histogram.Entries<Float>> nodeEntry : histogramMap.entrySet()) {
            Histogram.Entries<Float> entries = nodeEntry.getValue();
            entries.foreach(new Histogram.IForEach<Float>() {
                public void entry(Float value, int frequency) {
                    if (isShowValue(value)) {
                        dataset.setValue(frequency, (Comparable) nodeEntry.getKey(), value);
                    }
                }
            });
        }

        return dataset;
    }


    private JFreeChart createHistogramChart(int binCount) {
        String plotTitle = "Link Distribution";
        String xaxis = "Link Value";
        String yaxis = "Frequency";
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        boolean show = true;
        boolean toolTips = true;
        boolean urls = false;
        JFreeChart chart = ChartFactory.createHistogram(plotTitle, xaxis, yaxis,
                createHistogramDataset(binCount), orientation, show, toolTips, urls);
        chart.setBackgroundPaint(Color.white);
        return chart;
    }


    private JFreeChart createBarChart() {
        String plotTitle = "Link Distribution";
        String xaxis = "Link Value";
        String yaxis = "Frequency";
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        boolean show = true;
        boolean toolTips = true;
        boolean urls = false;
        JFreeChart chart = ChartFactory.createBarChart3D(plotTitle, xaxis, yaxis,
                createBarchartDataset(), orientation, show, toolTips, urls);
        chart.setAntiAlias(true);

        return chart;
    }


    /**
     * Shows only the histogram, built from the data loaded by the last setData call, in a 400 by
     * 400 dialog.
     */
    public void showHistogram(Frame parent, int binCount) {

        ChartPanel chartPanel = new ChartPanel(createHistogramChart(binCount));

        OkayCancelDialog dialog = new OkayCancelDialog(parent);
        dialog.setTitle("Histogram");
        dialog.setCenterComponent(chartPanel);
        dialog.setSize(400, 400);

        dialog.setLocationRelativeTo(parent);

        dialog.setVisible(true);
    }


    /**
     * The bar chart and histogram sit on tabs above the option panel; rowNodes only picks the
     * title and description text. The change listener copies the checked values into valuesToShow
     * before rebuilding, because both chart builders read that field and not the panel.
     */
    public void showHistogramAndBarchart(Frame parent, boolean rowNodes, int binCount) {

        final ChartPanel barChartPanel = new ChartPanel(createBarChart());
        final ChartPanel histogramChartPanel = new ChartPanel(createHistogramChart(binCount));

        final OptionPanel optionPanel = new OptionPanel(values, binCount);

        WindowUtils.VerticalBoxPanel descPanel = new WindowUtils.VerticalBoxPanel();
        if (rowNodes) {
            descPanel.alignLeft("<html>This shows the distribution of link values from the selected row nodes to the visible column nodes.");
        } else {
            descPanel.alignLeft("<html>This shows the distribution of link values from the selected target nodes to the visible row nodes.");
        }
        descPanel.strut(10);


        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("Bar Chart", barChartPanel);
        tabbedPane.add("Histogram", histogramChartPanel);

        final OkayCancelDialog dialog = new OkayCancelDialog(parent);
        dialog.setTitle(rowNodes ? "Row Node Link Value Distribution" : "Columm Node Link Value Distribution");
        dialog.setCenterComponent(WindowUtils.createBorderPanel(descPanel, tabbedPane, null));
        dialog.setSize(400, 400);
        dialog.removeCancelButton();
        dialog.setSouthComponent(optionPanel);

        dialog.setLocationRelativeTo(parent);

        dialog.setVisible(true);

        // Each change builds both charts afresh and swaps them into the existing panels, using the
        // spinner's bin count instead of the binCount argument.
        optionPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setValuesToShow(optionPanel.getValuesToShow());

                barChartPanel.setChart(createBarChart());
                histogramChartPanel.setChart(createHistogramChart(optionPanel.getBinCount()));

                dialog.revalidate();
                dialog.repaint();
            }
        });
    }

    /**
     * Replaces the filter with the given values; the TreeSet ignores their order and drops
     * duplicates.
     */
    public void setValuesToShow(List<Float> valuesToShow) {
        this.valuesToShow.clear();
        this.valuesToShow.addAll(valuesToShow);
    }


    /**
     * The controls under the charts: a bin spinner, a drop-down with one check box per distinct
     * value (all checked at first) and a save button. Spinner and check box changes are forwarded
     * to the panel's change listeners.
     */
    class OptionPanel extends WindowUtils.VerticalBoxPanel {

        ChangeListener changeListener;
        ItemListener itemListener;

        /**
         * Allows 1 to 50 bins; the starting value of 2 is replaced by the constructor's binCount.
         * The int arguments make the values Integers, which getBinCount casts to.
         */
        JSpinner binCountSpinner = new JSpinner(new SpinnerNumberModel(2, 1, 50, 1));
        SplitButton valuesButton = new SplitButton("Select values to display");
        /**
         * Keyed by the same Float values as the values set, so the checked keys match valuesToShow
         * entries exactly.
         */
        Map<Float, JCheckBoxMenuItem> valuesMap = new HashMap<Float, JCheckBoxMenuItem>();
        JButton saveButton = new JButton("  Save  ");

        OptionPanel(Collection<Float> values, int binCount) {

            changeListener  = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    fireChange();
                }
            };

            itemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    fireChange();
                }
            };

            binCountSpinner.setValue(binCount);
            binCountSpinner.addChangeListener(changeListener);

            valuesButton.setAlwaysDropdown(true);
            valuesButton.setShowPopupSameWidthAsButton(true);
            valuesButton.addItemListener(itemListener);

            for (Float value : values) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(CasosNumberFormat.format(value), true);
                item.addItemListener(itemListener);
                valuesMap.put(value, item);
                valuesButton.addMenuItem(item);
            }

            saveButton.setToolTipText("<html>Save the distribution values to a file.<br>" +
                    "The filename suffix determines the file format.");
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
                    // Saves only after the user approves a file, and reports success only when
                    // save returns true; a failed save shows its own error.
                    if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(OptionPanel.this) && save(fileChooser.getSelectedFile())) {
                    	JOptionPane.showMessageDialog(OptionPanel.this, "Values were saved successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });

            strut(10);
            alignLeft("Bins:", binCountSpinner, valuesButton, saveButton);
        }

        public int getBinCount() {
            return (Integer) binCountSpinner.getValue();
        }

        /**
         * The order follows the HashMap and is unspecified; setValuesToShow sorts the values
         * again.
         */
        public List<Float> getValuesToShow() {
            List<Float> selected = new ArrayList<Float>();
            for (Map.Entry<Float, JCheckBoxMenuItem> entry : valuesMap.entrySet()) {
                if (entry.getValue().isSelected()) {
                    selected.add(entry.getKey());
                }
            }
            return selected;
        }


        /**
         * Adds to the panel's inherited listener list, which fireChange reads.
         */
        public void addChangeListener(ChangeListener l) {
            listenerList.add(ChangeListener.class, l);
        }

        /**
         * Calls every registered listener with a null event, so listeners reread the panel state
         * rather than the event.
         */
        protected void fireChange()
        {
            ChangeEvent is  = null;
            final ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
            if (listeners != null)
            {
                for (ChangeListener listener : listeners)
                {
                    listener.stateChanged(is);
                }
            }

        }

    }


}
