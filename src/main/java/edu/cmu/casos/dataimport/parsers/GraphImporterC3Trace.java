package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.c3trace.C3TraceToMetaMatrix;

/**
 * Reads C3Trace files, one MetaMatrix per file, in the order given.
 */
public class GraphImporterC3Trace extends AbstractGraphImporter  {

	/**
	 * Converts each C3Trace file into a MetaMatrix object, using one parser
	 * for all files.
	 */
	@Override
	public void read(String... fileNames) throws Exception {
		clearResults();
		// A single parser is reused for every file in this call.
		C3TraceToMetaMatrix c3TraceToMetaMatrix = new C3TraceToMetaMatrix();
		for (String fileName: fileNames) {
			addResult(c3TraceToMetaMatrix.parse(fileName));
		}
	}
}
