/*
 * Adds an anchor-network choice to the ranked-entities page. The constructor places a combobox
 * below the inherited controls. updatePanel refills it with the metamatrices of the report's
 * series when the page becomes current after a change, and getAnchorId reports the selected one as
 * a string.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class AssessChangeInPlanReportPanel extends RankedEntitiesReportPanel {

    private final JComboBox anchorNetworkSelector = new JComboBox();

    public AssessChangeInPlanReportPanel(OldWizardMainPanel parentPanel, Window parentDialog) {
        super(parentPanel, parentDialog);
        initUI();

        Box contentPanel = Box.createVerticalBox();
        contentPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(WindowUtils.alignLeft(new LabeledComponent("Select an Anchor network:", anchorNetworkSelector)));

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(contentPanel, BorderLayout.NORTH);
        this.getContentPanel().add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        // Clearing first keeps earlier entries from piling up when the series changes; items are
        // then added in the series' iteration order.
        anchorNetworkSelector.removeAllItems();
        for (MetaMatrix metaMatrix : getGenerateReportsDialog().getReportMetaMatrixSeries()) {
            anchorNetworkSelector.addItem(metaMatrix);
        }
    }

    /**
     * @return the networkId for the anchor network
     */
    public String getAnchorId() {
        // TODO: This only works when JCombobox contains MetaMatrix objects
        return anchorNetworkSelector.getSelectedItem().toString();
    }
}
