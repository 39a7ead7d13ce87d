/*
 * Builds a Swing window that charts the results of several OrgAhead simulation experiments, one
 * per CSV file under tmpOrgAhead. The constructor first reads every file into parallel per-row
 * arrays; after that, changeChart turns the chosen measure's array into a JFreeChart dataset. The
 * chart shows each run, a per-experiment average or a global average, with optional
 * standard-deviation or 95% t-interval error bars. The three combo boxes drive changeChart. The
 * append button saves the current chart as a PNG and rewrites default.html with a growing list of
 * saved plots.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.math3.distribution.TDistribution;
import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StatisticalLineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;

public class OrgAheadResults {
	
	/**
	 * Averaging modes; the values match the indices of dataTypeComboBox, so createDataset and
	 * createChart compare the selected index against them directly.
	 */
	static int NONE = 0;
	static int EXPERIMENT = 1;
	static int GLOBAL = 2;
	/**
	 * Replaced in createDataset by a distribution with that call's degrees of freedom each time a
	 * confidence interval is computed.
	 */
	static TDistribution qt = new TDistribution(5);;

	DefaultStatisticalCategoryDataset dataset;	
	JFreeChart chart;
	JFreeChart [] charts = new JFreeChart[9];
	CasosFrame mainFrame;
	String performanceFileName = "tmpOrgAhead/perf.csv";
	/**
	 * The directory name without a trailing separator, used to build the absolute image path in
	 * saveHtml; the slash-terminated form below prefixes relative file names.
	 */
	String outputDirName0 = "tmpOrgAhead";
	String outputDirName = "tmpOrgAhead/";
	/**
	 * Parallel arrays with one slot per CSV row across all files, filled in readPerformanceData;
	 * index cnt in one array describes the same row in every other array.
	 */
	int [] cycle, sim, n, experiment, firstCycle;
	double [] numPeopleAt0, numPeopleAt1, numPeopleAt2, numPeople, totalDensity, peopleDensity, resourceDensity, totalTies, peopleTies, resourceTies;
	int perfResultsLength;
	int maxCycle = 0;
	int maxExperiment = 0;
	int maxSim = 0;
	/**
	 * Holds the model's cycle step until readPerformanceData replaces it with the gap between the
	 * first two rows; every cycle-to-column conversion divides by it.
	 */
	int fixedCycle=0;	
	double [] relPerf, absPerf;
	/**
	 * Indexed like measureComboBox, chartLabels and yAxisLabels, so a selected measure index picks
	 * the data array, title and axis label together.
	 */
	double results[][] = new double[12][];
	/**
	 * Work arrays of size [experiments][columns] that createDataset zeroes and refills on every
	 * call; only row 0 is used for global averaging.
	 */
	double sd[][], mean[][];
	JButton saveButton, viewButton, closeButton;
	OrgAheadDialog model;	
	CategoryDataset [] datasets = new CategoryDataset[12];
	ChartPanel chartPanel;
	/**
	 * Index 2 to 4 are the per-level agent counts read from the CSV, and index 5 is their sum.
	 */
	String [] chartLabels = {"Relative Performance", "Absolute Performance","Number of Analysts","Number of Managers","Number of CEOs", "Number of Agents", 
							   "Total Tie Density", "People Tie Density", "Resource Tie Density", "Total Ties", 
							   "People Ties", "Resource Ties" };
	
	String [] yAxisLabels = {"Performance", "Performance","Number of Agents","Number of Agents","Number of Agents", "Number of Agents", 
			   "Density", "Density", "Density", "Ties", 
			   "Ties", "Ties" };
	
	/**
	 * Indexed by the averaging and error-bar selections to title each plot appended in saveHtml;
	 * the empty entry leaves "None" with no label.
	 */
	String [] aggregateStrings = {"Per Simulation Run", "Per Experiment", "Globally"};
	String [] errorBarStrings = {"", "Std. Dev.", "95% C.I."};	    
	/**
	 * Accumulates every plot appended from this window, so each save rewrites default.html with
	 * all earlier entries plus the new one.
	 */
	String html = "";
	List<String> names;

	JComboBox measureComboBox;
	JComboBox dataTypeComboBox;
	JComboBox errorBarComboBox;

	public OrgAheadResults(
			OrgAheadDialog model, 
			PreferencesModel preferences,
			List<String> names) {
			
			this.model = model;
			this.names = names;
			
			// Overwritten by readPerformanceData, which derives the step from the data itself.
			fixedCycle = model.getCycle();
	        
	        // If any file is missing or a row cannot be parsed, the constructor returns here with
	        // no frame built.
	        try {
				readPerformanceData();
			} catch (Exception e) {				
				e.printStackTrace();
				return;
			}
	        
	        
			//Create the main window		
			mainFrame = new CasosFrame(preferences);
			mainFrame.setTitle("OrgAhead Results");
			
			//Add components
	        JPanel mainPanel = new JPanel();
	        mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.PAGE_AXIS));
	        
	        //Create Everythin
	        measureComboBox = new JComboBox();
	        setupMeasureComboBox(measureComboBox);
	    	dataTypeComboBox = new JComboBox();
	    	setupAveragingComboBox(dataTypeComboBox);
	    	errorBarComboBox = new JComboBox();
	    	setupErrorBarComboBox(errorBarComboBox);	    	
	        createControls();
	    			
	        //Content Pane
			Container cp = mainFrame.getContentPane();
	        
	        //Graph Selection Panel
	        Box centerBox = Box.createVerticalBox();
	        LabeledComponent legendComboBox = new LabeledComponent("Measure:",measureComboBox);	        
	        cp.add(legendComboBox, BorderLayout.NORTH);
	                               		    

	        Box boxChoicesBox = Box.createHorizontalBox();
	        boxChoicesBox.setBorder(new EmptyBorder(5, 5, 5, 5));	   	    
	        boxChoicesBox.add(new LabeledComponent("Averaging:",dataTypeComboBox));
	        boxChoicesBox.add(Box.createHorizontalStrut(10));
	        boxChoicesBox.add(new LabeledComponent("Error Bars:",errorBarComboBox));
	        
	        JPanel chartBox = new JPanel();
	        chartBox.setLayout(new BorderLayout());
			chartPanel = new ChartPanel(null);
			chartPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	
			// chartPanel has to exist first, because changeChart calls setChart on it.
			changeChart();

			chartBox.add(chartPanel,BorderLayout.CENTER);
	        chartBox.add(boxChoicesBox,BorderLayout.SOUTH);

	        cp.add(chartBox,BorderLayout.CENTER);
	        
	        //south box
	        Box southBox = Box.createHorizontalBox();
	        southBox.setBorder(new EmptyBorder(5, 5, 5, 5));
	        southBox.add(Box.createHorizontalStrut(10));
	        
	        JPanel leftBox = new JPanel(new BorderLayout());
	        
	        Box leftLeftBox = Box.createHorizontalBox();
	        leftLeftBox.add(saveButton);
	        leftLeftBox.add(Box.createVerticalStrut(1));
	        leftLeftBox.add(viewButton);

	        Box leftRightBox = Box.createHorizontalBox();
	        leftRightBox.add(closeButton);	        
	        leftBox.add(leftLeftBox,BorderLayout.WEST);
	        leftBox.add(leftRightBox,BorderLayout.EAST);
	        cp.add(leftBox,BorderLayout.SOUTH);
	        mainFrame.setSize(640, 480);
	        mainFrame.setVisible(true);            
	        
	        JMenuBar menuBar = createMenuBar();
	        mainFrame.setJMenuBar(menuBar);
	        
	        // Opens whatever default.html is already in the output directory; it is written only
	        // when a plot is appended.
	        if(this.model.showHtml){
	        	try {
	        		BrowserLauncher.openURL(outputDirName + "default.html");
	        	} catch (IOException e) { e.printStackTrace(); }
	        }
	}

	private void createControls() {
		saveButton = new JButton("Append Plot To HTML");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				int selectedMeasure = measureComboBox.getSelectedIndex();
				int selectedDataType = dataTypeComboBox.getSelectedIndex();
				int selectedErrorBar = errorBarComboBox.getSelectedIndex();
				// The image name joins the three selection indices, for example measure 7, global
				// averaging and C.I. give graph_722.png, so saving the same view again overwrites
				// its image.
				saveChartImage(chart, new File(outputDirName + "graph_" + selectedMeasure + selectedDataType + selectedErrorBar + ".png"), 800, 600);					
				saveHtml("default", selectedMeasure, selectedDataType, selectedErrorBar, 800, 600);
				
			}
		});
		viewButton = new JButton("View HTML");
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					BrowserLauncher.openURL(outputDirName + "default.html");
				} catch (IOException e) { e.printStackTrace(); }
			}
		});
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButtonClicked();			
			}
		});
	}

	/**
	 * User clicked on close button
	 */
	protected void closeButtonClicked() {
		this.mainFrame.dispose();
	}

	private void setupErrorBarComboBox(JComboBox errorBarComboBox) {
		errorBarComboBox.addItem("None");
		errorBarComboBox.addItem("Standard Error");
		errorBarComboBox.addItem("95% Confidence Interval");
    	
		// The listener is added after the items because adding the first item selects it and fires
		// an action event. Adding it earlier would call changeChart before chartPanel and the data
		// exist.
		errorBarComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				changeChart();
			}
		});
    }

	private void setupAveragingComboBox(JComboBox dataTypeComboBox) {
		dataTypeComboBox.addItem("None");
		dataTypeComboBox.addItem("Per Experiment");
		dataTypeComboBox.addItem("Global");
		
		dataTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				changeChart();
			}
		});
	}

	private void setupMeasureComboBox(JComboBox measureComboBox) {
		measureComboBox.addItem("Relative Performance");
		measureComboBox.addItem("Absolute Performance");
		measureComboBox.addItem("Agents at Level 0");
		measureComboBox.addItem("Agents at Level 1");
		measureComboBox.addItem("Agents at Level 2");
		measureComboBox.addItem("Total Agents");
		measureComboBox.addItem("Total Density");
		measureComboBox.addItem("Network Density");
		measureComboBox.addItem("Resource Density");
		measureComboBox.addItem("Total Ties");
		measureComboBox.addItem("Network Ties");
		measureComboBox.addItem("Resource Ties");
		
		System.out.println("measure = " + measureComboBox.getSelectedIndex());
		
		measureComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				changeChart();
			}
		});
	}

	/**
	 * Rebuilds the dataset and chart from scratch for the current measure (i), averaging mode (j)
	 * and error-bar mode (k), then swaps the new chart into the panel.
	 */
	private void changeChart(){
		int i = measureComboBox.getSelectedIndex();
		int j = dataTypeComboBox.getSelectedIndex();
		int k = errorBarComboBox.getSelectedIndex();
		System.out.println(i + "," + j + "," + k);
		dataset = createDataset(results[i], j, k);
		// Because dataset has the statistical static type, this resolves to the statistical
		// createChart overload, which installs the error-bar renderer.
		chart = createChart(dataset,yAxisLabels[i],chartLabels[i]);		
		chartPanel.setChart(chart);
		chartPanel.repaint();
	}
	
	/**
	 * Appends a heading and an img tag for the chosen view to the html field, then writes the
	 * whole accumulated string to fileName.html in the output directory.
	 */
	private void saveHtml(String fileName, int measure, int dataType, int err, int width, int height) {
		File outputFile = new File(outputDirName + fileName + ".html");
		String dir = "";
		try {
			dir = new File(".").getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		html += "<h3>"+chartLabels[measure] + " (" + aggregateStrings[dataType] + ", " + errorBarStrings[err] + ")" + "</h3>\n";
		html += "<hr/>\n";
		// The image is referenced by an absolute file URL built from the working directory's
		// canonical path. If that lookup failed, dir stays empty and the URL starts at the root.
		html += "<blockquote><p><img src=\"file:///"+dir+File.separator+outputDirName0+File.separator+"graph_"+measure+dataType+err+".png\"/ width=\""+width+"\" height=\""+height+"\"></p>"
				+ "</blockquote> \n";
		PrintStream po;
		try {
			// PrintStream truncates the existing file, so appending to the html field, not to the
			// file, is what keeps earlier plots.
			po = new PrintStream(outputFile);
			po.append(html);
			po.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveChartImage(JFreeChart chart, File outputFile, int width, int height) {
		try {
			ChartUtilities.saveChartAsPNG(outputFile, chart, width, height);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        // File
        JMenu menuFile = new JMenu("File");
        menuBar.add(menuFile);
        JMenuItem newResults = new JMenuItem("New Results Window");
        JMenuItem openResults = new JMenuItem("Open Results");
        JMenuItem saveAsPNG = new JMenuItem("Save As PNG");
        JMenuItem saveAsHTML = new JMenuItem("Save As HTML");
        JMenuItem closeWindow = new JMenuItem("Close Window");
        menuFile.add(newResults);
        menuFile.add(openResults);        
        menuFile.add(saveAsPNG);
        menuFile.add(saveAsHTML);
        menuFile.add(closeWindow);

        // Options
        JMenu menuOptions = new JMenu("Options");
        menuBar.add(menuOptions);

        return menuBar;
    }

	/**
	 * Reads one CSV per name and flattens all rows into the parallel arrays, tagging each row with
	 * its file index as the experiment number. It then derives the cycle step and the number of
	 * cycle columns, and sizes mean and sd from them.
	 */
	private void readPerformanceData() throws Exception {			
		
		// All files are read into memory first so the total row count is known before the arrays
		// are allocated.
		Vector [] fileVector = new Vector[names.size()];
		perfResultsLength = 0;		
		for(int i = 0; i < names.size(); i++){
			fileVector[i] = readFile(new File(outputDirName + names.get(i) + ".csv"));
			perfResultsLength += fileVector[i].size();
		}			
		sim = new int[perfResultsLength];
		cycle = new int[perfResultsLength];
		experiment = new int[perfResultsLength];
		firstCycle = new int[perfResultsLength];
		numPeopleAt0 = new double[perfResultsLength];
		numPeopleAt1 = new double[perfResultsLength];
		numPeopleAt2 = new double[perfResultsLength];
		numPeople = new double[perfResultsLength];		
		relPerf = new double[perfResultsLength];
		absPerf = new double[perfResultsLength];
		totalDensity = new double[perfResultsLength];
		peopleDensity = new double[perfResultsLength];
		resourceDensity = new double[perfResultsLength];
		totalTies = new double[perfResultsLength];
		peopleTies = new double[perfResultsLength];
		resourceTies = new double[perfResultsLength];
		
		        
		maxCycle = 0;	
		int cnt = 0;
		int fcycle = 0;
		for(int k = 0; k < names.size(); k++){
			for (int i=0;i<fileVector[k].size();++i) {
				// Fields may be separated by spaces, tabs or commas. A header line or a blank line
				// makes parsing throw, which aborts the constructor.
				StringTokenizer st = new StringTokenizer( (String) fileVector[k].get(i), " \t,");

				experiment[cnt] = k;
				// The first field of each row is skipped. The rest are read in the order sim,
				// cycle, relative and absolute performance, three level counts, three densities
				// and three tie counts.
				st.nextToken();
				sim[cnt] = Integer.parseInt(st.nextToken());
				cycle[cnt] = Integer.parseInt(st.nextToken());
				
				// fcycle is taken from the first row of each file and stamped on every row of that
				// file, so columns are counted from each experiment's own start.
				if (i == 0)
					fcycle = cycle[cnt];
				
				firstCycle[cnt] = fcycle;
				
				relPerf[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				absPerf[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				
				maxExperiment = Math.max(experiment[cnt], maxExperiment);
				
				// Only the first file sets maxCycle, so that file alone fixes the number of cycle
				// columns for all experiments.
				if (k == 0)
					maxCycle = Math.max(cycle[cnt], maxCycle);
				
				maxSim = Math.max(sim[cnt], maxSim);				
				numPeopleAt0[cnt] = Double.valueOf(st.nextToken()).doubleValue();				
				numPeopleAt1[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				numPeopleAt2[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				// Total agents is derived rather than read, as the sum of the three level counts.
				numPeople[cnt] = numPeopleAt0[cnt] + numPeopleAt1[cnt] + numPeopleAt2[cnt];
				totalDensity[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				peopleDensity[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				resourceDensity[cnt] = Double.valueOf(st.nextToken()).doubleValue();	
				totalTies[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				peopleTies[cnt] = Double.valueOf(st.nextToken()).doubleValue();
				resourceTies[cnt] = Double.valueOf(st.nextToken()).doubleValue();	
				cnt++;
			}
		}
		
		results[0] = relPerf;		
		results[1] = absPerf;	
		results[2] = numPeopleAt0;
		results[3] = numPeopleAt1;
		results[4] = numPeopleAt2;
		results[5] = numPeople;
		results[6] = totalDensity;
		results[7] = peopleDensity;
		results[8] = resourceDensity;		
		results[9] = totalTies;
		results[10] = peopleTies;
		results[11] = resourceTies;
				
		System.out.println(results[11]);
		// Needs at least two rows in total; for example, rows at cycles 10 and 20 give a step of
		// 10. With fewer rows this throws, and the constructor stops.
		fixedCycle = cycle[1]-cycle[0];		
		// Turns the largest cycle into a span that includes the first cycle. With cycles 10
		// through 100 in steps of 10 this gives 100, so maxCycle/fixedCycle yields 10 columns.
		maxCycle = maxCycle - cycle[0] + fixedCycle;
		sd = new double[maxExperiment+1][maxCycle/fixedCycle];
		mean = new double[maxExperiment+1][maxCycle/fixedCycle];
		System.out.println("maxCycle = " + maxCycle);
	}
	
	private void averagePerExperiment (Number[] perExpTracker){
		
	}
	
	
	/**
	 * Sums eta into per-column slots and divides by the count in each. A row at cycle c lands in
	 * slot c/fixedCycle - 1, for example cycle 30 with step 10 lands in slot 2. It also stores the
	 * per-slot counts in the n field.
	 */
	private double[] calcGlobalAverage (double[] eta){
		double[] ets = new double[maxCycle/fixedCycle];
		n = new int[maxCycle/fixedCycle];
		System.out.println(maxCycle + " , " + maxCycle/fixedCycle);
		for (int i=0;i<maxCycle/fixedCycle;++i) {
			ets[i] = 0;
			n[i] = 0;
		}
		for (int i=0;i<perfResultsLength;++i) {
			ets[(cycle[i]/fixedCycle)-1] += eta[(cycle[i]/fixedCycle)-1];
			n[(cycle[i]/fixedCycle)-1] += 1;
		}
		for (int i=0;i<maxCycle/fixedCycle;++i) {
			ets[i] /= n[i];
		}
		
		return ets;		
	}
	
	/**
	 * Accumulates squared differences per cycle slot, divides each slot by its count minus one and
	 * takes the square root, giving a sample standard deviation per slot.
	 */
	private double[] calcStandardDeviation (double[] eta, double[] ets, int[] n){
			double[] sdx = new double[maxCycle/fixedCycle];
			for (int i=0;i<maxCycle/fixedCycle;++i) {
				sdx[i] = 0;
			}
			for (int i=0;i<perfResultsLength;++i) {
				sdx[(cycle[i]/fixedCycle)-1] += ((eta[(cycle[i]/fixedCycle)-1] - ets[i]) * (eta[(cycle[i]/fixedCycle)-1] - ets[i]));
			}
			for (int i=0;i<maxCycle/fixedCycle;++i) {
				sdx[i] = sdx[i]/(n[i]-1);
				sdx[i] = Math.pow(sdx[i], .5);
			}
			
			return sdx;
	}
	
	/**
	 * Builds the statistical dataset for one measure. With no averaging, each run is its own
	 * series keyed experiment*(maxSim+1)+sim. Otherwise the method sums values into mean, divides
	 * by a fixed repeat count, and can add spread in a second pass over the rows.
	 */
	private DefaultStatisticalCategoryDataset createDataset(double [] dat, int ave, int err) {
		
		int colOffset;
		int repeat;
		
		DefaultStatisticalCategoryDataset dataset = new DefaultStatisticalCategoryDataset();
		
		// Per-experiment averaging uses one mean row per experiment over maxSim+1 runs. Global
		// averaging uses row 0 over every run; for example, maxSim 4 and maxExperiment 1 give
		// repeat 10.
		if (ave == EXPERIMENT){			
			colOffset = maxExperiment;
			repeat = maxSim+1;
		}else{ 
			colOffset = 0;
			repeat = (maxSim+1)*(maxExperiment+1);			
		}
		
		
		// Only rows 0..colOffset are cleared; they are the only rows this call reads.
		for(int i = 0; i <= colOffset; ++i){
			for(int k = 0; k < (maxCycle/fixedCycle); k++){						
				sd[i][k] = 0;
				mean[i][k] = 0;					
			}
		}								
		
		for (int i=0;i<perfResultsLength;++i) {					
			// Column is the cycle's offset from the row's own first cycle, in steps; with first
			// cycle 10 and step 10, cycle 40 maps to column 3.
			int col = (cycle[i] - firstCycle[i])/fixedCycle;
			
			if(ave == NONE){
				// Example: with maxSim 4, experiment 1 run 2 becomes series "7", which keeps runs
				// from different files apart.
				int experimentOffset = experiment[i]*(maxSim+1);
				int row = sim[i]+experimentOffset;
				dataset.add(dat[i], 0, Integer.toString(row), Integer.toString(col));
			}
			
			if(ave == EXPERIMENT){
				int row = experiment[i];
				mean[row][col] += dat[i];				
			}else if (ave == GLOBAL){
				mean[0][col] += dat[i];			
			}
		}
		
		// ave is 1 or 2 here. With no error bars, the means are added with zero deviation as soon
		// as they are computed.
		if(ave > 0){			
			// calculate mean
			for(int i = 0; i <= colOffset; ++i){
				for(int k = 0; k < (maxCycle/fixedCycle); k++){					
					// Divides by repeat rather than by a count of rows seen, so each mean averages
					// repeat runs per cell.
					mean[i][k] = mean[i][k]/repeat;					
					if(err == 0){
						dataset.add(mean[i][k], 0, Integer.toString(i), Integer.toString(k));
					}
				}
			}
			
			// The second pass needs the finished means, so it cannot be merged with the first
			// summing loop.
			if (err > 0){
				// calculate sum of squares
				for (int i=0;i<perfResultsLength;++i) {
					int row;
					int col;
					if(ave == EXPERIMENT){
						row = experiment[i];
					}else{
						row = 0;
					}
					col = (cycle[i] - firstCycle[i])/fixedCycle;
					// Each row adds its squared deviation from its own cell's mean; sd holds sums
					// of squares until the division below.
					sd[row][col] += (mean[row][col] - dat[i]) * (mean[row][col] - dat[i]);
				}
				
				double qz;
				// Sample degrees of freedom. For example, per-experiment averaging with maxSim 4
				// gives repeat 5 and df 4.
				int df = repeat-1;
				double alpha = .05;
				for(int i = 0; i <= colOffset; ++i){
					for(int k = 0; k < (maxCycle/fixedCycle); k++){
						sd[i][k] = sd[i][k]/df;
						sd[i][k] = Math.pow(sd[i][k], 0.5);
						if(err == 1){
							dataset.add(mean[i][k], sd[i][k], Integer.toString(i), Integer.toString(k));
						}
						if(err == 2){
							qz = 1.96;
							try {
								// A df of zero or less makes the TDistribution constructor throw;
								// the catch then leaves qz at the normal value 1.96.
								qt = new TDistribution(df);
								qz = qt.inverseCumulativeProbability(1-(alpha/2));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// half-width of the confidence interval
							sd[i][k] = sd[i][k]/Math.pow(repeat, 0.5)*qz;
							dataset.add(mean[i][k], sd[i][k], Integer.toString(i), Integer.toString(k));
						}
					}
				}										
			}
		}
		
		return dataset;
	}
	
    /**
     * Adds every row as its own series keyed experiment*(maxSim+1)+sim, in column
     * cycle/fixedCycle, with zero deviation.
     */
    private DefaultStatisticalCategoryDataset createDataset(double [] eta) {
    	DefaultStatisticalCategoryDataset dataset = new DefaultStatisticalCategoryDataset();
    	System.out.println("creating Stat");
    	for (int i=0;i<perfResultsLength;++i) {
    		dataset.add(eta[i], 0, Integer.toString(experiment[i]*(maxSim+1)+sim[i]), Integer.toString(cycle[i]/fixedCycle));
    	}
    	return dataset;
    }
    
   
	/**
	 * Puts a per-slot array into one series "0", one column per cycle slot, with zero deviation.
	 */
	private DefaultStatisticalCategoryDataset createGlobalDataset(double [] eta) {
    	DefaultStatisticalCategoryDataset dataset = new DefaultStatisticalCategoryDataset();
    	for (int i=0;i<(maxCycle/fixedCycle);++i) {
    		dataset.add(eta[i], 0, "0", Integer.toString(i));
    	}
    	return dataset;
    }
	
	/**
	 * Like createGlobalDataset, but pairs each slot's mean with the matching entry of sdx as its
	 * deviation.
	 */
	private DefaultStatisticalCategoryDataset createErrorDataset(double [] eta, double [] sdx) {
    	DefaultStatisticalCategoryDataset dataset = new DefaultStatisticalCategoryDataset();
    	for (int i=0;i<(maxCycle/fixedCycle);++i) {
    		dataset.add(eta[i], sdx[i], "0", Integer.toString(i));
    	}
    	return dataset;
    }
 
    /**
     * Builds a plain category dataset with one series per simulation number. Runs with the same
     * sim index in different experiments share a series key.
     */
    private CategoryDataset createDataset(int [] eta) {
    	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    	for (int i=0;i<perfResultsLength;++i) {
    		dataset.addValue(eta[i], Integer.toString(sim[i]), Integer.toString(cycle[i]/fixedCycle));
    	}
    	return dataset;
    }
    
    /**
     * Builds a line chart for a plain category dataset and keeps the default renderer, only
     * turning on shapes and recoloring the series.
     */
    private JFreeChart createChart(CategoryDataset dataset, String ylabel, String title) {
    	  JFreeChart chart = ChartFactory.createLineChart(
    	      title,                      // chart title
    	      "Cycle (= Task / Change Cycle)",                      // domain axis label
    	      ylabel,                  // range axis label
    	      dataset,                  // data
    	      PlotOrientation.VERTICAL, // orientation
    	      true,                     // include legend
    	      true,                     // tooltips
    	      false                     // urls
    	  );
    	    
    	    // get a reference to the plot for further customisation...
    	    chart.setBackgroundPaint(Color.white);
    	    CategoryPlot plot = (CategoryPlot) chart.getPlot();
    	    plot.setBackgroundPaint(new Color(225,225,225));
    	    plot.setRangeGridlinePaint(Color.white);
    	    
    	    // integer ticks for all measures except the densities
    	    final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    	    
    	    // Measures 6 to 8 are the densities, which need fractional ticks; all others,
    	    // including performance, get whole-number ticks.
    	    if(measureComboBox.getSelectedIndex() < 6 || measureComboBox.getSelectedIndex() > 8)
    	    	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	    
    	    System.out.println("create category " + measureComboBox.getSelectedIndex());
    	    
    	    // Lets the axis zoom to the data range instead of always stretching down to zero.
    	    rangeAxis.setAutoRangeIncludesZero(false);

    	    //fix legend color scheme
    	    LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
    	    renderer.setShapesVisible(true);    	    
    	    Paint colors[] = ChartColor.createDefaultPaintArray();
    	    

    	    if(dataTypeComboBox.getSelectedIndex() == NONE){
    	    	System.out.println("repainting");
    	    	// With no averaging, every series of experiment k gets colors[k], so all runs of
    	    	// one file share a color. This relies on series being added in experiment-then-sim
    	    	// order.
    	    	for(int k = 0; k <= maxExperiment; k++){
    	    		for(int j = 0; j <= maxSim; j++){
    	    			renderer.setSeriesPaint(k*(maxSim+1)+(j), colors[k]);
    	    		}
    	    	}
    	    }
    	    
    	    System.out.println("new paint in regular " + maxExperiment + " " + maxSim);
    	    
    	    return chart;
    	}
    
    /**
     * Same chart layout as the plain overload, but it swaps in a StatisticalLineAndShapeRenderer
     * so each point's standard-deviation value is drawn as an error bar.
     */
    private JFreeChart createChart(DefaultStatisticalCategoryDataset dataset, String ylabel, String title) {
    	  JFreeChart chart = ChartFactory.createLineChart(
    	      title,                      // chart title
    	      "Cycle (= Task / Change Cycle)",                      // domain axis label
    	      ylabel,                  // range axis label
    	      dataset,                  // data
    	      PlotOrientation.VERTICAL, // orientation
    	      true,                     // include legend
    	      true,                     // tooltips
    	      false                     // urls
    	  );
    	    
    	    // get a reference to the plot for further customisation...
    	    chart.setBackgroundPaint(Color.white);
    	    CategoryPlot plot = (CategoryPlot) chart.getPlot();
    	    plot.setBackgroundPaint(new Color(225,225,225));
    	    plot.setRangeGridlinePaint(Color.white);
    	    
    	    // integer ticks for all measures except the densities
    	    final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    	    
    	    if(measureComboBox.getSelectedIndex() < 6 || measureComboBox.getSelectedIndex() > 8)
    	    	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	    
    	    System.out.println("create statistical " + measureComboBox.getSelectedIndex());
    	    
    	    rangeAxis.setAutoRangeIncludesZero(false);

    	    //fix color scheme
    	    StatisticalLineAndShapeRenderer renderer = new StatisticalLineAndShapeRenderer();
    	    
    	    if(dataTypeComboBox.getSelectedIndex() == NONE){
    	    	System.out.println("repainting");
        	    Paint colors[] = ChartColor.createDefaultPaintArray();
        	    
    	    	for(int k = 0; k <= maxExperiment; k++){
    	    		for(int j = 0; j <= maxSim; j++){
    	    			renderer.setSeriesPaint(k*(maxSim+1)+(j), colors[k]);
    	    		}
    	    	}
    	    }

    	    // The new renderer must be set on the plot, or the default line renderer would draw
    	    // the lines without error bars.
    	    plot.setRenderer(renderer);
    	    
    	    return chart;
    	}

	
	/**
	 * Reads every line of the file, blank ones included, in order; a missing file makes the
	 * FileReader constructor throw.
	 */
	public Vector<String> readFile(File input)
        throws Exception
    {

        BufferedReader br = new BufferedReader(new FileReader(input));
                
        int cnt=0;
        Vector<String> in = new Vector<String>();
        boolean more = true;
        while (more) {
            String tmp = br.readLine();
            // readLine returns null only at the end of the stream, which ends the loop.
            if (null==tmp) {
                more = false;
            } else {                
                in.add(tmp);
                ++cnt;
            }
        }
        br.close();
        return in;
    }

}
