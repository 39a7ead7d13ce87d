/*
 * Runs correspondence analysis over one graph across several meta-networks and plots the results.
 * The user picks meta-networks in a tree and a graph from the first picked meta-network. Compute
 * stacks that graph from every picked meta-network into one meta-network, runs the analysis on the
 * stacked graph, and copies the first two dimension scores back onto each original meta-network as
 * node attributes. The second tab then shows one scatter plot per meta-network, read from those
 * attributes, and buttons step through the list. The dialog stays open after Compute, and Close
 * clears the plot.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.algorithms.metamatrix.CreateStackedMetaNetwork;
import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

@SuppressWarnings("serial")
public class CorrespondenceAnalysisDialog extends OkayCancelCasosDialog {
    /**
     * These attribute ids are both written by computeMulti and read back by populateXYDataset, so
     * the two stay in step only while they share these constants. The third id appears only in the
     * plot's no-data message.
     */
    private static String X_ATTRIBUTE_ID = "Correspondence Analysis Dim 1";
    private static String Y_ATTRIBUTE_ID = "Correspondence Analysis Dim 2";
    private static String Z_ATTRIBUTE_ID = "Correspondence Analysis Dim 3";
    /**
     * Built from the attribute ids when the class loads, so the help text always names the
     * attributes actually created. Only the first two are listed because only those are copied
     * back.
     */
    private static String INSTRUCTIONS =
            "<html>" +
                    "Runs a correspondence analysis on the selected network to find patterns in the row and column entries." +
                    "<br><br>" +
                    "Attributes are created in the source and target nodesets as follow:" +
                    "<br><blockquote>" +
                    "<b>" + X_ATTRIBUTE_ID + "</b> first dimension value" + "<br>" +
                    "<b>" + Y_ATTRIBUTE_ID + "</b> second dimension value" + "<br>" +
                    "</blockquote>";
    
    private final OraController controller;

    private MetaNetworkTreeSelector metaMatrixSelector;
    /**
     * Filled from the first selected meta-network only. The graph chosen here is later looked up
     * by id in every selected meta-network.
     */
    private JComboBox<Graph> graphSelector;
    private PlotPanel plotPanel;
    
    /**
     * Tab index 0 is the Compute page and index 1 is View Plot. setVisible and computeMulti switch
     * tabs by these positions, so adding tabs in a different order changes which page they show.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();

    public CorrespondenceAnalysisDialog(OraFrame parent, PreferencesModel preferencesModel) {
        super(parent, preferencesModel);
        this.controller = parent.getController();
        setTitle("Correspondence Analysis");
        // Keeps the dialog open after Compute so the results tab can be viewed.
        setCloseAfterOkay(false);

        createControls();
        layoutControls();
    }

    @Override
    public void reset() {
        // Clears the tree, the graph combo and the plot list.
        metaMatrixSelector.reset();
        ComboBoxUtils.reset(graphSelector);
        plotPanel.reset();
    }    
    
    private void createControls() {
        metaMatrixSelector = new MetaNetworkTreeSelector();
        metaMatrixSelector.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent event) {
                final List<MetaMatrix> selectedMatrices = metaMatrixSelector.getSelectedMetaMatrixList();
                // An empty selection leaves the graph combo as it was. Otherwise the combo is
                // filled from the first selected meta-network, even when several are selected.
                if (!selectedMatrices.isEmpty()) {
                    populateGraphSelector(selectedMatrices.get(0));
                }
            }
        });

        graphSelector = new JComboBox<Graph>();

        plotPanel = new PlotPanel();

        setOkayButtonText("Compute");
        // The busy cursor wraps the whole computation. Any exception, including the "Out of
        // Memory" raised when the analysis reports failure, is shown as an error dialog instead of
        // propagating out of the listener.
        addOkayButtonListener(BusyCursor.createActionListener(controller.getOraFrame(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    computeMulti();
                } catch (Exception exception) {
                    JOptionPane.showMessageDialog(CorrespondenceAnalysisDialog.this, exception.getMessage(), "Analysis Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }));
    }

    protected void populateGraphSelector(MetaMatrix selectedMatrix) {
        ComboBoxUtils.populateAndEnable(graphSelector, selectedMatrix.getGraphs());
    }

    private void layoutControls() {
        // Select the set of meta-networks to analyze
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setBorder(new EmptyBorder(10, 10, 10, 10));

        Box mainTab = Box.createVerticalBox();
        mainTab.add(WindowUtils.alignLeft("Select the meta-networks to analyze:"));
        mainTab.add(Box.createVerticalStrut(3));
        mainTab.add(WindowUtils.alignLeft(metaMatrixSelector));
        mainTab.add(Box.createVerticalStrut(10));
        panel1.add(WindowUtils.alignLeft(mainTab), BorderLayout.CENTER);

        Box graphBox = Box.createVerticalBox();
        graphBox.add(WindowUtils.alignLeft("Select an input network:"));
        graphBox.add(WindowUtils.alignLeft(graphSelector));
        panel1.add(WindowUtils.alignLeft(graphBox), BorderLayout.SOUTH);

        tabbedPane.addTab("Compute", panel1);
        tabbedPane.addTab("View Plot", plotPanel);

        this.setNorthComponent(WindowUtils.alignLeft(INSTRUCTIONS));
        this.setCenterComponent(tabbedPane);

        setCancelButtonText(" Close ");
        // Close only clears the plot. The stored meta-network list and the attributes already
        // written stay as they are.
        addCancelButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                plotPanel.clear();
            }
        });
    }

    @Override
    public void setVisible(boolean makeVisible) {
        if (makeVisible) {
            // The tree is rebuilt from the current dynamic meta-network list on every show, and
            // the Compute tab is brought to the front.
            populate();
            tabbedPane.setSelectedIndex(0);
        }
        super.setVisible(makeVisible);
    }

    public void setVisible(boolean makeVisible, MetaMatrix selectedMatrix) {
        setVisible(makeVisible);
        // Runs after setVisible re-populates the tree, so the combo ends up holding the graphs of
        // the given meta-network.
        populateGraphSelector(selectedMatrix);
    }

    public void setVisible(boolean makeVisible, Graph selectedGraph) {
        setVisible(makeVisible, selectedGraph.getMetaMatrix());
        // The owning meta-network's graphs are loaded first, so the given graph is present in the
        // combo when it is selected.
        setSelectedGraph(selectedGraph);
    }
    
    private void populate() {
        metaMatrixSelector.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());
    }

    /**
     * Returns the selected graph used to generate the correspondence analysis
     * @return the selected graph
     */
    Graph getSelectedGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }

    /**
     * Sets the selected graph used to generate the correspondence analysis
     * @param graph the selected graph
     */
    void setSelectedGraph(Graph graph) {
        if (graph == null) {
            // With no graph given, the first entry in the combo is chosen.
            graphSelector.setSelectedIndex(0);
        } else {
            graphSelector.setSelectedItem(graph);
        }
    }

    private void computeMulti() throws Exception {
        final List<MetaMatrix> metaMatrices = metaMatrixSelector.getSelectedMetaMatrixList();
        // With nothing selected, no analysis runs and the dialog state is unchanged.
        if (metaMatrices.isEmpty()) {
            return;
        }

        // Only the graph id is used from here on, because each selected meta-network is expected
        // to contain a graph with the same id.
        final String graphId = getSelectedGraph().getId();
      
        // Construct input stacked matrix from the selected meta-networks
        final CreateStackedMetaNetwork createTool = new CreateStackedMetaNetwork();
        // The stacked meta-network combines the graph with this id from every selected
        // meta-network, so one analysis covers all of them.
        final MetaMatrix stackedModel = createTool.compute(graphId, metaMatrices);
              
        // Compute CA diagram
        boolean success = GraphGeneration.correspondenceAnalysis(stackedModel.getGraph(graphId));
        // A false result is reported as running out of memory. The message reaches the user
        // through the error dialog in the Compute listener.
        if (!success) {
            throw new Exception("Out of Memory");
        }

        // Copy resulting dimension scores for each node in other models        
        createTool.copyAttribute(stackedModel, X_ATTRIBUTE_ID, metaMatrices);                
        createTool.copyAttribute(stackedModel, Y_ATTRIBUTE_ID, metaMatrices);                
        
        // The plot is given the original meta-networks, not the stacked one, so it steps through
        // one chart per selected meta-network, starting at the first. The view then switches to
        // the plot tab.
        plotPanel.initialize(metaMatrices, graphId);
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 600, 600);
    }

    /**
     * Builds one series for a nodeset. Point i comes from the i-th node in iteration order, which
     * the label generator depends on when it calls getNode(item). A node missing an attribute
     * keeps 0.0 for that coordinate. For example, with three nodes where the second lacks the
     * dimension-2 attribute, y is {y0, 0.0, y2}. Values are parsed as Float, so a non-numeric
     * attribute throws NumberFormatException.
     */
    private void populateXYDataset(Nodeset nodeset, ChartBuilder.XYLineChartGenerator xyGenerator) throws Exception {
        double x[] = new double[nodeset.getSize()];
        double y[] = new double[nodeset.getSize()];

        boolean readData = false;
        int i = 0;
        for (OrgNode node : nodeset.getNodes()) {
            IProperty property = node.getProperty(X_ATTRIBUTE_ID);
            if (property != null) {
                x[i] = Float.valueOf(property.getValue());
                readData = true;
            }

            property = node.getProperty(Y_ATTRIBUTE_ID);
            if (property != null) {
                y[i] = Float.valueOf(property.getValue());
                readData = true;
            }

            i += 1;
        }

        // If no node has either attribute, no series is added, and the chart later shows its
        // no-data message.
        if (readData) {
            xyGenerator.addSeries(nodeset.getId(), x, y);
        }
    }
    
    @SuppressWarnings("serial")
    class PlotPanel extends JPanel {
        /**
         * Meta-networks to step through, the graph id to read from each, and the position
         * currently shown.
         */
        List<MetaMatrix> list = new ArrayList<MetaMatrix>();
        String networkId;
        int index = 0;
        
        JPanel plot = new JPanel();

        JButton startButton = new JButton("|<<");
        JButton previousButton = new JButton("<<");
        JLabel statusField = new JLabel("    ");
        JButton nextButton = new JButton(">>");
        JButton endButton = new JButton(">>|");

        public PlotPanel() {
            super(new BorderLayout());
            createControls();
            layoutControls();
        }

        public void reset() {
            list.clear();
        }
        
        void createControls() {
            startButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // With an empty list, getGraph returns null and the placeholder is shown.
                    plot(0);
                }
            });

            previousButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // The previous and next buttons do nothing at the ends of the list, so index
                    // stays inside 0 to size minus 1.
                    if (index > 0) {
                        plot(index - 1);
                    }
                }
            });

            statusField.setBorder(BorderFactory.createLineBorder(Color.BLACK));

            nextButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    if (index < list.size() - 1) {
                        plot(index + 1);
                    }
                }
            });

            endButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    plot(list.size() - 1);
                }
            });
        }

        void layoutControls() {
            add(plot, BorderLayout.CENTER);

            Box command = Box.createHorizontalBox();
            command.add(startButton);
            command.add(previousButton);
            command.add(statusField);
            command.add(nextButton);
            command.add(endButton);
            
            add(WindowUtils.wrapCenter(command), BorderLayout.SOUTH);
        }
        
        public void initialize(List<MetaMatrix> list, String networkId) {
            // Stores the caller's list reference and clears any old chart before plotting the
            // first entry.
            this.list = list;
            this.networkId = networkId;
            clear();
            plot(0);
        }
        
        void plot(int index) {
            this.index = index;
            plot(getGraph(index));
            // The status field shows the position counted from 1.
            statusField.setText("  " + Integer.toString(index + 1) + "  ");
        }
        
        Graph getGraph(int index) {
            // Returns null past the end of the list, and plot(Graph) then shows the placeholder.
            return index < list.size() ? list.get(index).getGraph(networkId) : null;
        }
        
        void plot(Graph graph) {
            if (graph == null) {
                clear();
                return;
            }

            ChartBuilder.XYLineChartGenerator xyGenerator = new ChartBuilder.XYLineChartGenerator();
            try {
                // Source nodeset
                Nodeset source = graph.getSourceNodeset();
                // The source nodeset becomes series 0 when it has data.
                populateXYDataset(source, xyGenerator);
                String title = "Scatter Plot: " + source.getId();
                
                // Target nodeset
                Nodeset target = graph.getTargetNodeset();                
                // For a square graph only the source nodeset is plotted and the title names a
                // single nodeset. Otherwise the target is added as a second series.
                if (!graph.isSquare()) {
                    populateXYDataset(target, xyGenerator);
                    title += " x " + target.getId();
                }
                
                // The old chart is removed only once both datasets are built, so a parse failure
                // above leaves the previous chart on screen. validate and repaint make the swapped
                // component lay out and draw.
                plot.removeAll();
                plot.add(createScatterChartPanel(title, source, target, xyGenerator.getDataset()), BorderLayout.CENTER);
                this.validate();
                this.repaint();
            } catch (Exception exception) {
                // Errors are printed rather than shown, so a failed plot leaves the panel
                // unchanged.
                exception.printStackTrace();
            }
        }
        
        void clear() {
            plot.removeAll();
            // The placeholder text replaces any chart. It appears for empty lists and missing
            // graphs as well as on Close.
            plot.add(WindowUtils.wrapCenter(new JLabel("<html>Click <b>Compute</b> to analyze the selected network." + "<br><br>" + "Click <b>Plot</b> to display existing results.")));
            this.validate();
            this.repaint();
        }
        
        ChartPanel createScatterChartPanel(String title, Nodeset source, Nodeset target, XYDataset dataset) {
            // The three flags turn off the legend, turn on tooltips and turn off URLs.
            JFreeChart chart = ChartFactory.createScatterPlot(title, "Dimension 1", "Dimension 2", dataset, PlotOrientation.VERTICAL, false, true, false);

            XYPlot plot = (XYPlot) chart.getPlot();
            plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

            chart.setBackgroundPaint(Color.white);
            // Shown when the dataset has no series, which happens when no node carries either
            // dimension attribute.
            plot.setNoDataMessage(
                    "The selected network does not contain Correspondence Analysis node attributes: " +
                            X_ATTRIBUTE_ID + " for the first dimension value; " +
                            Y_ATTRIBUTE_ID + " for the second dimension value; " +
                            Z_ATTRIBUTE_ID + "  for the third dimension value. Click Compute to generate and display them.");
            NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
            // The x axis fits only the data range. The y axis below always includes zero.
            xAxis.setAutoRangeIncludesZero(false);
            xAxis.setAutoRange(true);

            XYItemRenderer renderer = plot.getRenderer();
            renderer.setBaseItemLabelsVisible(true);
            // Every point is labelled with its node id through the generator below.
            renderer.setBaseItemLabelGenerator(new ScatterPlotLabelGenerator(source, target));

            NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
            yAxis.setAutoRangeIncludesZero(true);
            yAxis.setAutoRange(true);

            ChartPanel panel = new ChartPanel(chart);
            panel.setRangeZoomable(true);
            panel.setDomainZoomable(true);
            panel.setAutoscrolls(true);

            return panel;
        }
        
        class ScatterPlotLabelGenerator extends StandardXYItemLabelGenerator {
            Nodeset sourceNodeset;
            Nodeset targetNodeset;
            
            ScatterPlotLabelGenerator(Nodeset source, Nodeset target) {
                this.sourceNodeset = source;
                this.targetNodeset = target;
            }
            
            public String generateLabel(XYDataset dataset, int series, int item) {
                // Series 0 maps to the source nodeset and any other series to the target nodeset.
                // The item index is a node position, matching the order populateXYDataset wrote
                // the points in.
                Nodeset nodeset = (0 == series ? sourceNodeset : targetNodeset);
                return nodeset.getNode(item).getId();
            }
        }
    }
}
