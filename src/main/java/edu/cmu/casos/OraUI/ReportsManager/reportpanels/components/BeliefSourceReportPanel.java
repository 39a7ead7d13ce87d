/*
 * Adds a belief-choosing step to a ranked-entities report page. initUI places a node selector in
 * the content panel, onSetCurrentPanel loads it from the report meta-network's nodeset of type
 * "belief", validateUserInput stops the step while nothing is chosen, and getBeliefNodes returns
 * the chosen nodes to the caller.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BeliefSourceReportPanel extends RankedEntitiesReportPanel
{
	private NodeSelectorComponent beliefSelector;

	public BeliefSourceReportPanel(OldWizardMainPanel owner, Window owningFrame)
	{
		super(owner, owningFrame);
	}

	@Override
    public void initUI()
	{
		super.initUI();
		// beliefSelector is assigned only here, so onSetCurrentPanel, validateUserInput and
		// getBeliefNodes all need initUI to have run first.
		beliefSelector = new NodeSelectorComponent();

		JPanel selectionPanel = new JPanel(new BorderLayout());
		Box selectionBox = Box.createVerticalBox();
		selectionBox.add(WindowUtils.alignLeft("<html>Select the beliefs to analyze:"));
		selectionBox.add(Box.createVerticalStrut(3));
		selectionBox.add(WindowUtils.alignLeft(beliefSelector));
		selectionPanel.add(selectionBox, BorderLayout.CENTER);
		
		getContentPanel().add(selectionPanel, BorderLayout.CENTER);
	}

	@Override
    public void onSetCurrentPanel()
	{
		super.onSetCurrentPanel();
		// Runs each time the panel becomes current. With no metamatrix or no "belief" nodeset, the
		// selector keeps its previous contents.
		MetaMatrix mm = this.getGenerateReportsDialog().getReportMetaMatrix();
		if (mm != null) {
			// The lookup is by nodeset type, not by id, so a nodeset with a different id but this
			// type is still found.
			Nodeset beliefNodeset = mm.getNodesetByType("belief");
			if (beliefNodeset != null) {
				// The selector is given the nodeset before initialize is called on it.
				beliefSelector.setNodeset(beliefNodeset);
				beliefSelector.initialize();
			}
		}
	}

	@Override
	protected boolean validateUserInput()
	{
		// At least one belief must be selected before the report can proceed.
		if (beliefSelector.getKeySetModel().getSelectedCount() == 0) {
			// Returning false after the message keeps the user on this page until a belief is
			// chosen.
			JOptionPane.showMessageDialog(this, "<html>Select at least one belief to analyze.", "Select a Belief", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	public List<OrgNode> getBeliefNodes()
	{
		// These are the nodes selected in the belief selector's key-set model.
		return beliefSelector.getKeySetModel().getSelectedItems();
	}

}
