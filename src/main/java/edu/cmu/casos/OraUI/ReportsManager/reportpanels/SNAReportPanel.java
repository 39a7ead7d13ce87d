/*
 * Adds one option, a default-checked checkbox for network pictures, to the ranked-entities report
 * panel. initUI runs the parent setup first, turns on means-testing visibility, and then places
 * this checkbox panel at the content panel's center. Callers read the choice through
 * isCreateNetworkPictures.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Provides the panel for the "Social Network Analysis" case.
 */
public class SNAReportPanel extends RankedEntitiesReportPanel {

    private final JCheckBox createNetworkPictures = new JCheckBox("Create network pictures", true);

    public SNAReportPanel( OldWizardMainPanel oldWizardMainPanel, Window parentWindow) {
        super(oldWizardMainPanel, parentWindow);
    }

    @Override
    public void initUI() {
        super.initUI();
        setMeansTestingVisible(true);
        getContentPanel().add(createCenterPanel(), BorderLayout.CENTER);
    }

    protected JPanel createCenterPanel() {
        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.strut(10);
        panel.alignLeft(createNetworkPictures);
        return panel;
    }

    @Override
    public void onChainPanel() {
    }

    public boolean isCreateNetworkPictures() {
        return createNetworkPictures.isSelected();
    }

}
