package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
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

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * GUI panel to select desired subgroup output options.
 *
 */
public class SubgroupReportOutputPanel extends AbstractReportPanel implements ActionListener {

  /** The return subgroup network. */
  private final JCheckBox returnSubgroupNetwork;
  
  /** The add subgroup networks to input. */
  private final JCheckBox addSubgroupNetworksToInput; // add output over groups to input

  /** The algorithm output control. */
  public AlgorithmOutputControl algorithmOutputControl = new AlgorithmOutputControl();

  /**
   * Instantiates a new subgroup report output panel.
   *
   * @param wizard the wizard
   * @param gr the gr
   */
  public SubgroupReportOutputPanel(OldWizardMainPanel wizard, GenerateReportsDialog gr) {
    super(wizard, gr);

    // The vertical gap of 10 separates the description, the algorithm outputs and the return
    // options.
    JPanel cp = new JPanel(new BorderLayout(0, 10));

    JLabel descriptionPanel = new JLabel("<html>Select the results to include in the report, and which group nodesets and networks to return.");

    cp.add(descriptionPanel, BorderLayout.NORTH);
    cp.add(algorithmOutputControl, BorderLayout.CENTER);

    WindowUtils.VerticalBoxPanel options = new WindowUtils.VerticalBoxPanel();

    options.alignLeft(new TitledSeparator("Return group nodesets and networks"));

    options.strut(3);

    // A new meta-network with the groups is on by default; adding the groups to the input
    // meta-network is off by default.
    returnSubgroupNetwork = new JCheckBox("Add a new meta-network with the located groups", true);
    options.indentLeft(returnSubgroupNetwork, 10);

    options.strut(3);

    addSubgroupNetworksToInput = new JCheckBox("Add located groups to the input meta-network", false);
    options.indentLeft(addSubgroupNetworksToInput, 10);

    cp.add(options, BorderLayout.SOUTH);
    getContentPanel().add(cp, BorderLayout.CENTER);
  }

	/* (non-Javadoc)
	 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel#onMetaMatrixSelection()
	 */
	@Override
	public void onMetaMatrixSelection() {
		// The superclass handler runs first; the attribute list is refilled only when a report
		// meta-network exists, and otherwise keeps its previous entries.
		super.onMetaMatrixSelection();

	    final MetaMatrix reportMetaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
		if (reportMetaMatrix != null) {
			algorithmOutputControl.populate(reportMetaMatrix.getNodesets());
		}
	}

	/* (non-Javadoc)
 * @see edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel#validateUserInput()
 */
@Override
  protected boolean validateUserInput() {
    // Any mix of output options is accepted, including none at all.
    return true;
  }

  /**
   * Checks if is creates the hierarchical clustering diagram.
   *
   * @return true, if is creates the hierarchical clustering diagram
   */
  public boolean isCreateHierarchicalClusteringDiagram() {
    return algorithmOutputControl.createHierarchicalClusteringDiagramCheckBox.isSelected();
  }
  
  /**
   * Checks if is creates the group membership.
   *
   * @return true, if is creates the group membership
   */
  public boolean isCreateGroupMembership() {
    return algorithmOutputControl.groupMembershipCheckBox.isSelected();
  }
  
  /**
   * Checks if is creates the group co membership.
   *
   * @return true, if is creates the group co membership
   */
  public boolean isCreateGroupCoMembership() {	  
	  return algorithmOutputControl.groupCoMembershipCheckBox.isSelected();
  }

  /**
   * Checks if is creates the block diagram.
   *
   * @return true, if is creates the block diagram
   */
  public boolean isCreateBlockDiagram() {
    return algorithmOutputControl.blockModelCheckBox.isSelected();
  }


  /**
   * Gets the block model method.
   *
   * @return the block model method
   */
  public String getBlockModelMethod() {
    // Casts the selected item, which holds only because the combo box is built from
    // BlockModelMethod values; the tag, not the label, is what is returned.
    return ((BlockModelMethod) algorithmOutputControl.blockModelMethod.getSelectedItem()).getTag();
  }

  /**
   * Checks if is creates the dendrogram.
   *
   * @return true, if is creates the dendrogram
   */
  public boolean isCreateDendrogram() {
    return algorithmOutputControl.dendrogramCheckBox.isSelected();
  }

  /**
   * Checks if is creates the measure value distribution.
   *
   * @return true, if is creates the measure value distribution
   */
  public boolean isCreateMeasureValueDistribution() {
    return algorithmOutputControl.measureValueDistributionCheckBox.isSelected();
  }
  
