/*
 * Builds a three-tab dialog that collects the options for merging several nodes into one, then
 * packs them into a MergeAlgorithmParameters. Subclasses supply the first tab through
 * createMainPanel. That method runs inside initialize() after both checkboxes exist, so a subclass
 * can lay the checkboxes out on its own panel. initialize() must run before initialize(Nodeset),
 * because the second method uses the tabbed pane and the attribute rules panel that the first one
 * creates. getMergeParameters reads the checkboxes, the link value panel and the attribute rule
 * table at the moment it is called.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithmParameters;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeValueRules;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraPropertyIdentity;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
 * Abstract dialog for controlling the merge of multiple nodes into a single
 * node.
 */
public abstract class MergeNodesAbstractDialog extends OkayCancelDialog {

	/**
	 * Tab order must match the order in which initialize() adds the tabs, because ordinal() is
	 * used as the tab index: MAIN is 0, EDGE_RULES is 1 and ATTRIBUTE_RULES is 2.
	 */
	enum Tab {
		MAIN, EDGE_RULES, ATTRIBUTE_RULES
	}

	protected JCheckBox createMergedNodeAliasControl;
	protected JCheckBox createMergedNodeCountControl;
	/**
	 * Component that setVisible() centres the dialog on.
	 */
	protected Component parent;
	/**
	 * Stays null until initialize(Nodeset) is called; subclasses read it to look up nodes.
	 */
	protected Nodeset nodeset;
	/**
	 * May stay null if no setter call is made; getChangelistManager returns it unchecked, so
	 * callers test for null.
	 */
	protected ChangeListManager changelistManager;
	private JTabbedPane tabbedPane;
	private JPanel mainPanel;
	private MergeEdgeOptionsPanel edgeOptionsPanel;
	private MergeValueRulesPanel attributeRulesPanel;

	public MergeNodesAbstractDialog(Component parent) {
		super(null, true);
		this.parent = parent;
		setBounds(0, 0, 500, 400);
	}

	public void initialize() {
		// Both checkboxes start selected, so by default the merge records aliases and node counts
		// unless a subclass or the user clears them.
		createMergedNodeAliasControl = new JCheckBox("Update " + OraPropertyIdentity.MERGE_ALIAS + " attribute", true);
		createMergedNodeAliasControl
				.setToolTipText("<html>This creates an attribute called "
						+ OraPropertyIdentity.MERGE_ALIAS
						+ " in the nodeset<br>that records the "
						+ "Node IDs" + " merged into each node.");
		createMergedNodeCountControl = new JCheckBox("Update " + OraPropertyIdentity.MERGE_COUNT + " attribute", true);
		createMergedNodeCountControl
				.setToolTipText("<html>This creates an attribute called "
						+ OraPropertyIdentity.MERGE_COUNT
						+ " in the nodeset<br>that records the number of nodes merged into each node.");

		tabbedPane = new JTabbedPane();
		
		// One empty border of 5 pixels on each side is shared by all three tab panels.
		Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		// createMainPanel is called only here, after both checkboxes are built, so subclass panels
		// may add them.
		mainPanel = createMainPanel();
		mainPanel.setBorder(border);
		tabbedPane.addTab("Nodes", WindowUtils.createScrollPane(mainPanel));

		edgeOptionsPanel = new MergeEdgeOptionsPanel();
		edgeOptionsPanel.setBorder(border);
		tabbedPane.addTab("Link values", null,
				WindowUtils.wrapTop(edgeOptionsPanel), "<html>Rules for combining link values during the merge.");

		attributeRulesPanel = new MergeValueRulesPanel();
		attributeRulesPanel.setBorder(border);
		tabbedPane.addTab("Attribute values", null,
				attributeRulesPanel, "<html>Rules for combining node attribute values during the merge.");

		setCenterComponent(tabbedPane);
	}
	
	/**
	 * Must follow initialize(). With a null nodeset the two rule tabs are disabled and the Nodes
	 * tab is selected, so the view is never left on a disabled tab.
	 */
	public void initialize(Nodeset nodeset) {
		this.nodeset = nodeset;
		
		if (nodeset == null) {
			// Disable all rules until a nodeset is present.
			tabbedPane.setSelectedIndex(Tab.MAIN.ordinal());
			tabbedPane.setEnabledAt(Tab.EDGE_RULES.ordinal(), false);
			tabbedPane.setEnabledAt(Tab.ATTRIBUTE_RULES.ordinal(), false);
		} else {
			tabbedPane.setEnabledAt(Tab.EDGE_RULES.ordinal(), true);
			tabbedPane.setEnabledAt(Tab.ATTRIBUTE_RULES.ordinal(), true);
			// Refills the attribute rule rows from this nodeset's property identities. Rules
			// already chosen for attributes that are still present are kept.
			attributeRulesPanel.populate(nodeset);
		}
	}

	public void setVisible() {
		setLocationRelativeTo(parent);
		super.setVisible(true);
	}

	protected abstract JPanel createMainPanel();

	public ChangeListManager getChangelistManager() {
		return changelistManager;
	}

	public void setChangelistManager(ChangeListManager changelistManager) {
		this.changelistManager = changelistManager;
	}

	public boolean isCreateMergedNodeAliases() {
		return createMergedNodeAliasControl.isSelected();
	}
	
	public boolean isCreateMergedNodeCount() {
		return createMergedNodeCountControl.isSelected();
	}
	
	public EdgeValueRule getEdgeValueRule() {
		return edgeOptionsPanel.getEdgeValueRule();
	}
	
	public MergeValueRules getAttributeValueRules() {
		return attributeRulesPanel.getRules();
	}
	
	/**
	 * Creates a new parameters object on each call, so later changes in the dialog do not reach a
	 * result that was already returned.
	 */
	public MergeAlgorithmParameters getMergeParameters() {

		MergeAlgorithmParameters parameters = new MergeAlgorithmParameters();
		parameters.createMergeAlias = isCreateMergedNodeAliases();
		parameters.createMergeNodeCount = isCreateMergedNodeCount();
		parameters.edgeMergeOptions.valueRule = getEdgeValueRule();
		parameters.attributeValueRules = getAttributeValueRules();
		return parameters;
		
	}
}
