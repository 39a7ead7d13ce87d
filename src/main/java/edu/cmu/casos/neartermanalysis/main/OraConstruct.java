/*
 * Prepares a working meta-network for the Dynet (Construct) simulation and opens the windows that
 * run it and show its results. The main constructor clears the output_tmpDynet directory, copies
 * the given MetaMatrix into the inherited mat field, checks it and renames matching nodesets
 * through substitutions, resolves organization/agent ID clashes, aligns belief nodesets, reverses
 * task-task links and symmetrizes belief graphs when needed, then passes the result to a
 * MainDialog. The inherited substitution list is shared by validityCheck and
 * addNodesetSubstitution, which both append to it and apply each entry to mat at once. The
 * remaining methods open result dialogs with the same preferencesModel and outputSetting.
 */
package edu.cmu.casos.neartermanalysis.main;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.NodesetNameSubstitution;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.gui.MainDialog;
import edu.cmu.casos.neartermanalysis.gui.ResultBarDialog;
import edu.cmu.casos.neartermanalysis.gui.ResultLineDialog;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This is the main class to load all of the stuffs required for the simulation
 * 
 * 
 */
public class OraConstruct extends OraConstructBasic {

	/**
	 * Null when built through the one-argument constructor; dialogs then get no parent frame.
	 */
	public OraController oraController;
	public MainDialog main;
	public SimulationSetting outputSetting;
	/**
	 * Set only when oraController is non-null, so it stays null for the one-argument constructor;
	 * every dialog this class opens receives it.
	 */
	public PreferencesModel preferencesModel;