  /**
   * Checks if is creates the attribute value distribution.
   *
   * @return true, if is creates the attribute value distribution
   */
  public boolean isCreateAttributeValueDistribution() {
    return algorithmOutputControl.attributeValueDistributionCheckBox.isSelected();
  }
  
  /**
   * Gets the creates the attribute value ids.
   *
   * @return the creates the attribute value ids
   */
  public List<String> getCreateAttributeValueIds(){
    // Read even when the attribute-distribution box is unchecked, so callers should check
    // isCreateAttributeValueDistribution as well.
    return algorithmOutputControl.attributeValueDistributionList.getSelectedItems();
  }
  
  /**
   * Checks if is return subgroup network.
   *
   * @return true, if is return subgroup network
   */
  public boolean isReturnSubgroupNetwork() {
    return returnSubgroupNetwork.isSelected();
  }
  
  /**
   * Checks if is adds the subgroup network to input.
   *
   * @return true, if is adds the subgroup network to input
   */
  public boolean isAddSubgroupNetworkToInput() {
    return addSubgroupNetworksToInput.isSelected();
  }
  
  /**
   * The Class AlgorithmOutputControl.
   */
  private class AlgorithmOutputControl extends JPanel {

    /** The group membership check box. */
    private JCheckBox groupMembershipCheckBox;
    
    /** The group co membership check box. */
    private JCheckBox groupCoMembershipCheckBox;
    
    /** The create hierarchical clustering diagram check box. */
    private JCheckBox createHierarchicalClusteringDiagramCheckBox;
    
    /** The block model check box. */
    private JCheckBox blockModelCheckBox;
    
    /** The block model method. */
    private JComboBox blockModelMethod;
  
    /** The dendrogram check box. */
    private JCheckBox dendrogramCheckBox;
    
    /** The measure value distribution check box. */
    private JCheckBox measureValueDistributionCheckBox;
    
    /** The attribute value distribution check box. */
    private JCheckBox attributeValueDistributionCheckBox;
    
    /** The attribute value distribution list. */
    private CheckboxItemSelector<String> attributeValueDistributionList;
    
    /**
     * Instantiates a new algorithm output control.
     */
    AlgorithmOutputControl() {
      setLayout(new BorderLayout(0, 8));

      // Only the membership table is on by default; every other output starts off.
      groupMembershipCheckBox = new JCheckBox("Membership table", true);
      groupMembershipCheckBox.setToolTipText("<html>Show which nodes are in which groups.");

      groupCoMembershipCheckBox = new JCheckBox("Co-Membership matrix", false);
      groupCoMembershipCheckBox.setToolTipText("<html>Analyze how often nodes appear together in the same group.<br>" +
              "This is network output and link (i,j) is the<br>number of times that i and j are grouped together.");
      
      createHierarchicalClusteringDiagramCheckBox = new JCheckBox("Hierarchical clustering diagram", false);
      createHierarchicalClusteringDiagramCheckBox.setToolTipText("<html>Pyramid view of how the " +
              "algorithm created the groups.");

      blockModelCheckBox = new JCheckBox("Block model with link values:", false);

      blockModelMethod = new JComboBox(BlockModelMethod.values());

      ButtonLabeledComponent blockModelComponent = new ButtonLabeledComponent(blockModelCheckBox, blockModelMethod);
      blockModelComponent.setToolTipText("<html>Create an output network showing the distribution of links within and across groups.");

      dendrogramCheckBox = new JCheckBox("Dendrogram", false);
      dendrogramCheckBox.setToolTipText("<html>Tree view of how the algorithm created the groups.");

      measureValueDistributionCheckBox = new JCheckBox("Measure value distributions", false);
      // This tooltip text is shown to users as written.
      measureValueDistributionCheckBox.setToolTipText("<html>Statistics on measure values for group member.s");

      attributeValueDistributionCheckBox = new JCheckBox("Attribute value distributions", false);
      attributeValueDistributionCheckBox.setToolTipText("<html>Shows the attributes and values by group members.");

      attributeValueDistributionList = new CheckboxItemSelector<String>(BorderLayout.EAST);

      // The attribute list is enabled only while its box is checked, and is disabled here to match
      // the starting unchecked state.
      ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(attributeValueDistributionCheckBox);
      buttonTriggerEnable.addReceiver(attributeValueDistributionList);
      buttonTriggerEnable.enableReceivers(attributeValueDistributionCheckBox.isSelected());

      WindowUtils.VerticalBoxPanel membershipOptions = new WindowUtils.VerticalBoxPanel();
      membershipOptions.alignLeft(new TitledSeparator("Group membership"));
      membershipOptions.strut(3);

      membershipOptions.indentLeft(groupMembershipCheckBox, 10);
      membershipOptions.indentLeft(groupCoMembershipCheckBox, 10);
      membershipOptions.indentLeft(blockModelComponent, 10);
      
      add(membershipOptions, BorderLayout.NORTH);

      WindowUtils.VerticalBoxPanel distributionOptions = new WindowUtils.VerticalBoxPanel();
      distributionOptions.alignLeft(new TitledSeparator("Attributes and measures"));
      distributionOptions.strut(3);
      distributionOptions.indentLeft(measureValueDistributionCheckBox, 10);
      distributionOptions.indentLeft(attributeValueDistributionCheckBox, 10);
      distributionOptions.indentLeft(attributeValueDistributionList, 35);

      add(distributionOptions, BorderLayout.CENTER);
      
      WindowUtils.VerticalBoxPanel processOptions = new WindowUtils.VerticalBoxPanel();
      processOptions.alignLeft(new TitledSeparator("Grouping algorithm process"));
      processOptions.strut(3);

      processOptions.indentLeft(createHierarchicalClusteringDiagramCheckBox, 10);
      processOptions.indentLeft(dendrogramCheckBox, 10);

      add(processOptions, BorderLayout.SOUTH);

      // The block-model method combo box is enabled only while the block-model box is checked.
      ButtonTriggerEnable.Create(blockModelCheckBox, blockModelMethod);
    }

