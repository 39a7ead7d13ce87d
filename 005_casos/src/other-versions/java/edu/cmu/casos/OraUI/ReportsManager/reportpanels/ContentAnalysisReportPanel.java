/*
 * Extends the ranked-entities page with two content-analysis settings: the node attribute that
 * holds a concept's frequency within a text, and whether the resulting network is added to the
 * interface. initUI adds these controls to the inherited ones. updatePanel fills the attribute
 * list from the report's metamatrix series and the selected nodesets each time the page becomes
 * current after a metamatrix selection. validateUserInput blocks Next and Finish until a frequency
 * attribute is chosen.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ContentAnalysisReportPanel extends RankedEntitiesReportPanel{

    protected JCheckBox returnSemanticNetworkCheckbox;
    protected AttributeComponent frequencyAttributeComponent;

    public static final String INSTRUCTIONS_FREQUENCY =
        "<html>Select the attribute that specifies the number of times "  +
        "the concept occurred in the text.<br><br>";

    final static String INSTRUCTIONS_RETURN =
        "<html>"+
        "The report constructs a consolidated network that contains the union of each semantic " +
        "network, and also a Concept x Text network that indicates which concepts were in which texts.<br><br>"+
        "";


    public ContentAnalysisReportPanel( OldWizardMainPanel wizardController, Window reportFrame) {
        super(wizardController, reportFrame);
        initUI();
    }

    @Override
    public void initUI()
    {
        super.initUI();
        // The inherited attribute selector is hidden because this page supplies its own frequency
        // attribute selector below.
        setAttributeComponentVisible(false);

        final JPanel centerPanel = new JPanel(new BorderLayout());

        final Box controlPanel = new Box(BoxLayout.Y_AXIS);

        controlPanel.add(Box.createVerticalStrut(15));
        controlPanel.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS_FREQUENCY)));
        frequencyAttributeComponent = new AttributeComponent();
        frequencyAttributeComponent.setLabel("Frequency Within Text attribute:");
        // The value combobox is turned off because getFrequencyAttributeId reads only the
        // attribute id.
        frequencyAttributeComponent.setDisplayValueCombobox(false);
        controlPanel.add(WindowUtils.alignLeft(frequencyAttributeComponent));

        controlPanel.add(Box.createVerticalStrut(15));
        controlPanel.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS_RETURN)));
        returnSemanticNetworkCheckbox = new JCheckBox("Add the output network to the interface");
        // Checked by default, so the consolidated network is added unless the user opts out.
        returnSemanticNetworkCheckbox.setSelected(true);
        controlPanel.add(WindowUtils.alignLeft(returnSemanticNetworkCheckbox));

        centerPanel.add(controlPanel, BorderLayout.NORTH);

        this.getContentPanel().add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        AbstractMetaMatrixSeries metamatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
        // The attribute choices come from the nodesets selected in the dialog, so the list is
        // rebuilt whenever a metamatrix selection marks the page dirty.
        frequencyAttributeComponent.populateControls(metamatrixSeries, super.getNodesetIdsToAnalyze());
        // This must run after populateControls, because an id can only be selected once the
        // choices exist.
        frequencyAttributeComponent.setSelectedId("frequency");
    }

    @Override
    protected boolean validateUserInput() {
        // A null or empty id counts as missing. In that case an error dialog is shown and false is
        // returned, which stops onFinishButtonClicked from running the report and
        // onNextButtonClicked from advancing.
        boolean hasFrequencyAttribute = getFrequencyAttributeId() != null && !getFrequencyAttributeId().isEmpty();
        if (!hasFrequencyAttribute) {
            JOptionPane.showMessageDialog(this, "The report cannot be run because there is no node attribute to indicate frequency.", "Cannot run report", JOptionPane.ERROR_MESSAGE);
        }
        return hasFrequencyAttribute;
    }

    /**
     * @return true if user wants to return the semantic network that is a union of
     * all the semantic networks in the series and the concept x text network
     * that indicates which concepts were in which texts
     */
    public boolean getReturnSemanticNetwork()
    {
        return returnSemanticNetworkCheckbox.isSelected();
    }

    public String getFrequencyAttributeId()
    {
        return frequencyAttributeComponent.getId();
    }

}
