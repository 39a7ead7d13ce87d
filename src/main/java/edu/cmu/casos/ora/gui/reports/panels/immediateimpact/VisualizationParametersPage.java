/*
 * Builds, on first display, a visualization options page whose answers the impact report reads
 * through its getters: whole network or a union of spheres of influence of radius 1 to 5, which
 * nodesets to draw, and whether to add the impacted network to the interface. updatePanel refills
 * the nodeset list from the owning report panel each time it runs, and release clears it again.
 * Every widget is created in lazyInitialize, so the getters and updatePanel rely on it having run
 * first.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetSelectorComponent;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 *
 * Visualization options page that lists the nodesets in the dataset. Allows the user to select which nodesets should be
 * included in the visualizations. Options to visualize sphere of influence networks instead of the entire impacted
 * network are available.
 *
 */
class VisualizationParametersPage extends PageListPanel.Page {

    /**
     * Owning report panel, used only as the source of the nodesets listed on this page.
     */
    private final ImmediateImpactReportPanel immediateImpactReportPanel;

    /**
     * These three widgets stay null until lazyInitialize builds them.
     */
    private NodesetSelectorComponent nodesetSelector;
    private ButtonLabeledComponent<JRadioButton, JSpinner> sphereOfInfluenceSpinner;
    private JCheckBox returnImpactNetworkCheckbox;

    VisualizationParametersPage(ImmediateImpactReportPanel immediateImpactReportPanel) {
        super("Visualization");
        this.immediateImpactReportPanel = immediateImpactReportPanel;
    }

    @Override
    public void lazyInitialize() {
        super.lazyInitialize();
        setLayout(new BorderLayout(0, 10));

        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("<html>Select what to include in the before and after visualizations:");
        northPanel.strut(5);

        // Created selected, so the whole network is the default choice until the sphere option is
        // picked.
        JRadioButton buttonEntireNetwork = new JRadioButton("Entire network", true);
        northPanel.alignLeft(buttonEntireNetwork);

        // Radius starts at 1 and is limited to 1 through 5 in steps of 1.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, 5, 1));
        sphereOfInfluenceSpinner = new ButtonLabeledComponent<JRadioButton, JSpinner>(
                new JRadioButton("Union of sphere of influence networks of radius:"), spinner);
        northPanel.alignLeft(sphereOfInfluenceSpinner);

        // Grouping the two radio buttons makes them mutually exclusive, so
        // isVisualizeSphereOfInfluences is false exactly when the entire network is chosen.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(buttonEntireNetwork);
        buttonGroup.add(sphereOfInfluenceSpinner.getButton());

        add(northPanel, BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
        centerPanel.alignLeft("<html>Select which nodesets to include in the visualizations:");
        centerPanel.strut(5);
        nodesetSelector = new NodesetSelectorComponent();
        centerPanel.alignLeft(nodesetSelector);

        centerPanel.strut(10);

        returnImpactNetworkCheckbox = new JCheckBox("Add the impacted network to the interface", true);
        centerPanel.alignLeft(returnImpactNetworkCheckbox);

        add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean validateUserInput() {
        // This page has nothing to check, so its input is always accepted.
        return true;
    }

    /**
     * Load the nodesets from the selected input networks.
     */
    @Override
    public void updatePanel() {
        List<Nodeset> nodesets = immediateImpactReportPanel.getNodesetsToAnalyze();
        // The nodeset list is replaced from the report panel each time the page is updated, so it
        // follows changes made on earlier pages.
        nodesetSelector.initialize(nodesets, true);
    }

    @Override
    public void release() {
        // The null check covers release running before lazyInitialize has created the selector.
        if (nodesetSelector != null) {
            nodesetSelector.reset();
        }
    }

    public List<Nodeset> getSelectedNodesets() {
        return nodesetSelector.getSelectedNodesets();
    }

    public boolean isVisualizeSphereOfInfluences() {
        return sphereOfInfluenceSpinner.getButton().isSelected();
    }

    public int getSphereOfInfluenceRadius() {
        // The cast holds because the model was built from int arguments, so the spinner's values
        // are Integer objects.
        return (Integer) sphereOfInfluenceSpinner.getComponent().getValue();
    }

    public boolean isReturnImpactNetwork() {
        return returnImpactNetworkCheckbox.isSelected();
    }
}
