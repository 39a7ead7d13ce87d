/*
 * Turns a DyNetML file into a JUNG graph through a DyNetMLToJungHandler. Both static entry points
 * create a new importer and pass the file name and display options to one private method. That
 * method parses the file with the handler and returns the handler's graph. The convert entry point
 * starts from no graph, while the append entry point passes its existing graph to the handler.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.uci.ics.jung.graph.Graph;

import javax.swing.JFrame;

/**
 * Imports DyNetML files directly into JUNG graphs.
 */
public class GraphImporterJUNG extends GraphImporterDynetML  {

  //Used for conversion of a dynetml file into a jung direct without creating a dynametanetwork
  public static Graph convertDyNetMLFileToJungGraph(String filename,
				String nodeSetClass,
				String agent,
				String agentShape,
				String isolates,
        String relativeSize,
				JFrame frame,
				OraMeasuresModel appModel)
				throws Exception
	{
	    // Passes null as the starting graph, where the append entry point passes its graph
	    // argument.
	    GraphImporterJUNG graphImporter = new GraphImporterJUNG();
	        return graphImporter.convertToJungGraph(filename,
	        					nodeSetClass,
	        					agent,
	        					agentShape,
	        					isolates,
                                relativeSize,
	        					null);
	}

  //Appending a dynetml file to an existing jung graph object.
  public static Graph appendDyNetMLFileToJungGraph(String filename,
          				String nodeSetClass,
        					String agent,
        					String agentShape,
        					String isolates,
                  String relativeSize,
                  Graph graph,
        					JFrame frame,
        					OraMeasuresModel appModel)
        					throws Exception
     {
        GraphImporterJUNG importer = new GraphImporterJUNG();
        return importer.convertToJungGraph(  filename,
                            								nodeSetClass,
                            								agent,
                                            agentShape,
                            								isolates,
                                            relativeSize,
                            								graph);
     }




  /**
   * The handler receives the importer, the file name, the option strings and the starting graph.
   * The result is read from the handler after doParsing returns.
   */
  private Graph convertToJungGraph(String filename,
                                   String nodeSetClass,
                                   String agent,
                                   String agentShape,
                                   String isolates,
                                   String relativeSize,
                                   Graph graph) throws Exception {
    DyNetMLToJungHandler handler = new DyNetMLToJungHandler(this, filename, nodeSetClass,
            agent, agentShape, isolates, relativeSize, graph);

    doParsing(filename, handler);

    return handler.getGraph();
}


}
