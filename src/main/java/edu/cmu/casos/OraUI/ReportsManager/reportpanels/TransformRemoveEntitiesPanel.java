/*
 * Swing wizard page that fills a tabbed node selector from the report dialog's current
 * meta-network whenever one is selected, and passes on the nodes the user picks; its input check
 * never blocks the page.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.NodeSelectorTabbedPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.List;

/**
 * Page for choosing nodes to remove from the report meta-network.
 */
public class TransformRemoveEntitiesPanel extends AbstractReportPanel implements Updatable {

	private NodeSelectorTabbedPanel nodeGridSelector;
	
	public TransformRemoveEntitiesPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog dialog) {
		super(mainPanel, dialog);
		initUI();
	}

	public void onMetaMatrixSelection() {
		MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
		// If there is no meta-network, the selector keeps its previous contents.
		if (metaMatrix != null) {
			nodeGridSelector.initialize(metaMatrix);
		}
	}
	
	@Override
	public void onSetDefaultFocus(){
		nodeGridSelector.setDefaultFocus();
	}
	
	private void initUI() {
		nodeGridSelector = new NodeSelectorTabbedPanel(false);
		getContentPanel().add(WindowUtils.alignLeft(nodeGridSelector), BorderLayout.CENTER);
	}
	
	/**
	 * Always true, so the page is accepted even when no node is selected.
	 */
	protected boolean validateUserInput() {
		return true;
	}
	
	/**
	 * Lays the page out again and repaints it so changes in the selector show.
	 */
	public void update() {
		validate();
		repaint();
	}

	/**
	 * Reads the selection live from the selector, so it reflects the most recently initialized
	 * meta-network.
	 */
	public List<OrgNode> getSelectedNodes() {
		return nodeGridSelector.getSelectedNodes();
	}
}
