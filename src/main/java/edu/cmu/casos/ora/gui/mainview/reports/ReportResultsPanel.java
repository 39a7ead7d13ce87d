/*
 * Holds report results as closable tabs above a bar with a Find field and a Close All Tabs button.
 * Each added result becomes a ReportResultsControl, which calls back into createTextArea to build
 * its read-only text areas, so every new area gets the panel's current text font. The font is the
 * shared state: setTextFont stores it and pushes it to every report tab. Plain panels added
 * through addTab are left alone by font changes and searching. The Find field searches the text
 * area of the selected report tab's selected sub-tab.
 */
package edu.cmu.casos.ora.gui.mainview.reports;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.gui.CasosFontChooser;
import edu.cmu.casos.gui.controls.TextAreaSearchField;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.reports.ReportData;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Panel holding the tabs with report results.
 *
 */
public class ReportResultsPanel extends JPanel {
    private final OraFrame oraFrame;
    private JideTabbedPane mainPanel;
    private Box buttonPanel;
    private JButton clearReportsButton;
    private TextAreaSearchField searchField;
    private LabeledSpinnerComponent fontSizeSpinner;
    private JButton fontButton;
    /**
     * Default font for report text is Courier New, plain (style 0), size 12; setTextFont replaces
     * it.
     */
    private java.awt.Font textFont = new java.awt.Font("Courier New", 0, 12);

    public ReportResultsPanel(OraFrame frame) {
        super(new BorderLayout());
        this.oraFrame = frame;

        createControls();
        layoutControls();
        // Runs last, once the controls have been built and placed.
        WindowUtils.setOpaqueRecursive(this, false);
    }

    public OraController getOraController() {
        return oraFrame.getController();
    }

    /**
     * Add the result panel with the report's result.
     */
    public void addResults(ReportData reportData, Reports.Results results) {
        ReportResultsControl control = new ReportResultsControl(this, reportData, results);
        // The tab is titled with the first line of the result's first text, as worked out by the
        // control.
        mainPanel.addTab(control.getTitle(), OraConstants.REPORT_ICON, control);
    }

    /**
     * Add the result panel with the report's result.
     */
    public void addResults(Reports.Results results) {
        // Results added this way carry no ReportData, and the control keeps it as null.
        addResults(null, results);
    }

    public void addResult(String result) {
        // Wraps a bare string as a successful result with one text and no HTML. It then shows as a
        // single "Main Page" tab, and its outer tab is titled by the string's first line.
        final Reports.Results results = new Reports.Results();
        results.isSuccess = true;
        results.txtResults = new String[1];
        results.htmlResults = new String[0];
        results.txtResults[0] = result;

        addResults(results);
    }

    public void clear() {
        // Removing every component of the tabbed pane closes all tabs, report tabs and addTab
        // panels alike.
        mainPanel.removeAll();
    }

    public void addTab(String title, JPanel panel) {
        // Tabs added here hold arbitrary panels; font changes and the Find field act only on
        // ReportResultsControl tabs, so they skip these.
        mainPanel.addTab(title, panel);
    }

    public void changeTextFont() {
        for (ReportResultsControl panel : getReportResultsControls()) {
            // Reapplies the stored font, unchanged, to every open report tab.
            panel.setTextFont(getTextFont());
        }
    }

    private List<ReportResultsControl> getReportResultsControls() {
        // Builds a fresh list on each call by scanning the tabs in order and keeping only
        // ReportResultsControl ones.
        List<ReportResultsControl> reportPanels = new ArrayList<ReportResultsControl>();
        for (int i = 0; i < mainPanel.getTabCount(); i++) {
            Component component = mainPanel.getComponentAt(i);
            if (component instanceof ReportResultsControl) {
                reportPanels.add((ReportResultsControl) component);
            }
        }
        return reportPanels;
    }

    private void createControls() {
        mainPanel = new JideTabbedPane();
        // Each report tab gets its own close button; the Close All Tabs button below removes all
        // of them at once.
        mainPanel.setShowCloseButtonOnTab(true);

        buttonPanel = Box.createHorizontalBox();
        buttonPanel.setBorder(new EmptyBorder(3, 3, 0, 3));

        clearReportsButton = new JButton("Close All Tabs");
        clearReportsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });
        searchField = new TextAreaSearchField(null);
        searchField.addSearchFieldEventListener(new TextAreaSearchField.SearchFieldEventListener() {
            @Override
            public JTextArea getTextAreaToSearch() {
                // Only a ReportResultsControl tab has a text area. A panel added with addTab
                // gives no text area to search.
                JTextArea textComponent = null;
                if (mainPanel.getSelectedComponent() instanceof ReportResultsControl) {
                    ReportResultsControl resultsControl = (ReportResultsControl) mainPanel.getSelectedComponent();
                    textComponent = resultsControl.getTextArea();
                }
                return textComponent;
            }
        });
        fontSizeSpinner = new LabeledSpinnerComponent("Font size:");
        fontSizeSpinner.setValue(getFont().getSize());
        fontSizeSpinner.getSpinner().setModel(new SpinnerNumberModel(12, 5, 120, 1));
        fontSizeSpinner.getSpinner().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int size = fontSizeSpinner.getValue();
                if (getFont().getSize() != size) {
                    setTextFont(new java.awt.Font(getTextFont().getFamily(), Font.PLAIN, size));
                }
            }
        });
        fontButton = new JButton("Font...");
        fontButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final CasosFontChooser fontChooser = new CasosFontChooser(oraFrame);
                fontChooser.setLocationRelativeTo(ReportResultsPanel.this);
                fontChooser.setVisible(true);
                if (fontChooser.isOkay()) {
                    setTextFont(fontChooser.getSelectedFont());
                }
            }
        });
    }

    private void layoutControls() {
        add(mainPanel, BorderLayout.CENTER);

        buttonPanel.add(new LabeledComponent("Find:", searchField));
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(clearReportsButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    public java.awt.Font getTextFont() {
        return textFont;
    }

    public void setTextFont(java.awt.Font textFont) {
        // A null font is ignored and the current one is kept. The stored font is also what
        // createTextArea applies to text areas built later, so tabs added after this call match.
        if (textFont != null) {
            this.textFont = textFont;
            for (ReportResultsControl panel : getReportResultsControls()) {
                panel.setTextFont(textFont);
            }
        }
    }

    public RSyntaxTextArea createTextArea(String txtResults) {
        // Called by each ReportResultsControl for every text it shows; builds a read-only
        // plain-text area with no syntax colouring, clickable hyperlinks and the current text
        // font.
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setHyperlinksEnabled(true);
        textArea.setAntiAliasingEnabled(true);
        textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_NONE);
        textArea.setBorder(new EmptyBorder(5, 5, 5, 5));
        textArea.setFont(getTextFont());
        textArea.setEditable(false);
        textArea.setText(txtResults);
        // Puts the caret back at the start after setText, so the scroll view opens at the top of
        // the text.
        textArea.setCaretPosition(0);
        return textArea;
    }
}
