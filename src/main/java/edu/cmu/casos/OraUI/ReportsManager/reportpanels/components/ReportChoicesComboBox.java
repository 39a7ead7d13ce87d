/*
 * Keeps the selectable reports (system reports, then custom ones) in an order saved in the
 * preferences and shows them in a combo box. populate rebuilds that order from the preference
 * string, updateMostRecentlyUsedOrder moves the selected report to the front, and
 * getPreferenceString writes the order back as comma-separated ids.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.controller.OraController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class ReportChoicesComboBox extends JComboBox {

	private final OraMeasuresModel oraMeasuresModel;
	private final OraController oraController;
	/**
	 * Source of getPreferenceString; the combo model is an array copy made in populate, so
	 * reorders here show in the combo only after the next populate.
	 */
	private final List<OraReport> orderedReportList;

	public ReportChoicesComboBox(OraController oraController) {
		this.oraController = oraController;
		this.oraMeasuresModel = oraController.getOraMeasuresModel();
		orderedReportList = new ArrayList<OraReport>();
		populate();
	}

	public void populate() {
		createOrderedReportList();
		setModel(new DefaultComboBoxModel(orderedReportList.toArray()));
		setMaximumRowCount(12);
	}

	public String getPreferenceString() {
		String preferenceString = new String();
		for (OraReport oraReport : orderedReportList)
			preferenceString += oraReport.getId() + ",";
		return preferenceString;
	}

	public void updateMostRecentlyUsedOrder() {
		OraReport oraReport = (OraReport) getSelectedItem();

		int n = 0;
		for (Iterator iterator = orderedReportList.iterator(); iterator.hasNext(); ) {
			OraReport report = (OraReport) iterator.next();
			if (report.equals(oraReport))
				break;
			n++;
		}

		// n is the index of the selected report, and 0 means it is already first. Example: [b, a,
		// c] with c selected gives n = 2 and the list becomes [c, b, a].
		if (n > 0) {
			orderedReportList.remove(n);
			orderedReportList.add(0, oraReport);
		}
	}


	private void createOrderedReportList() {
		orderedReportList.clear();
		List<OraReport> reports = new ArrayList<OraReport>();
		// load system reports
		reports.addAll(oraMeasuresModel.getReportList());

		// load custom reports
		reports.addAll(oraController.getCustomReportsModel().getReportList());

		String preferenceString = oraController.getPreferencesModel().getStringValue(GenerateReportsDialog.PREFERENCES_REPORT_CHOICES_KEY);
		if (preferenceString != null) {
			// Ids from the preference string come first in their saved order; ids with no matching
			// report are skipped.
			String reportIds[] = preferenceString.split(",");
			for (int i = 0; i < reportIds.length; i++) {
				OraReport oraReport = find(reports, reportIds[i]);
				if (oraReport != null)
					orderedReportList.add(oraReport);
			}
		}

		for (Iterator<OraReport> iterator = reports.iterator(); iterator.hasNext(); ) {
			OraReport oraReport = iterator.next();

			// Reports not named in the preference are appended in system-then-custom order, e.g.
			// saved "b,a," over reports [a, b, c] gives [b, a, c].
			if (!orderedReportList.contains(oraReport))
				orderedReportList.add(oraReport);

			// A stored false under a report's id hides that report; no stored value or true keeps
			// it.
			Boolean visible = oraController.getPreferencesModel().getBooleanValue(oraReport.getId());
			if (visible != null)
				if (!visible)
					orderedReportList.remove(oraReport);
		}
	}

	private OraReport find(List<OraReport> reports, String id) {
		// Linear search by id; the first match wins, and null comes back when none matches.
		for (Iterator iterator = reports.iterator(); iterator.hasNext(); ) {
			OraReport oraReport = (OraReport) iterator.next();
			if (oraReport.getId().equals(id))
				return oraReport;
		}
		return null;
	}

}
