/*
 * Runs a chosen diffusion simulation for a set number of periods on a background progress task
 * and, when generateMeasures is set, writes CSV files of per-period graph, node and motif results
 * plus end-of-run network, node and motif measures under the user's home directory. rapidSim
 * starts the task. Its rapidSimCompute opens the over-time streams, counts motifs on the starting
 * network, steps the simulation while appending one entry per period, closes the streams and then
 * writes the end measures. Every file is opened through getPrintStream, which appends a shared
 * counter to its name. The nested panel supplies the simulation, resistance, period count and
 * condition number, and the static mergeFiles joins one-row result files that share a counter
 * suffix.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Algorithms.MeasureValue;
import edu.cmu.casos.dll.Algorithms.NodeSetValue;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.Motifs;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.simulation.AbstractSimulation;
import edu.cmu.casos.visualizer.simulation.AbstractSimulation.MeasureRecord;
import edu.cmu.casos.visualizer.simulation.DiseaseSimulation;
import edu.cmu.casos.visualizer.simulation.IdeasSimulation;
import edu.cmu.casos.visualizer.simulation.MicroSimulationDialog;
import edu.cmu.casos.visualizer.simulation.MoneySimulation;
import edu.cmu.casos.visualizer.simulation.TechnologySimulation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

/**
 * Adds a third page of run controls to the micro-simulation dialog and exports measures to files;
 * the fields below hold per-run state that rapidSimCompute resets when it starts.
 */
public class MicroSimCreateAndAnalyzeDialog extends MicroSimulationDialog {
	/**
	 * The third page; rapidSimCompute reads the condition number and the transmission resistance
	 * from it.
	 */
	private SimulationControlsModPanel moreControls;
	/**
	 * Copied from the condition spinner at the start of each run; it is the first column of every
	 * data row and the prefix of every file name.
	 */
	private int conditionNumber = 1;
	/**
	 * Cleared at the start of each run and set by pause; read once per period.
	 */
	private boolean stop = false;

	public MicroSimCreateAndAnalyzeDialog(CasosFrame p, PreferencesModel r,
			MetaMatrix currentMetaMatrix, OraController oraController) {
		super(p, r, currentMetaMatrix, oraController);
	}

