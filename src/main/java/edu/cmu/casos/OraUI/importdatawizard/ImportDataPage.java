package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.BrowseField;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Wizard page for picking the file(s) to import. The manager decides multi-select, the format
 * filter, validation and parameters.
 */
public class ImportDataPage extends JComponent {
 
	private ImportDataPageManager 		manager;
	private BrowseField.EllipsisTextField 		textField;
	private JButton openFileButton;
	private JLabel instructions;
	private 	JPanel parameterPanel = new JPanel(new BorderLayout());
	private final CasosFileChooser 		chooser;
	
	/**
	 * Constructor.
	 */
	public ImportDataPage(ImportDataPageManager manager) {
		// createComponents does not use manager or chooser, so it is fine to run it before they
		// are assigned.
		createComponents();
		this.manager = manager;
		chooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
	}
	
	/**
	 * Create the components.
	 * 
	 */
	private void createComponents()
	{		
		Box box = new Box(BoxLayout.PAGE_AXIS);
		
		instructions = new JLabel("<html>Select a file to load:");
		instructions.setAlignmentX(Component.LEFT_ALIGNMENT);

		textField = new BrowseField.EllipsisTextField();
		textField.setAlignmentX(Component.LEFT_ALIGNMENT);
		textField.setEditable(false);
		
		openFileButton = new JButton("Browse");
		openFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		openFileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openFileClicked();
			}
		});
		
		box.add(instructions);
		box.add(Box.createVerticalStrut(10));
		box.add(textField);
		box.add(Box.createVerticalStrut(5));
		box.add(openFileButton);
		box.add(Box.createVerticalStrut(10));
		box.add(WindowUtils.alignLeft(this.parameterPanel));
		
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);
		
		
	}
	
	/**
	 * Opens a file selection dialog.
	 */
	protected void openFileClicked() {
		// The finish button is turned off for the whole time the dialog is open. A cancel or a
		// rejected choice leaves it off until a valid selection is made.
		manager.getWizardManager().setFinishable(false);
		
		// filter and return the dialog selection
		chooser.setMultiSelectionEnabled(manager.isMultiSelect());
		chooser.resetChoosableFileFilters();
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// The format's filter is captured once per click, so a change in format takes effect the
		// next time Browse is pressed.
		chooser.setFileFilter(new FileFilter() {

			// filter of the current file format; directories are always shown
			private final FileFilter filter = manager.getFileFormat().getFileFilter();
			
			public boolean accept(File f) {
				// Directories always pass the filter so the user can move through folders. Because
				// the mode is FILES_AND_DIRECTORIES, a directory can also be returned as the
				// selection.
				return f.isDirectory() || filter.accept(f);
			}

			public String getDescription() {
				return filter.getDescription();
			}
		});
		

		// if the user cancels the operation then do nothing
		int dialogStatus = chooser.showOpenDialog(openFileButton.getRootPane());
		if(dialogStatus != JFileChooser.APPROVE_OPTION) {
			//ignore
			return;
		}

		File[] outputFiles = null;
		if(manager.isMultiSelect()) {
			outputFiles = chooser.getSelectedFiles();
		} else {
			// Wraps the single choice so validateUserSelection always gets an array.
			outputFiles = new File[] { chooser.getSelectedFile() };
		}
		
		outputFiles = manager.validateUserSelection(outputFiles);
		// A null result means the manager rejected the selection. The previous text and files stay
		// as they were, and finish stays off.
		if(outputFiles == null) {
			// problem - try again
			return;
		}
		
		// update the GUI to show the selected file(s).
		showFileText(outputFiles);
		
		// if everything is valid, then set the list of files, enable the finish button
		manager.setFilesToLoad(outputFiles);
		manager.getWizardManager().setFinishable(true);
		
	}

	/**
	 * Updates the display with the selected files. 
	 * @param outputFiles array of selected files
	 */
	private void showFileText(File[] outputFiles) {
		// gracefully handle null or empty selections
		if(outputFiles == null || outputFiles.length == 0) {
			textField.setText("");
		}
		else if (outputFiles.length == 1) {
			// show the selected file
			textField.setText(outputFiles[0].getAbsolutePath());
		}
		else if (outputFiles.length > 1) {
			// show the number of selected files
			textField.setText(outputFiles.length + " files selected.");
		}
	}

	/**
	 * Updates the instructions text label.
	 */
	public void updateInstructions() {
		// update the instructions
		instructions.setText(manager.getUserMessage());
		validate();
		repaint();
	}

	/**
	 * Update the parameter form.
	 */
	public void updateParameterForm() {
		// Clears the panel first so that switching formats never stacks old parameter forms; a
		// null form leaves the panel empty.
		parameterPanel.removeAll();
		final ImportDataPageManager.ParameterForm parameterForm = manager.getParameterForm();
		if (parameterForm != null) {
			parameterPanel.add(parameterForm, BorderLayout.CENTER);
			parameterForm.setBorder(new TitledBorder("Parameters"));
		}
		validate();
		repaint();
	}

	/**
	 * Clear the selected files.
	 */
	public void clearSelectedFiles() {
		textField.setText("");
		// Also resets the chooser so it does not open on the old selection next time.
		chooser.setSelectedFiles(null);
	}

}
