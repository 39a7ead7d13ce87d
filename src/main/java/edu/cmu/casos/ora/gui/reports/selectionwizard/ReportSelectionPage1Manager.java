/*
 * First wizard page, which lists every meta-matrix in the dataset as a checkbox and keeps the next
 * page in step with the selection. Each checkbox change calls update. No selection clears the next
 * page; one or more builds a fresh second-page manager with the chosen matrices. Finish stays
 * disabled on this page.
 */
package edu.cmu.casos.ora.gui.reports.selectionwizard;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;
import edu.cmu.casos.util.trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ReportSelectionPage1Manager extends WizardPageManager {

  private final ReportSelectionWizardDialog wizardDialog;
  private final ReportSelectionPage1 reportSelectionPage;

  public ReportSelectionPage1Manager(OraController oraController, ReportSelectionWizardDialog wizardDialog) {
    // Passes null as the parent manager, since this page starts the wizard.
    super(oraController, "Report Selection Wizard",null);
    this.wizardDialog = wizardDialog;

    // Built after wizardDialog is assigned; the panel gets the controller through the manager,
    // which super has already set.
    reportSelectionPage = new ReportSelectionPage1(this);
    this.wizardDialog.getWizardManager().setFinishable(false);

  }

  public boolean clickFinish() {
    return true;
  }

  public ReportSelectionPage1 getPageComponent() {
    return reportSelectionPage;
  }

  public void finishActionPerformed() {

  }

  public void clickCancel() {

  }

  public void clickBack() {
  }

  public void resetWizardManager() {
    // Runs the inherited reset before Finish is disabled again.
    reset();


    wizardDialog.getWizardManager().setFinishable(false);
  }

  public void clickNext() {
  }

  public void setSelectionType(ReportSelectorReportStyle.SelectionType specificinfo) {

  }

  public Object getPageConstraint() {
    trace.out("center");
    // Asks the dialog to place this page in the centre region of its border layout.
    return BorderLayout.CENTER;
  }

  public void update() {
    int count = reportSelectionPage.getSelectionCount();
    trace.out("count = " +count);
    // A count of 0 leaves no next page, so the wizard cannot advance until at least one matrix is
    // checked.
    if (count == 0) {
      setNextPage(null);
    } else {
      // Each change builds a new second page holding the current selection; its constructor takes
      // the matrices before the dialog, unlike the other managers.
      setNextPage(new ReportSelectionPage2Manager(oraController,"Page 2",this,reportSelectionPage.getSelectedMetaMatrices(),wizardDialog));
    }

    // Refreshes the dialog after the next page has changed, in both branches.
    wizardDialog.resetPage();

  }

  public class ReportSelectionPage1 extends JPanel  {

    private final ReportSelectionPage1Manager manager;
    private final OraController oraController;
    private CheckboxItemSelector<MetaMatrix> matrixSelector;

    public ReportSelectionPage1(ReportSelectionPage1Manager reportSelectionPage1Manager) {
      this.manager = reportSelectionPage1Manager;
      this.oraController = reportSelectionPage1Manager.getOraController();
      initUI();

    }

    private void initUI() {
      setBorder(new EmptyBorder(4,4,4,4));
      setLayout(new BorderLayout());
      Box box = new Box(BoxLayout.Y_AXIS);
      JLabel l = new JLabel("<html>This wizard will help you select the most appropriate ORA reports,<br>for your data, based on the type of data you have loaded.<br><br>");
      box.add(l);
      WindowUtils.alignLeft(l);
      l = new JLabel("<html>Select one or more meta-matrices below to begin.<br>");
      box.add(l);
      WindowUtils.alignLeft(l);
      add(box,BorderLayout.NORTH);

      matrixSelector = new CheckboxItemSelector<MetaMatrix>(BorderLayout.EAST);
      matrixSelector.setPreferredSize(new Dimension(300, 400));
      List allMetaMatrices = oraController.getDatasetModel().getMetaMatrixSeries().asList();
      ItemSelector.Parameters params = new ItemSelector.Parameters();
      params.defaultSelectionValue = allMetaMatrices.size()==1;
      // Keeps the dataset's own order in the list.
      params.sortItems = false;
      matrixSelector.initialize(params,allMetaMatrices);
      matrixSelector.setAllSelected(false);

      WindowUtils.alignLeft(matrixSelector);
      add(matrixSelector,BorderLayout.CENTER);
      // Every checkbox change, whether checked or unchecked, rebuilds the next page through
      // update.
      matrixSelector.addSelectionListener(new ItemSelector.SelectionListener<MetaMatrix>() {
        public void selectionChanged(MetaMatrix value) {
          manager.update();

        }
      });


    }

    public int getSelectionCount() {
      return matrixSelector.getSelectedItems().size();

    }

    public List getSelectedMetaMatrices() {
      return matrixSelector.getSelectedItems();
    }
  }
}
