/*
 * Reads GMU-format files into MetaMatrix results. read clears earlier results, then converts each
 * file through a new importer and a GMUHandler, adding one MetaMatrix per file.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.CharArrayWriter;

/**
 * The GraphImporterGMU class is used to read conceptual knowledge graphs in the GMU format.
 * 
 */
public class GraphImporterGMU extends GraphImporterXML {
  protected CharArrayWriter 	buffer = new CharArrayWriter();
	
	/**
	 * Builds its own importer, so this static helper can be called without an existing instance.
	 */
	public static MetaMatrix ConvertGMUfileToMetaMatrix(String inputFile) {
		GraphImporterGMU parser = new GraphImporterGMU();
		return parser.convertToMetaMatrix(inputFile);
	}

	MetaMatrix convertToMetaMatrix(String inputFile) {
		GMUHandler handler = new GMUHandler(this, inputFile);
		doParsing(inputFile, handler);

		MetaMatrix result = handler.getMetaMatrix();

		// A null handler result becomes an empty MetaMatrix, so every file still yields one
		// result.
		if (result == null) {
			result = new MetaMatrix();
		}

		return result;
	}

	@Override
	public void read(String ... files ) throws Exception {
		clearResults();

		for (String file : files) {
			addResult(ConvertGMUfileToMetaMatrix(file));
		}

	}
}
