package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;

/**
 * Turns the attribute nodes of each meta-network (.xml) of the input directory into properties:
 * a node linked to a node of the "attribute" node class gets an "attribute" text property whose
 * value is that attribute; the attribute node class and its networks are then removed.
 */
public class AttributesToProps {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		try {
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(new File(args[0], name).getPath());
				// Found only by the id "attribute".
				Nodeset attributes = metaMatrix.getNodeset("attribute");
				if (attributes != null) {
					// Edges are read in both directions; an edge between two attribute nodes adds
					// nothing.
					for (Graph graph : metaMatrix.getIncidentGraphs(attributes))
						for (Edge edge : graph.getEdges())
							if (edge.getSourceNode().getContainer() != attributes)
								edge.getSourceNode().addProperty(attributes.getId(), "text", edge.getTargetNode().getTitle());
							else if (edge.getTargetNode().getContainer() != attributes)
								edge.getTargetNode().addProperty(attributes.getId(), "text", edge.getSourceNode().getTitle());
					// Removed only after all edges have been read, since those edges come from its
					// networks.
					metaMatrix.removeNodeset(attributes);
				}
				metaMatrix.writeToFile(new File(args[1], name));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "AttributesToProps");
		}
	}
}
