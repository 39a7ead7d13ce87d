/*
 * Manages the wizard step that turns the imported trails into output networks through a lazily
 * created CreateTrailsPage. getPageComponent or resetWizardManager must run before validation or
 * finishing, since both use the page field. Finishing validates, builds the networks under a busy
 * cursor, and then either ends the wizard and clears the shared dataset or stays open so more
 * networks can be created; cancelling also clears the dataset.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.Window;

import javax.swing.JOptionPane;

public class TrailsCreatePageManager extends WizardPageManager {

  protected final TrailsController controller;

  private CreateTrailsPage page;

  public TrailsCreatePageManager(TrailsController controller, WizardPageManager prevPage, WizardManager wizardManager) {
    super(controller.getOraController(), "Create Trails", prevPage);
    this.controller = controller;
    this.setWizardManager(wizardManager);
  }

  @Override
  public CreateTrailsPage getPageComponent() {
    if (page == null) {
      page = new CreateTrailsPage(controller);
      page.initialize();
      // A new page starts dirty so its first refresh fills it from the controller's dataset.
      page.setDirtyView(true);
    }
    return page;
  }

  @Override
  public void finishActionPerformed() {
  }

  @Override
  public boolean validateControlState(Window owner) {
    // The owner argument is not used; validation is left entirely to the page.
    return page.validateControlState();
  }

  @Override
  public boolean clickFinish() {
    // Check if the page is valid
    Window owner = getWizardManager().getWizardDialog().getOwner();
    if (!validateControlState(owner)) {
      return false;
    }

    // Create the output metamatrix
    try {
      BusyCursor.set(owner);
      // The early return false still goes through the finally block, so the busy cursor is always
      // cleared.
      if (!page.createOutputNetworks()) {
        return false;
      }

      // Finish unless the user wants to create additional networks
      boolean finish = JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(page,
              "<html>Networks successfully created.<br>Would you like to create additional networks?",
              "Success", JOptionPane.YES_NO_OPTION);
      if (finish) {
        controller.clearDataset();
      }
      return finish;
    } finally {
      BusyCursor.clear(owner);
    }
  }

  @Override
  public void clickCancel() {
    controller.clearDataset();
  }

  @Override
  public void clickNext() {
  }

  @Override
  public void resetWizardManager() {
    // This step is the last one, so Finish is enabled here; getPageComponent guarantees the page
    // exists before its dirty flag is checked.
    wizardManager.setFinishable(true);
    getPageComponent();
    if (page.isDirtyView()) {
      page.refreshView();
    }
  }
}
