/*
 * Maps a file or a format value to a new GraphImporter for that format. The filename overload
 * resolves the format through OraFileFormats and then hands it to the format overload, which picks
 * one importer class per recognised format and raises IOException for any other.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.importdatawizard.PajekImporter;

import java.io.IOException;

public class GraphImporterFactory {
    public static GraphImporter createGraphImporter(String filename) throws IOException {
        // A null format means no format matched the file, and this is reported as an IOException
        // instead of being passed on to the format overload.
        OraFileFormats format = OraFileFormats.getFormatForFile(filename);
        if (format == null) {
            throw new IOException("Could not determine the format for file: " + filename);
        }
        return createGraphImporter(format);
    }

    /**
     * Each call returns a new importer instance. Formats outside the six branches end in an
     * IOException that names the format's tag.
     */
    public static GraphImporter createGraphImporter(OraFileFormats format) throws IOException {
        GraphImporter result = null;

        if (format == OraFileFormats.DYNETML_FORMAT) {
            result = new GraphImporterDynetML();
        }
        else if (format == OraFileFormats.GRAPHML_FORMAT) {
            result = new GraphImporterGraphML();
        }
        else if (format == OraFileFormats.PAJEK_FORMAT) {
            result = new PajekImporter();
        }
        else if (format == OraFileFormats.GMU_PYTHIA_FORMAT) {
        	result = new GraphImporterGMU();        	
        }
        else if (format == OraFileFormats.GMU_CAESAR_FORMAT) {
        	result = new GraphImporterCaesar();        	
        }
        else if (format == OraFileFormats.CMAP_TOOLS) {
        	result = new GraphImporterCmapTools();        	
        }
        else {
        	throw new IOException("Unrecognized GraphImporter format: " + format.getTagName());
        }



        return result;
    }
}
