/*
 * Wraps the Twitter import option tabs in a border layout, built from the page manager's
 * controller, so a Pulse import reuses the same option controls.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.pulse;

import edu.cmu.casos.ora.gui.dataimport.wizard.twitter.TwitterOptionsTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Displays options for Pulse import.
 */
public class PulseOptionsPanel extends JPanel {

	private TwitterOptionsTabbedPane twitterOptionsPanel;

    public PulseOptionsPanel(PulsePageManager pageManager) {
        super(new BorderLayout());

	    twitterOptionsPanel = new TwitterOptionsTabbedPane(pageManager.getOraController());
		add(twitterOptionsPanel, BorderLayout.CENTER);
    }

	/**
	 * PulsePage uses this to copy the tab settings onto an importer.
	 */
	public TwitterOptionsTabbedPane getTwitterOptionsPanel() {
		return twitterOptionsPanel;
	}
}
