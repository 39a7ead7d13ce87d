package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds beliefs to each meta-network (.xml) of the input directory: for each belief file row
 * (belief, concept, optional weight) whose concept is a node of the network, a belief node linked
 * from that node, in the belief node class.
 */
public class BeliefEnhancement {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory belief_file");
			System.exit(1);
		}
		try {
			List<String[]> beliefs = CSVUtils.getRows(args[2]);
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(new File(args[0], name).getPath());
				// The belief node class is created if the network has none.
				Nodeset beliefNodes = metaMatrix.getOrCreateNodeset("belief", "belief");
				// No header row is skipped; the first row is matched like the others.
				for (String[] row : beliefs)
					for (Nodeset nodeset : new ArrayList<Nodeset>(metaMatrix.getNodesets())) {
						// Belief nodes are never matched as concepts, so a belief is never linked
						// from the belief class.
						OrgNode node = nodeset == beliefNodes ? null : nodeset.getNode(CSVUtils.cell(row, 1));
						// A concept found in several node classes gets a link from each of them.
						if (node != null && !CSVUtils.cell(row, 0).isEmpty()) {
							Graph graph = metaMatrix.getOrCreateNetwork(MetaMatrixFactory.createDefaultGraphId(nodeset, beliefNodes), nodeset, beliefNodes);
							graph.createEdge(node, beliefNodes.getOrCreateNode(CSVUtils.cell(row, 0)),
									CSVUtils.cell(row, 2).isEmpty() ? "1" : CSVUtils.cell(row, 2));
						}
					}
				metaMatrix.writeToFile(new File(args[1], name));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "BeliefEnhancement");
		}
	}
}
