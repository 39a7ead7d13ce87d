/*
 * Shows a chosen measure's description above the list of reports that use it, with a fixed
 * vertical gap between them. setMeasure fetches the reports from the MeasureManagerModel, so a
 * model must be supplied through the constructor or setMeasureManagerModel before the first
 * non-null measure is set.
 */
package edu.cmu.casos.OraUI.MeasureManager.view;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraReport;

import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasureDescriptionPanel extends JPanel {

    MeasureManagerModel measureManagerModel;
    JLabel descriptionArea;
    JLabel reportListArea;
    OraMeasure oraMeasure = null;

    public MeasureDescriptionPanel() {
        this(null);
    }

    public MeasureDescriptionPanel(MeasureManagerModel measureManagerModel) {
        this.measureManagerModel = measureManagerModel;
        createControls();
        layoutControls();
    }

    private void createControls() {
        descriptionArea = new JLabel();
        reportListArea = new JLabel();
    }

    private void layoutControls() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Description area
        add(descriptionArea);
        add(Box.createVerticalStrut(20));
        // Report list area
        add(reportListArea);
    }

    public void setMeasureManagerModel(MeasureManagerModel measureManagerModel) {
        this.measureManagerModel = measureManagerModel;
    }

    public void setMeasure(OraMeasure oraMeasure) {
        // Reference comparison means that setting the same measure object again does nothing, not
        // even a refresh of the report list.
        if (oraMeasure != this.oraMeasure) {
            this.oraMeasure = oraMeasure;
            // The "<html>" prefix makes the JLabel render the text as HTML.
            descriptionArea.setText("<html>" + oraMeasure.getDescription());

            List<OraReport> reportList = measureManagerModel.getReportsForMeasure(oraMeasure);
            if (reportList.isEmpty()) {
                reportListArea.setText("This measure is not used in any reports.");
            } else {
                // getReportsForMeasure returns an ArrayList, so toString gives a bracketed,
                // comma-separated list of each report's own toString, such as "[Report A, Report
                // B]".
                reportListArea.setText("<html><b>Reports using the measure:</b><br>" + "<br>" + reportList.toString());
            }
            validate();
            repaint();
        }
    }

    private void setText(String text) {
        reportListArea.setText(text);
    }

}
