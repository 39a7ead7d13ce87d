package edu.cmu.casos.dll;

import edu.cmu.casos.measures.GraphTreatAsPropertyFactory;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes the contents of a MetaMatrix as plain ids, indices and arrays
 * so that they can be read from outside of Java.
 */
public class MetaMatrixMarshaller {
	private MetaMatrix metaMatrix;
	private SourceIdentities sourceIdentities;
	private PropertyIdentities propertyIdentities;

	/**
	 * Must be called before any other accessor; it rebuilds the source and property index tables,
	 * so arrays handed out earlier keep indices into the previous tables.
	 */
	public void setMetaMatrix(MetaMatrixPropertyElement pe) {
		this.metaMatrix = pe.getMetaMatrix();
		this.sourceIdentities = new SourceIdentities(metaMatrix);
		this.propertyIdentities = new PropertyIdentities(metaMatrix.getPropertyIdentityContainer());
	}

	/**
	 * Accessor functions for the MetaMatrix class.
	 */
	public String getMetaMatrixId() { return metaMatrix.getId(); }
	public String getMetaMatrixDate() { return MetaDateUtils.createDynetmlDateString(metaMatrix.getDate()); }
	public String getMetaMatrixFileName() { return metaMatrix.getFileName(); }
	/**
	 * The index of an id in this array is the source index used by getSourcePropertyValues and by
	 * the int arrays from the get...Sources methods.
	 */
	public String[] getMetaMatrixSourceIdentities() { return sourceIdentities.ids; }
	/**
	 * sourceIndex is a position in getMetaMatrixSourceIdentities; an index out of range throws
	 * from the underlying list.
	 */
	public PropertyValues getSourcePropertyValues(int sourceIndex) { return new PropertyValues(propertyIdentities, sourceIdentities.getSource(sourceIndex)); }
	public PropertyIdentities getMetaMatrixPropertyIdentities() { return propertyIdentities; }
	public PropertyValues getMetaMatrixPropertyValues() { return new PropertyValues(propertyIdentities, metaMatrix); }

	/**
	 * Null in gives null out, so a caller outside Java can pass through a missing result without a
	 * check.
	 */
	public String[] getPropertyIds(PropertyIdentities pids) { return pids == null ? null : pids.ids; }
	public String[] getPropertyTypes(PropertyIdentities pids) { return pids == null ? null : pids.types; }
	public boolean[] getPropertySingleValued(PropertyIdentities pids) { return pids == null ? null : pids.singleValued; }

	/**
	 * The two arrays line up entry by entry: propertyIndices[k] names the property whose value is
	 * propertyValues[k].
	 */
	public int[] getPropertyIndices(PropertyValues pvs) { return pvs == null ? null : pvs.propertyIndices; }
	public String[] getPropertyStringValues(PropertyValues pvs) { return pvs == null ? null : pvs.propertyValues; }

	/**
	 * Ids come back in the order the MetaMatrix reports them; nothing here sorts them.
	 */
	public String[] getNodesetIds() { return metaMatrix.getNodesetIds().toArray(new String[0]); }
	/**
	 * Returns null, after logging, when no nodeset has that id; the other nodeset accessors do not
	 * accept null.
	 */
	public Nodeset getNodeset(String nodesetId) {
		Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
		if (nodeset == null) {
			System.out.println("MetaMatrixMarshaller: cannot find a nodeset with id = " + nodesetId);
			return null;
		}

		return nodeset;
	}

	public String getNodesetType(Nodeset nodeset) { return nodeset.getType(); }
	public String[] getNodeIds(Nodeset nodeset) {
		final Collection<String> ids = nodeset.getNodeIds();
		return ids.toArray(new String[0]);
	}

	public int[] getNodesetSources(Nodeset nodeset) { return createSourceArray(nodeset); }
	/**
	 * Row i belongs to node i; a row is null when that node has no sources.
	 */
	public int[][] getNodeSources(Nodeset nodeset) {
		final int[][] result = new int[nodeset.size()][];
		for (int i = 0 ; i < result.length; ++i) {
			result[i] = createSourceArray(nodeset.getNode(i));
		}
		return result;
	}

