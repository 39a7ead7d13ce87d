package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * First wizard page: reads trail files into the shared dataset.
 */
public class TrailsImportPageManager extends WizardPageManager {

  protected final TrailsController egoTrailsController;
  protected ImportPage page;

  public TrailsImportPageManager(TrailsController egoTrailsController, WizardPageManager prevPage, WizardManager wizardManager) {
    super(egoTrailsController.getOraController(), "Import Trails", prevPage);
    this.egoTrailsController = egoTrailsController;
    this.setWizardManager(wizardManager);
  }

  @Override
  public JComponent getPageComponent() {
    if (page == null) {
      page = new ImportPage(egoTrailsController);
      page.initialize();
    }
    return page;
  }

  @Override
  public void finishActionPerformed() {
  }

  @Override
  public boolean isNextable() {
    return true;
  }

  @Override
  public boolean validateControlState(Window owner) {
    return page.validateControlState(owner);
  }

  @Override
  public void clickNext() {
    // Only run the import while the Ego Trails dataset is still empty,
    // so going back to this page and clicking next again does not
    // import the trails a second time.
    if (egoTrailsController.getDataset().isEmpty()) {
      page.runImport();
    }
  }

  @Override
  public boolean clickFinish() {
    return false;
  }

  @Override
  public void clickCancel() {
    // Cancel discards everything imported so far.
    egoTrailsController.clearDataset();
  }

  @Override
  public void resetWizardManager() {
    // Finish stays off here; the wizard can only go on to the next page.
    wizardManager.setFinishable(false);
  }
}
