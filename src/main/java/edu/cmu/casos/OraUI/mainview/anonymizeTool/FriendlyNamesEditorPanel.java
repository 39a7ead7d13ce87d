/*
 * A Swing panel for editing the friendly-name lists that a FriendlyNamesManager keeps for each
 * node class, with one name per line of text. A combo box picks the node class. On a switch, the
 * text area is first written back into the manager under the class it was showing (textAreaType),
 * then refilled with the new class's names. Load and Save go through a file chooser and the
 * manager's CSV read and write. Save copies the current text into the manager first, so unsaved
 * edits reach the file.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.anonymizeTool.FriendlyNamesManager.FriendlyNames;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class FriendlyNamesEditorPanel extends JPanel {
	OraController oraController;
	FriendlyNamesManager manager;
	JComboBox nodeClassSelector;
	JTextArea textArea;
	/**
	 * The node class whose names the text area holds right now; it can differ from the combo
	 * selection until showTextArea runs, and edits are saved under this class.
	 */
	OrganizationFactory.NodesetType textAreaType;
	File lastFileUsed;
	
	FriendlyNamesEditorPanel(OraController controller, FriendlyNamesManager namesManager) {
		oraController = controller;
		manager = namesManager;
		createControls();
		layoutControls();
	}
	
	/**
	 * Writes the text area into the manager under the class selected in the combo box.
	 */
	public void update() {
		saveTextArea(getType());
	}
	
	public void clearTextArea() {
		textArea.setText("");
	}
	
	public File getLastFileUsed() {
		return lastFileUsed;
	}
	
	void createControls() {
		nodeClassSelector = new JComboBox(NodesetType.getCanonicalTypes());
		nodeClassSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showTextArea(getType());
			}});
		textArea = new JTextArea();
		// Records the starting selection so the first class switch saves the typed text under the
		// right class.
		textAreaType = getType();
		populateTextArea(textAreaType, textArea);
	}
	
	void layoutControls() {
		setLayout(new BorderLayout());
		Box box = Box.createVerticalBox();
		LabeledComponent lc = new LabeledComponent("Node class:", nodeClassSelector);
		lc.setMaximumSize(new Dimension(1000, 22));
		box.add(lc);
		box.add(Box.createVerticalStrut(3));
		box.add(new JScrollPane(textArea));
		box.add(Box.createVerticalStrut(3));
		add(box, BorderLayout.CENTER);
	}
	
	public void load() {
		CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
		// Cancelling the dialog leaves both the manager and the text area unchanged.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			lastFileUsed = chooser.getSelectedFile();
			if (lastFileUsed != null) {	
				// manager.load empties every class before reading. Here textAreaType already
				// equals the selected class, so showTextArea only refills the area from the loaded
				// data and drops any unsaved text.
				manager.load(lastFileUsed.getAbsolutePath(), true);
				showTextArea(getType());
			}
		}
		catch (Exception  e) {
			// A failed load is only printed to the error stream; the manager may keep the rows
			// read before the failure.
			e.printStackTrace();
		}
			
	}
	
	public void save() {
		// Copies pending edits into the manager before the file is written.
		saveTextArea(textAreaType);
		CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			lastFileUsed = chooser.getSelectedFile();
			if (lastFileUsed != null) {
				// The chosen path loses its extension and always gets .csv, so picking names.txt
				// writes names.csv.
				String filename = FileUtils.getPathNoExtension(lastFileUsed.getAbsolutePath());
				filename = filename + ".csv";
				manager.save(filename);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
				  "<html>The names could not be saved.",
				  "Save Error",
				  JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * Empties the lists of every class and forgets the file. update then saves the now-empty text
	 * under the selected class, which creates an empty list if that class had none.
	 */
	public void clear() {
		manager.clear();
		clearTextArea();
		lastFileUsed = null;
		update();
		
		
	}
	
	/**
	 * Puts a newline after each name. A class with no list gives an empty area.
	 */
	private void populateTextArea(NodesetType type, JTextArea textArea) {
		String t = "";
		FriendlyNames names = manager.getFriendlyNames(type);
		if (names != null) {
			for (String friendlyName : names.getNameList()) {
				t += friendlyName + "\n";
			}
		}
		textArea.setText(t);
	}
	
	private NodesetType getType() {
		return (NodesetType) nodeClassSelector.getSelectedItem();
	}
	
	private void showTextArea(NodesetType type) {
		// The old text must be saved before populateTextArea overwrites it, or the edits are lost.
		// If the class has not changed, nothing is saved and the area is simply refilled from the
		// manager.
		if (textAreaType != type) {
			saveTextArea(textAreaType);
		}
		populateTextArea(type, textArea);
		textAreaType = type;
	}
	
	/**
	 * Replaces the class's list rather than merging into it, and creates the list if the class had
	 * none. reset rewinds the list so getNext starts at the first name.
	 */
	private void saveTextArea(NodesetType type) {
		List<String> names = getTextAreaNames();
		FriendlyNames friendlyNames = manager.getFriendlyNames(type);
		if (friendlyNames != null) {
			friendlyNames.clear();
		}
		else {
			friendlyNames = manager.create(type);
		}
		friendlyNames.addAll(names);
		friendlyNames.reset();
	}
	
	private List<String> getTextAreaNames() {
		// A throwaway FriendlyNames is used so that trimmed lines lose duplicates and blanks while
		// keeping their order. For example, lines " Bob", "Bob", "" and "Amy" give [Bob, Amy].
		// trim also strips the newline that getLineEndOffset includes.
		FriendlyNames names = new FriendlyNames();
		for (int i = 0; i < textArea.getLineCount(); i++) {
			try {
				int start = textArea.getLineStartOffset(i);
				int end = textArea.getLineEndOffset(i);
				String text = textArea.getText(start, end - start);
				names.add(text.trim());
				
			} 
			catch (BadLocationException e) {
			}

		}
		return names.getNameList();
		
	}

}
