/*
 * Reads GraphML files into MetaMatrix results, parsing each file with its own handler and adding
 * that handler's organization as one result per file, in the order given.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.CharArrayWriter;

public class GraphImporterGraphML extends GraphImporterXML {
  protected CharArrayWriter 	buffer = new CharArrayWriter();
	
	
	private MetaMatrix convertToOrganization(String inputFile) {
		GraphMLToOrganizationHandler handler = new GraphMLToOrganizationHandler(this, inputFile);
		doParsing(inputFile, handler);
		return handler.getOrganization();
	}

	@Override
	public void read(String ... files ) {
    clearResults();

    for (String file : files) {
			addResult(convertToOrganization(file));
		}
	}
}
