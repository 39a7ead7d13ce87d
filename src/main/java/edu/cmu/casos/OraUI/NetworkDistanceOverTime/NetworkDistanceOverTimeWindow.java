/*
 * Measures how much one chosen network changes across the dated snapshots of a meta-network time
 * series, lays the snapshots out in two dimensions with MDS, and plots the layout.
 * prepareComponents fills the selectors, with network names gathered from every graph of every
 * snapshot. layoutComponents builds the options panel and an empty chart, and layoutPanels
 * positions both. Pressing Run calls run, which builds a result MetaMatrix with one node per
 * snapshot date and a distance graph between those nodes, runs MDS, and redraws the chart. When
 * the checkbox is ticked, run passes the result to the subclass through outputMetaMatrix.
 */
package edu.cmu.casos.OraUI.NetworkDistanceOverTime;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public abstract class NetworkDistanceOverTimeWindow extends CasosFrame {
    /**
     * Every snapshot iteration in this class goes through this series, whichever constructor built
     * it.
     */
    private IMetaMatrixTimeSeries series;
    /**
     * toString gives the display name. run also uses it to name the distance graph and, lowercased
     * ("hamming" or "euclidean"), as the algorithm name passed to computeGraphDistance.
     */
    public enum distanceAlgo {
        HAMMING {
            @Override
            public String toString() {return "Hamming";}
        },
        EUCLIDEAN {
            @Override
            public String toString() {return "Euclidean";}
        };
    }
    private JComboBox algorithmSelector;
    private JComboBox networkSelector;
    private JSpinner mdsIterationSpinner;
    private SpinnerNumberModel iterationModel;
    private JCheckBox outputResultToOra;
    private JButton runButton;
    private JPanel optionsPanel;
    private ChartPanel chartPanel;
    /**
     * Rebuilt on every run, keyed by snapshot date.
     */
    private Map<Date, Graph> networkMap;

    public NetworkDistanceOverTimeWindow(PreferencesModel preferencesModel, DynamicMetaNetwork dynamicMetaNetwork){
        super(preferencesModel);
        // convert dynamicMetaNetwork to IMetaMatrixTimeSeries
        series = new DynamicMetaMatrixTimeSeries(dynamicMetaNetwork);
        setTitle("Network Distance Over Time");
        setSize(800, 600);
        // prepareComponents must run first: layoutComponents adds the selectors and run button it
        // creates, and createChart reads algorithmSelector.
        prepareComponents();
        layoutComponents();
        layoutPanels();
    }

    public NetworkDistanceOverTimeWindow(PreferencesModel preferencesModel, IMetaMatrixTimeSeries series) {
        super(preferencesModel);
        this.series = series;
        setTitle("Network Distance Over Time");
        setSize(800, 600);
        prepareComponents();
        layoutComponents();
        layoutPanels();
    }

    private void layoutComponents() {
        JLabel algorithmLabel = new JLabel("Distance Algorithm");
        JLabel networkLabel = new JLabel("Network to Analyze");
        JLabel iterationLabel = new JLabel("MDS Iterations:");
        outputResultToOra = new JCheckBox("Output Distance Network to ORA");
        optionsPanel = new JPanel();
        optionsPanel.add(algorithmLabel);
        optionsPanel.add(algorithmSelector);
        optionsPanel.add(networkLabel);
        optionsPanel.add(networkSelector);
        optionsPanel.add(iterationLabel);
        optionsPanel.add(mdsIterationSpinner);
        optionsPanel.add(outputResultToOra);
        optionsPanel.add(runButton);
        // generateChartPanel also assigns the chartPanel field itself.
        chartPanel = generateChartPanel();
    }

    private void layoutPanels() {
        Container container = getContentPane();
        SpringLayout layout = new SpringLayout();
        container.setLayout(layout);
        container.add(optionsPanel);
        container.add(chartPanel);

        layout.putConstraint(SpringLayout.NORTH, optionsPanel, 5, SpringLayout.NORTH, container);
        layout.putConstraint(SpringLayout.WEST, optionsPanel, 5, SpringLayout.WEST, container);
        layout.putConstraint(SpringLayout.EAST, optionsPanel, -5, SpringLayout.EAST, container);
        // Fixes the options panel at 100 px tall, measured from its own top. The chart then fills
        // the rest of the frame with 5 px margins.
        layout.putConstraint(SpringLayout.SOUTH, optionsPanel, 100, SpringLayout.NORTH, optionsPanel);
        layout.putConstraint(SpringLayout.NORTH, chartPanel, 5, SpringLayout.SOUTH, optionsPanel);
        layout.putConstraint(SpringLayout.WEST, chartPanel, 5, SpringLayout.WEST, container);
        layout.putConstraint(SpringLayout.EAST, chartPanel, -5, SpringLayout.EAST, container);
        layout.putConstraint(SpringLayout.SOUTH, chartPanel, -5, SpringLayout.SOUTH, container);
    }

    private void prepareComponents() {
        runButton = new JButton("Run");
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // If run throws DuplicateGraphException, the trace is printed and the chart keeps
                // its previous content, because setChart is only reached at the end of run.
                try {
                    run();
                } catch (DuplicateGraphException ex) {
                    ex.printStackTrace();
                }
            }
        });

        algorithmSelector = new JComboBox();
        algorithmSelector.addItem(distanceAlgo.EUCLIDEAN);
        algorithmSelector.addItem(distanceAlgo.HAMMING);

        // Starts at 1 and allows 1 to 100 iterations in steps of 1.
        iterationModel = new SpinnerNumberModel(1, 1, 100, 1);
        mdsIterationSpinner = new JSpinner(iterationModel);

        // The set keeps each graph id once even when it occurs in many snapshots. Combo box order
        // follows the set's iteration order, not snapshot order.
        Set<String> networkNames = new HashSet<String>();
        int index = 0;
        for (MetaMatrix metaMatrix : series) {
            List<Graph> graphList = metaMatrix.getGraphList();
            for (Graph graph : graphList) {
                networkNames.add(graph.getId());
            }
        }
        networkSelector = new JComboBox();

        for (String item : networkNames) {
            networkSelector.addItem(item);
        }
    }

    public abstract void outputMetaMatrix(MetaMatrix metaMatrix);

    private void run() throws DuplicateGraphException {
        networkMap = new HashMap<Date, Graph>();
        List<NetworkEntry> networkList = new ArrayList<NetworkEntry>();
        distanceAlgo algorithm = (distanceAlgo) algorithmSelector.getSelectedItem();
        int iterationCount = (Integer) iterationModel.getValue();
        String networkName = networkSelector.getSelectedItem().toString();

        MetaMatrix resultMetaMatrix = new MetaMatrix();
        // The node class is named after the chosen network, so the result meta-network identifies
        // which network was measured.
        Nodeset nodeClass = resultMetaMatrix.getOrCreateNodeClass(networkName, "Agent");
        Graph distanceMatrix = resultMetaMatrix.createGraph(algorithm+" distance", nodeClass, nodeClass);

        for (MetaMatrix metaMatrix : series) {
            if (metaMatrix.getDate() == null) continue; // snapshots without a date are skipped
            Graph network = metaMatrix.getGraph(networkName);
            NetworkEntry newEntry = new NetworkEntry();
            newEntry.date = metaMatrix.getDate();
            newEntry.network = network;
            networkList.add(newEntry);
            networkMap.put(metaMatrix.getDate(), network);
            String dateAsAString = metaMatrix.getDate().toString();
            // The date string serves as both node id and title, and later lookups use
            // date.toString(). Two snapshots with the same date therefore share one node, and the
            // later one replaces the earlier in networkMap.
            nodeClass.getOrCreateNode(dateAsAString, dateAsAString);
        }

        // j starts at i, so each pair is computed once, including each snapshot with itself, and
        // stored as edges in both directions. For 3 snapshots that gives 6 distance computations:
        // (0,0), (0,1), (0,2), (1,1), (1,2) and (2,2).
        for (int i = 0; i < networkList.size(); i++) {
            Graph network1 = networkList.get(i).network;
            OrgNode node1 = nodeClass.getNode(networkList.get(i).date.toString());
            for (int j = i; j < networkList.size(); j++) {
                float distance = Measures.computeGraphDistance(network1, networkList.get(j).network, algorithm.toString().toLowerCase());
                System.out.println(distance);
                OrgNode node2 = nodeClass.getNode(networkList.get(j).date.toString());
                distanceMatrix.createEdge(node1, node2, distance);
                distanceMatrix.createEdge(node2, node1, distance);
            }
        }
        // Row 0 of the output is used as the x coordinate and row 1 as the y coordinate, with one
        // column per node.
        float[][] mdsOutput = Algorithms.computeMDS(resultMetaMatrix, "union", iterationCount);
        Map<OrgNode, Pair<Float, Float>> coordinateMap = new HashMap<OrgNode, Pair<Float, Float>>();
        int index = 0;
        Iterable<OrgNode> nodeList = resultMetaMatrix.getAllNodes();
        // The column index is matched to the position of each node in getAllNodes, so both
        // lists must keep the same node order.
        for (OrgNode node : nodeList) {
            coordinateMap.put(node, new Pair<Float, Float>(mdsOutput[0][index], mdsOutput[1][index]));
            index++;
        }

        // Plot the MDS coordinates of each snapshot
        JFreeChart chart = createChart(coordinateMap, nodeClass);
        chartPanel.setChart(chart);
        // The result only leaves this window through the subclass, and only when the box is
        // ticked.
        if (outputResultToOra.isSelected()) {
            outputMetaMatrix(resultMetaMatrix);
        }
    }

    private ChartPanel generateChartPanel() {
        // A null nodeset gives an empty series, so the label and tooltip generators, which read
        // nodeset, are never invoked on this initial chart.
        JFreeChart chart = createChart(new HashMap<OrgNode, Pair<Float, Float>>(), null);

        chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(500, 270));
        chartPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        return chartPanel;
    }

    private JFreeChart createChart(Map<OrgNode, Pair<Float, Float>> coordinateMap, final Nodeset nodeset) {
        final XYSeriesCollection dataset = new XYSeriesCollection();
        // Auto-sort is off, so points stay in node-list order. This keeps item index i matching
        // node i in the label generators and makes the connecting line follow the snapshot order
        // in which the nodes were created.
        XYSeries series = new XYSeries("Network Distance", false, true);
        if (nodeset != null) {
            List<OrgNode> nodeList = nodeset.getNodeList();
            for (OrgNode node : nodeList) {
                Pair<Float, Float> coord = coordinateMap.get(node);
                // Every nodeset node has an entry, because run maps all nodes of the result
                // meta-network.
                series.add(coord.getFirst(), coord.getSecond());
            }
        }
        dataset.addSeries(series);

        // The title is the algorithm selected when the chart is built. Horizontal orientation
        // swaps the axes. The three flags request a legend and tooltips but no URLs.
        JFreeChart chart = ChartFactory.createScatterPlot(
                algorithmSelector.getSelectedItem().toString(),
                " ", " ",
                dataset,
                PlotOrientation.HORIZONTAL,
                true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        // Replaces the default scatter renderer so the points can be joined by a line and
        // labelled.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator() {
            @Override
            public String generateLabel(XYDataset dataset, int series, int item) {
                // Relies on item indices matching node-list positions, which the unsorted series
                // guarantees.
                return nodeset.getNodeList().get(item).getTitle();
            }
        });
        renderer.setBaseToolTipGenerator(new XYToolTipGenerator() {
            @Override
            public String generateToolTip(XYDataset dataset, int series, int item) {
                return nodeset.getNodeList().get(item).getTitle();
            }
        });
        renderer.setSeriesLinesVisible(0, true);
        renderer.setBaseItemLabelsVisible(true);
        plot.setRenderer(renderer);
        return chart;
    }

    /**
     * Pairs each snapshot's date with its graph in series order, so the distance loop and the node
     * lookups walk the snapshots in the same order.
     */
    class NetworkEntry {
        public Graph network;
        public Date date;
    }
}
