/*
 * Window that plots how one chosen network changes across the dated snapshots of a meta-network
 * time series. The constructors store the series, build the controls, lay them out and place the
 * panels. Pressing Run collects that network from each dated snapshot and computes distances
 * between every pair. These distances go into a new meta-network whose single nodeset has one node
 * per date. The window then projects those nodes into two dimensions with MDS and replaces the
 * chart with a scatter plot of the points. If the checkbox is set, the new meta-network is handed
 * to the subclass through outputMetaMatrix.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

public abstract class NetworkDistanceOverTimeWindow extends CasosFrame{
	/**
	 * Iterated once when the network list is built and again on every run.
	 */
	private IMetaMatrixTimeSeries series;
	private JComboBox algorithmSelector;
	private JComboBox networkSelector;
	private JSpinner mdsIterationSpinner;
	private SpinnerNumberModel iterationModel;
	private JCheckBox outputResultToOra;
	private JButton runButton;
	
	private JPanel optionsPanel;
	private ChartPanel chartPanel;
	/**
	 * Maps each snapshot date to its graph; a new map is built on each run.
	 */
	private Map<Date, Graph> networkMap;
	
	/**
	 * toString supplies the text shown in the selector, the chart title and the result graph's
	 * name. Lowercased, it becomes the algorithm name passed to Measures, for example "euclidean".
	 */
	public enum distanceAlgo{
		HAMMING{
			public String toString() {
				return "Hamming";
			}
		},
		EUCLIDEAN{
			public String toString() {
				return "Euclidean";
			}
		},
	}

	/**
	 * Display window for analyzing network distance over time.
	 * 
	 * @param series a time series of meta-matrices; this is usually accessed through the working meta-network
	 */
	public NetworkDistanceOverTimeWindow(PreferencesModel preferences, DynamicMetaNetwork series) {
		super(preferences);
		// Wraps the dynamic meta-network so the rest of the class can iterate it like any other
		// time series.
		this.series = new DynamicMetaMatrixTimeSeries(series);
		
		this.setTitle("Network Distance Over Time");
		this.setSize(800,600);
		
		// The order matters. prepareComponents creates the selectors and button that
		// layoutComponents adds. layoutComponents creates the panels that layoutPanels positions.
		// The initial chart also reads algorithmSelector, so the selectors must exist first.
		prepareComponents();
		layoutComponents();
		layoutPanels();
	}
	
	public NetworkDistanceOverTimeWindow(PreferencesModel preferences, IMetaMatrixTimeSeries series) {
		super(preferences);
		this.series=series;
		
		this.setTitle("Network Distance Over Time");
		this.setSize(800,600);
		
		
		prepareComponents();
		layoutComponents();
		layoutPanels();
	}

	private void layoutComponents(){
		JLabel algorithmLabel = new JLabel("Distance Algorithm");
		JLabel timeSeriesLabel = new JLabel("Network to Analyze");
		JLabel iterationLabel = new JLabel("MDS Iterations:");

		outputResultToOra = new JCheckBox("Output Distance Network to ORA");
		
		optionsPanel = new JPanel();
		optionsPanel.add(algorithmLabel);
		optionsPanel.add(algorithmSelector);
		optionsPanel.add(timeSeriesLabel);
		optionsPanel.add(networkSelector);
		optionsPanel.add(iterationLabel);
		optionsPanel.add(mdsIterationSpinner);
		optionsPanel.add(outputResultToOra);
		optionsPanel.add(runButton);
		
		chartPanel = generateChartPanel();
	}
	
	private void layoutPanels(){
		Container contentPane = this.getContentPane();
		SpringLayout layout = new SpringLayout();
		contentPane.setLayout(layout);
		contentPane.add(optionsPanel);
		contentPane.add(chartPanel);

		layout.putConstraint(SpringLayout.NORTH, optionsPanel, 5, SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.WEST, optionsPanel, 5, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, optionsPanel, -5, SpringLayout.EAST, contentPane);
		// Anchoring the bottom edge 100 pixels below the panel's own top fixes the options strip
		// at 100 pixels high; the chart below fills the rest, with 5-pixel margins.
		layout.putConstraint(SpringLayout.SOUTH, optionsPanel, 100, SpringLayout.NORTH, optionsPanel);

		layout.putConstraint(SpringLayout.NORTH, chartPanel, 5, SpringLayout.SOUTH, optionsPanel);
		layout.putConstraint(SpringLayout.WEST, chartPanel, 5, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, chartPanel, -5, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, chartPanel, -5, SpringLayout.SOUTH, contentPane);
	}
	
	private void prepareComponents(){
		runButton = new JButton("Run");
		// A DuplicateGraphException raised by run is only printed to standard error, so the user
		// sees no message.
		runButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try {
					run();
				} catch (DuplicateGraphException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		algorithmSelector = new JComboBox();
		// Euclidean is added first, so it is the initial selection.
		algorithmSelector.addItem(distanceAlgo.EUCLIDEAN);
		algorithmSelector.addItem(distanceAlgo.HAMMING);
		
		// Starts at 1 and allows 1 to 100 MDS iterations in steps of 1.
		iterationModel = new SpinnerNumberModel(1,1,100,1);
		mdsIterationSpinner = new JSpinner(iterationModel);
		
		// The set removes duplicate IDs across snapshots. A graph found in any snapshot is
		// offered, and the combo box order follows the set's iteration order rather than a sort.
		Set<String> idSet = new HashSet<String>();
		boolean networkAdded = false;
		for(MetaMatrix matrix : series){
			for(Graph graph : matrix.getGraphs()){
				idSet.add(graph.getId());
			}
		}
		
		networkSelector = new JComboBox();

		for(String id : idSet){
			networkSelector.addItem(id);
		}
	}

	/**
	 * Called at the end of run, only when the output checkbox is selected, with the freshly built
	 * distance meta-network.
	 */
	public abstract void outputMetaMatrix(MetaMatrix matrix);
	
	private void run() throws DuplicateGraphException{
		networkMap = new HashMap<Date, Graph>();
		List<NetworkEntry> networkList = new ArrayList<NetworkEntry>();

		distanceAlgo algo = (distanceAlgo)algorithmSelector.getSelectedItem();
		int numIterations = (Integer)iterationModel.getValue();
		String targetGraph = networkSelector.getSelectedItem().toString();
		
		MetaMatrix returnValue = new MetaMatrix();
		// The result nodeset takes the analyzed graph's ID with type "Agent". The graph is named
		// after the algorithm, for example "Euclidean distance", and links that nodeset to itself.
		Nodeset processNodeSet = returnValue.getOrCreateNodeset(targetGraph,"Agent");
		Graph processGraph = returnValue.createGraph(algo.toString() + " distance", processNodeSet, processNodeSet);
		
		// Snapshots are visited in series order; each dated one adds a list entry and a node
		// titled with Date.toString().
		for(MetaMatrix matrix : series){
			if(matrix.getDate() == null){
				// Skip networks with no date.
				continue;
			}
			Graph target = matrix.getGraph(targetGraph);
			
			
			// Create an entry into the list for computation later
			NetworkEntry entry = new NetworkEntry();
			entry.date = matrix.getDate();
			entry.network = target;
			
			networkList.add(entry);
			networkMap.put(matrix.getDate(), target);
			
			String date = matrix.getDate().toString();
			processNodeSet.getOrCreateNode(date, date);
		}
		
		// The inner loop starts at i, so each unordered pair and each snapshot paired with itself
		// is computed once. For 3 dates that is 3 + 2 + 1 = 6 distances. Edges are written in both
		// directions so the distance matrix is symmetric.
		for(int i = 0; i < networkList.size(); i++){
			Graph source = networkList.get(i).network;
			OrgNode sourceNode = processNodeSet.getNode(networkList.get(i).date.toString());
			
			for(int i2 = i; i2 < networkList.size(); i2++){
				Graph target = networkList.get(i2).network;
				float distance = Measures.computeGraphDistance(source, target, algo.toString().toLowerCase());
				
				// Prints every distance to standard output.
				System.out.println(distance);
				
				OrgNode targetNode = processNodeSet.getNode(networkList.get(i2).date.toString());
				
				processGraph.createEdge(sourceNode, targetNode, distance);
				processGraph.createEdge(targetNode, sourceNode, distance);
			}
		}
		
		// Compute MDS as coordinates
		float[][] mds = Algorithms.computeMDS(returnValue, "union", numIterations);
		
		int counter = 0;
		// Create a node->x,y pair mapping
		Map<OrgNode, Pair<Float, Float>> coordinates = new HashMap<OrgNode, Pair<Float, Float>>();
		// The result meta-network holds only the date nodeset, so this pairs the k-th date node
		// from getAllNodes with column k of the MDS output.
		for(OrgNode node : returnValue.getAllNodes()){
			coordinates.put(node, new Pair<Float,Float>(mds[0][counter], mds[1][counter]));
			counter++;
		}
		
		// Generate the scatter plot
		JFreeChart chart = createChart(coordinates, processNodeSet);
		// Update the chart
		chartPanel.setChart(chart);
		
		if(outputResultToOra.isSelected()){
			outputMetaMatrix(returnValue);
		}
	}
	
	/**
	 * Starts with an empty chart. With a null nodeset no points are added, so the label and
	 * tooltip generators, which read ns, are never called.
	 */
	private ChartPanel generateChartPanel(){
		JFreeChart chart = createChart(new HashMap<OrgNode, Pair<Float, Float>>(),null);
		chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new java.awt.Dimension(500, 270));
        chartPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		return chartPanel; 
	}
	
	private JFreeChart createChart(final Map<OrgNode, Pair<Float, Float>> plotData, final Nodeset ns) {
		// Create a dataset of the node coordinates
		XYSeriesCollection data = new XYSeriesCollection();
		
		// Auto-sorting is off and duplicate x values are allowed. Item k therefore stays the k-th
		// node of the node list, which the generators look up through ns.getNode(item).
		XYSeries agentData = new XYSeries("Network Distance", false, true);
		
		if(ns != null){
			List<OrgNode> nodes = ns.getNodeList();

			
			// Every node in ns must have an entry in plotData; run supplies coordinates for all of
			// them.
			for(OrgNode node : nodes){
				Pair<Float, Float> xycoord = plotData.get(node);
				agentData.add(xycoord.getFirst(),xycoord.getSecond());
			}
		}
		data.addSeries(agentData);
		
	    // The title is the algorithm currently selected, and both axis labels are blank. The
	    // horizontal orientation puts the x values on the vertical axis. The legend and tooltips
	    // are on, and URLs are off.
	    JFreeChart chart = ChartFactory.createScatterPlot(
	    		algorithmSelector.getSelectedItem().toString(),
	        	" ",
	        	" ",
	            data,
	            PlotOrientation.HORIZONTAL,
	            true,
	            true,
	            false
	        );
	    
	    XYPlot plot = (XYPlot)chart.getPlot();
	    
		// A custom renderer is used so each point shows its date title, and series 0 is drawn with
		// connecting lines in node-list order.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setBaseItemLabelGenerator(new StandardXYItemLabelGenerator(){

			@Override
			public String generateLabel(XYDataset dataset, int series,
					int item) {
				return ns.getNode(item).getTitle();
			}
			
		});
		

		renderer.setBaseToolTipGenerator(new XYToolTipGenerator(){

			public String generateToolTip(XYDataset dataset, int series, int item) {
				return ns.getNode(item).getTitle();
			}
			
		});
		renderer.setSeriesLinesVisible(0, true);
		renderer.setBaseItemLabelsVisible(true);
		
        plot.setRenderer(renderer);
	    
	    return chart;

	}
	
	/**
	 * Pairs a snapshot's date with its copy of the analyzed graph, kept in series order for the
	 * distance loop.
	 */
	class NetworkEntry{
		public Graph network;
		public Date date;
	}


}
