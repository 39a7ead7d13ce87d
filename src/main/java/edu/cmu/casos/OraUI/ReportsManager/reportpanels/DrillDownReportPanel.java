package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * The user interface for specifying parameters for the Drill-Down Report.
 *
 */
public class DrillDownReportPanel extends AbstractReportPanel {

	@SuppressWarnings("unused")
  private static final String INSTRUCTIONS = "<html>Select two nodes to expand.";
	private static final String INSTRUCTIONS2 = "<html>Select the nodes classes to limit the search to:";
	
	/** The control for selecting the nodes classes to limit the search traversal to. */
	private NodesetSelectorComponent nodesetSelectorComponent;
	
	/** The first node to use as the source in the expansion graph. */
	private SingleEntitySelectorComponent entity1SelectorComponent;
	
	/** The second node to use as the destination in the expansion graph. */
	private SingleEntitySelectorComponent entity2SelectorComponent;
	
	/**
	 * Builds the whole panel at construction; the selectors stay empty until updatePanel fills
	 * them from the nodesets to analyze.
	 */
	public DrillDownReportPanel(OldWizardMainPanel wizardMainPanel, Window parentWindow) {
		super(wizardMainPanel, parentWindow);
		
		initUI();
	}

	/**
	 * Lays out two stacked groups: the two node pickers on top and the nodeset filter below, in
	 * the center.
	 */
	private void initUI() {
		
		// create the interface components
		entity1SelectorComponent = new SingleEntitySelectorComponent();
		entity2SelectorComponent = new SingleEntitySelectorComponent();
		// The string argument is passed to the nodeset selector unchanged; its meaning is set by
		// that component.
		nodesetSelectorComponent = new NodesetSelectorComponent("East");
		
		// create the actual labels
		JLabel label1 = new JLabel("<html>Select two nodes to expand.");
		JLabel label2 = new JLabel(INSTRUCTIONS2);

		// arrange them all appropriately
		Box ssInputs = new Box(BoxLayout.Y_AXIS);
		ssInputs.add(WindowUtils.alignLeft(label1));
		ssInputs.add(Box.createVerticalStrut(8));
		ssInputs.add(WindowUtils.alignLeft(entity1SelectorComponent));
		ssInputs.add(Box.createVerticalStrut(8));
		ssInputs.add(WindowUtils.alignLeft(entity2SelectorComponent));
		ssInputs.add(Box.createVerticalStrut(8));
		
		Box allInputs = new Box(BoxLayout.Y_AXIS);
		allInputs.add(WindowUtils.alignLeft(label2));
		allInputs.add(WindowUtils.alignLeft(nodesetSelectorComponent));
		
		// The content panel is switched to BorderLayout so the node pickers stay at their natural
		// height in NORTH while the nodeset filter takes the remaining space.
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(WindowUtils.alignLeft(ssInputs), BorderLayout.NORTH);
		getContentPanel().add(WindowUtils.alignLeft(allInputs), BorderLayout.CENTER);
	}
	
	/**
	 * @return the first node to use as the source in the expansion graph.
	 */
	public OrgNode getNode1() {
		return entity1SelectorComponent.getSelectedNode();
	}

	/**
	 * @return the second node to use as the destination in the expansion graph.
	 */
	public OrgNode getNode2() {
		return entity2SelectorComponent.getSelectedNode();
	}

	/**
	 * @return a list of nodesets selected to limit the traversal to.
	 */
	public List<Nodeset> getSelectedNodesets() {
		return nodesetSelectorComponent.getSelectedNodesets();
	}

	/**
	 * Runs each time the panel is shown, so all three controls are rebuilt from the current
	 * nodesets rather than from those present at construction.
	 */
	@Override
	public void updatePanel() {
		// make sure the nodesets have been retrieved
		super.updatePanel();

		// populate the controls that are nodeset-specific
		nodesetSelectorComponent.initialize(getNodesetsToAnalyze(), true); 
		// Both node pickers get the same nodesets, so nothing stops the user from choosing the
		// same node twice.
		entity1SelectorComponent.populate(getNodesetsToAnalyze());
		entity2SelectorComponent.populate(getNodesetsToAnalyze());		
	}
	
	/**
	 * Validates the user input.
	 * 
	 * @return true if valid
	 */
	@Override
	protected boolean validateUserInput() {
		// Only the nodeset filter is checked; an empty node selection passes this check.
		boolean isValid = true;
		// check that one nodeset is select
		if (getSelectedNodesets().isEmpty()) {
			showMessageDialog("No Nodeset Selected", "<html>Please select a nodeset.");
			isValid = false;
		}		
		
		return isValid;
	}	

	

}
