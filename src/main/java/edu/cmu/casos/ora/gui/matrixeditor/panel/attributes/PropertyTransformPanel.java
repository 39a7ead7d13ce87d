/*
 * Shows one tab per transform operation plus a shared output attribute selector, and turns the
 * selected tab's input into transform parameters. Tabs are added from an EnumMap, which iterates
 * in ordinal order, so a tab's index equals its operation's ordinal; setNodeset, getSelectedTab
 * and getSelectedPanel rely on this. setNodeset lets each operation panel populate itself and
 * enables its tab only when that succeeds. Changing tabs offers the selected operation's output
 * types in the selector, and validation and parameter building both go to the selected panel.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertyTransformPanel extends JPanel {
	private Nodeset nodeset;

	private JTabbedPane tabbedPane = new JTabbedPane();
	private AlgebraOperationPanel algebraPanel;
	private StringOperationPanel stringPanel;
	private SinglePropertyRulePanel singleRecodePanel;
	private DualPropertyRulePanel dualRecodePanel;

	/**
	 * Map of available tabs, denoted by the PropertyTransformOperation, to the particular JPanel.
	 */
	private EnumMap<PropertyTransformOperation, AbstractOperationPanel> operationPanelMap = new EnumMap<>(PropertyTransformOperation.class);

	/**
	 * Selection box to choose between selecting an existing or creating a new attribute.
	 */
	protected NewOrExistingAttributeControl outputPropertySelector;

	public PropertyTransformPanel() {
		createControls();
		layoutControls();
	}

	public void setNodeset(Nodeset nodeset) {
		this.nodeset = nodeset;
		for (Map.Entry<PropertyTransformOperation, AbstractOperationPanel> entry : operationPanelMap.entrySet()) {
			// populate returns whether the operation can run on this nodeset, and that decides
			// whether the tab is enabled.
			tabbedPane.setEnabledAt(entry.getKey().ordinal(),  entry.getValue().populate(nodeset)); // may be enabled, or not
		}

		// If the current tab became disabled, the first enabled tab is selected; if none is
		// enabled, the selection stays where it was.
		if (!tabbedPane.isEnabledAt(tabbedPane.getSelectedIndex())) {
			for (int i = 0; i < tabbedPane.getTabCount(); i++) {
				if (tabbedPane.isEnabledAt(i)) {
					tabbedPane.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	public Nodeset getNodeset() {
		return nodeset;
	}

	/**
	 * Each operation panel receives this panel and is initialized before it is registered; the
	 * output selector is created last.
	 */
	private void createControls() {
		// make the list of transform operations
		algebraPanel = new AlgebraOperationPanel(this);
		algebraPanel.lazyInitialize();
		operationPanelMap.put(PropertyTransformOperation.ALGEBRA, algebraPanel);

		stringPanel = new StringOperationPanel(this);
		stringPanel.lazyInitialize();
		operationPanelMap.put(PropertyTransformOperation.STRING, stringPanel);

		singleRecodePanel = new SinglePropertyRulePanel(this);
		singleRecodePanel.lazyInitialize();
		operationPanelMap.put(PropertyTransformOperation.RECODE_SINGLE, singleRecodePanel);

		dualRecodePanel = new DualPropertyRulePanel(this);
		dualRecodePanel.lazyInitialize();
		operationPanelMap.put(PropertyTransformOperation.RECODE_DUAL, dualRecodePanel);

		outputPropertySelector = new NewOrExistingAttributeControl();
	}

	private void layoutControls() {
		super.setLayout(new BorderLayout(5,5));
		for (Map.Entry<PropertyTransformOperation, AbstractOperationPanel> entry : operationPanelMap.entrySet()) {
			tabbedPane.addTab(entry.getKey().label, entry.getValue());
		}
		// The listener is added after the tabs exist, and tabSelected is then called directly so
		// the output types match the first selected tab.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				tabSelected();
			}
		});
		tabSelected();

		add(tabbedPane, BorderLayout.CENTER);

		WindowUtils.VerticalBoxPanel southPanel = new WindowUtils.VerticalBoxPanel();
		southPanel.strut(10);
		southPanel.alignLeft("Output attribute:");
		southPanel.strut(5);
		southPanel.alignLeft(outputPropertySelector);
		southPanel.strut(10);
		add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Offers the output types allowed by the selected operation.
	 */
	protected void tabSelected() {
		outputPropertySelector.setTypes(getSelectedTab().outputTypes);
	}

	public IPropertyIdentity getOutputPropertyIdentity() {
		return (outputPropertySelector.getOutputProperty());
	}

	private PropertyTransformOperation getSelectedTab() {
		// Relies on the tab index equalling the enum ordinal; with every operation registered,
		// indexes 0 to 3 map to STRING, ALGEBRA, RECODE_SINGLE and RECODE_DUAL.
		return (PropertyTransformOperation.values()[tabbedPane.getSelectedIndex()]);
	}

	private AbstractOperationPanel getSelectedPanel() {
		return (operationPanelMap.get(getSelectedTab()));
	}

	/**
	 * Checks the selected panel first and then the output selector, both using the selected panel
	 * as the parent for any message; the first failure returns false.
	 */
	public boolean isValidControlState() {
		AbstractOperationPanel selectedPanel = getSelectedPanel();
		if (selectedPanel == null)
			return (false);

		if (!selectedPanel.validateControlState(selectedPanel))
			return (false);

		if (!outputPropertySelector.validateControlState(selectedPanel))
			return (false);

		return (true);
	}

	/**
	 * Returns null when no panel matches the selected tab, and the dialog then skips running.
	 */
	public PropertyTransformParameters getTransformParameters() {
		PropertyTransformParameters parameters = null;
		if (getSelectedPanel() != null)
			parameters = getSelectedPanel().getTransformParameters();

		return (parameters);
	}
}
