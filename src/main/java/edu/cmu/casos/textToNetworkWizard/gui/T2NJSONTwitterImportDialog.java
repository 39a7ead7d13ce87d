/*
 * Wraps a 500 by 600 JDialog around a Twitter profile panel for mapping JSON files. The
 * constructor builds the dialog and shows it as a modal window at once, so the constructor does
 * not return until the dialog is hidden. The caller's listener goes to the profile panel, and this
 * object listens on the panel's JSON table only so that exitedTwitterPanel can hide the window.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class T2NJSONTwitterImportDialog implements T2NTwitterFieldsPanelListener {
	private NetMapperSettings settings;
	private JDialog frame = null;
	private T2NTwitterProfilePanel profilePanel = null;
	
	T2NJSONTwitterImportDialog(JFrame ancestor, NetMapperSettings settings, T2NTwitterFieldsPanelListener listener) {
		this.frame = new JDialog(ancestor, "Map JSON Files");
		this.settings = settings;
		this.initialize(listener);
	}

	
	/**
	 * setModal(true) has to come before setVisible(true) for the modal wait to apply; showing the
	 * dialog is the last step because it blocks.
	 */
	void initialize(T2NTwitterFieldsPanelListener listener) {
		this.profilePanel = new T2NTwitterProfilePanel(this.settings, listener);
		this.profilePanel.initialize();
		// Registers this dialog on the JSON table so that leaving the panel reaches
		// exitedTwitterPanel and closes the window.
		this.profilePanel.getJsonTable().addListener(this); 
		this.profilePanel.setVisible(true);
		this.frame.add(this.profilePanel);
		this.frame.setSize(500, 600);;
		this.frame.setModal(true);
		this.frame.setVisible(true);
	}


	@Override
	public void twitterFilesAdded(NetMapperSettings settings) {
	}


	@Override
	public void exitedTwitterPanel() {
		// . the profile panel has removed itself as the main view.  We need to "close" it
		this.frame.setVisible(false);
	}

}
