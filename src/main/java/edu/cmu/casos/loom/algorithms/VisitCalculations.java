/*
 * Merges the graphs of several matrices into one output graph by adding their link values,
 * matching nodes by id and creating them in the output as needed. Matrices with no graph are
 * skipped.
 */
package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

public class VisitCalculations
{
	/*
	 * Add entities from each matrix together.
	 */
	public void createVisitGraphUnionSum(List<MetaMatrix> matricesToUnion, GraphInfo keepVisitInfo, MetaMatrix outputMatrixInfo, GraphInfo outputVisitInfo)
	{
		Graph outputGraph = outputVisitInfo.getOrCreate(outputMatrixInfo);
		for (MetaMatrix mmi : matricesToUnion)
		{
			Graph graph = keepVisitInfo.get(mmi);
			if (graph != null)
			{
				// Values add up, so a link of 2 in one matrix and 3 in another gives 5, and a
				// matrix listed twice counts twice.
				for (Edge link : graph.getLinks())
				{
					outputGraph.incrementLinkValue(
							outputGraph.getSourceNodeset().getOrCreateNode(link.getSourceNode().getId()),
							outputGraph.getTargetNodeset().getOrCreateNode(link.getTargetNode().getId()),
							link.getValue());
				}
			}
		}
	}
}
