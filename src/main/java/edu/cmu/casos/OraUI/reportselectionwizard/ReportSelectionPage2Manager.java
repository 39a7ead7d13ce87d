/*
 * Asks whether the analysis should focus on who, what, where or when, and picks the next page from
 * the answer. Each radio button's listener calls setSelectionType on the manager. WHO leads to a
 * ReportSelectionWhoPageManager, and any other answer leads straight to a
 * ReportSelectionLastPageManager for that type; the dialog's page is reset afterwards. Finishing
 * is switched off by the constructor and by resetWizardManager, and clickFinish returns false.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ReportSelectionPage2Manager extends WizardPageManager {

    /**
     * Created by the field initializer with this manager passed in, before the constructor body
     * has set wizardDialog and metaMatrices. The buttons reach those fields only through
     * setSelectionType, once clicked.
     */
    private ReportPage2 page = new ReportPage2(this);
    private ReportSelectionWizardDialog wizardDialog;
    private List metaMatrices;

    public ReportSelectionPage2Manager(OraController oraController,
                                       String name,
                                       WizardPageManager parent,
                                       List metaMatrices,
                                       ReportSelectionWizardDialog wizardDialog
                                       ) {
        super(oraController, name, parent);
        this.wizardDialog = wizardDialog;
        this.metaMatrices = metaMatrices;

        // Switched off once the page is built; a ReportSelectionLastPageManager chosen later
        // switches it on again in its own constructor.
        wizardDialog.getWizardManager().setFinishable(false);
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

    public class ReportPage2 extends JPanel {
        private ReportSelectionPage2Manager manager;

        public ReportPage2(ReportSelectionPage2Manager manager) {
            this.manager = manager;
            initUI();
        }

        private void initUI() {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JLabel label = new JLabel("<html>Which of the following aspects do you want to focus on?<br><br>");
            add(label);

            JRadioButton whoButton = new JRadioButton("Who (people, groups, organizations...)");
            JRadioButton whatButton = new JRadioButton("What (tasks, events...)");
            JRadioButton whereButton = new JRadioButton("Where (locations)");
            JRadioButton whenButton = new JRadioButton("When (multiple time periods)");

            // Only one focus can be selected at a time. Choosing WHEN with fewer than two
            // meta-matrices leads to the last page's error message.
            ButtonGroup bg = new ButtonGroup();
            bg.add(whoButton);
            bg.add(whatButton);
            bg.add(whereButton);
            bg.add(whenButton);

            add(whoButton);
            add(whatButton);
            add(whereButton);
            add(whenButton);

            whoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    manager.setSelectionType(SelectionType.WHO);
                }
            });

            whatButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    manager.setSelectionType(SelectionType.WHAT);
                }
            });

            whereButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    manager.setSelectionType(SelectionType.WHERE);
                }
            });

            whenButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    manager.setSelectionType(SelectionType.WHEN);
                }
            });
        }
    }

    protected void setSelectionType(SelectionType selectionType) {
        // WHO goes to a further question page and is the one answer not sent to the last page,
        // which has no case for it and would throw. Unlike the critical and groups pages, this
        // method does not switch finishing off after building the last page, whose constructor
        // switched it on.
        if (selectionType==SelectionType.WHO)
            setNextPage(new ReportSelectionWhoPageManager(oraController, "WHO", this, wizardDialog, this.metaMatrices));
        else
            setNextPage(new ReportSelectionLastPageManager(oraController, "other",
                    this, wizardDialog, metaMatrices, selectionType));
        wizardDialog.resetPage();
    }
}
