/*
 * Wizard panel for choosing which node classes and networks of the report's meta-network to
 * analyze. The selector component is loaded from the meta-network whenever one is selected. The
 * panel also carries a mode flag, filter-remove or selection-only, which callers set and read.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeclassAndNetworkSelectorPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;

public class DataSelectionPanel extends AbstractReportPanel {
    public static enum Mode {FILTER_REMOVE, SELECTION_ONLY}

    /**
     * Shared by every instance; setDefaultMode copies it back into the instance's mode.
     */
    private static Mode DEFAULT_MODE = Mode.FILTER_REMOVE;

    protected Mode mode = DEFAULT_MODE;

    /**
     * Selector for node classes and networks.
     */
    protected final NodeclassAndNetworkSelectorPanel metaNetworkSelectorPanel = new NodeclassAndNetworkSelectorPanel();

    public DataSelectionPanel(OldWizardMainPanel parent, Window owner) {
        super(parent, owner);

        getContentPanel().setLayout(new BorderLayout());

        Box instructionsBox = Box.createVerticalBox();
        instructionsBox.add(WindowUtils.alignLeft("<html>Select the parts of the meta-network to analyze."));
        instructionsBox.add(Box.createVerticalStrut(10));
        getContentPanel().add(instructionsBox, BorderLayout.NORTH);

        getContentPanel().add(WindowUtils.alignLeft(metaNetworkSelectorPanel), BorderLayout.CENTER);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDefaultMode() {
        mode = DEFAULT_MODE;
    }

    /**
     * When true, the selector limits the networks it offers according to the node classes chosen.
     */
    public void setOnlyShowIncidentGraphs(boolean bool) {
        metaNetworkSelectorPanel.setUpdateGraphsBasedOnNodesets(bool);
    }

    public NodeclassAndNetworkSelectorPanel getMetaNetworkSelectorPanel() {
        return metaNetworkSelectorPanel;
    }

    @Override
    public void onMetaMatrixSelection() {
        // The superclass handling runs first; the selector is then loaded only when the dialog
        // actually holds a meta-network.
        super.onMetaMatrixSelection();

        MetaMatrix mm = this.getGenerateReportsDialog().getReportMetaMatrix();
        if (mm == null) return;

        metaNetworkSelectorPanel.initialize(mm);
    }
}