	/**
	 * Indices refer to the MetaMatrix-level property identities, so nodeset properties without a
	 * MetaMatrix-level identity are dropped.
	 */
	public PropertyValues getNodesetPropertyValues(Nodeset nodeset) { return new PropertyValues(propertyIdentities, nodeset); }
	/**
	 * These identities are per nodeset and are not the table used by the PropertyValues accessors.
	 */
	public PropertyIdentities getNodePropertyIdentities(Nodeset nodeset) { return new PropertyIdentities(nodeset.getPropertyIdentities()); }
	public NodePropertyValues getNodePropertyValues(Nodeset nodeset, String propertyId) { return new NodePropertyValues(nodeset, propertyId); }

	/**
	 * For a numerical property only getNodePropertyNumberValues is filled and the string array is
	 * null; otherwise the reverse.
	 */
	public int[] getNodePropertyIndices(NodePropertyValues npvs) { return npvs.nodeIndices;	}
	public String[] getNodePropertyStringValues(NodePropertyValues npvs) { return npvs.stringValues; }
	public float[] getNodePropertyNumberValues(NodePropertyValues npvs) { return npvs.numberValues; }

	/**
	 * Accessor functions for the Graph class.
	 */

	public String[] getGraphIds() {
		final Collection<String> ids = metaMatrix.getGraphIds();
		return ids.toArray(new String[0]);
	}

	public String getGraphId(Graph graph) {
		return graph.getId();
	}

	public Graph getGraph(String id) {
		return metaMatrix.getGraph(id);
	}

	public String getSourceId(Graph graph) {
		return graph.getSourceNodeset().getId();
	}

	public String getTargetId(Graph graph) {
		return graph.getTargetNodeset().getId();
	}

	public boolean isSymmetric(Graph graph) {
		return graph.isUndirected();
	}

	public boolean isAllowSelfLoops(Graph graph) {
		return graph.isAllowSelfLoops();
	}

	public boolean isBinary(Graph graph) {
		return graph.isBinary();
	}

	public int[] getGraphSources(Graph graph) {
		return createSourceArray(graph);
	}

	public PropertyValues getGraphPropertyValues(Graph graph) {
		return new PropertyValues(propertyIdentities, graph);
	}

