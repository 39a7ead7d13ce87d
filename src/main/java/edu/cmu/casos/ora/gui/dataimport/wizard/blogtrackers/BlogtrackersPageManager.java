/*
 * Supplies the Blogtrackers page and importer to the shared title/body wizard manager. The base
 * manager holds the page in titleBodyPage and asks createImporter for a fresh importer. This class
 * only chooses which concrete page and importer type are used.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.blogtrackers;

import edu.cmu.casos.dataimport.blogtrackers.BlogtrackersImporter;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;

public class BlogtrackersPageManager extends AbstractTitleBodyPageManager {

	public BlogtrackersPageManager(OraController oraController, String title, SelectMetaMatrixPageManager previousPage, WizardManager wizardManager) {
		super(oraController, title, previousPage, wizardManager);
	}
	
	@Override
	public BlogtrackersPage getPageComponent() {
		// The page is built and lazily initialized only on the first call. Later calls return the
		// same instance, so settings already entered on the page are kept.
		if (titleBodyPage == null) {
			titleBodyPage = new BlogtrackersPage(this);
			((BlogtrackersPage)titleBodyPage).lazyInitialize();
		}
		return (BlogtrackersPage) titleBodyPage;
	}

	@Override
	protected AbstractGraphImporterTitleBody createImporter() {
		return new BlogtrackersImporter();
	}
}
