/*
 * The save-options wizard page, where the user chooses output formats, a directory, a base
 * filename and whether to run once per meta-network. Controls are built in lazyInitialize.
 * updatePanel sets the per-network control's state from the selected report and the number of
 * meta-networks. validateUserInput checks the inputs in a fixed order and, on success, stores the
 * directory. The owning SavePanel reads the choices as enum format names, a joined path and flags.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class SavePage extends PageListPanel.Page {
	private final SavePanel controller;
	
	private DirectoryBrowser directoryBrowser;
	private JTextField filenameTextField = new JTextField();
	
	/**
	 * Both public controls stay null until lazyInitialize has called createControls.
	 */
	public ReportFormatSelector reportFormatSelector;
	public RunIndependentControl runIndependentControl;
	
	public SavePage(SavePanel controller) {
		super("Save Options");
		this.controller = controller;
	}

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		createControls();
		layoutControls();
	}

	protected void createControls() {
		reportFormatSelector = new ReportFormatSelector(); 
		// PPT and PDF can only be ticked while HTML is selected, so unticking HTML disables both
		// of them.
		reportFormatSelector.addSelectionListener(new ItemSelector.SelectionListener<SavePanel.ReportFormats>() {
			@Override
			public void selectionChanged(SavePanel.ReportFormats item) {
				reportFormatSelector.setEnabled(SavePanel.ReportFormats.PPT, reportFormatSelector.isSelected(SavePanel.ReportFormats.HTML));
				reportFormatSelector.setEnabled(SavePanel.ReportFormats.PDF, reportFormatSelector.isSelected(SavePanel.ReportFormats.HTML));
			}
		});

		// Items keep their enum order and all start unselected. HTML is then the only format
		// switched on.
		ItemSelector.Parameters parameters = new ItemSelector.Parameters();
		parameters.sortItems = false;
		parameters.useScrollPane = false;
		parameters.defaultSelectionValue = false;
		reportFormatSelector.initialize(parameters, Arrays.asList(SavePanel.ReportFormats.values()));
		reportFormatSelector.setSelected(SavePanel.ReportFormats.TEXT, false);
		reportFormatSelector.setSelected(SavePanel.ReportFormats.HTML, true);
		reportFormatSelector.setBorder(new EmptyBorder(10, 10, 10, 10));
		// The Next button is enabled only while at least one format is ticked.
		reportFormatSelector.addSelectionListener(new ItemSelector.SelectionListener<SavePanel.ReportFormats>() {
			@Override
			public void selectionChanged(SavePanel.ReportFormats item) {
				updateNextButton();
			}
		});

		// The browser is given the preferences model and the "report-save" key, which it uses in
		// saveCurrentFolder to keep the chosen folder.
		directoryBrowser = new DirectoryBrowser(controller.getOraController().getPreferencesModel(), "report-save");
		
		runIndependentControl = new RunIndependentControl();
	}

	protected void layoutControls() {
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

		panel.alignLeft("<html>Reports can present their results in different formats. Each format produces one " +
				"or more files that are saved to a specified location. When multiple files are created, each filename " +
				"will be an extension of the one you give.");
		panel.strut(15);
		panel.alignLeft("<html>Select the report formats to create:");
		panel.alignLeft(reportFormatSelector);
		panel.strut(15);
		panel.alignLeft("Enter a directory in which to save the report:");
		panel.strut(3);
		panel.alignLeft(directoryBrowser);
		panel.strut(10);
		panel.alignLeft("Enter a filename without extension:");
		panel.strut(3);
		panel.alignLeft(filenameTextField);	
		panel.strut(3);
		panel.alignLeft(runIndependentControl);
		
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}
	
	public List<String> getSelectedFormats() {
		List<String> list = new ArrayList<>();
		for ( SavePanel.ReportFormats format : reportFormatSelector.getSelectedItems()) {
			// The enum constant names (for example "HTML") are returned, not the checkbox labels.
			list.add(format.name());
		}
		return list;
	}
	

	public boolean isPowerPointOnlyImageSlides() {
		return reportFormatSelector.isPowerPointOnlyImageSlides();
	}

	/**
	 * Set the directory and filename of the report.
	 * 
	 * @param filename
	 */
	public void setPath(String filename) {
		// Example: "/tmp/out/report" gives directory "/tmp/out" and filename "report". Before
		// layout, both the directory and the filename are left untouched.
		File file = new File(filename);
		String directory = file.getParent();
		
		if (directoryBrowser == null)
			return;
		
		directoryBrowser.setDirectoryName(directory);
		String reportFilename = file.getName();
		filenameTextField.setText(reportFilename);

	}
	
	public String getPath() {
		String directory = getDirectory();
		// The separator is added only when it is missing: "/tmp/out" plus "report" gives
		// "/tmp/out/report". An empty directory yields the bare filename.
		if ( ! directory.isEmpty() && ! directory.endsWith(File.separator)) {
			directory += File.separator;
		}
		return directory + getFilename();
	}
	

	public String getDirectory() { return directoryBrowser.getDirectoryName(); }
	
	public String getFilename() {
		return filenameTextField.getText();
	}

	public boolean isRunIndependentMetaNetworks() {
		return runIndependentControl.isSelected();
	}
	
	public boolean isCreateIndependentMetaNetworkDirectories() {
		return runIndependentControl.getSaveOption() == RunIndependentControl.Option.SUB_DIRECTORY;
	}

	public void setFilename(OraReport selectedReport) {
		// Characters not allowed in file names are replaced by '-' in the report name. No report
		// gives an empty field.
		String filename = (selectedReport == null) ? "" : FileUtils.replaceIllegalChars(selectedReport.getName(), '-');
		filenameTextField.setText(filename);
	}

	private void updateNextButton() {
		controller.getNextButton().setEnabled( ! getSelectedFormats().isEmpty() );
	}
	
	/**
	 * The test is a prefix match, so for "report" any existing entry such as "report.html" or
	 * "report_files" counts as a file that would be overwritten.
	 */
	public static boolean willOverwriteFiles(String directory, String filename) {
		File dir = new File(directory);
		if (dir.exists()) {
			String[] fileNames = dir.list();
			for (String fileName : fileNames) {
				if (fileName.startsWith(filename)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
    @Override
	public boolean validateUserInput() {
		// The checks run in order, and only the first failing one is shown: empty directory, empty
		// filename, illegal characters, then a missing directory. After those come either the
		// per-network name check or the overwrite prompt.
		boolean isOK = false;
		File file = new File(getDirectory());
		if ( getDirectory().isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"<html>Please specify a directory.",
					"No Directory",
					JOptionPane.ERROR_MESSAGE);
			directoryBrowser.requestFocus();
		} else if ( getFilename().isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"<html>Please specify a filename.",
					"No Filename",
					JOptionPane.ERROR_MESSAGE);
			filenameTextField.requestFocus();
		} else if ( ! FileUtils.verifyFilename( getFilename())) {
			JOptionPane.showMessageDialog(this,
					"<html>A file name can't contain any of the following characters:<br>\\ / : * ? \" < > |",
					"Illegal Filename Characters",
					JOptionPane.ERROR_MESSAGE);
			filenameTextField.requestFocus();
		} else if ( ! file.isDirectory() ) {
			JOptionPane.showMessageDialog(this,
					"<html>The directory you entered [" + getDirectory() + "] is not valid.<br><br>"
					+ "Please check the following:<br>"
					+ " - Is it spelled correctly? Try to Browse to the location.<br>"
					+ " - Do you have write access to the directory?",
					"Invalid Directory",
					JOptionPane.ERROR_MESSAGE);
		} else if ( isRunIndependentMetaNetworks()) {
			// For per-network runs, the generated per-network names are checked instead of the
			// base filename.
			List<Pair<MetaMatrix, String>> filenames = GenerateReportsDialog.createIndependentReportFilenames(getPath(),
					isCreateIndependentMetaNetworkDirectories(), controller.getMetaMatrixSeries());
			isOK = GenerateReportsDialog.validateIndependentReportFilenames(this, filenames);
		} else if (willOverwriteFiles(getDirectory(), getFilename())) {
			isOK = JOptionPane.showConfirmDialog(this,
					"<html>The file " + getFilename() + " already exists.<br>Would you like to overwrite it?",
					"Report File Exists",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		} else {
			isOK = true;
		}

		// Only a successful check stores the absolute path and saves it as the current folder, so
		// a rejected directory is never remembered.
		if (isOK) {
			directoryBrowser.setDirectoryName(file.getAbsolutePath());
			directoryBrowser.saveCurrentFolder();
		}
		
		return isOK;
	}

	@Override
	public void updatePanel() {
		final OraReport selectedReport = controller.getGenerateReportsDialog().getSelectedReport();
		int reportMetaMatrixCount = controller.getGenerateReportsDialog().getReportMetaMatrixCount();
		OraReport.Properties properties = selectedReport.getProperties();
		
		// Examples: 1 network disables the option. A report with only a comparison format and 2
		// networks makes it optional, while the same report with 3 networks makes it mandatory. A
		// plain report with a count of 0 matches no branch and leaves the control as it was.
		// selectedReport must not be null here.
		if ( reportMetaMatrixCount == 1 ) {
			runIndependentControl.setDisabled();
		} else if ( properties.hasMultiFormat || properties.isLargeScale || properties.hasUnionByThirds ) {
			runIndependentControl.setOptional();
		} else if (properties.hasComparisonFormat && reportMetaMatrixCount <= 2 ) {
			runIndependentControl.setOptional();
		} else if ( reportMetaMatrixCount > 1 ) {
			runIndependentControl.setMandatory();
		}
	}

	@Override
	public void release() {
	}
}
