/*
 * Keeps an editable list of files. Add opens a multi-select chooser and appends the chosen files,
 * and Remove deletes the highlighted entries after a yes/no prompt. The list model holds File
 * objects, which addItem also creates from path strings. getSelectedFiles turns every entry back
 * into a path string and clearAllItems empties the list, so a caller can fill and read back the
 * list. The chooser is built on first use from the controller's preferences model.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * A control for adding/removing files.
 */
public class FileBox extends JComponent {

	/**
	 * Supplies the preferences model used when the file chooser is first built.
	 */
	private final OraController controller;
	private JButton add;
	private JButton remove;
	private JList fileList;
	private DefaultListModel listModel;
	private CasosFileChooser fileChooser;

	public FileBox(OraController controller) {
		this.controller = controller;
		setup();
	}

	/**
	 * Toggles both buttons and the list together so the whole control greys out as one.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		add.setEnabled(enabled);
		remove.setEnabled(enabled);
		fileList.setEnabled(enabled);
	}

	private void setup() {
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		add = new JButton("Add Files");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addFiles();
			}
		});
		remove = new JButton("Remove Files");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				removeFiles();
			}
		});
		buttonBox.add(add);
		buttonBox.add(Box.createHorizontalStrut(4));
		buttonBox.add(remove);

        // The model stores File objects and getSelectedFiles casts each element back to File, so
        // entries are added only through addFiles or addItem.
        listModel = new DefaultListModel();
        fileList = new JList(listModel);
		fileList.setOpaque(false);
		fileList.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

		WindowUtils.alignLeft(buttonBox);
		WindowUtils.alignLeft(fileList);

		setLayout(new BorderLayout());
		add(buttonBox, BorderLayout.NORTH);
		add(fileList, BorderLayout.CENTER);
	}

	protected void removeFiles() {
		int ret = JOptionPane.showConfirmDialog(getRootPane(),
				"Remove the selected files?", "Remove Files",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (ret == JOptionPane.NO_OPTION) {
			return;
		}
		// getSelectedIndex gives the lowest selected row, and removing that row also drops it from
		// the list's selection, so the loop ends once every highlighted file is gone. With rows 1
		// and 3 selected, row 1 goes first, then the old row 3 becomes row 2 and is removed next.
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

		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File[] files = fileChooser.getSelectedFiles();
		// Files are appended as picked, so a file already in the list is added again.
		for (int i = 0; i < files.length; i++) {
			listModel.addElement(files[i]);
		}
	}

	private void createFileChooser() {
		// The accept-all filter is off, so only the DyNetML .xml filter is offered, and multiple
		// selection lets one dialog add several files.
		fileChooser = new CasosFileChooser(controller.getPreferencesModel());
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new OraController.SaveGraphFilter(".xml", "DyNetML"));
		fileChooser.setMultiSelectionEnabled(true);
	}

	/**
	 * Returns every file in the list as its path string, whether highlighted or not.
	 */
	public List<String> getSelectedFiles() {
		List<String> files = new ArrayList<String>();

		for (int i = 0; i < listModel.getSize(); ++i) {
			files.add(((File)listModel.get(i)).toString());
		}

		return files;
	}

	public void addItem(String file) {
		listModel.addElement(new File(file));
	}

	public void clearAllItems() {
		listModel.removeAllElements();
	}
}
