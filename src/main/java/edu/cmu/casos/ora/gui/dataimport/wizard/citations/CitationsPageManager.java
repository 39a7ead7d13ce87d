/*
 * Runs a citation import from the page's settings once the user finishes the wizard; this is the
 * last page, with no next step. It creates the page lazily. On finish it validates the page, picks
 * an importer subclass for the selected format and copies the page options onto it. It then hands
 * the importer and the selected filenames to a progress task.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.citations;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.citations.CitationFormat;
import edu.cmu.casos.dataimport.citations.GraphImporterCitations;
import edu.cmu.casos.dataimport.citations.GraphImporterCitationsBibtex;
import edu.cmu.casos.dataimport.citations.GraphImporterCitationsRis;
import edu.cmu.casos.dataimport.citations.GraphImporterCitationsScopus;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.DataImportWizardUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JComponent;

public class CitationsPageManager extends WizardPageManager {

	/**
	 * Stays null until getPageComponent is called, and clickFinish dereferences it, so the page
	 * must be shown before finishing.
	 */
	protected CitationsPage citationPage;

	public CitationsPageManager(OraController oraController, String title, WizardPageManager previousPage, WizardManager wizardManager) {
		super(oraController, title, previousPage);
        this.wizardManager = wizardManager;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	@Override
	public boolean clickFinish() {
		// Returning false on invalid input keeps the wizard open, and no importer is created.
		if (!citationPage.validateControlState()) { return false; }
		GraphImporterCitations importer = createGraphImporter(citationPage.getCitationsFormat());
		importer.setCreateSeparateResultPerFile(citationPage.isCreateSeparateResultsPerFile());
		DataImportWizardUtils.setCreateNewOrExtendImporterOptions(getSelectMetaMatrixPageManager(), importer);
		importer.getImportOptions().authorIdsHaveEmbeddedCommas = citationPage.isArticlesHaveEmbeddedCommas();
		importer.setCreateDerivedNetworks(citationPage.isCreateDerivedGraphs());
		DateInfo dateInfo = null;
		// Date info is set only when aggregating; otherwise null is passed to the importer.
		if (citationPage.isAggregate()) {
			// The "yyyy" pattern reads dates at year resolution, and the page's aggregation amount
			// and option are then applied on top of that.
			dateInfo = new DateInfo(DateType.DATE_STRING, "yyyy");
			dateInfo.setAggregationAmount(citationPage.getAggregateParameters().getAggregationAmount());
			dateInfo.setAggregationOption(citationPage.getAggregateParameters().getAggregationOption());
		}
		importer.setDateInfo(dateInfo);
		// Returns true as soon as the import has been handed to the progress task.
		new GraphImporterProgressTask(this, "Importing citations").execute(importer, citationPage.getFilenames());
		return true;
	}

	/**
	 * Maps each of the three handled formats to its importer subclass; any other value falls out
	 * of the switch and returns null.
	 */
	private GraphImporterCitations createGraphImporter(CitationFormat citationsFormat) {
		switch (citationsFormat) {
			case BIBTEX: return new GraphImporterCitationsBibtex();
			case RIS: return new GraphImporterCitationsRis();
			case SCOPUS_CSV: return new GraphImporterCitationsScopus();
		}
		return null;
	}

	@Override
	public void clickNext() {
		// noop
	}

	@Override
	public void finishActionPerformed() {
		clickFinish();
	}


	@Override
	public void resetWizardManager() {
		// This page can always be finished, which matches clickNext doing nothing.
		wizardManager.setFinishable(true);
	}

	@Override
	public JComponent getPageComponent() {
		if (citationPage == null) {
			citationPage = new CitationsPage(this);
			citationPage.lazyInitialize();
		}
		return citationPage;
	}
}
