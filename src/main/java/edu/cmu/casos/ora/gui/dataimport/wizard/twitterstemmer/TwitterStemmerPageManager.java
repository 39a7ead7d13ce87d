/*
 * Drives the stemmer import wizard step, creating its page lazily and running the import when
 * Finish is pressed. On finish, the page's file choice is validated and the meta-matrices are
 * taken from the previous page, which must be a SelectMetaMatrixPageManager. A
 * GraphImporterTwitterStemmer is then run on them through a progress task. The page exists only
 * after getPageComponent has been called, so clickFinish depends on that call coming first.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitterstemmer;

import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterStemmer;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.util.List;

import javax.swing.JComponent;

public class TwitterStemmerPageManager extends WizardPageManager
{
	protected TwitterStemmerPage twitterPage;

	public TwitterStemmerPageManager(OraController oraController, String id, WizardPageManager prevPageManager, WizardManager wizardManager)
	{
		super(oraController, id, prevPageManager);
		this.wizardManager = wizardManager;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
	{
		// The cast fails unless the previous page manager is a SelectMetaMatrixPageManager.
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	@Override
	public boolean clickFinish()
	{
		// Returns false without importing when no file is chosen or when there are no
		// meta-matrices to import into.
		if (!twitterPage.validateControls()) return false;
		
		List mmList = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
		if(mmList.isEmpty())return false;
		
		GraphImporterTwitterStemmer importer = new GraphImporterTwitterStemmer();
		importer.setMetaMatrixList(mmList);
		
		new GraphImporterProgressTask(this,"Importing stemmer data").execute(importer,twitterPage.getTwitterStemmerDataFilename());
		// Success means the importer's diagnostics list no parsing errors at the point execute
		// returns.
		return importer.getDiagnostics().getParsingErrors().isEmpty();
	}

	@Override
	public void clickNext()
	{

	}

	@Override
	public void finishActionPerformed()
	{
		// The boolean result of clickFinish is discarded here.
		clickFinish();
	}

	@Override
	public void resetWizardManager()
	{
		// Finish is enabled whenever this page resets the wizard, as this is a single-step import.
		this.wizardManager.setFinishable(true);
	}

	@Override
	public JComponent getPageComponent()
	{
		// Created once and reused afterwards, so the chosen filename survives repeated calls.
		if (twitterPage == null) twitterPage = new TwitterStemmerPage(this);
		return twitterPage;
	}

}
