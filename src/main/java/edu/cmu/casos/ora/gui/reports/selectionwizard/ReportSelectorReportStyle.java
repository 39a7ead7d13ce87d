/*
 * Supplies report parameters for reports launched from the selection wizard. Node, nodeset and
 * radius values are read from the report panel held by the last page manager, cast to the panel
 * type each report needs. Subgroup and Simmelian options are fixed values, and the subgroup
 * algorithm follows the manager's selection type. The nested SelectionType enum lists every choice
 * the wizard pages can pass along.
 */
package edu.cmu.casos.ora.gui.reports.selectionwizard;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.ShortestPathReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SphereOfInfluenceReportPanel;

import java.util.Arrays;
import java.util.List;

public class ReportSelectorReportStyle extends DefaultReportStyle {


	public ReportSelectorReportStyle(ReportSelectionLastPageManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public List<Nodeset> getShortestPathNodesets() {
		// The cast requires that the last page currently holds a ShortestPathReportPanel; any
		// other panel type throws ClassCastException.
		ShortestPathReportPanel panel = (ShortestPathReportPanel) manager.getReportPanel();

		return panel.getSelectedNodesets();
	}

	@Override
	public OrgNode getShortestPathSourceNode() {
		ShortestPathReportPanel panel = (ShortestPathReportPanel) manager.getReportPanel();
		return panel.getShortestPathSourceNode();
	}

	@Override
	public OrgNode getShortestPathTargetNode() {
		ShortestPathReportPanel panel = (ShortestPathReportPanel) manager.getReportPanel();
		return panel.getShortestPathTargetNode();
	}

	@Override
	public RankedEntityParameters getSphereOfInfluenceRankedEntityParameters() {
    	return new RankedEntityParameters();
	}

	@Override
	public List<ParameterNode> getSphereOfInfluenceNodes() {
		// Requires a SphereOfInfluenceReportPanel on the last page, otherwise the cast throws. The
		// panel's selected nodes are wrapped in a ParameterNodeList.
		SphereOfInfluenceReportPanel panel = (SphereOfInfluenceReportPanel) manager.getReportPanel();

		return new ParameterNodeList(panel.getSelectedNodes());
	}

	@Override
	public int getSphereOfInfluenceRadius() {
		SphereOfInfluenceReportPanel panel = (SphereOfInfluenceReportPanel) manager.getReportPanel();

		return panel.getEgonetRadius();
	}

	@Override
	public ParameterNodesetList getSphereOfInfluencePictureNodesets() {
		return new ParameterNodesetList(true);
	}

	@Override
	public List<String> getSubgroupClusteringAlgorithms() {
		// Only NEWMAN and CONCOR set a name; any other type yields a one-element list holding
		// null. For example, CONCOR gives ["concor"].
		String algo = null;
		SelectionType type = manager.getSelectionType();
		switch (type) {
			case NEWMAN:
				algo = "newman"; 
				break;
			case CONCOR:
				algo = "concor";
				break;
		}
		return Arrays.asList(new String[] { algo } );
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

	@Override
	public boolean getSubgroupNewmanAutomaticNumberOfGroups() {
		return true;
	}

	/**
	 * Fixed at three levels, with the row and column options below both on.
	 */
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
		// Only the first selected meta-matrix supplies graphs. An empty selection makes get(0)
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
	 * Set once in the constructor. Every panel-based getter reads through it, so each getter
	 * returns what the panel holds at call time.
	 */
	private final ReportSelectionLastPageManager manager;

    public enum SelectionType {
        WHO,
        WHAT,
        WHERE,
        WHEN,
        HOW,
        CRITICAL,
        PATH,
        INFLUENCE,
        MISSING,
        NETWORKTYPE,
        GROUPS,
        CONCOR,
        FOG,
        NEWMAN,
        MANAGEMENT,
        INTEL,
        NETWORK_ANALYSIS,
        SIMMELIAN,
    }

}
