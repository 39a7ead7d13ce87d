/*
 * Pulse wizard page with a file chooser above the reused Twitter options panel. Callers check
 * validateControlState before they read the file names. setTwitterOptions then copies the per-file
 * result choice and the tab settings onto a Twitter importer.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.pulse;

import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.ora.gui.dataimport.ParseFileChooser;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class PulsePage extends JPanel {

    private final PulsePageManager pageManager;

    private ParseFileChooser fileChooser;
    private PulseOptionsPanel importOptions;

    public PulsePage(PulsePageManager pageManager) {
        super(new BorderLayout(5, 10));
        this.pageManager = pageManager;

        fileChooser = new ParseFileChooser(this.pageManager.getOraController(), "Select one or more Pulse files:");
        importOptions = new PulseOptionsPanel(this.pageManager);
        layoutControls();
    }

    private void layoutControls() {
        add(fileChooser, BorderLayout.NORTH);
        add(importOptions, BorderLayout.CENTER);
    }

    /**
     * Only the file chooser is checked, and the options panel adds no checks of its own.
     */
    public boolean validateControlState() {

        if (!fileChooser.validateControlState()) return false;
        return true;

    }

    public String[] getFilenames() {
        return fileChooser.getFilenames();
    }

    public boolean isCreateSeparateResultsPerFile() {
        return fileChooser.isCreateSeparateResultsPerFile();
    }

    public PulseOptionsPanel getOptionsPanel() {
        return importOptions;
    }

	/**
	 * The per-file flag is set first, and then the tab pane applies its own options to the same
	 * importer.
	 */
	public void setTwitterOptions(AbstractGraphImporterTwitter twitter) {
		twitter.setCreateSeparateResultPerFile(isCreateSeparateResultsPerFile());
		importOptions.getTwitterOptionsPanel().setOptions(twitter);
	}
}
