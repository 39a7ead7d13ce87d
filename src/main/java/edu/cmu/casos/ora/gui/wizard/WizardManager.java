package edu.cmu.casos.ora.gui.wizard;

import javax.swing.JComponent;

/**
 * controller of whole wizard.
 * 
 * <p>
 * All wizard page is connected each other with WizardPageManager. wizardManager
 * have at least one currentPageManager. If available, currentPageManager have
 * another one currentPageManager.
 */
public class WizardManager {

	/**
	 * Page links are held by each WizardPageManager; this class only tracks which one is current.
	 */
	private boolean finished;
	private boolean canceled;
	private boolean finishable = false;
	private final boolean cancelable = true;
	private WizardComponent wizardDialog;
	private WizardPageManager currentPageManager;

	/**
	 * constructor.
	 * 
	 * @param currentPageManager start WizardPageManager.
	 */
	public WizardManager(WizardPageManager currentPageManager) {
		setStartPage(currentPageManager);
		// Only the start page is bound here; other pages get their manager through
		// setWizardManager elsewhere.
		currentPageManager.setWizardManager(this);
	}

	/**
	 * constructor.
	 */
	public WizardManager() {
		// ---- nothing to do.
	}

	/**
	 * set WizardPageManager as start page.
	 * 
	 * @param startPageManager WizardPageManager first managed page.
	 */
	public void setStartPage(WizardPageManager startPageManager) {
		this.currentPageManager = startPageManager;
	}

	/**
	 * set wizzard dialog.
	 * 
	 * @param wizardDialog WizardDialog which use this instance.
	 */
	public void setWizardDialog(WizardComponent wizardDialog) {
		this.wizardDialog = wizardDialog;
	}

	/**
	 * get wizard dialog.
	 * 
	 * @return wizard dialog.
	 */
	public WizardComponent getWizardDialog() {
		return this.wizardDialog;
	}

	/**
	 * return true if wizard is finished.
	 * 
	 * @return if finished
	 */
	public boolean isFinished() {
		return this.finished;
	}

	/**
	 * clicked finished button.
	 * 
	 * @return return clickFinish result of the current page.
	 */
	public boolean clickFinish() {
		// Callers must check isFinishable() first; finishable starts false and only setFinishable
		// changes it.
		if (!isFinishable()) {
			throw new RuntimeException("Can't click finish: isFinishable() == false");
		}
		// The finished flag takes the page's answer, so a page returning false keeps the wizard
		// open.
		this.finished = this.currentPageManager.clickFinish();
		return this.finished;
	}

	/**
	 * clicked cancel button.
	 */
	public void clickCancel() {
		currentPageManager.clickCancel();
		// Cancel is recorded after the page's own cancel handler runs, and isCancelled() reports
		// it from then on.
		this.canceled = true;
	}

	/**
	 * return true if canceled wizard.
	 * 
	 * @return true if canceled wizard.
	 */
	public boolean isCancelled() {
		return this.canceled;
	}

	/**
	 * update view of wizard.
	 */
	public void updateView() {
		// Requires setWizardDialog to have been called, unlike the page-change paths that check
		// for null.
		this.wizardDialog.updateView();
	}

	/**
	 * return current wizard page manager.
	 * 
	 * @return currentPageManager.
	 */
	public WizardPageManager getCurrentPage() {
		return this.currentPageManager;
	}

	/**
	 * clicked next button.
	 */
	public void clickNext() {
		// Validation runs first; when it fails the page stays current and clickNext is never
		// called on it.
		if (this.currentPageManager.validateControlState(getWizardDialog().getOwner())) {
			this.currentPageManager.clickNext();
			// Assumes a next page exists; the dialog is expected to enable Next only when
			// isNextable() is true.
			this.currentPageManager = this.currentPageManager.getNextPage();
			// The new current page is told to reset only after the switch, so it sees this manager
			// already pointing at it.
			this.currentPageManager.resetWizardManager();
			// update graphics
			if (this.wizardDialog != null) {
				this.wizardDialog.resetPage();
			}
		}
	}

	/**
	 * clicked back button.
	 */
	public void clickBack() {
		this.currentPageManager.clickBack();
		// Assumes a previous page exists, which isBackable() reports.
		this.currentPageManager = this.currentPageManager.getPreviousPage();
		this.currentPageManager.resetWizardManager();
		// update graphics
		if (this.wizardDialog != null) {
			this.wizardDialog.resetPage();
		}
	}

	/**
	 * return true if can finish wizard.
	 * 
	 * @return true if can finish wizard.
	 */
	public boolean isFinishable() {
		return this.finishable;
	}

	/**
	 * return true if can cancel wizard.
	 * 
	 * @return true if can cancel wizard.
	 */
	public boolean isCancelable() {
		return this.cancelable;
	}

	/**
	 * return true if can move next page wizard.
	 * 
	 * @return true if can move next page wizard.
	 */
	public boolean isNextable() {
		// Next is offered only when a next page is linked and the current page also allows it.
		return (this.currentPageManager.getNextPage() != null) ?

				this.currentPageManager.isNextable() : false;
	}

	/**
	 * return true if can move previousPageManager wizard.
	 * 
	 * @return true if can move previousPageManager wizard.
	 */
	public boolean isBackable() {
		return (this.currentPageManager.getPreviousPage() != null);
	}

	/**
	 * return now page title.
	 * 
	 * @return now page title.
	 */
	public String getTitle() {
		return this.currentPageManager.getTitle();
	}

	/**
	 * return now page next page manager.
	 * 
	 * @return now page next page manager.
	 */
	public WizardPageManager getNextPage() {
		return this.currentPageManager.getNextPage();
	}

	/**
	 * return now page previousPageManager manager.
	 * 
	 * @return now page previousPageManager manager.
	 */
	public WizardPageManager getPreviousPage() {
		return this.currentPageManager.getPreviousPage();
	}

	/**
	 * change finished state.
	 * 
	 * @param enable true if use finish button.
	 */
	public void setFinishable(boolean enable) {
		this.finishable = enable;

		// update graphics
		if (this.wizardDialog != null) {
			// A null dialog is allowed here; the flag is still stored and takes effect when a
			// dialog reads it.
			this.wizardDialog.repaint();
		}
	}

	/**
	 * return now display WizardPageMeger.
	 * 
	 * @return now display WizardPageMeger.
	 */
	public WizardPageManager getPageManager() {
		return this.currentPageManager;
	}

	/**
	 * return page display component.
	 * 
	 * @return page display component.
	 */
	public JComponent getPageComponent() {
		return this.currentPageManager.getPageComponent();
	}

	/**
	 * return page display component decoration like CardLayout's param.
	 * 
	 * @return Object
	 */
	public Object getPageConstraint() {
		return this.currentPageManager.getPageConstraint();
	}
}
