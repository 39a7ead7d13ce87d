/*
 * Lets the user pick blog site nodes for detailed analysis on one "Parameters" page. Updating the
 * page looks up the blogsite nodeset in the report's meta-matrix and hands it to a node selector.
 * getSelectedBlogsiteNodes later reads the user's picks from that selector. The selector is only
 * created in lazyInitialize, so reading picks and updating depend on that having run first.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.blogtrackers.BlogtrackersNodeset;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Report panel that lets the user select blog sites to analyze in detail.
 */
public class BlogReportPanel extends RankedEntitiesReportPanel {
	/**
	 * Set by the field initializer, which runs before the constructor body, so the page exists
	 * when it is passed to initializePages.
	 */
	private ParametersPage parametersPage = new ParametersPage();


	public BlogReportPanel(OldWizardMainPanel parentMainPanel, Window parentWindow) {
		super(parentMainPanel, parentWindow);
		initializePages(parametersPage);
	}
	
	public List<OrgNode> getSelectedBlogsiteNodes() {
		// Goes through the page's selector, which is null until the page's lazyInitialize has run.
		return parametersPage.nodeSelector.getSelectedNodes();
	}
	
	class ParametersPage extends PageListPanel.Page {

		private NodeSelectorTabbedPanel nodeSelector;

		ParametersPage() {
			super("Parameters");
		}

		public void lazyInitialize() {
			super.lazyInitialize();
			final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			this.nodeSelector = new NodeSelectorTabbedPanel();

			panel.alignLeft("<html>Select any blog sites to analyze in detail:");
			panel.strut(5);
			panel.setToolTipText("<html>Each selected blog site will be analyzed in detail by posts, bloggers, and language.");
			panel.strut(10);

			setLayout(new BorderLayout());
			add(panel, BorderLayout.NORTH);
			add(this.nodeSelector, BorderLayout.CENTER);
		}

		/* (non-Javadoc)
		 * @see edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel#release()
		 */
		@Override
		public void release() {
			// The selector may not exist yet if the page was never initialized, so reset is
			// skipped in that case.
			if (nodeSelector != null) {
				nodeSelector.reset();
			}
		}

		/* (non-Javadoc)
		 * @see edu.cmu.casos.ora.gui.wizard.OldWizardSubPanel#updatePanel()
		 */
		@Override
		public void updatePanel() {
			// The list stays empty when there is no report meta-matrix or it has no blogsite
			// nodeset, leaving the selector with nothing to offer.
			final List<Nodeset> blogsiteNodesets = new ArrayList<>();
						
			final MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
			if (metaMatrix != null) {
				final Nodeset blogsiteNodeset = EnumUtility.get(BlogtrackersNodeset.BLOGSITE, metaMatrix);
				if (blogsiteNodeset != null) {
					blogsiteNodesets.add(blogsiteNodeset);
				}			
			}
			
			this.nodeSelector.initialize(blogsiteNodesets);
		}

		/**
		 * Always true, so an empty selection never blocks the step.
		 */
		@Override
		public boolean validateUserInput() {
			// Blog site selection is optional; do not prevent OK if no selection.
			return true;
		}
	}
}
