/*
 * Builds the General Options page of the Subgroup report. It offers checkboxes for the membership,
 * co-membership and block-model outputs, the quality metrics, the clustering diagrams and where
 * located groups are returned, plus a combo choosing the block-model link value. The control is
 * created together with the page object, so the getters work even if lazyInitialize never ran;
 * lazyInitialize only places the control at the top of the page. Each getter reads one widget's
 * current state, and getBlockModelMethod turns the combo selection into its tag string.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class SubgroupReportOutputOptionsPage extends PageListPanel.Page {
	/**
	 * Public and built at field initialization rather than in lazyInitialize, unlike the controls
	 * on the other subgroup pages.
	 */
	public OptionsControl optionsControl = new OptionsControl();

	@Override
	public boolean validateUserInput() {
		return true;
	}

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		this.setLayout(new BorderLayout());
		this.add(optionsControl, BorderLayout.NORTH);
	}

	public void updatePanel() {
		// no panel update
	}

	public void release() {}

	/**
	 * The data panel argument is accepted but not stored; nothing on this page reads from it.
	 */
	public SubgroupReportOutputOptionsPage(final SubgroupReportDataPanel dialog) {
		super("General Options");
	}

	public boolean	isCreateHierarchicalClusteringDiagram() {
		return this.optionsControl.createHierarchicalClusteringDiagramCheckBox.isSelected();
	}

	public boolean	isCreateGroupMembership() {
		return this.optionsControl.groupMembershipCheckBox.isSelected();
	}

	public boolean	isQualityMetricNewmanModularity() {
		return this.optionsControl.groupQualityMetricsNewmanCheckBox.isSelected();
	}

	public boolean	isQualityMetricDunnIndex() {
		return this.optionsControl.groupQualityMetricsDunnIndexCheckBox.isSelected();
	}

	public boolean	isQualityMetricDaviesBouldinIndex() {
		return this.optionsControl.groupQualityMetricsDaviesBouldinIndexCheckBox.isSelected();
	}

	public boolean	isCreateGroupCoMembership() {
		return this.optionsControl.groupCoMembershipCheckBox.isSelected();
	}

	public boolean	isCreateBlockDiagram() {
		return this.optionsControl.blockModelCheckBox.isSelected();
	}

	/**
	 * The combo holds only BlockModelMethod values, so the cast succeeds. Because it is built from
	 * a non-empty array, JComboBox starts with the first item selected, so the default result is
	 * "density"; choosing "Link count" returns "edgeCount".
	 */
	public String	getBlockModelMethod() {
		BlockModelMethod method = (BlockModelMethod)this.optionsControl.blockModelMethod.getSelectedItem();
		return method.getTag();
	}

	public boolean	isCreateDendrogram() {
		return this.optionsControl.dendrogramCheckBox.isSelected();
	}

	public boolean  isReturnSubgroupNetwork(){return this.optionsControl.returnSubgroupNetwork.isSelected(); }

	public boolean  isAddSubgroupNetworkToInput(){return this.optionsControl.addSubgroupNetworksToInput.isSelected(); }

	public boolean  isAddSubgroupAttributeToInput(){return this.optionsControl.addSubgroupAttributeToInput.isSelected(); }

	/**
	 * A vertical box of widgets grouped under four titled separators; the outer page's getters
	 * read its fields directly.
	 */
	private class OptionsControl extends WindowUtils.VerticalBoxPanel {
		private JCheckBox	groupMembershipCheckBox;
		private JCheckBox	groupQualityMetricsNewmanCheckBox;
		private JCheckBox	groupQualityMetricsDunnIndexCheckBox;
		private JCheckBox	groupQualityMetricsDaviesBouldinIndexCheckBox;
		private JCheckBox	groupCoMembershipCheckBox;
		private JCheckBox	createHierarchicalClusteringDiagramCheckBox;
		private JCheckBox	blockModelCheckBox;
		private JComboBox<BlockModelMethod>	blockModelMethod;
		private JCheckBox	dendrogramCheckBox;
		private JCheckBox	addSubgroupAttributeToInput;
		private JCheckBox	addSubgroupNetworksToInput;
		private JCheckBox	returnSubgroupNetwork;


		/**
		 * Membership table, Newman modularity and adding the groups attribute to the input start
		 * checked; every other box starts unchecked.
		 */
		OptionsControl() {
			this.groupMembershipCheckBox = new JCheckBox("Membership table", true);
			this.groupMembershipCheckBox.setToolTipText("<html>Show which nodes are in which groups.");
			this.groupQualityMetricsNewmanCheckBox = new JCheckBox("Newman Modularity", true);
			this.groupQualityMetricsDunnIndexCheckBox = new JCheckBox("Dunn Index", false);
			this.groupQualityMetricsDaviesBouldinIndexCheckBox = new JCheckBox("Davies Bouldin Index", false);
			this.groupCoMembershipCheckBox = new JCheckBox("Co-Membership network", false);
			this.groupCoMembershipCheckBox.setToolTipText("<html>Analyze how often nodes appear together in the same group.<br>" +
					"This is a network where link (i,j) is the number of times<br>that nodes i and j are grouped together.");
			this.createHierarchicalClusteringDiagramCheckBox = new JCheckBox("Hierarchical clustering diagram", false);
			this.createHierarchicalClusteringDiagramCheckBox.setToolTipText("<html>Pyramid view of how the algorithm created the groups.");
			this.blockModelCheckBox = new JCheckBox("Group x Group network with link values:", false);
			this.blockModelCheckBox.setToolTipText("<html>This creates a block model network which shows<br>" +
					"the distribution of links within and across groups.");
			this.blockModelMethod = new JComboBox<BlockModelMethod>(BlockModelMethod.values());
			// Wraps the block-model checkbox and the method combo in one component, which is laid
			// out in the membership section in place of the two separate widgets.
			ButtonLabeledComponent<JCheckBox, JComboBox<BlockModelMethod>> matMethodComp
					= new ButtonLabeledComponent<JCheckBox, JComboBox<BlockModelMethod>>(this.blockModelCheckBox, this.blockModelMethod);
			ButtonTriggerEnable.Create(this.blockModelCheckBox, this.blockModelMethod);
			this.dendrogramCheckBox = new JCheckBox("Dendrogram", false);
			this.dendrogramCheckBox.setToolTipText("<html>Tree view of how the algorithm created the groups.");
			this.addSubgroupAttributeToInput = new JCheckBox("Add located groups attribute to the input meta-network", true);
			this.addSubgroupNetworksToInput = new JCheckBox("Add located groups network to the input meta-network", false);
			this.returnSubgroupNetwork = new JCheckBox("Add a new meta-network with the located groups", false);
			this.alignLeft(new TitledSeparator("Group membership"));
			this.strut(5);
			// Entries are indented by 10 under their separator, with a strut of 5 below each
			// separator and 10 between sections.
			this.indentLeft(this.groupMembershipCheckBox, 10);
			this.indentLeft(this.groupCoMembershipCheckBox, 10);
			this.indentLeft(matMethodComp, 10);
			this.strut(10);
			this.alignLeft(new TitledSeparator("Group quality metrics"));
			this.strut(5);
			this.indentLeft(this.groupQualityMetricsNewmanCheckBox, 10);
			this.indentLeft(this.groupQualityMetricsDunnIndexCheckBox, 10);
			this.indentLeft(this.groupQualityMetricsDaviesBouldinIndexCheckBox, 10);
			this.strut(10);
			this.alignLeft(new TitledSeparator("Grouping algorithm process"));
			this.strut(5);
			this.indentLeft(this.createHierarchicalClusteringDiagramCheckBox, 10);
			this.indentLeft(this.dendrogramCheckBox, 10);
			this.strut(10);
			this.alignLeft(new TitledSeparator("Return group nodesets and networks"));
			this.strut(5);
			// The return options are separated by smaller struts of 3.
			this.indentLeft(addSubgroupAttributeToInput,10);
			this.strut(3);
			this.indentLeft(addSubgroupNetworksToInput, 10);
			this.strut(3);
			this.indentLeft(returnSubgroupNetwork, 10);
			this.strut(3);
		}
	}


	//////////////////////////////////////////////////////////////////////////////

	enum BlockModelMethod {
		DENSITY("Density", "density"),
		BINARIZED_DENSITY("Binarized density", "binarizedDensity"),
		EDGE_COUNT("Link count", "edgeCount");

		/**
		 * Text shown in the combo, because the default JComboBox renderer displays toString.
		 */
		final String label;
		/**
		 * Identifier returned by getBlockModelMethod for the chosen link value.
		 */
		final String tag;

		BlockModelMethod(String label, String tag) {
			this.label = label;
			this.tag = tag;
		}

		@Override
		public String toString() {
			return this.label;
		}

		public String getTag() {
			return this.tag;
		}
	};



}
