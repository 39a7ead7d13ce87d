/*
 * Base for one wizard page: it holds a title, links to the previous and next pages, the controller
 * and the owning WizardManager. The previous link is set at construction and the next link later
 * via setNextPage, forming the two-way chain WizardManager walks. Subclasses supply the page
 * component and the next, finish and reset actions. EmptyWizardPage is a no-op page with an empty
 * title and no component, whose finish always succeeds.
 */
package edu.cmu.casos.OraUI.wizard;

import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * A WizardPageManager is used to handle logic associated with
 * the WizardPagepage (wizard.next, previous, finish etc).
 * A Wizard_Page is used to provide the visual representation of
 * the page.
 */
public abstract class WizardPageManager {

  private final String title;
  private WizardPageManager previousPage;
  private WizardPageManager nextPage;
  protected WizardManager wizardManager;
  protected OraController oraController;

  public WizardPageManager(OraController oraController, String title, WizardPageManager previousPage) {
    this.title = title;
    this.previousPage = previousPage;
    this.oraController = oraController;
  }

  /**
   * Returns the component which renders this wizard page
   */
  public abstract JComponent getPageComponent();

  public OraController getOraController() {
    return oraController;
  }

  public void setNextPage(WizardPageManager nextPage) {
    this.nextPage = nextPage;
  }

  public WizardPageManager getNextPage() {
    return nextPage;
  }

  public String getTitle() {
    return title;
  }

  public WizardPageManager getPreviousPage() {
    return previousPage;
  }

  public void setPreviousPage(WizardPageManager backPage) {
    this.previousPage = backPage;
  }

  public void updateView() {
    // Needs setWizardManager to have been called first, otherwise wizardManager is null and this
    // throws.
    wizardManager.updateView();
  }

  public boolean isNextable() {
    return true;
  }

  /**
   * do final actions - e.g. run a batch, create a network etc.
   */
  public abstract void finishActionPerformed();

  public void clickCancel() {
  }

  public void clickBack() {
  }

  public abstract void clickNext();

  public abstract boolean clickFinish();

  public abstract void resetWizardManager();

  public void setWizardManager(WizardManager wm) {
    wizardManager = wm;
  }

  public WizardManager getWizardManager() {
    return wizardManager;
  }

  public Object getPageConstraint() {
    // Default placement for the page component within a BorderLayout.
    return BorderLayout.CENTER;
  }


  public static class EmptyWizardPage extends WizardPageManager {
    public EmptyWizardPage(WizardPageManager previousPage, OraController oc) {
      super(oc, "", previousPage);
    }

    public EmptyWizardPage() {
      // Leaves both the previous page and the controller null.
      this(null, null);
    }

    @Override
    public JComponent getPageComponent() {
      // No component, so callers of getPageComponent must handle null.
      return null;
    }

    @Override
    public void finishActionPerformed() {
    }

    @Override
    public boolean clickFinish() {
      // Returning true lets WizardManager.clickFinish mark the wizard finished immediately.
      return true;
    }

    @Override
    public void clickNext() {
    }

    @Override
    public void resetWizardManager() {

    }
  }
}
