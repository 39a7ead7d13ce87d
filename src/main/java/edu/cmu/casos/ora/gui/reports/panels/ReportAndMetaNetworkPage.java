/*
 * A wizard page where the user picks one report and one or more meta-networks, with a tabbed
 * description of the chosen report. The constructor builds only the report selector.
 * lazyInitialize lays out the report selector, the description tabs and the meta-network tree.
 * populate fills the tree, restores a selection and refreshes the report list. Every change in the
 * report selector goes through updateReportSelection, which first tells the owning dialog and then
 * refills the description tabs. The dialog reads results back through getSelectedReport,
 * getMetaMatrixSeries and getSelectedMetaNetworkCount, and can add its own listeners to either
 * selector.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.ReportSelectorComponent;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

public class ReportAndMetaNetworkPage extends PageListPanel.Page {
	private GenerateReportsDialog dialog;
	private ReportSelectorComponent reportSelectorComponent;
	/**
	 * Created with the page rather than in lazyInitialize, so populate, release and the listener
	 * methods always have a tree to work on.
	 */
	private MetaNetworkTreeSelector metaMatrixSelector = new MetaNetworkTreeSelector();
	final private OraController controller;
	/**
	 * Stays null until lazyInitialize runs, so updateReportSelection needs the page to have been
	 * laid out before a report change reaches it.
	 */
	private ReportDescriptionControl reportDescriptionControl; // to describe the selected report
	
	public ReportAndMetaNetworkPage(GenerateReportsDialog dialog) {
		super("Select Report");
		this.dialog = dialog;
		// The controller has to be known before the report selector is built, because the selector
		// is constructed with it.
		controller = dialog.getOraFrame().getController();
		reportSelectorComponent = new ReportSelectorComponent(controller);
	}

	@Override
	public void release() {
		// Resetting the tree on release means a later populate starts from an empty selector.
		if (metaMatrixSelector != null) {
			metaMatrixSelector.reset();
		}
	}

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();

		// One full-width column and three rows: the report picker at its preferred height, the
		// description tabs at 0.25 (a quarter of the height), and the meta-network tree taking
		// whatever height remains.
		double[][] sizes = { { TableLayout.FILL }, { TableLayout.PREFERRED, 0.25,
				TableLayout.FILL } };

		TableLayout layout = new TableLayout(sizes);
		layout.setVGap(5);

		setLayout(layout);

		// The listener only fires on later selection changes, so reportDescriptionControl, which
		// is created just below, already exists by the time updateReportSelection runs.
		reportSelectorComponent.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				updateReportSelection();
			}
		});
		
		reportDescriptionControl = new ReportDescriptionControl();
		JLabel l = new JLabel("<html><b>Meta-Networks</b>: select one or more to analyze in the report.");

		metaMatrixSelector.setOnlyKeyframes(false);

		WindowUtils.VerticalBoxPanel boxPanel = new WindowUtils.VerticalBoxPanel();
		boxPanel.alignLeft("<html><b>Reports:</b> select a report to run from the list or by category.");
		boxPanel.strut(3);
		boxPanel.alignLeft(reportSelectorComponent);

		// The TableLayout constraints are "column,row", so the three panels stack in rows 0, 1 and
		// 2 of the single column.
		add(boxPanel, "0,0");
		add(reportDescriptionControl, "0,1");

		WindowUtils.VerticalBoxPanel b2 = new WindowUtils.VerticalBoxPanel();
		b2.strut(5);
		b2.alignLeft(l);
		b2.strut(5);
		b2.alignLeft(metaMatrixSelector);
		
		add( b2, "0,2");
	}
	
	protected void fireMetaMatrixSelectionChange() {
	}
	
	/**
	 * The order matters: the tree must be initialized with its networks before select can mark the
	 * given elements. The report list is refreshed before updateReportSelection, so that the
	 * dialog and the description reflect the restored state.
	 */
	public void populate(java.util.List<DynamicMetaNetwork> metaMatrices, java.util.List<IDynamicMetaNetworkElement> selectedElements) {
		initialize();
		metaMatrixSelector.initialize(metaMatrices);
		metaMatrixSelector.select(selectedElements);
		updateReportChoices();
		updateReportSelection();
	}
	
	private void updateReportChoices() {
		reportSelectorComponent.populate();
	}
	
	/**
	 * The dialog is updated before the description tabs. Both read the same current selection from
	 * reportSelectorComponent.
	 */
	protected void updateReportSelection() {	
		dialog.updateReportSelection();
		reportDescriptionControl.populate(getSelectedReport());				
	}
	
	public ReportSelectorComponent getReportSelectorComponent() {
		return reportSelectorComponent;
	}
	
	public OraReport getSelectedReport() {
		return reportSelectorComponent.getSelectedReport();
	}
	
	public IMetaMatrixSeries getMetaMatrixSeries() {
		return metaMatrixSelector.getSelectedMetaMatrixSeries();
	}
	

	@Override
	public boolean validateUserInput() {
		return true;
	}

	@Override
	public void updatePanel() {
	}

	public void selectReport(OraReport option) {
		getReportSelectorComponent().setSelectedReport(option, true, true);
	}

	public int getSelectedMetaNetworkCount() {
		return metaMatrixSelector.getSelectedCount();
	}

	public void updateMostRecentlyUsedOrder() {
		getReportSelectorComponent().updateMostRecentlyUsedOrder();
	}
	
	public String getMostRecentlyUsedPreferenceString() {
		return getReportSelectorComponent().getPreferenceString();
	}

	public void addReportSelectionListener(ChangeListener listener) {
		reportSelectorComponent.addChangeListener(listener);
	}
	
	public void addMetaNetworkSelectionListener(TreeSelectionListener listener) {
		metaMatrixSelector.addTreeSelectionListener(listener);
	}
	
	public void removeMetaNetworkSelectionListener(TreeSelectionListener listener) {
		metaMatrixSelector.removeTreeSelectionListener(listener);
	}

	
	/**
	 * Three tabs showing the selected report's description, how many input networks it accepts,
	 * and which comparison formats it supports.
	 */
	class ReportDescriptionControl extends JideTabbedPane {
		private JLabel reportDescriptionLabel = new JLabel();
		private JLabel reportInfoLabel = new JLabel();
		private JLabel reportInputRequirements = new JLabel();

		public ReportDescriptionControl() {
			WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
			panel.alignCenter(reportDescriptionLabel);
			JScrollPane scrollPane = new JScrollPane(panel);
			scrollPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			// Making the scroll pane and its contents non-opaque lets the tab's own background
			// show behind the description text.
			WindowUtils.setOpaqueRecursive(scrollPane, false);
			super.addTab("Description", scrollPane);
			super.addTab("Input Requirements", createTabPanel(reportInputRequirements));
			super.addTab("Output Formats", createTabPanel(reportInfoLabel));
		}
		
		private JPanel createTabPanel( JLabel label ) {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			panel.add(label, BorderLayout.NORTH);
			return panel;
		}

		public void clearText() {
			reportDescriptionLabel.setText("");
			reportInfoLabel.setText("");
			reportInputRequirements.setText("");
		}
		
		/**
		 * Everything is cleared first, so a null report leaves all three tabs blank. For a report
		 * with hasComparisonFormat true, hasMultiFormat false and minimumInputNetworks 3, the
		 * output tab reads "Single meta-network / Side-by-side comparison" and the requirements
		 * tab reads "At least 3 networks". A minimum of 0 or 1 gives "One or more networks".
		 */
		public void populate( OraReport report ) {
			clearText();
			if (report == null)
				return;
			reportDescriptionLabel.setText("<html>" + report.getDescription());
			String info = "<html>Single meta-network";
			if ( report.getProperties().hasComparisonFormat )
				info += "<br/>Side-by-side comparison";
			if ( report.getProperties().hasMultiFormat )
				info += "<br/>Multiple meta-network comparison";
			reportInfoLabel.setText( info );
			
			String requirements;
			if ( report.getProperties().minimumInputNetworks > 1 )
				requirements = "<html>At least " + Integer.toString(report.getProperties().minimumInputNetworks) + " networks";
			else  
				requirements = "<html>One or more networks";
			reportInputRequirements.setText( requirements );
			
			// The label texts change size, so the pane is laid out again and repainted.
			validate();
			repaint();
		}
	}

}
