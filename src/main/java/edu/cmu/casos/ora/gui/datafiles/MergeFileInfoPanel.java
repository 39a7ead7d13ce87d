/*
 * Tabbed file form for one side of a merge that adds a combo box naming the key column used to
 * join with the other file. It reuses the parent's controls and header parsing, places the tabs
 * above the key selector, and fills the key list from the same parsed headers. getFileInfo wraps
 * the parent's FileInfo together with the chosen key position in a MergeFileInfo.
 */
package edu.cmu.casos.ora.gui.datafiles;

import edu.cmu.casos.datafiles.MergeFileInfo;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.gui.util.WindowUtils.VerticalFormPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewCommandPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewPanel;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class MergeFileInfoPanel extends FileInfoTabPanel {
	private JComboBox<String> keyColumnSelector;
	
	public MergeFileInfoPanel(PreferencesModel preferencesModel) {
		super(preferencesModel);
	}

	@Override
	public void createControls() {
		// The parent's controls are built first, so tabbedPane exists by the time layoutControls
		// runs.
		super.createControls();
		
		keyColumnSelector = new JComboBox<String>();
	}
	
	@Override
	public void layoutControls() {
		// Replaces the parent's layout entirely instead of calling it, so tabbedPane is added
		// here.
		this.setLayout(new BorderLayout());

		VerticalBoxPanel mergePanel = new VerticalBoxPanel();
		mergePanel.alignLeft(tabbedPane);
		mergePanel.strut(5);

		VerticalFormPanel formPanel = new VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
		formPanel.addRow("<html>Select the <b>Key</b> column used to merge with the other file:", keyColumnSelector);
		mergePanel.alignLeft(formPanel);

		// Makes the whole merge panel and its children non-opaque, matching the tab content.
		WindowUtils.setOpaqueRecursive(mergePanel, false);
		
		this.add(mergePanel, BorderLayout.NORTH);
	}

	public HeaderParser.Info initialize(String filePath) {
		// Also runs on every file change, because the parent's chooser listener dispatches to this
		// override.
		HeaderParser.Info info = super.initialize(filePath);
		// the parent returns null when the file could not be parsed
		if (info != null) {
			// Filled from the same header array as the column selector, so the key index matches a
			// header position.
			ComboBoxUtils.populate(keyColumnSelector, info.headers);
		}
		
		return info;
	}
	
	@Override
	public MergeFileInfo getFileInfo() {
		MergeFileInfo fileInfo = null;
		try {
			// The key is the combo's selected index, or -1 when nothing is selected.
			fileInfo = new MergeFileInfo(super.getFileInfo(), keyColumnSelector.getSelectedIndex());
		} catch (Exception e) {
			// Any failure is printed and the method returns null.
			e.printStackTrace();
		}
		return fileInfo;
	}

	public static void main(String[] args) throws Exception {
		WindowUtils.setNativeLookAndFeel();
		
		PreferencesModel preferencesModel = new PreferencesModel(".OraPreferences");
		final MergeFileInfoPanel fileInfoPanel = new MergeFileInfoPanel(preferencesModel);
		// The no-argument initialize runs this class's createControls and layoutControls
		// overrides.
		fileInfoPanel.initialize();
		
		final FilePreviewPanel previewPanel = new FilePreviewPanel();
		final FilePreviewCommandPanel previewCommandPanel = new FilePreviewCommandPanel();

		previewCommandPanel.addPreviewButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previewPanel.preview(fileInfoPanel.getFileInfo(), previewCommandPanel.getStartLineIndex(), previewCommandPanel.getLineCount());
			}
		});

		VerticalBoxPanel bottomPanel = new VerticalBoxPanel();
		bottomPanel.alignLeft(previewCommandPanel);
		bottomPanel.alignLeft(previewPanel);

		JDialog frame = new JDialog();
		frame.setContentPane(WindowUtils.createBorderPanel(fileInfoPanel, bottomPanel, null, 20, 20));
		frame.setSize(750, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
