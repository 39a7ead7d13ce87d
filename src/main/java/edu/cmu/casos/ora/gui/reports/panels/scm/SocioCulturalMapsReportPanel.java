/*
 * Collects socio-cultural map report inputs over two pages: frequency data, then attribute
 * correlations. Pages build their controls lazily, and the frequency page creates
 * inputFrequencyDataPanel, which the correlation page and this outer panel both use, so that page
 * must be initialized first. The correlation page rebuilds itself whenever the analysis type
 * changes in the frequency panel. getParameters copies the frequency settings and both attribute
 * selections into an object supplied by the caller.
 */
package edu.cmu.casos.ora.gui.reports.panels.scm;

import edu.cmu.casos.gui.controls.attribute.AttributeValueOption;
import edu.cmu.casos.gui.controls.attribute.AttributeValueTreePanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.ReportPagelistPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.scm.wizard.InputFrequencyDataPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SocioCulturalMapsReportPanel extends ReportPagelistPanel implements ActionListener  {
	private InputFrequencyDataPanel inputFrequencyDataPanel;
	private AttributeValueTreePanel rowCorrelationAttributeTree;
	private AttributeValueTreePanel colCorrelationAttributeTree;
	
	public SocioCulturalMapsReportPanel(OldWizardMainPanel parentWindow, GenerateReportsDialog dlg) {
		super(parentWindow, dlg);
		
		addPage(new InputFrequencyDataPage());
		addFinalPage(new CorrelationAttributesPage());
	}

	@Override
	public void updatePanel() {
		super.updatePanel();
		// Relies on the frequency page having been lazily initialized, because that is where
		// inputFrequencyDataPanel is created.
		inputFrequencyDataPanel.populate(getFirstMetaMatrix(), getNodesetsToAnalyze(), getGraphsToAnalyze());
	}

	/**
	 * Needs both pages initialized, since the attribute trees are created by the correlation page.
	 */
	public void getParameters(SCMInputParameters parameters) {
		inputFrequencyDataPanel.getParameters(parameters);

		parameters.rowCorrelationAttributes = rowCorrelationAttributeTree.getSelectedAttributes();
		parameters.colCorrelationAttributes = colCorrelationAttributeTree.getSelectedAttributes();
		
		// Both publish flags are set to true whatever the user picked.
		parameters.publishBestResult = true;
		parameters.publishSummaryResult = true;
	}	

	/*
	 * 
	 *     C A T E G O R Y    F R E Q U E N C Y    P A N E L
	 * 
	 */
	class InputFrequencyDataPage extends PageListPanel.Page {
		public InputFrequencyDataPage() {
			super("Frequency Data");

		}
		
		@Override
		public void lazyInitialize() {
			super.lazyInitialize();

			setLayout(new BorderLayout(10, 10));
			// Every AttributeValueOption is offered to the frequency panel.
			inputFrequencyDataPanel = new InputFrequencyDataPanel(AttributeValueOption.values());
			add(inputFrequencyDataPanel, BorderLayout.CENTER);
		}
		
		@Override
		public boolean validateUserInput() {
			if (!inputFrequencyDataPanel.validateControlState()) {
				return false;
			}

			return true;
		}

		
		@Override
		public void updatePanel() {
			inputFrequencyDataPanel.populate(SocioCulturalMapsReportPanel.this.getMetaMatrixSeries(), SocioCulturalMapsReportPanel.this.getGenerateReportsDialog().getOraController().getDatasetModel().getSelectedMetaMatrix());
		}
		
		@Override
		public void release() {
			// Releases only the frequency panel; the attribute trees are reset by the correlation
			// page.
			if (inputFrequencyDataPanel != null) {
				inputFrequencyDataPanel.release();
			}
		}
		
	} // end InputFrequencyDataPage class
	
	
	/*
	 * 
	 *        C O R R E L A T I O N      A T T R I B U T E S      P A N E L
	 * 
	 */
	class CorrelationAttributesPage extends PageListPanel.Page {
		public CorrelationAttributesPage() {
			super("Attribute Correlations");
		}
		
		@Override
		public void lazyInitialize() {
			super.lazyInitialize();

			// Assigned to the outer fields so that getParameters can read the selections after
			// this page is built.
			SocioCulturalMapsReportPanel.this.rowCorrelationAttributeTree = new AttributeValueTreePanel();
			SocioCulturalMapsReportPanel.this.colCorrelationAttributeTree = new AttributeValueTreePanel();
			
			setLayout(new BorderLayout(10, 10));
			
			// Registering this listener uses inputFrequencyDataPanel, so the frequency page must
			// already be initialized.
			inputFrequencyDataPanel.addAnalysisTypeChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					CorrelationAttributesPage.this.updatePanel();
				}
			});
		}
		
		@Override
		public boolean validateUserInput() {
			return true;
		}
		
		@Override
		public void updatePanel() {
			// Clearing the page first lets each call rebuild it from scratch without stacking
			// duplicate components.
			removeAll();

			add(WindowUtils.alignLeft("<html>Select attributes to correlate with the SCM output coordinates. These correlations help explain the low/high coordinates values."), BorderLayout.NORTH);
			
			// Before lazyInitialize the trees are null, so only the instruction label is shown.
			if (rowCorrelationAttributeTree != null) {
				SCMInputParameters parameters = new SCMInputParameters();
				inputFrequencyDataPanel.getParameters(parameters);
				if (parameters != null) {
					Nodeset rowNodeset = parameters.frequencyDataParameters.getSourceNodeset();
					Nodeset colNodeset = parameters.frequencyDataParameters.getTargetNodeset();

					// Nodesets are compared by reference. When the row and column nodesets differ,
					// each gets its own tab, labelled with the nodeset id.
					if (rowNodeset != colNodeset) {
						// show the correlation attributes in a tabbed pane
						JTabbedPane tabbedPane = new JTabbedPane();
						tabbedPane.addTab(rowNodeset.getId(), rowCorrelationAttributeTree);
						tabbedPane.addTab(colNodeset.getId(), colCorrelationAttributeTree);
						add(tabbedPane, BorderLayout.CENTER);

						rowCorrelationAttributeTree.initialize(rowNodeset);
						colCorrelationAttributeTree.initialize(colNodeset);

					} else if (rowNodeset != null) {
						// show the correlation attributes with no tabbing if we have single mode dataset
						add(rowCorrelationAttributeTree, BorderLayout.CENTER);
						rowCorrelationAttributeTree.initialize(rowNodeset);
						// With a single-mode dataset only the row tree is shown, and the column
						// tree is cleared so that no earlier column selection remains.
						colCorrelationAttributeTree.clear();
					}
				}
			}		
		}
		@Override
		public void release() {
			// Each null check covers the case where this page was never initialized.
			if (rowCorrelationAttributeTree != null) {
				rowCorrelationAttributeTree.reset();
			}
			if (colCorrelationAttributeTree != null) {
				colCorrelationAttributeTree.reset();
			}
		}
	} // end CorrelationAttributesPage
}
