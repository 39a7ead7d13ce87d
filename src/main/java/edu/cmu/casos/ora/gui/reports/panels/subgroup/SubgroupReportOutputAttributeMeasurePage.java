/*
 * Shows a page where the user picks whether to compute measures on each group network and which
 * node attributes to analyze. The control is built in lazyInitialize, filled by updatePanel from
 * the data panel's grouping nodesets, and read back through the two getters. The control is null
 * until lazyInitialize runs, so lazyInitialize must be called before any of the others.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Page for choosing the measures and attributes to compute on the group networks.
 */
public class SubgroupReportOutputAttributeMeasurePage extends PageListPanel.Page  {
	/**
	 * Data panel that supplies the meta-matrix check and the grouping nodesets; held for
	 * updatePanel.
	 */
	private final SubgroupReportDataPanel dialog;
	private AttributeMeasureOutputControl	outputControl;

	@Override
	public boolean validateUserInput() {
		return true;
	}

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		this.setLayout(new BorderLayout());
		outputControl = new AttributeMeasureOutputControl();
		this.add(outputControl, BorderLayout.CENTER);
	}

	public void updatePanel() {
		// When there is no first meta-matrix, the attribute list is left as it was.
		if (dialog.getFirstMetaMatrix() != null) {
			List<Nodeset> nodesets = dialog.getGroupingNodesets();
			outputControl.populate(nodesets);

		}
	}

	public void release() {}

	public SubgroupReportOutputAttributeMeasurePage(final SubgroupReportDataPanel dialog) {
		super("Attributes/Measures");
		this.dialog = dialog;
	}

	public boolean	isCreateMeasureValueDistribution() {
		return this.outputControl.measureValueDistributionCheckBox.isSelected();
	}

	/**
	 * Returns the attribute names ticked in the selector that populate filled.
	 */
	public List<String>	getCreateAttributeValueIds() {
		return this.outputControl.attributeValueDistributionList.getSelectedItems();
	}


	private class AttributeMeasureOutputControl extends JPanel {
		private JCheckBox	measureValueDistributionCheckBox;
		private CheckboxItemSelector<String>	attributeValueDistributionList;

		AttributeMeasureOutputControl() {
			this.setLayout(new BorderLayout());
			this.measureValueDistributionCheckBox = new JCheckBox
					("Compute measures on each group network", false);
			this.measureValueDistributionCheckBox.setToolTipText(
					"<html>Computes common measures for each sub-network<br>" +
							"formed by the group members.");
			this.attributeValueDistributionList = new CheckboxItemSelector<>(
					BorderLayout.EAST);

			WindowUtils.VerticalBoxPanel measureBox = new WindowUtils.VerticalBoxPanel();
			measureBox.alignLeft("<html>Choose measures and attributes to compute on the group networks.");
			measureBox.strut(10);
			measureBox.alignLeft(this.measureValueDistributionCheckBox);
			measureBox.strut(10);
			this.add(measureBox, BorderLayout.NORTH);

			WindowUtils.VerticalBoxPanel attributeBox = new WindowUtils.VerticalBoxPanel();
			attributeBox.alignLeft("<html>Analyze the values that group members have for attributes:");
			attributeBox.strut(10);
			attributeBox.alignLeft(this.attributeValueDistributionList);
			this.add(attributeBox, BorderLayout.CENTER);
		}

		/**
		 * Collects the names of category-number, category-text and number node properties across
		 * all given nodesets into one set, so a name shared by several nodesets appears once.
		 * Example: nodesets with {age} and {age, role} yield the two items age and role; their
		 * order follows the HashSet and is not fixed.
		 */
		public void populate(List<Nodeset> nodesets) {
			Set<String> attributeIds = new HashSet<String>();
			for (Nodeset nodeset : nodesets)  {
				attributeIds.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
				attributeIds.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
				attributeIds.addAll(nodeset.getNodePropertyNames(IPropertyIdentity.Type.NUMBER));
			}
			// The selector is hidden when no nodeset has such properties, but it is still
			// initialized, in that case with an empty list.
			boolean doShow = !attributeIds.isEmpty();
			attributeValueDistributionList.setVisible(doShow);
			attributeValueDistributionList.initialize(new ArrayList<String>(attributeIds), false);
		}
	}
}
