/*
 * Builds the final wizard page, which turns the chosen SelectionType into a report ID, tells the
 * user which report fits and runs that report on Finish. The constructor stores the type and
 * matrices before building OtherPage, because its initUI reads them. initUI picks the ID, may
 * attach a parameter panel and may flag that too few meta-matrices were given. clickFinish calls
 * runReport, which writes the settings into a ReportSelectorReportStyle built around this manager
 * and hands it to a new ReportsManager. resetWizardManager enables finishing only when the
 * matrix-count check passed.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.ReportsManager;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.AbstractReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.ShortestPathReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SphereOfInfluenceReportPanel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ReportSelectionLastPageManager extends WizardPageManager
{
    final private OtherPage page;
    final private SelectionType type;
    final private List<MetaMatrix> matrices;
    final private ReportSelectionWizardDialog wizardDialog;

    /**
     * Set only by OtherPage.initUI, for a WHEN choice with fewer than two meta-matrices. Both
     * resetWizardManager and the page's choice of label read it.
     */
    private boolean notEnoughGraphs = false;

    public ReportSelectionLastPageManager(OraController oraController,
                                          String s,
                                          WizardPageManager parent,
                                          ReportSelectionWizardDialog wizardDialog, 
                                          List<MetaMatrix> matrices,
                                          SelectionType type) {
        super(oraController, s, parent);
        this.type = type;
        this.matrices = matrices;
        this.wizardDialog = wizardDialog;
        // Must follow the field assignments above, because OtherPage's initUI reads type and
        // matrices and may set notEnoughGraphs.
        page = new OtherPage();

        // Finishing is switched on here whatever notEnoughGraphs holds; resetWizardManager is the
        // method that takes the flag into account. The critical and groups pages call
        // setFinishable(false) right after building this object.
        wizardDialog.getWizardManager().setFinishable(true);
    }

    public SelectionType getSelectionType() {
        return type;
    }

    /**
     * Null unless the type is PATH or INFLUENCE, the only two cases that build a panel.
     */
    public AbstractReportPanel getReportPanel() {
        return page.reportPanel;
    }

    public JComponent getPageComponent() {
        return page;
    }

    public void finishActionPerformed() {
    }

    public void clickNext() {
    }

    /**
     * Returns true even when runReport gave up because the temporary file could not be created.
     */
    public boolean clickFinish() {
        runReport();
        return true;
    }

    private void runReport() {
        String reportID = page.getReportID();
        DefaultReportStyle reportStyle = new ReportSelectorReportStyle(this);

        File f = null;
        try {
            // The report output goes to a fresh temporary file with the oratemp prefix and .txt
            // suffix. If the file can't be created, the stack trace is printed and no report is
            // run.
            f = File.createTempFile("oratemp", ".txt");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The file is removed when the JVM exits normally, so output files do not pile up on disk.
        f.deleteOnExit();

        OraReport.ReportData selectedReport = new OraReport.ReportData();
        selectedReport.reportID = reportID;
        // Both text and HTML formats are requested against the same temporary file path.
        selectedReport.formats = new String[]{"txt", "html"};
        selectedReport.filename = f.getAbsolutePath();
        reportStyle.setSelectedReport(selectedReport);
        reportStyle.addMetaMatrixCollection(matrices);

        new ReportsManager(oraController.getMeasureManagerModel()).generateReport(
                reportStyle, oraController);
    }

    public void resetWizardManager() {
        if (notEnoughGraphs) {
            wizardDialog.getWizardManager().setFinishable(false);
        } else {
            wizardDialog.getWizardManager().setFinishable(true);
        }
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
            EmptyBorder b = new EmptyBorder(4, 4, 4, 4);
            setBorder(b);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            switch (type) {
                case WHAT:
                    reportID = "intelligence";
                    break;
                case WHEN:
                    // KeyChange report needs at least two time periods.
                    reportID = "keyChange";
                    // Example: one selected meta-matrix gives size 1, so the flag is set and the
                    // error label is shown instead of the report name. Two or more meta-matrices
                    // leave the flag false.
                    if (matrices.size() < 2) {
                        notEnoughGraphs = true;
                    }
                    break;
                case WHERE:
                    reportID = "intelligence";
                    break;
                case PATH:
                    reportID = "shortestPath";
                    reportPanel = new ShortestPathReportPanel(null, null);
                    ((ShortestPathReportPanel) reportPanel).updatePanel(matrices.get(0));
                    break;
                case INFLUENCE:
                    reportID = "egoNetwork";
                    reportPanel = new SphereOfInfluenceReportPanel(null, null);
                    ((SphereOfInfluenceReportPanel) reportPanel).updatePanel(matrices.get(0));
                    break;
                case MISSING:
                    reportID = "potentialErrors";
                    break;
                case NETWORKTYPE:
                    reportID = "context";
                    break;
                case FOG:
                    reportID = "subGroup";
                    break;
                case NEWMAN:
                    reportID = "subGroup";
                    break;
                case CONCOR:
                    reportID = "subGroup";
                    break;
                case MANAGEMENT:
                    reportID = "management";
                    break;
                case INTEL:
                    reportID = "intelligence";
                    break;
                case SNA:
                    reportID = "sna";
                    break;
                case SIMMELIAN:
                    reportID = "simmelianTies";
                    break;
                // WHO has no case and would land here, but page 2 sends WHO to a separate page
                // instead of this one.
                default:
                    throw new RuntimeException("don't know type: " + type);
            }

            // The display name is looked up from the ID, so FOG, NEWMAN and CONCOR all show the
            // same subGroup report name.
            String name = oraController.getOraMeasuresModel().getReportNameByID(reportID);
            JLabel reportLabel;
            if (notEnoughGraphs) {
                reportLabel = new JLabel("<html><b>Error:</b> For the KeyChange report, you must have more than one metamatrix selected, where each metamatrix contains one time period of data.  The data must be loaded in sequential order (eg, time period 1, 2, 3 etc).");

            } else {
                reportLabel = new JLabel("<html>For this type of analysis, the <b>" + name + " </b>report is most appropriate.   Click <b>Finish</b> to run this report.");
            }

            WindowUtils.alignLeft(reportLabel);
            add(reportLabel);

            if (reportPanel != null) {
                WindowUtils.alignLeft(reportPanel);
                add(reportPanel);
            }

        }

        public String getReportID() {
            return reportID;
        }

    }
}
