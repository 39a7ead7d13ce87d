/*
 * Adds one Parameters page to a ranked-entities report, where the user picks belief nodes. The
 * page builds its selector lazily, loads it from the report meta-matrix's "belief" nodeset on each
 * update, and will not let the user advance until at least one belief is selected. getBeliefNodes
 * reads the selection from that same selector.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

public class BeliefSourceReportPanel extends RankedEntitiesReportPanel
{
	/**
	 * Declared on the outer panel but assigned only inside the Parameters page, so both classes
	 * share one instance.
	 */
	private NodeSelectorComponent beliefSelector;

	public BeliefSourceReportPanel(OldWizardMainPanel owner,
			Window reportsFrame)
	{
		super(owner, reportsFrame);
		// The page is registered here, but its components are built only when lazyInitialize runs.
		initializePages(new ParametersPage());
	}

	public List<String> getBeliefNodes()
	{
		// Valid only after the Parameters page has been lazily initialized; before that
		// beliefSelector is null.
		return beliefSelector.getKeySetModel().getSelectedItems();
	}

	class ParametersPage extends PageListPanel.Page
	{
		ParametersPage()
		{
			super("Parameters");
		}

		public void lazyInitialize()
		{
			super.lazyInitialize();
			setLayout(new BorderLayout());

			// Each run of lazyInitialize replaces any earlier selector, which discards its
			// selection.
			beliefSelector = new NodeSelectorComponent();

			WindowUtils.VerticalBoxPanel vbp = new WindowUtils.VerticalBoxPanel();

			vbp.alignLeft("<html>Select the beliefs to analyze:");
			vbp.strut(3);
			vbp.alignLeft(beliefSelector);
			add(vbp, BorderLayout.CENTER);
		}

		public void release()
		{
		}

		public boolean validateUserInput()
		{
			// Blocks advancing until at least one belief is chosen.
			if (!(beliefSelector.getKeySetModel().getSelectedCount() > 0))
			{
				JOptionPane
						.showMessageDialog(
								this,
								"<html>Select at least one belief to analyze.",
								"Select a Belief",
								JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			return true;
		}

		public void updatePanel()
		{
			// This dereferences beliefSelector, so lazyInitialize must have run first.
			MetaMatrix mm = getGenerateReportsDialog().getReportMetaMatrix();

			if (mm != null)
			{
				// If the report meta-matrix has no belief nodeset, the selector keeps its previous
				// nodeset, or none.
				Nodeset beliefNodeset =mm.getNodesetByType("belief");
				if (beliefNodeset != null)
				{
					beliefSelector.setNodeset(beliefNodeset);
					beliefSelector.initialize();
				}
			}
		}
	}

}
