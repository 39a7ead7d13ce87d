/*
 * Shows one report's results as a tabbed pane with tabs along the bottom and one read-only text
 * area per tab. A successful report gets a tab for each string in its text results; otherwise a
 * single tab shows the log, if there is one. The text areas come from the parent panel, so they
 * start with its current font, and are kept in tab order so font, colour and search calls can
 * reach them.
 */
package edu.cmu.casos.ora.gui.mainview.reports;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.ora.gui.reports.ReportData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Shows the text results of a report, one tab per text.
 *
 */
public class ReportResultsControl extends JPanel {
    private final ReportResultsPanel parent;

    private final Reports.Results reportResults;
    private final ReportData reportData;
    private final JideTabbedPane tabbedPane = new JideTabbedPane();
    /**
     * Holds the text areas in the same order as the tabs, so a tab index is also an index into
     * this list.
     */
    private final List<JTextArea> textAreaList = new ArrayList<JTextArea>();
    private String title;

    ReportResultsControl(ReportResultsPanel parent, ReportData reportData, Reports.Results reportResults) {
        super(new BorderLayout());
        this.parent = parent;
        this.reportData = reportData;
        this.reportResults = reportResults;
        createControls();
    }

    public ReportData getReportData() {
        return reportData;
    }

    public Reports.Results getReportResults() {
        return reportResults;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextFont(Font font) {
        for (JTextArea textArea : textAreaList) {
            textArea.setFont(font);
        }
    }

    public void setTextBackground(Color background) {
        for (JTextArea textArea : textAreaList) {
            textArea.setBackground(background);
        }
    }

    public void setTextForeground(Color foreground) {
        for (JTextArea textArea : textAreaList) {
            textArea.setForeground(foreground);
        }
    }

    public JTextArea getTextArea() {
        JTextArea textArea = null;
        if (tabbedPane.getTabCount() > 0) {
            // Returns null when no tab was built, such as a failed report with no log; otherwise
            // returns the text area of the selected tab.
            textArea = textAreaList.get(tabbedPane.getSelectedIndex());
        }

        return textArea;
    }

    /**
     * Create the controls for this panel
     */
    private void createControls() {
        tabbedPane.setShowCloseButtonOnTab(false);
        tabbedPane.setTabPlacement(SwingConstants.BOTTOM);

        if (reportResults.isSuccess) {
            createTextTabs(tabbedPane, reportResults.txtResults);
        } else if (reportResults.log != null) {
            createTextTabs(tabbedPane, reportResults.log);
        }

        // Must follow createTextTabs, which names the tabbed pane after the first line of the
        // first text; when no tab is built, nothing names it.
        setTitle(tabbedPane.getName());
        add(tabbedPane, BorderLayout.CENTER);
    }

    private void createTextTabs(JTabbedPane tabbedPane, String... txtResults) {
        for (int i = 0; i < txtResults.length; i++) {
            String txtResult = txtResults[i];
            JScrollPane scrollTextPane = createScrollableTextArea(txtResult);
            String mainTitle = getTextTitle(txtResult);
            // The first text's first line names the whole control, but its own tab is labelled
            // "Main Page"; every later tab is labelled by its own first line.
            if (i == 0) {
                tabbedPane.setName(mainTitle);
            }
            tabbedPane.addTab(i == 0 ? "Main Page" : mainTitle, scrollTextPane);
        }
    }

    private JScrollPane createScrollableTextArea(String text) {
        RSyntaxTextArea textArea = parent.createTextArea(text);
        textAreaList.add(textArea);
        return new RTextScrollPane(textArea);
    }

    private String getTextTitle(String text) {
        // Return the string before the newline character, i.e. the title
        int newline = text.indexOf('\n');
        // For "Centrality Report\nNodes: 12" the title is "Centrality Report"; text with no
        // newline is used whole, trimmed.
        return (newline < 0 ? text : text.substring(0, newline)).trim();
    }
}
