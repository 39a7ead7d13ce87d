package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Drives saving and restoring a workspace, a plain text file with one dataset file path per line,
 * and reloads it from the preferences at startup.
 */
public class WorkspaceController
{
	// -- Private Instances Variables --
	private final OraController oraController;

	/** The Ora main application frame. */
	private final OraFrame oraFrame;

  private CasosFileChooser chooser;

	// -- Constructors --
	public WorkspaceController(OraController oraController)
	{
		this.oraController = oraController;
		// The frame is fetched once here, so the controller must already have its frame when this
		// is constructed.
		this.oraFrame = this.oraController.getOraFrame();
	}

  /**
	 * Saves the current workspace.  Displays a file chooser dialog and allows
	 * the user to choose the location and name of the workspace (*.ows) file.
	 */
	public void saveWorkspace()
	{
    // Cancelling the help dialog stops before anything is saved, including dirty datasets.
    if (JOptionPane.CANCEL_OPTION ==
        showWorkspaceClickThroughHelp(false))
    {
        return;
    }

		// Save any metaMatrices that need to be saved before the chooser is shown.
		for (DynamicMetaNetwork metaNetwork :
			this.oraController.getDatasetModel().getDynamicMetaMatrixList())
		{
			// Unsaved networks are saved first so each has a file name on disk to write into the
			// workspace.
			if (metaNetwork.getDirtyBit()) {
				this.oraController.save(metaNetwork, true);
			}
		}

    int result = showChooser(false);
		if (CasosFileChooser.CANCEL_OPTION == result) return;

		File selectedFile = this.chooser.getSelectedFile();

		String absoluteFileName = withOwsExtension(selectedFile.getAbsolutePath());
		selectedFile = new File(absoluteFileName);
		// Overwrite is confirmed here; closing the dialog returns neither YES nor NO, so it
		// proceeds as a yes.
		if (selectedFile.exists())
		{
      int confirm = JOptionPane.showConfirmDialog(
          oraFrame,
          "Do you want to overwrite the file?",
          "Save ORA Workspace " + this.oraFrame.getCurrentWorkspace(),
          JOptionPane.YES_NO_OPTION);
      if (JOptionPane.NO_OPTION == confirm) return;
		}

		try
		{
      // The name returned is the one written, with ".ows" already appended above; that is the
      // name recorded as current.
      absoluteFileName = saveWorkspace(absoluteFileName);
      if (absoluteFileName == null) {
        return;
      }
    }
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this.oraFrame,
					"Error writing file " + selectedFile, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

    JOptionPane.showMessageDialog(
        this.oraFrame,
        "Current Workspace saved: " + absoluteFileName,
        "Workspace Saved",
        JOptionPane.INFORMATION_MESSAGE);

    this.oraFrame.setCurrentWorkspace(absoluteFileName);
    this.oraController.addEventString("Saved the current workspacde.");

  }

  /**
   * Writes the file names of all loaded networks, in model order, and returns the name actually
   * written.
   */
  public String saveWorkspace(String fileName) throws IOException
  {
    List<DynamicMetaNetwork> metaNetworks =
        this.oraController.getDatasetModel().getDynamicMetaMatrixList();
    List<String> metaNetworkStringList = new ArrayList<>();
    for (DynamicMetaNetwork metaNetwork : metaNetworks)
    {
      metaNetworkStringList.add(metaNetwork.getFilename());
    }
    return saveWorkspace(fileName, metaNetworkStringList);
  }

  /**
   * The extension check ignores case, so "A.OWS" is kept as is while "a" becomes "a.ows". Throws
   * on any write failure; an empty list gives an empty file.
   */
  public static String saveWorkspace(
      String fileName,
      List<String> metaNetworkStringList
  ) throws IOException
  {
    fileName = withOwsExtension(fileName);
    // Autoflush is on and try-with-resources closes the writer even if a write throws.
    try (PrintWriter out = new PrintWriter(new FileWriter(fileName), true))
    {
      for (String metaNetworkString : metaNetworkStringList)
      {
        out.println(metaNetworkString);
      }
    }
    return fileName;
  }

  /**
   * Adds ".ows" unless the name already ends with it, ignoring case.
   */
  private static String withOwsExtension(String fileName)
  {
    return fileName.toLowerCase().endsWith(".ows") ? fileName : fileName + ".ows";
  }

