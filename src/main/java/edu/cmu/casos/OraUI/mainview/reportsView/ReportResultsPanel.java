/*
 * Shows report outputs as closable tabs, each holding a ReportResultsControl built from one
 * Reports.Results. It also keeps one shared text font. createTextArea stamps that font on each new
 * text area, and setTextFont pushes a new one to every result tab already open. The constructor
 * runs createControls, then layoutControls, then the recursive opacity call. layoutControls puts
 * the tab pane in the center and a button row along the bottom.
 */
package edu.cmu.casos.OraUI.mainview.reportsView;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.oradll.Reports;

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

import org.jfree.ui.FontChooserDialog;

/**
 *
 * Displays the results of running a report, containing a tab pane to hold the results.
 *
 */
public class ReportResultsPanel extends JPanel {
    final private OraFrame oraFrame;

    private JideTabbedPane mainPanel;
    private Box buttonPanel;
    private JButton clearReportsButton;
    private LabeledSpinnerComponent fontSizeSpinner;
    private JButton fontButton;

    /**
     * Starting font for every text area made by createTextArea. It changes only through
     * setTextFont, which ignores null.
     */
    private Font textFont = new Font("Courier", Font.PLAIN, 12);

    /**
     * Generates the panel.
     *
     * @param oraFrame
     */
    public ReportResultsPanel(OraFrame oraFrame) {
        super(new BorderLayout());
        this.oraFrame = oraFrame;
        // createControls must run before layoutControls, because layoutControls adds the fields
        // created there to the panel.
        createControls();
        layoutControls();
        // Runs last so the recursive call reaches every child added by the two steps above.
        WindowUtils.setOpaqueRecursive(this, false);
    }

    public OraController getOraController() {
        return oraFrame.getController();
    }


    /**
     * Adds results to the result pane.
     *
     * @param results
     */
    public void addResults(OraReport.ReportData reportData, Reports.Results results) {
        // The control builds its content and title in its own constructor. If the results hold
        // neither text nor a log, the title stays null, and the tab is added with a null title.
        ReportResultsControl component = new ReportResultsControl(this, results);
        // The report data is attached after construction, so nothing the control builds in its
        // constructor depends on it.
        component.setReportData(reportData);
        mainPanel.addTab(component.getTitle(), component);
    }

    /**
     * Adds results to the result pane.
     *
     * @param results
     */
    public void addResults(Reports.Results results) {
        addResults(null, results);
    }

    public void addResult(String str){
        // Wraps one string as a successful result with a single text entry. The control then shows
        // it without inner tabs and takes the tab title from its first line, trimmed. For example,
        // "Summary\n3 rows" gives the title "Summary".
        Reports.Results results = new Reports.Results();
        results.isSuccess = true;
        results.txtResults = new String[1];
        results.htmlResults = new String[0];
        results.txtResults[0] = str;
        addResults(results);
    }


    public void clear(){
        // Removes every tab, including plain panels added through addTab.
        mainPanel.removeAll();
    }

    /**
     * Add a tab where the panel is a class that extends JPanel.
     * @param title
     * @param panel
     */
    public void addTab(String title, JPanel panel) {
        // Panels added here are not ReportResultsControl instances, so getReportResultsControls
        // skips them and font changes never reach them.
        mainPanel.addTab(title, panel);
    }

    public void changeTextFont() {
        for (ReportResultsControl rrc: getReportResultsControls()) {
            rrc.setTextFont(getTextFont());
        }
    }

    /**
     * Returns a fresh list of the tabs whose component is a ReportResultsControl, in tab order.
     * Any other tab is left out.
     */
    protected List<ReportResultsControl> getReportResultsControls() {
        List<ReportResultsControl> reportResultsControls = new ArrayList<ReportResultsControl>();
        for (int i = 0; i < mainPanel.getTabCount(); i++) {
            Component component = mainPanel.getComponentAt(i);
            if (component instanceof ReportResultsControl) {
                reportResultsControls.add((ReportResultsControl) component);
            }
        }

        return reportResultsControls;
    }

    /**
     * Tab pane plus button
     */
    protected void createControls() {
        mainPanel = new JideTabbedPane();
        // Gives each tab its own close button, alongside the button that clears every tab.
        mainPanel.setShowCloseButtonOnTab(true);
        buttonPanel = Box.createHorizontalBox();
        buttonPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

        clearReportsButton = new JButton("Close Report Tabs");
        clearReportsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });

        fontSizeSpinner = new LabeledSpinnerComponent("Font size:");
        fontSizeSpinner.setValue(getFont().getSize());
        // The model installed here starts at 12 and allows sizes 5 to 120 in steps of 1.
        fontSizeSpinner.getSpinner().setModel(new SpinnerNumberModel(12, 5, 120, 1));
        fontSizeSpinner.getSpinner().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Builds a plain font in the current text font's family at the new size. For
                // example, Courier at 16 becomes Courier plain 16. Nothing is built when the size
                // equals the panel's own component font size.
                int fontSize = fontSizeSpinner.getValue();
                if(getFont().getSize() != fontSize) {
                    setTextFont(new Font(getTextFont().getFamily(), Font.PLAIN, fontSize));
                }
            }
        });

        fontButton = new JButton("Font...");
        fontButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is modal (the true argument), so setVisible blocks until it closes,
                // and the selection is read afterwards. A null selection leaves the text font
                // unchanged.
                FontChooserDialog d = new FontChooserDialog(oraFrame, "Select a font", true, getFont());
                d.setLocationRelativeTo(ReportResultsPanel.this);
                d.setSize(300, 400);
                d.setResizable(false);
                d.setVisible(true);
                if(null != d.getSelectedFont()) {
                    setTextFont(d.getSelectedFont());
                }
            }
        });

    }

    protected void layoutControls() {

        add(mainPanel, BorderLayout.CENTER);

        buttonPanel.add(clearReportsButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    public Font getTextFont() {
        return textFont;
    }

    /**
     * A null font is ignored. Otherwise the font is stored for later text areas and applied to
     * every result control currently in the tabs.
     */
    public void setTextFont(Font font) {
        if(null != font) {
            this.textFont = font;
            for(ReportResultsControl rrc : getReportResultsControls()) {
                rrc.setTextFont(font);
            }
        }
    }

    /**
     * Builds a read-only area in the current text font. Setting the caret back to 0 after setText
     * makes the scroll pane open at the start of the text.
     */
    public JTextArea createTextArea(String text) {
        final JTextArea ta = new JTextArea();
        ta.setBorder(new EmptyBorder(5, 5, 5, 5));
        ta.setFont(getTextFont());
        ta.setEditable(false);
        ta.setText(text);
        ta.setCaretPosition(0);
        return ta;
    }





}
