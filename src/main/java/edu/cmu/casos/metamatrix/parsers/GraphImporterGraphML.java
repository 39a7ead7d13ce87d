package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.MetaMatrix;

/**
 * Handles parsing a GraphML formatted file, converting the data into an 
 * edu.cmu.casos.metamatrix.MetaMatrix object.
 * 
 * @see GraphImporterXML
 */
public class GraphImporterGraphML 
extends GraphImporterXML
{

   /**
    * Parses the file with a GraphMLToOrganizationHandler and returns
    * the resulting organization.
	 *
	 * @param fileName Name of file to import.
	 */
	private MetaMatrix convertToOrganization( String fileName )
	{
        // The handler is given this importer as well as the file name.
        GraphMLToOrganizationHandler handler = new GraphMLToOrganizationHandler(this,fileName);
		doParsing( fileName, handler );
		return handler.getOrganization();
	}

	/**
	 * Parses each GraphML file and adds its organization to the results.
	 */
	@Override
	public void read(String... files) {
		// Previous results are discarded; each file adds one organization, in argument order.
		clearResults();
		for( String f : files ) {
			addResult( convertToOrganization(f) );
		}
	}

}