	/**
	 * Opens an ORA workspace file (*.ows).
	 */
	public void openWorkspace()
	{

    if (JOptionPane.CANCEL_OPTION ==
        showWorkspaceClickThroughHelp(true))
    {
      return;
    }
		// Dirty datasets are offered for saving before the chooser, since loading clears the
		// dataset model.
		this.oraController.promptToSaveDirty();

    int result = showChooser(true);
		if (result == CasosFileChooser.CANCEL_OPTION) return;
		File file = this.chooser.getSelectedFile();
		String absoluteFileName = file.getAbsolutePath();
		// The workspace and title are set before loading, so they stay set even if loading fails.
		this.oraFrame.setCurrentWorkspace(absoluteFileName);
		// The title is the text after the last separator, e.g. "/data/w.ows" gives "w.ows".
		this.oraFrame.setOraTitle(
				absoluteFileName.substring(
            absoluteFileName.lastIndexOf(OraConstants.FILE_SEPARATOR) + 1));

		try
		{
			loadWorkspace(absoluteFileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

  /** Shows a help dialog with briefs instructions on how to save and restore
   * a workspace.
   * @param open True if opening, false otherwise.
   * @return JOptionPane.OK_OPTION if the user pressed okay.
   */
  private int showWorkspaceClickThroughHelp(boolean open)
  {
    final String title;
    final String saveOpenText;
    if (open)
    {
      title = "Open Workspace";
      saveOpenText = "open";
    } else
    {
      title = "Save Workspace";
      saveOpenText = "save";
    }
    // The HTML text is shown as markup by the option dialog.
    final String text = "<html>A Workspace saves the list of datasets currently loaded into ORA<br>" +
        " so they can be easily loaded again in the future. <br><br>" +
        "To " + saveOpenText + " your workspace now, click OK, " +
        "otherwise click Cancel.";

    // Passing null options gives the standard OK and Cancel buttons; closing the window returns
    // CLOSED_OPTION, which is not treated as cancel by callers.
    final int confirm = JOptionPane.showOptionDialog(
        this.oraFrame,
        text,
        title,
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.INFORMATION_MESSAGE,
        null,
        null,
        null
        );
    return confirm;
  }

	/**
	 * Loads the contents of an ORA workspace file (*.ows).
	 * @param  fileName the string name of the workspace file.
	 */
	public void loadWorkspace(String fileName)
	{
		// Each line becomes one file, blank lines included. If reading fails partway, the lines
		// read so far are still loaded.
		List<File> files = new ArrayList<File>();
		try (BufferedReader br = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = br.readLine()) != null)
				files.add(new File(line));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		loadFiles(files);
	}

	/**
	 * Loads a list of MetaMatrix files.  This first clears the dataset model,
	 * then hands the files to the dataset controller.
	 * @param files the MetaMatrix files.
	 */
	private void loadFiles(List<File> files)
	{
		// The model is cleared first, so loading replaces the current datasets rather than adding
		// to them.
		this.oraController.getDatasetModel().clear();
		this.oraController.getDatasetController().loadMetaNetworks(files);
		this.oraController.addEventString("Loaded a workspace.");
	}

	/**
	 * Creates the JFileChooser if this is the first time and displays it.
	 */
	private int showChooser(boolean open)
	{
		// The chooser is built once and reused, so its directory persists between dialogs.
		if (this.chooser == null)
		{
			this.chooser = new CasosFileChooser(this.oraController.getPreferencesModel());
			FileFilter filter = new FileFilter()
			{
				@Override
        public String getDescription()
				{
					return "ORA Workspace Files (*.ows)";
				}

				@Override
        public boolean accept(File file)
				{
					if (file.isDirectory())
						return true;
					if (file.getName().toLowerCase().endsWith(".ows"))
						return true;
					return false;
				}
			};
			this.chooser.setFileFilter(filter);
			// Only workspace files and directories can be picked.
			this.chooser.setAcceptAllFileFilterUsed(false);
		}
		// Rescanning shows files written since the chooser was last opened.
		this.chooser.rescanCurrentDirectory();
		int result;
		if (open)
		{
			this.chooser.setDialogTitle("Open ORA Workspace");
			result = this.chooser.showOpenDialog(this.oraFrame);
		}
		else
		{
			this.chooser.setDialogTitle(
					"Save ORA Workspace " + this.oraFrame.getCurrentWorkspace());
			result = this.chooser.showSaveDialog(this.oraFrame);
		}
		return result;
	}

	/**
	 * If we are restoring to the last workspace, loads the default workspace;
	 * otherwise loads any files specified in the preferences.
	 */
	public void restoreFromPreferences()
	{
		// Unboxed below, so a null RESTORE_WORKSPACE value would throw.
		Boolean restoreWorkspace = (Boolean) this.oraController
				.getPreferenceValue(OraPreference.RESTORE_WORKSPACE);
		String restoreFiles = (String) this.oraController
				.getPreferenceValue(OraPreference.RESTORE_SPECIFIED_FILES);
		// The saved workspace takes priority; the explicit file list is used only when it is off.
		if (restoreWorkspace) {
			loadWorkspace(OraConstants.DEFAULT_WORKSPACE_NAME);
		} else if (restoreFiles != null) {
			List<File> files = new ArrayList<>();
			for (String fileName : restoreFiles
					.split(File.pathSeparator)) {
				files.add(new File(fileName));
			}
			loadFiles(files);
		}
	}
}
