/*
 * Connects the shared title/body import wizard step to YouTube data by supplying a
 * YouTube-specific page and importer. The page is built lazily and stored in the inherited
 * titleBodyPage field.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.youtube;

import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.dataimport.youtube.YouTubeImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.wizard.WizardManager;

/**
 * Manager for a YouTube import page
 *
 */
public class YouTubePageManager extends AbstractTitleBodyPageManager {


	public YouTubePageManager(OraController oraController, String id, SelectMetaMatrixPageManager prevPageManager, WizardManager wizardManager) {
		super(oraController, id, prevPageManager, wizardManager);
	}


	/**
	 * 
	 * @see edu.cmu.casos.ora.gui.wizard.WizardPageManager#getPageComponent()
	 * @return YouTubePage
	 */
	@Override
	public YouTubePage getPageComponent() {
		// lazyInitialize runs only on first creation, which sets the chooser title once.
		if(titleBodyPage == null) {
			titleBodyPage = new YouTubePage(this);
			((YouTubePage) titleBodyPage).lazyInitialize();
		}
		return (YouTubePage) titleBodyPage;
	}

	
	/** 
	 * Create and Get YouTube importer
	 * @return AbstractGraphImporterTitleBody
	 */
	@Override
	protected AbstractGraphImporterTitleBody createImporter() {
		// Returns a new importer on every call, so no state carries over from one import to the
		// next.
		return new YouTubeImporter();
	}
}
