/*
 * Offers a filterable list of available reports, combining measure reports and custom reports,
 * with the most recently used first. The order comes from a comma-separated id string in the
 * preferences, and reports not named there are appended in model order.
 * updateMostRecentlyUsedOrder moves the selection to the front, and getPreferenceString writes the
 * order back in the same format.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.ReportsUtilities;

import java.util.ArrayList;
import java.util.List;

public class ReportChoicesComboBox extends FilterComboBox<OraReport> {
  private final OraMeasuresModel oraMeasuresModel;
  private final OraController controller;
  private final List<OraReport> orderedReportList;

  public ReportChoicesComboBox(final OraController controller) {
    this.controller = controller;
    this.oraMeasuresModel = controller.getOraMeasuresModel();
    this.orderedReportList = new ArrayList<OraReport>();
  }

  /**
   * Rebuilds the order from preferences and shows at most 12 rows. The box is disabled when no
   * report is available; otherwise the first, most recently used report is selected.
   */
  public void populate() {
    createOrderedReportList();
		this.setItems(orderedReportList);
    this.setMaximumRowCount(12);
    this.setEnabled(this.getItemCount() > 0);
    if (this.getItemCount() > 0) {
      this.setSelectedIndex(0);
    }
	}

  /**
   * Each id is followed by a comma, so ids a and b give "a,b,". split(",") drops the trailing
   * empty piece, so createOrderedReportList reads the string back unchanged.
   */
  public String getPreferenceString() {
    String ss = new String();
    for (OraReport report : this.orderedReportList) {
      ss += report.getId() + ",";
    }
    return ss;
  }

  public void updateMostRecentlyUsedOrder() {
    OraReport selectedReport = this.getSelectedItem();

    // k ends at the selected report's position. Example: with [A, B, C] and C selected, k is 2 and
    // the list becomes [C, A, B]; at position 0 nothing moves. Only the stored order changes, and
    // getPreferenceString reflects it.
    int k = 0;
    for (OraReport report : orderedReportList) {
      if (report.equals(selectedReport)) {
        break;
      }
      k++;
    }
    if (k > 0) {
      this.orderedReportList.remove(k);
      this.orderedReportList.add(0, selectedReport);
    }
  }

  // the reportList is stored as a preference string; order
  // is maintained from run-to-run.  New, unknown reports are
  // added to the bottom of the list.
  private void createOrderedReportList() {
    this.orderedReportList.clear();

    // read the ora measures reports, as well as the custom reports
    List<OraReport> allReports = new ArrayList<OraReport>();
    allReports.addAll(this.oraMeasuresModel.getReportList());
    allReports.addAll(this.controller.getCustomReportsModel().getReportList());
		String pref = this.controller.getPreferencesModel().getStringValue(GenerateReportsDialog.PREFERENCES_REPORT_CHOICES_KEY);
    // Ids from the preference string come first, each kept only if the report is available. An id
    // with no matching report makes find return null.
    if (pref != null) {
			String[] reportIds = pref.split(",");
			for (String reportId : reportIds) {
				OraReport report = this.find(allReports, reportId);
        if (ReportsUtilities.isAvailableReport(this.controller, report)) {
          this.orderedReportList.add(report);
        }
      }
    }

    // Available reports not yet placed are appended in model order, measure reports before custom
    // ones.
    for (OraReport report : allReports) {
      if (!this.orderedReportList.contains(report) &&
            ReportsUtilities.isAvailableReport(this.controller, report)) {
        this.orderedReportList.add(report);
      }
    }
  }

  /**
   * Linear search, where the first report with an equal id wins.
   */
  private OraReport find(final List<OraReport> allReports, final String id) {
		for (OraReport report : allReports) {
			if (report.getId().equals(id)) {
				return report;
			}
		}
		return null;
	}
}
