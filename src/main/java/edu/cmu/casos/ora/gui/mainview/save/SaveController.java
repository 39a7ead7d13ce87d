package edu.cmu.casos.ora.gui.mainview.save;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFolderChooser;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetController;
import edu.cmu.casos.ora.gui.mainview.save.OverwritePrompt.Selection;
import edu.cmu.casos.util.FileUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.stream.XMLStreamException;

/**
 * For saving files in ORA.
 *
 */
public class SaveController {
	/**
	 * Returns true if the given element has an embedded (non-top-level) structure,
	 * such as a delta-metanetwork or an element of a dynamic meta-network.
	 *
	 * @param element
	 * @return true if the given element has an embedded (non-top-level) structure
	 * that cannot be saved using the normal save/selection mechanisms.
	 */
	public static boolean isEmbedded(IDynamicMetaNetworkElement element) {
		// A dynamic meta-network is always top-level. A meta-matrix is top-level only when its
		// dynamic network is just emulating a single meta-matrix.
		if (element instanceof DynamicMetaNetwork) {
			return false;
		} else if (element instanceof DeltaMetaNetwork) {
			return true;
		} else if (element instanceof MetaMatrix) {
			return !((MetaMatrix)element).getDynamicMetaMatrix().isMetaMatrixEmulation();
		}

		// Any other element type counts as embedded.
		return true;
	}

	/**
	 * Returns true if the given element has a top-level structure,
	 * such as a dynamic meta-network or a
	 * true meta-matrix.
	 *
	 * @param element
	 * @return true if the given element has a top-level structure.
	 * @see #isEmbedded(IDynamicMetaNetworkElement)
	 */
	public static boolean isTopLevel(IDynamicMetaNetworkElement element) {
		return !isEmbedded(element);
	}

