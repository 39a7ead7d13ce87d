package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.OraUI.OraFileFormats;

import java.io.IOException;

/**
 * GraphImporterFactory has a single purpose
 * 
 *   * create different types of GraphImporter instances.
 * 
 * GraphImporter is the base class for parsing different file
 * formats. For example for GraphML format, a GraphImporterGraphML
 * instance is created which parses GraphML formatted files.
 * 
 * @see GraphImporter
 */
public class GraphImporterFactory
{

   /**
    * Create a GraphImporter which can handle the format of the
    * given file, as determined by OraFileFormats.getFormatForFile().
    * 
    * @param fileName Name of file to choose an importer
    * which can read that file type.
    * @return GraphImporter which can handle parsing
    * fileName
    */
   public static GraphImporter createGraphImporter(String fileName) throws IOException 
   {
	  // Format is decided by OraFileFormats from the file name; a null result means unknown and is
	  // reported as an IOException.
	  OraFileFormats formatForFile = OraFileFormats.getFormatForFile(fileName);
	  if( formatForFile == null ) {
		 throw new IOException("Could not determine the format for file: " + fileName);
	  }
	  return createGraphImporter(formatForFile);
   }

   public static GraphImporter createGraphImporter(OraFileFormats format) throws IOException {
	  GraphImporter importer = null;

	  // Formats not listed here, including a null format, end in the exception below; a null
	  // format fails with a NullPointerException at getTagName().
	  if (format == OraFileFormats.DYNETML_FORMAT) {
		 importer = new GraphImporterDynetML();
	  } else if (format == OraFileFormats.GRAPHML_FORMAT) {
		 importer = new GraphImporterGraphML();
	  }  else if (format == OraFileFormats.PAJEK_FORMAT) {
		 importer = new GraphImporterPajek();
	  } else if (format == OraFileFormats.GMU_PYTHIA_FORMAT) {
		 importer = new GraphImporterGMU();
	  } else if (format == OraFileFormats.GMU_CAESAR_FORMAT) {
		 importer = new GraphImporterCaesar();
	  } else if (format == OraFileFormats.CMAP_TOOLS) {
	     importer = new GraphImporterCmapTools();
	  }
	  else {
		 throw new IOException("Unrecognized GraphImporter format: " + format.getTagName() );
	  }

	  return importer;
   }

}
