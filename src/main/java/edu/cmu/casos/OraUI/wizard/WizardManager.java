/*
 * Steps through a wizard built as a linked chain of page managers, holding the current page plus
 * finish and cancel flags. clickNext and clickBack first call the current page's hook, then move
 * to the neighbour page, call resetWizardManager on it, and ask the dialog, if any, to reset its
 * page. Finishing is only allowed after setFinishable(true). Title, component, constraint and
 * navigation queries are passed to the current page.
 */
package edu.cmu.casos.OraUI.wizard;

import javax.swing.JComponent;

public class WizardManager {

  private WizardPageManager currentPageManager;
  private boolean finished;
  private boolean canceled;
  private boolean finishable = false;
  private final boolean cancelable = true;

  private WizardComponent wizardDialog;

  public WizardManager(WizardPageManager startPage) {
    // With the no-arg constructor currentPageManager stays null, so setStartPage must come before
    // any navigation or query.
    setStartPage(startPage);
    startPage.setWizardManager(this);
  }

  public WizardManager() {
  }

  public void setStartPage(WizardPageManager startPage) {
    currentPageManager = startPage;
  }

  public void setWizardDialog(WizardComponent wizardDialog) {
    this.wizardDialog = wizardDialog;
  }

  /**
   * The panel showing this wizard; null until a WizardComponent takes this manager.
   */
  public WizardComponent getWizardDialog() {
    return wizardDialog;
  }

  public boolean isFinished() {
    return finished;
  }

  public boolean clickFinish() {
    if (!isFinishable()) {
      // Calling finish while not finishable is a programming error and throws an unchecked
      // exception.
      throw new RuntimeException("Can't click finish: isFinishable() == false");
    }
    // A false result from the page leaves the wizard unfinished so the user can correct input.
    finished = currentPageManager.clickFinish();
    return finished;
  }

  public void clickCancel() {
    // Only records the flag; the page's own clickCancel is not called here.
    canceled = true;
  }

  public boolean isCancelled() {
    return canceled;
  }

  public void updateView() {
    wizardDialog.updateView();
  }

  public WizardPageManager getCurrentPage() {
    return currentPageManager;
  }

  public void clickNext() {
    currentPageManager.clickNext();
    // Call only when isNextable() is true; a null next page makes the next line throw.
    currentPageManager = currentPageManager.getNextPage();
    currentPageManager.resetWizardManager();
    if (wizardDialog != null) {
    wizardDialog.resetPage();
  }
  }

  public void clickBack() {
    currentPageManager.clickBack();
    currentPageManager = currentPageManager.getPreviousPage();
    currentPageManager.resetWizardManager();
    if (wizardDialog != null) {
      wizardDialog.resetPage();
    }
  }

  public boolean isFinishable() {
    return finishable;
  }

  public boolean isCancelable() {
    return cancelable;
  }

  public boolean isNextable() {
    // Moving forward needs both a linked next page and the page's own consent, e.g. no next page
    // gives false without asking the page.
    return currentPageManager.getNextPage() != null ? currentPageManager.isNextable() : false;
  }

  public boolean isBackable() {
    return currentPageManager.getPreviousPage() != null;
  }

  public String getTitle() {
    return currentPageManager.getTitle();
  }

  public WizardPageManager getNextPage() {
    return currentPageManager.getNextPage();
  }

  public WizardPageManager getPreviousPage() {
    return currentPageManager.getPreviousPage();
  }

  public void setFinishable(boolean finishable) {
    this.finishable = finishable;
    if (wizardDialog != null) {
      // Repaints so controls showing the finish state are redrawn.
      wizardDialog.repaint();
    }
  }


  public WizardPageManager getPageManager() {
    return currentPageManager;
  }

  public JComponent getPageComponent() {
      return currentPageManager.getPageComponent();
  }


  public Object getPageConstraint() {
    return currentPageManager.getPageConstraint();
  }
}
