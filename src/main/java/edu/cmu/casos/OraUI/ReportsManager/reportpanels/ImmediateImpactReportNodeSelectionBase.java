/*
 * Holds one NodeAndLinkSelectionComponent and forwards queries to it for the panels that add or
 * remove nodes. The field starts null, and setNodeAndLinkSelector must be called before any other
 * method, or each call throws a NullPointerException. Each getter returns the component's result
 * directly, with no copy or check.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LinkAdditionType;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;

/**
 * Base code on shared panel functionality between addition and removal of nodes
 */
@SuppressWarnings("serial")
public class ImmediateImpactReportNodeSelectionBase extends AbstractReportPanel {

	private NodeAndLinkSelectionComponent nodeAndLinkSelector;

	/**
	 * Constructor
	 */
	public ImmediateImpactReportNodeSelectionBase(OldWizardMainPanel mainPanel, Window parentWindow) {
		super(mainPanel, parentWindow);
	}

	public NodeAndLinkSelectionComponent getNodeAndLinkSelector() {
		return nodeAndLinkSelector;
	}

	public void setNodeAndLinkSelector(NodeAndLinkSelectionComponent andLinkSelector) {
		// A later call replaces the component; the getters then read the new one.
		nodeAndLinkSelector = andLinkSelector;

	}

	/**
	 * Sets the ranked orghnode list to the nodeand link selector
	 */
	public void rankCurrentNodesByDegree() {
		nodeAndLinkSelector.rankCurrentNodesByDegree();
	}

	public HashMap<String, Integer> getNumberOfNewNodesMap(){
		// Only the cast to HashMap is checked at runtime; the key and value types are not.
		return (HashMap<String, Integer>) nodeAndLinkSelector.getNodesetMap();
	}

	public List<OrgNode> getNodesToLinkToForRankedMeasureMap(String measure){
		return nodeAndLinkSelector.getNodesToLinkToForRankedMeasureMap(measure);
	}

	public List<OrgNode> getNodesAndLinksForStochasticMeasureMap(String measure){
		return nodeAndLinkSelector.getNodesandLinksForStochasticMeasureMap(measure);
	}

	public List<Nodeset> getNodesetsToAddTo() {
		return nodeAndLinkSelector.getNodesetsToUse();
	}

    public HashMap<String, LinkAdditionType> getLinkAdditionTypes() {
        return nodeAndLinkSelector.getLinkAdditionTypesMap();
    }

    public HashMap<String, String> getLinkNetworkTypesMap() {
        return nodeAndLinkSelector.getLinkNetworkTypesMap();
    }

}
