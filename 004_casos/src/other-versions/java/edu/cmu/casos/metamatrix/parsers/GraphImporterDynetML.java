package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.parsers.DynetmlToDynamicMetaMatrixHandler;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * <pre>
 * Class for importing DyNetML data files and converting them to a MetaMatrix.
 * Instead of dealing with files there is also a mode that takes strings as
 * input rather than files.
 * 
 * This file can be used as follows: 
 * 
 * 1. For reading from a file 
 *    GraphImporterDynetML graphImporter = new GraphImporterDynetML(); 
 *    String filename =...; 
 *    graphImporter.read(filename);
 * 
 * 2. Synchronously read from a string 
 *    GraphImporterDynetML
 *    graphImporter = new GraphImporterDynetML(); 
 *    String xml = ...; 
 *    MetaMatrix mm = graphImporter.readString(xml);
 *    
 * </pre>
 */
public class GraphImporterDynetML extends GraphImporterXML {

	private MetaMatrix inputMetaMatrix;
  private DynetmlToDynamicMetaMatrixHandler dynetmlHandler;
	
	/**
	 * Only reaches the handler of the file most recently started by read.
	 */
	public void cancel() {
    if (dynetmlHandler != null) {
      dynetmlHandler.cancel();
    }
  }


	public void read(String... files) throws Exception {
    clearResults();
    for (String fileName : files) {
      readFile(fileName);
    }
	}

  private void readFile(String fileName) throws Exception{

    // A new handler per file; the field is kept so that cancel() can reach the parse in progress.
    dynetmlHandler = createDynetmlHandler(fileName);
    dynetmlHandler.addMetaMatrix(inputMetaMatrix);
    try {
      doParsing(fileName, dynetmlHandler);
    } finally {
      // Runs even when parsing throws, so whatever was loaded is still added as a result before
      // the exception propagates.
      final DynamicMetaNetwork mm = dynetmlHandler.getDynamicMetaMatrix();
      mm.setEnableEvents(true);

      // MetaMatrix emulation is kept only for exactly one keyframe and no deltas. Two keyframes,
      // or any delta, turn it off.
      if (mm.getKeyframeCount() != 1 || mm.getDeltaCount() > 0) {
        mm.setMetaMatrixEmulation(false);
      }
      addResult(mm);
    }
  }

  /**
	 * @throws Exception
	 *           - if the parsing fails.
	 */
	public MetaMatrix readString(String xmlStringArg) throws Exception  {

		// An empty file name is used, since the input comes from a string rather than a file.
		final DyNetMLToMetaMatrixHandler handler = createDynetmlHandler("");
		doParsing(new InputSource(new StringReader(xmlStringArg)), handler, new ErrorProcessor());

		//In order to make quick parse not present dynametanetwork object we return the metamatrix that was parsed
		if(handler.getMetaMatrixList().size() == 0 ){
			return handler.currentMetaMatrix;
		}
		
		// Only the first parsed MetaMatrix is returned; any further ones are dropped.
		return (MetaMatrix) handler.getMetaMatrixList().get(0);
		
	}

  /**
   * Copies this importer's load options onto the new handler, so file and string reads honour the
   * same settings.
   */
  private DynetmlToDynamicMetaMatrixHandler createDynetmlHandler(String filename) {

    DynetmlToDynamicMetaMatrixHandler handler = new DynetmlToDynamicMetaMatrixHandler(filename);
    handler.setHeadersOnly(isHeadersOnly());
    handler.setLoadSources(isLoadSources());
    handler.setLoadEdgeProperties(isLoadEdgeProperties());
    handler.setLoadNodeProperties(isLoadNodeProperties());
    handler.setLoadNetworks(isLoadNetworks());
    
    return handler;
  }


}
