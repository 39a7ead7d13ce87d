/*
 * Adapts the generic nodeset-and-network selector to statistics objects instead of loaded
 * meta-networks. initialize gives it the nodeset statistics list and every graph's statistics.
 * getIncidentNodesets reports each graph's source and target nodeset statistics, letting the base
 * class link graphs to nodesets. The create-meta-network control is hidden. main is a standalone
 * viewer: it reads a DyNetML file into a meta-network, builds statistics from it and shows the
 * panel in a frame.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.AbstractGenericNodesetAndNetworkSelectorPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * A variation which takes IncrementalMetaMatrixStatistics files.
 */
public class IncrementalNodesetAndNetworkSelectorPanel
	extends AbstractGenericNodesetAndNetworkSelectorPanel<IncrementalNodesetStatistics,IncrementalGraphStatistics> {

	public void initialize(IncrementalMetaMatrixStatistics metaMatrixStats) {
		super.initialize(
			metaMatrixStats.getNodesetStatisticsList(),
			metaMatrixStats.getGraphStatisticsMap().values());
	}

	/**
	 * Hides the base panel's create-meta-network control, since this variant works only with
	 * statistics.
	 */
	public IncrementalNodesetAndNetworkSelectorPanel() {
		setCreateMetaMatrixVisible(false);
	}

	@Override
	protected List<IncrementalNodesetStatistics> getIncidentNodesets(IncrementalGraphStatistics graphStats) {
		List<IncrementalNodesetStatistics> nodesets = new ArrayList<>();
		// Source comes before target. A graph whose source and target are the same nodeset lists
		// that nodeset twice.
		nodesets.add(graphStats.getSourceNodesetStats());
		nodesets.add(graphStats.getTargetNodesetStats());
		return nodesets;
	}

	public static void main(String[] args) throws Exception {
		JFrame aFrame = new JFrame("Test");
		aFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();
		String filename = "d:/embassy/data/embassy.xml";
		// Statistics are computed from a fully loaded meta-network here, unlike the dialog, which
		// reads them with MetaMatrixStatisticsImporter.
		IncrementalMetaMatrixStatistics metaMatrixStats = new IncrementalMetaMatrixStatistics(
				DynetmlImporter.readFileAsMetaMatrix(filename));
		IncrementalNodesetAndNetworkSelectorPanel aPanel = new IncrementalNodesetAndNetworkSelectorPanel();
		aPanel.initialize(metaMatrixStats);
		aFrame.add(aPanel,BorderLayout.CENTER);
		aFrame.setSize(300,500);
		aFrame.setLocationRelativeTo(null);
		aFrame.setVisible(true);
	}
}
