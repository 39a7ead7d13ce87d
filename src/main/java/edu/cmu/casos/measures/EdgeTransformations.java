/*
 * Edits the link values of a Graph in place with one-pass transforms: thresholding, range
 * recoding, log, negation, inversion, absolute value, linear scaling, normalization and self-loop
 * removal. Each public method first records a description through GraphMeasures.documentTransform.
 * Most then subclass ChangeGraphRunnable with a per-cell process rule and call run. run wraps
 * Graph.transformEachEdge with events switched off and fires at most one change event. The Method
 * enum holds HTML display labels for these operations.
 */
package edu.cmu.casos.measures;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.Graph;

public class EdgeTransformations {
	/**
	 * toString returns the HTML title, so a Swing control that renders the constant shows the
	 * formatted label. Only ROW_NORMALIZE and COLUMN_NORMALIZE are flagged as destroying symmetry.
	 */
	public enum Method {
		BINARIZE("<html><b>Binarize</b> link values ( x &#8800; 0 &#8658; x = 1)"),
			RECODE("<html><b>Recode</b> link values (a&#8804;x&#8804;b &#8658; x = c)"),
			NEGATE("<html><b>Negate</b> link values (-x)"),
			INVERT("<html><b>Invert</b> the link values (1/x)"),
			LOG("<html><b>Logarithm</b> of the link values (log10(x))"),
			ABSOLUTE_VALUE("<html><b>Absolute value</b> of the link values (|x|)"),
			SCALE("<html><b>Scale</b> the link values (c * x)"),
			ROW_NORMALIZE("<html><b>Row Sum Normalize</b> the link values (x_ij/(sum of row i))", true),
			COLUMN_NORMALIZE("<html><b>Column Sum Normalize</b> the link values (x_ij/(sum of column j))", true),
			SUM_NORMALIZE("<html><b>Sum Normalize</b> the link values (x_ij/(sum of all values))"),
			INCREMENT("<html><b>Increment</b> the link values (c + x)"),
			SUBTRACT("<html><b>Subtract</b> link values (c - x)");
		String title;
		boolean destroysSymmetry;

		Method(String title) {
			this(title, false);
		}
		Method(String title, boolean destroysSymmetry) {
			this.title = title;
			this.destroysSymmetry = destroysSymmetry;
		}

		@Override
		public String toString() {
			return this.title;
		}

		public boolean isDestroysSymmetry() {
			return destroysSymmetry;
		}
	}
	/**
	 * Subclasses supply process(row, column, value) and return the new value for that cell.
	 * isChanged is never reset, and each method here builds a fresh instance for a single run.
	 */
	public static abstract class ChangeGraphRunnable {
		protected final Graph graph;
		private boolean isChanged = false;

		public ChangeGraphRunnable(Graph graph) {
			this.graph = graph;
		}

		public abstract float process(int row, int column, float value);

