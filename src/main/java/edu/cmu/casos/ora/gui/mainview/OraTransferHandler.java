package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts only dropped file lists. If the first file is DyNetML, all dropped files load as
 * meta-networks; otherwise the import wizard opens.
 */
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
		// The drop location is shown for any drop, even one refused below.
		if (support.isDrop()) {
			support.setShowDropLocation(true);
		}

		if (!support.isDataFlavorSupported(DATA_FLAVOR)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;

		//fetch the file list (java paths for os specifics)
		try {
			handleDropList((List<File>) support.getTransferable()
					.getTransferData(DATA_FLAVOR));
			return true;
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Handles the drop of a list of filepaths
	 * @param filePaths a list of filepaths
	 */
	private void handleDropList(List<File> filePaths) {
		// An empty list is accepted but does nothing.
		if (filePaths.isEmpty()){
			return;
		}

		// Handle a list of file paths
		OraFileFormat format = OraFileFormat.getFormatForFile(filePaths.get(0).getAbsolutePath());

		if (format == OraFileFormat.DYNETML) {
			controller.getDatasetController().loadMetaNetworksWithLargeDataPrompt(filePaths);
		} else {
			//launch data import wizard
			controller.dataImportWizardMenu();
		}
	}



}
