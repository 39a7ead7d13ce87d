/*
 * Second wizard page, which asks whether the focus is who, what, where or when. WHO leads to a
 * separate who page; any other choice goes straight to the last page for that type. Each click
 * replaces the next page and refreshes the dialog. Unlike the critical and groups pages, Finish is
 * not switched off after a last page is created here, so What, Where and When leave Finish enabled
 * by that page's constructor.
 */
package edu.cmu.casos.ora.gui.reports.selectionwizard;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.selectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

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
   * Passes this manager to the panel from a field initializer, which runs before the constructor
   * body assigns wizardDialog and metaMatrices; the panel reads them only through later clicks.
   */
  private ReportSelectionPage2Manager.ReportPage2 page=new ReportSelectionPage2Manager.ReportPage2(this);
  private ReportSelectionWizardDialog wizardDialog;
  private List metaMatrices;

  public ReportSelectionPage2Manager(OraController controller, String title, WizardPageManager parentPageManager,List metaMatrices, ReportSelectionWizardDialog wizardDialog) {
    super(controller, title,parentPageManager);
    this.wizardDialog=wizardDialog;
    this.metaMatrices=metaMatrices;

    // Finish starts disabled until a choice creates a last page.
    wizardDialog.getWizardManager().setFinishable(false);

  }

  @Override
  public JComponent getPageComponent() {
    return page;
  }

  @Override
  public void finishActionPerformed() {

  }



  // when this page appears: 2 options: Who/Not who.

  @Override
  public void clickNext() {
  }
  @Override
  public boolean clickFinish() {

    // Finish has no effect from this page.
    return false;
  }

  public void resetWizardManager() {
    wizardDialog.getWizardManager().setFinishable(false);
  }

  protected void setSelectionType(SelectionType specificinfo) {

    // WHO must be routed away from the last page, because that page has no case for WHO and would
    // throw.
    if(specificinfo==ReportSelectorReportStyle.SelectionType.WHO)
      setNextPage(new ReportSelectionWhoPageManager(oraController,"WHO",this,wizardDialog,metaMatrices));
    else
      setNextPage(new ReportSelectionLastPageManager(oraController,"other",this,wizardDialog,metaMatrices,specificinfo));
    // Refreshes the dialog so the newly set next page is used.
    wizardDialog.resetPage();

  }

  public class ReportPage2 extends JPanel {

    private ReportSelectionPage2Manager manager;

    public ReportPage2(ReportSelectionPage2Manager reportSelectionPage2Manager) {
      this.manager=reportSelectionPage2Manager;
      initUI();
    }

    private void initUI() {

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      JLabel label=new JLabel("<html>Which of the following aspects do you want to focus on?<br><br>");
      add(label);

      JRadioButton oneButton=new JRadioButton("Who (people, groups, organizations...)");
      JRadioButton twoButton=new JRadioButton("What (tasks, events...)");
      JRadioButton threeButton=new JRadioButton("Where (locations)");
      // The When choice maps to the keyChange report, which needs at least two selected matrices,
      // or the last page shows an error.
      JRadioButton fourButton=new JRadioButton("When (multiple time periods)");

      ButtonGroup buttonGroup=new ButtonGroup();
      buttonGroup.add(oneButton);
      buttonGroup.add(twoButton);
      buttonGroup.add(threeButton);
      buttonGroup.add(fourButton);

      add(oneButton);
      add(twoButton);
      add(threeButton);
      add(fourButton);

      // Each button forwards its fixed type to the manager, which picks the next page.
      oneButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          manager.setSelectionType(SelectionType.WHO);
        }
      });
      twoButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          manager.setSelectionType(SelectionType.WHAT);
        }
      });
      threeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          manager.setSelectionType(SelectionType.WHERE);
        }
      });
      fourButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          manager.setSelectionType(SelectionType.WHEN);
        }
      });


    }

  }

}
