/*
 * Final wizard page that turns the chosen SelectionType into a report ID, names the recommended
 * report, and runs it when Finish is pressed. The page panel is built in the constructor once the
 * type and matrices have been set, because its setup reads both and may set the notEnoughGraphs
 * flag. On Finish, a temporary output file is created, a ReportData with txt and html formats is
 * filled in, and the style and selected meta-matrices go to a new ReportsManager for generation.
 */
package edu.cmu.casos.ora.gui.reports.selectionwizard;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.ReportData;
import edu.cmu.casos.ora.gui.reports.ReportsManager;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.ShortestPathReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.SphereOfInfluenceReportPanel;
import edu.cmu.casos.ora.gui.reports.selectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ReportSelectionLastPageManager extends WizardPageManager {
	private final OtherPage page;
	private final SelectionType type;
	private final List<MetaMatrix> matrices;
	private final ReportSelectionWizardDialog wizardDialog;
	/**
	 * Set only while the panel is built, and only for the WHEN type with fewer than two matrices;
	 * it decides both the error label and whether resetWizardManager allows Finish.
	 */
	private boolean notEnoughGraphs=false;

	public ReportSelectionLastPageManager(OraController controller, String title, WizardPageManager parentPageManager,ReportSelectionWizardDialog wizardDialog, List<MetaMatrix> matrices, SelectionType selectionType) {
		super(controller, title, parentPageManager);
		this.type=selectionType;
		this.matrices=matrices;
		this.wizardDialog=wizardDialog;

		// Must follow the assignments above, because OtherPage.initUI reads type and matrices and
		// sets notEnoughGraphs.
		page=new OtherPage();

		// Turns Finish on regardless of notEnoughGraphs; resetWizardManager is the place that
		// consults the flag.
		wizardDialog.getWizardManager().setFinishable(true);
	}

	public SelectionType getSelectionType() {
		return type;
	}

	public AbstractReportPanel getReportPanel() {
		// Only PATH and INFLUENCE create a panel; for every other type this returns null.
		return page.reportPanel;
	}

	@Override
	public JComponent getPageComponent() {
		return page;
	}

	@Override
	public void finishActionPerformed() {

	}

	@Override
	public void clickNext() {


	}
	@Override
	public boolean clickFinish() {
		runReport();
		// Returns true even when runReport returned early because the temporary file could not be
		// created.
		return true;
	}


	private void runReport() {
		String reportID  = page.getReportID();
		DefaultReportStyle reportStyle = new ReportSelectorReportStyle(this);

		// Construct an output file for our report to write into
		File f = null;
		try
		{
			// If the temporary file cannot be created, the stack trace is printed and no report
			// runs.
			f = File.createTempFile("oratemp", ".txt");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}

		// The file is removed when the JVM exits, not right after the report finishes.
		f.deleteOnExit();
		ReportData reportData = new ReportData(reportID);
		reportData.setFormats("txt", "html");
		reportData.setFilename(f.getAbsolutePath());
		reportStyle.setReportData(reportData);
		// Hands over every matrix chosen on the first page, in selection order, as an array.
		reportStyle.addMetaMatrices(matrices.toArray(new MetaMatrix[0]));
		ReportsManager reportsManager = new ReportsManager(oraController.getMeasureManagerModel());
		reportsManager.generateReport(reportStyle, oraController);
	}

	@Override
	public void resetWizardManager() {
		if(notEnoughGraphs)
			wizardDialog.getWizardManager().setFinishable(false);
		else
			wizardDialog.getWizardManager().setFinishable(true);
	}

	public List<MetaMatrix> getSelectedMetaMatrices() {
		return matrices;
	}

	public class OtherPage extends JPanel {
		private String reportID;
		private AbstractReportPanel reportPanel;


		public OtherPage() {
			initUI();
		}

		private void initUI() {
			setBorder(new EmptyBorder(4,4,4,4));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			// Any type without a case here, for example WHO, reaches the default and throws, so
			// callers must send WHO somewhere else.
			switch(type) {
				case WHEN:
					reportID="keyChange";
					// the key change report needs at least two time periods
					if(matrices.size()<2)
						notEnoughGraphs=true;
					break;
				case MANAGEMENT:
					reportID="management";
					break;
				case INTEL:
					reportID="keyEntity";
					break;
				case NETWORK_ANALYSIS:
					reportID="networkAnalysis";
					break;
				case SIMMELIAN:
					reportID="simmelianTies";
					break;
				case WHAT:
				case WHERE:
					// WHAT and WHERE share the keyEntity report with INTEL.
					reportID="keyEntity";
					break;
				case PATH:
					reportID="shortestPath";
					reportPanel =new ShortestPathReportPanel(null,null);
					break;
				case INFLUENCE:
					reportID="egoNetwork";
					reportPanel =new SphereOfInfluenceReportPanel(null,null);
					break;
				case MISSING:
					reportID="potentialErrors";
					break;
				case NETWORKTYPE:
					reportID="context";
					break;

				case FOG:
				case CONCOR:
				case NEWMAN:
					reportID="subGroup";
					break;
				default:
					throw new RuntimeException("don't know type: "+type);
			}

			// Looks up the display name for the chosen ID; the lookup runs even in the error case,
			// where the name is not shown.
			String reportName = oraController.getOraMeasuresModel().getReportNameByID(reportID);
			JLabel label;
			if(notEnoughGraphs) {
				label = new JLabel("<html><b>Error:</b> For the KeyChange report, you must have more than one metamatrix selected, where each metamatrix contains one time period of data.  The data must be loaded in sequential order (eg, time period 1, 2, 3 etc).");
			}
			else {
				label = new JLabel("<html>For this type of analysis, the <b>"+reportName+" </b>report is most appropriate.   Click <b>Finish</b> to run this report.");
			}
			WindowUtils.alignLeft(label);
			add(label);

			// Only the PATH and INFLUENCE panels get added below the label.
			if(reportPanel!=null) {
				WindowUtils.alignLeft(reportPanel);
				add(reportPanel);
			}
		}

		public String getReportID() {
			return reportID;
		}
	}

}