		public final boolean run() {
			// The prior event setting is kept so the finally block can restore it.
			boolean bEnableEvents = graph.setEnableEvents(false);
			try {
				graph.transformEachEdge(new Graph.ITransformEachEdge() {
					@Override
					public float edge(int row, int column, float weight) {
						float newValue = process(row, column, weight);
						// A plain float comparison, so a NaN result always counts as a change.
						if (newValue != weight)
							isChanged = true;
						return newValue;
					}
				});
			} catch (Exception e) {
				// A failure is printed and reported as false rather than thrown. The finally block
				// still restores events and fires a change event if any cells had already been
				// altered.
				e.printStackTrace();
				return false;
			} finally {
				graph.setEnableEvents(bEnableEvents);
				if ( isChanged)
					graph.fireChangeEvent();
			}
			return true;
		}
	}
	public static void binarize(final Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "binarized network " + graph.getId());
		// Rewrites no values and only marks the graph as unweighted.
		graph.setWeighted(false);
	}

	public static void dichotomize(final Graph graph, final float cutoff) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "dichotomized network " + graph.getId() + " with cutoff " + cutoff);
		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// With cutoff 2.5, the value 3 becomes 1, 2.5 becomes 1 and 1 becomes 0.
				return (value >= cutoff? 1.0f: 0.0f);
			}
		}.run();
	}

	public static void collapseEdgeWeights(final Graph graph, final float lower, final boolean isLowerInclusive, final float upper, final boolean isUpperInclusive, final float newValue) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "collapsed [" + lower + ", " + upper + "] network " + graph.getId());
		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// With lower 1 exclusive, upper 3 inclusive and newValue 9, the value 1 stays 1, 2
				// becomes 9 and 3 becomes 9.
				return ((value > lower || ( value == lower && isLowerInclusive)) &&
						( value < upper || ( value == upper && isUpperInclusive)) ? newValue : value);
			}
		}.run();
	}
	public static void logarithmEdgeWeights(Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "logarithm link values for network " + graph.getId());
		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// Values of zero or below are left as they are, and 100 becomes 2.
				return (value > 0 ? (float) Math.log10(value) : value);
			}
		}.run();
	}


	public static void negateEdgeWeights(Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "negated link values for network " + graph.getId());
		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				return (-value);
			}
		}.run();
	}

	public static void invertEdgeWeights(Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "inverted link values for network " + graph.getId());

		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// Under float rules a zero value becomes Infinity rather than throwing.
				return (1.0f / value);
			}
		}.run();
	}

	public static void absoluteValueEdgeWeights(Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "created absolute link values for network " + graph.getId());

		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				return (Math.abs(value));
			}
		}.run();
	}

	public static void linearTransformEdgeWeights(final Graph graph, final float a, final float b) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "linear transform applied to link values for network " + graph.getId());

		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// With a=2 and b=1, the value 3 becomes 7.
				return (a * value + b);
			}
		}.run();
	}
	public static boolean rowNormalizeEdgeWeights(Graph graph) throws Exception {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "row normalize link values for network " + graph.getId());
		Algorithms.MeasureValue mv = Measures.computeGraphMeasure(graph, "outDegreeCentrality");
		// The transform is already documented before this early return, which leaves the edges
		// untouched.
		if (!mv.success)
			return false;

		// Only the first node-level result array is used, indexed by row node.
		final float[] degree = mv.nodeLevel[0].values;
		return new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// With degree[row]=4, the value 2 becomes 0.5.
				return value / degree[row];
			}
		}.run();
	}

	public static boolean columnNormalizeEdgeWeights(Graph graph) throws Exception {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "column normalize link values for network " + graph.getId());
		Algorithms.MeasureValue mv = Measures.computeGraphMeasure(graph, "inDegreeCentrality");
		if (!mv.success)
			return false;

		final float[] degree = mv.nodeLevel[0].values;
		return new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// Same scheme as row normalization, but it divides by the inDegreeCentrality entry
				// of the column node.
				return value / degree[column];
			}
		}.run();

	}

	public static boolean sumNormalizeEdgeWeights(Graph graph) throws Exception {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "sum normalize link values for network " + graph.getId());
		final float sum = (float) GraphMeasures.computeEdgeStatistics(graph).getAll().getSum();
		// A total within 1e-7 of zero returns false before any edge is touched, so there is never
		// a division by a near-zero sum.
		if (Math.abs(sum) < 0.0000001)
			return false;

		return new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// With a total of 10, the value 4 becomes 0.4.
				return value / sum;
			}
		}.run();
	}

	public static void removeEdgesLessThan(Graph graph, final double cutoff) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "filtered links for network " + graph.getId());
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "linear transform applied to link values for network " + graph.getId());

		new ChangeGraphRunnable(graph) {
			@Override
			public float process(int row, int column, float value) {
				// Values equal to the cutoff are kept, and only those strictly below it become 0.
				return (value < cutoff ? 0.0f : value);
			}
		}.run();
	}
	public static int removeSelfLoops(Graph graph) {
		GraphMeasures.documentTransform(graph.getMetaMatrix(), "removed self-loops for network " + graph.getId());
		// This does not go through ChangeGraphRunnable. It brackets Graph.removeSelfLoops with the
		// same event handling and returns its count.
		boolean bEnableEvents = graph.setEnableEvents(false);
		int removed = 0;
		try {
			removed = graph.removeSelfLoops();
			return removed;
		} finally {
			graph.setEnableEvents(bEnableEvents);
			// If removeSelfLoops throws, removed stays 0, so no event fires and the exception
			// propagates to the caller.
			if (removed > 0)
				graph.fireChangeEvent();
		}
	}

}
