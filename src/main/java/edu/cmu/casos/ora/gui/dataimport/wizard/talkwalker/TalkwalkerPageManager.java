/*
 * Runs the single Talkwalker import wizard page. It creates the TalkwalkerPage lazily, and on
 * Finish copies the page's settings into a new TalkwalkerImporter, which it runs through a
 * GraphImporterProgressTask. The previous page must be a SelectMetaMatrixPageManager, since
 * getSelectMetaMatrixPageManager casts to that type.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.talkwalker;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.talkwalker.TalkwalkerImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

public class TalkwalkerPageManager extends WizardPageManager {
	protected TalkwalkerPage talkwalkersPage;
	
	public TalkwalkerPageManager(OraController oraController, String name, WizardPageManager previousPage, WizardManager wizardManager) {
		super(oraController, name, previousPage);
		this.wizardManager = wizardManager;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	@Override
	public void clickNext() {}

	@Override
	public boolean clickFinish() {
		// Relies on getPageComponent having built the page, because talkwalkersPage stays null
		// until then.
		if (!talkwalkersPage.validateControlState()) { return false; }
		TalkwalkerImporter importer = new TalkwalkerImporter();
		importer.setCreateSeparateResultPerFile(talkwalkersPage.isCreateSeparateResultsPerFile());
		importer.setParseTitleWords(talkwalkersPage.isParsePostTitleText());
		importer.setParseBodyWords(talkwalkersPage.isParsePostText());
        // Only the aggregation option and amount go into DateInfo; a null DateInfo tells the
        // importer not to aggregate by date.
        if (talkwalkersPage.isAggregate()) {
            AggregationParametersByDate aggregateParameters = talkwalkersPage.getAggregateParameters();
            DateInfo dateInfo = new DateInfo();
            dateInfo.setAggregationOption(aggregateParameters.getAggregationOption());
            dateInfo.setAggregationAmount(aggregateParameters.getAggregationAmount());
            importer.setDateInfo(dateInfo);
        } else {
            importer.setDateInfo(null);
        }
		// If the options are rejected, the message is shown in a dialog and false is returned,
		// which stops the import before it starts.
		try {
			importer.setTextParsingOptions(talkwalkersPage.getTextParsingOptions());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this.getPageComponent(), e.getMessage(), "Text Parsing Options Error", JOptionPane.ERROR_MESSAGE);
            return false;
		}
		importer.setCreateDerivedNetworks(talkwalkersPage.isCreateDerivedGraphs());
		
		GraphImporterProgressTask task = new GraphImporterProgressTask(this, "Importing talkwalker");
		task.execute(importer, talkwalkersPage.getFilenames());

		return importer.isSuccess();			
	}

	@Override
	public void finishActionPerformed() {clickFinish();}

	@Override
	public void resetWizardManager() {
		// Finish is enabled at once, because this is the last page.
		wizardManager.setFinishable(true);
	}

	@Override
	public TalkwalkerPage getPageComponent() {
		// Built on first request and reused afterwards, so every call returns the same page
		// instance.
		if (talkwalkersPage == null) { talkwalkersPage = new TalkwalkerPage(this); }
		return talkwalkersPage;
	}
}
