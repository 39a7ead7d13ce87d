package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.parsers.c3trace.C3TraceToMetaMatrix;

/**
 * C3Trace imports. Accepts a list of files and adds one meta matrix
 * per file to the results.
 */
public class GraphImporterC3Trace extends GraphImporter {

	@Override
	public void read(String... fileNames) throws Exception {
		
		// Clear any previous results
		clearResults();
		
		C3TraceToMetaMatrix parser = new C3TraceToMetaMatrix();
		// Results keep the order of fileNames, one per file. One parser instance serves every
		// file, and cancel is not checked.
		for (String fileName : fileNames) {
			addResult(parser.parse(fileName));
		}
	}

}
