package edu.cmu.casos.ora.gui.wizard;

import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * All WizardPageManagers manage a page which is a JComponent itself.
 */
public abstract class WizardPageManager {

	private final String title;
	private WizardPageManager previousPage;
	private WizardPageManager nextPage;

	protected WizardManager wizardManager;
	protected OraController oraController;

	/**
	 * constructor.
	 * 
	 * @param oraController OraController
	 * @param title page title
	 * @param previousPage previous WizardPageManager
	 */
	public WizardPageManager(OraController oraController, String title, WizardPageManager previousPage) {
		this.title = title;
		// Only the backward link is set on construction; the forward link must be added with
		// setNextPage.
		this.previousPage = previousPage;
		this.oraController = oraController;
	}

	/**
	 * return dialog page contents component.
	 * 
	 * @return dialog page contents component.
	 */
	public abstract JComponent getPageComponent();

	/**
	 * OVERRIDE IF REQUIRED
	 */
	public void reset() {
	}

	public OraController getOraController() {
		return this.oraController;
	}

	/**
	 * set next page WizardPageManager.
	 * 
	 * @param nextPage
	 */
	public void setNextPage(WizardPageManager nextPage) {
		this.nextPage = nextPage;
	}

	/**
	 * return next page WizardPageManager.
	 * 
	 * @return next page WizardPageManager.
	 */
	public WizardPageManager getNextPage() {
		return this.nextPage;
	}

	/**
	 * getter of title.
	 * 
	 * @return title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * getter of previousPageManager WizardPageManager.
	 * 
	 * @return previousPageManager WizardPageManager.
	 */
	public WizardPageManager getPreviousPage() {
		return this.previousPage;
	}

	/**
	 * setter of previousPageManager WizardPageManager.
	 * 
	 * @param previousPage WizardPageManager
	 */
	public void setPreviousPage(WizardPageManager previousPage) {
		this.previousPage = previousPage;
	}

	/**
	 * used updating view of this panel.
	 */
	public void updateView() {
		// Needs the wizard manager to be set first, otherwise this call fails.
		this.wizardManager.updateView();
	}

	/**
	 * return if can transit to next page.
	 * 
	 * @return true if can transit next page.
	 */
	public boolean isNextable() {
		// Default lets Next proceed; WizardManager also requires a linked next page.
		return true;
	}

	/**
	 * called when clicked finish button.
	 */
	public abstract void finishActionPerformed();

	/**
	 * called when clicked back button.
	 */
	public void clickBack() {
	}

	/**
	 * called when clicked next button.
	 */
	public abstract void clickNext();

	/**
	 * validate the controls values in this panel, display a warning message and return false.
	 * - if values not OK
	 *  
	 * @param owner Window owner used to display warning dialog.
	 * 
	 * 
	 * @return true if OK - valid panel data.
	 */
	public boolean validateControlState(Window owner) 
	{
		// Default accepts everything; pages override it to show a warning and block Next.
		return true;
	}

	/**
	 * called when clicked finish button.
	 * 
	 * @return true if can finish wizard.
	 */
	public abstract boolean clickFinish();

	/**
	 * called when clicked cancel button.
	 */
	public void clickCancel() {
	}

	/**
	 * called when transition another page.
	 */
	public abstract void resetWizardManager();

	/**
	 * set WizardManager.
	 * 
	 * @param wizardManager WizardManager
	 */
	public void setWizardManager(WizardManager wizardManager) {
		this.wizardManager = wizardManager;
	}

	/**
	 * return WizardManager instance.
	 * 
	 * @return WizardManager instance.
	 */
	public WizardManager getWizardManager() {
		return this.wizardManager;
	}

	/**
	 * return constraints of page component.
	 * 
	 * @return constraints of page component.
	 */
	public Object getPageConstraint() {
		// Matches the BorderLayout center constraint string, so the page fills the middle by
		// default.
		return BorderLayout.CENTER;
	}

	/**
	 * A page with no title and no component; finishing from it always succeeds.
	 */
	public static class EmptyWizardPage extends WizardPageManager {

		public EmptyWizardPage() {
			// No previous page and no controller, so it can only stand as a first page.
			this(null, null);
		}
		/**
		 * constructor.
		 * 
		 * @param previousPage WizardPageManager
		 * @param oraController OraController
		 */
		public EmptyWizardPage(WizardPageManager previousPage, OraController oraController) {
			super(oraController, "", previousPage);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see edu.cmu.casos.ora.gui.wizard.WizardPageManager#getPageComponent()
		 */
		@Override
		public JComponent getPageComponent() {
			// No component is shown for this page, so a caller adding it must handle null.
			return null;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see edu.cmu.casos.ora.gui.wizard.WizardPageManager#finishActionPerformed()
		 */
		@Override
		public void finishActionPerformed() {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see edu.cmu.casos.ora.gui.wizard.WizardPageManager#clickFinish()
		 */
		@Override
		public boolean clickFinish() {
			return true;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see edu.cmu.casos.ora.gui.wizard.WizardPageManager#clickNext()
		 */
		@Override
		public void clickNext() {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see edu.cmu.casos.ora.gui.wizard.WizardPageManager#resetWizardManager()
		 */
		@Override
		public void resetWizardManager() {
		}
	}
}
