/*
 * Shows the description of one OraMeasure and a comma-separated list of the reports whose measure
 * lists contain it, as two HTML labels stacked in a vertical box. The model must be set, through
 * the constructor or setMeasureManagerModel, before setMeasure is given a new measure, because the
 * report list is read from it.
 */
package edu.cmu.casos.OraUI.MeasureManager.view;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.Utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class MeasureDescriptionPanel extends WindowUtils.VerticalBoxPanel {

    private MeasureManagerModel measureManagerModel;
    private OraMeasure oraMeasure;
    private final JLabel descriptionArea = new JLabel();
    private final JLabel reportListArea = new JLabel();


    public MeasureDescriptionPanel() {
        this(null);
    }

    public MeasureDescriptionPanel(MeasureManagerModel measureManagerModel) {
        this.measureManagerModel = measureManagerModel;
        layoutControls();
    }

    private void layoutControls() {
        alignLeft("<html><b>Description:");
        strut(3);
        alignLeft(descriptionArea);
        strut(5);
        alignLeft("<html><b>Reports using the measure:");
        strut(3);
        alignLeft(reportListArea);
    }

    public void setMeasureManagerModel(MeasureManagerModel measureManagerModel) {
        this.measureManagerModel = measureManagerModel;
    }

    public void setMeasure(OraMeasure oraMeasure) {
        // The identity check makes repeated calls with the same measure do nothing, so report
        // changes show only after a different measure is set. A null measure that differs from the
        // current one reaches getDescription and throws.
        if (oraMeasure != this.oraMeasure) {
            this.oraMeasure = oraMeasure;
            // The "<html>" prefix makes the JLabel render the text as HTML, so long descriptions
            // wrap.
            descriptionArea.setText("<html>" + oraMeasure.getDescription());
            List<OraReport> reports = new ArrayList<OraReport>();
            for (OraReport report : measureManagerModel.getOraMeasuresModel().getReportList()) {
                if (report.getMeasures().contains(oraMeasure)) {
                    reports.add(report);
                }
            }
            if (reports.isEmpty()) {
                reportListArea.setText("None");
            } else {
                // The separator is written before every name except the first. For example,
                // reports A, B and C give "A, B, C".
                int count = 0;
                StringBuilder reportNames = new StringBuilder();
                for (OraReport report : reports) {
                    if (count++ > 0) {
                        reportNames.append(", ");
                    }
                    reportNames.append(report.getName());
                }
                reportListArea.setText(reportNames.toString());
            }
            validate();
            repaint();
        }
    }
}
