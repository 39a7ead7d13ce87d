/*
 * Builds a small influence network of belief statements around one decision maker, actor and task,
 * and saves it as an AddFlow SLT file picked through a Swing save dialog. The constructor fills
 * the public node and link lists, putting the decision node first and starting every link at it.
 * convertToSLTFile builds a network from the setting's three targets, asks for a path and an
 * overwrite confirmation, then calls writeAsSLTFileStupidWay. The writer lays the nodes out on a
 * grid and names each link's ends by their positions in the node list, so node order decides both
 * the layout and the link indices.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetworkSetting;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.dynetML.MetaMatrixUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class BeliefStatementInfluenceNetwork {
	/**
	 * Width and height written for every node; the writer also derives its grid step from them.
	 */
	public static final int sizeX = 100;
	public static final int sizeY = 50;
	
	public OrgNode targetDecisionMaker;
	public OrgNode targetActor;
	public OrgNode targetTask;
	
	/**
	 * The order of this list becomes the index used for link ends in the SLT output.
	 */
	public List<BeliefStatementNode> nodes;
	public List<BeliefStatementLink> links;
	
	public static void main(String[] args) {
		// Loads a meta-matrix from a relative path and builds a network for three nodes looked up
		// by nodeset and id.
		MetaMatrix m = MetaMatrixUtility.readDataFile("tanzania_3_bomb_procedure.xml");
		
		OrgNode targetDecisionMaker = m.getNodeset("agent").getNode("bin_laden");
		OrgNode targetActor = m.getNodeset("agent").getNode("fazul_mohammed");
		OrgNode targetTask = m.getNodeset("task").getNode("bomb_preparation");
		
		BeliefStatementInfluenceNetwork net = new BeliefStatementInfluenceNetwork(targetDecisionMaker, targetActor, targetTask);
	}

	/**
	 * Prepares the belief statement nodes and the links from the decision node to them.
	 */
	public BeliefStatementInfluenceNetwork(OrgNode targetDecisionMaker, OrgNode targetActor, OrgNode targetTask) {
		this.targetDecisionMaker = targetDecisionMaker;
		this.targetActor = targetActor;
		this.targetTask = targetTask;

		nodes = new ArrayList<BeliefStatementNode>();
		links = new ArrayList<BeliefStatementLink>();
		
		// The decision node goes in first, so it sits at index 0 and takes the first grid cell in
		// the output.
		DecisionNode decision = new DecisionNode(targetDecisionMaker, targetActor, targetTask);
		nodes.add(decision);

		ComplexNode complex;
		// One complex node is made for each pair of a task with an edge into the target task and
		// an agent adjacent to that task. For example, two such tasks with three agents and one
		// agent give four complex nodes.
		List<OrgNode> previousList = UtilityForBeliefStatementNetwork.getPreviousTaskList(targetTask);
		for (OrgNode previous : previousList) {
			List<OrgNode> personnels = UtilityForBeliefStatementNetwork.getAssignedPersonnelToTask(previous);
			for (OrgNode personnel : personnels) {
				complex = new ComplexNode(targetDecisionMaker, personnel, previous, targetActor, targetTask);
				nodes.add(complex);
				// Every link made here starts at the decision node, with facilitate 0.5 and
				// degrade -0.5.
				links.add(new BeliefStatementLink(decision, complex, 0.5, -0.5));
			}
		}

		BeliefNode belief = new BeliefNode(targetDecisionMaker, targetActor, targetTask);
		nodes.add(belief);
		links.add(new BeliefStatementLink(decision, belief, 0.5, -0.5));

		// Resources and then knowledge items adjacent to the target task each become a requirement
		// node with the same decision link; an empty list adds nothing.
		List<OrgNode> resources = UtilityForBeliefStatementNetwork.getAssignedResourceToTask(targetTask);
		for (OrgNode resource : resources) {
			RequirementNode require = new RequirementNode(targetDecisionMaker, targetActor, targetTask, resource);
			nodes.add(require);
			links.add(new BeliefStatementLink(decision, require, 0.5, -0.5));
		}

		List<OrgNode> knowledges = UtilityForBeliefStatementNetwork.getAssignedInformationToTask(targetTask);
		for (OrgNode knowledge : knowledges) {
			RequirementNode require = new RequirementNode(targetDecisionMaker, targetActor, targetTask, knowledge);
			nodes.add(require);
			links.add(new BeliefStatementLink(decision, require, 0.5, -0.5));
		}
	}

	public static void convertToSLTFile(EventInfluenceNetworkSetting settingInput, OraController ora, CasosFrame cascap) {
		// The network is built before the dialog opens, so it is built even when the user cancels.
		BeliefStatementInfluenceNetwork net = new BeliefStatementInfluenceNetwork(settingInput.targetDecisionMaker, settingInput.targetActor, settingInput.targetTask);

		// Set up the file chooser
		JFileChooser chooser = null;
		// Use the application's chooser when a controller is available
		if (ora == null) {
			chooser = new JFileChooser();
		} else {
			chooser = new CasosFileChooser(ora.getPreferencesModel());
		}

		// Only offer the SLT filter
		chooser.setAcceptAllFileFilterUsed(false);
		// Names are matched case-insensitively, so "a.slt" and "A.SLT" both show; directories stay
		// visible so the user can navigate.
		FileFilter slt = new FileFilter() {
			@Override
			public String getDescription() {
				return "SLT Files (*.slt)";
			}

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				} else if (f.getName().toUpperCase().endsWith(".SLT")) {
					return true;
				}
				return false;
			}
		};
		chooser.setFileFilter(slt);
		chooser.setDialogTitle("Save the .SLT file for Pythia");
		int showSaveDialog = chooser.showSaveDialog(cascap);
		if (showSaveDialog == JFileChooser.CANCEL_OPTION)
			return;

		File slt_outFile_temp = chooser.getSelectedFile();
		// The check has no dot, so any name ending in slt in any case, such as "notesslt", is kept
		// as it is; "net" becomes "net.slt".
		if (!(slt_outFile_temp.getName().toUpperCase().endsWith("SLT"))) {
			slt_outFile_temp = new File(slt_outFile_temp.getAbsolutePath() + ".slt");
		}
		final String slt_outFile = slt_outFile_temp.getAbsolutePath();
		
		// Anything but Yes, closing the dialog too, skips the write.
		if (slt_outFile_temp.exists()) {
			int response = JOptionPane.showConfirmDialog(cascap, "Do you want to overwrite the file?", "Confirm overwrite", JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION)
				return;
		}

		// The writer wraps an IOException in a RuntimeException, and that is what this catch
		// reports.
		try {
			net.writeAsSLTFileStupidWay(slt_outFile);
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(cascap, "Could not save: " + slt_outFile, "SLT Not Saved", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		JOptionPane.showMessageDialog(cascap, "Saved: " + slt_outFile, "SLT Saved", JOptionPane.INFORMATION_MESSAGE);
		// The frame is hidden only after the success message. Cancelling, declining to overwrite
		// or a failed write all return with the frame still shown.
		cascap.hide();
	}
	
	public void writeAsSLTFileStupidWay(String fileName) {
		String header = "";
		// The counts in the root tag are read from the lists at write time.
		header += "<AddFlow Nodes=\"" + nodes.size() + "\" Links=\"" + links.size() + "\">";
		header += "<Version>1.5.0.2</Version>";
		header += "<DefaultNode>";
		header += "<FillColor>-32</FillColor>";
		header += "<TextColor>-12156236</TextColor>";
		header += "<Shape Type =\"RectEdgeRaised\" Orientation = \"so_0\"/>";
		header += "<Alignment>CenterBOTTOM</Alignment>";
		header += "<TextMargin Height = \"10\" Width = \"0\"/>";
		header += "<OwnerDraw>True</OwnerDraw>";
		header += "</DefaultNode>";
		
		String nodeString = "";
		// floor(sqrt(n)) sets the wrap point, and because xIndex starts at 1 and resets on
		// reaching it, each row holds one node fewer than that. With 9 nodes the width is 3: the
		// nodes go at x 150 and 300 with y 75, then wrap to y 150. With 1 to 3 nodes the width is
		// 1, so the first check wraps at once and each node gets its own row from y 150.
		int graphiWidth = (int)Math.sqrt(nodes.size());
		int xIndex = 1, yIndex = 1, start_x = 0, start_y = 0;
		for (int i = 0 ; i < nodes.size() ; i++) {
			if (xIndex == graphiWidth) {
				xIndex = 1;
				yIndex++;
			}
			
			BeliefStatementNode node = (BeliefStatementNode) nodes.get(i);
			// grid cells are 1.5 times the node size
			nodeString += node.getSLTTagStupidWay(start_x + xIndex++ * sizeX * 3 / 2, start_y + yIndex * sizeY * 3 / 2, sizeX, sizeY);
		}

		String linkString = "";
		for (int i = 0 ; i < links.size() ; i++) {
			BeliefStatementLink link = (BeliefStatementLink) links.get(i);
			int index1 = -1, index2 = -1;
			
			// The ends are found by reference identity in the node list; an end not in the list
			// leaves -1.
			for (int j = 0 ; j < nodes.size() ; j++) {
				BeliefStatementNode n = (BeliefStatementNode) nodes.get(j);
				if (n == link.src) index1 = j;
				if (n == link.tar) index2 = j;
			}
			// The target's index goes in as the first argument, which the link writes as Org, and
			// the source's index goes in as Dst.
			linkString += link.getSLTTagStupidWay(index2, index1);
		}

		String footer = "</AddFlow>";
		
		// The whole document is built in memory as one string and written as a single line.
		String writeMe = header + nodeString + linkString + footer;
		
		PrintWriter pw;
		// The stream is closed only on success; an exception is printed and rethrown, and the file
		// may be left partial.
		try {
			pw = new PrintWriter(new FileWriter(new File(fileName)));
			
			pw.println(writeMe);
			pw.close();
			System.out.println("!!! output file : nodes : " + nodes.size() + " , edges : " + links.size());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


}
