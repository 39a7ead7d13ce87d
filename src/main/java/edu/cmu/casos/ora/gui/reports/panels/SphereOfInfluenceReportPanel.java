/*
 * Assembles a wizard panel for a sphere of influence report from a parameters page where ego nodes
 * are chosen, the visualization page, and the pages addFinalPages appends. The report reads its
 * inputs through the getters here, which forward to the two pages. The parameters page builds its
 * node selector in lazyInitialize, so getSelectedNodes and that page's updatePanel rely on
 * lazyInitialize having run first.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This panel contains all the needed components for a sphere of influence report.
 */
public class SphereOfInfluenceReportPanel extends RankedEntitiesReportPanel {
    /**
     * Pages appear in the order of the addPage calls in the constructor.
     */
    private ParametersPage parametersPage = new ParametersPage();

    /**
     * The page is given this panel so it can read the analysis nodesets and the meta-network
     * series through it.
     */
    private SphereOfInfluenceVisualizationPage visualizationPage
            = new SphereOfInfluenceVisualizationPage(this);

    /**
     * A report panel that supports the Sphere of Influence report.
     *
     * @param parent the wizard parent containing the panel.
     * @param dialog the report dialog containing the panel.
     */
    public SphereOfInfluenceReportPanel(OldWizardMainPanel parent, GenerateReportsDialog dialog) {
        super(parent, dialog);
        addPage(parametersPage);
        addPage(visualizationPage);
        addFinalPages();
    }

    @Override
    public void onSetDefaultFocus() {
        transferFocus();
    }

    public List<OrgNode> getSelectedNodes() {
        return parametersPage.nodeSelector.getSelectedNodes();
    }

    /**
     * The ego network radius is fixed at one step, matching the ego plus its direct neighbours
     * described in the tooltip.
     */
    public int getEgonetRadius() {
        return 1;
    }

    public List<Nodeset> getPictureNodesetIds() {
        return visualizationPage.getPictureNodesetIds();
    }

    public String getNodeImageAttributeId() {
        return visualizationPage.getNodeImageAttributeId();
    }

    public boolean isReturnSphereOfInfluenceNetwork() {
        return visualizationPage.isReturnSphereOfInfluenceNetwork();
    }

    /**
     * Declared as an inner class so its methods can call the outer panel's getNodesetsToAnalyze
     * and getSelectedNodes directly.
     */
    class ParametersPage extends PageListPanel.Page {
        private NodeSelectorTabbedPanel nodeSelector;

        ParametersPage() {
            super("Parameters");
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();
            // The selector is created here rather than at construction, so release guards against
            // it being null, and updatePanel needs this method to have run first.
            nodeSelector = new NodeSelectorTabbedPanel();

            WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
            panel.alignLeft("<html>Select the ego nodes to analyze.");

            panel.setToolTipText("<html>A sphere of influence network is the ego node,<br>" +
                    "the nodes directly connected to it, and<br>" +
                    "the connections between them.<br>" +
                    "Each ego network is analyzed separately.");
            panel.strut(10);

            this.setLayout(new BorderLayout());
            this.add(panel, BorderLayout.NORTH);
            this.add(nodeSelector, BorderLayout.CENTER);
        }

        @Override
        public void release() {
            if (nodeSelector != null) {
                nodeSelector.reset();
            }
        }

        @Override
        public void updatePanel() {
            // Reloads the selectable nodes from the current analysis nodesets each time the page
            // is shown.
            nodeSelector.initialize(getNodesetsToAnalyze());
        }

        @Override
        public boolean validateUserInput() {
            // Blocks leaving the page with no ego node chosen, showing the error dialog over this
            // page.
            if (getSelectedNodes().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please select at least one node.",
                        "No Nodes Selected", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
    }
}
