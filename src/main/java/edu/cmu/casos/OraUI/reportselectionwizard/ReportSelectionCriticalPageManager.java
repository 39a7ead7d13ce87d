/*
 * Shows a question page with four mutually exclusive radio buttons and turns the chosen answer
 * into the wizard's next step. Each button's listener calls setSelectionType with its own
 * SelectionType. That method builds a ReportSelectionLastPageManager carrying the same dialog and
 * meta-matrix list, passes it to setNextPage and then calls resetPage on the dialog. The page
 * never finishes the wizard itself: clickFinish returns false, and both setSelectionType and
 * resetWizardManager switch finishing off.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ReportSelectionCriticalPageManager extends WizardPageManager {

    /**
     * Built by the field initializer, which runs before the constructor body, so wizardDialog and
     * metaMatrices are still null while the panel is laid out. The listeners read them only later,
     * when a button is clicked.
     */
    private CriticalPage page = new CriticalPage();
    private ReportSelectionWizardDialog wizardDialog;
    private List metaMatrices;

    public ReportSelectionCriticalPageManager(OraController oraController,
                                              String name,
                                              WizardPageManager parent,
                                              ReportSelectionWizardDialog wizardDialog,
                                              List metaMatrices) {
        super(oraController, name, parent);
        this.wizardDialog = wizardDialog;
        this.metaMatrices = metaMatrices;
    }

    protected void setSelectionType(SelectionType selectionType) {
        // The last page's constructor switches finishing on, so the setFinishable(false) that
        // follows has to come after it to switch finishing back off. resetPage is called only once
        // the next page has been replaced.
        setNextPage(new ReportSelectionLastPageManager(oraController, "other",
                this, wizardDialog, metaMatrices, selectionType));
        wizardDialog.getWizardManager().setFinishable(false);
        wizardDialog.resetPage();
    }

    public JComponent getPageComponent() {
        return page;
    }

    public void finishActionPerformed() {
    }

    public void clickNext() {
    }

    public boolean clickFinish() {
        return false;
    }

    public void resetWizardManager() {
        wizardDialog.getWizardManager().setFinishable(false);
    }

    public class CriticalPage extends JPanel {
        public CriticalPage() {
            initUI();
        }

        private void initUI() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            final JLabel critical = new JLabel("Are you concerned with: ");
            add(critical);

            add(Box.createVerticalStrut(5));

            final JRadioButton mgmt = new JRadioButton("Managing the group?");
            final JRadioButton intel = new JRadioButton("Locating vulnerabilities?");
            final JRadioButton sna = new JRadioButton("Seeing standard Social Network Analysis measures?");
            final JRadioButton simmelian = new JRadioButton("Locating simmelian ties?");

            // The ButtonGroup keeps at most one of the four answers selected. In the last page,
            // MANAGEMENT, INTEL, SNA and SIMMELIAN map to the management, intelligence, sna and
            // simmelianTies report IDs.
            ButtonGroup bg = new ButtonGroup();
            bg.add(mgmt);
            bg.add(intel);
            bg.add(sna);
            bg.add(simmelian);

            add(mgmt);
            add(intel);
            add(sna);
            add(simmelian);

            mgmt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSelectionType(SelectionType.MANAGEMENT);
                }
            });
            intel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSelectionType(SelectionType.INTEL);
                }
            });

            sna.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setSelectionType(SelectionType.SNA);
                }
            });

            simmelian.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    setSelectionType(SelectionType.SIMMELIAN);
                }
            });


        }
    }
}
