/*
 * Adds a report page named "Parameters" that hosts the semantic nodeset and network selector. The
 * page creates the selector lazily, refills it from the report dialog's chosen nodesets and graphs
 * in updatePanel(), checks it in validateUserInput(), and resets it in release().
 * getSemanticParameters() passes the selector's choices on to the report, so it needs the page to
 * have been initialized first.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

public class SemanticReportPanel extends RankedEntitiesReportPanel {

    /**
     * Null until ParametersPage.lazyInitialize() runs.
     */
    protected SemanticNodesetAndNetworkSelector semanticNodesetAndNetworkPanel;

    public SemanticReportPanel(OldWizardMainPanel generateReportDialog, Window parentWindow) {
        super(generateReportDialog, parentWindow);

        initializePages(createParametersPage());
    }

    protected ParametersPage createParametersPage() {
        return new ParametersPage();
    }

    public DefaultReportStyle.SemanticParameters getSemanticParameters() {
        return semanticNodesetAndNetworkPanel.getSemanticParameters();
    }

    class ParametersPage extends PageListPanel.Page {

        ParametersPage() {
            super("Parameters");
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();

            setAttributeComponentVisible(false);
            // Replaces the page's layout before the selector is added at NORTH.
            setLayout(new BorderLayout(15, 15));

            //semantic parameters
            semanticNodesetAndNetworkPanel = new SemanticNodesetAndNetworkSelector();
            semanticNodesetAndNetworkPanel.initialize();
            add(semanticNodesetAndNetworkPanel, BorderLayout.NORTH);
        }

        @Override
        public boolean validateUserInput() {
            // validate semantic controls
            if (!semanticNodesetAndNetworkPanel.validateControlState()) {
                return false;
            }

            return true;
        }

        @Override
        public void updatePanel() {
            // Reloads the selector with the nodesets and graphs currently chosen in the report
            // dialog; this clears any earlier picks.
            semanticNodesetAndNetworkPanel.initialize(getGenerateReportsDialog().getNodesetsToAnalyze(), getGenerateReportsDialog().getGraphsToAnalyze());
        }

        @Override
        public void release() {
            // The null check covers a page that was released without ever being lazily
            // initialized.
            if (semanticNodesetAndNetworkPanel != null) semanticNodesetAndNetworkPanel.reset();
        }
    }
}