	/**
	 * Deletes everything under dir depth-first but leaves dir itself for the caller to remove.
	 * listFiles returns null for a missing path or a plain file, so those cases do nothing.
	 */
	public void deleteCache(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				if (file.isDirectory()) {
					// recursive delete
					deleteCache(file);
				}
				file.delete();
			}
		}
	}

	/**
	 * Initialization to load MetaMatrix and other variables
	 * 
	 * @param mat
	 * @param oraController
	 * @param constructExecutable
	 */
	public OraConstruct(MetaMatrix mat, OraController oraController, String constructExecutable) {
		try {
			// A relative path, so it is resolved against the process working directory.
			File f = new File("output_tmpDynet");

			if (f != null) {
				deleteCache(f);
				// Removes the now-empty directory after its contents are gone.
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Any exception from the copy is only printed; the null check below tests the
			// parameter, not this.mat.
			this.mat = new MetaMatrix(mat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.oraController = oraController;
		if (oraController != null) {
		    preferencesModel = oraController.getPreferencesModel();
		}
		
		if (mat == null) {
			JOptionPane.showMessageDialog(null, "Please select a meta-network in your ORA main window \n and click this menu again.", "Alert", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// validityCheck also renames nodesets to the lowercase IDs agent, knowledge, task and so
		// on, so it must run before the steps below that look nodesets up by those IDs.
		if (!validityCheck(this.mat)) {
			JOptionPane.showMessageDialog(null, "Please select a meta-network with an Agent nodeset, a Knowledge nodeset, \n a Task nodeset, an Agent-to-Agent network, an Agent-to-Knowledge network, \n an Agent-to-Task network, and a Knowledge-to-Task network.\n These are required for the Dynet (Construct) simulation.", "Alert", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Handle duplicated name between organization nodeset and agent nodeset
		handleDuplicatedName(this.mat);

		// Set variables
		this.constructExecutable = constructExecutable;
		this.oraController = oraController;

		// Launch the main window to execute the simulation and set simulation
		// cases
		main = new MainDialog(preferencesModel);

		// handle belief network (unsymmetrized)
		for (Nodeset nodeset : (List<Nodeset>) (List) this.mat.getNodesets()) {
			// A nodeset named belief by either ID or type gets both set to belief, so the later
			// lookup by ID finds it.
			if (nodeset.getId().equals("belief") || nodeset.getType().equals("belief")) {
				nodeset.setId("belief");
				nodeset.setType("belief");
			}
		}

		// reverse the direction of every link in the task-task networks
		List<Graph> taskGroups = (List<Graph>) (List) this.mat.getIncidentGraphs(this.mat.getNodeset("task"), this.mat.getNodeset("task"));
		for (Graph taskGroup : taskGroups) {
			List<Edge> workList = new ArrayList<Edge>();
			for (Edge edge: (Iterable<Edge>) (Iterable) taskGroup.getLinks()) {
				workList.add(edge);
			}
			taskGroup.clearLinks();
			for (Edge edge: workList) {
				taskGroup.setLinkValue(edge.getTargetNode(), edge.getSourceNode(), edge.getValue());
			}
		}
		
		// handle belief network (symmetrized)
		if (this.mat.getNodeset("belief") != null) {
			Nodeset fromNodeset = this.mat.getNodeset ("knowledge");
			Nodeset toNodeset = this.mat.getNodeset ("belief");

			// Symmetrizing and adding aggregated knowledge happen only when no undirected
			// knowledge-belief graph exists yet, so running this on an already prepared network
			// does not repeat them.
			if (!MetaMatrixUtility.checkUndirectedGraphIsThere(this.mat, fromNodeset, toNodeset)) {
				MetaMatrixUtility.symmetrizeGraphs(this.mat);
				
				// add aggregated knowledge to the organization nodeset
				MetaMatrixUtility.addAggregatedKnowledgeToOrganization(this.mat);
			}
		}
		
		// The dialog is shown with this object and the prepared copy.
		main.showInterface(this, this.mat);
	}

	/**
	 * Compares organization and agent IDs case-insensitively and renames both members of each
	 * clash; for example organization Alpha and agent alpha become Alpha_organization and
	 * alpha_agent. Requires an agent nodeset whenever an organization nodeset exists, since
	 * agentNodeset is used without a null check.
	 */
	public void handleDuplicatedName(MetaMatrix mat) {
		Nodeset orgNodeset = mat.getNodeset("organization");
		Nodeset agentNodeset = mat.getNodeset("agent");
		List<String> orgIDList, agentIDList;
		
		if (orgNodeset != null) {
			orgIDList = (List<String>) (List) orgNodeset.getNodeIds(); 
			agentIDList = (List<String>) (List) agentNodeset.getNodeIds();
			
			for (String orgID : orgIDList) {
				for (String agentID : agentIDList) {
					if (orgID.equalsIgnoreCase(agentID)) {
						orgNodeset.changeNodeId(orgID, orgID + "_organization");
						agentNodeset.changeNodeId(agentID, agentID + "_agent");
					}
				}
			}
		}
	}
	
	/**
	 * Uses construct.exe in the ORA binary directory as the simulation executable.
	 */
	public OraConstruct(MetaMatrix mat, OraController oraController) {
		this(mat, oraController, OraConstants.ORA_BIN_DIRECTORY + OraConstants.FILE_SEPARATOR + "construct.exe");
	}

	/**
	 * Without a controller, preferencesModel stays null for every dialog.
	 */
	public OraConstruct(MetaMatrix mat) {
		this(mat, null);
	}

	/**
	 * Asks the user to pick an existing nodeset to stand in for a missing nodesetType nodeset.
	 * Returns false on cancel without changing anything; otherwise records the substitution,
	 * applies it to mat and returns true.
	 */
	public boolean addNodesetSubstitution(String nodesetType, String nodesetID) {

		String subNodesetID;
		boolean nodesetTypeIsThere = false;
		do {
			int i = 0;
			// The ID list is rebuilt on every pass of the loop and sorted ascending by
			// case-sensitive compareTo before it is shown.
			String[] nodesetList = new String[mat.getNodesetCount()];
			for (Nodeset nodeset : (List<Nodeset>) (List) mat.getNodesets()) {
				nodesetList[i++] = nodeset.getId();
			}
			for (int j = 0; j < nodesetList.length; j++) {
				for (int k = j; k < nodesetList.length; k++) {
					if (nodesetList[j].compareTo(nodesetList[k]) > 0) {
						String temp = nodesetList[j];
						nodesetList[j] = nodesetList[k];
						nodesetList[k] = temp;
					}
				}
			}

			// Uses no parent frame when oraController is null, as it is after the
			// one-argument constructor, and fails on nodesetList[0] when there are no nodesets.
			subNodesetID = (String) JOptionPane.showInputDialog(oraController != null ? oraController.getOraFrame() : null, "Can't find " + nodesetType + " nodeset. Please select the nodeset ID which will substitute " + nodesetType + " nodeset. If you don't have a nodeset to substitute, then just hit cancel", "Specify " + nodesetType + " Nodeset", JOptionPane.INFORMATION_MESSAGE, null, nodesetList, nodesetList[0]);
			if (subNodesetID == null)
				return false;

			// The loop ends only when the chosen ID names a nodeset in mat or the user cancels.
			if (mat.getNodeset(subNodesetID) != null) {
				nodesetTypeIsThere = true;
			}
		} while (!nodesetTypeIsThere);

		// The picked nodeset is recorded as replacing nodesetID, keeping its own type.
		NodesetNameSubstitution sub = new NodesetNameSubstitution(subNodesetID, nodesetID, mat.getNodeset(subNodesetID).getType(), nodesetID);

		if (this.substitution == null) {
			this.substitution = new ArrayList<NodesetNameSubstitution>();
		}
		this.substitution.add(sub);

		sub.changeToSubstitute(mat);

		return true;
	}

	/**
	 * Check that the meta-network has the agent, knowledge and task nodesets
	 * and the agent-agent, agent-knowledge, agent-task and knowledge-task
	 * networks required by the simulation
	 * 
	 * @return
	 */
	public boolean validityCheck(MetaMatrix myMat) {
		// Two passes: the first records which required nodesets exist and, for each nodeset whose
		// ID or type matches a known kind, adds a substitution and applies it to the inherited
		// mat, which the constructor passes in as myMat; the second scans graph endpoints by ID.
		// Only agent, knowledge and task nodesets and the four networks decide the result.
		boolean check = false;
		boolean agent_node = false;
		boolean knowledge_node = false;
		boolean task_node = false;
		boolean resource_node = false;
		boolean org_node = false;
		boolean event_node = false;
		boolean belief_node = false;
		boolean a2a_net = false;
		boolean a2k_net = false;
		boolean a2t_net = false;
		boolean k2t_net = false;

		// If substitution is not set
		if (this.substitution == null) {
			// Created on demand so the additions below have a list even when no substitution was
			// made before.
			this.substitution = new ArrayList<NodesetNameSubstitution>();
		}

		Nodeset myNodeset;
		for (int i = 0; i < myMat.getNodesetCount(); i++) {
			myNodeset = myMat.getNodeset(i);

			if (myNodeset.getId().toUpperCase().equals("AGENT"))
				agent_node = true;
			if (myNodeset.getId().toUpperCase().equals("KNOWLEDGE"))
				knowledge_node = true;
			if (myNodeset.getId().toUpperCase().equals("TASK"))
				task_node = true;
			if (myNodeset.getId().toUpperCase().equals("RESOURCE"))
				resource_node = true;
			if (myNodeset.getId().toUpperCase().equals("ORGANIZATION"))
				org_node = true;
			if (myNodeset.getId().toUpperCase().equals("EVENT"))
				event_node = true;
			if (myNodeset.getId().toUpperCase().equals("BELIEF"))
				belief_node = true;

			if (myNodeset.getId().toUpperCase().equals("AGENT") || myNodeset.getType().toUpperCase().equals("AGENT")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "agent", myNodeset.getType(), "agent");
				this.substitution.add(sub);
				agent_node = true;
				sub.changeToSubstitute(mat);
			}
			// A nodeset whose ID is belief is kept out of the knowledge substitution even when its
			// type is knowledge; the belief branch below excludes ID knowledge in the same way.
			if ((myNodeset.getId().toUpperCase().equals("KNOWLEDGE") || myNodeset.getType().toUpperCase().equals("KNOWLEDGE")) && !myNodeset.getId().toUpperCase().equals("BELIEF")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "knowledge", myNodeset.getType(), "knowledge");
				this.substitution.add(sub);
				knowledge_node = true;

				sub.changeToSubstitute(mat);
			}
			if (myNodeset.getId().toUpperCase().equals("TASK") || myNodeset.getType().toUpperCase().equals("TASK")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "task", myNodeset.getType(), "task");
				this.substitution.add(sub);
				task_node = true;

				sub.changeToSubstitute(mat);
			}
			if (myNodeset.getId().toUpperCase().equals("RESOURCE") || myNodeset.getType().toUpperCase().equals("RESOURCE")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "resource", myNodeset.getType(), "resource");
				this.substitution.add(sub);
				resource_node = true;

				sub.changeToSubstitute(mat);
			}
			if (myNodeset.getId().toUpperCase().equals("ORGANIZATION") || myNodeset.getType().toUpperCase().equals("ORGANIZATION")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "organization", myNodeset.getType(), "organization");
				this.substitution.add(sub);
				org_node = true;

				sub.changeToSubstitute(mat);
			}
			if (myNodeset.getId().toUpperCase().equals("EVENT") || myNodeset.getType().toUpperCase().equals("EVENT")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "event", myNodeset.getType(), "event");
				this.substitution.add(sub);
				event_node = true;

				sub.changeToSubstitute(mat);
			}
			if ((myNodeset.getId().toUpperCase().equals("BELIEF") || myNodeset.getType().toUpperCase().equals("BELIEF")) && !myNodeset.getId().toUpperCase().equals("KNOWLEDGE")) {
				NodesetNameSubstitution sub = new NodesetNameSubstitution(myNodeset.getId(), "belief", myNodeset.getType(), "belief");
				this.substitution.add(sub);
				belief_node = true;

				sub.changeToSubstitute(mat);
			}

		}

		Graph graph;

		// Graph endpoints are read by ID after the nodeset pass has applied its substitutions, and
		// the agent-knowledge, agent-task and knowledge-task networks count in either direction.
		for (int i = 0; i < myMat.getGraphCount(); i++) {
			graph = myMat.getGraph(i);

			Nodeset graphFrom = graph.getSourceNodeset();
			Nodeset graphTo = graph.getTargetNodeset();

			if (graphFrom.getId().toUpperCase().equals("AGENT") && graphTo.getId().toUpperCase().equals("AGENT"))
				a2a_net = true;
			if (graphFrom.getId().toUpperCase().equals("AGENT") && graphTo.getId().toUpperCase().equals("KNOWLEDGE"))
				a2k_net = true;
			if (graphFrom.getId().toUpperCase().equals("KNOWLEDGE") && graphTo.getId().toUpperCase().equals("AGENT"))
				a2k_net = true;
			if (graphFrom.getId().toUpperCase().equals("AGENT") && graphTo.getId().toUpperCase().equals("TASK"))
				a2t_net = true;
			if (graphFrom.getId().toUpperCase().equals("TASK") && graphTo.getId().toUpperCase().equals("AGENT"))
				a2t_net = true;
			if (graphFrom.getId().toUpperCase().equals("KNOWLEDGE") && graphTo.getId().toUpperCase().equals("TASK"))
				k2t_net = true;
			if (graphFrom.getId().toUpperCase().equals("TASK") && graphTo.getId().toUpperCase().equals("KNOWLEDGE"))
				k2t_net = true;
		}

		// For example, a network with all three nodesets and the agent-agent, agent-knowledge and
		// agent-task networks but no knowledge-task network fails.
		check = agent_node && knowledge_node && task_node && a2a_net && a2k_net && a2t_net && k2t_net;

		if (!check)
			return false;
		return true;
	}

	/**
	 * Launch the main window
	 */
	public void executeMainDialog() {
		// Replaces any earlier dialog held in main and uses the one-argument showInterface, which
		// is given no meta-network.
		main = new MainDialog(preferencesModel);
		main.showInterface(this);
	}

	/**
	 * Launch the output window (Bar Chart)
	 * 
	 * @param simulationCasesForOneTimeStep
	 *            : simulation cases (snapshots for a time step)
	 * @param selectedMeasureCheck
	 * @param connectivityIndicatorLevel
	 * @param targetAudienceLevel
	 * @param maxKnowledgeGoal
	 * @param delta
	 * @param converge
	 * @param selectedEquation
	 */
	public void executeResultBarDialog(SimulationCase[] simulationCasesForOneTimeStep, boolean[] selectedMeasureCheck, int connectivityIndicatorLevel, int targetAudienceLevel, int maxKnowledgeGoal, double delta, boolean converge, String[] selectedEquation) {
		// The dialog is created with every result parameter and the shared preferences but is not
		// kept in a field.
		ResultBarDialog bar = new ResultBarDialog(this, simulationCasesForOneTimeStep, selectedMeasureCheck, connectivityIndicatorLevel, targetAudienceLevel, maxKnowledgeGoal, delta, converge, selectedEquation, preferencesModel);
	}

	public void endResultBarDialog() {

	}

	/**
	 * Launch the output window
	 * 
	 * @param myDss
	 * @param simcases
	 *            : array of various cases
	 * @param block
	 *            : block output for each agent
	 * @param strategy
	 */
	public void executeResultDialog(ReadDynetML myDss, SimulationCase[] simcases, boolean block, String[] strategy) {
		// outputSetting is passed as is; nothing in this class assigns it.
		ResultLineDialog result = new ResultLineDialog(preferencesModel, outputSetting);
		result.showInterface(this, myDss, simcases, block, strategy);
	}

	public void endResultDialog() {

	}

	public void endNearTerm() {

	}
	
	public OraController getOraController(){
		return oraController;
	}
}
