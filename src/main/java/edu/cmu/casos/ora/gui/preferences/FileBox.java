/*
 * Editable list of files shown as a button row above a JList: Add Files appends the files picked
 * in a multi-select DyNetML .xml chooser, and Remove Files deletes the selected entries after a
 * yes/no confirmation. The list model holds File objects, which getSelectedFiles turns into path
 * strings and addItem builds from strings, so DataPanel can round-trip the list through a single
 * preference value. setEnabled toggles the buttons and the list together.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.save.SaveController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FileBox extends JPanel {

	private final OraController controller;
	private JButton add;
	private JButton remove;
	private JList<File> fileList;
	private DefaultListModel<File> listModel;
	/**
	 * Created on the first Add Files click and reused after that.
	 */
	private CasosFileChooser fileChooser;

	public FileBox(OraController controller) {
		this.controller = controller;
		setup();
	}

	/**
	 * Passes the state on to the buttons and the list; super is not called, so the panel's own
	 * enabled flag is unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		add.setEnabled(enabled);
		remove.setEnabled(enabled);
		fileList.setEnabled(enabled);
	}

	private void setup() {

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		add = new JButton("Add Files");
		add.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addFiles();
			}

		});
		remove = new JButton("Remove Files");
		remove.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeFiles();
			}

		});
		panel.alignLeft(add, Integer.valueOf(4), remove);

		listModel = new DefaultListModel<File>();
		fileList = new JList<File>(listModel);
		fileList.setOpaque(false);
		fileList.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

		setLayout(new BorderLayout(5, 5));
		add(panel, BorderLayout.NORTH);
		add(fileList, BorderLayout.CENTER);

	}

	protected void removeFiles() {
		int action = JOptionPane.showConfirmDialog(getRootPane(), "Remove the selected files?", "Remove Files",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Closing the dialog returns CLOSED_OPTION rather than NO_OPTION, so only an explicit No
		// stops the removal.
		if (action == JOptionPane.NO_OPTION) {
			return;
		}

		// Removes the first selected index until nothing is selected; JList shifts the remaining
		// selection down after each removal. Example: with rows 1 and 3 selected, row 1 goes
		// first, then the old row 3, which is now at index 2.
		while (fileList.getSelectedIndex() != -1) {
			int index = fileList.getSelectedIndex();
			listModel.removeElementAt(index);
		}
	}

	protected void addFiles() {

		if (fileChooser == null) {
			createFileChooser();
		}
		int ret = fileChooser.showOpenDialog(getRootPane());
		// Cancel or an error leaves the list unchanged.
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File[] files = fileChooser.getSelectedFiles();
		for (int i = 0; i < files.length; i++) {
			// Chosen files are appended without checking for duplicates.
			listModel.addElement(files[i]);
		}
	}

	private void createFileChooser() {
		fileChooser = new CasosFileChooser(controller.getPreferencesModel());
		// Only the DyNetML filter is offered, with no all-files option.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new SaveController.GraphFileFilter(".xml", "DyNetML"));
		fileChooser.setMultiSelectionEnabled(true);
	}

	public List<String> getSelectedFiles() {

		List<String> files = new ArrayList<String>();
		for (int i = 0; i < listModel.getSize(); i++) {
			// File.toString returns the path as it was given.
			files.add(listModel.get(i).toString());
		}

		return files;

	}
	
	public void addItem(String filename) {
		// Wraps the path without checking that the file exists.
		listModel.addElement(new File(filename));
	}

	public void clearAllItems() {
		listModel.removeAllElements();
	}

}
