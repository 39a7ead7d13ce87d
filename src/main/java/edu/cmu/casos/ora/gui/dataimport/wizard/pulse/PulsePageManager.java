/*
 * Drives the Pulse step of the import wizard and creates its page on first request. On finish it
 * validates the page, builds a PulseImporter and configures that importer's inner Twitter importer
 * from the page. It then runs the import in a progress task over the chosen files. A finish click
 * and finishActionPerformed take the same path.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.pulse;

import edu.cmu.casos.dataimport.pulse.PulseImporter;
import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

public class PulsePageManager extends WizardPageManager {

	protected PulsePage pulsePage;

	/**
	 * The wizard manager is kept so that resetWizardManager can mark the wizard finishable.
	 */
	public PulsePageManager(OraController oraController, String title, WizardPageManager parentManager, WizardManager wizardManager) {
		super(oraController, title, parentManager);
		this.wizardManager = wizardManager;
	}

	@Override
	public boolean clickFinish() {

		// Returning false here keeps the wizard open when the file selection is not valid. The
		// page is read from the field directly, so getPageComponent must already have built it.
		if (!pulsePage.validateControlState()) return false;

		PulseImporter importer = new PulseImporter();
		importer.setCreateSeparateResultPerFile(pulsePage.isCreateSeparateResultsPerFile());
		// Errors thrown while fetching or applying the Twitter settings are shown with their
		// message. The finish is then cancelled before any import task is created.
		try {
			AbstractGraphImporterTwitter twitterImporter = importer.getTwitterImporter();
			pulsePage.setTwitterOptions(twitterImporter);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getPageComponent(), e.getMessage(), "Pulse Import Options Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		GraphImporterProgressTask progressTask = new GraphImporterProgressTask(this, "Importing Pulse data");
		progressTask.execute(importer, pulsePage.getFilenames());
		// The result is the importer's success flag as read right after execute returns.
		return importer.isSuccess();
	}

	@Override
	public void clickNext() {
	}

	@Override
	public void finishActionPerformed() {
		clickFinish();
	}

	@Override
	public void resetWizardManager() {
		wizardManager.setFinishable(true);
	}

	/**
	 * The page is built once, and later calls return the same instance.
	 */
	@Override
	public PulsePage getPageComponent() {
		if (pulsePage == null) {
			pulsePage = new PulsePage(this);
		}
		return pulsePage;
	}
}
