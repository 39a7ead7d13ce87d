/*
 * Three-tab dialog for component analysis: load a meta-network, choose nodesets and networks, then
 * view the components found. Selecting the view tab recomputes components from the current
 * selection through ComponentAnalysisController. create must run before initialize or reset, since
 * both use the panels it builds. From the results the caller can add one meta-network per
 * component to the OraController dataset model, or remove or retain nodes in the loaded
 * meta-matrix in place.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ComponentAnalysisDialog extends OkayCancelDialog {

    /**
     * Holds the load, selection and view tabs in that order; the load tab may be taken out.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();

    private LoadMetaNetworkPanel loadPanel;

    private JPanel dataSelectionPanel;
    private NodesetAndNetworkSelectorPanel dataSelector;
    private ComponentViewPanel componentViewPanel;
    private OraController oraController;
    private MetaMatrix metaMatrix;

    public ComponentAnalysisDialog(Frame frame) {
        super(frame);
        setTitle("Component Analysis");
    }

    /**
     * Needs create to have run, because it resets the selector and view panels.
     */
    public void reset() {
        metaMatrix = null;
        dataSelector.reset();
        componentViewPanel.reset();
    }

    public OraController getOraController() {
        return oraController;
    }

    public void setOraController(OraController oraController) {
        this.oraController = oraController;
    }

    /**
     * The tab count tells whether the load tab is present: three tabs means it sits at index 0.
     * Re-inserting it at index 0 keeps the tab order, and repeated calls with the same value
     * change nothing.
     */
    public void setLoadPanelTabVisible(boolean visible) {
        if (visible && tabbedPane.getTabCount() == 2) {
            tabbedPane.insertTab("Load Meta-Network", null, loadPanel, null, 0);
        }
        if (!visible && tabbedPane.getTabCount() == 3) {
            tabbedPane.removeTabAt(0);
        }
    }

    public void create() {
        // The preferences are passed to the load panel.
        PreferencesModel prefs = new PreferencesModel(".OraPreferences");

        loadPanel = new LoadMetaNetworkPanel(this, prefs);

        dataSelector = new NodesetAndNetworkSelectorPanel();
        dataSelector.setCreateMetaMatrixVisible(false);
        dataSelector.setNodesetSelectorTitle("Select nodesets:");
        dataSelector.setGraphSelectorTitle("Select networks:");
        
        dataSelectionPanel = new JPanel(new BorderLayout(5, 10));
        dataSelectionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dataSelectionPanel.add(new JLabel("<html>Select the networks to be used to connect nodes together into components."), BorderLayout.NORTH);
        dataSelectionPanel.add(dataSelector, BorderLayout.CENTER);
                
        componentViewPanel = new ComponentViewPanel(this);

        tabbedPane.addTab("Load Meta-Network", loadPanel);
        tabbedPane.addTab("Select Networks", dataSelectionPanel);
        tabbedPane.addTab("View Components", componentViewPanel);
        // Components are recomputed each time the view tab becomes selected, so selection changes
        // made on the previous tab are picked up.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (tabbedPane.getSelectedComponent() == componentViewPanel) {
                    computeComponents();
                }
            }
        });
        setCenterComponent(tabbedPane);
    }

    /**
     * Returns to the first tab, which is the selection tab when the load tab is hidden.
     */
    public void initialize(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        dataSelector.initialize(metaMatrix);
        tabbedPane.setSelectedIndex(0);
    }

    public static void main(String[] args) throws Exception {
        WindowUtils.setNativeLookAndFeel();
        String fileName = "d:/software company/softco.xml";

        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(fileName);
        ComponentAnalysisDialog visualizePanel = new ComponentAnalysisDialog(null);
        visualizePanel.create();
        visualizePanel.initialize(metaMatrix);
        visualizePanel.setSize(600, 600);
        visualizePanel.setLocationRelativeTo(null);
        visualizePanel.setVisible(true);
        visualizePanel.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * On a read failure the error is printed and the dialog keeps its previous meta-network.
     */
    public void loadFile(String file) {
        try {
            MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(file);
            initialize(metaMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Collection<Graph> getComponentGraphs() {
        return dataSelector.getSelectedGraphs();
    }
    
    public void computeComponents() {
        try {
            // The busy cursor is cleared in the finally block even if computing or populating
            // throws.
            BusyCursor.set(this);

            Components components = ComponentAnalysisController.computeComponents(metaMatrix, dataSelector.getSelectedNodesets(), dataSelector.getSelectedGraphs());

            components.sortComponents();
            componentViewPanel.populate(components);
        } finally {
            BusyCursor.clear(this);
        }
    }

    /**
     * Strict graphs keep edges with both endpoints in a component; any-graphs also keep edges with
     * one endpoint, adding the outside node. Failed components are printed and skipped. Nothing is
     * built without an OraController.
     */
    public void createPartitionMetaNetworks(List<List<OrgNode>> components, Collection<Graph> strictConnectionGraphs, Collection<Graph> additionalAnyGraphs) {
        if (oraController != null) {
            //Create the component networks that will be added to the dataset model.
            List<MetaMatrix> metaNetworks = new ArrayList<MetaMatrix>();
            for (List<OrgNode> component : components) {
                try {
                    MetaMatrix subMatrix = ComponentAnalysisController.createComponentMetaMatrix(metaMatrix, strictConnectionGraphs, additionalAnyGraphs, component);
                    metaNetworks.add(subMatrix);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The sort is by node count, largest first, and the ids are suffixed from 1.
            // Sub-networks of 5, 12 and 3 nodes become "CC 1" for 12, "CC 2" for 5 and "CC 3" for
            // 3.
            Collections.sort(metaNetworks, new Comparator<MetaMatrix>() {
                        public int compare(MetaMatrix mm1, MetaMatrix mm2) {
                            return mm2.getNodeCount() - mm1.getNodeCount();
                        }
            });
            int componentCounter = 1;
            for (MetaMatrix mm : metaNetworks) {
                mm.setId(mm.getId() + " - CC " + (componentCounter++));
                // Clearing the file name stops the new networks from being linked to the source
                // file.
                mm.setFileName("");
                oraController.getDatasetModel().add(mm);
            }
        }
    }

    /**
     * The listed components and the isolates are removed from the meta-matrix in place; the view
     * panel is not refreshed here.
     */
    public void removeComponents(Collection<List<OrgNode>> components, Collection<OrgNode> isolates) {
        List<OrgNode> removals = new ArrayList<OrgNode>();
        for (List<OrgNode> component : components) {
            removals.addAll(component);
        }
        removals.addAll(isolates);
        metaMatrix.removeNodes(removals);       
    }

    /**
     * Any-incidence graphs can keep nodes outside the components. With component {a,b} and an
     * any-graph edge b→c, node c survives while all other nodes are removed.
     */
    public void retainOnlyComponents(List<List<OrgNode>> components,  Collection<Graph> additionalStrictConnectionGraphs, Collection<Graph> additionalAnyGraphs) {
        ComponentAnalysisController.retainOnlyIncidentElements(metaMatrix, components, additionalStrictConnectionGraphs, additionalAnyGraphs);
    }
}