	/**
	 * Returns the ordinal of the TreatAs value, so reordering that enum changes what callers
	 * receive.
	 */
	public int getTreatAsSymmetric(Graph graph) {
		return GraphTreatAsPropertyFactory.getPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.SYMMETRIC).ordinal();
	}

	public int getTreatAsBinary(Graph graph) {
		return GraphTreatAsPropertyFactory.getPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.BINARY).ordinal();
	}

	public int getTreatAsNoSelfLoops(Graph graph) {
		return GraphTreatAsPropertyFactory.getPropertyValue(graph, GraphTreatAsPropertyFactory.TreatAs.NO_SELF_LOOPS).ordinal();
	}

	/*
	 * Return a vector containing the target-weight
	 * pairs associated with the node at the given index.
	 */
	public float[] getEdges(Graph graph, final int row) {
		// A null row means the node has no outgoing edges and yields an empty array instead of
		// null.
		final int[] targetIndices = graph.getTargetIndices(row);
		if (targetIndices == null) {
			return new float[0];
		} else {
			// Two slots per edge: target index, then weight. Targets 3 and 7 with weights 1.0 and
			// 0.5 give [3, 1.0, 7, 0.5]. Targets are stored as floats, so indices above 2^24 lose
			// precision.
			final float result[] = new float[2 * targetIndices.length];
			final float[] targetWeights = graph.getTargetWeights(row);
			int j = 0;
			for (int i = 0 ; i < targetIndices.length; ++i) {
				result[j++] = targetIndices[i];
				result[j++] = targetWeights[i];
			}
			return result;
		}
	}

	public int[] getTargets(Graph graph, final int row) {
		return graph.getTargetIndices(row);
	}

	public float[] getTargetWeights(Graph graph, final int row) {
		return graph.getTargetWeights(row);
	}

	/**
	 * Returns true if the network is likely to be sparse
	 */
	public boolean isSparse(Graph graph) {
		// A simple test for sparsity: if node count is less than 100, then sparse
		final int nodeCount = graph.getRowCount() + graph.getColumnCount();
		// Counts rows plus columns, so a 40 x 50 graph counts as 90 nodes and is reported sparse.
		if (nodeCount < 100) {
			return true;
		}

		// Now alter the above rule a bit: if there are less than three edges (3) per node then sparse
		// Even to do above is a crude estimate because we cannot tell the true degree distribution.
		// Obviously, we should use a more sophisticated algorithm to determine sparsity.
		final long edgeCount = graph.getEdgeCount();
		// With 1000 rows, fewer than 3000 edges counts as sparse. Only rows are used as the
		// per-node base here.
		if (edgeCount < 3 * graph.getRowCount()) {
			return true;
		}

		return false;
	}

	public int[] getEdgeCounts(Graph graph) {
		return graph.getTargetCounts();
	}

	/**
	 * Returns all edges of the graph in pair-format.
	 *
	 * The pair-format is
	 * <target0><weight0><target1><weight1>..<target_n-1><weight_n-1 */
	public float[] getAllEdges(Graph graph) {
		// The array is sized from the per-row target counts, so those counts must equal the edges
		// forEachEdge visits or the writes run past the end.
		int edgeCount = 0;
		{
			final int counts[] = graph.getTargetCounts();
			for (int e : counts)
				edgeCount += e;
		}

		final float result[] = new float[2 * edgeCount];
		// Any exception, including running past the end, is only printed; the partly filled array
		// is still returned, with zeros in the unwritten pairs.
		try {
			graph.forEachEdge(new Graph.IForEachEdge() {
				int index = 0;
				public boolean edge(int source, int target, float weight) {
					// The source row is not written, so the pairs can only be split back into rows
					// using getEdgeCounts.
					result[index++] = target;
					result[index++] = weight;
					return true;
				}
			});
		} catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}

	/**
	 * Java classes to hold the results of some calls.
	 */
	class PropertyValues {
		/** An int array containing the property indices. */
		final int propertyIndices[];

		/** An string array containing the property values. */
		final String propertyValues[];

		PropertyValues(PropertyIdentities pis, IPropertyContainer pc) {
			// Capacity is a guess of two values per property; lists grow as needed.
			final int n = 2 * pc.getProperties().size();
			final TIntArrayList propertyIndices = new TIntArrayList(n);
			final List<String> propertyValues = new ArrayList<String>(n);

			for (IProperty p : (Collection<IProperty>) pc.getProperties()) {
				final int index = pis.getIndex(p.getIdentity().getId());
				// Properties with no identity in the table are skipped instead of failing.
				if (index == -1)
					continue;
				// A multi-valued property repeats its index once per value.
				for (String v : p.getValues()) {
					propertyIndices.add(index);
					propertyValues.add(v);
				}
			}

			this.propertyIndices = propertyIndices.toArray();
			this.propertyValues = propertyValues.toArray(new String[0]);

		}
	}

	class NodePropertyValues {
		/** This is true is the property is numerical */
		final boolean isNumerical;

		/** An int array containing the index of the node for the property values. */
		final int nodeIndices[];

		/** An string array containing the property values. */
		final String stringValues[];

		final float numberValues[];

		NodePropertyValues(Nodeset nodeset, String propertyId) {
			final IPropertyIdentity pid = nodeset.getPropertyIdentity(propertyId);
			// A missing identity is only logged; the next line then throws a NullPointerException
			// on pid.
			if (pid == null) {
				System.out.println("MetaMatrixMarshaller::NodePropertyValues cannot find a property with id = " + propertyId + " in nodeset with id = " + nodeset.getId());
			}
			isNumerical = pid.getType().isNumerical();
			final LargeScaleProperty p = nodeset.getNodeProperty(propertyId);
			// A property with an identity but no stored values gives three empty arrays, not the
			// null split used below.
			if (p == null) {
				nodeIndices = new int[0];
				numberValues = new float[0];
				stringValues = new String[0];
			} else {
				final int n = p == null ? 0 : nodeset.size();
				final TIntArrayList nodeIndices = new TIntArrayList(n);
				final TFloatArrayList numberValues = new TFloatArrayList(isNumerical ? n : 0);
				final List<String> stringValues = new ArrayList<>(isNumerical ? 0 : n);

				if (p != null) {
					p.forEachValue(new LargeScaleProperty.IForEachValue() {
						@Override
						public void numberValue(int nodeIndex, float value) {
							nodeIndices.add(nodeIndex);
							numberValues.add(value);
						}

						@Override
						public void stringValue(int nodeIndex, String value) {
							nodeIndices.add(nodeIndex);
							stringValues.add(value);
						}
					});
				}

				this.nodeIndices= nodeIndices.toArray();
				this.numberValues = isNumerical ? numberValues.toArray() : null;
				this.stringValues = isNumerical ? null : stringValues.toArray(new String[0]);
			}
		}
	}

	private class PropertyIdentities {
		/**
		 * Maps each id to its position in ids; a duplicate id keeps the later position.
		 */
		final Map<String, Integer> propertyIndexMap = new HashMap<String, Integer>();

		/** An string array containing the property identifiers */
		final String[] ids;
		/** An string array containing the property type TagNames */
		final String[] types;
		/** An boolean array containing whether the property is singled-valued */
		final boolean[] singleValued;

		PropertyIdentities(IPropertyIdentityContainer pic) {
			this(pic.getPropertyIdentities());
		}

		/**
		 * Array order follows the collection's iteration order, which fixes the index of every
		 * property.
		 */
		PropertyIdentities(Collection<IPropertyIdentity> pis) {
			final int n = pis.size();
			ids = new String[n];
			types = new String[n];
			singleValued = new boolean[n];
			int propertyIndex = 0;
			for (IPropertyIdentity pi : pis) {
				ids[propertyIndex] = pi.getId();
				types[propertyIndex] = pi.getType().getTagName();
				singleValued[propertyIndex] = pi.isSingleValued();

				propertyIndexMap.put(ids[propertyIndex], propertyIndex);
				++propertyIndex;
			}
		}

		int getIndex(String propertyId) {
			Integer index = propertyIndexMap.get(propertyId);
			return index == null ? -1 : index;
		}
	}

	private class SourceIdentities {
		final Map<ISource, Integer> sourceIndexMap = new HashMap<ISource, Integer>();

		/** An string array containing the source identifiers */
		final String[] ids;
		/** A list containing ISource objects for each source in ids (by index). */
		final List<ISource> sourceList;

		SourceIdentities(MetaMatrix mm) {
			// The array is sized from getSourceIdentityCount; the loop assumes this equals the
			// number of sources in the collection.
			final int n = mm.getSourceIdentityCount();
			this.ids = new String[n];
			this.sourceList = new ArrayList<ISource>(mm.getSourceIdentities());
			int sourceIndex = 0;
			for (ISource s : this.sourceList) {
				ids[sourceIndex] = s.getId();
				sourceIndexMap.put(s, sourceIndex);
				++sourceIndex;
			}

		}

		ISource getSource(int sourceIndex) {
			return sourceList.get(sourceIndex);
		}

		int getIndex(ISource s) {
			// Unboxing a missing entry throws NullPointerException; createSourceArray catches it.
			return sourceIndexMap.get(s);
		}
	}

	/** For a source container (i.e., nodeset, graph, or node), create
	 * an array of integers that references the source objects (stored in
	 * the sourceIdentities) that represent the source. */
	private int[] createSourceArray(ISourceContainer sourceContainer) {
		final Collection<? extends ISource> sources = sourceContainer.getSources();
		final int numSources = sources == null ? 0 : sources.size();
		// Returns null, not an empty array, when there are no sources.
		if (numSources == 0) {
			return null;
		}
		final int[] result = new int[numSources];
		// getSources is called a second time here, so it must return the same elements as the call
		// that sized the array. Failures are only printed, leaving zeros in the rest of the array.
		try {
			int index = 0;
			for (ISource s : (Collection<ISource>) sourceContainer.getSources()) {
				result[index++] = sourceIdentities.getIndex(s);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}
}
