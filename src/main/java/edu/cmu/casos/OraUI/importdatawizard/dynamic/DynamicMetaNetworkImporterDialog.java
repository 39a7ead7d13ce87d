/*
 * Hosts the panel that lists meta-networks with their ids, dates and keyframe flags, and turns
 * that list into a dynamic meta-network added to the controller's dataset model. The panel is
 * filled by initialize, by initializeFromFilenames, or by adding DyNetML files through the Import
 * files button, and Clear empties it. The validate hook asks the panel to check the list. The okay
 * button, labeled Import, runs the importer in the background behind a progress pane.
 */
package edu.cmu.casos.OraUI.importdatawizard.dynamic;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * GUI for importing a list of meta-networks and assembling them according to their dates
 * into a dynamic meta-network.
 *
 */
public class DynamicMetaNetworkImporterDialog extends OkayCancelCasosDialog
{
	private static final String INSTRUCTIONS = "<html>" +
			"For each meta-network specify its id, date, and whether to import it as a keyframe or a delta.<br>";

	private OraController oraController;
	private DynamicMetaNetworkImporterPanel panel;
	private JButton importButton = new JButton("Import files...");
	private JButton clearButton = new JButton("Clear");


	public DynamicMetaNetworkImporterDialog(Window parent, OraController controller)
	{
		super(parent, false, controller.getPreferencesModel());
		this.oraController = controller;
		setTitle("Dynamic Meta-Network Importer");
		setOkayButtonText("Import");
		// The panel must exist before layoutControls places it, so creation comes first.
		createControls();
		layoutControls();
	}

	/**
	 * The panel builds its table inside this call, so one of the initialize methods should run
	 * before the dialog is used.
	 */
	public void initialize(List<MetaMatrix> list) 
	{
		panel.initialize(list);
	}

	public void initializeFromFilenames(List<String> list)
	{
		panel.initializeFromFilenames(list);
	}

	private void layoutControls()
	{
		setNorthComponent(WindowUtils.alignLeft(INSTRUCTIONS));
		setCenterComponent(WindowUtils.alignLeft(panel));
		super.setSouthStatusComponent(WindowUtils.wrapLeft(clearButton, importButton));
	}

	private void createControls() 
	{
		panel = new DynamicMetaNetworkImporterPanel(oraController);
		setValidateListener(new ValidateListener()
		{
			public boolean validate()
			{
				// Passing true makes the panel show its own error dialog for an empty list, a
				// missing date or a duplicate date, so a false result has already been explained
				// to the user.
				return panel.isValidSourceList(true);
			}
		});
		addOkayButtonListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runImport();
			}
		});

		importButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importFromFiles();
			}
		});

		clearButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				panel.clear();
			}
		});
	}

	/**
	 * Only the headers of each chosen file are read, to get its id and date; the full meta-network
	 * is read when the importer asks the source for it. A file that cannot be read is skipped, and
	 * new sources are appended to the table without sorting.
	 */
	protected void importFromFiles()
	{
		CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
		chooser.resetChoosableFileFilters();
		chooser.setFileFilter(OraFileFormats.DYNETML_FORMAT.getFileFilter());
		chooser.setMultiSelectionEnabled(true);
		if (CasosFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
			File[] files = chooser.getSelectedFiles();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					try {
						DynamicMetaNetworkImporterController.MetaMatrixFileSource source = new DynamicMetaNetworkImporterController.MetaMatrixFileSource(files[i]);
						panel.addMetaMatrixSource(source);
					} catch (Exception e) {
						// Allows individual files to fail without halting the import.
					}
				}
			}
		}
	}

	protected void runImport()
	{
		try {
			// The list passed in is a date-sorted copy, so later table edits do not change what a
			// running import sees; done runs on the event dispatch thread and adds the result
			// under a fixed id.
			DynamicMetaNetworkImporter importer = new DynamicMetaNetworkImporter(panel.getMetaMatrixSourceList()) {
				public void done() 
				{
					// A cancelled run adds nothing. Errors thrown in doInBackground reach here as
					// ExecutionException and are printed and shown.
					if (!isCancelled()) {
						try {
							DynamicMetaNetwork dmn = get();
							dmn.setId("Dynamic Meta-Network");
							oraController.getDatasetModel().add(dmn);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
							Throwable cause = (e.getCause() != null) ? e.getCause() : e;
							JOptionPane.showMessageDialog(null, cause.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			};
			// Errors inside the background work reach done instead; this outer catch only sees
			// failures raised while building the worker or the progress pane.
			new SwingWorkerProgressPane(importer, DynamicMetaNetworkImporterDialog.this, "Importing...").execute();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void setDefaultBounds() 
	{
		setBounds(0, 0, 500, 600);
	}
}
