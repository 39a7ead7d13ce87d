/*
 * Holds the measures model passed at construction and the report last given to setReport.
 * setReport only stores the reference and changes nothing on screen.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;

import javax.swing.JPanel;

/**
 * Panel for selecting the measures of a report.
 */
public class ReportMeasureSelector extends JPanel {
	private final OraMeasuresModel oraMeasuresModel;
	private OraReport oraReport;
  
	public ReportMeasureSelector(final OraMeasuresModel oraMeasuresModel) {
		this.oraMeasuresModel = oraMeasuresModel;
	}

  public void setReport(final OraReport oraReport) {
    this.oraReport = oraReport;
  }

  public MeasureManagerModel getMeasureManagerModel() {
    return null;
  }

  public void configure() {
    
  }
}
