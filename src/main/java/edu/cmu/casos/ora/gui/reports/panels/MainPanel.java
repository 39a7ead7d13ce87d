package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PositiveNegativeDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds.UnionByThirdsPeriodPage;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Wizard panel that owns every report-setup page: report and meta-network choice, data selection,
 * measures, positive/negative data, union by thirds and transforms, with node removal always
 * placed last.
 */
public class MainPanel extends ReportPagelistPanel {
	private ReportAndMetaNetworkPage reportAndMetaNetworkPage;
	private SelectDataPage dataSelectionPage;
	private SelectMeasuresPage selectMeasuresPage;
	private UnionByThirdsPeriodPage unionByThirdsPage;
	private PositiveNegativeDataPage positiveNegativePage;
	private TransformPage transformPage;
	private TransformRemoveNodesPage removeNodesPage;

	private TreeSelectionListener reportAndMetaNetworkTreeSelectionListener;

	public MainPanel(OldWizardMainPanel parent, GenerateReportsDialog window) {
		super(parent, window);
		// Turn off the "back" button
		getPreviousButton().setEnabled(false);
		// Back stays disabled and the panel is flagged as last, so the wizard treats it as the
		// final step.
		setIsLastPanel(true);
		
		initializeControls();
	}
	
	/**
	 * Pages are built in the constructor, so these toggles work right after construction; a
	 * removed page keeps its state and can be added back.
	 */
	public void setShowUnionByThirdsPage(boolean visible) {
		addOrRemovePage(unionByThirdsPage, visible);
	}
	
	public void setShowMeasuresPage(boolean visible) {
		addOrRemovePage(selectMeasuresPage, visible);
	}
	
	@Override
	public void onSetDefaultFocus() {
		super.onSetDefaultFocus();
	}

