package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.caesar.importcae.ImportCAESARFile;

/**
 * This is a GUI utility for converting CAESAR files into MetaMatrix objects.
 * <p>
 * See the parent class {@link AbstractGraphImporter} for more details regarding
 * the GUI utility style used here.
 * 
 * @see AbstractGraphImporter
 */
public class GraphImporterCaesar extends AbstractGraphImporter {

	/**
	 * Reads in one or multiple CAESAR files. Each file is converted into a
	 * MetaMatrix. This method cannot be interrupted by {@link #cancel()}
	 * 
	 * @param fileNames
	 *            the CAESAR file names
	 * 
	 * @throws Exception
	 */
	@Override
	public void read(String... fileNames) throws Exception {
		// Results from an earlier call are dropped first. Each file gives one result, in the order
		// given.
		clearResults();
		for (String fileName : fileNames) {
			addResult(ImportCAESARFile.convertCAESARtoORA(fileName));
		}
	}

}
