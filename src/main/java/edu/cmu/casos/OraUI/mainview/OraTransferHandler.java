/*
 * Accepts file lists dropped or pasted onto the main view and routes them to the controller.
 * canImport accepts only the platform file-list flavor, and importData extracts the list and
 * passes it to handleDropList. There, the format of the first file decides whether the files are
 * loaded as meta-networks or the import wizard is opened.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;

public class OraTransferHandler extends TransferHandler {

	/**
	 * The data flavor for java os-specific file paths
	 */
	public static final DataFlavor DATA_FLAVOR = DataFlavor.javaFileListFlavor;

	protected final OraController controller;

	public OraTransferHandler(OraController controller) {
		this.controller = controller;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (support.isDrop()) {
			// The drop location is shown only for drag-and-drop, not for paste.
			support.setShowDropLocation(true);
		}
		return support.isDataFlavorSupported(DATA_FLAVOR);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;

		try {
			// Data in the file-list flavor is a List of File, which is why the cast is made.
			handleDropList((List<File>) support.getTransferable().getTransferData(DATA_FLAVOR));
			return true;
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Flavor and I/O failures are printed and reported as a failed import.
		return false;
	}

	private void handleDropList(List<File> filePaths) {
		if (filePaths.isEmpty()) {
			return;
		}

		// Only the first file's format is checked. If it is DyNetML, the whole list is loaded;
		// otherwise the wizard opens and the dropped files are not passed to it.
		if (OraFileFormats.getFormatForFile(filePaths.get(0).getAbsolutePath()) == OraFileFormats.DYNETML_FORMAT) {
			controller.getDatasetController().loadMetaNetworks(filePaths);
		} else {
			controller.dataImportWizardMenu();
		}
	}
}