	/**
	 * Returns true if all elements in the given list of
	 * meta-network elements are considered embedded structures
	 * that cannot be saved by the normal save/selection mechanisms.
	 *
	 * @param elements The elements or element to check.
	 * @return true if all elements in the given list of
	 * meta-network elements are considered embedded.
	 * @see #isEmbedded(IDynamicMetaNetworkElement)
	 */
	public static boolean areAllEmbedded(final Collection<IDynamicMetaNetworkElement> elements) {
		// An empty collection returns true.
		for (IDynamicMetaNetworkElement element : elements) {
			if (!isEmbedded(element)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Prompts the user for a folder and then saves each of the embedded elements
	 * to a separate file in the given folder. An embedded element is the kind
	 * that would not be saved by the normal save mechanisms, such as delta-metanetworks
	 * and dynamic meta-network elements.
	 *
	 * @param oraFrame Top-level window
	 * @param elements The element or elements to save. Only those that represent embedded
	 * structures that cannot be saved by the normal save/selection mechanisms will be saved.
	 */
	public static void saveEmbeddedToSeparateFiles(final OraController oraController, final Window oraFrame, final Collection<IDynamicMetaNetworkElement> elements) {
		// The collection may hold top-level elements too. They are skipped, and only embedded ones
		// get files.
		CasosFolderChooser chooser = new CasosFolderChooser(oraController.getPreferencesModel());
		int status = chooser.showSaveDialog(oraFrame);
		if (status != CasosFileChooser.APPROVE_OPTION) {
			return;
		}

		File folder = chooser.getSelectedFolder();
		if (folder == null) {
			return;
		}

		String folderName = folder.getPath();
		String extension = ".xml";
		int numSaved = 0;
		Selection lastSelection = null;
		for (IDynamicMetaNetworkElement element : elements) {
			if (!isEmbedded(element)) {
				continue;
			}

			String filename = "";
			try {
				// Check existing file
				filename = folderName + OraConstants.FILE_SEPARATOR + getAutoFilename(element) + extension;
				File file = new File(filename);
				// Once "Overwrite All" is chosen, no further prompts appear. For a file that does
				// not exist, the selection becomes null, so the next existing file prompts again.
				if (lastSelection != Selection.OVERWRITE_ALL) {
					lastSelection = checkOverwrite(oraFrame, file);
					if (lastSelection == Selection.CANCEL) {
						break;
					}
				}
				saveElement(element, file);
				numSaved++;
			} catch (Exception e) {
				// Any answer other than No, including closing the dialog, carries on with the
				// remaining items.
				if (JOptionPane.showConfirmDialog(oraFrame, "<html>There was an unexpected error while trying to save file:<br><br>" + e.getMessage() + "<br><br>Do you want to save the remaining items?", "Save Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.NO_OPTION) {
					continue;
				}
				break;
			}
		}

		// Nothing is reported when no file was saved, including after a cancel on the first
		// prompt.
		if (numSaved > 0) {
			JOptionPane.showMessageDialog(oraFrame, (numSaved == 1 ? "<html>One item was successfully saved." : "<html>" + numSaved + " items were successfully saved."), "Success", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Prompts the user for a file and then saves the given
	 * embedded element into that file. An embedded element is the kind
	 * that would not be saved by the normal save mechanisms, such as delta-metanetworks
	 * and dynamic meta-network elements.
	 *
	 * @param oraFrame Top-level window
	 * @param element The element to save.
	 */
	public static void saveEmbeddedToSeparateFile(final OraController oraController, final Window oraFrame, final IDynamicMetaNetworkElement element) {
		CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
		int status = chooser.showSaveDialog(oraFrame);
		if (status != CasosFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = chooser.getSelectedFile();
		if (file == null) {
			return;
		}

		// If no extension was given, add the default
		String filename = file.getAbsolutePath();
		// The extension is only added when none is present. An existing, different extension is
		// kept.
		if (FileUtils.getExtension(filename, false).isEmpty()) {
			file = new File(filename + ".xml");
		}

		// A top-level element is silently not saved, even after the user has picked a file.
		if (isEmbedded(element)) {
			try {
				// Check existing file
				boolean save = true;
				if (file.exists()) {
					save = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(oraFrame, "<html>The file already exists.<br><br>Do you want to overwrite the file?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE));
				}

				// Save meta-matrix
				if (save) {
					saveElement(element, file);
					// Only reached after saveElement returns without throwing.
					JOptionPane.showMessageDialog(oraFrame, "The item was succesfully saved.", "Success", JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(oraFrame, "<html>There was an unexpected error while saving the file:<br><br>" + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Saves the given meta-network element to the given filename, regardless of whether
	 * it is embedded or not. This is usually called after the user has already
	 * confirmed the overwrite.
	 *
	 * @param element Element to save. Only meta-matrices and delta-networks are written;
	 * for any other element, this does nothing.
	 * @param file Filename to save the element to.
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	private static void saveElement(final IDynamicMetaNetworkElement element, File file) throws IOException, XMLStreamException  {
		if (element instanceof MetaMatrix) {
			((MetaMatrix)element).writeToFile(file);
		} else if (element instanceof DeltaMetaNetwork) {
			// Write a keyframe copy of the delta-network
			MetaMatrix copy = DatasetController.createKeyframeCopy((DeltaMetaNetwork)element);
			copy.writeToFile(file);
		}
	}

	/**
	 * Checks whether the given file already exists in the file system and, if so, prompts
	 * the user whether or not to overwrite the file.
	 *
	 * @param oraFrame The top-level window.
	 * @param file The file to overwrite.
	 * @return the user's selection, or null if the file does not exist.
	 */
	private static Selection checkOverwrite(final Window oraFrame, File file) {
		if (file.exists()) {
			OverwritePrompt overwritePrompt = new OverwritePrompt(oraFrame);
			overwritePrompt.setVisible(file);
			// Closing the prompt without pressing a button counts as Cancel.
			return overwritePrompt.getSelection();
		}

		return null;	// File does not exist
	}

	/**
	 * Show a DynetML file chooser prompting the user for a filename.
	 *
	 * @return The selected file or null if canceled.
	 */
	public static File showDynetmlFileChooser(final OraController oraController, final String title, final Window oraFrame) {
		CasosFileChooser dialog = new CasosFileChooser(oraController.getPreferencesModel());
		dialog.setDialogTitle(title);

		dialog.addChoosableFileFilter(OraFileFormat.DYNETML.getFileFilter());
		dialog.setAcceptAllFileFilterUsed(false);

		// Only the Cancel result returns null. An error or a closed dialog still returns the
		// selection.
		if (dialog.showSaveDialog(oraFrame) == JFileChooser.CANCEL_OPTION) {
			return null;
		}

		return dialog.getSelectedFile();
	}

	/**
	 * Returns an automatically generated filename for those elements that do not
	 * have one, such as embedded elements of dynamic meta-networks.
	 */
	public static String getAutoFilename(final IDynamicMetaNetworkElement element) {
		// Assumes the owner is a DynamicMetaNetwork. The cast fails otherwise.
		DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork)element.getDynamicMetaNetwork();
		return FileUtils.replaceIllegalChars(dynamicMetaNetwork.getId() + "-" + element.getId(), '-');
	}

	/**
	 * This saves a file without prompting the user for a filename. Most calls to this
	 * method will come after some user interface prompting has already taken place.
	 * The first method call is:
	 * <br>
	 * {@link #promptSave(OraController, DynamicMetaNetwork)}
	 * <br>
	 * Following a call to that method, {@link #save(OraController, DynamicMetaNetwork, SaveInfo, boolean)}
	 * is then called.
	 *
	 * @param oraController The instance of {@link OraController}
	 * @param metaNetwork The meta-network to save
	 * @param file The file to be saved
	 * @param fileFormat The file format to save
	 * @return true if the file was saved; otherwise false.
	 */
	public static boolean saveFile(final OraController oraController, final DynamicMetaNetwork metaNetwork, final File file, OraFileFormat fileFormat) {
		boolean saved = false;

		OraFrame oraFrame = oraController.getOraFrame();

		// When no format is given, it is deduced from the file name. If that fails, the user sees
		// an error and nothing is written.
		if (fileFormat == null) {
			fileFormat = OraFileFormat.getFormatForFile(file.getName());
			if (fileFormat == null) {
				JOptionPane.showMessageDialog(oraFrame, "<html>Could not deduce format for file.", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		try {
			BusyCursor.set(oraFrame);
			// KML export writes only the current meta-matrix and leaves the network's filename and
			// dirty state untouched.
			if (fileFormat == OraFileFormat.GOOGLE_EARTH_MAPS) {
				KMLWriter.metaMatrixToKml(metaNetwork.getMetaMatrix(), file.getAbsolutePath());
			} else {
				// Default to DynetML
				DynamicMetaMatrixWriter.toDynetML(metaNetwork, file);
				// Runs after the file is written, using its final location, and before the dirty
				// bit is cleared, since it records the image folder on the meta-network.
				MetaMatrixWriter.relocateImages(file, metaNetwork);
				// The filename is set before the dirty bit is cleared, so the save menu state
				// reflects the saved file.
				metaNetwork.setFilename(file.getAbsolutePath());	// Update meta-network filename
				metaNetwork.clearDirtyBit();
				oraFrame.getMenuManager().enableSaveMenuByDirtyBit(metaNetwork);
			}

			saved = true;
		} catch (Throwable e) {
			// Show error
			JOptionPane.showMessageDialog(oraFrame, "<html>Error writing the file:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} finally {
			// The busy cursor is cleared on both success and failure.
			BusyCursor.clear(oraFrame);
		}

		return saved;
	}

	/**
	 * Saves the meta-network to its own filename, using the file format deduced
	 * from that filename, without prompting the user for a filename.
	 *
	 * @param oraController The instance of {@link OraController}
	 * @param metaNetwork The meta-network to save
	 * @return true if the file was saved; otherwise false.
	 */
	public static boolean saveFile(final OraController oraController, final DynamicMetaNetwork metaNetwork) {
		String filename = metaNetwork.getFilename();
		if (StringUtils.isEmpty(filename)) {
			JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>Meta-network does not have a filename:<br>" + metaNetwork.getId(), "Missing Filename", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		OraFileFormat fileFormat = OraFileFormat.getFormatForFile(filename);
		if (fileFormat == null) {
			JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>Could not deduce a file format from filename:<br>" + filename, "Unrecognized File Format", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Passes the deduced format so the overload does not deduce it a second time.
		return saveFile(oraController, metaNetwork, new File(filename), fileFormat);
	}

	/**
	 * Prompts the user for whether to continue saving other meta-networks.
	 *
	 * @param oraController The instance of {@link OraController}
	 * @return true if the user pressed yes, meaning to continue saving; otherwise false.
	 */
	public static boolean promptContinueSaving(final OraController oraController) {
		return (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(oraController.getOraFrame(), "Do wish to continue saving other meta-networks?", "Continue", JOptionPane.YES_NO_OPTION));
	}

	/**
	 * Represents a response of whether a file was saved and/or canceled
	 */
	public static class SaveInfo {
		public boolean success = false;		// Was save successful?
		public boolean canceled = false;		// True if the user canceled the file chooser
		public File file;					// The file to save
		public OraFileFormat fileFormat;	// The format to save the file as

	};

	/**
	 * Prompts the user for a filename and returns the result. This does not save, it only gets the
	 * filename. To save, call {@link #save(OraController, DynamicMetaNetwork, SaveInfo, boolean)}
	 */
	public static SaveInfo promptSave(final OraController oraController, final DynamicMetaNetwork metaNetwork) {
		SaveInfo saveInfo = new SaveInfo();

		String filename = metaNetwork.getFilename();
		if (StringUtils.isEmpty(filename)) {
			// With no filename yet, the network id is used, with illegal characters replaced by
			// underscores.
			filename = FileUtils.replaceIllegalChars(metaNetwork.getId(), '_');
		}

		saveInfo.file = new File(filename);
		saveInfo.fileFormat = OraFileFormat.DYNETML;
		CasosFileChooser fileDialog = new CasosFileChooser(oraController.getPreferencesModel());
		fileDialog.setDialogTitle("Save Meta-Network " + metaNetwork.getId());

		fileDialog.addChoosableFileFilter(OraFileFormat.DYNETML.getFileFilter());
		fileDialog.setAcceptAllFileFilterUsed(false);
		fileDialog.setSelectedFile(new File(filename));

		// Enable KML filter for geospatial meta-networks
		if (metaNetwork.isMetaMatrixEmulation() && (OraGIS.isGISMetaMatrix(metaNetwork.getMetaMatrix())) && OraConstants.ALLOW_KML_EXPORT) {
			fileDialog.addChoosableFileFilter(OraFileFormat.GOOGLE_EARTH_MAPS.getFileFilter());
		}

		// Select the DynetML filter by default
		fileDialog.setFileFilter(OraFileFormat.DYNETML.getFileFilter());

		if (fileDialog.showSaveDialog(oraController.getOraFrame()) == JFileChooser.CANCEL_OPTION) {
			saveInfo.canceled = true;
			return saveInfo;
		}

		saveInfo.file = fileDialog.getSelectedFile();
		// Any filter other than DynetML is taken to mean KML, which is the only other filter that
		// can be added.
		saveInfo.fileFormat = (fileDialog.getFileFilter() == OraFileFormat.DYNETML.getFileFilter()) ? OraFileFormat.DYNETML : OraFileFormat.GOOGLE_EARTH_MAPS;

		// Check that the file has a proper extension, if not, replace it
		if (!saveInfo.fileFormat.isValidExtension(saveInfo.file.getName())) {
			// Replaces a wrong extension with the format's first extension, and this happens
			// before the existence check so the final name is the one tested.
			saveInfo.file = new File(FileUtils.getPathReplaceExtension(saveInfo.file.getAbsolutePath(), saveInfo.fileFormat.getExtensions()[0]));
		}

		// Check if file exists
		if (saveInfo.file.exists()) {
			int ret = JOptionPane.showConfirmDialog(oraController.getOraFrame(), "Do you want to overwrite the file?", "Save Meta-Network " + metaNetwork.getId(), JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) {
				// Declining the overwrite returns with success false and canceled false, unlike a
				// chooser cancel.
				return saveInfo;
			}
		}

		saveInfo.success = true;
		return saveInfo;
	}

	/**
	 * Save the data to the file given by the SaveInfo structure. This assumes that
	 * a call to {@link #promptSave(OraController, DynamicMetaNetwork)} has already occurred,
	 * generally returning back the SaveInfo argument.
	 *
	 * @param oraController The instance of {@link OraController}
	 * @param metaNetwork The meta-network to save
	 * @param saveInfo The file to save and the format.
	 * @param showMessages If true, message that file was saved is shown to the user.
	 * @return The save information about whether save was successful or canceled
	 */
	public static SaveInfo save(final OraController oraController, final DynamicMetaNetwork metaNetwork, final SaveInfo saveInfo, final boolean showMessages) {
		// Sets success from the outcome of this save, replacing any value set by promptSave.
		saveInfo.success = saveFile(oraController, metaNetwork, saveInfo.file, saveInfo.fileFormat);
		if (saveInfo.success) {

			if (showMessages) {
				JOptionPane.showMessageDialog(oraController.getOraFrame(), "File saved: " + saveInfo.file, "File Saved", JOptionPane.INFORMATION_MESSAGE);
			}
		}

		return saveInfo;
	}

	/**
	 * Simple file filter that accepts directories and files with a given suffix.
	 */
	public static class GraphFileFilter extends FileFilter {
		String suffix;
		String description;

		/**
		 * Instantiate a file filter to be used by the JFileChooser.
		 *
		 * @param suffix The file suffix for the filter.
		 * @param description The description of the file
		 */
		public GraphFileFilter(String suffix, String description) {
			this.suffix = suffix;
			this.description = description;
		}

		@Override
		public boolean accept(File file) {
			// Directories are always accepted so the chooser can still navigate into them.
			if (file.isDirectory()) {
				return true;
			} else {
				String filename = file.getName();
				// The suffix match is case-sensitive.
				return (filename.endsWith(suffix));
			}
		};

		@Override
		public String getDescription() {
			return description;
		}
	}
}
