/*
 * Collects options for a sphere of influence visualization: the attribute that supplies node
 * images, the nodesets to draw, and whether to return the network to the main interface.
 * updatePanel refills the nodeset list and the attribute choices from the current meta-matrix
 * series and nodesets to analyze, then preselects the attribute with id "image". The getters read
 * the controls directly each time they are called.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Panel used to collect the options for the sphere of influence visualization
 *
 */
public class SphereOfInfluenceVisualizationPanel extends AbstractReportPanel {

    private final NodesetSelectorComponent nodesetSelector = new NodesetSelectorComponent(BorderLayout.EAST);
    private final AttributeComponent imageAttributeSelector = new AttributeComponent();
    private final JCheckBox returnNetwork = new JCheckBox("Return the sphere of influence network to the main interface", false);

    public SphereOfInfluenceVisualizationPanel(OldWizardMainPanel aWizardPanel, GenerateReportsDialog aParentDialog) {
        super(aWizardPanel, aParentDialog);

        WindowUtils.VerticalBoxPanel centerBox = new WindowUtils.VerticalBoxPanel();
        centerBox.alignLeft("Select an attribute for node images:");
        centerBox.strut(3);
        // The component's own label is blanked and its value combobox hidden, leaving only the
        // attribute choice under the label above.
        imageAttributeSelector.setLabel("");
        imageAttributeSelector.setDisplayValueCombobox(false);
        imageAttributeSelector.setToolTipText("<html>Select an attribute that contains the information<br>for displaying the node.");
        centerBox.alignLeft(imageAttributeSelector);
        centerBox.strut(10);
        centerBox.alignLeft("<html>Select the nodesets for which you want a network visualization:");
        centerBox.strut(3);
        // Indents the nodeset checklist 10 pixels under its label.
        centerBox.indentLeft(nodesetSelector, 10);
        centerBox.strut(10);
        centerBox.alignLeft(returnNetwork);

        getContentPanel().add(WindowUtils.alignLeft(centerBox), BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        nodesetSelector.initialize(getNodesetsToAnalyze());
        imageAttributeSelector.populateControls(getMetaMatrixSeries(), getNodesetIdsToAnalyze());
        // Comes after populateControls so the preselection applies to the newly filled attribute
        // list.
        imageAttributeSelector.setSelectedId("image");
    }

    public List<Nodeset> getPictureNodesetIds() {
        return nodesetSelector.getSelectedItems();
    }

    public String getNodeImageAttributeId() {
        final String id = imageAttributeSelector.getId();
        // An empty id is returned as null, so callers test for null to find that no image
        // attribute is set.
        if (id.isEmpty()) {
            return null;
        }
        return id;
    }

    public boolean isReturnSphereOfInfluenceNetwork() {
        return returnNetwork.isSelected();
    }
}
