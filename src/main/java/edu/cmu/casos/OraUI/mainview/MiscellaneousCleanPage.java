/*
 * Page of three clean-up options for the text-analysis clean dialog, each a checkbox that starts
 * unchecked and is exposed as a boolean getter. The checkboxes are created only in
 * createContentPanel, so the getters work only after that panel has been built.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class MiscellaneousCleanPage extends MultiplePageCasosDialog.ApplyPage {
	private final TextAnalysisCleanDialog dialog;
	private JCheckBox combineNodeTypeProperties;
	private JCheckBox mergeNoneToUnknownNodeset;
	private JCheckBox removeClassifiedConcepts;
	MiscellaneousCleanPage(TextAnalysisCleanDialog dialog) {
		this.dialog = dialog;
		this.setTitle("Miscellaneous");
	}
	@Override
	protected void pageOpened() {
	}
	public boolean isCombineNodeTypeProperties() { return combineNodeTypeProperties.isSelected(); }
	public boolean isMergeNoneToUnknownNodeset() { return mergeNoneToUnknownNodeset.isSelected(); }
	public boolean isRemoveClassifiedConcepts() {
		return removeClassifiedConcepts.isSelected();
	}
	@Override
	protected JPanel createContentPanel() {
		this.combineNodeTypeProperties = new JCheckBox("Combine all node type attributes into the canonical Node Type", false);
		this.combineNodeTypeProperties.setToolTipText("<html>The attribute used for Node Type could have changed." +
				"<br>For example, from 'Type' to 'NodeType' to 'Node Type'." +
				"<br>These are all combined into the current id (specific takes precedence ove generic).");
		this.mergeNoneToUnknownNodeset = new JCheckBox("Merge None nodeset into the Unknown nodeset", false);
		this.mergeNoneToUnknownNodeset.setToolTipText("<html>Merge all nodes from the None nodeset (if it exists)" +
				"<br>into the Unknown nodeset.");
		this.removeClassifiedConcepts = new JCheckBox("Remove classified concepts", false);
		// This is the option that drops concepts also found in exactly one other nodeset.
		this.removeClassifiedConcepts.setToolTipText("<html>Remove the concepts that appear in exactly one other nodeset.");
		JPanel outer = new JPanel(new BorderLayout());
		// Options are stacked from the top with small gaps, and placing the panel at NORTH keeps
		// it from stretching to the page height.
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Use this to convert a meta-network in various ways.");
		panel.strut(15);
		panel.alignLeft(this.combineNodeTypeProperties);
		panel.strut(5);
		panel.alignLeft(this.mergeNoneToUnknownNodeset);
		panel.strut(5);
		panel.alignLeft(this.removeClassifiedConcepts);
		outer.add(panel, BorderLayout.NORTH);
		return outer;
	}
}
