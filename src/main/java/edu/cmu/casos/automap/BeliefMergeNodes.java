package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges the judgement nodes a merge list (thesaurus: conceptFrom, conceptTo) names in each
 * meta-network (.xml) of the input directory: each conceptFrom node is replaced, in its node
 * class, by the conceptTo node, whose links gain the weights of the merged node's links.
 */
public class BeliefMergeNodes {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory merge_list");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[2]);
			// c is null only when the list is empty, and then the loop below never runs.
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("xml"))) {
				MetaMatrix metaMatrix = MetaMatrixFactory.readFile(new File(args[0], name).getPath());
				// c[3] skips the header row when there is one.
				for (int r = c == null ? 0 : c[3]; r < rows.size(); r++)
					for (Nodeset nodeset : metaMatrix.getNodesets()) {
						OrgNode from = nodeset.getNode(CSVUtils.cell(rows.get(r), c[0]));
						String to = CSVUtils.cell(rows.get(r), c[1]);
						// Absent nodes, empty targets and merges of a node into itself are
						// skipped.
						if (from == null || to.isEmpty() || to.equals(from.getId()))
							continue;
						// The target is created in the same node class if missing.
						OrgNode target = nodeset.getOrCreateNode(to);
						for (Edge edge : new ArrayList<Edge>(from.getIncidentEdges())) {
							Graph graph = edge.getGraph();
							OrgNode source = edge.getSourceNode().equals(from) ? target : edge.getSourceNode();
							OrgNode dest = edge.getTargetNode().equals(from) ? target : edge.getTargetNode();
							// Weights add: from->x of 2 and target->x of 3 give target->x of 5.
							Float old = graph.getLinkValue(source, dest);
							graph.createEdge(source, dest, edge.getValue() + (old == null ? 0 : old));
						}
						// from and its links are removed only after all its links have been moved.
						metaMatrix.removeNode(from);
					}
				metaMatrix.writeToFile(new File(args[1], name));
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "BeliefMergeNodes");
		}
	}
}
