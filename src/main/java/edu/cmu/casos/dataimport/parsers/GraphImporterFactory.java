/*
 * Chooses an importer for a graph file. The filename overload asks OraFileFormat to detect the
 * format and throws an IOException when it finds none, then hands off to the format overload,
 * which maps each supported format to a new importer instance of the matching class.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.OraFileFormat;

import java.io.IOException;

public class GraphImporterFactory {

	public static AbstractImporter<DynamicMetaNetwork> createGraphImporter(String filename) throws IOException {
    	//guess it!
    	OraFileFormat fileFormat = OraFileFormat.getFormatForFile(filename);
    	if(fileFormat == null) {
    		throw new IOException("Could not determine the format for file: " + filename);
    	}
    	
    	return createGraphImporter(fileFormat);
    }
	
	public static AbstractImporter<DynamicMetaNetwork> createGraphImporter(OraFileFormat fileFormat) throws IOException {
		AbstractImporter importer = null;
        if(fileFormat == OraFileFormat.DYNETML)
            importer = new GraphImporterDynetml();
        else if(fileFormat == OraFileFormat.GRAPHML)
            importer = new GraphImporterGraphML();
        else if(fileFormat == OraFileFormat.PAJEK)
            importer = new GraphImporterPajek();
        else if(fileFormat == OraFileFormat.GMU_PYTHIA)
            importer = new GraphImporterGMU();
        else if(fileFormat == OraFileFormat.GMU_CAESAR)
            importer = new GraphImporterCaesar();
        else if(fileFormat == OraFileFormat.CMAP_TOOLS)
            importer = new GraphImporterCmapTools();
        else
            throw new IOException("Unrecognized GraphImporter format: " + fileFormat.getTagName());
        
        
        return importer;
	}
}
