/*
 * Supplies the report parameters for the report selection wizard by overriding DefaultReportStyle
 * getters. Shortest-path and sphere-of-influence values are read from the last page manager's
 * report panel each time they are asked for. Subgroup and Simmelian options are fixed constants.
 * The nested enum lists the selection types that the wizard pages pass between them.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ShortestPathReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SphereOfInfluenceReportPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Arrays;
import java.util.List;

/**
 * Report parameters of the report selection wizard: taken from the last page's report panel where
 * it has one, fixed defaults otherwise.
 */
public class ReportSelectorReportStyle extends DefaultReportStyle {

	private final ReportSelectionLastPageManager manager;

	public ReportSelectorReportStyle(ReportSelectionLastPageManager manager) {
		super();
		this.manager = manager;
	}

	/**
	 * Precondition for the three shortest-path getters: the last page must hold a
	 * ShortestPathReportPanel, otherwise the cast throws ClassCastException.
	 */
	@Override
	public List<Nodeset> getShortestPathNodesets() {
		return ((ShortestPathReportPanel) manager.getReportPanel()).getSelectedNodesets();
	}

	@Override
	public OrgNode getShortestPathSourceNode() {
		return ((ShortestPathReportPanel) manager.getReportPanel()).getShortestPathSourceNode();
	}

	@Override
	public OrgNode getShortestPathTargetNode() {
		return ((ShortestPathReportPanel) manager.getReportPanel()).getShortestPathTargetNode();
	}

	/**
	 * The egonet getters need a SphereOfInfluenceReportPanel in the same way; each call wraps the
	 * selected nodes in a new ParameterNodeList.
	 */
	@Override
	public List<ParameterNode> getEgonetNodes() {
		return new ParameterNodeList(((SphereOfInfluenceReportPanel) manager.getReportPanel()).getSelectedNodes());
	}

	@Override
	public int getEgonetRadius() {
		return ((SphereOfInfluenceReportPanel) manager.getReportPanel()).getEgonetRadius();
	}

	@Override
	public ParameterNodesetList getEgonetPictureNodesets() {
		return new ParameterNodesetList(true);
	}

	/**
	 * Newman or CONCOR as chosen in the wizard; FOG leaves the algorithm unnamed.
	 */
	@Override
	public List<String> getSubgroupClusteringAlgorithms() {
		// Example: NEWMAN gives ["newman"] and CONCOR gives ["concor"]. Any other type, FOG
		// included, leaves algo null, so the result is a one-element list holding null rather than
		// an empty list.
		String algo = null;
		switch (manager.getSelectionType()) {
			case NEWMAN:
				algo = "newman";
				break;
			case CONCOR:
				algo = "concor";
				break;
		}
		return Arrays.asList(new String[] { algo });
	}

	@Override
	public boolean getSubgroupRemovePendants() {
		return false;
	}

	@Override
	public boolean getSubgroupRemoveIsolates() {
		return true;
	}

	@Override
	public boolean getSubgroupSymmetrize() {
		return false;
	}

	@Override
	public boolean getSubgroupCreateBlockDiagram() {
		return true;
	}

	@Override
	public boolean getSubgroupCreateDendrogram() {
		return true;
	}

	@Override
	public boolean getSubgroupCreateGroupMembership() {
		return true;
	}

	@Override
	public boolean getSubgroupCreateHierarchicalClusteringDiagram() {
		return true;
	}

	/**
	 * Fixed subgroup settings: automatic group count for Newman, and for CONCOR three levels using
	 * both rows and columns.
	 */
	@Override
	public boolean getSubgroupNewmanAutomaticNumberOfGroups() {
		return true;
	}

	@Override
	public int getSubgroupConcorLevels() {
		return 3;
	}

	@Override
	public boolean getSubgroupConcorUseCols() {
		return true;
	}

	@Override
	public boolean getSubgroupConcorUseRows() {
		return true;
	}

	@Override
	public List<Graph> getSimmelianGraphs() {
		// Only the first selected meta-network's graphs are used; an empty selection makes get(0)
		// throw IndexOutOfBoundsException.
		return manager.getSelectedMetaMatrices().get(0).getGraphs();
	}

	@Override
	public boolean getSimmelianDoAsymmetric() {
		return false;
	}

	@Override
	public boolean getSimmelianDoSymmetric() {
		return true;
	}

	@Override
	public boolean getSimmelianDoSimmelian() {
		return true;
	}

	@Override
	public boolean getSimmelianReturnPartitionGraphs() {
		return false;
	}

	/**
	 * One enum holds the choices of every wizard page: the who page uses CRITICAL through
	 * NETWORKTYPE, and getSubgroupClusteringAlgorithms reads CONCOR and NEWMAN.
	 */
	public enum SelectionType {
		WHO,
		WHAT,
		WHERE,
		WHEN,
		CRITICAL,
		GROUPS,
		PATH,
		INFLUENCE,
		MISSING,
		NETWORKTYPE,
		CONCOR,
		FOG,
		NEWMAN,
		MANAGEMENT,
		INTEL,
		SNA,
		SIMMELIAN,
	}
}
