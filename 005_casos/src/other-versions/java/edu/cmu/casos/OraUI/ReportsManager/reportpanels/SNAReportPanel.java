/*
 * Adds a single "Create network pictures" checkbox, checked by default, to the ranked-entities
 * report panel, and exposes its state through isCreateNetworkPictures. initUI runs the superclass
 * setup first, then turns on the means-testing option, then puts the options box in the content
 * panel's center. onChainPanel has an empty body.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SNAReportPanel extends RankedEntitiesReportPanel {
    private final JCheckBox createNetworkPictures = new JCheckBox("Create network pictures", true);

    public SNAReportPanel(final OldWizardMainPanel wizardFrame, final Window parent) {
        super(wizardFrame, parent);
    }

    @Override
    public void initUI() {
        super.initUI();
        setMeansTestingVisible(true);

        getContentPanel().add(createCenterPanel(), BorderLayout.CENTER);
    }

    protected JPanel createCenterPanel() {
        final JPanel options = new JPanel();
        options.setLayout( new BoxLayout(options, BoxLayout.Y_AXIS) );
        options.add(WindowUtils.alignLeft(createNetworkPictures));
        return options;
    }

    public void onChainPanel() {
    }

    /**
     * Reads the live checkbox state, so the answer reflects the user's last click.
     */
    public boolean isCreateNetworkPictures() { return createNetworkPictures.isSelected(); }
}
