package edu.cmu.casos.OraUI.mainview.reportsView;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.oradll.Reports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 *
 * Control that shows a collection of text results as a combination of tabs and panes.
 * If there are more than one text results, they are shown as a set of tabs.
 * The tab titles are retrieved from the first line of the text results.
 * If there is one text result, the content is just shown directly, without any tabs.
 * The title of a single result is also retrieved from the first line of text.
 * The returned tab and text titles are trimmed of white space.
 *
 */
public class ReportResultsControl extends JPanel {
    /**
     * Used to create every text area, so it must be non-null before createControls runs.
     */
    private ReportResultsPanel parent;
    private Reports.Results reportResults;
    private OraReport.ReportData reportData;

    /** Title of the results control (determined from the first line of the shown text) */
    private String title;
    final private List<JTextArea> textAreaList = new ArrayList<JTextArea>();

    /**
     * Builds all child components right away, so reportResults must be non-null.
     */
    ReportResultsControl(ReportResultsPanel parent, Reports.Results reportResults) {
        this.parent = parent;
        this.reportResults = reportResults;
        createControls();
    }

    public OraReport.ReportData getReportData() {
        return reportData;
    }

    public void setReportData(OraReport.ReportData reportData) {
        this.reportData = reportData;
    }

    public Reports.Results getReportResults() {
        return this.reportResults;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    /**
     * If results were successful, show the text results. Otherwise, if there is a log, show it.
     */
    private void createControls() {
        // Cleared first so the font and color setters reach only the text areas built in this
        // pass.
        textAreaList.clear();
        setLayout(new BorderLayout());
        removeAll();
        JComponent resultsControl = null;

        // If the run failed with no log, or succeeded with null txtResults, nothing is added and
        // the title stays null.
        if (reportResults.isSuccess) {
            if (displayText()) {
                resultsControl = createTextControls();
            }
        } else {
            // There is a results log, so show that.
            if (reportResults.log != null) {
                resultsControl = this.createTextResultControl(reportResults.log);
            }
        }

        if (resultsControl != null) {
            // The name comes from createTextResultControl, or from the first tab in
            // createTextTabs. It is null if no name was set.
            this.setTitle(resultsControl.getName());
            add(resultsControl, BorderLayout.CENTER);
        }
    }

    /**
     *
     * @return true if the text results are not null.
     */
    private boolean displayText() {
        return (reportResults.txtResults != null);
    }

    /**
     * @return create controls to display the text results.
     */
    private JComponent createTextControls() {
        JComponent resultsControl = null;

        // If no text results exist, just return null.
        if (!displayText()) {
            return null;
        }


        // Two or more results become tabs along the bottom. An empty array yields null, so the
        // control stays blank.
        if (reportResults.txtResults.length > 1) {
            JTabbedPane tabPane = new JTabbedPane(SwingConstants.BOTTOM);
            this.createTextTabs(tabPane, reportResults.txtResults);
            resultsControl = tabPane;

        } else if (reportResults.txtResults.length == 1) {
            resultsControl = this.createTextResultControl(reportResults.txtResults[0]);
        }
        return resultsControl;
    }


    public JComponent createTextResultControl(String result) {
        JComponent component = this.createScrollableTextArea(result);
        String title = this.getTextTitle(result);
        component.setName(title);
        return component;
    }

    /**
     * Creates tabs and adds them to tabPane. The first line of each value is used as the tab title.
     * @param tabPane
     * @param vals
     */
    private void createTextTabs(JTabbedPane tabPane, String[] vals) {
        for (int i = 0; i < vals.length; i++) {
            String val = vals[i];
            JScrollPane scrollPane = this.createScrollableTextArea(val);
            String title = getTextTitle(val);
            // Only the first tab's title names the tab pane. That name becomes this control's
            // title.
            if (i == 0) {
                tabPane.setName(title);
            }
            tabPane.addTab(title, scrollPane);
        }
    }

    /**
     * Return a JScrollPane with a JTextArea containing the specified text.
     * @param result
     * @return
     */
    private JScrollPane createScrollableTextArea(String result) {
        JTextArea textArea = parent.createTextArea(result);
        // Keeping each area here is what lets setTextFont, setTextBackground and setTextForeground
        // reach it later.
        textAreaList.add(textArea);
        JScrollPane scrollPanel = new JScrollPane(textArea);
        return scrollPanel;
    }

    /**
     * @param val a text result to retrieve the title from.
     * @return the first line of the result, trimmed of white space.
     */

    private String getTextTitle(String val) {
        // Only '\n' ends the title; a trailing '\r' is removed by trim. For example, "  Summary
        // \r\nrows" gives "Summary". Text with no newline is used whole. val must not be null.
        int lineEnd = val.indexOf('\n');
        String ret = lineEnd < 0 ? val : val.substring(0, lineEnd);
        return ret.trim();
    }

    /**
     * Set the font of the TextArea, works only for Text results
     * @param font
     */
    public void setTextFont(Font font) {
        for (JTextArea jTextArea : textAreaList) {
            jTextArea.setFont(font);
        }

    }

    public void setTextBackground(Color color) {
        for(JTextArea jTextArea : textAreaList) {
            jTextArea.setBackground(color);
        }
    }

    public void setTextForeground(Color color) {
        for(JTextArea jTextArea : textAreaList) {
            jTextArea.setForeground(color);
        }
    }
}
