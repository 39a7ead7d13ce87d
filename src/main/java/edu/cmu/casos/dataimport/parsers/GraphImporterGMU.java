package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.CharArrayWriter;

public class GraphImporterGMU extends AbstractGraphImporterXML {

	protected CharArrayWriter buffer = new CharArrayWriter();

	public GraphImporterGMU() {
	}

	/**
	 * Static helper to convert a GMU file to a Meta-Matrix.
	 * @param filename The GMU filename to open.
	 * @return Meta-Matrix
	 */
	public static MetaMatrix ConvertGMUfileToMetaMatrix(String filename) {
	    // A new importer is made on each call, so this static helper shares no state with the
	    // caller's instance.
	    return new GraphImporterGMU().convertToMetaMatrix(filename);
    }


	/**
	 * Convert a filename to a Meta-Matrix
	 * @param filename GMU filename
	 * @return MetaMatrix, an empty one if the handler produced none.
	 */
	MetaMatrix convertToMetaMatrix(String filename) {
		GMUHandler gmuHandler = new GMUHandler( this, filename );
		doParsing( filename, gmuHandler );


		MetaMatrix metaMatrix = gmuHandler.getMetaMatrix();
		// A missing result becomes an empty MetaMatrix, so read() never adds null.
		if ( metaMatrix == null) {
		    metaMatrix = new MetaMatrix();
        }

		return metaMatrix;

	}

	/** Convert filenames to Organizations, added to results.
	 * @param filenames Filenames in GMU format
	 * @throws Exception Any conversion problem.
	 */
	@Override
	public void read(String... filenames) throws Exception {
		clearResults();
		for ( String filename : filenames) {
			// Each file is parsed by a separate importer through the static helper, not by this
			// instance.
			MetaMatrix metaMatrix = ConvertGMUfileToMetaMatrix( filename );
			addResult( metaMatrix );
		}

	}

}
