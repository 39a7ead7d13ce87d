/*
 * Turns a DyNetML file into a JUNG graph by parsing it with a DynetmlToJungHandler instead of the
 * parent's meta-network handler. The two static entry points differ only in the starting graph:
 * convert passes null, append passes the caller's graph g to the handler. Both pass the network
 * number, date and three extra filenames straight through; the frame and measures model are not
 * forwarded.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.dynetml.DynetmlToJungHandler;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.uci.ics.jung.graph.Graph;

import javax.swing.JFrame;

public class GraphImporterJUNG extends GraphImporterDynetml{

	public GraphImporterJUNG() {
		super();
	}
	
	public static Graph convertDyNetMLFileToJungGraph(String filename, String netNumString, String inputDate, String adagFilename,String adjFilename, String attrFilename, JFrame parentFrame, 
									 OraMeasuresModel measuresModel) throws Exception {
		GraphImporterJUNG converter = new GraphImporterJUNG();
		
		return converter.convertToJungGraph(filename,netNumString,inputDate,adagFilename,adjFilename,attrFilename, null);
	}
	
	public static Graph appendDyNetMLFileToJungGraph(String filename, String netNumString, String inputDate, String adagFilename,String adjFilename, String attrFilename, Graph g,JFrame parentFrame, 
			 OraMeasuresModel measuresModel) throws Exception {
			GraphImporterJUNG converter = new GraphImporterJUNG();

			return converter.convertToJungGraph(filename,netNumString,inputDate,adagFilename,adjFilename,attrFilename, g);
			}
	
	private Graph convertToJungGraph(String inputDyNetMLFilename, String netNumString, String inputDate, String adagFilename,String adjFilename, String attrFilename, Graph g) throws Exception {
		DynetmlToJungHandler dh = new DynetmlToJungHandler(this,inputDyNetMLFilename,netNumString,inputDate,adagFilename,adjFilename,attrFilename, g );
		// doParsing is inherited from the XML importer base, and the handler's graph is read only
		// after it returns.
		doParsing( inputDyNetMLFilename, dh );
		return dh.getGraph();
	}
	

}