    /**
     * Populate.
     *
     * @param nodesets the nodesets
     */
    public void populate(List<Nodeset> nodesets) {
      final Set<String> propertyNames = new HashSet<String>();
      // A HashSet merges attribute names shared across nodesets and kinds, so each appears once;
      // e.g. "age" in two nodesets gives one entry.
      for (Nodeset n : nodesets) {
        propertyNames.addAll(n.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
        propertyNames.addAll(n.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
        propertyNames.addAll(n.getNodePropertyNames(IPropertyIdentity.Type.NUMBER));
      }
      
      // With no category or number attributes the list is hidden and its checkbox is disabled,
      // though a box already checked stays checked.
      boolean hasProperties = !propertyNames.isEmpty();
      attributeValueDistributionList.setVisible(hasProperties);
      attributeValueDistributionCheckBox.setEnabled(hasProperties);
      
      // Rebuilt from the set on every call, so the order of entries is not fixed between calls.
      attributeValueDistributionList.initialize(new ArrayList(propertyNames));
      // Enablement is set again because initialize may reset it; it must follow the checkbox
      // state.
      attributeValueDistributionList.setEnabled(attributeValueDistributionCheckBox.isSelected());
    }
    
    /**
     * Sets the selected.
     *
     * @param selected the new selected
     */
    void setSelected(boolean selected) {
      // The attribute list and the block-model combo box are left out; their enablement comes from
      // the trigger links on their boxes.
      createHierarchicalClusteringDiagramCheckBox.setSelected(selected);
      groupMembershipCheckBox.setSelected(selected);
      groupCoMembershipCheckBox.setSelected(selected);
      blockModelCheckBox.setSelected(selected);
      dendrogramCheckBox.setSelected(selected);
      measureValueDistributionCheckBox.setSelected(selected);
      attributeValueDistributionCheckBox.setSelected(selected);
    }
    
  }
  
  /**
   * The Enum BlockModelMethod.
   */
  enum BlockModelMethod {

    /** The DENSITY. */
    DENSITY("Density",                  "density"),
    
    /** The BINARIZED_DENSITY. */
    BINARIZED_DENSITY("Binarized density",     "binarizedDensity"),
    
    /** The EDGE_COUNT. */
    EDGE_COUNT("Link count",       "edgeCount");

    /** The label. */
    final String label;
    
    /** The tag. */
    final String tag;

    /**
     * Instantiates a new block model method.
     *
     * @param label the label
     * @param tag the tag
     */
    BlockModelMethod(String label, String tag) {
      // The label is what the combo box shows; the tag is the value handed on by
      // getBlockModelMethod.
      this.label = label;
      this.tag = tag;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
      return label;
    }

    /**
     * Gets the tag.
     *
     * @return the tag
     */
    public String getTag() {
      return tag;
    }

  }

}
