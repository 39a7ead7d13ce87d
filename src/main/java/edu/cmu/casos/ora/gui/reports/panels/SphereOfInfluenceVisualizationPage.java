/*
 * Second page of the sphere of influence wizard, offering a node-image attribute, the nodesets to
 * draw as network visualizations, and a checkbox to return the result network. Its controls are
 * created with the page, laid out in lazyInitialize, and filled in updatePanel from data held by
 * the controlling report panel. That panel's getters forward to the getters here.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetSelectorComponent;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * This panel contains the image components of the Sphere of Influence panel.
 */
public class SphereOfInfluenceVisualizationPage extends PageListPanel.Page {
    private final SphereOfInfluenceReportPanel controller;
    private final NodesetSelectorComponent nodesetSelector = new NodesetSelectorComponent(BorderLayout.EAST);
    private final AttributeComponent imageAttributeSelector = new AttributeComponent();
    private final JCheckBox returnNetwork
            = new JCheckBox("Return the sphere of influence network to the main interface", false);

    /**
     * The controller supplies the analysis nodesets and meta-network series that updatePanel loads
     * into the controls.
     */
    public SphereOfInfluenceVisualizationPage(SphereOfInfluenceReportPanel controller) {
        super("Visualization");
        this.controller = controller;
    }

    @Override
    public void lazyInitialize() {
        super.lazyInitialize();

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        panel.alignLeft("Select an attribute for node images:");
        panel.strut(3);
        imageAttributeSelector.setLabel("");
        imageAttributeSelector.setDisplayValueCombobox(false);
        imageAttributeSelector.setToolTipText("<html>Select an attribute that contains the information<br>for displaying the node.");
        panel.alignLeft(imageAttributeSelector);
        panel.strut(10);

        panel.alignLeft("<html>Select the nodesets for which you want a network visualization:");
        panel.strut(5);
        panel.alignLeft(nodesetSelector);
        panel.strut(10);
        panel.alignLeft(returnNetwork);

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
    }

    @Override
    public void release() {
        if (nodesetSelector != null) {
            nodesetSelector.reset();
            imageAttributeSelector.reset();
        }
    }

    @Override
    public void updatePanel() {
        nodesetSelector.initialize(controller.getNodesetsToAnalyze());
        imageAttributeSelector.populateControls(
                controller.getMetaMatrixSeries(),
                controller.getNodesetIdsToAnalyze());
        // Requests the attribute with id "image" as the default choice after the attribute list is
        // rebuilt.
        imageAttributeSelector.setSelectedId("image");
    }

    @Override
    public boolean validateUserInput() {
        // Every setting on this page is optional, so the page never blocks the wizard.
        return true;
    }

    public List<Nodeset> getPictureNodesetIds() {
        return nodesetSelector.getSelectedItems();
    }

    public String getNodeImageAttributeId() {
        String id = imageAttributeSelector.getId();
        // An empty attribute id is reported as null, so callers need only test for null.
        return id.isEmpty() ? null : id;
    }

    public boolean isReturnSphereOfInfluenceNetwork() {
        return returnNetwork.isSelected();
    }
}
