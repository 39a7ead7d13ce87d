/*
 * Builds the output-options step of an immediate impact report. It offers a choice between
 * visualizing the entire network or the union of sphere-of-influence networks of a chosen radius.
 * It also offers a nodeset selector for which node classes appear, and a checkbox for adding the
 * impacted network to the interface. The constructor calls initUI, which places these controls
 * below the parent's; onMetaMatrixSelection later fills the nodeset selector from the report
 * meta-matrix. The getters read the live control states, and validation accepts every combination.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A panel for selecting the output options of an immediate impact report.
 */
public class ImmediateImpactReportOutputPanel extends RankedEntitiesReportPanel {

    private static final String INSTRUCTIONS1 = "<html>Select what to include in the before and after visualizations:";

    private static final String INSTRUCTIONS2 = "<html>Select which node classes to include in the visualizations:";

    /**
     * Created in initUI, which the constructor runs, so it is non-null by the time
     * onMetaMatrixSelection or getSelectedNodesets use it.
     */
    private NodesetSelectorComponent nodesetSelector;

    /**
     * Pairs the sphere-of-influence radio button with the radius spinner: the button's selection
     * drives isVisualizeSphereOfInfluences and the spinner supplies the radius.
     */
    private ButtonLabeledComponent<JRadioButton, JSpinner> sphereOfInfluenceSpinner;

    private JCheckBox returnImpactNetworkCheckbox;

    public ImmediateImpactReportOutputPanel(OldWizardMainPanel wizardMainPanel, Window window) {
        super(wizardMainPanel, window);

        // initialize the GUI
        initUI();
    }

    /**
     * The parent's handling runs first. The nodeset selector is then reinitialized from the report
     * meta-matrix; when none is loaded the selector keeps whatever it held before.
     */
    @Override
    public void onMetaMatrixSelection() {
        super.onMetaMatrixSelection();
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();

        // check if meta-matrix has been loaded
        if (metaMatrix != null) {

            // initialize nodeset selector
            this.nodesetSelector.initialize(metaMatrix);
        }
    }


    @Override
    public void initUI() {
        // The parent's controls are built first, then this panel's content is added in the center
        // of the dialog's content panel.
        super.initUI();

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());

        // create the top panel
        Box topPanel = new Box(BoxLayout.Y_AXIS);

        topPanel.add(Box.createVerticalStrut(15));

        topPanel.add(new JLabel(INSTRUCTIONS1));

        topPanel.add(Box.createVerticalStrut(5));

        JRadioButton entireNetworkButton = new JRadioButton("Entire network", true);
        topPanel.add(WindowUtils.alignLeft(entireNetworkButton));

        // Starts at 1 and steps by 1 within 1 to 5, so the radius read back always lies in that
        // range.
        JSpinner sphereRadiusSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 5, 1));
        // Caps the width at 50 pixels so the vertical box does not stretch the spinner across the
        // row, while keeping its preferred height.
        sphereRadiusSpinner.setMaximumSize(new Dimension(50, sphereRadiusSpinner.getPreferredSize().height));
        sphereOfInfluenceSpinner = new ButtonLabeledComponent<JRadioButton, JSpinner>(
                new JRadioButton("Union of sphere of influence networks of radius:"),
                sphereRadiusSpinner);
        topPanel.add(WindowUtils.alignLeft(sphereOfInfluenceSpinner));

        // create button group for both network radio buttons
        ButtonGroup networkSelectionGroup = new ButtonGroup();
        // Grouping makes the two choices exclusive: selecting one clears the other, and "Entire
        // network" starts selected.
        networkSelectionGroup.add(entireNetworkButton);
        networkSelectionGroup.add(sphereOfInfluenceSpinner.getButton());

        topPanel.add(Box.createVerticalStrut(15));

        // add the top panel to the content panel
        contentPanel.add(WindowUtils.alignLeft(topPanel), BorderLayout.NORTH);

        // create the bottom panel
        Box bottomPanel = new Box(BoxLayout.Y_AXIS);

        bottomPanel.add(new JLabel(INSTRUCTIONS2));

        bottomPanel.add(Box.createVerticalStrut(5));

        // create the nodeset selector component
        nodesetSelector = new NodesetSelectorComponent();

        // add the nodeset selector component to the bottom panel
        bottomPanel.add(WindowUtils.alignLeft(nodesetSelector));

        bottomPanel.add(Box.createVerticalStrut(10));

        // Checked by default, so getReturnImpactNetwork returns true unless the user clears it.
        returnImpactNetworkCheckbox = new JCheckBox("Add the impacted network to the interface", true);
        bottomPanel.add(WindowUtils.alignLeft(returnImpactNetworkCheckbox));

        // add the bottom panel to the content panel
        contentPanel.add(bottomPanel, BorderLayout.CENTER);

        // add the content panel to the dialogs content panel
        getContentPanel().add(WindowUtils.alignLeft(contentPanel), BorderLayout.CENTER);
    }

    public List<Nodeset> getSelectedNodesets() {
        return this.nodesetSelector.getSelectedNodesets();
    }

    public boolean isVisualizeSphereOfInfluences() {
        return this.sphereOfInfluenceSpinner.getButton().isSelected();
    }

    /**
     * A SpinnerNumberModel built from int arguments holds Integer values, so the cast succeeds;
     * the radius is returned whichever radio button is selected.
     */
    public int getSphereOfInfluenceRadius() {
        return (Integer) this.sphereOfInfluenceSpinner.getComponent().getValue();
    }

    public boolean getReturnImpactNetwork() {
        return returnImpactNetworkCheckbox.isSelected();
    }

    /**
     * Every state of these controls is a valid choice, so nothing is checked.
     */
    @Override
    protected boolean validateUserInput() {

        return true;
    }
}