	/**
	 * Creates the managed controls for this panel (buttons, text boxes, etc.). This method also
	 * initializes any other data required for the components.
	 */
	private void initializeControls() {

		// Define the new pages
		reportAndMetaNetworkPage = new ReportAndMetaNetworkPage(getGenerateReportsDialog());
		dataSelectionPage = new SelectDataPage(getGenerateReportsDialog());
		selectMeasuresPage = new SelectMeasuresPage(getGenerateReportsDialog()); 
		positiveNegativePage = new PositiveNegativeDataPage(getGenerateReportsDialog());
		unionByThirdsPage = new UnionByThirdsPeriodPage(getGenerateReportsDialog());
		transformPage = new TransformPage(getGenerateReportsDialog());
		removeNodesPage = new TransformRemoveNodesPage(getGenerateReportsDialog());
		
		// Add the pages to the panel
		addPage(reportAndMetaNetworkPage);
		// The order of the addPage calls sets the page order. Node removal goes in through
		// addFinalPage so it stays at the end.
		addPage(dataSelectionPage);
		addPage(selectMeasuresPage);
		addPage(positiveNegativePage);
		addPage(unionByThirdsPage);
		addPage(transformPage);
		addFinalPage(removeNodesPage);

		// listen for changes in the network selections
		reportAndMetaNetworkTreeSelectionListener = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				metaMatrixSelectionChange();
			}
		};
		// The listener is kept in a field so populate can detach and reattach this same instance.
		reportAndMetaNetworkPage.addMetaNetworkSelectionListener(reportAndMetaNetworkTreeSelectionListener);
		
		dataSelectionPage.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The change is recorded on this panel and then cleared on the page, so the page
				// is not reported dirty a second time.
				getGenerateReportsDialog().updatePanelDataSelection();
				MainPanel.this.setDirty(true);
				dataSelectionPage.setDirty(false);
				updatePanel();
			}
		});
		reportAndMetaNetworkPage.addReportSelectionListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateNextButton();
			}
		});
	}
	
	public void populate(List<DynamicMetaNetwork> inputNetworks, List<IDynamicMetaNetworkElement> metaMatrices) {
		// The listener is detached while the tree is refilled, so filling it does not fire a
		// selection change for each item. One explicit call follows once it is filled.
		reportAndMetaNetworkPage.removeMetaNetworkSelectionListener(reportAndMetaNetworkTreeSelectionListener);
		reportAndMetaNetworkPage.populate(inputNetworks, metaMatrices);
		reportAndMetaNetworkPage.addMetaNetworkSelectionListener(reportAndMetaNetworkTreeSelectionListener);
		metaMatrixSelectionChange();
		updateNextButton();
	}
	
	/**
	 * When the list selection changes this method should be called to validate the types of 
	 * entities selected by the user and updates the buttons and other data for the changes. 
	 * Specifically, this method updates the next button, validates the selected meta-matrix
	 * types, updates the current page and refreshes the data selection page.
	 */
	protected void metaMatrixSelectionChange() {
		getGenerateReportsDialog().updatePanelDataSelection();
		updateNextButton();

		// Runs after the dialog and next button are refreshed, so validation sees the new
		// selection.
		validateMetaMatrixTypes();
		setDirty(true);
		
		updateCurrentPage();
		
		dataSelectionPage.updatePanel(); // update list of networks in the list panel
	}

	/**
	 * Disable or enable the "next" button based on the number of selected items. It is enabled
	 * when a report is selected and the number of selected items meets the minimum number of
	 * inputs for that report.
	 */
	protected void updateNextButton() {
		int selectedCount = reportAndMetaNetworkPage.getSelectedMetaNetworkCount();
		OraReport report = getSelectedReport();
		// With no report selected, next is off whatever the network count.
		if (report == null) {
			getNextButton().setEnabled(false);
		} else {
			// For example, a report needing 2 networks with only 1 selected leaves next disabled.
			getNextButton().setEnabled(selectedCount >= report.getProperties().minimumInputNetworks);
		}
	}
	
	
	
	public void selectReport(OraReport report) {
		reportAndMetaNetworkPage.selectReport(report);
	}
	
	public OraReport getSelectedReport() {
		return reportAndMetaNetworkPage.getSelectedReport();
	}

	@Override
	public IMetaMatrixSeries getMetaMatrixSeries() {
		return reportAndMetaNetworkPage.getMetaMatrixSeries();
	}

	public ReportAndMetaNetworkPage getReportAndMetaNetworkPage() {
		return reportAndMetaNetworkPage;
	}
	
	public SelectMeasuresPage getSelectMeasuresPage() {
		return selectMeasuresPage;
	}

	public SelectDataPage getDataSelectionPage() {
		return dataSelectionPage;
	}
	
	public PositiveNegativeDataPage getPositiveNegativePage() {
		return positiveNegativePage;
	}

	public UnionByThirdsPeriodPage getUnionByThirdsPage() {
		return unionByThirdsPage;
	}

	
	public TransformPage getTransformPage() {
		return transformPage;
	}

	public TransformRemoveNodesPage getRemoveNodesPage() {
		return removeNodesPage;
	}


	/**
	 * Two-label summary of a report: its description, then output formats and any input minimum.
	 */
	class ReportDescriptionControl extends WindowUtils.VerticalBoxPanel {
		private JLabel reportDescriptionLabel;  // Description of the Report
		private JLabel reportInfoLabel;         // Background info on the report e.g. output formats, input requirements

		public ReportDescriptionControl() {
			createControls();
			layoutControls();
		}

		private void createControls() {
			reportDescriptionLabel = new JLabel();
			reportInfoLabel = new JLabel();
		}

		private void layoutControls() {
			alignLeft(reportDescriptionLabel);
			strut(4);
			alignLeft(reportInfoLabel);
		}

		public void populate(OraReport report) {
			String str = "";
			// A null report leaves both labels showing their old text, but the panel is still
			// revalidated and repainted.
			if (report != null) {
				str = "<html><b>Description: </b>" + report.getDescription();
				reportDescriptionLabel.setText(str);
				str = "<html><b>Output formats: </b>single meta-network";
				if (report.getProperties().hasComparisonFormat)
					str += ", side-by-side comparison";
				if (report.getProperties().hasMultiFormat)
					str += ", multiple meta-network comparison";
				// The requirement line appears only for minimums above one; a minimum of 3 reads
				// "at least 3 networks".
				if (report.getProperties().minimumInputNetworks > 1)
					str += "<br><b>Input requirements: </b> at least " + Integer.toString(report.getProperties().minimumInputNetworks) + " networks";
				reportInfoLabel.setText(str);
			}
			validate();
			repaint();
		}
	}

}
