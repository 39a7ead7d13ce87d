/*
 * Management report settings: reuses the ranked-entities panel and adds one checkbox for returning
 * role availability networks, read through isReturnAvailabilityGraphs.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The management report panel.
 *
 */
public class ManagementReportPanel extends RankedEntitiesReportPanel {
    /**
     * Starts unchecked.
     */
    private final JCheckBox returnAvailabiltyGraphs = new JCheckBox("Return Role availability networks");

    public ManagementReportPanel(final OldWizardMainPanel aMainPanel,  final Window reportsDialog) {
        super(aMainPanel, reportsDialog);
    }

    @Override
    public void initUI() {
        // Super builds its UI first; the checkbox panel is then added at the content panel's
        // CENTER.
        super.initUI();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(WindowUtils.alignLeft(returnAvailabiltyGraphs), BorderLayout.NORTH);
        getContentPanel().add(panel, BorderLayout.CENTER);
    }

    public boolean isReturnAvailabilityGraphs() {
        return returnAvailabiltyGraphs.isSelected();
    }
}
