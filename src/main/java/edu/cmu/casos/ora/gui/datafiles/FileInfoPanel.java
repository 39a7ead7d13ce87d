/*
 * Single-page form describing how to read one tabular data file: which file, whether it has a
 * header row, which columns to keep and an optional row filter. createAndLayout builds every
 * control and must run before any other instance method, which would otherwise hit null fields.
 * Choosing a file triggers initialize, which parses the header row and feeds the same header array
 * to the column selector and the filter panel, so both index columns the same way. getFileInfo
 * gathers the current choices into a FileInfo, and main opens a standalone dialog that previews
 * the file from that FileInfo.
 */
package edu.cmu.casos.ora.gui.datafiles;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewCommandPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewPanel;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FileInfoPanel extends JPanel {
	private final PreferencesModel preferencesModel;

	private JCheckBox hasHeaderRowCheckbox;
	private CasosFileChooserTextField fileChooser;
	private HeaderColumnSelector columnSelector;
	private FileFilterPanel fileFilterPanel;
	
	public FileInfoPanel(PreferencesModel preferencesModel) {
		this.preferencesModel = preferencesModel;
	}

	public void addFileSelectionChangeListener(ChangeListener listener) {
		// The listener is added to the chooser created in createAndLayout, next to the internal
		// one registered there.
		fileChooser.addChangeListener(listener);
	}
	
	public void createAndLayout() {
		hasHeaderRowCheckbox = new JCheckBox("File has a header row?", true);
		fileChooser = new CasosFileChooserTextField(preferencesModel, null, true);
		columnSelector = new HeaderColumnSelector();
		columnSelector.initialize();
		
		fileChooser.setLabel(null);
		// Every file change parses the new header row, so the column checkboxes are rebuilt, all
		// checked, for the new file.
		fileChooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				initialize(fileChooser.getFilename());
			}
		});
		
		fileFilterPanel = new FileFilterPanel();
		fileFilterPanel.initalize();

		double[] columns = new double[]{TableLayout.FILL};
		double[] rows = new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED};
		TableLayout layout = new TableLayout(columns, rows);
		layout.setVGap(5);
		this.setLayout(layout);

		final VerticalBoxPanel panel = new VerticalBoxPanel();
		panel.alignLeft(hasHeaderRowCheckbox);
		panel.alignLeft(fileChooser);
		
		this.add(panel, "0,0");
		// "l,t" keeps the column selector at its preferred size in the top left of its cell, while
		// "f,t" below stretches the filter panel across the full width.
		this.add(columnSelector, "0,1,l,t");
		this.add(fileFilterPanel, "0,2,f,t");
	}

	public HeaderParser.Info initialize(String filePath) {
		HeaderParser.Info info = null;

		try {
			// If parsing fails, the exception is printed and swallowed, the method returns null,
			// and the selector and filter keep whatever headers they had before.
			info = HeaderParser.parse(filePath);
			columnSelector.setHeaders(info.headers);
			fileFilterPanel.setHeaders(info.headers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	public FileInfo getFileInfo() {
		FileInfo fileInfo = null;

		try {
			fileInfo = new FileInfo(fileChooser.getFilename(), hasHeaderRowCheckbox.isSelected());
			// The column list is replaced rather than appended to, so it holds exactly the checked
			// header positions; for example, it is [0, 2] when the second of three columns is
			// unchecked.
			fileInfo.includeColumns.clear();
			fileInfo.includeColumns.addAll(columnSelector.getSelectedColumns());
			// The filter is null when row filtering is off.
			fileInfo.setLineFilter(fileFilterPanel.getLineFilter());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null instead of a partly filled FileInfo, so callers must check
			// for null.
			fileInfo = null;
		}
		
		return fileInfo;
	}

	public static void main(String[] args) throws Exception {
		WindowUtils.setNativeLookAndFeel();
		
		PreferencesModel preferencesModel = new PreferencesModel(".OraPreferences");
		final FileInfoPanel fileInfoPanel = new FileInfoPanel(preferencesModel);
		fileInfoPanel.createAndLayout();
		
		final FilePreviewPanel previewPanel = new FilePreviewPanel();
		final FilePreviewCommandPanel previewCommandPanel = new FilePreviewCommandPanel();

		previewCommandPanel.addPreviewButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click rebuilds the FileInfo from the current controls, so the preview
				// reflects the latest choices.
				previewPanel.preview(fileInfoPanel.getFileInfo(), previewCommandPanel.getStartLineIndex(), previewCommandPanel.getLineCount());
			}
		});

		VerticalBoxPanel bottomPanel = new VerticalBoxPanel();
		bottomPanel.alignLeft(previewCommandPanel);
		bottomPanel.alignLeft(previewPanel);

		
		JDialog frame = new JDialog();
		frame.setContentPane(WindowUtils.createBorderPanel(fileInfoPanel, bottomPanel, null));
		frame.setSize(750, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
