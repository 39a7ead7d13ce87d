/*
 * Wizard for the immediate impact report. It adds an analysis page and then a visualization
 * parameters page before the final pages. Its getters expose the user's choices by reading those
 * two pages. The type picked on the analysis page decides which of three analyses counts as
 * active: replication addition, replication removal, or add-or-remove change. The other getters
 * read their panels whatever that type is.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImmediateImpactReportPanel extends RankedEntitiesReportPanel {

    /**
     * Both pages are built during field initialization, so they exist before the constructor adds
     * them in this order.
     */
    private AnalysisPage analysisPage = new AnalysisPage(this);
    private VisualizationParametersPage parametersPage = new VisualizationParametersPage(this);

    public ImmediateImpactReportPanel(OldWizardMainPanel parent, Window parentWindow) {
        super(parent, parentWindow);

        addPage(analysisPage);
        addPage(parametersPage);

        addFinalPages();
    }

    public List<Nodeset> getVisualizationNodesets() {
        return parametersPage.getSelectedNodesets();
    }

    public boolean isVisualizeSphereOfInfluences() {
        return parametersPage.isVisualizeSphereOfInfluences();
    }

    public int getSphereOfInfluenceRadius() {
        return parametersPage.getSphereOfInfluenceRadius();
    }

    public boolean isReturnImpactNetwork() {
        return parametersPage.isReturnImpactNetwork();
    }

    /**
     * Reads the spinner on the analysis page's replication panel.
     */
    public Integer getNumberOfReplications() {
        return analysisPage.getReplicationPanel().getNumberOfReplications();
    }

    /**
     * Only nodesets with a removal count above zero appear in this map.
     */
    public Map<Nodeset, Integer> getReplicationRemovalNodesetMap() {
        return analysisPage.getReplicationPanel().getRemovePanel().getNodesetMap();
    }

    public boolean isReplicationAddAnalysis() {
        return analysisPage.getAnalysisType() == AnalysisType.REPLICATION_ADDITION;
    }

    public boolean isReplicationRemoveAnalysis() {
        return analysisPage.getAnalysisType() == AnalysisType.REPLICATION_REMOVAL;
    }

    public boolean isChangeAnalysis() {
        return analysisPage.getAnalysisType() == AnalysisType.ADD_OR_REMOVE;
    }

    public List<OrgNode> getIsolationNodes() {
        return analysisPage.getRemoveNodesPanel().getSelectedNodes();
    }

    /**
     * The list holds at most one entry. The add-node panel's result is included only when its
     * input is not empty, so callers get an empty list instead of a blank record.
     */
    public List<ImmediateImpactAddNodes> getAddNodes() {
        List<ImmediateImpactAddNodes> list = new ArrayList<ImmediateImpactAddNodes>();
        if (!analysisPage.getAddNodePanel().isEmptyUserInput()) {
            list.add(analysisPage.getAddNodePanel().getAddNodes());
        }
        return list;
    }

    public List<ChangeEdge> getEdgeChanges() {
        return analysisPage.getChangeEdgePanel().getEdgeChanges();
    }

}
