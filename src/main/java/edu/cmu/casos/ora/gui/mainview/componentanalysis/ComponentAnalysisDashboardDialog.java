/*
 * Dialog that hosts a DashboardPanel over one MetaMatrix. It computes connected components from
 * the nodesets and graphs selected in the panel and feeds the sorted result back to the panel. The
 * remove and retain actions edit that same MetaMatrix in place and then re-initialize the panel so
 * it shows the change. create must run before initialize, because initialize uses the panel.
 * Per-component meta-networks reach the dataset model only when an OraController has been set.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;

public class ComponentAnalysisDashboardDialog extends OkayCancelDialog {
    private DashboardPanel dashboardPanel;
    private OraController oraController;
    /**
     * The loaded meta-network; removal actions modify it directly rather than a copy.
     */
    private MetaMatrix metaMatrix;

    public ComponentAnalysisDashboardDialog(Frame frame) {
        super(frame);
        setTitle("Meta-Network Components");
    }

    public OraController getOraController() {
        return oraController;
    }

    public void setOraController(OraController oraController) {
        this.oraController = oraController;
    }

    public void create() {
        dashboardPanel = new DashboardPanel(this);
        setCenterComponent(dashboardPanel);
    }

    public void initialize(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        dashboardPanel.initialize(metaMatrix);
    }

    public void loadFile(String file) {
        try {
            MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(file);
            initialize(metaMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Components are sorted before the panel is populated, so the panel receives them already
     * ordered.
     */
    public void computeComponents() {
        ComponentAnalysisController controller = new ComponentAnalysisController();
        Components components = controller.computeComponents(metaMatrix, dashboardPanel.getSelectedNodesets(), dashboardPanel.getSelectedGraphs());
        components.sortComponents();
        dashboardPanel.populate(components);
    }

    /**
     * Each component becomes its own sub-network; the given graphs count an edge only when both
     * endpoints are in the component. A component that throws is printed and skipped, and nothing
     * happens without an OraController.
     */
    public void createPartitionMetaNetworks(List<List<OrgNode>> components, Collection<Graph> additionalStrictIncidenceGraphs) {
        ComponentAnalysisController controller = new ComponentAnalysisController();
        if (oraController != null) {
            for (List<OrgNode> component : components) {
                try {
                    MetaMatrix subMatrix = controller.createComponentMetaMatrix(metaMatrix, additionalStrictIncidenceGraphs, component);
                    oraController.getDatasetModel().add(subMatrix);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeComponents(Collection<List<OrgNode>> components, Collection<OrgNode> isolates) {
        List<OrgNode> removals = new ArrayList<OrgNode>();
        for (List<OrgNode> component : components) {
            removals.addAll(component);
        }
        removeNodes(removals);
    }

    /**
     * The comparison is strict: with maxSize 3, components of size 1 and 2 are removed and size-3
     * ones are kept. Isolates are removed in every case.
     */
    public void removeComponentsSmallerThan(Components components, int maxSize) {
        List<OrgNode> removals = new ArrayList<OrgNode>();
        for (List<OrgNode> component : components.getComponents()) {
            if (component.size() < maxSize) {
                removals.addAll(component);
            }
        }
        removals.addAll(components.getIsolates());
        removeNodes(removals);

    }

    /**
     * The meta-matrix is changed in place and then reloaded into the panel, so the panel always
     * reflects the remaining nodes.
     */
    private void removeNodes(List<OrgNode> removals) {
        metaMatrix.removeNodes(removals);
        initialize(metaMatrix);
    }

    /**
     * The graphs are passed as strict-incidence graphs with no any-incidence graphs, so no outside
     * endpoint is added. The nodes kept are exactly the union of the listed components.
     */
    public void retainOnlyComponents(List<List<OrgNode>> components,  Collection<Graph> additionalAnyGraphs) {
        ComponentAnalysisController controller = new ComponentAnalysisController();
        controller.retainOnlyIncidentElements(metaMatrix, components, additionalAnyGraphs, new ArrayList<Graph>());
        initialize(metaMatrix);
    }

    /**
     * Standalone launcher that reads a DyNetML file and shows the dashboard.
     */
    public static void main(String[] args) throws Exception {
        WindowUtils.setNativeLookAndFeel();
        String fileName = "d:/sampleuser/Twitter JSON small sample twitter file_anon_json.xml";

        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(fileName);
        ComponentAnalysisDashboardDialog visualizePanel = new ComponentAnalysisDashboardDialog(null);
        visualizePanel.create();
        visualizePanel.initialize(metaMatrix);
        visualizePanel.setSize(800, 600);
        visualizePanel.setLocationRelativeTo(null);
        visualizePanel.setVisible(true);
        visualizePanel.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }


}
