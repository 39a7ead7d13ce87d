/*
 * Sets up the Blogtrackers import page by reusing the shared title/body import page and replacing
 * its file chooser title and word-trimming label with Blogtrackers wording.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.blogtrackers;

import edu.cmu.casos.ora.gui.dataimport.wizard.AbstractTitleBodyPage;

class BlogtrackersPage extends AbstractTitleBodyPage {

	public BlogtrackersPage(BlogtrackersPageManager manager) {
		super(manager.getOraController());
	}
	
	@Override
	public void lazyInitialize() {
		// The superclass must build its controls first, because both setters below change controls
		// it creates.
		super.lazyInitialize();
		super.setFileChooserTitle("Select one or more Blogtrackers json files:");
		super.setTrimWordsByUsageLabel("Remove words not used by at least this many distinct bloggers:");
	}
	

	
}
