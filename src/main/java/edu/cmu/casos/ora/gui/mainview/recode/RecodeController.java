/*
 * Applies a Recoding to each value the graph's ChangeGraphRunnable visits, replacing it, zeroing
 * it or copying it into another network by the rule that matches, and counts each action in a
 * RecodeStats.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

public class RecodeController {
		
	public static RecodeStats applyRecoding(Graph graph, final Recoding recoding) {
		
		final RecodeStats stats = new RecodeStats();
		final MetaMatrix metaMatrix = graph.getMetaMatrix();

		final EdgeTransformations.ChangeGraphRunnable changeGraphRunnable 
			= new EdgeTransformations.ChangeGraphRunnable(graph) {
				@Override
				public float process(int row, int col, float value) {
					// A null result means no rule's interval contains the value, so it is returned
					// unchanged.
					RecodeValue recodeValue = recoding.getRecodedValue(value);
					if (recodeValue != null) {
						switch (recodeValue.getOperation()) {
						case CHANGE:
							value = recodeValue.getValue();
							stats.changedValuesCount++;
							break;
						case DELETE:
							value = 0;
							stats.deletedCount++;
							break;
						case MOVE:
							// The target network id is the graph id with the rule's id appended,
							// e.g. "g" and "_x" give "g_x", over the same node sets; the origin
							// value is kept unless the rule asks to delete it.
							metaMatrix.getOrCreateNetwork(
									graph.getId() + recodeValue.getGraphId(), 
											graph.getSourceNodeset(), graph.getTargetNodeset())
									.setEdge(row, col, recodeValue.getValue());
							stats.movedCount++;
							if (recodeValue.isDeleteOriginEdge()) {
								value = 0;
							}
							break;
						}
					}
					return value;
				}
			};
		stats.success = changeGraphRunnable.run();
		return stats;
	}

	public static void addLowerTailRule(Recoding recoding, IntervalEndPoint upper,
			RecodeValue recodeValue) throws Exception {
		// Passing null as the start gives the lower tail, bounded only by upper; the upper tail
		// below passes null as the end.
		recoding.addRule(new Interval(null, upper), recodeValue);
	}

	public static void addUpperTailRule(Recoding recoding, IntervalEndPoint lower,
			RecodeValue recodeValue) throws Exception {
		recoding.addRule(new Interval(lower, null), recodeValue);
	}

	public static class RecodeStats {
		public boolean success = true;
		public int changedValuesCount = 0;
		public int deletedCount = 0;
		public int movedCount = 0;
	}
	
}