	/**
	 * The panels are added to panelsList in the order the pages are shown: network choice, source
	 * nodes, then the run controls.
	 */
	protected void setupSubPanels() {
		networkSelectPanel = new MicroSimulationDialog.IntroPanel();
		nodeSelectPanel = new MicroSimulationDialog.NodeSelectPanel();
		moreControls = new SimulationControlsModPanel();

		panelsList = new ArrayList<MicroSimulationDialog.SubSimulationPanel>();
		panelsList.add(networkSelectPanel);
		panelsList.add(nodeSelectPanel);
		panelsList.add(moreControls);

		// The cancel listener is wired only when cancelButton already exists at this point;
		// cancelling hides the dialog and calls toggle(false).
		if (cancelButton != null) {
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					toggle(false);
				}
			});
		}
	}

	/**
	 * Kept in a field so rapidSimCompute, running on the task's background thread, can post notes
	 * and messages to it; rapidSim must create it before rapidSimCompute runs.
	 */
	private UI_SimpleProgressTask<MicroSimulationDialog, Object> task;
	/**
	 * Gates every file-writing step in rapidSimCompute; when false a run only steps the simulation
	 * and exports the dynamic meta-network.
	 */
	private boolean generateMeasures = false;
	/**
	 * Suffix that getPrintStream appends to each file name; reset to 1 per run, so a later run
	 * that opens files in the same order produces the same names and FileOutputStream replaces the
	 * earlier files.
	 */
	private int counter = 1;

	/**
	 * Wraps rapidSimCompute in a progress task: execute starts it in the background and setVisible
	 * shows the progress window. done does nothing, so results leave the run only through the
	 * written files and the exported dynamic meta-network.
	 */
	protected void rapidSim(final int periods) {
		task = new UI_SimpleProgressTask<MicroSimulationDialog, Object>(this,
				"Ora is Running", "Running...") {
			@Override
			protected MicroSimulationDialog doInBackground() {
				rapidSimCompute(periods);
				return null;
			}

			@Override
			protected void done() {
				// do nothing
			}
		};
		task.execute();
		task.setVisible(true);
	}

	public void pause() {
		stop = true;
	}

	/**
	 * The order of steps matters: the motif maps must be filled before the period loop because
	 * printMotifLevel reads them every period, and the over-time streams must be open before the
	 * loop appends to them and closed before the end measures run.
	 */
	protected void rapidSimCompute(final int periods) {
		stop = false;
		String typeOfSim = simulation.getSimulationType();
		String topology = matrix.getId();
		this.counter = 1;
		// Read once, so every file of a run shares the same condition number even if the spinner
		// changes mid-run.
		this.conditionNumber = this.moreControls.getConditionNumber();
		if (generateMeasures) {
			try {
				setupOverTimePrintStreams(typeOfSim, topology, periods);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The starting motif counts come from graph 0 of frankenMatrix and also fill the maps
			// later used by printMotifLevel.
			createFrankenMatrix();
			computeMotifMeasures(frankenMatrix.getGraph(0), frankenMatrix, typeOfSim, topology);
		}

		// All setters run before colorInit. Resistance is narrowed from the spinner's double to
		// float, and the source nodes come from the node-selection page.
		simulation.setMatrices(matrix, frankenMatrix);
		simulation.setColorNodes(false);
		simulation.setViewModel(viewModel);
		simulation.setTransmissionResistance((float) moreControls.getResistance());
		simulation.setSourceNodes(nodeSelectPanel.getSources());
		simulation.colorInit();

		// Each period stepForwardMod returns one MeasureRecord. From it the loop appends one
		// column to each of the 5 graph-level files, one row to each of the 5 node-level files and
		// one column to each of the 30 motif files.
		for (int i = 0; i < periods; i++) {
			task.setNote("Computing period " + i);
			MeasureRecord simResults = simulation.stepForwardMod();

			if (generateMeasures) {
				printGraphLevel(simResults, typeOfSim, topology,
						frankenMatrix.getNodeCount());
			}
			
			if (generateMeasures) {
				printNodeLevel(simResults, typeOfSim, topology, frankenMatrix.getNodeCount());
			}
			
			if (generateMeasures) {
				printMotifLevel(simResults);
			}

			if (stop) {
			}
		}

		// The export runs after all periods, so the dynamic meta-network holds the whole run; the
		// task is passed so the export can report progress.
		task.setNote("Creating Dynamic Meta-Network");
		DynamicMetaNetwork ora = simulation.exportToOraDynamic(oraController,
				task);
		task.setMessage("Done Exporting");
		
		// Closing flushes the over-time files. The end-of-run files that follow are each opened
		// and closed inside save.
		if (generateMeasures) {
			closeOverTimePrintStreams();
		}

		if (generateMeasures) {
			// Writes network-level and node-level measures for graph 0 and for the utilized graph
			// of frankenMatrix.
			computeMeasures(ora, frankenMatrix);
		}
		
		if (generateMeasures) {
			// Both branches copy the utilized graph into a temporary meta-matrix. For
			// IdeasSimulation only the counts already held in the motif maps are written, so the
			// file reports the motifs found on the starting network. Other simulations recount
			// motifs on the utilized graph, which also replaces the maps.
			if (simulation instanceof IdeasSimulation) {
				Graph g = frankenMatrix.getGraph(AbstractSimulation.utilizedID);
				MetaMatrix temporaryMetaMatrix = this.getMetaMatrixCopy(g, frankenMatrix);
				printMotifMeasures(temporaryMetaMatrix.getGraph(AbstractSimulation.utilizedID), temporaryMetaMatrix, typeOfSim, topology);
			} else {
				Graph g = frankenMatrix.getGraph(AbstractSimulation.utilizedID);
				MetaMatrix temporaryMetaMatrix = this.getMetaMatrixCopy(g, frankenMatrix);
				computeMotifMeasures(temporaryMetaMatrix.getGraph(AbstractSimulation.utilizedID), temporaryMetaMatrix, typeOfSim, topology);
			}
		}
	}

	/**
	 * Graph-level over-time streams, in the same order as ids and as the five values
	 * printGraphLevel writes.
	 */
	private PrintStream[] streams = new PrintStream[5];
	/**
	 * Node-level over-time streams, indexed like nodestreamids and the five values printNodeLevel
	 * writes per node.
	 */
	private PrintStream[] nodestreams = new PrintStream[5];
	/**
	 * Two slots per motif group: slot 2k gets the hit fraction and 2k+1 the covered fraction. With
	 * k running isolates 0, triads 1, cycles 2–4, stars 5–7, cliques 8–10 and chains 11–14, the
	 * last slot is 2·14+1 = 29, so 30 slots fit exactly.
	 */
	private PrintStream[] motifstreams = new PrintStream[30];
	/**
	 * File-name parts for the node-level streams; the order must match the columns printed in
	 * printNodeLevel.
	 */
	private String[] nodestreamids = { "WasFlowReceived", "HowMuchFlowWasReceived", 
			"WasStateChanged", "HowMuchFlowWasSent", "WasFlowSent" };
	/**
	 * File-name parts for the graph-level streams: current receivers, current senders, total
	 * receivers, total senders and total holders, matching streams[0] to streams[4].
	 */
	private String[] ids = { AbstractSimulation.currentReceiversID,
			AbstractSimulation.currentSendersID,
			AbstractSimulation.totalReceiversID,
			AbstractSimulation.totalSenderID,
			AbstractSimulation.totalHaveID
	};
   /**
    * File-name parts for the motif streams, two per size and family in the same order as the index
    * sequence in printMotifLevel.
    */
   private String[] motifids = { "IsolatesHit", "IsolatesCovered", 
		   "TriadsHit", "TriadsCovered",
		   "CyclesSize4Hit", "CyclesSize4Covered", "CyclesSize5Hit", "CyclesSize5Covered", "CyclesSize6Hit", "CyclesSize6Covered",
		   "StarsSize4Hit", "StarsSize4Covered", "StarsSize5Hit", "StarsSize5Covered", "StarsSize6Hit", "StarsSize6Covered",
		   "CliquesSize4Hit", "CliquesSize4Covered", "CliquesSize5Hit", "CliquesSize5Covered", "CliquesSize6Hit", "CliquesSize6Covered",
		   "ChainsSize3Hit", "ChainsSize3Covered", "ChainsSize4Hit", "ChainsSize4Covered", "ChainsSize5Hit", "ChainsSize5Covered", "ChainsSize6Hit", "ChainsSize6Covered"
   };

	/**
	 * Each map is keyed by motif size, and each list entry holds the member nodes of one motif
	 * found. computeMotifMeasures fills them, and printMotifLevel and printMotifMeasures only read
	 * them, so those readers would dereference null if they ran first.
	 */
	private Map<Integer, List<OrgNode[]>> isolateMap;
	private Map<Integer, List<OrgNode[]>> triadMap;
	private Map<Integer, List<OrgNode[]>> cyclesMap;
	private Map<Integer, List<OrgNode[]>> chainMap;
	private Map<Integer, List<OrgNode[]>> cliqueMap;
	private Map<Integer, List<OrgNode[]>> starMap;

	/**
	 * Inserts "_" plus the counter before the last four characters; with counter 3,
	 * ".../2_net_Ideas_OverTime_x.csv" becomes ".../2_net_Ideas_OverTime_x_3.csv". The name must
	 * end in a four-character extension such as ".csv", and a string under four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private PrintStream getPrintStream(String string) throws FileNotFoundException {
		int len = string.length();
		String extension = string.substring(len - 4);
		String filename = string.substring(0, len - 4) + "_" + counter
				+ extension;
		File f = new File(filename);
		FileOutputStream fos = new FileOutputStream(f);
		PrintStream stream = new PrintStream(fos);
		// The counter moves only after the file opened; when FileOutputStream throws, the number
		// is reused for the next file.
		counter++;
		return stream;
	}
	
	/**
	 * Opens, in this order, the 5 graph-level, 30 motif and 5 node-level files. With counter reset
	 * to 1 they get suffixes 1–5, 6–35 and 36–40. For condition 2, topology "net" and type "Ideas"
	 * the base is "<home>/2_net_Ideas_OverTime".
	 */
	public void setupOverTimePrintStreams(String typeOfSim, String topology,
			int numPeriods) throws FileNotFoundException {

		String basePath = "" + OraConstants.USER_HOME_DIRECTORY + OraConstants.FILE_SEPARATOR + this.conditionNumber + "_" + topology + "_" + typeOfSim + "_OverTime";

		// Graph Level Measures
		for (int row = 0; row < ids.length; row++) {
			String id = ids[row];
			String filePath = basePath + "_" + id + ".csv";
			PrintStream ps = getPrintStream(filePath);
			streams[row] = ps;
			// Print Header
			ps.print("Condition Number,Topology,Flow");
			for (int j = 1; j <= numPeriods; j++) {
				ps.print(",Period #" + j);
			}
			ps.println();
			// The data row is started but left open with no newline, so each printGraphLevel call
			// appends one period column to it.
			ps.print("" + this.conditionNumber + "," + topology + "," + typeOfSim);
		}
		
		//Motif Measures
		for (int row = 0; row < this.motifids.length; row++) {
			String id = this.motifids[row];
			String filePath = basePath + "_Motifs_" + id + ".csv";
			PrintStream ps = getPrintStream(filePath);
			motifstreams[row] = ps;
			
			//Header
			ps.print("Condition Number,Topology,Flow");
			for (int j = 1; j <= numPeriods; j++) {
				ps.print(",Period #" + j);
			}
			ps.println();
			
			// Left open like the graph-level row so printForMotif can append one column per
			// period.
			ps.print("" + this.conditionNumber + "," + topology + "," + typeOfSim);
		}
		

		// Node-level files are laid out the other way round: node ids are the columns, and
		// printNodeLevel writes one full row per period, so no row is started here.
		String filePathNodeLevelBase = basePath + "_NodeLevel";
		// Node Level Measures
		for (int row = 0; row < this.nodestreamids.length; row++) {
			String id = this.nodestreamids[row];
			String filePath = filePathNodeLevelBase + "_" + id + ".csv";
			PrintStream ps = getPrintStream(filePath);
			nodestreams[row] = ps;
			// Print Header
			ps.print("Condition Number,Topology,Flow");
			for (OrgNode node : this.frankenMatrix.getAllNodes()) {
				ps.print("," + node.getId());
			}
			ps.println();
		}
	}

	/**
	 * Writes one row per node-level file for this period. Each node gets a column in getAllNodes
	 * order, so columns match the header only while that order is unchanged since
	 * setupOverTimePrintStreams. Edge counts in simResults.graph give the received and sent
	 * amounts. When that graph is null every node reports false and 0.
	 */
	public void printNodeLevel(MeasureRecord simResults, String typeOfSim,
			String topology, int numNodes) {
		nodestreams[0].print(this.conditionNumber + "," + topology + "," + typeOfSim);
		nodestreams[1].print(this.conditionNumber + "," + topology + "," + typeOfSim);
		nodestreams[2].print(this.conditionNumber + "," + topology + "," + typeOfSim);
		nodestreams[3].print(this.conditionNumber + "," + topology + "," + typeOfSim);
		nodestreams[4].print(this.conditionNumber + "," + topology + "," + typeOfSim);

		for (OrgNode node : this.frankenMatrix.getAllNodes()) {
			boolean wasFlowReceived = false;
			int howMuchFlowWasReceived = 0;
			boolean wasStateChanged = false;
			int howMuchFlowWasSent = 0;
			boolean wasFlowSent = false;
			if (simResults.graph != null) {
				List incoming = simResults.graph.getIncomingEdges(node);
				List outgoing = simResults.graph.getOutgoingEdges(node);

				boolean hasCurrentStuffNow = simResults.nodesThatHaveStuff
						.contains(node);
				boolean hasCurrentStuffPreviously = simResults.nodesThatPreviouslyHadStuff
						.contains(node);

				wasFlowReceived = incoming.size() > 0;
				howMuchFlowWasReceived = incoming.size();
				// XOR marks a change in either direction: a node that held stuff last period but
				// not now gives true, and one that holds it in both gives false.
				wasStateChanged = hasCurrentStuffNow ^ hasCurrentStuffPreviously;
				
				howMuchFlowWasSent = outgoing.size();
				wasFlowSent = outgoing.size() > 0;
			}
			nodestreams[0].print("," + wasFlowReceived);
			nodestreams[1].print("," + howMuchFlowWasReceived);
			nodestreams[2].print("," + wasStateChanged);
			nodestreams[3].print("," + howMuchFlowWasSent);
			nodestreams[4].print("," + wasFlowSent);
			
		}
		nodestreams[0].println();
		nodestreams[1].println();
		nodestreams[2].println();
		nodestreams[3].println();
		nodestreams[4].println();
	}

	/**
	 * hit is the share of motifs with at least one member holding stuff, and covered is the share
	 * with every member holding it. Example: 4 triads, one with 1 of 3 members holding and one
	 * with 3 of 3, gives hit 2/4 = 0.5 and covered 1/4 = 0.25.
	 */
	private void printForMotif(List<OrgNode[]> motifList, MeasureRecord simResults, int index) {
		int hit = 0;
		int covered = 0;
		// A null list keeps total at 1, so 0.0 is written instead of dividing by zero. An empty
		// list sets total to 0, and the double division then yields NaN.
		int total = 1;
		if (motifList != null) {
			total = motifList.size();
			for (OrgNode[] motif : motifList) {
				int hitInThisMotif = 0;
				for (int i = 0; i < motif.length; i++) {
					if (simResults.nodesThatHaveStuff.contains(motif[i])) {
						hitInThisMotif++;
					}
				}
				
				if (hitInThisMotif != 0) {
					hit++;
				}
				
				if (hitInThisMotif == motif.length) {
					covered++;
				}
			}
		}
		this.motifstreams[2*index].print("," + ((double) hit) / (double) total);
		this.motifstreams[2*index+1].print("," + ((double) covered) / (double) total);
	}
	
	/**
	 * index advances once per motif size, so it must step 0 through 14 in the same family order as
	 * motifids. The isolate and triad maps are read under keys 1 and 3.
	 */
	public void printMotifLevel(MeasureRecord simResults) {
		// Isolates
		int index = 0;
		List<OrgNode[]> motifList = this.isolateMap.get(1);
		printForMotif(motifList, simResults, index);
		index++;
		
		
		// Triads
		motifList = this.triadMap.get(3);
		printForMotif(motifList, simResults, index);
		
		//Cycles: Size 4-6
		for (int i = 4; i <= 6; i++) {
			motifList = this.cyclesMap.get(i);
			index++;
			printForMotif(motifList, simResults, index);
		}
		
		//Stars: Size 4-6
		for (int i = 4; i <= 6; i++) {
			motifList = this.starMap.get(i);
			index++;
			printForMotif(motifList, simResults, index);
		}

		//Cliques: Size 4-6
		for (int i = 4; i <= 6; i++) {
			motifList = this.cliqueMap.get(i);
			index++;
			printForMotif(motifList, simResults, index);
		}

		//Chains: Size 3-6
		for (int i = 3; i <= 6; i++) {
			motifList = this.chainMap.get(i);
			index++;
			printForMotif(motifList, simResults, index);
		}
	}

	/**
	 * Each value is a set size divided by numNodes and appended to the open row of its stream; 3
	 * current receivers among 20 nodes writes ",0.15". A numNodes of 0 makes the float division
	 * produce NaN or Infinity.
	 */
	public void printGraphLevel(MeasureRecord simResults, String typeOfSim,
			String topology, int numNodes) {
		// Current Received, Current Sent, Total Received, Total Sent, Total
		// Have

		// Current Received
		float value = (float) simResults.nodesThatReceivedStuff.size()
				/ (float) numNodes;
		streams[0].print("," + value);

		// Current Sent
		value = (float) simResults.nodesThatSentStuff.size()
				/ (float) numNodes;
		streams[1].print("," + value);

		// Total Received
		value = (float) simResults.totalNodesThatHaveReceived.size()
				/ (float) numNodes;
		streams[2].print("," + value);

		// Total Sent
		value = (float) simResults.totalNodesThatHaveSent.size()
				/ (float) numNodes;
		streams[3].print("," + value);

		// Total Have
		value = (float) simResults.nodesThatHaveStuff.size()
				/ (float) numNodes;
		streams[4].print("," + value);

	}

	/**
	 * Requires setupOverTimePrintStreams to have filled all three arrays; a null slot throws
	 * NullPointerException here.
	 */
	public void closeOverTimePrintStreams() {
		for (int i = 0; i < streams.length; i++) {
			streams[i].close();
		}

		for (int i = 0; i < nodestreams.length; i++) {
			nodestreams[i].close();
		}
		
		for (int i = 0; i < motifstreams.length; i++) {
			motifstreams[i].close();
		}
	}

	/**
	 * Runs the network-level and node-level measures on graph 0 and on the utilized graph; each
	 * call writes its own files under that graph's id.
	 */
	private void computeMeasures(DynamicMetaNetwork ora, MetaMatrix currentMetaMatrix) {

		// Graph Level Measures
		Graph total = currentMetaMatrix.getGraph(0);
		Graph currentFlowGraph = currentMetaMatrix
				.getGraph(AbstractSimulation.utilizedID);

		computeGraphLevelMeasures(total, ora);
		computeGraphLevelMeasures(currentFlowGraph, ora);

		// Node Level Measures
		computeNodeLevelMeasures(total, currentMetaMatrix, ora);
		computeNodeLevelMeasures(currentFlowGraph, currentMetaMatrix, ora);

	}

	/**
	 * Builds a meta-matrix that shares the original's nodesets and starts with g as its only
	 * network. It then calls getOrCreateNetwork for every network id of the original, linked to
	 * the copy's nodesets with the same ids, so measures run against a matrix that has every id.
	 */
	private MetaMatrix getMetaMatrixCopy(Graph g, MetaMatrix currentMetaMatrix) {
		MetaMatrix temporaryMetaMatrix = new MetaMatrix(currentMetaMatrix,
				currentMetaMatrix.getNodesets(), Arrays.asList(g));

		for (Graph graph2 : currentMetaMatrix.getNetworks()) {
			Nodeset nodeset1 = temporaryMetaMatrix.getNodeset(graph2
					.getSourceNodeset().getId());
			Nodeset nodeset2 = temporaryMetaMatrix.getNodeset(graph2
					.getTargetNodeset().getId());
			temporaryMetaMatrix.getOrCreateNetwork(graph2.getId(), nodeset1,
					nodeset2);
		}
		return temporaryMetaMatrix;
	}

	/**
	 * For each of six node measures, the graph is copied into a temporary meta-matrix, measured
	 * and scaled, and the per-nodeset values are flattened into id and value lists. The lists are
	 * saved as one file per measure, with node ids as header columns and the values as the single
	 * row. The mean and standard deviation of each measure are collected into one summary file.
	 */
	private void computeNodeLevelMeasures(Graph total,
			MetaMatrix currentMetaMatrix, DynamicMetaNetwork ora) {
		String[] measures = new String[] { "totalDegreeCentrality",
				"betweennessCentrality", "closenessCentrality",
				"eigenvectorCentrality", "simmelianTies",
				"clusteringCoefficient" };

		MetaMatrix temporaryMetaMatrix = getMetaMatrixCopy(total,
				currentMetaMatrix);

		// File names follow "<home>/<condition>_<ora id>_<flow>_<graph id>_NodeLevel", then
		// "_<measure>.csv" and a counter suffix from getPrintStream.
		String baseFileName = OraConstants.USER_HOME_DIRECTORY
				+ OraConstants.FILE_SEPARATOR + this.conditionNumber + "_"
				+ ora.getId() + "_" + ora.getPropertyValue(AbstractSimulation.flowID) + "_"
				+ total.getId() + "_NodeLevel";

		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		for (int i = 0; i < measures.length; i++) {
			String measure = measures[i];
			List<String> nodeids = new ArrayList<String>();
			List<String> nodevalues = new ArrayList<String>();
			MeasureValue v = Measures.computeMeasure(temporaryMetaMatrix,
					measure);
			v.scale();
			NodeSetValue[] nodeLevel = v.nodeLevel;
			List<Double> vlist = new ArrayList<Double>();
			for (int j = 0; j < nodeLevel.length; j++) {
				NodeSetValue set = nodeLevel[j];
				for (int j2 = 0; j2 < set.values.length; j2++) {
					float m = set.values[j2];
					// nodeids and nodevalues are new for each measure, so each measure's
					// file contains only that measure's rows.
					nodeids.add(set.ids[j2] + "");
					nodevalues.add(set.values[j2] + "");
					vlist.add((double) m);
				}
			}

			// For the values 1, 2 and 3, the mean is 2 and the standard deviation is sqrt(2/3) ≈
			// 0.816.
			double mean = mean(vlist);
			double stddev = stddev(vlist, mean);

			names.add(measure + " mean");
			names.add(measure + " stddev");
			values.add(mean + "");
			values.add(stddev + "");

			try {
				String filename = baseFileName + "_" + measure + ".csv";
				save(this.conditionNumber, ora.getId(), ora.getPropertyValue(AbstractSimulation.flowID),
						nodeids, nodevalues, filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

		try {
			String filename = baseFileName + "_" + "All_MeansAndStandardDeviations" + ".csv";
			save(this.conditionNumber, ora.getId(), ora.getPropertyValue(AbstractSimulation.flowID),
					names, values, filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes motif counts from the maps as they stand, without recounting, so the numbers describe
	 * the network passed to the latest computeMotifMeasures call rather than graph. Sizes with no
	 * entry write 0.
	 */
	private void printMotifMeasures(Graph graph, MetaMatrix mm, String typeOfSim, String topology) {
		
		String baseFileName = OraConstants.USER_HOME_DIRECTORY
				+ OraConstants.FILE_SEPARATOR + this.conditionNumber + "_"
				+ topology + "_" + typeOfSim + "_"
				+ graph.getId() + "_Motifs";

		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		
		String m = "Isolates";
		names.add(m);
		int total = 0;
		if (this.isolateMap.get(1) != null) {
			total = this.isolateMap.get(1).size();
		}
		values.add(""+total);
		
		m = "Triads";
		names.add(m);
		total = 0;
		if (this.triadMap.get(3) != null) {
			total = this.triadMap.get(3).size();
		}
		values.add(""+total);
		
		for (int i = 4; i <= 6; i++) {
			m = "Cycles: Size " + i;
			names.add(m);
			if (this.cyclesMap.get(i) != null) {
				total = this.cyclesMap.get(i).size();
				values.add(""+total);
			} else {
				values.add("0");
			}
		}
		
		for (int i = 4; i <= 6; i++) {
			m = "Stars: Size " + i;
			names.add(m);
			total = 0;
			if (this.starMap.get(i) != null) {
				total = this.starMap.get(i).size();
			}
			values.add(""+total);
		}
		
		for (int i = 4; i <= 6; i++) {
			m = "Cliques: Size " + i;
			names.add(m);
			total = 0;
			if (this.cliqueMap.get(i) != null) {
				total = this.cliqueMap.get(i).size();
			}
			values.add(""+total);
		}
		
		for (int i = 3; i <= 6; i++) {
			m = "Chains: Size " + i;
			names.add(m);
			total = 0;
			if (this.chainMap.get(i) != null) {
				total = this.chainMap.get(i).size();
			}
			values.add(""+total);
		}
		
		try {
			String filename = baseFileName + ".csv";
			save(this.conditionNumber, topology, typeOfSim,
					names, values, filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Recounts every motif family on mm through Motifs, stores the maps for later per-period reads
	 * and writes one row of counts: isolates, triads, cycles of sizes 4–6, stars of sizes 4–6,
	 * cliques of sizes 4–6 and chains of sizes 3–6, which makes 15 columns.
	 */
	private void computeMotifMeasures(Graph graph, MetaMatrix mm, String typeOfSim, String topology) {
		// Prints the node and edge counts of the matrix being searched to standard output.
		System.out.println("Nodes: " + mm.getNodeCount() + " Edges: " + mm.getEdgeCount());
		String baseFileName = OraConstants.USER_HOME_DIRECTORY
				+ OraConstants.FILE_SEPARATOR + this.conditionNumber + "_"
				+ topology + "_" + typeOfSim + "_"
				+ graph.getId() + "_Motifs";

		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		
		int total = 0;
		
		String m = "Isolates";
		names.add(m);
		this.isolateMap = Motifs.getIsolates(mm);
		total = 0;
		if (this.isolateMap.get(1) != null) {
			total = this.isolateMap.get(1).size();
		}
		values.add(""+total);
		
		m = "Triads";
		names.add(m);
		this.triadMap = Motifs.getTriads(mm);
		total = 0;
		if (this.triadMap.get(3) != null) {
			total = this.triadMap.get(3).size();
		}
		values.add(""+total);
		
		if (this.cyclesMap != null) {
			this.cyclesMap.clear();
		}
		// The cycle and clique searches are capped at size 6, and the star search covers sizes 4
		// to 6; only those sizes are reported below.
		this.cyclesMap = Motifs.getCycles(mm, 6);
		for (int i = 4; i <= 6; i++) {
			m = "Cycles: Size " + i;
			names.add(m);
			if (this.cyclesMap.get(i) != null) {
				total = this.cyclesMap.get(i).size();
				values.add(""+total);
			} else {
				values.add("0");
			}
		}
		
		if (this.starMap != null) {
			this.starMap.clear();
		}
		this.starMap = Motifs.getStars(mm, 4, 6);
		for (int i = 4; i <= 6; i++) {
			m = "Stars: Size " + i;
			names.add(m);
			total = 0;
			if (this.starMap.get(i) != null) {
				total = this.starMap.get(i).size();
			}
			values.add(""+total);
		}
		
		if (this.cliqueMap != null) {
			this.cliqueMap.clear();
		}
		this.cliqueMap = Motifs.getCliques(mm, 6);
		for (int i = 4; i <= 6; i++) {
			m = "Cliques: Size " + i;
			names.add(m);
			total = 0;
			if (this.cliqueMap.get(i) != null) {
				total = this.cliqueMap.get(i).size();
			}
			values.add(""+total);
		}
		
		if (this.chainMap != null) {
			this.chainMap.clear();
		}
		this.chainMap = Motifs.getChains(mm, 6);
		for (int i = 3; i <= 6; i++) {
			m = "Chains: Size " + i;
			names.add(m);
			total = 0;
			if (this.chainMap.get(i) != null) {
				total = this.chainMap.get(i).size();
			}
			values.add(""+total);
		}
		
		try {
			String filename = baseFileName + ".csv";
			save(this.conditionNumber, topology, typeOfSim,
					names, values, filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arithmetic mean; an empty list gives 0/0, which is NaN.
	 */
	private double mean(List<Double> vlist) {
		double sum = 0;
		for (int i = 0; i < vlist.size(); i++) {
			sum += vlist.get(i);
		}
		return sum / vlist.size();
	}

	/**
	 * Population standard deviation: it divides by the count n, not n−1.
	 */
	private double stddev(List<Double> vlist, double mean) {
		double sum = 0;
		for (Double double1 : vlist) {
			sum += ((double1 - mean) * (double1 - mean));
		}

		return Math.sqrt(sum / vlist.size());
	}

	/**
	 * Writes one file per graph with its node count, six scaled graph-level measures and a
	 * component count. The count is computed on the part of frankenMatrix restricted to this
	 * graph's source nodes and links. Size is taken from the source nodeset alone.
	 */
	private void computeGraphLevelMeasures(Graph total, DynamicMetaNetwork ora) {
		String[] measures = new String[] { "density",
				"totalDegreeCentralization", "clusteringCoefficient",
				"fragmentation", "averageDistance", "communicativeNeed" };
		// HashMap iteration sets the column order. save reads keySet and then values with no
		// change between them, and for a HashMap both iterate in the same order, so header and row
		// stay aligned.
		Map<String, String> data = new HashMap<String, String>();

		String filename = OraConstants.USER_HOME_DIRECTORY
				+ OraConstants.FILE_SEPARATOR + this.conditionNumber + "_"
				+ ora.getId() + "_" + ora.getPropertyValue(AbstractSimulation.flowID) + "_"
				+ total.getId() + "";

		int numberOfNodes = total.getSourceNodeset().getSize();
		data.put("size", "" + numberOfNodes);
		for (int i = 0; i < measures.length; i++) {
			String measure = measures[i];
			MeasureValue v = Measures.computeGraphMeasure(total, measure);
			v.scale();
			data.put(measure, "" + v.graphLevel);
		}

		MeasureValue componentCount = Algorithms.computeComponents(MetaMatrix.getSubMatrix(frankenMatrix, total.getSourceNodeset().getNodes(), total.getLinks()), true);
		data.put("ComponentCount", "" + componentCount.graphLevel);

		try {
			filename = filename + "_" + "NetworkLevelMeasures"+".csv";
			save(this.conditionNumber, ora.getId(), ora.getPropertyValue(AbstractSimulation.flowID),
					data, filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a header of the map's keys and a single row of its values, both after the condition,
	 * topology and flow columns. The row has no closing newline.
	 */
	private void save(int conditionNumber, String topology, String flow,
			Map<String, String> data, String filename) throws FileNotFoundException {
		PrintStream ps = getPrintStream(filename);
		ps.print("Condition Number,Topology,Flow");
		Set<String> keys = data.keySet();

		for (String string : keys) {
			ps.print("," + string);
		}
		ps.println();
		
		ps.print("" + conditionNumber + "," + topology + "," + flow);
		
		Collection<String> values = data.values();
		for (String string : values) {
			ps.print("," + string);
		}
		ps.close();
	}

	/**
	 * Pairs names and values by position, so callers must add them in the same order and number.
	 */
	private void save(int conditionNumber, String topology, String flow,
			List<String> names, List<String> values, String filename) throws FileNotFoundException {
		PrintStream ps = getPrintStream(filename);
		ps.print("Condition Number,Topology,Flow");
		
		for (String e : names) {
			ps.print("," + e);
		}
		ps.println();
		
		ps.print("" + conditionNumber + "," + topology + "," + flow);
		
		for (String value : values) {
			ps.print("," + value);
		}
		ps.close();
	}

	/**
	 * Third page of the dialog: the simulation choice, transmission resistance, period count,
	 * condition number and the button that starts a run.
	 */
	protected class SimulationControlsModPanel extends SubSimulationPanel {
		protected JPopupMenu toolsMenu;
		protected JLabel simulationSelectLabel = new JLabel(
				"Select a Simulation");
		protected JComboBox simulationSelect = new JComboBox();
		protected String ideas = "Diffusion of Ideas";
		protected String disease = "Diffusion of Disease";
		protected String money = "Dispersion of Money";
		protected String technology = "Adoption of Technology";
		protected JLabel resistanceLabel = new JLabel(
				"<html>Set Transmission Resistance.  </br>A value of 0.0 denotes perfect transmissions, meaning nodes will always take what is given to them.  A high resistance (max of 1.0) decreases the probability of a node accepting transmissions.</html>");
		protected JSpinner resistSpinner;
		protected SpinnerNumberModel resistModel;

		protected JLabel periodsLabel = new JLabel(
				"<html>Number of periods to run for.</html>");
		protected JSpinner numberOfPeriodsSpinner;
		protected SpinnerNumberModel periodsModel;

		protected JLabel conditionLabel = new JLabel(
				"<html>Condition Number</html>");
		protected JSpinner conditionSpinner;
		protected SpinnerNumberModel conditionModel;
		protected JButton generateButton;

		public SimulationControlsModPanel() {
			super();
			init();
		}

		/**
		 * The model was built with double arguments, so the spinner's value is a Double and the
		 * cast holds.
		 */
		public double getResistance() {
			return (Double) resistSpinner.getValue();
		}

		/**
		 * The popup item calls the dialog's no-argument rapidSim, while the generate button passes
		 * the spinner's period count to rapidSim(int).
		 */
		protected void init() {
			this.toolsMenu = new JPopupMenu("Tools");
			JMenuItem item = new JMenuItem("Rapid Simulation Matrix Creation");
			toolsMenu.add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MicroSimCreateAndAnalyzeDialog.this.rapidSim();
				}
			});

			// Resistance runs from 0.0 to 1.0 in steps of 0.05 and starts at 0.0; periods from 1
			// to 1000 in steps of 5; condition numbers from 1 to 100.
			resistModel = new SpinnerNumberModel(0.0, 0.0, 1.0, 0.05);
			resistSpinner = new JSpinner(resistModel);

			periodsModel = new SpinnerNumberModel(1, 1, 1000, 5);
			numberOfPeriodsSpinner = new JSpinner(periodsModel);

			conditionModel = new SpinnerNumberModel(1, 1, 100, 1);
			conditionSpinner = new JSpinner(conditionModel);

			generateButton = new JButton("Generate MicroSimulation Matrix");
			generateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int periods = (Integer) numberOfPeriodsSpinner.getValue();
					MicroSimCreateAndAnalyzeDialog.this.rapidSim(periods);
				}
			});

			simulationSelect.addItem(ideas);
			simulationSelect.addItem(disease);
			simulationSelect.addItem(money);
			simulationSelect.addItem(technology);

			// Ideas is installed directly before the listener is attached, so the dialog starts
			// with that simulation without a combo event.
			setSelectedSimulation(ideas);
			simulationSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String item = ((JComboBox) e.getSource()).getSelectedItem()
							.toString();
					setSelectedSimulation(item);

				}
			});
		}

		/**
		 * Matches the combo text case-insensitively; any text that matches none of disease, money
		 * or technology installs IdeasSimulation.
		 */
		public void setSelectedSimulation(String item) {
			AbstractSimulation sim = null;
			if (item.equalsIgnoreCase(disease)) {
				sim = new DiseaseSimulation();
			} else if (item.equalsIgnoreCase(money)) {
				sim = new MoneySimulation();
			} else if (item.equalsIgnoreCase(technology)) {
				sim = new TechnologySimulation();
			} else {
				sim = new IdeasSimulation();
			}
			if (sim != null) {
				// The new simulation is set before the active panel is reset, so the fresh content
				// panel gets its extra components and not the previous simulation's.
				MicroSimCreateAndAnalyzeDialog.this.setSimulation(sim);
				MicroSimCreateAndAnalyzeDialog.this.resetActivePanel();

				// The parent is given to the simulation after the page has been rebuilt for it.
				sim.setParent(MicroSimCreateAndAnalyzeDialog.this);

				MicroSimCreateAndAnalyzeDialog.this.validate();
				MicroSimCreateAndAnalyzeDialog.this.repaint();
			}

		}

		public int getConditionNumber() {
			return (Integer) conditionSpinner.getValue();
		}

		/**
		 * All nine controls go into content, the container that the superclass's spring layout
		 * manages.
		 */
		public void addComponents() {
			content.add(simulationSelectLabel);
			content.add(simulationSelect);
			content.add(resistanceLabel);
			content.add(resistSpinner);
			content.add(generateButton);
			content.add(numberOfPeriodsSpinner);
			content.add(periodsLabel);
			content.add(conditionSpinner);
			content.add(conditionLabel);
		}

		/**
		 * The simulation label, combo, resistance label and spinner, and the periods label and
		 * spinner stack down from the top-left corner. The generate button sits 40 pixels above
		 * the bottom-right corner, with the condition spinner just above it and its label to the
		 * spinner's left.
		 */
		public void layoutComponents() {
			spring.putConstraint(SpringLayout.WEST, simulationSelectLabel, 5,
					SpringLayout.WEST, content);
			spring.putConstraint(SpringLayout.NORTH, simulationSelectLabel, 5,
					SpringLayout.NORTH, content);

			spring.putConstraint(SpringLayout.WEST, simulationSelect, 5,
					SpringLayout.WEST, content);
			spring.putConstraint(SpringLayout.NORTH, simulationSelect, 5,
					SpringLayout.SOUTH, simulationSelectLabel);
			// The combo is fixed at 200 pixels wide and the spinners below at 50, by tying each
			// east edge to its own west edge.
			spring.putConstraint(SpringLayout.EAST, simulationSelect, 200,
					SpringLayout.WEST, simulationSelect);

			spring.putConstraint(SpringLayout.WEST, resistanceLabel, 5,
					SpringLayout.WEST, content);
			spring.putConstraint(SpringLayout.NORTH, resistanceLabel, 15,
					SpringLayout.SOUTH, simulationSelect);
			spring.putConstraint(SpringLayout.EAST, resistanceLabel, -5,
					SpringLayout.EAST, content);

			spring.putConstraint(SpringLayout.WEST, resistSpinner, 5,
					SpringLayout.WEST, content);
			spring.putConstraint(SpringLayout.NORTH, resistSpinner, 2,
					SpringLayout.SOUTH, resistanceLabel);
			spring.putConstraint(SpringLayout.EAST, resistSpinner, 50,
					SpringLayout.WEST, resistSpinner);

			spring.putConstraint(SpringLayout.WEST, periodsLabel, 5,
					SpringLayout.WEST, content);
			spring.putConstraint(SpringLayout.NORTH, periodsLabel, 15,
					SpringLayout.SOUTH, resistSpinner);
			spring.putConstraint(SpringLayout.EAST, periodsLabel, -5,
					SpringLayout.EAST, content);

			spring.putConstraint(SpringLayout.WEST, numberOfPeriodsSpinner, 5,
					SpringLayout.WEST, content);
			spring.putConstraint(SpringLayout.NORTH, numberOfPeriodsSpinner, 2,
					SpringLayout.SOUTH, periodsLabel);
			spring.putConstraint(SpringLayout.EAST, numberOfPeriodsSpinner, 50,
					SpringLayout.WEST, numberOfPeriodsSpinner);

			spring.putConstraint(SpringLayout.SOUTH, generateButton, -40,
					SpringLayout.SOUTH, content);
			spring.putConstraint(SpringLayout.EAST, generateButton, -5,
					SpringLayout.EAST, content);

			spring.putConstraint(SpringLayout.SOUTH, conditionSpinner, -5,
					SpringLayout.NORTH, generateButton);
			spring.putConstraint(SpringLayout.EAST, conditionSpinner, -5,
					SpringLayout.EAST, content);

			spring.putConstraint(SpringLayout.SOUTH, conditionLabel, 0,
					SpringLayout.SOUTH, conditionSpinner);
			spring.putConstraint(SpringLayout.EAST, conditionLabel, -5,
					SpringLayout.WEST, conditionSpinner);

			// The chosen simulation's extra controls are added each time the page is rebuilt.
			if (simulation != null) {
				// The extra controls are placed relative to numberOfPeriodsSpinner, the lowest
				// control in the left column.
				simulation.addExtraComponents(content);
				simulation.layoutExtraComponents(spring, numberOfPeriodsSpinner, content);
			}
		}

		/**
		 * sets up the action button
		 */
		protected void createButton(AbstractButton button, String iconName,
				String tooltip) {

			button.setIcon(getIcon(iconName));
			button.setToolTipText(tooltip);
			button.setFocusPainted(false);
		}

		/**
		 * Loads the icon as a PNG named after the given name from VisualizerConstants.IMAGE_PATH.
		 */
		protected ImageIcon getIcon(String name) {
			String sizeDir = "";
			String fileName = VisualizerConstants.IMAGE_PATH + name + ".png";
			return new ImageIcon(fileName);
		}
	}

	/**
	 * Lists the six motif families in the order the motif files and counts are written.
	 */
	public enum Motif {
		Isolates, Triads, Cycles, Stars, Cliques, Chains;
	}
	
	/**
	 * Collects every plain file beneath directory, recursing into subfolders; directory must be a
	 * readable folder, since File.listFiles returns null otherwise.
	 */
	private static List<File> getFilesFromDirectory(File directory) {
		List<File> files = new ArrayList<File>();
		for (File f : directory.listFiles()) {
			if (f.isFile()) {
				files.add(f);
			} else {
				files.addAll(getFilesFromDirectory(f));
			}
		}
		return files;
	}
	
	/**
	 * Writes one merged table per suffix key. The table has the header line of the group's first
	 * file, then the second line of each file in the group. With the numbering in
	 * setupOverTimePrintStreams, keys 36–40 fall on the node-level over-time files, which hold one
	 * row per period rather than one row, and they are skipped. A key that is not a number throws
	 * NumberFormatException.
	 */
	private static void merge(Map<String, List<File>> fileMap, String path) {
		System.out.println("Starting Merge");
		int total = 0;
		for (Entry<String, List<File>> entry : fileMap.entrySet()) {
			int condition = Integer.parseInt(entry.getKey());
			if (condition <= 40 && condition >= 36) {
				continue;
			}
			File example = entry.getValue().get(0);
			String filename = example.getName();
			// The first three underscore-separated tokens (condition, topology and type) are
			// dropped. "2_net_Ideas_OverTime_x_7.csv" becomes path + "Merged_OverTime_x_7.csv", so
			// path needs a trailing separator for the file to land inside it.
			StringTokenizer tokenizer = new StringTokenizer(filename, "_");
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			
			String newFilename = path+"Merged";
			while (tokenizer.hasMoreTokens()) {
				newFilename = newFilename.concat("_"+tokenizer.nextToken());
			}
			
			try {
				File newFile = new File(newFilename);
				FileOutputStream fos = new FileOutputStream(newFile);
				PrintStream ps = new PrintStream(fos);
				
				BufferedReader br = new BufferedReader(new FileReader(example));
				String line = br.readLine();
				br.close();
				ps.println(line);
				
				for (File file : entry.getValue()) {
					br = new BufferedReader(new FileReader(file));
					line = br.readLine();
					// The first readLine skips the header, and only the second line, the data row,
					// is copied.
					line = br.readLine();
					ps.println(line);
					br.close();
				}
				ps.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			total++;
		}
	}
	
	/**
	 * Groups every file under path by the number after its last underscore. "..._x_7.csv" gives
	 * the last seven characters "x_7.csv", then "x_7", then the key "7", which works for suffixes
	 * of up to three digits. Each group is then merged.
	 */
	public static void mergeFiles(String path) {
		File directory = new File(path);
		List<File> files = getFilesFromDirectory(directory);
		Map<String, List<File>> fileMap = new HashMap<String, List<File>>();
		
		for (File file : files) {
			String filename = file.getName();
			String sub = filename.substring(filename.length()-7);
			String condition = sub.substring(0, sub.length()-4);
			StringTokenizer tokenizer = new StringTokenizer(condition, "_");
			String key = "";
			while (tokenizer.hasMoreTokens()) {
				key = tokenizer.nextToken();
			}
			List<File> list = fileMap.get(key);
			if (list == null) {
				list = new ArrayList<File>();
			}
			list.add(file);
			fileMap.put(key, list);
		}
		
		merge(fileMap, path);
	}
}
