/*
 * Tabbed form describing how to read one data file, with one tab for the file and its header flag,
 * one for choosing columns and one for a row filter. initialize builds the controls and then lays
 * them out through two protected hooks that a subclass can override. Picking a file calls
 * initialize(String), which parses the header row, hands the same headers to the column selector
 * and the filter panel, and enables the column and row tabs only for table files.
 * validateControlState checks the three parts in order before getFileInfo collects them into a
 * FileInfo.
 */
package edu.cmu.casos.ora.gui.datafiles;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewCommandPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewPanel;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FileInfoTabPanel extends JPanel {
	/**
	 * Each constant's ordinal is used as its tab index, so the constants must stay in the same
	 * order as the addTab calls in createControls.
	 */
	enum Tab {
		FILE("Select File", "Select a file to use and check whether it has a header row."),
		COLUMN_SELECTOR("Select Columns", "Select the columns to use in the operation."),
		ROW_FILTER("Select Rows", "Select which rows to use by defining a filter on a column value.");
		
		String label, description;
		
		Tab(String label, String description) {
			this.label = label;
			this.description = description;
		}
	}
	private final PreferencesModel preferencesModel;

	private JCheckBox hasHeaderRowCheckbox;
	private CasosFileChooserTextField fileChooser;
	private HeaderColumnSelector columnSelector;
	private FileFilterPanel fileFilterPanel;
	/**
	 * Protected so that subclasses can place the tabs in their own layout.
	 */
	protected JTabbedPane tabbedPane;
	
	public FileInfoTabPanel(PreferencesModel preferencesModel) {
		this.preferencesModel = preferencesModel;
	}

	public void addFileSelectionChangeListener(ChangeListener listener) {
		fileChooser.addChangeListener(listener);
	}

	public void initialize() {
		// Both hooks are dispatched virtually, so an overriding subclass replaces either step;
		// createControls must come first because layoutControls uses tabbedPane.
		createControls();
		layoutControls();
	}
	
	protected void createControls() {
		tabbedPane = new JTabbedPane();

		fileChooser = new CasosFileChooserTextField(preferencesModel, null, true);
		hasHeaderRowCheckbox = new JCheckBox("File has a header row?", true);

		fileChooser.setLabel(null);
		fileChooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// This call dispatches virtually, so a subclass override of initialize(String)
				// also runs on every file change.
				initialize(fileChooser.getFilename());
			}
		});

		VerticalBoxPanel panel = new VerticalBoxPanel();
		panel.alignLeft(fileChooser);
		panel.alignLeft(hasHeaderRowCheckbox);
		addTab(Tab.FILE, panel);
		
		columnSelector = new HeaderColumnSelector();
		columnSelector.initialize();
		addTab(Tab.COLUMN_SELECTOR, columnSelector);
		// The column and row tabs start disabled because no headers exist until a file has been
		// parsed.
		tabbedPane.setEnabledAt(Tab.COLUMN_SELECTOR.ordinal(), false);
		
		fileFilterPanel = new FileFilterPanel();
		fileFilterPanel.initalize();
		addTab(Tab.ROW_FILTER, fileFilterPanel);
		tabbedPane.setEnabledAt(Tab.ROW_FILTER.ordinal(), false);
	}
	
	protected void layoutControls() {
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.NORTH);
	}

	private void addTab(Tab tab, JPanel contentPanel) {
		JPanel panel = WindowUtils.createBorderPanel(
								new JLabel("<html>" + tab.description), 
								contentPanel, 
								null, 10, 10);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Making the tab content non-opaque lets the tabbed pane's background show through.
		WindowUtils.setOpaqueRecursive(panel, false);
		tabbedPane.addTab(tab.label, panel);
	}

	public HeaderParser.Info initialize(String filePath) {
		HeaderParser.Info info = null;

		try {
			info = HeaderParser.parse(filePath);
			columnSelector.setHeaders(info.headers);
			fileFilterPanel.setHeaders(info.headers);
			
			// Non-table files leave the column and row tabs disabled; if parsing throws, these
			// lines are skipped and the tabs keep their previous state.
			final boolean enable = OraFileFormat.isTableFile(filePath);
			tabbedPane.setEnabledAt(Tab.COLUMN_SELECTOR.ordinal(), enable);
			tabbedPane.setEnabledAt(Tab.ROW_FILTER.ordinal(), enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}

	public boolean validateControlState() {
		// The checks stop at the first failure, so the user sees one message at a time: file
		// first, then columns, then the filter value.
		if (StringUtils.isEmpty(fileChooser.getFilename())) {
			 JOptionPane.showMessageDialog(this, "Please select a file.", "No File Selected", JOptionPane.INFORMATION_MESSAGE);
			 return false;
		}
		if (!columnSelector.validateControlState()) {
			return false;
		}
		if (!fileFilterPanel.validateControlState()) {
			return false;
		}
		return true;
	}
	
	public FileInfo getFileInfo() {
		FileInfo fileInfo = null;

		try {
			fileInfo = new FileInfo(fileChooser.getFilename(), hasHeaderRowCheckbox.isSelected());
			fileInfo.includeColumns.clear();
			// Replaces the FileInfo's column list with the checked header positions.
			fileInfo.includeColumns.addAll(columnSelector.getSelectedColumns());
			fileInfo.setLineFilter(fileFilterPanel.getLineFilter());
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the caller gets null, never a half-built FileInfo.
			fileInfo = null;
		}
		
		return fileInfo;
	}

	public static void main(String[] args) throws Exception {
		WindowUtils.setNativeLookAndFeel();
		
		PreferencesModel preferencesModel = new PreferencesModel(".OraPreferences");
		final FileInfoTabPanel fileInfoPanel = new FileInfoTabPanel(preferencesModel);
		fileInfoPanel.createControls();
		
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
