package edu.cmu.casos.ora.gui.dataimport.wizard.youtube;

import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPage;

/**
 * Wizard page for selecting one or more YouTube json files.
 *
 */
class YouTubePage extends AbstractTitleBodyPage {


	/**
	 * YouTubePage
	 * @param youTuberPageManager
	 *  - YouTubePageManager
	 */
	public YouTubePage(YouTubePageManager youTuberPageManager) {
		super(youTuberPageManager.getOraController());
	}


	/**
	 * Set title of page
	 */
	@Override
	public void lazyInitialize() {
		// The parent must initialize first so the file chooser exists before its title is set.
		super.lazyInitialize();
		super.setFileChooserTitle("Select one or more YouTube json files:");
	}
	
	
}
