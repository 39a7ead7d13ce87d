/*
 * Builds the output page of a subgroup report, where the user chooses which result artifacts to
 * produce and whether to add a meta-network of the located groups. The choices live in an inner
 * AlgorithmOutputControl of checkboxes plus an attribute list, and the outer panel's getters read
 * its private checkboxes directly, which Java allows from the enclosing class. On meta-network
 * selection the attribute list is refilled from the attribute names of every nodeset. Validation
 * always passes, so any combination of outputs, including none, is accepted.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

public class SubgroupReportOutputPanel extends AbstractReportPanel implements ActionListener {
  public AlgorithmOutputControl algorithmOutputControl;

  /**
   * Checked by default, so a new groups meta-network is requested unless the user unticks it.
   */
  private final JCheckBox returnSubgroupNetwork;

  public SubgroupReportOutputPanel(OldWizardMainPanel mainWizard,
                                   GenerateReportsDialog generateReportsDialog) {
    super(mainWizard, generateReportsDialog);
    algorithmOutputControl = new AlgorithmOutputControl();

    Box possiblesBox = new Box(BoxLayout.Y_AXIS); 
    possiblesBox.add(WindowUtils.alignLeft("<html>Select the algorithm output:"));
    possiblesBox.add(Box.createVerticalStrut(10));
    possiblesBox.add(WindowUtils.alignLeft(algorithmOutputControl));
    returnSubgroupNetwork = new JCheckBox("Add a new meta-network with the located groups",true);
    possiblesBox.add(WindowUtils.alignLeft(returnSubgroupNetwork));
    

    getContentPanel().add(WindowUtils.alignLeft(possiblesBox), BorderLayout.CENTER);
  }

  public void onMetaMatrixSelection() {
    // The inherited handling runs first; when no meta-network is selected the attribute list keeps
    // its previous contents.
    super.onMetaMatrixSelection();
    MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
    if (metaMatrix != null) {
      algorithmOutputControl.populate(metaMatrix.getNodesets());
    }
  }

  protected boolean validateUserInput() {
    return true;
  }

  public boolean isCreateHierarchicalClusteringDiagram() {
    return algorithmOutputControl.createHierarchicalClusteringDiagramCheckBox.isSelected();
  }

  public boolean isCreateGroupMembership() {
    return algorithmOutputControl.groupMembershipCheckBox.isSelected();
  }

  public boolean isCreateBlockDiagram() {
    return algorithmOutputControl.blockDiagramCheckBox.isSelected();
  }

  public boolean isCreateDendrogram() {
    return algorithmOutputControl.dendrogramCheckBox.isSelected();
  }

  public boolean isCreateMeasureValueDistribution() {
    return algorithmOutputControl.measureValueDistributionCheckBox.isSelected();
  }

  public boolean isCreateAttributeValueDistribution() {
    return algorithmOutputControl.attributeValueDistributionCheckBox.isSelected();
  }

  /**
   * Reads the list directly, without consulting whether the attribute distribution checkbox is
   * ticked.
   */
  public List<String> getCreateAttributeValueIds() {
    return algorithmOutputControl.attributeValueDistributionList.getSelectedItems();
  }

  public boolean isReturnSubgroupNetwork() {
    return returnSubgroupNetwork.isSelected();
  }

  /**
   * Vertical box of output options; only group membership starts checked, and the attribute list
   * beneath them is tied to the attribute distribution checkbox.
   */
  public class AlgorithmOutputControl extends Box {
    private JCheckBox groupMembershipCheckBox;
    private JCheckBox createHierarchicalClusteringDiagramCheckBox;
    private JCheckBox blockDiagramCheckBox;
    private JCheckBox dendrogramCheckBox; 
    private JCheckBox measureValueDistributionCheckBox; 
    private JCheckBox attributeValueDistributionCheckBox;
    private CheckboxItemSelector<String> attributeValueDistributionList; 


    AlgorithmOutputControl() {
      super(BoxLayout.Y_AXIS);
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)));
      groupMembershipCheckBox = new JCheckBox("Create group membership network", true);
      groupMembershipCheckBox.setToolTipText("<html>Show which nodes are in which groups");
      createHierarchicalClusteringDiagramCheckBox = new JCheckBox("Create hierarchical clustering diagram", false);
      createHierarchicalClusteringDiagramCheckBox.setToolTipText("<html>Pyramid view of how the algorithm created the groups");
      blockDiagramCheckBox = new JCheckBox("Create block diagram / silo analysis", false);
      blockDiagramCheckBox.setToolTipText("<html>Distribution of links within and across groups");
      dendrogramCheckBox = new JCheckBox("Create dendrogram", false);
      dendrogramCheckBox.setToolTipText("<html>Tree view of how the algorithm created the groups");
      measureValueDistributionCheckBox = new JCheckBox("Create measure value distributions", false);
      measureValueDistributionCheckBox.setToolTipText("<html>Statistics on measure values for group members");
      attributeValueDistributionCheckBox = new JCheckBox("Create attribute value distributions", false);
      attributeValueDistributionCheckBox.setToolTipText("<html>Shows the attributes and values by group members");
      attributeValueDistributionList = new CheckboxItemSelector<String>(BorderLayout.EAST);
      attributeValueDistributionList.setBorder(new EmptyBorder(0, 25, 0, 0));

      // The enabler links the list to the checkbox, and the initial call passes the checkbox's
      // current state, unchecked here, so the list starts in step with it.
      ButtonTriggerEnable enabler = new ButtonTriggerEnable(attributeValueDistributionCheckBox);
      enabler.addReceiver(attributeValueDistributionList);
      enabler.enableReceivers(attributeValueDistributionCheckBox.isSelected());

      // Display order (membership, block diagram, clustering diagram, dendrogram, measures,
      // attributes) differs from the field order.
      add(WindowUtils.alignLeft(groupMembershipCheckBox));
      add(WindowUtils.alignLeft(blockDiagramCheckBox));

      add(WindowUtils.alignLeft(createHierarchicalClusteringDiagramCheckBox));
      add(WindowUtils.alignLeft(dendrogramCheckBox));

      add(WindowUtils.alignLeft(measureValueDistributionCheckBox));
      add(WindowUtils.alignLeft(attributeValueDistributionCheckBox));

      add(WindowUtils.alignLeft(attributeValueDistributionList));
    }

    /**
     * Collects the category-number, category-text and number attribute names of all nodesets into
     * one set, so a name shared by several nodesets appears once; e.g. nodesets with {age, role}
     * and {role} yield age and role. The list order follows HashSet iteration, not any sort, and
     * an empty nodeset list gives an empty selector.
     */
    public void populate(List<Nodeset> nodesets) {
        Set<String> allAttributes = new HashSet<String>();
        for(Nodeset nodeset : nodesets) {
            allAttributes.addAll(nodeset.getNodePropertyIdentityContainer().getPropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
            allAttributes.addAll(nodeset.getNodePropertyIdentityContainer().getPropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
            allAttributes.addAll(nodeset.getNodePropertyIdentityContainer().getPropertyNames(IPropertyIdentity.Type.NUMBER));
        }
        attributeValueDistributionList.initialize(new ArrayList<String>(allAttributes));
        
        // Reapplies the enabled state from the checkbox after the list is refilled.
        attributeValueDistributionList.setEnabled(attributeValueDistributionCheckBox.isSelected());
    }

    /**
     * Sets all six output checkboxes at once; the attribute list's items and the panel's
     * meta-network checkbox are left unchanged.
     */
    void setSelected(boolean doSelect) {
	createHierarchicalClusteringDiagramCheckBox.setSelected(doSelect);
	groupMembershipCheckBox.setSelected(doSelect);
	blockDiagramCheckBox.setSelected(doSelect);
	dendrogramCheckBox.setSelected(doSelect);	
	measureValueDistributionCheckBox.setSelected(doSelect);
	attributeValueDistributionCheckBox.setSelected(doSelect);
    }

  }
}
