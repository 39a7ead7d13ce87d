/*
 * Shows an undecorated 100 by 100 pixel dialog at the location of a given parent component as soon
 * as it is constructed. The constructor stores the parent first because initializeLocation reads
 * it. initialize then applies decoration, size and location before making the dialog visible.
 */
package edu.cmu.casos.script;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JRootPane;

import org.apache.log4j.Logger;

public class SORASCSProgressMonitor extends JDialog {
	private static final Logger	logger			= Logger.getLogger(SORASCSProgressMonitor.class);

	private int DIALOG_WIDTH = 100;
	private int DIALOG_HEIGHT = 100;
	private Component parent = null;

	public SORASCSProgressMonitor(Component parent) {
		setParent(parent);
		initialize();
	}

	private void initialize() {
		initializeDefaultDialogSettings();
		initializeSize();
		initializeLocation();
		setVisible(true);
	}

	private void initializeDefaultDialogSettings() {
		setUndecorated(true);
		setRootPane(new JRootPane());
	}

	private void initializeSize() {
		Dimension size = new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT);
		setPreferredSize(size);
		setSize(size);
	}

	private void initializeLocation() {
		setLocation((int)parent.getLocation().getX(), (int)parent.getLocation().getY());
	}

	/**
	 * Rejects null; changing the parent after construction does not move the dialog, because the
	 * location is set only during initialize.
	 */
	public void setParent(Component parent) {
		if (parent == null) {
			throw new NullPointerException("The parent cannot be null.");
		}

		this.parent = parent;
	}

}
