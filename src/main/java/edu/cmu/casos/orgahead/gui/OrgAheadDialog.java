/*
 * Builds and launches runs of an external OrgAhead executable, either one run from the Single Run
 * tab's parameters and selected networks or a batch from the experiment files checked in the
 * Simulations tab. Before each launch, assessHierarchy walks the chosen network's links to give
 * every node a level and fills the shared fields maxLevel and initialOrg, which the caller reads
 * right away to append -a, -m, -c and -lN arguments. executeOrgAheadArgs then hands the finished
 * command lines to a SwingWorker that runs them one after another and copies each process's output
 * into a .txt file. When the worker succeeds, those files are parsed into meta-networks.
 * showResults later runs a separate performance tool on each .txt file to write .csv files, and
 * can flatten them into tables. Public flags set from the Options menu are read at the moment each
 * step runs.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.orgahead.parsers.LogfileToMetaNetworkParser;
import edu.cmu.casos.orgahead.parsers.OrgAheadFileImporter;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OrgAheadDialog extends CasosDialog {

	private final OraController oraController;
	private final OrgAheadController orgaheadController;
	/**
	 * Supplies the selected meta-network, its main graph and a second graph; assessHierarchy
	 * treats the second graph as the resource network.
	 */
	MetaMatrixAndDoubleGraphSelector inputSelector;
	private JButton computeButton, convertButton, resultsButton, graphButton, hierarchyButton;
	/**
	 * File name, under the output directory, that convertDynetML2OrgAhead writes the converter's
	 * output to.
	 */
	private String inputFileName = "tmpInput";
	/**
	 * Lists the experiment files ending in "orgahead.xml" from the experiments directory; the
	 * checked items decide which batch runs start and which result files showResults reads.
	 */
	private final CheckboxItemSelector<String> fileList = new CheckboxItemSelector<String>("East");
	private JTextField hierDistField;
	private DirectoryBrowser experimentsDirField;
	private JButton refreshButton;
	/**
	 * Most recent background run; the tray's stop button cancels it, and each execute replaces it.
	 */
	private Worker worker;
	private StatusProgressTray statusTray;
	private JCheckBox useRandomOrgCheck;
	private PreferencesModel preferencesModel;
	/**
	 * Created the first time a run starts with showExecutionDialog on, then cleared and reused;
	 * Worker reads its stopFlag and appends annealing rows to it.
	 */
	private OrgAheadExecution execution;
	private OrgAheadConsole console;
	private JTextArea logTextArea;
	private JTabbedPane tabbedPane;
	private JButton clearLogButton;
	private OrgAheadParametersPanel parametersPanel;
	private OrgAheadOptionsPanel optionsPanel;
	/**
	 * Highest node level found by the last full assessHierarchy pass; initialOrg then has maxLevel
	 * + 1 entries. The test-hierarchy path returns without rewriting either field.
	 */
	private int maxLevel;
	/**
	 * One string per level index 0..maxLevel, holding a space-separated token per node at that
	 * level, with "-" for a node that has no inputs.
	 */
	private String[] initialOrg;
	/**
	 * The three active values are set by Worker before each process starts; getTaskLimit and
	 * getCycle parse them with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private String activeTaskLimit = OrgAheadController.Parameters.TASK_LIMIT.defaultValue;
	private String activeName = "";
	private String activeCycle = OrgAheadController.Parameters.CHANGE_CYCLE.defaultValue;
	
	/**
	 * These public flags mirror the Options menu check items and are read each time a run or
	 * result step executes, so a change takes effect on the next call.
	 */
	public boolean showHtml = false;
	public boolean showExecutionDialog = false;
	public boolean showAnnealing = true;
	public boolean outputToConsole = false;
	public boolean useDosArgs = true;
	/**
	 * Wrapping the executable in "cmd /c" is on by default only on Windows.
	 */
	public boolean useCmd = OraConstants.isWindows();
	public boolean fileOutput = false;
	public boolean saveSeries = false;
	public boolean testHierarchy = false;
	public boolean stingyResources = false;
	public boolean flatResults = true;
	public boolean includeHeader = true;
	public boolean useNameInHeader = true;
	public boolean collateFlatResults = true;
	
	/**
	 * Set by assessHierarchy and used to choose its status message; cycle detection also sets
	 * cyclesDetected from inside the recursive walks.
	 */
	boolean symmetricEdgesDetected = false;
	boolean cyclesDetected = false;
	/**
	 * Nothing in this class sets debugHier or debugExec to true; when either is set, it only adds
	 * tracing to standard output.
	 */
	boolean debugHier = false;
	
	boolean debugExec = false;
	
	/**
	 * createControls must run before layoutControls, because layout places the buttons, status
	 * tray, selector and directory browser that createControls made. The OrgAheadController is
	 * built before both, since createOptionsPanel passes it to the options panel.
	 */
	public OrgAheadDialog(OraFrame oraFrame, PreferencesModel preferencesModel) {
		super(oraFrame, preferencesModel);
		this.oraController = oraFrame.getController();
		this.preferencesModel = preferencesModel;
		this.orgaheadController = new OrgAheadController(oraController);

		this.setTitle("OrgAhead Simulator");

		createControls();
		layoutControls();

		// set initial state
		this.enableButtonsBySelectedTab();
	}

	public OraController getOraController() {
		return oraController;
	}

	/** Returns the parameter whose display name equals the given text, or null if there is none. */
	public OrgAheadController.Parameters getParameterByVerbose(String verbose) {
		// Scans the enum in declaration order and returns the first constant whose verbose text
		// matches exactly, case included.
		for (OrgAheadController.Parameters p : OrgAheadController.Parameters.values()) {
			if (p.verbose.equals(verbose)) return p;
		}
		return null;
	}


	/**
	 * Runs the dynetml2orgahead converter from the default bin directory, passing the ppl value
	 * from hierDistField and the file name of the selected graph's meta-matrix, and copies its
	 * standard output line by line into the output directory under inputFileName. Any exception is
	 * printed and swallowed.
	 */
	private void convertDynetML2OrgAhead() {
		String dynetmlFilename = this.inputSelector.getSelectedGraph().getMetaMatrix().getFileName();
		String cmd =
				OrgAheadController.DEFAULT_BIN_DIRECTORY + "dynetml2orgahead.exe ppl=\"" + hierDistField.getText() + "\" \"" + dynetmlFilename + "\"";
		File outFile = new File(getOutputDirectoryName() + inputFileName);
		System.out.println(cmd);
		try {
			PrintStream fout;
			BufferedReader buf;
			Process p = Runtime.getRuntime().exec(cmd);
			InputStream in = p.getInputStream();
			fout = new PrintStream(outFile);
			buf = new BufferedReader(new InputStreamReader(in));

			String line;
			while ((line = buf.readLine()) != null) {
				fout.println(line);
			}
			fout.close();
			// Standard output is drained before waitFor, so the converter cannot block on a full
			// output pipe while this thread waits for it to exit.
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tabs are added in MainTabs declaration order, so a tab's index equals its enum ordinal;
	 * reordering the enum or inserting other tabs would break this test.
	 */
	private boolean isSelectedMainTab(MainTabs selectedTab) {
		return tabbedPane.getSelectedIndex() == selectedTab.ordinal();
	}

	/**
	 * Fills four parallel arrays (arguments, names, task limits, cycles) with one entry per run
	 * and passes them to executeOrgAheadArgs. Any error found while building them returns before
	 * any process is started.
	 */
	private void executeOrgAhead() throws Exception {
		String exec = orgaheadController.getExecutable();

		if( useCmd ) {
			exec = "cmd /c \"" + exec + "\"";		
		}
		if( useDosArgs ) {
			String cmdDos = exec + " @tmpOrgAhead\\args";
		}
	
		String baseArgs = new String();

		OrgAheadFileImporter ifrp = null;

		// The execution dialog is built on first use; later runs clear it and show it again.
		if (showExecutionDialog) {
			if( execution == null ) {
				execution = new OrgAheadExecution(this, preferencesModel, showAnnealing);
			} else {
				execution.clear();
				execution.setVisible();
			}
		}
		// If building the console throws IOException, console stays null and creation is tried
		// again on the next run.
		if (outputToConsole) {
			if( console == null ) {
				try {
					console = new OrgAheadConsole();
				} catch (IOException e) {
				}
			}
			else {
				console.clear();
				console.setVisible(true);
			}
		}

		String[] argsArray;
		String[] namesArray;
		String[] taskLimitArray;
		String[] cycleArray;

		// Batch path: k indexes the arrays in the order getSelectedItems returns the checked
		// files.
		if( isSelectedMainTab(MainTabs.SIMULATIONS) ) {
			argsArray = new String[fileList.getSelectedCount()];
			taskLimitArray = new String[fileList.getSelectedCount()];
			namesArray =  new String[fileList.getSelectedCount()];
			cycleArray =  new String[fileList.getSelectedCount()];

			int k=0;
			String dname = orgaheadController.getExperimentsDirectory();

			for( String s : fileList.getSelectedItems() ) {
				// Each experiment file is read relative to the experiments directory, and its
				// stored parameters become the start of that run's argument string.
				ifrp = new OrgAheadFileImporter(new File(dname + OraConstants.FILE_SEPARATOR + s));
				argsArray[k] = ifrp.getParametersAsArgs();

				String metaNetworkName = ifrp.getMetaMatrixId();
				MetaMatrix metaMatrix = null;
				// Linear scan of the loaded meta-networks; the first one whose id equals the id
				// stored in the experiment file is used.
				for( Iterator it = oraController.getDatasetModel().getMetaMatrixSeries().iterator(); it.hasNext(); ) {
					MetaMatrix mm = (MetaMatrix) it.next();
					if( metaNetworkName.equals(mm.getId()) ) {
						metaMatrix = mm;
						break;
					}
				}
				// A missing meta-network, network or resource network logs the error, sets the
				// status and returns, so the whole batch is abandoned, including the files already
				// prepared.
				if( metaMatrix == null ) {
					String err = "Meta-network " + metaNetworkName + " is not currently loaded.";
					log(err);
					setStatus(err);
					return;
				}

				Graph stra = metaMatrix.getGraph(ifrp.getNetworkId());
				if( stra == null ) {
					String err = "Meta-network " + metaNetworkName + " does not contain the network: " + ifrp.getNetworkId();
					log(err);
					setStatus(err);
					return;
				}  
				Graph aloc = metaMatrix.getGraph(ifrp.getResourcesNetworkId());
				if( aloc == null ) {
					String err = "Meta-network " + metaNetworkName + " does not contain the resource network: " + ifrp.getResourcesNetworkId();
					log(err);
					setStatus(err);
					return;
				}   

				orgaheadController.setExperimentsDirectory(dname);

				// Fills maxLevel and initialOrg for this file's networks; they are read
				// immediately below.
				assessHierarchy(metaMatrix, stra, aloc);
				// Reset for each file so that one file's hierarchy arguments do not carry over
				// into the next.
				baseArgs = "";
				// The -mh count is added only when there are more than three levels. For example,
				// maxLevel 4 gives " -mh 5", then -a, -m, -c, -l3 and -l4, each followed by its
				// quoted level string.
				if (maxLevel > 2) {
					baseArgs = baseArgs + " -mh " + (maxLevel + 1);
				}
				for (int i = 0; i < maxLevel + 1; i++) {
					if (i == 0) {
						baseArgs = baseArgs + " -a ";
					}
					if (i == 1) {
						baseArgs = baseArgs + " -m ";
					}
					if (i == 2) {
						baseArgs = baseArgs + " -c ";
					}
					if (i > 2) {
						baseArgs = baseArgs + " -l" + i + " ";
					}
					baseArgs = baseArgs + "\"" + initialOrg[i] + "\"";
				}

				// Hierarchy arguments follow the experiment file's own parameters.
				argsArray[k] += " " + baseArgs;

				// This name also names the run's .txt output and later its .csv results, so
				// showResults must derive it the same way.
				namesArray[k] = OrgAheadController.getBaseName(s, 2);
				taskLimitArray[k] = ifrp.getTaskLimit();
				cycleArray[k] = ifrp.getCycle();

				if (showExecutionDialog) {
					execution.clear();
				}
				k++;
			}
		} else {
			// Single-run path: every parameter is written in enum order as " -<actual> <value>",
			// with values read from the parameters panel.
			for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values()) {
				String value = getValue(param);
				// an empty random seed is left out
				if (param == OrgAheadController.Parameters.RANDOM_SEED && value.isEmpty()) {
					continue;
				}

				baseArgs = baseArgs + " -" + param.actual + " " + value;
			}

			// generate hierarchy unless we are generating a random organization.
			if (!isUseRandomOrg()) {
				// The selector's main graph gives the hierarchy and its second graph gives the
				// resources.
				assessHierarchy(inputSelector.getSelectedGraph().getMetaMatrix(), inputSelector.getSelectedGraph(), inputSelector.getSelectedSecondGraph());
				// This should append the maxLevel to the execution string.
				if (maxLevel > 2) {
					baseArgs = baseArgs + " -mh " + (maxLevel + 1);
				}
				for (int i = 0; i < maxLevel + 1; i++) {
					if (i == 0) {
						baseArgs = baseArgs + " -a ";
					}
					if (i == 1) {
						baseArgs = baseArgs + " -m ";
					}
					if (i == 2) {
						baseArgs = baseArgs + " -c ";
					}
					if (i > 2) {
						baseArgs = baseArgs + " -l" + i + " ";
					}
					baseArgs = baseArgs + "\"" + initialOrg[i] + "\"";
				}
			}

			// Free-text extra parameters always come last, after the generated ones.
			baseArgs = baseArgs + " " + getExtraParameters();

			argsArray = new String[1];
			namesArray =  new String[1];
			taskLimitArray = new String[1];
			cycleArray = new String[1];
			argsArray[0] = baseArgs;
			// This run's outputs are named after the options panel's output file name. Its cycle
			// comes from EFFICIENCY_CYCLE, whereas batch runs take their cycle from the experiment
			// file.
			namesArray[0] = getOutputFilename();
			taskLimitArray[0] = getValue(OrgAheadController.Parameters.TASK_LIMIT);
			cycleArray[0] = getValue(OrgAheadController.Parameters.EFFICIENCY_CYCLE);

		}

		System.out.println(baseArgs);

		executeOrgAheadArgs(argsArray, taskLimitArray, cycleArray, namesArray);


	}

	/**
	 * Ends with a separator so that callers can append file names directly.
	 */
	private String getOutputDirectoryName() {
		return orgaheadController.getOutputDirectory() + OraConstants.FILE_SEPARATOR;
	}

	private String getOutputFilename() {
		return optionsPanel.getOutputFilename();
	}
	public void setOutputFilename(String outputFilename) {
		optionsPanel.setOutputFilename(outputFilename);

	}

	/**
	 * Expects arrays of equal length, one entry per run. Writes argument files when useDosArgs is
	 * set, then starts a Worker and returns at once without waiting for the runs to finish.
	 */
	private void executeOrgAheadArgs(String[] argsArray, String[] taskLimitArray, String[] cycleArray, String[] namesArray) {
		String exec = orgaheadController.getExecutable();
		String[] cmdArray = new String[argsArray.length];

		File[] outFile = new File[namesArray.length];

		// The output file is output directory + name + ".txt" in both branches; the backslash test
		// only changes what gets printed.
		for (int i = 0; i < outFile.length; i++) {
			if( ! namesArray[i].contains("\\") ) {
				outFile[i] = new File(getOutputDirectoryName() + namesArray[i] + ".txt");
				System.out.println( "names = " + namesArray[i]);
				System.out.println( "no backslash! " + getOutputDirectoryName() + namesArray[i] + ".txt");
			} else {
				System.out.println( "new outputDirName = " + getOutputDirectoryName());
				outFile[i] = new File(getOutputDirectoryName() + namesArray[i] + ".txt");
				System.out.println( "outFile: " + outFile[i]);
			}
		}	

		// The quotes keep an executable path containing spaces as one token for cmd.
		if( useCmd ) {
			exec = "cmd /c \"" + exec + "\"";		
		}

		for (int i = 0; i < argsArray.length; i++) {
			// Modifies the caller's array in place, adding the same three switches to every run.
			argsArray[i] += " -po -pc -pe";	
			// With useDosArgs, the arguments go into the file "args<i>" in the output directory,
			// and the command line carries only "@" plus that file's path. If creating any file
			// fails, the method returns before a worker exists, so no runs start.
			if (useDosArgs) {
				cmdArray[i] = exec + " @" + getOutputDirectoryName() + "args" + i;
				PrintStream pf;
				try {
					pf = new PrintStream(new File(getOutputDirectoryName() + "args" + i));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				pf.println(argsArray[i]);
				pf.close();
			} else {
				cmdArray[i] = exec + " " + argsArray[i];
			}

			System.out.println("cmd[" + i + "] = " + cmdArray[i]);
		}
		// execution may still be null here when the execution dialog option was off for every run
		// so far.
		worker = new Worker(cmdArray, taskLimitArray, cycleArray, namesArray, this, execution, outFile);

		// SwingWorker reports "state" as STARTED or DONE, whose names match "started" and "done"
		// ignoring case, and delivers these events on the event thread, where the tray is updated.
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getPropertyName().equalsIgnoreCase("state")) {
					if (event.getNewValue().toString().equalsIgnoreCase("started")) {
						statusTray.start();
						statusTray.setStatus("Running simulations...");
					} else if (event.getNewValue().toString().equalsIgnoreCase("done")) {
						statusTray.stop();

					}
				} else if (event.getPropertyName().equalsIgnoreCase("progress")) {
					statusTray.update((Integer) event.getNewValue());
				} else if (event.getPropertyName().equalsIgnoreCase("progressNote")) {
					statusTray.setStatus((String) event.getNewValue());
				}
			}

		});

		// Returns immediately; the processes run on a background thread.
		worker.execute();
	}


	/**
	 * Runs only when the controller's option to add meta-networks to the main interface is on.
	 * Each output file is parsed, and every resulting network is added to the dataset model, which
	 * fires the listener that repopulates the selector. An IOException on one file is printed and
	 * the next file is still tried.
	 */
	private void createMetaNetworksFromOutputFiles(File[] outFile) {

		if( orgaheadController.isAddMetaNetworksToMainInterface() ) {
			LogfileToMetaNetworkParser parser = new LogfileToMetaNetworkParser();
			for( File file : outFile) {
				try {
					// The prefix is "Random" when random organization generation is checked,
					// otherwise the selected meta-network's id.
					parser.setNamePrefix(getMetaMatrixName());
					for( DynamicMetaNetwork metaMatrix : parser.parse(file.getAbsolutePath())) {
						oraController.getDatasetModel().add(metaMatrix);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Chooses names by the current tab (checked files or the output file name), runs
	 * orgahead_perf.exe on each name's .txt file and writes its output to name.csv. It then
	 * optionally flattens the results, and with showPics opens the results window. The names must
	 * match those used when the runs were launched.
	 */
	private void showResults(boolean showPics) {
		String cmd = OrgAheadController.DEFAULT_BIN_DIRECTORY + "orgahead_perf.exe ";
		List < String > namesArray = new ArrayList();
		System.out.println( "outputDirName = " + getOutputDirectoryName());
		if( isSelectedMainTab(MainTabs.SIMULATIONS)) {	
			for (String s : fileList.getSelectedItems()) {
				namesArray.add(OrgAheadController.getBaseName(s, 2));
			}				
		} else {
			namesArray.add(getOutputFilename());
		}
		try {
			PrintStream fout;
			BufferedReader buf;
			Process p;
			InputStream in ;
			String line;

			for (String s : namesArray) {
				fout = new PrintStream(new File(getOutputDirectoryName() + s + ".csv"));
				p = Runtime.getRuntime().exec(cmd + getOutputDirectoryName() + s + ".txt");
				in = p.getInputStream();
				buf = new BufferedReader(new InputStreamReader(in));

				System.out.println( cmd + getOutputDirectoryName() + s  + ".txt 1");
				while ((line = buf.readLine()) != null) {
					fout.println(line);
				}
				p.waitFor();
				fout.close();
			}
		} 
		catch (Exception e) {

			setStatus("Some results are missing!");
			log("Some results are missing!");
		}
		
		// flatten output
		if( flatResults ) {
			// Regenerates each .csv file the same way as above, then reads the files back and
			// parses them into flat rows.
			try {
				PrintStream fout;
				BufferedReader buf;
				Process p;
				InputStream in ;
				StringTokenizer st;
				// Declared outside the loops, so the training values from an even line are still
				// set when the following odd line is written. compressability stays at -1 until a
				// line carries the two optional columns, and after that it keeps its last value
				// across later lines and files.
				double relPerf = 0.0;
				double absPerf = 0.0;
				double trainPerf = 0.0;
				double compressability = -1.0;
				double overCompressability = -1.0;
				int cycle = 0;
				int trainPeriod = 0;
				int numOrganizations;
				double totalDensity, peopleDensity, resourceDensity;
				int totalTies;
				int peopleTies, resourceTies;
				String prefix;
				String idLabel;
				String line;
				boolean pastHeader;
				int expNum;
				int sim;
				// In collated mode the header is written only while reading the first file.
				boolean writeHeader = true;
				System.out.println("namesArray =" + namesArray.size());
				
				for (String s : namesArray) {
					fout = new PrintStream(new File(getOutputDirectoryName() + s + ".csv"));
					p = Runtime.getRuntime().exec(cmd + getOutputDirectoryName() + s + ".txt");
					in = p.getInputStream();
					buf = new BufferedReader(new InputStreamReader(in));

					System.out.println( cmd + getOutputDirectoryName() + s  + ".txt 2");
					while ((line = buf.readLine()) != null) {
						fout.println(line);
					}
					p.waitFor();
					fout.close();
				}
				
				Vector [] linesArray = new Vector[namesArray.size()];
				fout=null;
				
				// Collated mode writes every name to one orgahead_flat.csv; otherwise each name
				// gets its own name_flat.csv.
				if( collateFlatResults ) {
					fout = new PrintStream(new File(getOutputDirectoryName() + "orgahead_flat" + ".csv"));
				}
				
				for( int k = 0; k < namesArray.size(); k++ ) {
					if( !collateFlatResults ) {
						fout = new PrintStream(new File(getOutputDirectoryName() + namesArray.get(k) + "_flat" + ".csv"));
					}
					linesArray[k] = readFile(new File(getOutputDirectoryName() + namesArray.get(k) + ".csv"));
					for (int m = 0; m < linesArray[k].size(); m++) {
						// Fields may be separated by spaces, tabs or commas. Every line begins
						// with an experiment number and a simulation index.
						st = new StringTokenizer((String) linesArray[k].get(m), " \t,");
						expNum = Integer.parseInt(st.nextToken());
						sim = Integer.parseInt(st.nextToken());
						// lines alternate: training line first, then the simulation's results line
						pastHeader = (m % 2 == 1);
						// Training line: period, performance and one skipped field. Results line:
						// cycle, relative and absolute performance. Both then carry three counts,
						// three densities, three tie counts and an optional pair of
						// compressibility values.
						if (!pastHeader) {
							trainPeriod = Integer.parseInt(st.nextToken());
							trainPerf = Double.parseDouble(st.nextToken());
							st.nextToken();
						}
						else {
							cycle = Integer.parseInt(st.nextToken());
							relPerf = Double.parseDouble(st.nextToken());
							absPerf = Double.parseDouble(st.nextToken());
						}
						Integer n1 = Integer.valueOf(st.nextToken());
						Integer n2 = Integer.valueOf(st.nextToken());
						Integer n3 = Integer.valueOf(st.nextToken());
						numOrganizations = n1 + n2 + n3;
						totalDensity = Double.parseDouble(st.nextToken());
						peopleDensity = Double.parseDouble(st.nextToken());
						resourceDensity = Double.parseDouble(st.nextToken());
						totalTies = Integer.parseInt(st.nextToken());
						peopleTies = Integer.parseInt(st.nextToken());
						resourceTies = Integer.parseInt(st.nextToken());
						if( st.hasMoreTokens() ) {							
							compressability = Double.parseDouble(st.nextToken());
							overCompressability = Double.parseDouble(st.nextToken());
						}
						if( this.includeHeader && m==0 && writeHeader ) {
							if( this.useNameInHeader ) {
								idLabel = "id";
							} else {
								idLabel = "experiment";
							}
							line = idLabel + ",sim,cycle,relPerf,absPerf,n1,n2,n3,totalDensity,peopleDensity"
									 + ",resourceDensity,totalTies,peopleTies,resourceTies,trainingPeriod,trainingPerf";
							if( compressability > -1.0 ) {
								line += ",avgComp,overComp";
							}
							fout.println(line);
						}

						// Only results lines produce rows, each joined with the training values
						// from the line before it. For example, "2 0 50 0.8 0.7 ..." after a
						// training line gives a row starting "2,1,50,0.8,0.7" when useNameInHeader
						// is off.
						if (pastHeader) {
							if( this.useNameInHeader ) {
								prefix = namesArray.get(k) + ","; 
							} else {
								prefix = expNum + ",";
							}
							// The simulation index is written plus one, so 0 in the file appears
							// as 1.
							line = prefix + (sim + 1) + "," + cycle; 
							line += "," + relPerf + "," + absPerf;
							line += "," + n1 + "," + n2 + "," + n3;
							line += "," + totalDensity + "," + peopleDensity + "," + resourceDensity;
							line += "," + totalTies + "," + peopleTies + "," + resourceTies;
							line += "," + trainPeriod + "," + trainPerf;
							if( compressability > -1.0 ) {
								line += "," + compressability + "," + overCompressability;
							}
							fout.println(line);
						}
					}
					
					// In collated mode one stream stays open across all names and is closed after
					// the loop.
					if( collateFlatResults ) { 
						writeHeader = false;
					} else {
						fout.close();
					}
				} 
				if( collateFlatResults ) { 
					fout.close();
				} 
			} catch (Exception err) {
				err.printStackTrace();
			}

		}
		// Reported even when an earlier step failed.
		setStatus("Results file(s) written to " + getOutputDirectoryName());
		log("Results file(s) written.");
		if (showPics) {
			new OrgAheadResults(this, preferencesModel, namesArray);
		}
	}
	/**
	 * Reads every line of the file into a Vector in order; an empty file gives an empty Vector.
	 */
	public Vector < String > readFile(File filename) throws Exception {
		int currentLine;
		Vector < String > lines;
		String line;
		BufferedReader in;

		in = new BufferedReader(new FileReader(filename));
		currentLine = 0;
		lines = new Vector < String > ();
		while ((line = in.readLine()) != null) {
			lines.add(line);
			currentLine++;
		}
		in.close();
		return lines;
	}

	void setParametersPanelTitle(String title) {
		parametersPanel.setTitledBorderText(title);
	}

	/**
	 * Used both by event handlers and by the worker's background thread.
	 */
	void setStatus(String s) {
		this.statusTray.setStatus(s);
	}

	void log(String msg) {
		// Each message gets its own line in the Log tab's text area, which exists only after
		// layoutControls has built the log panel.
		logTextArea.append(msg + "\n");
	}

	public String getValue(OrgAheadController.Parameters param) {
		return this.parametersPanel.getValue(param);
	}

	public void setValue(OrgAheadController.Parameters param, String value) {
		this.parametersPanel.setValue(param, value);
	}

	public String getExtraParameters() {
		return this.parametersPanel.getExtraParameters();
	}

	public void setExtraParameters(String params) {
		this.parametersPanel.setExtraParameters(params);
	}

	
	/**
	 * Creates the status tray, the input selector and the action buttons, whose listeners call
	 * into the run, result and hierarchy methods. layoutControls places them afterwards.
	 */
	private void createControls() {
		statusTray = new StatusProgressTray();
		statusTray.setStopListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				if (worker != null) {
					// Cancelling with interruption stops the worker from starting further
					// commands; before the first run worker is null, so the stop button does
					// nothing.
					worker.cancel(true);
				}

			}

		});
		inputSelector = new MetaMatrixAndDoubleGraphSelector();
		inputSelector.setBorder(new EmptyBorder(0, 20, 0, 0));
		
		
		convertButton = new JButton("Convert");
		convertButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				convertDynetML2OrgAhead();
			}

		});

		hierarchyButton = new JButton("Hierarchy");
		hierarchyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Runs only the hierarchy assessment; its outcome shows in the status text and log
				// and in maxLevel and initialOrg.
				assessHierarchy( inputSelector.getSelectedGraph().getMetaMatrix(), inputSelector.getSelectedGraph(), inputSelector.getSelectedSecondGraph());
			}

		});		

		computeButton = new JButton("Execute");
		computeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Exceptions from preparing the run are printed. refreshSimulations runs in either
				// case, while the launched processes may still be running.
				try {
					executeOrgAhead();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				refreshSimulations();
			}

		});


		resultsButton = new JButton("Results");
		resultsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showResults(false);
			}

		});

		graphButton = new JButton("Graph");
		graphButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showResults(true);
			}

		});


		// The chosen directory is stored in the preferences under the experiments-directory key,
		// and every change reloads the simulation list.
		experimentsDirField = new DirectoryBrowser(oraController.getPreferencesModel(), OrgAheadController.Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY.getKey());
		experimentsDirField.addDirectoryChangeListener(new DirectoryBrowser.DirectoryChangeListener() {
			public void directoryChanged() {
				refreshSimulations();
			}
		});

		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				refreshSimulations();
			}
		});
		

		clearLogButton = new JButton("Clear Log");
		clearLogButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				logTextArea.setText("");
				logTextArea.repaint();
			}
		});

	}


	public String getExtraParametersText() {
		return parametersPanel.getExtraParameters();
	}

	/**
	 * Used by the test-hierarchy option: splits the extra-parameters text on whitespace, and the
	 * first two characters of each token give source and target. For example, "3B" yields the edge
	 * 3 to 11. Every token must have at least two characters, and the text must not start with
	 * whitespace, since split would then yield an empty first token.
	 */
	int[][] parseTestEdges( String e ) {
		String [] edge = e.split("\\s+");
		int [][] edges = new int[edge.length][2];
		char [] ca;

		int [] offset = new int[2];

		System.out.println("testEdges: " + e);

		for( int k=0; k < edge.length; k++) {
			ca = edge[k].toCharArray();

			// digits 0-9, upper case letters from 'A' = 10
			offset[0] = ( ca[0] >= 'A' ? 55 : 48 ); 
			offset[1] = ( ca[1] >= 'A' ? 55 : 48 );
			edges[k][0] = ca[0] - offset[0];
			edges[k][1] = ca[1] - offset[1];

		}
		return edges;
	}

	/**
	 * Depth-first walk from edge e: nodes holds the source nodes on the current path, and any
	 * other edge starting where e ends is followed at level + 1 unless its target is already on
	 * the path. edgeLevels[e] is overwritten with the level of the most recent visit.
	 */
	private void propogateHierTest(int e, int [][] edges, int level, ArrayList < Integer > nodes, int [] edgeLevels) {
		nodes.add(edges[e][0]);
		for( int k = 0; k < edges.length; k++) {
			if( e != k ) {					
				if( edges[e][1] == edges[k][0] ) {
					if( nodes.contains(edges[k][1]) ) {
						System.out.println( "ignoring cycle: " + k + " : " + edges[k][0] + "," + edges[k][1]);
						log("ignoring cycle: " + k + " : " + edges[k][0] + "," + edges[k][1]);
						setStatus("Cycles detected! Check log tab for more info.");
						cyclesDetected = true;
					} else {
						propogateHierTest( k, edges, level+1, nodes, edgeLevels);
					}
				}
			}
		}
		// indexOf turns the value into a position, so remove(int) drops that node; passing the int
		// value directly would be taken as an index.
		nodes.remove( nodes.indexOf(edges[e][0]) );
		edgeLevels[ e ] = level;
	}

	/**
	 * Indents debug output by two spaces per level.
	 */
	private void spaces( int n ) {
		for( int k = 0; k < n; k++ ) {
			System.out.print("  ");
		}
	}

	/**
	 * Depth-first walk over Edge objects, like the test version, with nodes as the current path of
	 * source nodes. An edge whose target is already on the path is added to cyclicEdges, which is
	 * shared across all starting edges, so it is skipped from then on. Each edge keeps the deepest
	 * level at which it was reached: with a→b and b→c, starting at a→b gives b→c level 1, and the
	 * later start at b→c (level 0) does not lower it.
	 */
	private void propogateHier(Edge e, List < Edge > edges, int level, List < OrgNode > nodes, int [] edgeLevels, List < Edge > cyclicEdges) {
		if( cyclicEdges.contains( e ) ) {
			spaces(level);
			System.out.println("ignoring cyclic edge e: " + e);
			return;
		}
		nodes.add(e.getSourceNode());
		for( Edge k : edges ) {
			if( e != k && !cyclicEdges.contains(k) ) {
				if( e.getTargetNode().equals(k.getSourceNode()) ) {
					if( debugHier ) {
						spaces(level);
						System.out.println("found linking edges:" + e + ":" + k);
					}
					if( nodes.contains(k.getTargetNode()) ) {
						spaces(level);
						System.out.println("cycle! ignoring edge: " + k);
						log("Cycle! Ignoring last edge: " + k);
						cyclicEdges.add(k);
						cyclesDetected = true;
					} else {
						propogateHier( k, edges, level+1, nodes, edgeLevels, cyclicEdges );
					}	
				}
			}
		}
		nodes.remove( nodes.indexOf(e.getSourceNode()) );
		// edgeLevels is indexed by position in the edges list, found through equals, and only ever
		// raised.
		if( edgeLevels[ edges.indexOf(e) ] < level ) {
			if( debugHier ) {
				spaces(level);
				System.out.println( "setting " + e + " = " + level);
			}
			edgeLevels[ edges.indexOf(e) ] = level;
		} 
	}

	/**
	 * Assigns levels to the main network's nodes and encodes them, together with resource links,
	 * into initialOrg and maxLevel. The test-hierarchy path returns early, after printing only,
	 * and sets neither field nor the status.
	 */
	private void assessHierarchy( MetaMatrix mm, Graph stra, Graph aloc ) {


		if( testHierarchy ) {
			int [][] testEdges = parseTestEdges( this.getExtraParametersText() );
			for( int k = 0; k < testEdges.length; k++) {
				System.out.println( testEdges[k][0] + "->" + testEdges[k][1]);
			}

			int [] edgeLevels = new int[testEdges.length];
			ArrayList < Integer > nodes = new ArrayList();
			cyclesDetected = false;
			symmetricEdgesDetected = false;
			for( int k = 0; k < testEdges.length; k++) {
				propogateHierTest( k, testEdges, 0, nodes, edgeLevels );
			}			
			for( int k = 0; k < testEdges.length; k++) {
				System.out.println( k + " : " + testEdges[k][0] + "->" + testEdges[k][1] + " : " + edgeLevels[k]);
			}
			return;
		}

		// edges is the working copy from which symmetric edges are removed; edgeLevels is sized to
		// the original link count, so it stays large enough after removals.
		List < Edge > edgeList = new ArrayList();

		for( Edge e : (Iterable<Edge>) (Iterable) stra.getLinks() ) {
			edgeList.add(e);
		}


		List < Edge > edges = new ArrayList();
		edges.addAll( edgeList );

		int [] edgeLevels = new int[ edgeList.toArray( new Edge[0] ).length ];

		ArrayList < OrgNode > nodes = new ArrayList();
		boolean removedEdge = true;
		List < Edge > cyclicEdges = new ArrayList();

		// drop the second edge of each symmetric pair, one at a time, until none is left
		symmetricEdgesDetected = false;
		// After each removal the scan restarts from the beginning, because removing from a list
		// during its for-each loop would throw ConcurrentModificationException. An edge whose
		// source equals its target matches itself, so self-loops are removed and logged as
		// symmetric too.
		while( removedEdge ) {
			removedEdge = false;
			for( Edge e1 : edges ) {
				for( Edge e2 : edges ) {
					if( e1.getSourceNode().equals(e2.getTargetNode()) && e1.getTargetNode().equals(e2.getSourceNode()) ) {
						edges.remove( edges.indexOf(e2) );
						System.out.println( "removed: " + e2);
						log("Symmetry! Second edge ignored: " + e2);
						symmetricEdgesDetected = true;
						removedEdge = true;
						break;
					}
				}
				if( removedEdge ) {
					break;
				}
			}
		}

		// Reset here so that only cycles found by the walks below are reported.
		cyclesDetected = false;
		
		// Every remaining edge is used as a start at level 0, so each edge ends with the length of
		// the longest acyclic path leading to it.
		for( Edge e1 : edges ) {
			if( debugHier ) {
				System.out.println( "starting at: " + e1);
			}
			propogateHier( e1, edges, 0, nodes, edgeLevels, cyclicEdges );
			
		}

		String msg;
		
		if( !cyclesDetected && !symmetricEdgesDetected ) {
			msg = "Graph is hierarchical.";
		} else {
			msg = ( cyclesDetected ? ( symmetricEdgesDetected ? "Cycles and symmetric edges" : "Cycles" ) : "Symmetric edges" );
			msg += " detected!  See 'Log' tab for info.";
		}
		setStatus(msg);

		// Each add in propogateHier is paired with a remove, so nodes is empty again here and is
		// reused to collect the distinct nodes of non-cyclic edges in order of first appearance.
		for( Edge e : edges ) {
			if( cyclicEdges.contains( e ) )
				continue;
			if( debugHier )
				System.out.println( e + " : " + edgeLevels[ edges.indexOf(e) ]);
			OrgNode src = e.getSourceNode();
			if( !nodes.contains( src ) ) {
				nodes.add( src );
			}
			OrgNode targ = e.getTargetNode();
			if( !nodes.contains( targ ) ) {
				nodes.add( targ );
			}
		}

		// now figure out the level for each verb
		int [] nodeLevels = new int[ nodes.size() ];

		for( int k = 0; k < nodes.size(); k++ ) {
			nodeLevels[k] = 0;
		}

		// A source node takes its edge's level and a target takes that level + 1, keeping the
		// maximum. With a→b at level 0 and b→c at level 1: a = 0, b = 1, c = 2, so maxLevel = 2.
		maxLevel = 0;
		for( Edge e : edges ) {
			if( cyclicEdges.contains( e ) )
				continue;
			int k = nodes.indexOf( e.getSourceNode());
			int m = edges.indexOf( e );
			nodeLevels[ k ] = Math.max( edgeLevels[ m ], nodeLevels[ k ]);
			maxLevel = Math.max(maxLevel,nodeLevels[ k ]);

			k = nodes.indexOf( e.getTargetNode());
			nodeLevels[ k ] = Math.max( edgeLevels[ m ] + 1, nodeLevels[ k ]);
			maxLevel = Math.max(maxLevel,nodeLevels[ k ]);
		}

		// idxWithinLevel counts earlier nodes on the same level, and levelCount counts nodes per
		// level. With levels a=0, b=1, c=2, d=1, node d gets index 1.
		int [] idxWithinLevel = new int[ nodes.size() ];
		int [] levelCount = new int[ maxLevel + 1 ];

		for( int k = 0; k < nodes.size(); k++ ) {
			idxWithinLevel[k] = 0;
			levelCount[ nodeLevels [ k ] ]++;
			for( int m = 0; m < k; m++ ) {
				if( nodeLevels [ m ] == nodeLevels [ k ] ) {
					idxWithinLevel[k]++;
				}
			}
		}


		// One input string per node, grouped by level and position within the level.
		String [][] verbs = new String[maxLevel+1][];

		for( int k = 0; k < maxLevel+1; k++) {
			verbs[ k ] = new String [ levelCount [ k ] ];
			for ( int m = 0; m < levelCount [ k ] ; m++ ) {
				verbs[k][m] = "";
			}
		}
		
		if( debugHier ) {
			for( int k = 0; k < nodes.size(); k++) {
				System.out.print( nodes.get(k));
				System.out.print( " = " + nodeLevels[k] + "," + idxWithinLevel[k]);
				System.out.println( " = " + Integer.toString(nodeLevels[k]+1) + (char) (idxWithinLevel[k] + 'A'));
			}
		}

		// Each edge appends its source's label, level + 1 followed by a letter for the index, to
		// its target's string. For example, a at level 0, index 0 adds "1A" to b's string.
		for( Edge e : edges ) {
			if( cyclicEdges.contains( e ) )
				continue;
			int k = nodes.indexOf( e.getSourceNode());
			int m = nodes.indexOf( e.getTargetNode());
			verbs[ nodeLevels[m] ][ idxWithinLevel[m] ] += (Integer.toString(nodeLevels[k]+1) + (char) (idxWithinLevel[k] + 'A'));
		}

		ArrayList < OrgNode > resources;
		List < Edge > aLocEdges = new ArrayList();

		for( Edge e : (Iterable<Edge>) (Iterable) aloc.getLinks() ) {
			aLocEdges.add(e);
		}

		resources = new ArrayList();
		// With stingyResources, only resources that actually receive a link are indexed, in order
		// of first appearance; otherwise the resource network's whole target node set is indexed.
		if( stingyResources ) {
			for( Edge e1 : aLocEdges ) {
				OrgNode targ = e1.getTargetNode();
				if( !resources.contains( targ ) ) {
					resources.add( targ );
				}
			}					
		} else {
			resources = (ArrayList) aloc.getTargetNodeset().getNodeList();
		}

		if( debugHier ) {
			for( int k = 0; k < resources.size(); k++) {
				System.out.println( resources.get(k) + " 0" + (char) (k + 'A'));
			}
		}

		// Each resource link appends "0" plus the resource's letter to its source node's string.
		// Every source node of a resource link must also appear on a non-cyclic main-network link,
		// otherwise indexOf returns -1 and the array access throws.
		for( Edge e : aLocEdges ) {
			int m = nodes.indexOf( e.getSourceNode());
			int n = resources.indexOf( e.getTargetNode());
			verbs[ nodeLevels[m] ][ idxWithinLevel[m] ] += ("0" + (char) (n + 'A'));

		}

		initialOrg = new String[maxLevel+1];

		for( int k = 0; k < maxLevel+1; k++) {
			initialOrg[k] ="";
		} 

		// Strings are joined with a trailing space per node, and an empty string becomes "-". For
		// example, level 1 holding "1A0A" and an empty node gives "1A0A - ".
		for( int k = 0; k < maxLevel+1; k++) {
			for ( int m = 0; m < levelCount [ k ] ; m++ ) {
				if( verbs[k][m].equals( "" ) ) {
					verbs[k][m] = "-";
				}
				initialOrg[ k ] += ( verbs [ k ] [ m ] + " " );
			}
		}

		if( debugHier ) {
			for( int k = maxLevel; k >= 0 ; k-- ) {
				System.out.println( initialOrg[k] );
			}
		}
	}


	private Graph getSelectedGraph() {
		return inputSelector.getSelectedGraph();
	}

	private Graph getSelectedResourceGraph() {
		return inputSelector.getSelectedGraph();
	}

	/**
	 * Builds the menu bar, the south button and status panel, and one tab per MainTabs constant in
	 * declaration order, which isSelectedMainTab depends on.
	 */
	private void layoutControls() {
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButtonClicked();
			}
		});

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(new EmptyBorder(5,5,5,5));
		southPanel.add(WindowUtils.wrapCenter(convertButton, hierarchyButton, computeButton, resultsButton, graphButton, closeButton), BorderLayout.CENTER);
		southPanel.add(WindowUtils.wrapLeft(statusTray), BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		
		JMenuBar bar = createMenuBar();
		setJMenuBar(bar);
		
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		tabbedPane = new JTabbedPane();
		for (MainTabs tab : MainTabs.values()) {
			tabbedPane.addTab(tab.toString(), createMainPanel(tab));
		}

		tabbedPane.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// A tab switch clears the status text.
				setStatus("");
				enableButtonsBySelectedTab();
			}
			
		});
		refreshSimulations();

		// Any meta-network added or removed, including those created from run output, repopulates
		// the selector.
		oraController.getDatasetModel().addEventListener(new DatasetModel.EventListener() {
			public void addedDynamicMetaMatrix(DynamicMetaNetwork network) {
				populate();
			}

			public void removedDynamicMetaMatrix(DynamicMetaNetwork network) {
				populate();
			}
		});

		add(tabbedPane, BorderLayout.CENTER);

		pack();

	}

	/**
	 * Shows all action buttons, whichever tab is selected.
	 */
	private void enableButtonsBySelectedTab() {
		convertButton.setVisible(true);
		hierarchyButton.setVisible(true);
		resultsButton.setVisible(true);
		graphButton.setVisible(true);
	}

	/**
	 * Different main panel per tab.
	 */
	private JComponent createMainPanel(MainTabs tab) {
		JComponent panel;

		switch(tab) {
		case SIMULATIONS:
			panel = createSimulationsPanel();
			break;
		case OPTIONS:
			panel = createOptionsPanel();
			break;
		case SINGLE_RUN:
			panel = createSingleRunPanel();
			break;
		case LOG:
			panel = createLogPanel();
			break;
		default:
			panel = new JPanel();
			break;
		}
		return panel;

	}

	/**
	 * log() appends to the text area created here, with the Clear Log button below it.
	 */
	private JComponent createLogPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		logTextArea = new JTextArea();
		panel.add(new JScrollPane(logTextArea));
		logTextArea.setEditable(false);
		logTextArea.setRows(5);
		logTextArea.setColumns(5);
		panel.add(clearLogButton, BorderLayout.SOUTH);

		return panel;
	}

	private JComponent createOptionsPanel() {
		optionsPanel = new OrgAheadOptionsPanel(orgaheadController);
		optionsPanel.setBorder(new EmptyBorder(5,5,5,5));
		return optionsPanel;
	}

	/**
	 * Calls refreshSimulations while building, so the list is filled as soon as the tab exists.
	 */
	private JComponent createSimulationsPanel() {
		JPanel simPanelBox = new JPanel(new BorderLayout());
		simPanelBox.setOpaque( false);

		Box fileListPanelTop = Box.createHorizontalBox();
		fileListPanelTop.setBorder(new EmptyBorder(3, 3, 3, 3));
		fileListPanelTop.add(experimentsDirField);
		fileListPanelTop.add(Box.createHorizontalStrut(3));
		fileListPanelTop.add(refreshButton);

		simPanelBox.add(WindowUtils.alignLeft(fileListPanelTop), BorderLayout.NORTH);
		simPanelBox.add(WindowUtils.alignLeft(fileList), BorderLayout.CENTER);
		refreshSimulations();
		return simPanelBox;
	}

	/**
	 * Combines the single run inputs and parameters in a single panel.
	 */
	private JComponent createSingleRunPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5,5,5,5));

		Box panelBox = Box.createVerticalBox();


		useRandomOrgCheck = new JCheckBox("Generate Random Organization", false);
		useRandomOrgCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Checking random organization disables the network selector, and executeOrgAhead
				// then skips the hierarchy arguments.
				inputSelector.setEnabled(! isUseRandomOrg());
			}

		});


		// Brings the selector's enabled state in line with the checkbox's initial unchecked state.
		inputSelector.setEnabled(! isUseRandomOrg());		
		JPanel tmp = new JPanel();
		tmp.setLayout(new BoxLayout(tmp,BoxLayout.Y_AXIS ) );		
		tmp.setBorder(new TitledBorder( "Select Organization") );
		tmp.add(WindowUtils.alignLeft(inputSelector));
		tmp.add(WindowUtils.alignLeft(useRandomOrgCheck));

		panelBox.add(WindowUtils.alignLeft(tmp));

		parametersPanel = new OrgAheadParametersPanel();
		parametersPanel.setBorder(new EmptyBorder(3,3,3,3));

		panel.add(WindowUtils.alignLeft(panelBox), BorderLayout.NORTH);
		panel.add(WindowUtils.alignLeft(parametersPanel), BorderLayout.CENTER);


		return panel;
	}



	/**
	 * Reloads the file list from the chosen directory while keeping the previously checked names
	 * checked. If the path is not a directory, the list is left unchanged. The name filter ignores
	 * case.
	 */
	public void refreshSimulations() {
		List<String> selectedFiles = fileList.getSelectedItems();

		File f = new File(experimentsDirField.getDirectoryName());
		if (!f.isDirectory()) {
			return;
		}
		FilenameFilter orgaheadFormat = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("orgahead.xml");
			}
		};
		fileList.initialize(Arrays.asList(f.list(orgaheadFormat)), false);
		for (String file : selectedFiles) {
			fileList.setSelected(file, true);
		}
		this.repaint();

	}
	
	/**
	 * File menu items load or save settings through OrgAheadFile, and a save also sets the output
	 * file name from the saved file's name. Each Options check item starts from its flag's value,
	 * and its listener writes the new state back to that flag.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("File");
		JMenuItem openItem = new JMenuItem("Open");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					OrgAheadFile ppf = new OrgAheadFile(OrgAheadDialog.this,oraController.getPreferencesModel());
					String filename = ppf.chooseFile(JFileChooser.OPEN_DIALOG);
					if (filename != null) {
						ppf.loadFromFile(filename);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		JMenuItem saveItem = new JMenuItem("Save");
		saveItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					OrgAheadFile ppf = new OrgAheadFile(OrgAheadDialog.this,oraController.getPreferencesModel());
					String filename = ppf.chooseFile(JFileChooser.SAVE_DIALOG);
					if (filename != null) {
						ppf.writeToFile(filename);
						setOutputFilename(OrgAheadController.getBaseName(filename, 2));
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}

			}
		});
		JMenuItem closeItem = new JMenuItem("Close"); 
		closeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				closeButtonClicked();
			}
		});


		menu.add(openItem);
		menu.add(saveItem);
		menu.add(closeItem);
		bar.add(menu);

		JMenu optionsMenu = new JMenu("Options");


		JCheckBoxMenuItem htmlOption = new JCheckBoxMenuItem("Show HTML in Browser", showHtml);
		JCheckBoxMenuItem executionOption = new JCheckBoxMenuItem("Show Execution Dialog", showExecutionDialog);
		JCheckBoxMenuItem annealingOption = new JCheckBoxMenuItem("Show Annealing", showAnnealing);
		JCheckBoxMenuItem outputOption = new JCheckBoxMenuItem("Show Output in Console", outputToConsole);
		JCheckBoxMenuItem dosArgsOption = new JCheckBoxMenuItem("Use DOS @args", useDosArgs);
		JCheckBoxMenuItem useCmdOption = new JCheckBoxMenuItem("Use CMD /C", useCmd);
		JCheckBoxMenuItem fileOutputOption = new JCheckBoxMenuItem("Save Output", fileOutput);
		JCheckBoxMenuItem saveSeriesOption = new JCheckBoxMenuItem("Save Output Series", saveSeries);
		JCheckBoxMenuItem testHierarchyOption = new JCheckBoxMenuItem("Test Hierarchy", testHierarchy);
		JCheckBoxMenuItem stingyResourcesOption = new JCheckBoxMenuItem("Use Stingy Resources", stingyResources);
		JCheckBoxMenuItem flatResultsOption = new JCheckBoxMenuItem("Flat Results", flatResults);
		JCheckBoxMenuItem collateFlatOption = new JCheckBoxMenuItem("Collate Flat", collateFlatResults);
		JCheckBoxMenuItem includeHeaderOption = new JCheckBoxMenuItem("Include Header", includeHeader);
		JCheckBoxMenuItem useNameInHeaderOption = new JCheckBoxMenuItem("Use Name in Header", useNameInHeader);

		htmlOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHtml = ((JCheckBoxMenuItem)(e.getSource())).getState();
				System.out.println(showHtml);				
			}
		});

		executionOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showExecutionDialog = ((JCheckBoxMenuItem)(e.getSource())).getState();
				System.out.println(showExecutionDialog);				
			}
		});

		annealingOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAnnealing = ((JCheckBoxMenuItem)(e.getSource())).getState();
				System.out.println(showAnnealing);				
			}
		});

		outputOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				outputToConsole = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		dosArgsOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useDosArgs = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		useCmdOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useCmd = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});
	
		fileOutputOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileOutput = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		saveSeriesOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSeries = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		testHierarchyOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testHierarchy = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		stingyResourcesOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stingyResources = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});
		
		flatResultsOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				flatResults = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		collateFlatOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				collateFlatResults = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});
		
		includeHeaderOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				includeHeader = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});

		useNameInHeaderOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useNameInHeader = ((JCheckBoxMenuItem)(e.getSource())).getState();			
			}
		});
		optionsMenu.add(htmlOption);
		optionsMenu.add(executionOption);
		optionsMenu.add(annealingOption);
		optionsMenu.add(outputOption);
		optionsMenu.add(dosArgsOption);
		optionsMenu.add(useCmdOption);
		optionsMenu.add(fileOutputOption);
		optionsMenu.add(saveSeriesOption);
		optionsMenu.add(testHierarchyOption);
		optionsMenu.add(stingyResourcesOption);
		optionsMenu.add(flatResultsOption);
		optionsMenu.add(collateFlatOption);
		optionsMenu.add(includeHeaderOption);
		optionsMenu.add(useNameInHeaderOption);

		bar.add(optionsMenu);


		return bar;

	}

	/**
	 * A 1x1 grid makes the single centred label fill the panel.
	 */
	protected JComponent makeTextPanel(String text) {
		JPanel panel = new JPanel(false);
		JLabel filler = new JLabel(text);
		filler.setHorizontalAlignment(JLabel.CENTER);
		panel.setLayout(new GridLayout(1, 1));
		panel.add(filler);
		return panel;
	}  


	//Close the dialog
	protected void closeButtonClicked() {
		setVisible(false);
	}

	/**
	 * Runs each time the dialog is shown and on every dataset change. Random organization is
	 * checked exactly when no meta-network is loaded; setSelected fires no ActionEvent, so the
	 * selector's enabled state is not changed here.
	 */
	private void populate() {
		IMetaMatrixSeries metaMatrixSeries = oraController.getDatasetModel().getMetaMatrixSeries();
		inputSelector.populate(metaMatrixSeries);
		useRandomOrgCheck.setSelected(metaMatrixSeries.isEmpty());
	}


	/**
	 * Different main panels per tab.
	 */
	private static enum MainTabs {
		SINGLE_RUN("Single Run"),
		SIMULATIONS("Simulations"),
		OPTIONS("Options"),
		LOG("Log");

		String title;
		MainTabs(String title) {
			this.title = title;
		}

		public String toString() {
			return this.title;
		}
	};


	protected void setDefaultBounds() {
		this.setBounds(0, 0, 400, 600);
	}

	/**
	 * Repopulates on every show, so the selector reflects the dataset model at that moment.
	 */
	public  void setVisible(boolean showing) {
		if (showing) {
			populate();
		}
		super.setVisible(showing);
	}
	/**
	 * A given meta-network is preselected and random generation turned off; null turns random
	 * generation on.
	 */
	public void setVisible(boolean showing, MetaMatrix metaMatrix) {
		setVisible(showing);
		if (metaMatrix != null) {
			inputSelector.setSelectedMetaMatrix(metaMatrix);
			useRandomOrgCheck.setSelected(false);
		} else {
			useRandomOrgCheck.setSelected(true);
		}
	}
	

	public void setActiveTaskLimit(String s) {
		System.out.println("activeTaskLimit = " + s);
		activeTaskLimit = s;
	}
	public int getTaskLimit() {
		return Integer.parseInt(activeTaskLimit);
	}

	public void setActiveName(String s) {
		activeName = s;
	}
	public String getActiveName() {
		return activeName;
	}

	public void setActiveCycle(String s) {
		activeCycle = s;
	}
	public int getCycle() {
		return Integer.parseInt(activeCycle);
	}

	public MetaMatrixAndDoubleGraphSelector getInputSelector() {
		return inputSelector;
	}

	private boolean isUseRandomOrg() {
		return useRandomOrgCheck.isSelected();
	}

	/**
	 * Also used as the name prefix for meta-networks parsed from run output.
	 */
	public String getMetaMatrixName() {
		return isUseRandomOrg() ? "Random" : inputSelector.getSelectedMetaMatrix().getId();
	}

	/**
	 * Returns null when nothing is selected instead of throwing.
	 */
	public String getNetworkGraphName() {
		if( inputSelector.getSelectedGraph() == null ) {
			return null;
		}
		return inputSelector.getSelectedGraph().getId();
	}

	public String getResourceGraphName() {
		if( inputSelector.getSelectedSecondGraph() == null ) {
			return null;
		} 
		return inputSelector.getSelectedSecondGraph().getId();
	}

	/**
	 * Status label, progress bar and stop button; the overridden setVisible hides only the bar and
	 * button, so the status text stays visible between runs.
	 */
	class StatusProgressTray extends JPanel {

		private final JLabel progressNote;
		private final JProgressBar progressBar;
		private final JButton stopButton;
		public StatusProgressTray() {
			progressNote = new JLabel();
			progressBar = new JProgressBar();
			stopButton = new JButton("Stop");
			add(WindowUtils.wrapRight(progressNote, progressBar, stopButton));
			this.setVisible(false);
		}

		public void setStatus(String statusString) {
			progressNote.setText("Status: " + statusString);
		}

		public void setStopListener(ActionListener actionListener) {
			stopButton.addActionListener(actionListener);
		}

		/**
		 * The bar stays indeterminate until update receives a positive value.
		 */
		public void start() {
			this.setVisible(true);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setIndeterminate(true);
		}

		public void stop() {
			this.setVisible(false);
			progressBar.setIndeterminate(false);
		}

		public void update(int p) {
			// Zero or negative progress leaves the bar as it is.
			if (p > 0) {
				progressBar.setIndeterminate(false);
				progressBar.setValue(p);
			}
		}

		public void setVisible(boolean visible) {
			progressBar.setVisible(visible);
			stopButton.setVisible(visible);
		}
	}

	/**
	 * Runs the prepared command lines one after another off the event thread, copies each
	 * process's output into its file and feeds annealing lines to the execution dialog. done()
	 * then reports the outcome and, on success, parses the output files.
	 */
	class Worker extends SwingWorker<Void, String> {
		private String[] cmdArray;
		private String[] taskLimitArray;
		private String[] namesArray;
		private String[] cycleArray;
		private OrgAheadExecution exec;
		private OrgAheadDialog model;
		private File[] outFile;

		public Worker(String [] cmdArray, String [] taskLimitArray, String [] cycleArray, String [] namesArray, OrgAheadDialog model, OrgAheadExecution exec, File [] outFile) {
			this.cmdArray = cmdArray;
			this.taskLimitArray = taskLimitArray;
			this.cycleArray = cycleArray;
			this.namesArray = namesArray;
			this.model = model;
			this.exec = exec;
			// The file array is copied, while the other arrays are kept by reference.
			this.outFile = outFile.clone();
		}

		@Override
		protected Void doInBackground() throws Exception {
			Runtime rt = Runtime.getRuntime();
			BufferedReader buf;
			PrintStream out;

			String [] fields;
			String curLine;
			
			// After cancellation no further command starts; isCancelled is checked before each
			// one.
			for (int k=0; k < cmdArray.length && ! isCancelled(); k++) {
				// Set before each launch so that getActiveName, getTaskLimit and getCycle describe
				// the run in progress.
				model.setActiveName(namesArray[k]);
				model.setActiveTaskLimit( taskLimitArray[k] );
				model.setActiveCycle( cycleArray[k] );

				model.log( "cmd: " + cmdArray[k] );
				System.out.println(cmdArray[k]);
				Process p = rt.exec(cmdArray[k]);
				buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
				out = new PrintStream( outFile[k] );
				String temp = "";
				String slope = "";
				String x = "";
				String y = "";
				String stepInfo = "";
				boolean accept = true;
				// Reads until end of output, or, while showExecutionDialog is on, until the
				// execution dialog's stopFlag is set. Every line is written to the output file
				// before it is parsed.
				while( ((curLine=buf.readLine()) != null) && !( showExecutionDialog && exec.stopFlag ) ) {
					fields = curLine.split("\\s+");
					out.println(curLine);
					// Annealing parse: "SIMULATION" resets the dialog and takes the run number
					// from the third field. A step token of two or more digits ending in ":" (say
					// "12:") stores "12" and moves the last x into slope. "TEMP:" stores the
					// temperature, and "Relative" takes the first five characters of its third
					// field as x. A "Move" line records Accepted or Failed and appends
					// "step,slope,x,accept,temp".
					if (showExecutionDialog && showAnnealing) {
						if( fields.length >= 3) {
							if( fields[0].equals("SIMULATION")) {
								execution.clear();
								execution.simulationRun = Integer.parseInt(fields[2]);
								continue;
							}
							if( fields[0].matches("[0-9][0-9]+:")) {
								if( debugExec )
									System.out.println( fields[0]);
								stepInfo = fields[0].substring(0, fields[0].length()-1);
								slope = x;
								continue;
							}
							if( fields[1].equals("TEMP:")) {
								temp = fields[2];
								continue;
							}
							if( fields[0].equals("Relative")) {
								x = fields[2].substring(0,5);
								continue;
							}
							if( fields[1].equals("Move")) {
								if( fields[2].equals("Accepted")) {
									accept = true;
								}
								if( fields[2].equals("Failed")) {
									accept = false;
								}
								exec.appendText( stepInfo + "," + slope + "," + x + "," + Boolean.toString(accept) + "," + temp ,true);		  	
								
							}
						} 
					}
				}
				// The published text is not consumed, since no process override exists here.
				publish(namesArray[k] + " complete");
				out.close();
			}
			return null;
		}

		/**
		 * Runs on the event thread. get() rethrows any exception from doInBackground, so a failed
		 * run reports "failed" and skips meta-network creation.
		 */
		@Override
		protected void done() {

			if (isCancelled()) {
				statusTray.setStatus("cancelled"); 
			} else {
				try {
					get();
				} catch (Exception e) {
					e.printStackTrace();
					statusTray.setStatus("failed");
					return;
				}
				createMetaNetworksFromOutputFiles(outFile);
				statusTray.setStatus("completed successfully");
			}
		}
	}

}
