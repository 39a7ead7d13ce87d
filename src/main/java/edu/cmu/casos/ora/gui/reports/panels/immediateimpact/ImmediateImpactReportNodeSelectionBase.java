/*
 * Holds one node-and-link selector for an impact report page and passes its choices on through
 * plain getters. The selector comes from a subclass or caller through the public setter; until
 * then it is null, and every forwarding call except release and the getter throws
 * NullPointerException. Release resets the selector's state but keeps the reference, so the same
 * selector serves the next run.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.LinkAdditionType;
import edu.cmu.casos.ora.gui.reports.panels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared base for pages built around a NodeAndLinkSelectionComponent; most methods forward to it
 * and need it set first.
 */
public class ImmediateImpactReportNodeSelectionBase extends AbstractReportPanel {

    /**
     * Null until setNodeAndLinkSelector is called; the constructor does not create it.
     */
    private NodeAndLinkSelectionComponent nodeAndLinkSelector;

    public ImmediateImpactReportNodeSelectionBase(OldWizardMainPanel parent, Window parentWindow) {
        super(parent, parentWindow);
    }

    /**
     * A null check is needed because subclasses may install the selector after construction.
     */
    public void release() {
        super.release();
        if (nodeAndLinkSelector != null)
            nodeAndLinkSelector.reset();
    }

    public NodeAndLinkSelectionComponent getNodeAndLinkSelector() {
        return nodeAndLinkSelector;
    }

    /**
     * Replacing the selector does not reset the old one, so its earlier choices stay with it.
     */
    public void setNodeAndLinkSelector(NodeAndLinkSelectionComponent nodeAndLinkSelector) {
        this.nodeAndLinkSelector = nodeAndLinkSelector;
    }

    public void rankCurrentNodesByDegree() {
        nodeAndLinkSelector.rankCurrentNodesByDegree();
    }

    /**
     * The cast assumes the selector returns a HashMap; any other Map type throws
     * ClassCastException.
     */
    public Map<String, Integer> getNumberOfNewNodesMap() {
        return (HashMap<String, Integer>)nodeAndLinkSelector.getNodesetMap();
    }

    /**
     * Per-nodeset getters pass the nodeset id through and return the selector's result as is, with
     * no copy or check made here.
     */
    public List<OrgNode>getNodesToLinkToForRankedMeasureMap(String nodesetId){
        return nodeAndLinkSelector.getNodesToLinkToForRankedMeasureMap(nodesetId);
    }

    public List<OrgNode> getNodesAndLinksForStochasticMeasureMap(String nodesetId){
        return nodeAndLinkSelector.getNodesandLinksForStochasticMeasureMap(nodesetId);
    }

    public List<Nodeset> getNodesetsToAddTo(){
        return nodeAndLinkSelector.getNodesetsToUse();
    }

    public Map<String,LinkAdditionType> getLinkAdditionTypes(){
        return nodeAndLinkSelector.getLinkAdditionTypesMap();
    }


    public Map<String,String> getLinkNetworkTypesMap(){
        return nodeAndLinkSelector.getLinkNetworkTypesMap();
    }


}
